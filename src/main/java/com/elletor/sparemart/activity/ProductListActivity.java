/*
 * Shows a paged product list for the category id or search keyword taken from the launching
 * intent, fetching pages with ProductListTask and appending them as the user scrolls. onCreate
 * builds the list with a "Loading..." footer, starts the page 1 task, and installs a scroll
 * listener that starts the next page's task once scrolling stops on the last product row. The
 * loading and loadfinish flags are shared with whatever finishes a page: setProductView refreshes
 * the adapter, drops the footer when loadfinish is set and clears loading so the next page can be
 * requested. If the intent carries neither extra, no layout is set and listView stays null.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.ProductListAdapter;
import com.elletor.sparemart.entity.Product;
import com.elletor.sparemart.task.ProductListTask;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends BaseActivity {
	
	private List<Product> productList = new ArrayList<Product>();
	/**
	 * Page number for the first task only; later pages are computed from the adapter count.
	 */
	int nextpage = 1;
	private ListView listView;
	LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private ProductListAdapter productAdapter;
	private String categoryId, keyword;
	/**
	 * Rows per page; the next-page formula in the scroll listener divides the row count by it.
	 */
	private int pageSize = 10;
	/**
	 * Adapter index of the last product row on screen, with the footer left out; onScroll keeps it
	 * and onScrollStateChanged compares it.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Product count at which onScroll shows the "No more data" toast; it is compared plus one
	 * because totalItemCount includes the footer.
	 */
	private int datasize = 50;
	/**
	 * loadfinish makes setProductView remove the footer and blocks further page requests; loading
	 * blocks a second request while one is in flight.
	 */
	private boolean loadfinish = false,loading = false;
    private LinearLayout.LayoutParams mLayoutParams =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    
	/* (non-Javadoc)
	 * @see com.elletor.sparemart.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // permitAll lifts every thread-policy check for the calling thread.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
		final Intent intent = getIntent();
		categoryId = intent.getStringExtra("categoryId");
		keyword = intent.getStringExtra("keyword");
		Log.e("product list", " categoryIdcategoryIdcategoryIdcategoryId ::::::::"+categoryId+keyword);
		if(categoryId!=null||keyword!=null){
			setContentView(R.layout.activity_product_list);
		    final ActionBar mActionBar = (ActionBar)findViewById(R.id.gd_action_bar);
		    mActionBar.addItem(mActionBar.newActionBarItem(NormalActionBarItem.class).
		            setDrawable(R.drawable.cart),R.drawable.cart);
		    LinearLayout loadingContent = new LinearLayout(this);
	        loadingContent.setOrientation(LinearLayout.HORIZONTAL);
	        
	        progressBar = new ProgressBar(this);
	        progressBar.setPadding(0, 0, 15, 0);
	        loadingContent.addView(progressBar, mLayoutParams);
	        TextView loadingText = new TextView(this);
	        loadingText.setText("Loading...");
	        loadingText.setGravity(Gravity.CENTER_VERTICAL);
	        loadingContent.addView(loadingText, FFlayoutParams);
	        loadingContent.setGravity(Gravity.CENTER);
	        
	        loadingLayout = new LinearLayout(this);
	        loadingLayout.addView(loadingContent, mLayoutParams);
	        loadingLayout.setGravity(Gravity.CENTER);
			listView = (ListView)findViewById(R.id.product_list);
            // Added before setAdapter, as older platform versions require; selectable false keeps
            // the footer from being clicked as a product.
            listView.addFooterView(loadingLayout, null, false);
			productAdapter =  new ProductListAdapter(ProductListActivity.this);
			listView.setAdapter(productAdapter);
			ProductListTask firstPageTask = new ProductListTask(ProductListActivity.this,nextpage);
			firstPageTask.execute("");
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					int itemsLastIndex = productAdapter.getCount() - 1; // 数据集最后一项的索引
					 
		            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
		                    && visibleLastIndex == itemsLastIndex
		                    && !loadfinish
		                    && !loading) {
		            	// Page after the ones already shown, e.g. 20 rows give itemsLastIndex 19
		            	// and (19 + 1) / 10 + 1 = 3.
		            	int numpage = (itemsLastIndex + 1)/pageSize +1;
		            	// Set before the task starts so further idle events while it runs don't
		            	// start another one.
		            	loading = true;
		            	ProductListTask asynctask = new ProductListTask(ProductListActivity.this,numpage);
		            	asynctask.execute();
		            }
				}
				
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					// Minus one for the last visible index and one more for the footer: with 10
					// products and the footer all visible, first 0 and count 11 give 9, which
					// matches itemsLastIndex.
					visibleLastIndex = firstVisibleItem + visibleItemCount - 2;
					if(totalItemCount == datasize+1){
						Toast.makeText(ProductListActivity.this, "No more data", Toast.LENGTH_LONG).show();
					}
				}
			});
		    mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
	            @Override
	            public void onActionBarItemClicked(int position) {
	                // -1 is the home item
	                if (position == -1) {
	                	AppManager.getAppManager().finishActivity();
	                } else {
	                    ActionBarItem action = mActionBar.getItem(position);
	                    switch(action.getItemId()){
	                    // The item was added with R.drawable.cart as its id, so that resource
	                    // value also identifies its click.
	                    case R.drawable.cart:
	        					Intent intent = new Intent(ProductListActivity.this, CommActivityGroup.class);
	        					intent.putExtra("menu", 2);
	        					startActivity(intent);
	                    	break;
	                    default:
	                    	break;
	                    }
	                }
	            }
	        });
			CnbmApplication.getInstance().addActivity(this);
		}
	}
	@Override
	protected void onResume() {
		Log.e("resume", "pro list");
		super.onResume();
		// Null when onCreate found neither extra and built no views.
		if(listView==null){
			return;
		}

		// position indexes productList directly, which holds because the footer is unselectable.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	            long arg3) {
				final Intent productIntent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
				productIntent.putExtra("productId", productList.get(position).getId());
				startActivity(productIntent);
	        }
	    });
	}
	public void setProductView() {
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
        // Keeps the list at the row that was last on screen before the new rows appear.
        listView.setSelection(visibleLastIndex);
        if(loadfinish){
			listView.removeFooterView(loadingLayout);
		}
        productAdapter.notifyDataSetChanged();
        // Clearing the flag lets the scroll listener request the next page.
        loading = false;
	}
	public List<Product> getProductList() {
		return productList;
	}
	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getKeyword() {
		return keyword;
	}
	public void onNewIntent(Intent intent){
		// The new intent is not stored, so categoryId and keyword stay those of the first launch.
		Log.e("intent", "category");
		super.onNewIntent(intent);
	}
	public void setLoadfinish(boolean lf){
		this.loadfinish=lf;
	}
	public boolean isLoading() {
		return loading;
	}
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
}
