/*
 * Fetches the address list from the server off the UI thread and passes the raw response string,
 * which may be null, to a listener on the UI thread.
 */
package com.elletor.sparemart.task;

import android.os.AsyncTask;

import com.elletor.sparemart.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @Description 查询地址集合
 */
public class AddressListTask extends AsyncTask<String, Integer, String> {
	private OnQueryResultListener onQueryResultListener;

	public AddressListTask(OnQueryResultListener onQueryResultListener) {
		this.onQueryResultListener = onQueryResultListener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Left empty because the list call sends no form fields; any arguments passed to execute
		// are never read.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		String result = null;
		HttpManager httpManager = new HttpManager(
				"http://shop.example/api/address!list.action");
		result = httpManager.submitRequest(pairs);

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		onQueryResultListener.onQueryResult(result);
	}

	// 回调时向当前UI传数据
	public interface OnQueryResultListener {
		public void onQueryResult(String result);
	}
}
