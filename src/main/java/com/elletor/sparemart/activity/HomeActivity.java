package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.ProductListAdapter;
import com.elletor.sparemart.entity.Product;
import com.elletor.sparemart.task.HomeBannerTask;
import com.elletor.sparemart.task.HomeProductTask;
import com.elletor.sparemart.ui.widget.ImageViewCache;
import com.elletor.sparemart.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: flipping banners over the product list, whose next page loads on a pull up.
 */
public class HomeActivity extends BaseActivity {

	private ViewFlipper viewFlipper;
	private ListView listView;
	private PullToRefreshScrollView pullRefreshScrollView;
	private List<Product> productList = new ArrayList<Product>();
	private ProductListAdapter productAdapter;
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		viewFlipper = (ViewFlipper) findViewById(R.id.myViewFlipper);
		listView = (ListView) findViewById(R.id.shops_listview);
		productAdapter = new ProductListAdapter(this, productList);
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeActivity.this, ProductDetailActivity.class);
				intent.putExtra("productId", productList.get(position).getId());
				startActivity(intent);
			}
		});
		pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new HomeProductTask(HomeActivity.this, ++pageIndex).execute();
			}
		});
		new HomeBannerTask(this).execute();
		new HomeProductTask(this, pageIndex).execute();
	}

	/**
	 * Shows HomeBannerTask.PIC_LIST in the flipper.
	 */
	public void setImageView() {
		int width = getResources().getDisplayMetrics().widthPixels;
		viewFlipper.removeAllViews();
		for (int i = 0; i < HomeBannerTask.PIC_LIST.length; i++) {
			ImageViewCache imageView = new ImageViewCache(this);
			viewFlipper.addView(imageView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			imageView.setImageCacheUrl(HomeBannerTask.PIC_LIST[i], viewFlipper, i, imageView, width);
		}
		viewFlipper.setFlipInterval(3000);
		viewFlipper.startFlipping();
	}

	/**
	 * Adds the page in HomeProductTask.PRODUCT_LIST to the list; a short page ends the pulling.
	 */
	public void setProductView() {
		productList.addAll(HomeProductTask.PRODUCT_LIST);
		productAdapter.notifyDataSetChanged();
		CommonUtils.setListViewHeightBasedOnChildren(listView, this);
		pullRefreshScrollView.onRefreshComplete();
		if (HomeProductTask.PRODUCT_LIST.size() < 10) {
			pullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	public void onBackPressed() {
		((CommActivityGroup) getParent()).showQuitDialog();
	}
}
