/*
 * Shows the compose screen. The send button checks that the title and content are non-empty, title
 * first, and only then starts a MessageSendTask with them; jump2Outbox opens the outbox screen.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.task.MessageSendTask;

import greendroid.widget.ActionBar;

public class MessageSendActivity extends BaseActivity {

    private Button msgSendBtn;
    private EditText msgTitle;
    private EditText msgContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();

		StrictMode.setThreadPolicy(policy); 
		setContentView(R.layout.activity_msg_send);
		msgSendBtn = (Button)findViewById(R.id.msg_send_btn);
		msgTitle = (EditText)findViewById(R.id.msg_title);
		msgContent = (EditText)findViewById(R.id.msg_content);
		
		msgSendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = msgTitle.getText().toString();
				String content = msgContent.getText().toString();
				
				// Only empty strings are rejected; text of only spaces is sent, since nothing is
				// trimmed. The title is checked before the content, so with both empty only the
				// title message appears.
				if(msgTitle.getText() != null && title != null && !"".equals(title)){
					if(msgContent.getText() != null && content != null && !"".equals(content)){
						MessageSendTask msTask = new MessageSendTask(MessageSendActivity.this);
				        // The argument order is title first, then content.
				        msTask.execute(new String[]{title, content});
					}else{
						Toast.makeText(getApplicationContext(),
								"Content can't be empty", Toast.LENGTH_SHORT)
								.show();
					}
				}else{
					Toast.makeText(getApplicationContext(),
							"Title can't be empty", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		ActionBar mActionBar = (ActionBar) this
				.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			public void onActionBarItemClicked(int position) {
				// Position -1 is the home item and closes this screen through AppManager; other
				// positions are ignored.
				if (position == -1) {
					AppManager.getAppManager().finishActivity();
				}
			}
		});

	}
	
	public void jump2Outbox(){
		Intent intent=new Intent(MessageSendActivity.this, MessageOutboxActivity.class);
		// CLEAR_TOP brings an existing MessageOutboxActivity forward and finishes the activities
		// above it, rather than starting a second outbox.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
}
