/*
 * Shows one order's number, date, total, status images and item list for the order id passed in
 * the "orderId" extra. onCreate binds the views and starts an OrderDetailTask that is handed this
 * activity. setOrder and setItems store the fetched data, and setOrderInfo then fills the views
 * and attaches the item list. A screen opened through OrderSubmitActivity.jump2Order carries a
 * "fromActivity" extra; leaving such a screen by back or the home item also starts
 * CommActivityGroup with a "menu" extra of 3. Tapping an item opens ProductDetailActivity for that
 * item's id.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.OrderItemListAdapter;
import com.elletor.sparemart.entity.Order;
import com.elletor.sparemart.entity.OrderItem;
import com.elletor.sparemart.task.OrderDetailTask;
import com.elletor.sparemart.util.CommonUtils;

import greendroid.widget.ActionBar;

public class OrderDetailActivity  extends BaseActivity{
	
	private ImageView finalImage;
	
	private ImageView shippingImage;
	
	private ImageView paymentImage;
	
	private TextView orderSn;     
	
	private TextView orderDate;
	
	private TextView totalPrice;
	
	private ListView itemListView;
	
	private String orderId;
	
	private Order order;
	
	private OrderItem[] items;
	
	private OrderItemListAdapter itemAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("create", "order detail");
		super.onCreate(savedInstanceState);
		// No Action Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// permitAll lifts StrictMode's thread checks, so disk or network work on the main thread
		// is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_order_detail);

		orderId = getIntent().getStringExtra("orderId");
		
		// Without an id, no task is started and no view field or action bar listener is set up.
		if (orderId != null) {			
			// get data from server
			OrderDetailTask odtask = new OrderDetailTask(this);
			odtask.execute(orderId);
			
			orderSn = (TextView) findViewById(R.id.order_no);
			orderDate = (TextView) findViewById(R.id.order_date);
			totalPrice = (TextView) findViewById(R.id.total_price);
			
			paymentImage = (ImageView) findViewById(R.id.payment_status);
			shippingImage = (ImageView) findViewById(R.id.shipping_status);
			finalImage = (ImageView) findViewById(R.id.final_status);	
			
			itemListView = (ListView) findViewById(R.id.item_listview);

			// Action Bar
			ActionBar mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
			// set action bar click event
			mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
				@Override
				public void onActionBarItemClicked(int position) {
					// -1 is the home (back) item
					if (position == -1) {
						// go back
						AppManager.getAppManager().finishActivity();
						// Only a screen opened from OrderSubmitActivity.jump2Order has this extra
						// value, so for other callers the home item just closes the screen.
						String fromActivity = getIntent().getStringExtra("fromActivity");
						if(fromActivity!=null && fromActivity.equals("OrderSubmitActivity")){
			        		Intent intent = new Intent(OrderDetailActivity.this, CommActivityGroup.class);
							intent.putExtra("menu", 3);
							startActivity(intent);
			        	}
					}
				}
			});
		
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set again on each resume. The row position indexes straight into items,
		// because this list adds no header.
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderDetailActivity.this, ProductDetailActivity.class);
				intent.putExtra("productId", items[position].getId());
	    		startActivity(intent);
	    		
	    		itemListView.setFocusable(true);
				itemListView.setFocusableInTouchMode(true);
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first, and startActivity still works
		// afterwards, so the redirect below still happens.
		super.onBackPressed();
        String fromActivity = getIntent().getStringExtra("fromActivity");
        if(fromActivity!=null && fromActivity.equals("OrderSubmitActivity")){
        	Intent intent = new Intent(this, CommActivityGroup.class);
			intent.putExtra("menu", 3);
			startActivity(intent);
        }
	}
	
	/**
	 * Expects order to have been stored through setOrder; while order is null, nothing changes.
	 * Status images change only for paid, shipped, invalid and completed, and any other state
	 * keeps the layout's default image.
	 */
	public void setOrderInfo(){
		if(order!=null){
			orderSn.setText(order.getOrderSn());
			orderDate.setText(order.getOrderDate());
			totalPrice.setText(order.getProductTotalPrice());
			
			if(order.getPaymentStatus()==Order.PaymentStatus.paid){
				paymentImage.setImageResource(R.drawable.order_status_21);
			} 
			if(order.getShippingStatus()==Order.ShippingStatus.shipped){
				shippingImage.setImageResource(R.drawable.order_status_31);
			}
			// Invalid and completed are checked as alternatives, so the final image takes at most
			// one of them.
			if(order.getOrderStatus()==Order.OrderStatus.invalid){
				finalImage.setImageResource(R.drawable.order_status_error);
			} else if(order.getOrderStatus()==Order.OrderStatus.completed){
				finalImage.setImageResource(R.drawable.order_status_41);
			}
			
			setItemListViewShow();
		}
	}

	/**
	 * The adapter is created once and reused. Each call reattaches it, sizes the list through
	 * CommonUtils once the adapter is set, and then reports changed data.
	 */
	public void setItemListViewShow() {
		if(itemAdapter==null)itemAdapter = new OrderItemListAdapter(this);
		// adapt data to item listview
		if(itemAdapter!=null)itemListView.setAdapter(itemAdapter);
		CommonUtils.setListViewHeightBasedOnChildren(itemListView,this);
		itemAdapter.notifyDataSetChanged();
	}


	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public OrderItem[] getItems() {
		return items;
	}

	public void setItems(OrderItem[] items) {
		this.items = items;
	}
	
}
