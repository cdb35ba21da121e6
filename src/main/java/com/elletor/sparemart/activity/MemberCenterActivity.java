/*
 * Shows the member centre: the logged-in Member's name, rank and points from SpareMartApplication,
 * plus four rows that open the order and message screens. Logout clears the saved credentials, the
 * HTTP session id and the application's login state. It then opens LoginActivity with a
 * "fromActivity" extra. Back is handed to the parent CommActivityGroup, so this activity has to
 * run inside that group.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elletor.sparemart.R;
import com.elletor.sparemart.SpareMartApplication;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.entity.Member;
import com.elletor.sparemart.ui.widget.UITableView;

public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {

	private UITableView tableView;
	private SpareMartApplication app;

	private TextView nameText,rankText,pointText;
	private Button logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_membercenter);
		app = (SpareMartApplication) this.getApplication();
		tableView = (UITableView) findViewById(R.id.tableView);
		// The rows must be added before tableView.commit below.
		createList();
		Log.d("MainActivity", "total items: " + tableView.getCount());
		tableView.commit();

		nameText = (TextView) findViewById(R.id.member_name);
		rankText = (TextView) findViewById(R.id.member_rank);
		pointText = (TextView) findViewById(R.id.member_point);

		Member member = app.getMember();
		
		// Without a member, for example before login, the three text views keep their layout text.
		if (member != null) {
			nameText.setText(member.getName());
			rankText.setText(member.getRank());
			pointText.setText(member.getPoint());
		}
		logoutButton = (Button) findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(this);
		CnbmApplication.getInstance().addActivity(this);
	}

	private void createList() {
		CustomClickListener listener = new CustomClickListener();
		tableView.setClickListener(listener);

		// The order of these rows fixes the indexes handled in CustomClickListener: 0 is orders, 1
		// is send, 2 is inbox and 3 is outbox.
		tableView.addBasicItem("My Orders", null);
		tableView.addBasicItem("Send Message", null);
		tableView.addBasicItem("InBox", null);
		tableView.addBasicItem("OutBox", null);

	}

	private class CustomClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			// Indexes outside 0 to 3 fall through the switch and are ignored.
			switch (index) {
			case 0:
				jumpPage("OrderListActivity",
						OrderListActivity.class, 0);
				break;
			case 1:
				jumpPage("MessageSendActivity",
						MessageSendActivity.class, 0);
				break;
			case 2:
				jumpPage("MessageInboxActivity",
						MessageInboxActivity.class, 0);
				break;
			case 3:
				jumpPage("MessageOutboxActivity",
						MessageOutboxActivity.class, 0);
				break;
			}
		}

		private void jumpPage(String name, Class<?> cls, int icon) {
			// CLEAR_TOP brings an existing instance of the target to the front and finishes the
			// activities above it, rather than stacking a new copy.
			Intent intent = new Intent(MemberCenterActivity.this, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logoutButton:
			// 清空用户名和密码
			SharedPreferences settings = getSharedPreferences("CNBM",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// With these keys removed, LoginActivity.init finds no saved login the next time it
			// runs.
			editor.remove("username");
			editor.remove("password");
			editor.commit();
			// 登出
			HttpManager.JSESSIONID = null;
			
			Toast.makeText(getApplicationContext(),
					R.string.success_to_logout, Toast.LENGTH_SHORT).show();
			// The app state is reset so other screens reading SpareMartApplication see the user as
			// logged out.
			app.setIsLogin(false);
			app.setMember(null);
			
			Intent intent = new Intent(this, LoginActivity.class);
			// LoginActivity checks this extra to reopen CommActivityGroup when the user backs out
			// of the login screen.
			intent.putExtra("fromActivity", "MemberCenterActivity");
			startActivity(intent);
			
			break;
		}
	}

	/**
	 * The cast needs the parent to be CommActivityGroup; back asks it to show its quit dialog
	 * rather than finishing this screen.
	 */
	@Override
	public void onBackPressed() {
		((CommActivityGroup) getParent()).showQuitDialog();
	}

}
