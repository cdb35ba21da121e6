package com.elletor.sparemart.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elletor.sparemart.AppManager;

/**
 * Every screen registers with the AppManager while it lives.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
