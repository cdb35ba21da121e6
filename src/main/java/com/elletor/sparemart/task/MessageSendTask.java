/*
 * Posts a new message's title and content to the save endpoint and, on success, moves the compose
 * screen to the outbox. doInBackground builds the form, sends it through getJson and reduces the
 * reply to "success", "error", "login" or null. The error text travels to onPostExecute in msg. A
 * login failure triggers CommonUtils.loadLogin and one resend, whose status is checked again.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.MessageSendActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendTask extends AsyncTask<String, Integer, String> {

	private MessageSendActivity context;
	private String msg;
	private int position;

	public MessageSendTask(MessageSendActivity ct) {
		super();
		this.context = ct;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// params[0] is the title and params[1] the body; fewer than two arguments throws
		// ArrayIndexOutOfBoundsException.
		pairs.add(new BasicNameValuePair("message.title", params[0])); // title.
		pairs.add(new BasicNameValuePair("message.content", params[1])); // content.
		// The draft flag is sent as the literal "false" on every request.
		pairs.add(new BasicNameValuePair("message.isSaveDraftbox", "false"));

		try {
			JSONObject reply = getJson(pairs);

			if (reply == null) {
				msg = "Network error!";
				result = "error";
				return result;
			}

			if (!"success".equals(reply.getString("status"))) {
				// check login
				if (reply.getString("message").indexOf("login") > -1) {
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
						// The retried reply is checked again, so a second failure reports the
						// server's message instead of reaching "success".
						if (!"success".equals(reply.getString("status"))) {
							msg = reply.getString("message");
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

			result = "success";

		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
	}

	/**
	 * Returns null when no body arrives; malformed JSON throws JSONException, which doInBackground
	 * catches and turns into a null result.
	 */
	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException {
		String url = "http://shop.example/api/message!save.action";

		HttpManager hm = new HttpManager(url);
		String replyStr = hm.submitRequest(pairs);
		JSONObject reply = null;
		if (replyStr != null) {
			reply = new JSONObject(replyStr);
		}

		Log.e("msgSendStr", "msgSendTask ... , replyStr :" + replyStr + "----");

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
		} else {
			// A null result (a JSON failure) shows nothing; "success" is the only non-null value
			// that reaches this branch.
			if (result != null) {
				Toast.makeText(context.getApplicationContext(), "send success",
						Toast.LENGTH_SHORT).show();
				context.jump2Outbox();
			}
		}
	}

}
