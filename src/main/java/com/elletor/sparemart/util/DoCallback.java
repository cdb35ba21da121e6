package com.elletor.sparemart.util;

import android.graphics.Bitmap;

/**
 * Receives a loaded bitmap on the UI thread.
 */
public interface DoCallback {

	public void doPostBack(Bitmap bitmap);
}
