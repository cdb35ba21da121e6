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
		pairs.add(new BasicNameValuePair("id", params[0])); // order id.

		try {
			JSONObject homeInfo = getJson(pairs);

			if (homeInfo == null) {
				msg = "Network error!";
				result = "error";
				return result;
			}

			if (!"success".equals(homeInfo.getString("status"))) {
				if (homeInfo.getString("message").indexOf("login") > -1) {
					if (!CommonUtils.loadLogin(homeInfo, context)) {
						result = "login";
						return result;
					} else {
						homeInfo = getJson(pairs);
						if (homeInfo == null) {
							msg = "Network error!";
							result = "error";
							return result;
						}
					}
				} else {
					msg = homeInfo.getString("message");
					result = "error";
					return result;
				}
			}

			Order order = new Order();
			JSONObject jdata = homeInfo.getJSONObject("data");
			String totalQuantity = jdata.getString("quantity");
			String totalPrice = jdata.getString("price");
			order.setProductTotalPrice(totalPrice);
			order.setProductTotalQuantity(totalQuantity);
			order.setOrderDate(jdata.getString("date"));
			order.setOrderSn(jdata.getString("sn"));
			order.setOrderStatus(Order.OrderStatus.valueOf(jdata
					.getString("order_status")));
			order.setPaymentStatus(Order.PaymentStatus.valueOf(jdata
					.getString("payment_status")));
			order.setShippingStatus(Order.ShippingStatus.valueOf(jdata
					.getString("shipping_status")));

			if (totalQuantity == null || "0".equals(totalQuantity)) {
				return result;
			}

			JSONArray productList = homeInfo.getJSONObject("data").getJSONArray(
					"items");
			int length = productList.length();
			OrderItem[] pArr = new OrderItem[length];
			for (int i = 0; i < length; i++) {
				JSONObject jo = productList.getJSONObject(i);
				OrderItem pro = new OrderItem();

				pro.setId(jo.getString("id"));
				pro.setSign(jo.getString("sign"));
				pro.setProductQuantity(jo.getString("quantity"));
				pro.setProductPrice(jo.getString("price"));
				pro.setBuyQuantity(jo.getString("buyQuantity"));
				pro.setBuyPrice(jo.getString("buyPrice"));
				pro.setProductName(jo.getString("name"));
				pArr[i] = pro;
			}

			result = totalPrice;
			context.setOrder(order);
			context.setItems(pArr);

		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
	}

	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException {
		String url = "http://shop.example/api/order!detail.action";

		HttpManager hm = new HttpManager(url);
		String homeStr = hm.submitRequest(pairs);
		JSONObject homeInfo = null;
		if (homeStr != null) {
			homeInfo = new JSONObject(homeStr);
		}

		Log.e("orderDetailStr", "orderDetailTask ... , homeStr :" + homeStr
				+ "----");

		return homeInfo;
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
