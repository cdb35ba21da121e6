/*
 * Runs one of three cart requests in the background, chosen by the first execute argument. It
 * passes the raw server reply, which may be null, to an optional listener on the UI thread.
 */
package com.elletor.sparemart.task;

import android.os.AsyncTask;

import com.elletor.sparemart.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description 查询购物车集合
 */
public class CartListTask extends AsyncTask<String, Integer, String> {
	private OnQueryResultListener onQueryResultListener = null;

	public CartListTask(OnQueryResultListener onQueryResultListener) {
		this.onQueryResultListener = onQueryResultListener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		HttpManager httpManager=null;
		// "edit" expects id and quantity in params[1] and params[2], and "delete" expects an id in
		// params[1]. Anything else falls through to listing the cart with no fields, including a
		// lone "edit" with no id.
		if (params.length>1 && "edit".equals(params[0])) {
			pairs.add(new BasicNameValuePair("id", params[1]));
			pairs.add(new BasicNameValuePair("quantity", params[2]));
			httpManager = new HttpManager("http://shop.example/api/cart_item!ajaxEdit.action");
		}else if(params.length>1 && "delete".equals(params[0])) {
			pairs.add(new BasicNameValuePair("id", params[1]));
			httpManager = new HttpManager("http://shop.example/api/cart_item!ajaxDelete.action");
		}else{
			httpManager = new HttpManager("http://shop.example/api/cart_item!ajaxList.action");
		}
		
		result = httpManager.submitRequest(pairs);

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// When no listener was given, the reply is dropped.
		if (onQueryResultListener != null) {
			onQueryResultListener.onQueryResult(result);
		}
	}

	// 回调时向当前UI传数据
	public interface OnQueryResultListener {
		public void onQueryResult(String result);
	}
}
