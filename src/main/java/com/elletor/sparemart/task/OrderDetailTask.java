/*
 * Fetches one order's header and line items by id and hands them to the order detail screen.
 * doInBackground posts the id through getJson and, when the failure message mentions login,
 * retries once after CommonUtils.loadLogin. It then builds an Order from the "data" object and an
 * OrderItem array from its "items" list. Both are pushed to the activity before returning, and
 * onPostExecute then calls setOrderInfo, which relies on those setters having run. On success the
 * result is the order's total price string, so any non-null value other than "login" or "error"
 * counts as success.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.OrderDetailActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.entity.Order;
import com.elletor.sparemart.entity.OrderItem;
import com.elletor.sparemart.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailTask extends AsyncTask<String, Integer, String> {

	private OrderDetailActivity context;
	private String msg;

	public OrderDetailTask(OrderDetailActivity ct) {
		super();
		this.context = ct;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// params[0] must be the order id.
		pairs.add(new BasicNameValuePair("id", params[0])); // order id.

		try {
			JSONObject reply = getJson(pairs);

			if (reply == null) {
				msg = "Network error!";
				result = "error";
				return result;
			}

			if (!"success".equals(reply.getString("status"))) {
				if (reply.getString("message").indexOf("login") > -1) {
					if (!CommonUtils.loadLogin(reply, context)) {
						result = "login";
						return result;
					} else {
						reply = getJson(pairs);
						if (reply == null) {
							msg = "Network error!";
							result = "error";
							return result;
						}
					}
				} else {
					msg = reply.getString("message");
					result = "error";
					return result;
				}
			}

			Order order = new Order();
			JSONObject jdata = reply.getJSONObject("data");
			String totalQuantity = jdata.getString("quantity");
			String totalPrice = jdata.getString("price");
			order.setProductTotalPrice(totalPrice);
			order.setProductTotalQuantity(totalQuantity);
			order.setOrderDate(jdata.getString("date"));
			order.setOrderSn(jdata.getString("sn"));
			// Each status string must match an enum constant name exactly; valueOf throws
			// IllegalArgumentException, which the JSONException handler below does not catch.
			order.setOrderStatus(Order.OrderStatus.valueOf(jdata
					.getString("order_status")));
			order.setPaymentStatus(Order.PaymentStatus.valueOf(jdata
					.getString("payment_status")));
			order.setShippingStatus(Order.ShippingStatus.valueOf(jdata
					.getString("shipping_status")));

			// A total quantity of "0" returns null before setOrder runs, so onPostExecute shows
			// neither a toast nor the order.
			if (totalQuantity == null || "0".equals(totalQuantity)) {
				return result;
			}

			// Reads "data" from reply again; this is the same object as jdata.
			JSONArray itemList = reply.getJSONObject("data").getJSONArray(
					"items");
			int length = itemList.length();
			// The array length follows the items list, not totalQuantity; for example, a quantity
			// of "5" spread over two lines yields two items.
			OrderItem[] items = new OrderItem[length];
			for (int i = 0; i < length; i++) {
				JSONObject jo = itemList.getJSONObject(i);
				OrderItem item = new OrderItem();

				item.setId(jo.getString("id"));
				item.setSign(jo.getString("sign"));
				item.setProductQuantity(jo.getString("quantity"));
				item.setProductPrice(jo.getString("price"));
				item.setBuyQuantity(jo.getString("buyQuantity"));
				item.setBuyPrice(jo.getString("buyPrice"));
				item.setProductName(jo.getString("name"));
				items[i] = item;
			}

			// The price doubles as the success signal; onPostExecute only tests it for null and
			// the two reserved codes.
			result = totalPrice;
			// Both setters run on the background thread before onPostExecute calls setOrderInfo.
			context.setOrder(order);
			context.setItems(items);

		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
	}

	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException {
		String url = "http://shop.example/api/order!detail.action";

		HttpManager hm = new HttpManager(url);
		String replyStr = hm.submitRequest(pairs);
		JSONObject reply = null;
		if (replyStr != null) {
			reply = new JSONObject(replyStr);
		}

		Log.e("orderDetailStr", "orderDetailTask ... , replyStr :" + replyStr
				+ "----");

		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if ("login".equals(result)) {
			Intent startIntent = new Intent(context, LoginActivity.class);
			context.startActivity(startIntent);
		} else if ("error".equals(result)) {
			Toast.makeText(context.getApplicationContext(), msg,
					Toast.LENGTH_SHORT).show();
		} else if (result != null) {
			context.setOrderInfo();
		}
	}
}
