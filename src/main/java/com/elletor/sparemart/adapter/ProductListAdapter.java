package com.elletor.sparemart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elletor.sparemart.R;
import com.elletor.sparemart.activity.ProductListActivity;
import com.elletor.sparemart.entity.Product;
import com.elletor.sparemart.ui.widget.ImageViewCache;

import java.util.List;

/**
 * Rows of products with picture, name, price and stock, read live from the given list.
 */
public class ProductListAdapter extends BaseAdapter {

	private Context context;
	private List<Product> productList;

	public ProductListAdapter(ProductListActivity ct) {
		this(ct, ct.getProductList());
	}

	public ProductListAdapter(Context context, List<Product> productList) {
		this.context = context;
		this.productList = productList;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_product_item, null);
		}
		Product product = productList.get(position);
		((ImageViewCache) convertView.findViewById(R.id.product_pic)).setImageCacheUrl(product
				.getPicUrl());
		((TextView) convertView.findViewById(R.id.product_name)).setText(product.getName());
		((TextView) convertView.findViewById(R.id.product_price)).setText("Price:"
				+ product.getSign() + product.getPrice());
		((TextView) convertView.findViewById(R.id.product_store)).setText("Store Remain:"
				+ product.getStore());
		return convertView;
	}
}
