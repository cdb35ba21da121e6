package com.elletor.sparemart;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.task.CategoryTask;
import com.elletor.sparemart.util.AESEncryptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Each test runs the app against a fresh shop stand-in, with no session and no saved login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ShopServer shop;

	@Before
	public void startShop() {
		shop = Host.startShop();
		CategoryTask.CATEGORY_LIST = null;
		CommActivityGroup.activityStack.clear();
	}

	/** Lets the app's requests still running finish before the shop goes, so none hangs on. */
	@After
	public void stopShop() throws Exception {
		awaitRequests();
		shop.stop();
	}

	/** Waits until the app's requests sent so far are answered. */
	protected void awaitRequests() throws Exception {
		FutureTask<Void> done = new FutureTask<Void>(() -> { }, null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(20, TimeUnit.SECONDS);
	}

	/** Drops the app's session, and fails the call that the app sends again once it has renewed it. */
	protected void failTheRetryOf(String action) {
		shop.forgetSessions();
		shop.failCall(action, 1);
		ShadowToast.reset();
	}

	protected SpareMartApplication app() {
		return (SpareMartApplication) RuntimeEnvironment.getApplication();
	}

	/** Saves the stand-in's member as "remember me" does. */
	protected void saveLogin() throws Exception {
		SharedPreferences.Editor editor = app().getSharedPreferences("CNBM", Activity.MODE_PRIVATE).edit();
		editor.putString("username", "demo");
		editor.putString("password", AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", "demo123"));
		editor.commit();
	}

	/** Calls the shop through the app's own client, as the session that the app holds. */
	protected JSONObject post(String action, String... namesAndValues) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return new JSONObject(new HttpManager("http://shop.example/api/" + action + ".action").submitRequest(pairs));
	}

	/** Logs the app's client in as the stand-in's member (a session, not a saved login). */
	protected void login() throws Exception {
		post("member!ajaxLogin", "member.username", "demo", "member.password", "demo123");
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Logs the app in, with an address and an order of two Oil Filters OF-100 (order id 1). */
	protected void loginWithAnOrder() throws Exception {
		login();
		post("cart_item!ajaxAdd", "id", "101", "quantity", "2");
		post("address!save", "address.name", "Ann Lee", "address.regionName", "North",
				"address.countryName", "Norway", "address.detail", "1 Quay St", "address.zip", "0150",
				"address.tel", "555-0100");
		post("order!save", "totalPrice", "25.00", "totalQuantity", "2", "address", "1");
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
