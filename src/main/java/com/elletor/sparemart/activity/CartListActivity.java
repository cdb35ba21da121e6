/*
 * Shows the cart from a JSON string passed in the "data" extra of the current intent. Each
 * onResume parses it again into the totals and cartList, then shows either the cart list or the
 * empty view. onNewIntent stores the newer intent so that later resumes read its data. Checkout
 * goes to SelectAddressActivity and only allows it when the parsed quantity is non-zero. Back is
 * passed to the parent CommActivityGroup.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.CartListAdapter;
import com.elletor.sparemart.entity.Product;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class CartListActivity extends BaseActivity
{
	private CartListAdapter cartAdapter;
	private ListView cartListView;
	private Button saveButton;
	private Button btnGoShoping;
	/**
	 * getCartList returns this same list object, and setCartList replaces the reference.
	 */
	private LinkedList<Product> cartList = new LinkedList<Product>();
	/**
	 * Kept as the raw string from the JSON and shown with a "$" prefix, so "9.50" becomes "$9.50".
	 */
	private String totalPrice;
	private TextView totalPriceText;
	private int totalQuantity;
	private TextView totalQuantityText;
	private View emptyView;
	private View cartView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// 设置StrictMode规则，否则会出现线程问题
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_cart_list);
		cartListView = (ListView) findViewById(R.id.cart_listview);
		emptyView = findViewById(R.id.empty_view);
		cartView = findViewById(R.id.cart_view);
		totalPriceText = (TextView) findViewById(R.id.total_price);
		totalQuantityText = (TextView) findViewById(R.id.total_quantity);
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// totalQuantity holds the value from the last onResume parse. A value of 0 blocks
				// checkout.
				if (totalQuantity == 0)
				{
					Toast.makeText(getApplicationContext(), "Cart can't be empty", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent(CartListActivity.this, SelectAddressActivity.class);
					startActivity(intent);
				}
			}
		});
		btnGoShoping = (Button) findViewById(R.id.go_shoping);
		btnGoShoping.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CartListActivity.this, CommActivityGroup.class);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
			}
		});
	}
	
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the first intent. onResume, which
		// follows onNewIntent, would then keep showing the old cart.
		setIntent(intent);
	}
	protected void onResume() 
	{
		super.onResume();
		// Expects an object with an int "totalQuantity", a string "totalPrice" and, when the
		// quantity is non-zero, a "list" array. Each entry has "name", "pic", "productId",
		// "price", "sign" and "quantity".
		String data = getIntent().getExtras().getString("data");
		try
		{
			JSONObject jsonObj = new JSONObject(data);
			totalQuantity = jsonObj.getInt("totalQuantity");
			totalPrice = jsonObj.getString("totalPrice");
			// Read again on every resume, so the rows are not added twice.
			cartList.clear();
			// When totalQuantity is 0, "list" is never read, so it may be absent, and cartList
			// stays empty after the clear.
			if (totalQuantity != 0)
			{
				JSONArray jsonArray = jsonObj.getJSONArray("list");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++)
				{
					JSONObject jo = jsonArray.getJSONObject(i);
					Product pro = new Product();
					pro.setName(jo.getString("name"));
					pro.setPicUrl(jo.getString("pic"));
					pro.setId(jo.getString("productId"));
					pro.setPrice(jo.getString("price"));
					pro.setSign(jo.getString("sign"));
					pro.setQuantity(jo.getString("quantity"));
					cartList.add(pro);
				}
				showCartListView();
			}
			else
			{
				showEmptyView();
			}
			
		} 
		catch (JSONException e) 
		{
			// A parse failure stops at the bad key. Rows added before it stay in cartList, and
			// neither view is switched.
			e.printStackTrace();
		}
		
		 
		// Set again on every resume, replacing the earlier listener. position indexes cartList
		// directly.
		cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				Intent intent = new Intent(CartListActivity.this, ProductDetailActivity.class);				
				intent.putExtra("productId", cartList.get(position).getId());
				startActivity(intent);
				cartListView.setFocusable(true);
				cartListView.setFocusableInTouchMode(true);
			}
		});
	}
	
	public void showCartListView()
	{
		// One adapter is created and kept for the life of the activity. It is attached to the list
		// again on each call.
		if (cartAdapter == null)
		{
			cartAdapter = new CartListAdapter(CartListActivity.this);
		}
		if (cartAdapter != null)
		{
			cartListView.setAdapter(cartAdapter);
		}
		// Refreshes the rows after cartList was rebuilt in onResume.
		cartAdapter.notifyDataSetChanged();
		totalPriceText.setText("$" + totalPrice);
		totalQuantityText.setText(String.valueOf(totalQuantity));
		
		emptyView.setVisibility(View.GONE);
		cartView.setVisibility(View.VISIBLE);
	}
	
	public void showEmptyView()
	{
		emptyView.setVisibility(View.VISIBLE);
		cartView.setVisibility(View.GONE);
	}
    
	public void jump2Order(String orderId)
	{
		// The empty view is shown before the order screen opens. CLEAR_TOP is set on the intent to
		// OrderDetailActivity, which carries orderId.
		showEmptyView();
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("orderId", orderId);
		startActivity(intent);
	}
	
	public LinkedList<Product> getCartList() 
	{
		return cartList;
	}

	public void setCartList(LinkedList<Product> cartList) 
	{
		this.cartList = cartList;
	}

	public void setTotalQuantityText(String str) 
	{
		totalQuantityText.setText(str);
	}
	
	public void setTotalPriceText(String str) 
	{
		totalPriceText.setText(str);
	}

	@Override
	public void onBackPressed()
	{
		// The cast requires this activity to run inside a CommActivityGroup.
		CommActivityGroup cag = (CommActivityGroup)this.getParent();
		cag.isShowQuit();
	}
}
