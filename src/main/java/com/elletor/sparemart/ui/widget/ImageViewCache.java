/*
 * An ImageView that loads its picture from a URL through its own BitmapCache and sets the bitmap
 * in a callback. One variant also sets the view's height from a given width at a fixed ratio, then
 * asks the enclosing ViewFlipper to redraw.
 */
package com.elletor.sparemart.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.elletor.sparemart.util.BitmapCache;
import com.elletor.sparemart.util.DoCallback;

//自定义ImageView，主要用于对ImageView 的缓存
public class ImageViewCache extends ImageView {
	
	/**
	 * Each view creates its own BitmapCache instance.
	 */
	private BitmapCache bitmapCache = new BitmapCache();
	
	/**
	 * Kept so it can be passed to BitmapCache.setBitmap.
	 */
	private Context mycontext;
	
	public ImageViewCache(Context context) {
		super(context);
		mycontext = context;
	}

	public ImageViewCache(Context context, AttributeSet attrs) {
		super(context, attrs);
		mycontext = context;
	}

	public ImageViewCache(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mycontext = context;
	}

	public void setImageCacheUrl(String url) { 
		bitmapCache.setBitmap(url, mycontext, new DoCallback() {
			@Override
			public void doPostBack(Bitmap bitmap) {
				BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
				setImageDrawable(bmpDraw);
				setAdjustViewBounds(true);
				setScaleType(ScaleType.CENTER_CROP);
			}
		});
	}
	
	public void setImageCacheUrl(String url,final ViewFlipper vf,final int index,final View v,final int width) { 
		bitmapCache.setBitmap(url, mycontext, new DoCallback() {
			@Override
			public void doPostBack(Bitmap bitmap) {
				BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
				setImageDrawable(bmpDraw);
				setAdjustViewBounds(true);
				ImageViewCache.this.setScaleType(ScaleType.CENTER_CROP);

				Log.e("eeh",width+"");
				// The height comes from the width divided by 1.81, cut to an int; for example,
				// width 1080 gives 596.68, so 596.
				int h = (int)(width/1.81);
				// getLayoutParams must be non-null here, so the view needs to be in a parent
				// layout before the bitmap arrives.
				ViewGroup.LayoutParams lp = ImageViewCache.this.getLayoutParams();
				lp.height = h;
				ImageViewCache.this.setLayoutParams(lp);
				// postInvalidate can be called from any thread, and makes the flipper redraw at
				// the new height.
				vf.postInvalidate();
			}
		});
	}
	
	/**
	 * This sets the background, not the drawable, so an image loaded from a URL is drawn over it.
	 */
	public void setImage(int resid) {
		this.setBackgroundResource(resid);
	}

}
