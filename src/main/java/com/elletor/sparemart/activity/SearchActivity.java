/*
 * Runs a keyword product search page by page: the soft keyboard's search action starts
 * SearchProductTask for page 1, and a pull from the end of the list starts it for the next page.
 * Each task reports back through onQueryResult, which parses the JSON reply, appends the products
 * to results and decides whether further pulls are allowed. The shared pageNumber field tells
 * onQueryResult whether an empty reply was the first page. Results are cleared when the search box
 * gains focus, not when a search starts.
 */
package com.elletor.sparemart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.entity.Product;
import com.elletor.sparemart.task.SearchProductTask;
import com.elletor.sparemart.ui.widget.ImageViewCache;
import com.elletor.sparemart.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import greendroid.widget.ActionBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements
		TextView.OnEditorActionListener, SearchProductTask.OnQueryResultListener {

	private EditText editSearch;
	private View noResultView;
	private PullToRefreshListView resultListView;

	private ArrayList<Product> results = new ArrayList<Product>();
	private SearchResultAdapter adapter;
	/**
	 * Page of the latest request; a new search sets it to 1 and each pull recomputes it.
	 */
	private int pageNumber = 1;

	/**
	 * Footer shown only while a page 1 search runs; onQueryResult hides it again.
	 */
	private View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		editSearch = (EditText) findViewById(R.id.edit_search);
		editSearch.setOnEditorActionListener(this);
		noResultView = findViewById(R.id.view_no_result);
		resultListView = (PullToRefreshListView) findViewById(R.id.product_list);

		loadingLayout = getLayoutInflater().inflate(R.layout.loading_layout,
				null);
		// Added to the inner ListView as unselectable, before the adapter is set.
		resultListView.getRefreshableView().addFooterView(loadingLayout, null,
				false);
		loadingLayout.setVisibility(View.GONE);

		adapter = new SearchResultAdapter();
		resultListView.setAdapter(adapter);

		editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the box begins a fresh search, so old rows and the no-result message
				// go.
				if (hasFocus) {
					results.clear();
					adapter.notifyDataSetChanged();
					hideNoResultView();
				}
			}
		});

		resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
				// Next page from the rows already loaded, e.g. 10 rows give (9 + 1) / 10 + 1 = 2.
				pageNumber = (itemsLastIndex + 1) / 10 + 1;
				SearchProductTask task = new SearchProductTask(
						SearchActivity.this);
				// Sends the trimmed text, as the initial search does.
				task.execute(editSearch.getText().toString().trim(), String
						.valueOf(pageNumber));
			}

		});

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,
						ProductDetailActivity.class);
				// Positions reaching this listener run one ahead of the adapter, so position 1
				// maps to results index 0.
				intent.putExtra("productId", ((Product) adapter
						.getItem(position - 1)).getId());
				startActivity(intent);
			}
		});

		ActionBar mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if (position == -1) {
					AppManager.getAppManager().finishActivity();
				}
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other editor actions return false so their default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			String keyword = editSearch.getText().toString().trim();
			// Blank text, or text that CommonUtils.StringFilter rejects, shows the no-result view
			// without a request; returning true still consumes the action.
			if ("".equals(keyword) || !CommonUtils.StringFilter(keyword)) {
				showNoResultView();
				return true;
			}
			editSearch.setCursorVisible(false);
			// Dropping focus here means the next tap on the box fires the focus listener, which
			// clears the old results.
			editSearch.clearFocus();
			pageNumber = 1;
			if (loadingLayout.getVisibility() == View.GONE) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
			SearchProductTask task = new SearchProductTask(this);
			task.execute(keyword,
					String.valueOf(pageNumber));
			return true;
		}
		return false;
	}

	@Override
	public void onQueryResult(String result) {
		// The cursor was hidden when the search started.
		editSearch.setCursorVisible(true);
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
		// A null reply is shown as a network error and the pull indicator is reset.
		if (result == null) {
			Toast.makeText(SearchActivity.this, "Network error!",
					Toast.LENGTH_SHORT).show();
			resultListView.onRefreshComplete();
		} else {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				// Any status other than "success" leaves results unchanged.
				if (!"success".equals(jsonObj.getString("status"))) {
					resultListView.onRefreshComplete();
					return;
				}
				JSONArray productList = jsonObj.getJSONObject("data")
						.getJSONArray("productList");

				int length = productList.length();
				// Every key read here is required; a missing one throws, keeping the rows added so
				// far but skipping the notify and the mode change below.
				for (int i = 0; i < length; i++) {
					JSONObject jo = productList.getJSONObject(i);
					Product pro = new Product();
					pro.setName(jo.getString("name"));
					pro.setPicUrl(jo.getString("pic_url"));
					pro.setId(jo.getString("id"));
					pro.setPrice(jo.getString("price"));
					pro.setSign(jo.getString("sign"));
					pro.setStore(jo.getString("store"));
					results.add(pro);
				}
				adapter.notifyDataSetChanged();
				// Only an empty first page counts as no result; an empty later page just turns
				// pulling off.
				if (length == 0 && pageNumber == 1) {
					showNoResultView();
				}
				// A page shorter than 10 is taken as the last, so pulling is disabled; a full page
				// allows pulling from the end for the next one.
				if (length < 10) {
					resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					resultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Also reached after a JSONException.
			resultListView.onRefreshComplete();
		}
	}

	private void hideNoResultView() {
		if (noResultView.getVisibility() == View.VISIBLE) {
			noResultView.setVisibility(View.GONE);
		}
	}

	private void showNoResultView() {
		if (noResultView.getVisibility() == View.GONE) {
			noResultView.setVisibility(View.VISIBLE);
		}
	}

	private class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return results == null ? 0 : results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and reused; every field is set again below so a recycled
				// row shows no stale data.
				convertView = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.home_product_item, null);
			}
			ImageViewCache iv = (ImageViewCache) convertView
					.findViewById(R.id.product_pic);
			iv.setImageCacheUrl(results.get(position).getPicUrl());

			TextView product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			TextView product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			TextView product_store = (TextView) convertView
					.findViewById(R.id.product_store);
			product_name.setText(results.get(position).getName());
			// The sign string comes before the price string, e.g. sign "$" and price "9.90" show
			// "Price:$9.90".
			product_price.setText("Price:" + results.get(position).getSign()
					+ results.get(position).getPrice());
			product_store.setText("Store Remain:" + results.get(position).getStore());
			return convertView;
		}
	}
}
