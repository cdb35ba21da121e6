/*
 * Robolectric tests of the order and message screens. Each test logs in, sometimes with a ready
 * order or a saved login, then opens a screen and waits for its list or toast. It checks the rows
 * built by the adapters, the status icons by resource id, and the intents started on clicks. The
 * box helper reads an action's list directly, so a test can confirm what a send, read or delete
 * changed without going through the screens.
 */
package com.elletor.sparemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elletor.sparemart.activity.MessageDetailActivity;
import com.elletor.sparemart.activity.MessageInboxActivity;
import com.elletor.sparemart.activity.MessageOutboxActivity;
import com.elletor.sparemart.activity.MessageSendActivity;
import com.elletor.sparemart.activity.OrderDetailActivity;
import com.elletor.sparemart.activity.OrderListActivity;

import greendroid.widget.ActionBar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrdersAndMessagesTest extends AppTestBase {

	/**
	 * Resource id that the ImageView's drawable was created from, used to check which status icon
	 * a field shows.
	 */
	private static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Runs the action through post and returns its data.list array, for example to count outbox
	 * messages.
	 */
	private JSONArray box(String action) throws Exception {
		return post(action).getJSONObject("data").getJSONArray("list");
	}

	/**
	 * Sets all three statuses of order 1 through the shop, then opens its detail. It waits until
	 * the single item row has loaded before callers check the icons.
	 */
	private OrderDetailActivity openOrder(String orderStatus, String paymentStatus, String shippingStatus) {
		shop.setOrderStatus("1", orderStatus, paymentStatus, shippingStatus);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderId", "1")).setup().get();
		ListView items = (ListView) detail.findViewById(R.id.item_listview);
		Host.idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
		return detail;
	}

	@Test
	public void aRetryWithNoReplyAfterTheSessionIsRenewedSaysNetworkError() throws Exception {
		// Each screen below is opened with failTheRetryOf set for its own action, and must end on
		// the "Network error!" toast.
		loginWithAnOrder();
		saveLogin();
		failTheRetryOf("order!list");
		Robolectric.buildActivity(OrderListActivity.class).setup();
		Host.idleUntil(() -> "Network error!".equals(toast()));
		failTheRetryOf("order!detail");
		Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", "1")).setup();
		Host.idleUntil(() -> "Network error!".equals(toast()));
		failTheRetryOf("message!content");
		Robolectric.buildActivity(MessageDetailActivity.class, new Intent().putExtra("msgId", "3")).setup();
		Host.idleUntil(() -> "Network error!".equals(toast()));

		// A failed send must start no other screen and must leave the outbox empty.
		failTheRetryOf("message!save");
		MessageSendActivity send = Robolectric.buildActivity(MessageSendActivity.class).setup().get();
		((EditText) send.findViewById(R.id.msg_title)).setText("Belts");
		((EditText) send.findViewById(R.id.msg_content)).setText("Do you stock belts?");
		send.findViewById(R.id.msg_send_btn).performClick();
		Host.idleUntil(() -> "Network error!".equals(toast()));
		assertNull(Host.nextStarted());
		assertEquals(0, box("message!outbox").length());
	}

	@Test
	public void withNoOrdersTheListSaysSo() throws Exception {
		// A member with no orders gets an "order empty" toast from the list.
		login();
		Robolectric.buildActivity(OrderListActivity.class).setup();
		Host.idleUntil(() -> "order empty".equals(toast()));
	}

	@Test
	public void ordersListAndOpenTheirDetailWithStatusesAndItems() throws Exception {
		loginWithAnOrder();
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView orders = (ListView) list.findViewById(R.id.order_listview);
		// Loading counts as done once the orders are set and the list has no footer left.
		Host.idleUntil(() -> list.getOrders() != null && orders.getFooterViewsCount() == 0);
		View row = orders.getAdapter().getView(0, null, orders);
		// The row shows a serial ending in 000001 and a price of $25.00. Clicking it passes order
		// id "1" on to the detail screen.
		assertTrue(text(row, R.id.order_sn).endsWith("000001"));
		assertEquals("$25.00", text(row, R.id.order_price));
		orders.performItemClick(null, 0, 0);
		assertEquals("1", Host.follow(OrderDetailActivity.class).getIntent().getStringExtra("orderId"));

		// When the order is unprocessed, unpaid and unshipped, the total reads 25.00 with no
		// dollar sign. The payment and final fields show the _20 and _40 icons.
		OrderDetailActivity detail = openOrder("unprocessed", "unpaid", "unshipped");
		assertEquals("25.00", text(detail.getWindow().getDecorView(), R.id.total_price));
		assertEquals(R.drawable.order_status_20, image(detail, R.id.payment_status));
		assertEquals(R.drawable.order_status_40, image(detail, R.id.final_status));
		ListView items = (ListView) detail.findViewById(R.id.item_listview);
		// The single item costs 12.50 with quantity 2, which matches the 25.00 order total.
		// Clicking it starts product 101.
		View item = items.getAdapter().getView(0, null, items);
		assertEquals("$12.50", text(item, R.id.product_buy_price));
		assertEquals("2", text(item, R.id.product_deal_quantity));
		items.performItemClick(null, 0, 0);
		assertEquals("101", Host.nextStarted().getStringExtra("productId"));

		// Completed, paid and shipped switch the three fields to their _21, _31 and _41 icons. An
		// invalid order status puts the error icon in the final field.
		detail = openOrder("completed", "paid", "shipped");
		assertEquals(R.drawable.order_status_21, image(detail, R.id.payment_status));
		assertEquals(R.drawable.order_status_31, image(detail, R.id.shipping_status));
		assertEquals(R.drawable.order_status_41, image(detail, R.id.final_status));
		detail = openOrder("invalid", "unpaid", "unshipped");
		assertEquals(R.drawable.order_status_error, image(detail, R.id.final_status));
	}

	@Test
	public void aMessageNeedsTitleAndContentThenShowsInTheOutbox() throws Exception {
		login();
		// First an empty title with content, then a title with empty content: each gives its own
		// toast, and nothing reaches the outbox.
		MessageSendActivity send = Robolectric.buildActivity(MessageSendActivity.class).setup().get();
		EditText title = (EditText) send.findViewById(R.id.msg_title);
		EditText content = (EditText) send.findViewById(R.id.msg_content);
		content.setText("Do you stock belts?");
		send.findViewById(R.id.msg_send_btn).performClick();
		assertEquals("Title can't be empty", toast());
		title.setText("Belts");
		content.setText("");
		send.findViewById(R.id.msg_send_btn).performClick();
		assertEquals("Content can't be empty", toast());
		assertEquals(0, box("message!outbox").length());

		// With both fields filled the send succeeds, the outbox opens, and its one row carries the
		// title.
		content.setText("Do you stock belts?");
		send.findViewById(R.id.msg_send_btn).performClick();
		Host.idleUntil(() -> "send success".equals(toast()));
		MessageOutboxActivity outbox = Host.follow(MessageOutboxActivity.class);
		ListView list = (ListView) outbox.findViewById(R.id.outbox_listview);
		Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Belts", text(list.getAdapter().getView(0, null, list), R.id.msg_title));
	}

	@Test
	public void inboxShowsUnreadMessagesAndReadingOneMarksIt() throws Exception {
		login();
		MessageInboxActivity inbox = Robolectric.buildActivity(MessageInboxActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.inbox_listview);
		// Three messages come with the newest, "Winter sale on filters", first. It shows the
		// unread marker and row 1 does not.
		Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Winter sale on filters", text(newest, R.id.msg_title));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.msg_unread).getVisibility());
		assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.msg_unread).getVisibility() == View.VISIBLE);
		// a row scrolled off and reused for a read message
		assertFalse(list.getAdapter().getView(1, newest, list).findViewById(R.id.msg_unread).getVisibility() == View.VISIBLE);

		// Opening the newest message shows its title at once and its content once loaded.
		// Afterwards the inbox action reports that message as read.
		list.performItemClick(null, 0, 0);
		MessageDetailActivity detail = Host.follow(MessageDetailActivity.class);
		assertEquals("Winter sale on filters", text(detail.getWindow().getDecorView(), R.id.msg_title));
		Host.idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.msg_content).length() > 0);
		assertTrue(box("message!inbox").getJSONObject(0).getBoolean("read"));
	}

	@Test
	public void theEditItemShowsDeleteButtonsThatRemoveMessages() throws Exception {
		login();
		MessageInboxActivity inbox = Robolectric.buildActivity(MessageInboxActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.inbox_listview);
		// Waits for three laid-out rows, each of whose msg_xxx buttons starts out gone.
		Host.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.msg_xxx).getVisibility());

		((ActionBar) inbox.findViewById(R.id.gd_action_bar)).getChildAt(2).performClick();
		// Action bar child 2 is the first item added after the Back button and the title. Clicking
		// it makes msg_xxx visible. Clicking that button on row 1 removes the message, leaving the
		// newest message and "Welcome to SpareMart", with two left in the inbox action's list.
		Host.idleUntil(() -> list.getChildAt(1).findViewById(R.id.msg_xxx).getVisibility() == View.VISIBLE);
		list.getChildAt(1).findViewById(R.id.msg_xxx).performClick();
		Host.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Winter sale on filters", text(list.getChildAt(0), R.id.msg_title));
		assertEquals("Welcome to SpareMart", text(list.getChildAt(1), R.id.msg_title));
		assertEquals(2, box("message!inbox").length());
	}
}
