package com.sylario.android.volley.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.util.UUID;

/**
 * An LRU memory cache backed by a disk cache.
 */
public class BlissImageCache implements ImageLoader.ImageCache {

	private static int memCacheSize;
	private static final String diskCacheUniqueName = "image-cache";
	private static final int diskQualityCompress = 70;

	// memory cache gets a third of the app heap
	private void init(Context context) {
		// The cache size comes from the per-app memory class. For example, 48 MB gives 50331648
		// bytes, and a third of that is 16777216.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		long totalAppHeap = activityManager.getMemoryClass() * 1024 * 1024;

		// The cast applies before the division. memCacheSize is static, so every instance
		// overwrites it.
		memCacheSize = (int) totalAppHeap / 3;
	}

	/**
	 * Initialize the cache with default parameters (JPEG, disk quality {@value #diskQualityCompress}).
	 * 
	 * @param context
	 */
	public BlissImageCache(Context context) {
		this(context, Bitmap.CompressFormat.JPEG, diskQualityCompress);
	}

	/**
	 * Only set the disk cache parameters.
	 * 
	 * @param context
	 * @param diskCompressFormat
	 *            ({@link Bitmap.CompressFormat})
	 */
	public BlissImageCache(Context context, Bitmap.CompressFormat diskCompressFormat) {
		this(context, diskCompressFormat, diskQualityCompress);
	}

	/**
	 * Full options.
	 * 
	 * @param context
	 * @param diskCompressFormat
	 *            (Bitmap.CompressFormat.PNG or {@link Bitmap.CompressFormat#JPEG})
	 * @param diskQualityCompress
	 *            (from 0 to 100, where 0 meaning compress for small size and 100 meaning compress for max quality)
	 */
	public BlissImageCache(Context context, Bitmap.CompressFormat diskCompressFormat, int diskQualityCompress) {
		init(context);
		// Setup order matters: init must run first, or memCacheSize keeps whatever value an
		// earlier instance left.
		memCache = new BitmapLruImageCache(memCacheSize);
		diskImageCache = new UnlimitedDiskCache(context, diskCacheUniqueName, diskCompressFormat, diskQualityCompress);
	}

	/**
	 * Full options. Alternative memory cache as long pixel size
	 * 
	 * @param context
	 * @param memCacheSize
	 * @param diskCompressFormat
	 *            (Bitmap.CompressFormat.PNG or {@link Bitmap.CompressFormat#JPEG})
	 * @param diskQualityCompress
	 *            (from 0 to 100, where 0 meaning compress for small size and 100 meaning compress for max quality)
	 */
	public BlissImageCache(Context context, int memCacheSize, Bitmap.CompressFormat diskCompressFormat, int diskQualityCompress) {
		// This constructor skips init and uses the size given by the caller.
		memCache = new BitmapLruImageCache(memCacheSize);
		diskImageCache = new UnlimitedDiskCache(context, diskCacheUniqueName, diskCompressFormat, diskQualityCompress);
	}

	BitmapLruImageCache memCache;
	UnlimitedDiskCache diskImageCache;

	@Override
	public Bitmap getBitmap(String url) {
		// Memory is checked first. A disk hit is returned without being copied back into memory.
		Bitmap cacheImage = memCache.getBitmap(createKey(url));
		if (cacheImage == null) {
			cacheImage = diskImageCache.getBitmap(createKey(url));
		}
		return cacheImage;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// The memory write happens now. The disk write runs on a background task, so a disk read
		// right after a put may still miss.
		memCache.putBitmap(createKey(url), bitmap);
		diskImageCache.putBitmap(createKey(url), bitmap);
	}

	private String createKey(String url) {
		// Keys are a name-based UUID of the URL (an MD5 digest of its bytes), so distinct URLs get
		// distinct entries.
		return UUID.nameUUIDFromBytes(url.getBytes()).toString();
	}

}
