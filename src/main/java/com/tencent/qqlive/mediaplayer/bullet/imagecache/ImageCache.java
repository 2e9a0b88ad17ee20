/*
 * Keeps decoded bitmaps in two memory tiers keyed by their disk cache path, and maps urls to files
 * in a per-cache directory. New bitmaps go into an access-ordered map of strong references. When
 * that map grows past a byte budget, its eldest entry is dropped; when it holds more than
 * mMemoryThreshold entries, the eldest moves into a second map of soft references. Soft references
 * cleared by the collector come back through a queue and are purged before each put. Once
 * doThumbnailCacheLimit has created the disk tracker, hits and puts also refresh the file's place
 * in the disk LRU order.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.bullet.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ImageCache {
	public static final String TAG = "ImageCache";

	/**
	 * Strong tier, access-ordered, so iteration starts at the least recently used entry.
	 */
	protected LinkedHashMap<String, Bitmap> mBitmapLinkedHashMap;
	/**
	 * Soft tier for entries demoted from the strong tier, capped at mMemoryThreshold entries by
	 * its own removeEldestEntry.
	 */
	protected LinkedHashMap<String, BitmapSoftRef> mBitmapSoftReferenceLinkedHashMap;
	/**
	 * Receives each BitmapSoftRef whose bitmap the collector cleared; cleanReferenceQueue drains
	 * it.
	 */
	protected ReferenceQueue<Bitmap> mBitmapReferenceQueue;
	
	/**
	 * Null until doThumbnailCacheLimit runs; until then get and put skip disk usage tracking and
	 * doThumbnailCacheLimitDataPersistance does nothing.
	 */
	protected ImageCacheCountLimitedDiskCacheLRU mThumbnailCountLimitedDiscCacheLRU = null;
	protected int mMemoryThreshold = 0;
	protected int mPersistanceThreshold = 0;
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;
	
	private boolean mUseInternalDisk = false;
	private String mDiskCacheDirectory;
	private String mInternalDiskCacheDirectory;
	String mCacheName;
	private long MAXBITMAPSIZE = 1024 * 4;
	private float MAXBITMAPRATIO = 0.05f;
	/**
	 * Sum of getRowBytes()*getHeight() in bytes for bitmaps added to the strong tier, reduced when
	 * removeEldestEntry drops or demotes an entry and zeroed by clearThumbnailCache.
	 */
	private long totalBitmapSize;
	
	public ImageCache(String cacheName, String dir, int thumbnailCount, int thumbnailLRUCount, boolean useInternalDisk){
		// Budget compared against totalBitmapSize/1024: if getMaxHeapSize returns 65536,
		// 65536*1024*0.05/1024 truncates to 3276, so entries start being dropped once
		// totalBitmapSize/1024 exceeds 3276.
		MAXBITMAPSIZE = (long) (utils.getMaxHeapSize() * 1024 * MAXBITMAPRATIO / 1024);
		mBitmapLinkedHashMap = new LinkedHashMap<String, Bitmap>(thumbnailCount,DEFAULT_LOAD_FACTOR,true){
			private static final long serialVersionUID = 7L;
            // Runs after every put and removes at most one entry, the least recently used. Over
            // the byte budget the entry is dropped outright; otherwise, over the count limit, it
            // is demoted to the soft tier, taking that map's lock inside the strong map's lock
            // held by putThumbnail.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            	boolean bRet = false;
            	if ((totalBitmapSize/1024) > MAXBITMAPSIZE) {
            		if (eldest != null && eldest.getValue() != null) {
            			totalBitmapSize = totalBitmapSize - (long) (eldest.getValue().getRowBytes() * eldest.getValue().getHeight());
            		}
            		bRet = true;
            	} else if (size() > mMemoryThreshold) {
            		BitmapSoftRef refBitmap = new BitmapSoftRef(eldest.getKey(), eldest.getValue(), mBitmapReferenceQueue);
            		synchronized (mBitmapSoftReferenceLinkedHashMap) {
            			mBitmapSoftReferenceLinkedHashMap.put(eldest.getKey(), refBitmap);
            		}
            		if (eldest.getValue() != null) {
            			totalBitmapSize = totalBitmapSize - (long) (eldest.getValue().getRowBytes() * eldest.getValue().getHeight());
            		}
            		bRet = true;
            	}
                return bRet;
            }
		};
		
		mBitmapSoftReferenceLinkedHashMap = new LinkedHashMap<String, BitmapSoftRef>(thumbnailCount*2,DEFAULT_LOAD_FACTOR,true){
			private static final long serialVersionUID = 8L;
            // Reads mMemoryThreshold at call time, so the value assigned after the maps are built
            // applies; thumbnailCount*2 only sizes the table.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, BitmapSoftRef> eldest) {
                return size() > mMemoryThreshold;
            }
		};
		
		mBitmapReferenceQueue = new ReferenceQueue<Bitmap>();
		mMemoryThreshold = thumbnailCount;
		mPersistanceThreshold = thumbnailLRUCount;
		mUseInternalDisk = useInternalDisk;
		
		mCacheName = cacheName;
		
		// Only one of the two directory fields is set; getCachePath and doThumbnailCacheLimit pick
		// the same one by mUseInternalDisk.
		if(mUseInternalDisk)
		{
			String p = utils.getPath(utils.getInternalCachePath() + "ImageCache" + File.separator +dir, true);
			mInternalDiskCacheDirectory = p;
		}
		else
		{
			String p = utils.getPath(utils.getCommonRootDir() + File.separator + "ImageCache" + File.separator +dir, true);
			mDiskCacheDirectory = p;
		}
	}

	/**
	 * Looks up by cache path, not raw url: the strong tier first, then the soft tier, where a
	 * cleared reference is removed on sight. A soft hit is returned without moving it back to the
	 * strong tier. Returns null for a null url or a miss.
	 */
	public Bitmap getThumbnail(String url) {
		Bitmap bitmap = null;
		
		if(url == null)
			return null;     
		
		String dest = getCachePath(url);
		try
		{	
			if (mBitmapLinkedHashMap != null) {
				synchronized (mBitmapLinkedHashMap) {
					bitmap = mBitmapLinkedHashMap.get(dest);
				}
			} 
			
			if(bitmap == null)
			{			   
				synchronized (mBitmapSoftReferenceLinkedHashMap) {
					if(mBitmapSoftReferenceLinkedHashMap.containsKey(dest)) {
						BitmapSoftRef refBitmap = 
							mBitmapSoftReferenceLinkedHashMap.get(dest);
						
						bitmap = refBitmap.get();
						
						if (bitmap == null) {
							mBitmapSoftReferenceLinkedHashMap.remove(dest);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Only a hit refreshes the file's last-usage time in the disk LRU.
			if ((bitmap != null) && (mThumbnailCountLimitedDiscCacheLRU != null)) {
				mThumbnailCountLimitedDiscCacheLRU.get(dest);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Needs a non-null url, since getCachePath calls url.toString() before the try block.
	 */
	public void putThumbnail(String url, Bitmap bitmap) {
		if(bitmap == null) {
			return;
		}
		
		String dest = getCachePath(url);
		// The disk usage time is refreshed before the memory insert, even when the key is already
		// cached.
		if (mThumbnailCountLimitedDiscCacheLRU != null) {
			mThumbnailCountLimitedDiscCacheLRU.get(dest);
		}
		
		try {	
			// Purging cleared soft references first stops dead entries from counting toward the
			// soft tier's size limit.
			cleanReferenceQueue();
			
			
			if (mBitmapLinkedHashMap != null) {
				synchronized (mBitmapLinkedHashMap) {
					// An existing key keeps its old bitmap and its bytes are not added again. The
					// size is added after put, so removeEldestEntry during this put judges the
					// budget without the new bitmap.
					if(!mBitmapLinkedHashMap.containsKey(dest)) {
						mBitmapLinkedHashMap.put(dest, bitmap);
						totalBitmapSize += (long) (bitmap.getRowBytes() * bitmap.getHeight());
					}
				}
			} else {
				synchronized (mBitmapSoftReferenceLinkedHashMap) {
					if(!mBitmapSoftReferenceLinkedHashMap.containsKey(dest)) {
						BitmapSoftRef refBitmap = new BitmapSoftRef(dest, bitmap, mBitmapReferenceQueue);
						mBitmapSoftReferenceLinkedHashMap.put(dest, refBitmap);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void cleanReferenceQueue() {
		synchronized (mBitmapSoftReferenceLinkedHashMap) {
			BitmapSoftRef releaseBitmap = null;
			// The cast holds because only BitmapSoftRef instances are registered with this queue;
			// mURI names the map key to drop.
			while ((releaseBitmap = (BitmapSoftRef) mBitmapReferenceQueue.poll()) != null) {
				mBitmapSoftReferenceLinkedHashMap.remove(releaseBitmap.mURI);
			}
			
		}
	}

	/**
	 * Empties both memory tiers and zeroes the byte count under the soft map's lock.
	 */
	public void clearThumbnailCache() {
		synchronized (mBitmapSoftReferenceLinkedHashMap) {
			mBitmapLinkedHashMap.clear();
			mBitmapSoftReferenceLinkedHashMap.clear();
			totalBitmapSize = 0;
			MAXBITMAPRATIO = (float) (MAXBITMAPRATIO - 0.0002);
		}
	}
	
	/**
	 * Does nothing outside 0..1. Otherwise it empties the soft tier, then removes the first share
	 * of the strong tier in access order, the least recently used: 10 entries at 0.35 give
	 * (int)3.5 = 3 removals.
	 */
	public void clearPercentCache(float percent) {
		if (percent > 1 || percent < 0) {
			return;
		}
		
		synchronized (mBitmapSoftReferenceLinkedHashMap) {
			mBitmapSoftReferenceLinkedHashMap.clear();
		}
		
		synchronized (mBitmapLinkedHashMap) {
			int removeSize = (int) (mBitmapLinkedHashMap.size() * percent);
			Set<String> keys = mBitmapLinkedHashMap.keySet();
			
			Iterator<String> it = keys.iterator();
			while (it.hasNext() && removeSize-- > 0) {
				it.next();
				it.remove();
			}
		}
	}
	
	
	/**
	 * On first call creates the disk tracker over the same directory getCachePath uses, then
	 * reloads its usage data, which may delete the older half of the files. A threshold of 0 or
	 * less leaves disk tracking off.
	 */
	public void doThumbnailCacheLimit() {
		if(mPersistanceThreshold > 0)
		{
			if (mThumbnailCountLimitedDiscCacheLRU == null) {
				File cacheFile;
				if(mUseInternalDisk)
				{
					cacheFile = new File(mInternalDiskCacheDirectory);
				}
				else
				{
					cacheFile = new File(mDiskCacheDirectory);
				}
				mThumbnailCountLimitedDiscCacheLRU = new ImageCacheCountLimitedDiskCacheLRU(cacheFile, mPersistanceThreshold);
			}
			
			mThumbnailCountLimitedDiscCacheLRU.reloadLRUData();
		}
	}
	
	/**
	 * Writes the in-memory usage order back to the directory's index file; does nothing before
	 * doThumbnailCacheLimit has created the tracker.
	 */
	public void doThumbnailCacheLimitDataPersistance() {
		if (mThumbnailCountLimitedDiscCacheLRU != null) {
			mThumbnailCountLimitedDiscCacheLRU.lastUsageDataPersistance();
		}
	}
	
	/**
	 * The file name is MD5.toMD5 of the url, so equal urls always map to one path.
	 */
	public String getCachePath(String url){
		String path;
		if(mUseInternalDisk)
		{
			path = mInternalDiskCacheDirectory +  File.separator + getFileNameForKey(url.toString());
		}
		else
		{
			path = mDiskCacheDirectory  +  File.separator + getFileNameForKey(url.toString());
		}
		return path;
	}
	
	/**
	 * Same name, placed under a tmp subdirectory and given a .tmp suffix.
	 */
	public String getCacheTmpPath(String url){
		String path;
		if(mUseInternalDisk)
		{
			path = mInternalDiskCacheDirectory +  File.separator + "tmp" + File.separator + getFileNameForKey(url.toString());
		}
		else
		{
			path = mDiskCacheDirectory + File.separator + "tmp" + File.separator + getFileNameForKey(url.toString());
		}
		
    	return path + ".tmp";
	}
	
	private String getFileNameForKey(String imageUri) {
		return MD5.toMD5(imageUri);
	}
	
	public String getDiskCacheDirectory(){
		return mDiskCacheDirectory;
	}
	
	public String getInternalDiskCacheDirectory(){
		return mInternalDiskCacheDirectory;
	}
	
	public long getFileSizeForPath(String path){
		return utils.getFileSize(path);
	}
	
	/**
	 * Returns the whole file as bytes, or null when utils.readFile reports failure.
	 */
	public byte[] readDataForPath(String path){
		byte[] ret = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		if(baos != null)
		{
			if(utils.readFile(path, baos) == true)
			{
				ret = baos.toByteArray();
			}
		}
		
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;	
	}

	/**
	 * Returns false without writing when persistence is off (threshold 0 or less) or the path is
	 * null.
	 */
	public boolean writeFileForPath(String path, byte[] data){
		boolean ret = false;
		if(mPersistanceThreshold > 0)
		{
			if(path != null)
			{
				ret = utils.write2File(data, path);
			}
		}
		return ret;
	}
	
	/**
	 * Guarded the same way as writeFileForPath.
	 */
	public boolean deleteFileForPath(String path){
		boolean ret = false;
		if(mPersistanceThreshold > 0)
		{
			if(path != null)
			{
				ret = utils.deleteFile(path);
			}
		}
		return ret;
	}
}
