/*
 * Shows the top-level category list inside the group activity. onCreate attaches a loading footer
 * and an adapter with no data, then starts CategoryTask. When the data arrives, setCategoryView
 * shows the static CategoryTask.CATEGORY_LIST and drops the footer. A click replaces the group's
 * container with CategoryChildActivity for that category and records this activity on
 * CommActivityGroup.activityStack.
 */
package com.elletor.sparemart.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.CategoryShopAdapter;
import com.elletor.sparemart.task.CategoryTask;
import com.elletor.sparemart.ui.widget.UITableView;

public class CategoryActivity extends BaseActivity 
{
	/**
	 * Built with a null list and only given data in setCategoryView.
	 */
	CategoryShopAdapter categoryAdapter;
	private ListView listView;
	Button logoutButton;
	UITableView tableView;
	View loadingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    Log.e("create ", "category");
	    
		// 设置StrictMode规则，否则会出现线程问题
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		setContentView(R.layout.activity_category);
		listView =  (ListView)findViewById(R.id.listview);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added with isSelectable false, so it takes no clicks while
		// the data loads.
		loadingLayout= inflater.inflate(R.layout.loading_layout, null);
    	listView.addFooterView(loadingLayout,null,false);
    	categoryAdapter =new CategoryShopAdapter(CategoryActivity.this, null);
    	listView.setAdapter(categoryAdapter); 
    	CategoryTask categoryTask = new CategoryTask(CategoryActivity.this);
    	// The list is filled later: onNewIntent calls setCategoryView, which reads the static
    	// CategoryTask.CATEGORY_LIST.
    	categoryTask.execute("");
	}
	
	@Override
	protected void onResume() 
	{
		 Log.e("resume", "category");
		super.onResume();
		listView.requestFocusFromTouch();
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		// Re-registered on each resume, replacing the earlier listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) 
			{
				// The group's container is emptied and replaced with the child activity's window.
				// The same id is reused for every category picked, so CLEAR_TOP has it started anew.
				LinearLayout container = (LinearLayout)getParent().getWindow().findViewById(R.id.container_index);
				
				container.removeAllViews();
				Intent intent = new Intent(CategoryActivity.this,CategoryChildActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// position indexes CATEGORY_LIST directly. The loading footer cannot be clicked, so
				// positions match the categories.
				intent.putExtra("categoryId",CategoryTask.CATEGORY_LIST[position].getId());
				Window subActivity = (((ActivityGroup)getParent()).getLocalActivityManager()).startActivity("CategoryChildActivity",intent);				
				container.addView(subActivity.getDecorView());				
				// Pushed after the child's window is in place, once per category click.
				CommActivityGroup.activityStack.add(CategoryActivity.this);
								
				listView.setFocusable(true);
				listView.setFocusableInTouchMode(true);
			}
		});
		
	}
	
	@Override
	public void onNewIntent(Intent intent) 
	{
		 Log.e("intent", "category");
		super.onNewIntent(intent);
		setCategoryView();
	}

	public void setCategoryView() 
	{	
		// Reads the static list as it stands, so it must run after CategoryTask has filled
		// CATEGORY_LIST.
		categoryAdapter.setCategoryList(CategoryTask.CATEGORY_LIST);
		listView.removeFooterView(loadingLayout);
		categoryAdapter.notifyDataSetChanged();
		   
	}
	
	public void onBackPressed()
	{
		CommActivityGroup cag = (CommActivityGroup)this.getParent();
		// Back shows the parent's quit dialog instead of finishing this activity. The cast
		// requires a CommActivityGroup parent.
		cag.showQuitDialog();
		
	}
}
