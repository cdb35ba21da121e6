/*
 * Checks the cart tab, the address pick and form, and order submission against a fresh shop
 * server. Tests log the app's own HTTP client in and fill the cart or addresses through post, then
 * open the screens and compare what they show with the shop's state read back the same way. Cart
 * totals are traced through taps on plus, minus, delete and the quantity dialog. The order test
 * also drops the session and fails the resent save, so the error path runs before a successful
 * submit.
 */
package com.elletor.sparemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elletor.sparemart.activity.AddAddressActivity;
import com.elletor.sparemart.activity.CartListActivity;
import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.OrderDetailActivity;
import com.elletor.sparemart.activity.OrderSubmitActivity;
import com.elletor.sparemart.activity.SelectAddressActivity;
import com.elletor.sparemart.entity.Address;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class CheckoutTest extends AppTestBase {

	/**
	 * Opens the group on menu 2 and returns its cart child; the wait covers the moment before the
	 * cart child is current.
	 */
	private CartListActivity cartTab() {
		CommActivityGroup group = Robolectric.buildActivity(CommActivityGroup.class,
				new Intent().putExtra("menu", 2)).setup().get();
		Host.idleUntil(() -> group.getLocalActivityManager().getCurrentActivity() instanceof CartListActivity);
		return (CartListActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Reads the cart through the app's session; the data object carries the list of rows and
	 * totalQuantity.
	 */
	private JSONObject cart() throws Exception {
		return post("cart_item!ajaxList").getJSONObject("data");
	}

	/** Types a quantity into the row's quantity dialog and presses ok. */
	private void typeQuantity(View row, String quantity) {
		// Tapping the quantity text raises a dialog, the latest one Robolectric tracks.
		row.findViewById(R.id.txt_number).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) findEditText(dialog.getWindow().getDecorView())).setText(quantity);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog may close only after the ok handler runs, so the wait keeps the next step
		// from racing it.
		Host.idleUntil(() -> !dialog.isShowing());
	}

	/**
	 * Searches depth first and returns the first EditText, or null when the tree holds none.
	 */
	private static View findEditText(View view) {
		if (view instanceof EditText) {
			return view;
		}
		// The loop checks for a ViewGroup on every pass, so a leaf that is not an EditText ends it
		// at once and yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findEditText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theCartTabWithoutALoginOpensTheLogin() {
		// Without a session the cart tab starts the login screen.
		Robolectric.buildActivity(CommActivityGroup.class, new Intent().putExtra("menu", 2)).setup();
		Host.follow(LoginActivity.class);
	}

	@Test
	public void cartRowsChangeTheCartOnTheServerAndShowItsTotals() throws Exception {
		// The rows below are product 101 at $12.50 x1 and product 103 at $24.00 x2, so the totals
		// are $12.50 + $48.00 = $60.50 and 3 units.
		login();
		post("cart_item!ajaxAdd", "id", "101", "quantity", "1");
		post("cart_item!ajaxAdd", "id", "103", "quantity", "2");
		CartListActivity cart = cartTab();
		ListView rows = (ListView) cart.findViewById(R.id.cart_listview);
		Host.idleUntil(() -> rows.getChildCount() == 2);
		View first = rows.getChildAt(0);
		assertEquals("Oil Filter OF-100", text(first, R.id.product_name));
		assertEquals("$12.50", text(first, R.id.product_price));
		assertEquals("x1", text(first, R.id.product_quantity));
		assertEquals("$60.50", text(cart.getWindow().getDecorView(), R.id.total_price));
		assertEquals("3", text(cart.getWindow().getDecorView(), R.id.total_quantity));
		// a product opened from the cart, and back: the cart resumes with the same rows
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(cart.getParent());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(cart.getParent());
		assertEquals(2, cart.getCartList().size());

		first.findViewById(R.id.btn_plus).performClick();
		// Plus makes row 101 x2, so the total becomes $25.00 + $48.00 = $73.00.
		Host.idleUntil(() -> "x2".equals(text(first, R.id.product_quantity)));
		assertEquals("$73.00", text(cart.getWindow().getDecorView(), R.id.total_price));
		first.findViewById(R.id.btn_minus).performClick();
		Host.idleUntil(() -> "x1".equals(text(first, R.id.product_quantity)));
		// A second minus at x1 must not go below 1; the server still holds quantity 1.
		first.findViewById(R.id.btn_minus).performClick();
		Host.idleUntil(() -> true);
		assertEquals(1, cart().getJSONArray("list").getJSONObject(0).getInt("quantity"));

		// An empty, zero or non-numeric quantity is refused, so the server total stays at 3 units.
		for (String bad : new String[] { "", "0", "x" }) {
			typeQuantity(first, bad);
		}
		assertEquals(3, cart().getInt("totalQuantity"));
		// Quantity 5 gives 5 + 2 = 7 units and $62.50 + $48.00 = $110.50.
		typeQuantity(first, "5");
		Host.idleUntil(() -> "7".equals(text(cart.getWindow().getDecorView(), R.id.total_quantity)));
		assertEquals("$110.50", text(cart.getWindow().getDecorView(), R.id.total_price));

		// Deleting the row of product 103 leaves only $62.50 for five units of product 101, both
		// on screen and on the server.
		rows.getChildAt(1).findViewById(R.id.btn_del).performClick();
		Host.idleUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("$62.50", text(cart.getWindow().getDecorView(), R.id.total_price));
		assertEquals(1, cart().getJSONArray("list").length());

		rows.performItemClick(null, 0, 0);
		assertEquals("101", Host.nextStarted().getStringExtra("productId"));
		// Checking out a non-empty cart goes on to address selection.
		cart.findViewById(R.id.saveButton).performClick();
		assertEquals(SelectAddressActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void anEmptyCartSaysSoAndGoesShopping() throws Exception {
		login();
		CartListActivity cart = cartTab();
		// With no rows the empty view shows.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_view).getVisibility());
		cart.findViewById(R.id.saveButton).performClick();
		// Checkout from an empty cart only raises a toast.
		assertEquals("Cart can't be empty", toast());
		cart.findViewById(R.id.go_shoping).performClick();
		Intent home = Host.nextStarted();
		assertEquals(CommActivityGroup.class.getName(), home.getComponent().getClassName());
		// Go shopping returns to the group on menu 0, the home tab.
		assertEquals(0, home.getIntExtra("menu", 0));
	}

	@Test
	public void withNoAddressTheFormOpensOnceNamesTheFirstEmptyFieldAndSaves() throws Exception {
		login();
		// With no saved address, selection opens the form by itself.
		ActivityController<SelectAddressActivity> select = Robolectric.buildActivity(SelectAddressActivity.class).setup();
		Host.follow(AddAddressActivity.class);
		// Coming back from the form without saving must not open it a second time.
		select.pause().stop().restart().resume(); // back from the form without saving
		awaitRequests();
		// Requests are awaited and the looper drained first, so a second start would already show
		// in nextStarted.
		Host.idleUntil(() -> true);
		assertNull(Host.nextStarted());
		// Ship to with no address only raises a toast and starts nothing.
		select.get().findViewById(R.id.btn_shipTo).performClick();
		assertEquals("Address can't be empty", toast());
		assertNull(Host.nextStarted());

		select.get().findViewById(R.id.btn_add).performClick();
		AddAddressActivity form = Host.follow(AddAddressActivity.class);
		// All fields but the phone are filled, so the form names the phone as the first empty one.
		int[] fields = { R.id.et_name, R.id.et_region, R.id.et_country, R.id.et_detail, R.id.et_zip };
		String[] values = { "Ann Lee", "North", "Norway", "1 Quay St", "0150" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		form.findViewById(R.id.btn_save).performClick();
		assertEquals("Phone number cannot be empty", toast());
		// The refused form sent nothing; the shop still has no address.
		assertEquals(0, post("address!list").getJSONObject("data").getJSONArray("list").length());

		((EditText) form.findViewById(R.id.et_phone)).setText("555-0100");
		form.findViewById(R.id.btn_save).performClick();
		// A good save finishes the form.
		Host.idleUntil(() -> form.isFinishing());
		SelectAddressActivity addresses = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.lv_address);
		// A fresh selection screen lists the one saved address.
		Host.idleUntil(() -> list.getChildCount() == 1);
		assertEquals("Ann Lee", text(list.getChildAt(0), R.id.tv_name));
	}

	@Test
	public void shipToSubmitsTheCheckedAddressAndTheCartBecomesAnOrder() throws Exception {
		// Order 1 uses address 1; the saved login lets the app log in again after failTheRetryOf
		// drops its session below.
		loginWithAnOrder();
		saveLogin();
		// This second address gets id 2, and product 201 becomes the only cart row.
		post("address!save", "address.name", "Bo Berg", "address.regionName", "West",
				"address.countryName", "Sweden", "address.detail", "2 Hill Rd", "address.zip", "41101",
				"address.tel", "555-0199");
		post("cart_item!ajaxAdd", "id", "201", "quantity", "1");
		ActivityController<SelectAddressActivity> controller = Robolectric.buildActivity(SelectAddressActivity.class).setup();
		SelectAddressActivity select = controller.get();
		ListView list = (ListView) select.findViewById(R.id.lv_address);
		Host.idleUntil(() -> list.getChildCount() == 2);
		// The first address starts checked.
		assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.radio)).isChecked());
		list.getChildAt(1).findViewById(R.id.radio).performClick();
		assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.radio)).isChecked());
		// Reloading must keep the user's pick rather than checking the first row again; the wait
		// lets the rebound rows lay out.
		controller.pause().resume(); // the list reloads and binds its rows again
		Host.idleUntil(() -> list.getAdapter().getCount() == 2 && !list.isLayoutRequested());
		assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.radio)).isChecked());
		assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.radio)).isChecked());
		select.findViewById(R.id.btn_shipTo).performClick();

		// The submit screen carries the picked address and lists the single cart item.
		OrderSubmitActivity submit = Host.follow(OrderSubmitActivity.class);
		assertEquals("Bo Berg", text(submit.getWindow().getDecorView(), R.id.tv_name));
		ListView items = (ListView) submit.findViewById(R.id.lv_item);
		Host.idleUntil(() -> items.getAdapter().getCount() == 1);
		// The session is gone, so submit renews it and resends; that resent order!save fails.
		failTheRetryOf("order!save");
		submit.findViewById(R.id.btn_submit).performClick();
		Host.idleUntil(() -> "Network error!".equals(toast()));
		// A failed submit starts nothing and leaves the cart for another try.
		assertNull(Host.nextStarted());
		submit.findViewById(R.id.btn_submit).performClick();
		Host.idleUntil(() -> "Order submit success ".equals(toast()));
		// Success opens order 2's detail, and the shop empties the cart.
		OrderDetailActivity detail = Host.follow(OrderDetailActivity.class);
		assertEquals("2", detail.getIntent().getStringExtra("orderId"));
		assertEquals(0, cart().getInt("totalQuantity"));
		assertEquals("2", post("order!list").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id"));
		JSONObject order = post("order!detail", "id", "2").getJSONObject("data");
		// 185.00 is the shop's price for this order's single row.
		assertEquals("185.00", order.getString("price"));
		// The posts above start no activity.
		assertNull(Host.nextStarted());
		Address shipped = submit.getIntent().getParcelableExtra("address");
		// The submit screen was started with the address checked on the list, id 2.
		assertEquals("2", shipped.getId());

		detail.onBackPressed();
		// Back from the order detail goes to the group on menu 3.
		assertEquals(3, Host.nextStarted().getIntExtra("menu", 0));
	}
}
