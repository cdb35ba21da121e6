/*
 * Shows the inbox. onCreate starts a MessageInboxTask with the "list" argument, and the message
 * array and list adapter are filled later through setMsgs and setListShow. Tapping a row opens
 * MessageDetailActivity with that message's id, title and date, so msgs must stay in step with the
 * rows the adapter shows. The added edit item toggles the adapter's flag, and delMsg removes one
 * entry from the array.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.MessageInboxAdapter;
import com.elletor.sparemart.entity.Message;
import com.elletor.sparemart.task.MessageInboxTask;
import com.elletor.sparemart.util.CommonUtils;

import greendroid.widget.ActionBar;
import greendroid.widget.NormalActionBarItem;

public class MessageInboxActivity extends BaseActivity {
	ListView msgListView;
	private MessageInboxAdapter msgListAdapter;	
	private Message[] msgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_msg_inbox);
		msgListView = (ListView) findViewById(R.id.inbox_listview);
		ActionBar mActionBar = (ActionBar) this.findViewById(R.id.gd_action_bar);
		mActionBar.addItem(mActionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.gd_action_bar_edit), R.drawable.gd_action_bar_edit);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			public void onActionBarItemClicked(int position) {
				// Until setListShow has created the adapter, the edit item does nothing.
				if (position == -1) {
					AppManager.getAppManager().finishActivity();
				} else if (msgListAdapter != null) {
					// the edit item shows or hides each row's delete button
					msgListAdapter.changeFlag();
				}
			}
		});

		// 调用异步获取数据
		MessageInboxTask inboxTask = new MessageInboxTask(this);
		inboxTask.execute(new String[] { "list" });

	}
	
	@Override
	protected void onResume() {
		Log.e("resume", "orderlist");
		super.onResume();
		// The listener is set again on each resume and replaces the previous one.
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
                //跳转至消息内容页
				Intent intent=new Intent(MessageInboxActivity.this,MessageDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// msgs must be set and hold an entry for every row position, or this throws.
				intent.putExtra("msgId", msgs[position].getId());
				intent.putExtra("title", msgs[position].getTitle());
				intent.putExtra("date", msgs[position].getDate());
				startActivity(intent);
				// Each tap pushes this activity onto CommActivityGroup's shared stack again, so
				// repeated taps add repeated entries.
				CommActivityGroup.activityStack.add(MessageInboxActivity.this);
				msgListView.setFocusable(true);
				msgListView.setFocusableInTouchMode(true);
			}
		});
	}
	
	/**
     * 从数据集中删除指定位置元素
     * @param position
     */
    public void delMsg(int position){
    	// Copies every entry except the one at position into a new array one shorter. With four
    	// messages and position 1, entry 0 stays at 0 and entries 2 and 3 move to 1 and 2.
    	// position must lie in 0 to length-1. An empty array makes the new size negative and
    	// throws. Only the array changes; the list view is not refreshed here.
    	Message[] ret = new Message[msgs.length - 1];  
	    System.arraycopy(msgs, 0, ret, 0, position);  
	    System.arraycopy(msgs, position + 1, ret, position, msgs.length - 1  
	    - position);  
	    msgs = ret;  
    }

	public void setListShow() {
		// The adapter is built once and reused on later calls.
		if (msgListAdapter == null) {
			msgListAdapter = new MessageInboxAdapter(this);
		}
		if (msgListAdapter != null) {
			msgListView.setAdapter(msgListAdapter);
		}
		// This runs after the adapter is attached, so the call sees the current rows.
		CommonUtils.setListViewHeightBasedOnChildren(msgListView, this);
	}


	public Message[] getMsgs() {
		return msgs;
	}


	public void setMsgs(Message[] msgs) {
		this.msgs = msgs;
	}
	
}
