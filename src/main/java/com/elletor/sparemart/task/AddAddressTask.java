/*
 * Saves a new shipping address on the server in the background and hands the raw response string
 * back to the UI thread through a listener. The caller passes six strings to execute in a fixed
 * order. doInBackground maps them to form fields and posts them. onPostExecute forwards whatever
 * came back, which may be null, to the listener.
 */
package com.elletor.sparemart.task;

import android.os.AsyncTask;

import com.elletor.sparemart.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description 添加地址
 */
public class AddAddressTask extends AsyncTask<String, Integer, String> {
	private OnQueryResultListener onQueryResultListener;

	public AddAddressTask(OnQueryResultListener onQueryResultListener) {
		this.onQueryResultListener = onQueryResultListener;
	}

	@Override
	protected String doInBackground(String... params) {
		// The params must be in the order name, region, country, detail, zip, tel. Fewer than six
		// params throws ArrayIndexOutOfBoundsException on the worker thread.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("address.name", params[0]));
		pairs.add(new BasicNameValuePair("address.regionName", params[1]));
		pairs.add(new BasicNameValuePair("address.countryName", params[2]));
		pairs.add(new BasicNameValuePair("address.detail", params[3]));
		pairs.add(new BasicNameValuePair("address.zip", params[4]));
		pairs.add(new BasicNameValuePair("address.tel", params[5]));

		String result = null;
		HttpManager httpManager = new HttpManager(
				"http://shop.example/api/address!save.action");
		result = httpManager.submitRequest(pairs);

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The listener is called without a null check, so the constructor must receive a non-null
		// one.
		onQueryResultListener.onQueryResult(result);
	}

	// 回调时向当前UI传数据
	public interface OnQueryResultListener {
		public void onQueryResult(String result);
	}
}
