package com.elletor.sparemart.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elletor.sparemart.core.HttpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommonUtils {

	private static final Pattern SPECIAL_CHARACTERS = Pattern
			.compile("[`~!@#$%^&*()+=|{}':;,\\[\\]<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]");

	/**
	 * Whether a search keyword holds no special characters.
	 */
	public static boolean StringFilter(String str) {
		return !SPECIAL_CHARACTERS.matcher(str).find();
	}

	/**
	 * Makes a list that sits in a scroll view as high as all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, Context context) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * Logs in again with the saved name and password, after the server said the session is gone.
	 * Runs the request on the calling thread; says whether the login worked.
	 */
	public static boolean loadLogin(JSONObject reply, Context context) {
		SharedPreferences sp = context.getSharedPreferences("CNBM", Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		if ("".equals(username)) {
			return false;
		}
		try {
			String password = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", sp.getString("password", ""));
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("member.username", username));
			pairs.add(new BasicNameValuePair("member.password", password));
			String loginStr = new HttpManager("http://shop.example/api/member!ajaxLogin.action")
					.submitRequest(pairs);
			return loginStr != null && "success".equals(new JSONObject(loginStr).getString("status"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
