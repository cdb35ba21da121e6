package com.elletor.sparemart.activity;

import android.os.Bundle;
import android.view.Window;

import com.elletor.sparemart.R;
import com.elletor.sparemart.task.InitAppTask;

/**
 * The launcher: logs in with the saved account while it shows, then opens the main frame.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		new InitAppTask(this).execute();
	}
}
