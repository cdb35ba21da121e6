/*
 * Loads one page of ten products for the home screen into the static PRODUCT_LIST and then asks
 * HomeActivity to render them. The page number comes from the constructor, not from the execute
 * arguments. A non-success reply triggers CommonUtils.loadLogin and one retry. A missing reply
 * yields "error" and only a toast. A failed re-login starts the login screen and still calls
 * setProductView, and every other outcome calls setProductView.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.HomeActivity;
import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.entity.Product;
import com.elletor.sparemart.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 查询产品集合
 */
public class HomeProductTask extends AsyncTask<String, Integer, String> {

	private HomeActivity context;

	/**
	 * Shared across tasks and cleared at the start of each run, so it holds only the most recent
	 * page rather than an accumulation of pages.
	 */
	public static List<Product> PRODUCT_LIST = new ArrayList<Product>();
	
	private int pageIndex;

	public HomeProductTask(HomeActivity context,int pageIndex) {
		this.context = context;
		this.pageIndex=pageIndex;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		
		// Cleared on the worker thread before the request, so a load that ends in the login
		// redirect leaves the list empty when setProductView runs.
		PRODUCT_LIST.clear();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		// The page size is fixed at 10 and sent as a string alongside the page index.
		pairs.add(new BasicNameValuePair("pageSize", String.valueOf(10)));

		try {
			JSONObject reply = getProductJson(pairs);
			if(reply==null){
				result = "error";
			}else{
				if (!"success".equals(reply.getString("status"))) {
					boolean isLogin = CommonUtils.loadLogin(reply, context);
					if (!isLogin) {
						return "login";
					}else{
						reply = getProductJson(pairs);
						if(reply==null){
							return "error";
						}
					}
				}
				// Each entry must carry name, pic_url, id, price, sign and store. A missing key
				// throws JSONException, and the products parsed up to that point stay in the list.
				JSONArray productList = reply.getJSONObject("data").getJSONArray(
						"productList");
				int length = productList.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = productList.getJSONObject(i);
					Product pro = new Product();
					pro.setName(jo.getString("name"));
					pro.setPicUrl(jo.getString("pic_url"));
					pro.setId(jo.getString("id"));
					pro.setPrice(jo.getString("price"));
					pro.setSign(jo.getString("sign"));
					pro.setStore(jo.getString("store"));
					PRODUCT_LIST.add(pro);
				}
			}
			
		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
	}
	
	private JSONObject getProductJson(List<NameValuePair> pairs) throws JSONException{
		JSONObject reply=null;
		HttpManager httpManager = new HttpManager(
				"http://shop.example/api/home_two!listProduct.action");
		String replyStr = httpManager.submitRequest(pairs);
		if (replyStr != null) {
			reply = new JSONObject(replyStr);
		}
		Log.e("replyStr", "homeTask ... , replyStr :" + replyStr + "----");
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if ("error".equals(result)) {
			Toast.makeText(context.getApplicationContext(),
					"Network error!", Toast.LENGTH_SHORT).show();
		} else {
			if ("login".equals(result)) {
				Intent startIntent = new Intent(context, LoginActivity.class);
				startIntent.putExtra("START", true);
				context.startActivityForResult(startIntent, 1050);
			}
			
			context.setProductView();
		}
	}
}
