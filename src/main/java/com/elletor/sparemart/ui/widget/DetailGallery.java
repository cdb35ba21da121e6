package com.elletor.sparemart.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of a product's pictures.
 */
public class DetailGallery extends Gallery {

	public DetailGallery(Context context) {
		super(context);
	}

	public DetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
