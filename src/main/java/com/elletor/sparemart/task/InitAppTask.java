/*
 * Runs at splash time to log in silently with credentials saved in shared preferences, then opens
 * the main activity group. doInBackground reads the stored username and encrypted password,
 * decrypts the password and posts both to the login endpoint. On a success status it stores a
 * Member with rank and point in SpareMartApplication and marks the app as logged in. Every
 * exception in that block is caught and printed. The method returns "home" in all cases, so
 * onPostExecute opens CommActivityGroup whether or not the login worked.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.elletor.sparemart.SpareMartApplication;
import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.SplashActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.entity.Member;
import com.elletor.sparemart.util.AESEncryptor;
import com.elletor.sparemart.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InitAppTask extends AsyncTask<Integer, Integer, String> {
	private static final String TAG = InitAppTask.class.getSimpleName();

	private SplashActivity context;
	public InitAppTask(SplashActivity ct) {
		context = ct;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Integer... params) {
		Log.v(TAG, "InitAppTask ... , Intent : " + context.getIntent());
		
		SharedPreferences sp = context.getSharedPreferences("CNBM",
				android.content.Context.MODE_PRIVATE);
		// Both values default to an empty string when nothing has been saved. An empty username
		// skips the login attempt altogether.
		String username = sp.getString("username", "");
		String pwdAes = sp.getString("password", "");
		Log.e("username", "InitAppTask ... , username :" + username + "----");
		if(username==null || "".equals(username)){
		}else{
			String password = null;
			try {
				// 用保存的账号自动登录
				password = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", pwdAes);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("member.username", username));
				pairs.add(new BasicNameValuePair("member.password", password));
				HttpManager loginManager = new HttpManager(
						"http://shop.example/api/member!ajaxLogin.action");
				String loginStr = loginManager.submitRequest(pairs);
				if (loginStr != null) {
					JSONObject loginInfo = new JSONObject(loginStr);
					Log.e("loginStr", "InitAppTask ... , loginStr :" + loginStr
							+ "----");
					// Only a success status changes the application state. Any other reply leaves
					// the login state unchanged without telling the user.
					if ("success".equals(loginInfo.getString("status"))){

						String point = loginInfo.getJSONObject("data").getString("point");
						String rank = loginInfo.getJSONObject("data").getString("rank");
						Member member = new Member();
						member.setRank(rank);
						member.setPoint(point);

						member.setName(username);
						member.setPassword(password);

						SpareMartApplication app = (SpareMartApplication) context.getApplication();
						app.setIsLogin(true);
						app.setMember(member);
					}

					
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return "home";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The connectivity check only logs; navigation is the same either way.
		if (!NetUtil.isConnect(context)) {
			Log.v(TAG, "InitAppTask ... , Network : error");
		}
		if ("home".equals(result)) {
			Intent startIntent = new Intent(context, CommActivityGroup.class);
			startIntent.putExtra("START", true);
			context.startActivity(startIntent);
		} else {
			Intent startIntent = new Intent(context, LoginActivity.class);
			startIntent.putExtra("START", true);
			context.startActivityForResult(startIntent, 1050);
		}
	}
}
