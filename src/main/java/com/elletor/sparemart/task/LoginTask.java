/*
 * Sends a username and password to the login endpoint in the background. It passes the raw reply
 * string, which may be null, to an optional listener on the UI thread, which is left to read the
 * status.
 */
package com.elletor.sparemart.task;

import android.os.AsyncTask;

import com.elletor.sparemart.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description 登录
 */
public class LoginTask extends AsyncTask<String, Integer, String> {
	private OnQueryResultListener onQueryResultListener = null;

	public LoginTask(OnQueryResultListener onQueryResultListener) {
		this.onQueryResultListener = onQueryResultListener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Expects the username at params[0] and the password at params[1], sent as member.username
		// and member.password.
		String username = params[0];
		String password = params[1];
		String result = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("member.username", username));
		pairs.add(new BasicNameValuePair("member.password", password));
		HttpManager loginManager = new HttpManager(
				"http://shop.example/api/member!ajaxLogin.action");
		result = loginManager.submitRequest(pairs);
		

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// When no listener was given, the reply is discarded.
		if (onQueryResultListener != null) {
			onQueryResultListener.onQueryResult(result);
		}
	}

	// 回调时向当前UI传数据
	public interface OnQueryResultListener {
		public void onQueryResult(String result);
	}
}
