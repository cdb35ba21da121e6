/*
 * Fetches one page of ten products, by category id or by keyword, and turns each JSON entry into a
 * Product. When a page comes back short, the activity is marked as fully loaded. doInBackground
 * leaves msg (on errors) or fetched (on success) in fields, and returns "error", "login", "empty",
 * "success" or null. onPostExecute reads these on the UI thread, adds the page to the activity's
 * list and refreshes the view.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.ProductListActivity;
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

public class ProductListTask extends AsyncTask<String,Integer,String>{

	ProductListActivity context;
	/**
	 * Sent as pager.pageNumber; the "empty" case below checks for 1, so the first page is 1.
	 */
	int pageNumber = 0;
	/**
	 * Set on every path that returns "error", so the toast always has text.
	 */
	String msg;
	List<Product> fetched;
	
	public ProductListTask(ProductListActivity ct, int page) {
		super();
		context = ct;
		pageNumber = page;
	}
	
	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		// The category id wins, and the keyword is sent only when the id is null.
		if(context.getCategoryId()!=null)
			pairs.add(new BasicNameValuePair("id",context.getCategoryId()));
		else
			pairs.add(new BasicNameValuePair("pager.keyword",context.getKeyword()));
		// This page size must match the 10 in the short-page test further down.
		pairs.add(new BasicNameValuePair("pager.pageSize",String.valueOf(10)));
		pairs.add(new BasicNameValuePair("pager.pageNumber",String.valueOf(pageNumber)));
		try {
			JSONObject reply = getJson(pairs);
			if(reply!=null){
				if(!"success".equals(reply.getString("status"))){
					if(reply.getString("message").indexOf("login")>-1){
						if(!CommonUtils.loadLogin(reply,context)){
							return "login";
						}
						else
							reply = getJson(pairs);
						if(reply==null){
							msg = "Network error!";
							return "error";
						}
					}
					else{
						// For a failure that is not about login, the server's own message is what
						// gets shown.
						msg = reply.getString("message");
						return "error";
					}
					
				}
				JSONArray productList = reply.getJSONObject("data").getJSONArray("productList");
				int length = productList.length();
				List<Product> plist = new ArrayList<Product>();
				for(int i=0;i<length;i++){
					JSONObject jo = productList.getJSONObject(i);
					Product pro = new Product();
					pro.setName(jo.getString("name"));
					pro.setPicUrl(jo.getString("pic_url"));
					pro.setId(jo.getString("id"));
					pro.setPrice(jo.getString("price"));
					pro.setSign(jo.getString("sign"));
					pro.setStore(jo.getString("store"));
					plist.add(pro);
				}
				// Fewer than 10 items means no more pages: 7 items sets loadfinish, while 10 items
				// leaves more to fetch. A later page with 0 items also sets it, but still returns
				// "success".
				if(length==0 || length<10)  //not full page, indicate finish
				{
					context.setLoadfinish(true);
					if(length==0 && pageNumber==1)  //empty
						return "empty";
				}
				// New items are appended in place to the activity's own list, in onPostExecute on
				// the UI thread, where the list's adapter reads it. If that list is null, the
				// fetched page is not kept.
				fetched = plist;
					
			}else{
				msg = "Network error!";
				return "error";
			}
			
		} catch (JSONException e) {
			Log.e("error json", e.toString());
			// A null result matches no named case, so onPostExecute takes the last branch, adds
			// nothing because fetched is null, and still calls setProductView.
			return null;
		}	
		
		return "success";
	}
	
	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException{
		HttpManager httpManager = new HttpManager("http://shop.example/api/product!list.action");
		String replyStr = httpManager.submitRequest(pairs);
		
		JSONObject reply = null;
		if(replyStr!=null)
			reply = new JSONObject(replyStr);
	
		Log.e("proListStr", "proListTask ... , replyStr received :" + (replyStr!=null) +"----");
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if("error".equals(result)){
			Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
		else if("login".equals(result)){
			Intent startIntent = new Intent(context,LoginActivity.class);
			startIntent.putExtra("START",true);
			context.startActivityForResult(startIntent,1050);
		}
		else if("empty".equals(result)){
			Toast.makeText(context.getApplicationContext(), "List of Products is empty", Toast.LENGTH_SHORT).show();
		}
		else{
			if(fetched!=null && context.getProductList()!=null)
				context.getProductList().addAll(fetched);
			// This is called even when nothing was appended, so the view is redrawn from the list
			// as it stands.
			context.setProductView();  //in UI thread
		}
	}

}
