/*
 * Shows the sub-categories of the category whose id comes in the "categoryId" extra. When that id
 * is present, onCreate attaches a loading footer and an empty adapter, starts CategoryDetailTask
 * and registers the activity with CnbmApplication. Clicking a row opens ProductListActivity for
 * the chosen entry of the static CategoryDetailTask.CATEGORY_LIST.
 */
package com.elletor.sparemart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.CategoryShopAdapter;
import com.elletor.sparemart.task.CategoryDetailTask;

/**
 * 物品分类页
 */
public class CategoryChildActivity extends BaseActivity 
{
	private CategoryShopAdapter categoryAdapter;
	private ListView listView;
	/**
	 * Null when the intent carried no extra. It is exposed through getCategoryId and
	 * setCategoryId.
	 */
	private String categoryId ; //物品分类ID
	private View loadingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	    
		// 设置StrictMode规则，否则会出现线程问题
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_categorychild);
		listView =  (ListView)findViewById(R.id.categorydetail);
		// Setup only happens when a categoryId was passed. setCategoryView relies on this branch
		// having created categoryAdapter and loadingLayout.
		categoryId = getIntent().getStringExtra("categoryId");
		Log.e("children category"," categoryIdcategoryIdcategoryIdcategoryId ::::::::"+ categoryId);
		if(categoryId !=null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadingLayout= inflater.inflate(R.layout.loading_layout, null);
			listView.addFooterView(loadingLayout,null,false);
			categoryAdapter =new CategoryShopAdapter(CategoryChildActivity.this, null);
			listView.setAdapter(categoryAdapter); 
			CategoryDetailTask categoryDetailTask = new CategoryDetailTask(CategoryChildActivity.this);
			categoryDetailTask.execute("");
			// Registration with CnbmApplication happens only in this branch, like the rest of the
			// setup.
			CnbmApplication.getInstance().addActivity(this);
		}
			
	}
	
	@Override
	protected void onResume() 
	{
		Log.e("resume", "category child ");
		super.onResume();
		// Set on each resume, replacing the earlier listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) 
			{
				Intent intent = new Intent(CategoryChildActivity.this,ProductListActivity.class);
				// position indexes CategoryDetailTask.CATEGORY_LIST, and the chosen id is passed on to
				// the product list.
				intent.putExtra("categoryId",CategoryDetailTask.CATEGORY_LIST[position].getId());
				startActivity(intent);
			}
		});
	
		
	}

	/**
	 * Shows the static CategoryDetailTask.CATEGORY_LIST and drops the loading footer. It is meant
	 * to run once that list is filled.
	 */
	public void setCategoryView() 
	{	
		categoryAdapter.setCategoryList(CategoryDetailTask.CATEGORY_LIST);
		listView.removeFooterView(loadingLayout);
		categoryAdapter.notifyDataSetChanged();
	}
	
	public String getCategoryId() 
	{
		return categoryId;
	}

	public void setCategoryId(String categoryId) 
	{
		this.categoryId = categoryId;
	}
	
	/**
	 * Unlike CategoryActivity, no refresh happens here. categoryId keeps the value read in
	 * onCreate.
	 */
	public void onNewIntent(Intent intent) 
	{
		 Log.e("intent", "category");
		super.onNewIntent(intent);
	}
	
	@Override
	public void onBackPressed()
	{
		// The cast requires a CommActivityGroup parent, and back is passed to its isShowQuit.
		CommActivityGroup cag = (CommActivityGroup)this.getParent();
		cag.isShowQuit();
	}
	
}
