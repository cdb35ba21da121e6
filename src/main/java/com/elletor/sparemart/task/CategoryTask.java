/*
 * Loads the top-level product categories into the static CATEGORY_LIST and then asks
 * CategoryActivity to draw them. The data is fetched at most once per process, with one re-login
 * retry. A missing reply gives "error" and a failed re-login gives "login". Anything else yields
 * null, so onPostExecute calls setCategoryView.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.CategoryActivity;
import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.entity.Category;
import com.elletor.sparemart.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTask extends AsyncTask<String, Integer, String> {
	
	CategoryActivity context;
	
	/**
	 * Acts as a process-wide cache: once it holds at least one entry, later tasks skip the network
	 * entirely.
	 */
	public static Category[] CATEGORY_LIST;

	public CategoryTask(CategoryActivity ca) {
		context = ca;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// 已加载过分类时不再请求
		if(CATEGORY_LIST!=null && CATEGORY_LIST.length>0){
			// Returning null here still reaches setCategoryView in onPostExecute, so the view is
			// redrawn from the cached array.
			return null;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		try {
			JSONObject reply = getJson(pairs);
			if(reply==null){
				result = "error";
			}else{
				// On a non-success status, CommonUtils.loadLogin decides whether a re-login
				// worked. If it did, the same empty request is sent once more and its data is
				// parsed without checking its status again.
				if (!"success".equals(reply.getString("status"))) {
					boolean isLogin = CommonUtils.loadLogin(reply, context);
					if (!isLogin) {
						return "login";
					}else{
						reply = getJson(pairs);
						if(reply==null){
							return "error";
						}
					}
				}
				JSONArray categoryList = reply.getJSONObject("data").getJSONArray(
						"productCategoryList");
				int length = categoryList.length();
				CATEGORY_LIST = new Category[length];
				for (int i = 0; i < length; i++) {
					JSONObject jo = categoryList.getJSONObject(i);
					Category category = new Category();
					category.setName(jo.getString("name"));
					
					category.setId(jo.getString("id"));
					
					CATEGORY_LIST[i] = category;
				}
			}
			
		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
	}
	
	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException{
		JSONObject reply=null;
		HttpManager httpManager = new HttpManager(
				"http://shop.example/api/category!list.action");
		String replyStr = httpManager.submitRequest(pairs);
		if (replyStr != null) {
			reply = new JSONObject(replyStr);
		}
		Log.e("categoryStr", "categoryTask ... , replyStr :" + replyStr + "----");
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if ("error".equals(result)) {
			Toast.makeText(context.getApplicationContext(),
					"Network error!", Toast.LENGTH_SHORT).show();
		} else if ("login".equals(result)) {
			Intent startIntent = new Intent(context, LoginActivity.class);
			startIntent.putExtra("START", true);
			// Uses request code 1050, the same code the other tasks in this package use when they
			// open the login screen for result.
			context.startActivityForResult(startIntent, 1050);
		} else {
			
			context.setCategoryView();
		}
	}
}
