/*
 * Shows a login form prefilled from the "CNBM" preferences, sends the typed credentials through a
 * LoginTask, and handles the JSON reply in onQueryResult. On a "success" status it can store the
 * username and an AESEncryptor-encrypted password. It then puts a Member built from the reply's
 * rank and point into SpareMartApplication, sets the login flag, returns result code 1 and closes
 * itself. The loading dialog is shown before each request and dismissed in the callback. The
 * "fromActivity" extra decides whether leaving by back or the home item restarts
 * CommActivityGroup.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.SpareMartApplication;
import com.elletor.sparemart.entity.Member;
import com.elletor.sparemart.task.LoginTask;
import com.elletor.sparemart.ui.widget.LoadingDialog;
import com.elletor.sparemart.util.AESEncryptor;

import greendroid.widget.ActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,ActionBar.OnActionBarListener,LoginTask.OnQueryResultListener {
	private EditText et_username,et_password;
	private CheckBox cb_remember;
	private Button button;
	private LoadingDialog loadingDialog;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// permitAll lifts every StrictMode thread check for this thread, so disk or network work
		// on the main thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		setContentView(R.layout.activity_login);
		et_username = (EditText)findViewById(R.id.username_et);
		et_password = (EditText)findViewById(R.id.password_et);
		button = (Button)findViewById(R.id.login_btn);
		cb_remember = (CheckBox)findViewById(R.id.rememberme_cb);
		et_username.setCursorVisible(true);
		et_password.setCursorVisible(true);
		et_username.setRawInputType(InputType.TYPE_CLASS_TEXT);
		et_password.setRawInputType(InputType.TYPE_CLASS_TEXT);
		// Remember-me starts checked, so a successful login saves the credentials unless the user
		// unticks it.
		cb_remember.setChecked(true);
		button.setOnClickListener(this);
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(this);
		loadingDialog=new LoadingDialog(this);
		// init must come after the findViewById calls, since it writes into both edit texts.
		init();
		CnbmApplication.getInstance().addActivity(this);
	}
	/**
	 * Fills the form from the saved preferences. With nothing saved, both reads return empty
	 * strings. Any decryption exception is only printed, which leaves the password field as it
	 * was.
	 */
	private void init(){
		SharedPreferences sp = getSharedPreferences("CNBM", MODE_PRIVATE);
		String username = sp.getString("username", "");
		String pwdAes = sp.getString("password", "");
		if(username!=null)
			et_username.setText(username);
		if(pwdAes!=null){
			try {
				String password = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", pwdAes);
				et_password.setText(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_btn:
			// Both fields are trimmed, so input of only spaces counts as empty and no request is
			// made.
			String username = et_username.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
				Toast.makeText(this, "Please enter username and password", Toast.LENGTH_SHORT).show();
			}else{
				loadingDialog.show();
		    	// The task gets this activity as its listener; the array holds the username first,
		    	// then the password.
		    	LoginTask task = new LoginTask(this);
		    	task.execute(new String[]{ username, password });
			}
			break;
		}
	}

	@Override
	public void onQueryResult(String result) {
		// The dialog is dismissed first so it closes on every outcome, including a null or
		// malformed reply.
		loadingDialog.dismiss();
		if(result==null){
			Toast.makeText(this, "Network error!", Toast.LENGTH_SHORT).show();
		}else{
			try {
				// The reply needs a "status" field. On "success" it also needs a "data" object
				// with "point" and "rank"; otherwise it needs a "message" that is shown to the
				// user. getString throws JSONException when a key is missing, and that is only
				// printed, so the user sees no message.
				JSONObject loginInfo = new JSONObject(result);
				if("success".equals(loginInfo.getString("status"))){
					//Save
					String username = et_username.getText().toString().trim();
					String password = et_password.getText().toString().trim();
					String point = loginInfo.getJSONObject("data").getString("point");
					String rank = loginInfo.getJSONObject("data").getString("rank");
					
					if(cb_remember.isChecked()){
						Log.i("System.out", "保存用户名和密码，"+username);
						// An encryption or storage error shows R.string.error_msg but does not
						// stop the login steps below.
						try {
							String pwdAES = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", password);
							SharedPreferences sp = getSharedPreferences("CNBM", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("username", username);
							editor.putString("password", pwdAES);
							editor.commit();
						} catch (Exception e) {
	                        Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
						}
						
					}
					Member member = new Member();
					member.setRank(rank);
					member.setPoint(point);
					member.setName(username);
					member.setPassword(password);
					SpareMartApplication app = (SpareMartApplication)getApplication();
					app.setIsLogin(true);
					app.setMember(member);
					// Result code 1 tells the starting activity that the login succeeded.
					setResult(1);
					AppManager.getAppManager().finishActivity(this);
				}else{
					Toast.makeText(getApplicationContext(), loginInfo.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("login", result);
		}
	}
	@Override
	public void onActionBarItemClicked(int position) {
		// Position -1 is the action bar's home item; other positions do nothing.
		if(position == -1){
			AppManager.getAppManager().finishActivity(this);
			String fromActivity = getIntent().getStringExtra("fromActivity");
			// MemberCenterActivity sets this extra when it logs out, so leaving the login screen
			// in that case reopens CommActivityGroup.
			if(fromActivity!=null && fromActivity.equals("MemberCenterActivity")){
				Intent intent = new Intent(this, CommActivityGroup.class);
				startActivity(intent);
			}
		}
		
	}
	@Override
	public void onBackPressed() {
	    // The default back handling runs first. The activity is then also finished through
	    // AppManager, and the same fromActivity check as the home item applies.
	    super.onBackPressed();
	    AppManager.getAppManager().finishActivity(this);
	    String fromActivity = getIntent().getStringExtra("fromActivity");
		if(fromActivity!=null && fromActivity.equals("MemberCenterActivity")){
			Intent intent = new Intent(this, CommActivityGroup.class);
			startActivity(intent);
		}
	}

}
