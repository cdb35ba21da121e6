/*
 * Fetches the list of banner picture URLs for the home screen into the static PIC_LIST and then
 * asks HomeActivity to show them. A missing reply or a non-success status is returned as "error",
 * which becomes a network-error toast. Otherwise onPostExecute calls setImageView.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.HomeActivity;
import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 查询焦点图集合
 */
public class HomeBannerTask extends AsyncTask<String, Integer, String> {

	private HomeActivity context;

	/**
	 * Rebuilt in reply order on each successful parse, one string per picList entry. It keeps its
	 * earlier contents when the request fails before the array is created.
	 */
	public static String[] PIC_LIST;

	public HomeBannerTask(HomeActivity context) {
		this.context = context;
		
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		try {
			JSONObject bannerPic = getBannerPicJson(pairs);
			if(bannerPic==null){
				result = "error";
			}else{
				// There is no re-login retry here: a non-success status counts as an error.
				if (!"success".equals(bannerPic.getString("status"))){
					return "error";
				}
				JSONArray picList = bannerPic.getJSONObject("data").getJSONArray(
						"picList");
				int length = picList.length();
				PIC_LIST = new String[length];
				for (int i = 0; i < length; i++) {
					PIC_LIST[i] = picList.getString(i);
				}
			}
		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
	}
	
	private JSONObject getBannerPicJson(List<NameValuePair> pairs) throws JSONException{
		JSONObject bannerPic=null;
		HttpManager httpManager = new HttpManager(
				"http://shop.example/api/home_two!listPic.action");
		String replyStr = httpManager.submitRequest(pairs);
		if (replyStr != null) {
			bannerPic = new JSONObject(replyStr);
		}
		// Logs the parsed object, or null when no response arrived.
		Log.e("bannerPic", "homeTask ... , bannerPic :" + bannerPic + "----");
		return bannerPic;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A JSONException leaves result null, so the image view is still refreshed from whatever
		// PIC_LIST holds.
		if ("error".equals(result)) {
			Toast.makeText(context.getApplicationContext(),
					"Network error!", Toast.LENGTH_SHORT).show();
		} else {
			if ("login".equals(result)) {
				Intent startIntent = new Intent(context, LoginActivity.class);
				startIntent.putExtra("START", true);
				context.startActivityForResult(startIntent, 1050);
			}
			
			context.setImageView();
		}
		
	}

}
