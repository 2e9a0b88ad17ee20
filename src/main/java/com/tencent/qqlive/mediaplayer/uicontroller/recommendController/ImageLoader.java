package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Cover images by URL, kept in memory (an eighth of the heap) for the recommendation screens.
 */
public class ImageLoader {
	private static ImageLoader sInstance;
	private final LruCache<String, Bitmap> mMemoryCache;

	private ImageLoader() {
		// The cache size is counted in KB: a 256 MB heap gives 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in KB to match the unit of maxKb.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	public Bitmap getBitmapFromMemoryCache(String url) {
		return url == null ? null : mMemoryCache.get(url);
	}

	public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
		// The first bitmap stored for a URL is kept and later ones are ignored. The get also
		// refreshes that entry's recency.
		if (url != null && bitmap != null && mMemoryCache.get(url) == null) {
			mMemoryCache.put(url, bitmap);
		}
	}
}
