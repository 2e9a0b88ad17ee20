/*
 * Plain holder for a cache's name and its memory and persistence thresholds, set once in the
 * constructor and read through public fields.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

/**
 * 
 * 缓存参数类
 * 
 * 
 */
public class ImageCacheParameters 
{
	public static final String TAG = "ThumbnailCacheParameters";

	public String mThumbnailCacheName;
	public int mThumbnailCacheMemoryThreshold;
	public int mThumbnailCachePersistanceThreshold;
	
	public ImageCacheParameters(String cacheName, int cacheMemoryThreshold, int cachePersistanceThreshold)
	{
		mThumbnailCacheName = cacheName;
		mThumbnailCacheMemoryThreshold = cacheMemoryThreshold;
		mThumbnailCachePersistanceThreshold = cachePersistanceThreshold;
	}	
}
