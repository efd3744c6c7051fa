/*
 * Keeps Volley's decoded images in memory keyed by URL and evicts the least recently used ones
 * once their total bytes exceed the limit.
 */
package com.sylario.android.volley.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * An LRU memory cache of bitmaps whose size is counted in bytes.
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * @param maxSize the most bytes of bitmap data kept
	 */
	public BitmapLruImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Bytes per row times rows; a 100 x 100 ARGB_8888 bitmap counts 400 x 100 = 40000 toward
		// maxSize.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
