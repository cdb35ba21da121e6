/*
 * Lists the user's orders and opens OrderDetailActivity for a tapped one. onCreate attaches a
 * loading footer and an OrderListAdapter, then starts an OrderListTask that is handed this
 * activity. setOrders stores the fetched array, and setOrderListShow refreshes the list and drops
 * the footer.
 */
package com.elletor.sparemart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.OrderListAdapter;
import com.elletor.sparemart.entity.Order;
import com.elletor.sparemart.task.OrderListTask;

import greendroid.widget.ActionBar;

public class OrderListActivity  extends BaseActivity{

	ListView orderListView;
	
	private OrderListAdapter orderListAdapter;
	
	View loadingLayout;
	
	private Order[] orders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No Action Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// permitAll lifts StrictMode's thread checks, so disk or network work on the main thread
		// is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_order_list);
		
		orderListView = (ListView) findViewById(R.id.order_listview);
		
		// instance order listview
		LayoutInflater inflater = (LayoutInflater) this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingLayout = inflater.inflate(R.layout.loading_layout, null);
		// The footer is added before setAdapter, which older Android versions require. Passing
		// false makes it unselectable, so taps land only on order rows.
		orderListView.addFooterView(loadingLayout, null, false);
		
		// adapt data to  listview
		orderListAdapter = new OrderListAdapter(this);
		orderListView.setAdapter(orderListAdapter);
		

		// Action Bar
		ActionBar mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);		
		// set action bar click event
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener(){
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home (back) item
				if (position == -1) {
					// go back
					AppManager.getAppManager().finishActivity();
				}
			}
        });
		
		OrderListTask olTask = new OrderListTask(OrderListActivity.this);
		olTask.execute("");
		
	}

	@Override
	protected void onResume() {
		Log.e("resume", "orderlist");
		super.onResume();
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				// With CLEAR_TOP, if an OrderDetailActivity is already in the task, the activities
				// above it are closed and that one is brought forward instead of stacking a new
				// copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// No header is added, so the row position is the index into orders, and the footer
				// cannot be clicked.
				intent.putExtra("orderId", orders[position].getId());
	    		startActivity(intent);
	    		
	    		orderListView.setFocusable(true);
				orderListView.setFocusableInTouchMode(true);
			}
		});
	}

	
	/**
	 * Call this once orders are in place. Removing the footer ends the loading indicator; on a
	 * second call there is no footer left to remove.
	 */
	public void setOrderListShow() {
		orderListAdapter.notifyDataSetChanged();
		orderListView.removeFooterView(loadingLayout);
	}

	
	public Order[] getOrders() {
		return orders;
	}

	public void setOrders(Order[] orders) {
		this.orders = orders;
	}
	
}
