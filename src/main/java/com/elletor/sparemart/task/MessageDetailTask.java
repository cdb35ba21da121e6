/*
 * Fetches one message's content on a background thread by posting its id, and shows it in the
 * owning detail screen. doInBackground calls getJson and reduces the reply to a result code
 * ("error", "login", "success" or null). It stores the error text or the content in fields that
 * onPostExecute later reads on the UI thread. A failed reply whose message mentions login triggers
 * CommonUtils.loadLogin and one repeat of the same request.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.MessageDetailActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailTask extends AsyncTask<String, Integer, String> {

	/**
	 * The screen that receives the content or a toast; it is also passed to CommonUtils.loadLogin
	 * and used as the Intent source for the login screen.
	 */
	private MessageDetailActivity context;
	/**
	 * Written in doInBackground and read in onPostExecute, so msg and content carry the outcome
	 * from the worker thread to the UI thread.
	 */
	private String msg;
	private String content;

	public MessageDetailTask(MessageDetailActivity ct) {
		super();
		this.context = ct;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// params[0] must be the message id; executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		pairs.add(new BasicNameValuePair("id", params[0])); // msg id.

		try {
			JSONObject reply = getJson(pairs);

			if (reply == null) {
				msg = "Network error!";
				result = "error";
				return result;
			}

			if (!"success".equals(reply.getString("status"))) {
				if (reply.getString("message").indexOf("login") > -1) {
					// If loadLogin returns false the user is sent to the login screen; if it
					// returns true the identical pairs list is posted once more.
					if (!CommonUtils.loadLogin(reply, context)) {
						result = "login";
						return result;
					} else {
						reply = getJson(pairs);
						if (reply == null) {
							msg = "Network error!";
							result = "error";
							return result;
						}
					}
				} else {
					msg = reply.getString("message");
					result = "error";
					return result;
				}
			}

			// Reached after a first "success" reply and also after a re-login retry; a missing
			// "content" key throws JSONException and leaves result null.
			content = reply.getString("content");
			result = "success";

		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
	}

	/**
	 * Posts the pairs to the content endpoint and parses the body; it returns null only when
	 * HttpManager gives no body, while non-JSON text throws JSONException to the caller.
	 */
	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException {
		String url = "http://shop.example/api/message!content.action";

		HttpManager hm = new HttpManager(url);
		String replyStr = hm.submitRequest(pairs);
		JSONObject reply = null;
		if (replyStr != null) {
			reply = new JSONObject(replyStr);
		}

		Log.e("msgDetailStr", "msgDetailTask ... , replyStr :" + replyStr
				+ "----");

		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if ("login".equals(result)) {
			Intent startIntent = new Intent(context, LoginActivity.class);
			context.startActivity(startIntent);
		} else if ("error".equals(result)) {
			Toast.makeText(context.getApplicationContext(), msg,
					Toast.LENGTH_SHORT).show();
		} else if (result == null) {
			Toast.makeText(context.getApplicationContext(), "Cart empty",
					Toast.LENGTH_SHORT).show();
		} else {
			context.setContentText(content);
		}
	}

}
