/*
 * Robolectric tests of login, logout and the member center. They fill the login form with fixed
 * usernames and passwords, then check the toasts, the app's login state and member data, and which
 * screens get started. They also check the private "CNBM" preferences that remember a login. Some
 * tests start from a saved login and go through the splash screen into the tab group. The last
 * test drops the shop's sessions to see how an expired session is handled.
 */
package com.elletor.sparemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.MemberCenterActivity;
import com.elletor.sparemart.activity.MessageInboxActivity;
import com.elletor.sparemart.activity.MessageOutboxActivity;
import com.elletor.sparemart.activity.MessageSendActivity;
import com.elletor.sparemart.activity.OrderListActivity;
import com.elletor.sparemart.activity.SplashActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.util.AESEncryptor;

import greendroid.widget.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MemberTest extends AppTestBase {

	/**
	 * The private preferences file holding the remembered username and encrypted password. Tests
	 * read it to see whether a login was kept.
	 */
	private SharedPreferences prefs() {
		return app().getSharedPreferences("CNBM", Activity.MODE_PRIVATE);
	}

	/**
	 * Types both fields and clicks login. Callers then check a toast or wait for the activity to
	 * finish.
	 */
	private void submit(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.username_et)).setText(username);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void loginChecksTheFormAndTheServersAnswer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A password of one space is rejected before any request is made: the toast asks for both
		// fields and no session id is set.
		submit(login, "demo", " ");
		assertEquals("Please enter username and password", toast());
		assertNull(HttpManager.JSESSIONID);

		// A wrong password gets the error message shown as a toast, and the app stays logged out.
		submit(login, "demo", "wrong");
		Host.idleUntil(() -> "Username or password is wrong".equals(toast()));
		assertFalse(app().isLogin());

		// A correct login finishes the activity and loads the member's points. It also saves the
		// username and stores the password so that it decrypts back to what was typed.
		submit(login, "demo", "demo123");
		Host.idleUntil(() -> login.isFinishing());
		assertTrue(app().isLogin());
		assertEquals("120", app().getMember().getPoint());
		assertEquals("demo", prefs().getString("username", null));
		assertEquals("demo123", AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", prefs().getString("password", null)));
	}

	@Test
	public void loginFromTheMemberTabBringsTheMemberCenter() {
		// Opening the group on tab 3 starts the login for a result. The test builds that login
		// from the started intent so it can later return the login's result to the group.
		CommActivityGroup group = Robolectric.buildActivity(CommActivityGroup.class,
				new Intent().putExtra("menu", 3)).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((android.widget.CheckBox) login.findViewById(R.id.rememberme_cb)).setChecked(false);
		submit(login, "demo", "demo123");
		Host.idleUntil(() -> login.isFinishing());
		assertFalse(prefs().contains("username"));
		// Feeding the login's result code back to the group makes it show the member center with
		// the name, rank and points from the login.
		shadowOf(group).receiveResult(started.intent, shadowOf(login).getResultCode(), null);

		MemberCenterActivity member = (MemberCenterActivity) group.getLocalActivityManager().getCurrentActivity();
		assertEquals("demo", ((TextView) member.findViewById(R.id.member_name)).getText().toString());
		assertEquals("Gold", ((TextView) member.findViewById(R.id.member_rank)).getText().toString());
		assertEquals("120", ((TextView) member.findViewById(R.id.member_point)).getText().toString());
	}

	@Test
	public void savedLoginStartShowsTheMemberCenterAndFillsTheForm() throws Exception {
		// With a saved login, the splash screen leads into the tab group and the member tab shows
		// the member center directly. A new login form is filled in from the saved username and
		// password.
		saveLogin();
		Robolectric.buildActivity(SplashActivity.class).setup();
		CommActivityGroup group = Host.follow(CommActivityGroup.class);
		group.findViewById(R.id.menu_member).performClick();
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof MemberCenterActivity);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", ((EditText) login.findViewById(R.id.username_et)).getText().toString());
		assertEquals("demo123", ((EditText) login.findViewById(R.id.password_et)).getText().toString());
	}

	@Test
	public void memberCenterRowsOpenTheirScreensAndLogoutForgetsTheLogin() throws Exception {
		saveLogin();
		Robolectric.buildActivity(SplashActivity.class).setup();
		CommActivityGroup group = Host.follow(CommActivityGroup.class);
		group.findViewById(R.id.menu_member).performClick();
		MemberCenterActivity member = (MemberCenterActivity) group.getLocalActivityManager().getCurrentActivity();
		LinearLayout rows = (LinearLayout) member.findViewById(R.id.buttonsContainer);
		// The first four rows of the container open, in order, the orders, message sending, inbox
		// and outbox screens. Each click is checked against the next started intent.
		Class<?>[] screens = { OrderListActivity.class, MessageSendActivity.class,
				MessageInboxActivity.class, MessageOutboxActivity.class };
		for (int i = 0; i < screens.length; i++) {
			rows.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), Host.nextStarted().getComponent().getClassName());
		}

		// Logout clears the login state, the session id and the saved username, then opens a login
		// form whose password is empty.
		member.findViewById(R.id.logoutButton).performClick();
		assertEquals("Logged out", toast());
		assertFalse(app().isLogin());
		assertNull(HttpManager.JSESSIONID);
		assertFalse(prefs().contains("username"));
		LoginActivity login = Host.follow(LoginActivity.class);
		assertEquals("", ((EditText) login.findViewById(R.id.password_et)).getText().toString());

		((ActionBar) login.findViewById(R.id.gd_action_bar)).getChildAt(0).performClick();
		// Child 0 of the action bar is its Back button. Pressing it finishes the login and starts
		// the tab group.
		assertTrue(login.isFinishing());
		assertEquals(CommActivityGroup.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void anExpiredSessionIsRenewedWithTheSavedLoginElseTheLoginOpens() throws Exception {
		saveLogin();
		loginWithAnOrder();
		// With a saved login and one order, the sessions are dropped. The order list must still
		// load its single order and start no other screen, so the expired session was renewed from
		// the saved login.
		shop.forgetSessions();
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		Host.idleUntil(() -> orders.getOrders() != null);
		assertEquals(1, orders.getOrders().length);
		assertNull(Host.nextStarted());

		// Once the preferences are cleared there is nothing to renew with, so the order list leads
		// to the login screen instead.
		prefs().edit().clear().commit();
		shop.forgetSessions();
		Robolectric.buildActivity(OrderListActivity.class).setup();
		Host.follow(LoginActivity.class);
	}
}
