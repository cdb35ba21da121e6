/*
 * Adds a product to the cart in the background and reports the outcome with a toast or a jump to
 * the login screen. doInBackground posts id and quantity. When the server's failure message
 * mentions login, it retries once after an automatic re-login. It returns the new total price, the
 * marker "error" with msg set, or "login". onPostExecute runs on the UI thread and picks the toast
 * or the navigation from that string, so msg is always written before it is read.
 */
package com.elletor.sparemart.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CartAddTask extends AsyncTask<String, Integer, String> {
	
	private Context context;
	/**
	 * Holds the error text for the toast and is set in doInBackground only on the "error" paths.
	 */
	private String msg;
	private String totalPrice;
	public CartAddTask(Context ct) {
		context = ct;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("id", params[0]));
		pairs.add(new BasicNameValuePair("quantity", params[1]));
		try {
			JSONObject reply = getJson(pairs);
			if(reply==null){
				msg="Network error!";
				result = "error";
			}else{
				if (!"success".equals(reply.getString("status"))) {
					// Only failures whose message contains "login" lead to CommonUtils.loadLogin
					// and a single retry with the same pairs. Any other failure message is shown
					// to the user as it stands.
					if(reply.getString("message").indexOf("login")>-1){
						boolean isLogin = CommonUtils.loadLogin(reply, context);
						if (!isLogin) {
							return "login";
						}else{
							reply = getJson(pairs);
							if(reply==null){
								msg="Network error!";
								return "error";
							}
							totalPrice = reply.getString("totalPrice");
							result = totalPrice;
						}
					}else{
						msg=reply.getString("message");
						result = "error";
					}
				}else{
					totalPrice = reply.getString("totalPrice");
					result = totalPrice;
				}
			}
			
		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}
		return result;
	}
	
	/**
	 * Posts the pairs to the add endpoint and parses the reply. It returns null when no response
	 * string came back, and a malformed body throws JSONException up to doInBackground.
	 */
	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException{
		JSONObject reply=null;
		HttpManager httpManager = new HttpManager(
				"http://shop.example/api/cart_item!ajaxAdd.action");
		String replyStr = httpManager.submitRequest(pairs);
		if (replyStr != null) {
			reply = new JSONObject(replyStr);
		}
		Log.e("cartAddStr", "cartAddTask ... , replyStr :" + replyStr + "----");
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if ("login".equals(result)) {
			Intent startIntent = new Intent(context, LoginActivity.class);
			context.startActivity(startIntent);
		}else if ("error".equals(result)) {
			Toast.makeText(context.getApplicationContext(),msg,
					Toast.LENGTH_SHORT).show();
		}else if (result!=null) {
			Toast.makeText(context.getApplicationContext(),"Add cart success,Total price "+result,
					Toast.LENGTH_SHORT).show();
		}
	}

}
