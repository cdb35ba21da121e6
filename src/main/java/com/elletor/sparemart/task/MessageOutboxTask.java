/*
 * Loads the sent-message list or deletes one message, depending on the first argument, and
 * refreshes the owning outbox screen. Unlike the inbox task, a failure message mentioning login is
 * not retried: it yields "login" at once and opens the login screen. Results use the same codes.
 * Parsed messages are pushed into the activity by setMsgs in doInBackground, and the list is
 * redrawn in onPostExecute unless the result is "login" or "error".
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.MessageOutboxActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.entity.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageOutboxTask extends AsyncTask<String, Integer, String> {

	private MessageOutboxActivity context;
	private String msg;
	/**
	 * The row to remove after a confirmed delete, filled from params[2] on a "del" run.
	 */
	private int position;

	public MessageOutboxTask(MessageOutboxActivity ct) {
		super();
		this.context = ct;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		HttpManager hm = null;
		String replyStr = null;

		// Delete params are {"del", messageId, position}; any other first value loads the outbox
		// with no form fields.
		if ("del".equals(params[0])) {
			pairs.add(new BasicNameValuePair("id", params[1])); // msg id.
			position = Integer.valueOf(params[2]);
			String url = "http://shop.example/api/message!delete.action";
			hm = new HttpManager(url);
			replyStr = hm.submitRequest(pairs);// delete
		} else {
			String url = "http://shop.example/api/message!outbox.action";
			hm = new HttpManager(url);
			replyStr = hm.submitRequest(pairs);// load outbox
		}

		if (replyStr == null) {
			msg = "Network error!";
			result = "error";
			return result;
		}
		try {
			JSONObject reply = new JSONObject(replyStr);

			Log.e("msg outboxlistStr", "msg outboxlistStr ... , Str :" + replyStr
					+ "----");

			// Non-success replies are classified without a second request, so loadLogin is never
			// called here.
			if (!"success".equals(reply.getString("status"))) {
				if (reply.getString("message").indexOf("login") > -1) {
					result = "login";
				} else {
					msg = reply.getString("message");
					result = "error";
				}
			} else {
				if ("del".equals(params[0])) {
					result = "del";
				} else {

					JSONObject jdata = reply.getJSONObject("data");
					JSONArray msgList = jdata.getJSONArray("list");

					int length = msgList.length();
					// Zero messages returns null, which leads to the "inbox empty" toast and skips
					// setMsgs.
					if (length == 0) {
						return result;
					}
					Message[] msgs = new Message[length];
					for (int i = 0; i < length; i++) {
						JSONObject jo = msgList.getJSONObject(i);
						Message message = new Message();
						message.setTitle(jo.getString("title"));
						message.setDate(jo.getString("date"));
						message.setId(jo.getString("id")); // id
						message.setIsRead(jo.getBoolean("read"));
						message.setContent(jo.getString("content"));
						msgs[i] = message;
					}

					result = "list";
					context.setMsgs(msgs);
				}
			}
		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}

		return result;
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
			// result is null after an empty list or a JSONException caught above.
			if (result == null) {
				Toast.makeText(context.getApplicationContext(), "inbox empty",
						Toast.LENGTH_SHORT).show();
			}
			// The deleted row is removed by position before the list is redrawn.
			if ("del".equals(result)) {
				context.delMsg(position);
			}
			context.setListShow();
		}
	}

	public void setPosition(int p) {
		this.position = p;
	}
}
