package com.elletor.sparemart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elletor.sparemart.ui.widget.ImageViewCache;

/**
 * The pictures of a product's detail gallery, loaded from their URLs.
 */
public class DetailGalleryAdapter extends BaseAdapter {

	private String[] images;
	private Context context;

	public DetailGalleryAdapter(String[] images, Context context) {
		this.images = images;
		this.context = context;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewCache imageView = new ImageViewCache(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageCacheUrl(images[position]);
		return imageView;
	}
}
