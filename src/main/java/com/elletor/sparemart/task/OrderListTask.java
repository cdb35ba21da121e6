/*
 * Loads the user's order list and passes it to the order list screen. doInBackground posts an
 * empty form through getJson and, when the failure message mentions login, repeats it once after
 * CommonUtils.loadLogin. It turns each entry of data.list into an Order. Unlike the message tasks,
 * the array is kept in the orders field and handed over only in onPostExecute. That method calls
 * setOrders and setOrderListShow unless the result is "login" or "error".
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.OrderListActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.entity.Order;
import com.elletor.sparemart.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListTask extends AsyncTask<String, Integer, String> {

	private String msg;
	/**
	 * Stays null when the list is empty or parsing fails, so setOrders can receive null.
	 */
	private Order[] orders;
	private OrderListActivity context;

	public OrderListTask(OrderListActivity ct) {
		super();
		this.context = ct;
	}

	@Override
	protected String doInBackground(String... params) {

		String result = null;
		// No form fields are sent with the list request.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		try {
			JSONObject reply = getJson(pairs);

			if (reply == null) {
				msg = "Network error!";
				result = "error";
				return result;
			}

			if (!"success".equals(reply.getString("status"))) {
				// check login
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

			JSONObject jdata = reply.getJSONObject("data");
			JSONArray orderList = jdata.getJSONArray("list");

			int length = orderList.length();
			// Zero orders returns null, which shows the "order empty" toast.
			if (length == 0) {
				return result;
			}

			Order[] orderArr = new Order[length];
			for (int i = 0; i < length; i++) {

				JSONObject jo = orderList.getJSONObject(i);
				Order order = new Order();
				order.setOrderSn(jo.getString("sn"));
				order.setSign(jo.getString("sign"));
				order.setId(jo.getString("id"));
				order.setProductTotalPrice(jo.getString("price"));
				order.setSign(jo.getString("sign"));
				order.setProductTotalQuantity(jo.getString("quantity"));
				// Each entry must have sn, sign, id, price, quantity and date; one missing key
				// throws and discards the whole list.
				order.setOrderDate(jo.getString("date"));

				orderArr[i] = order;
			}

			result = "success";
			// handed to the activity on the UI thread, where its list's adapter reads them
			orders = orderArr;
		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
	}

	/**
	 * Returns null when there is no body; non-JSON text throws JSONException into doInBackground's
	 * handler.
	 */
	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException {
		String url = "http://shop.example/api/order!list.action";

		HttpManager hm = new HttpManager(url);
		String replyStr = hm.submitRequest(pairs);
		JSONObject reply = null;
		if (replyStr != null) {
			reply = new JSONObject(replyStr);
		}

		Log.e("msgDetailStr", "msgDetailTask ... , replyStr :" + replyStr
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
		} else {
			// Even when the list is empty the setters below still run, so the screen is redrawn
			// with null orders.
			if (result == null) {
				Toast.makeText(context.getApplicationContext(), "order empty",
						Toast.LENGTH_SHORT).show();
			}
			context.setOrders(orders);
			context.setOrderListShow();
		}
	}

}
