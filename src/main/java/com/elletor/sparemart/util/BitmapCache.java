package com.elletor.sparemart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures from their URL in the background and keeps what it loaded, so a picture shown
 * again needs no new download.
 */
public class BitmapCache {

	private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * Calls back on the UI thread with the picture; nothing is called when it can't be loaded.
	 */
	public void setBitmap(final String url, Context context, final DoCallback callback) {
		synchronized (CACHE) {
			if (CACHE.containsKey(url)) {
				callback.doPostBack(CACHE.get(url));
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					synchronized (CACHE) {
						CACHE.put(url, bitmap);
					}
					HANDLER.post(new Runnable() {
						@Override
						public void run() {
							callback.doPostBack(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("BitmapCache", "can't load " + url, e);
				}
			}
		}.start();
	}
}
