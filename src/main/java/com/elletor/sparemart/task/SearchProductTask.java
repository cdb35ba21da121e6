/*
 * Runs a keyword product search in the background against the list endpoint, ten per page, and
 * hands the raw response string, unparsed, to the listener on the UI thread.
 */
package com.elletor.sparemart.task;

import android.os.AsyncTask;

import com.elletor.sparemart.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchProductTask extends AsyncTask<String, Integer, String> {
	
	private OnQueryResultListener onQueryResultListener;


	public interface OnQueryResultListener {
		void onQueryResult(String result);
	}

	public SearchProductTask(OnQueryResultListener onQueryResult) {
		onQueryResultListener = onQueryResult;
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// execute needs two arguments: the keyword first and the page number, as a string, second.
		pairs.add(new BasicNameValuePair("pager.keyword",params[0]));
		pairs.add(new BasicNameValuePair("pager.pageSize",String.valueOf(10)));
		pairs.add(new BasicNameValuePair("pager.pageNumber",params[1]));
		
		String responseStr = new HttpManager("http://shop.example/api/product!list.action").submitRequest(pairs);
		return responseStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		onQueryResultListener.onQueryResult(result);
	}

}
