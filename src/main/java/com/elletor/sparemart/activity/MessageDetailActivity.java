/*
 * Shows one message: the title and date come from the intent extras, and a MessageDetailTask
 * started with the "msgId" extra handles the body, while setContentText fills the body view.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.widget.TextView;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.task.MessageDetailTask;

import greendroid.widget.ActionBar;

public class MessageDetailActivity extends BaseActivity {
    private TextView titleView,dateView,contentView;
    private String msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent=getIntent();
        msgId=intent.getStringExtra("msgId");
        // Without a msgId no layout is set and no request is made, so the screen stays empty and
        // contentView stays null.
        if(msgId!=null){
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
            .permitAll().build();

        	StrictMode.setThreadPolicy(policy); 

        	setContentView(R.layout.activity_msg_content);
            titleView=(TextView)findViewById(R.id.msg_title);
            dateView=(TextView)findViewById(R.id.msg_date);
            contentView=(TextView)findViewById(R.id.msg_content);
            String titleStr = intent.getStringExtra("title");
            titleView.setText(titleStr);
            String dateStr = intent.getStringExtra("date");
            dateView.setText(dateStr);
            ActionBar mActionBar = (ActionBar) this.findViewById(R.id.gd_action_bar);
            mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            	 public void onActionBarItemClicked(int position){
                 	// Only position -1, the home item, reacts; it calls AppManager's
                 	// finishActivity().
                 	if(position==-1){
                 		AppManager.getAppManager().finishActivity();
                 	}
                 }
			});
            MessageDetailTask mdTask = new MessageDetailTask(this);
		    mdTask.execute(new String[]{msgId});
        }
        
    }
    
    /**
     * This may only be called after onCreate ran with a msgId, because otherwise contentView is
     * null.
     */
    public void setContentText(String content){
    	contentView.setText(content);
    }

}
