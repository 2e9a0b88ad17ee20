/*
 * Tracks the files of one cache directory in last-use order and deletes the older half when their
 * count reaches a limit. reloadLRUData clears state, reads the saved order from .dirinfo, then
 * scans the directory and adds unknown files by their modification time. If the scan added any, it
 * re-sorts newest first; it then trims, marks the data loaded and saves it. get moves a path to
 * the front with the current time, and lastUsageDataPersistance writes the list back, but both do
 * nothing until a reload has finished, since reset clears mLastUsageDataLoaded. The list is read
 * and changed only while holding the map's lock.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import com.tencent.qqlive.mediaplayer.bullet.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ImageCacheCountLimitedDiskCacheLRU  {
    public static final String TAG = "ThumbnailCountLimitedDiskCacheLRU";
    
    /**
     * Unit keys in .dirinfo records; each record is a URI unit followed by a TIMESTAMP unit.
     */
    public static final int THUMBNAIL_DISKCACHE_LRU_FIELD_URI = 0;
    public static final int THUMBNAIL_DISKCACHE_LRU_FIELD_TIMESTAMP = 1;

    protected File mCacheDir;
    private final AtomicLong mCacheSize;
    /**
     * A count of files, since getSize weighs each file as 1.
     */
    private final int mSizeLimit;
    private Map<String, Long> mLastUsageDataMap = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * Paths ordered by newest use first: index 0 is the most recently used, and the tail is
     * deleted first when trimming.
     */
    private ArrayList<String> mLastUsageDataArrayList = new ArrayList<String>();
    private boolean mLastUsageDataLoaded = false;
    
    /**
     * Pairs a path with its time for sorting; compareTo negates the comparison so Collections.sort
     * puts the newest first, e.g. times 5, 9, 7 sort as 9, 7, 5.
     */
    private class fileInfo implements Comparable<fileInfo> {
    	public String mFileUri;
    	public Long mLastModified;
    	public fileInfo(String fileUri, Long lastModified) {
    		mFileUri = fileUri;
    		mLastModified = lastModified;
    	}
    	
		public int compareTo(fileInfo another) {
			return -(mLastModified.compareTo(another.mLastModified));
		}
    }
    
	/**
	 * Loads usage data at once, so the directory may already be trimmed when the constructor
	 * returns.
	 */
	public ImageCacheCountLimitedDiskCacheLRU(File cacheDir, int sizeLimit) {
        mCacheDir = cacheDir;
        mSizeLimit = sizeLimit;
        mCacheSize = new AtomicLong();
		reloadLRUData();
    }
	
	public void reloadLRUData() {
		reset();
		doLoadLastUsageData();
		doScanDirAndMergeLastUsageData();		
	}
	
	/**
	 * Skips .nomedia files; every other file counts toward mCacheSize, which this scan's total
	 * replaces, and gets its modification time when the map lacks it. Returns true if any file was
	 * added, which tells the caller to rebuild the order.
	 */
	private boolean scanDirFillLastUsageData() {
		boolean isDirDirty = false;
		long size = 0;
		File[] cachedFiles = mCacheDir.listFiles();
		if (cachedFiles != null) {
			for (File cachedFile : cachedFiles) {
				if (cachedFile.getPath().endsWith(".nomedia") && !cachedFile.getPath().endsWith(".dirinfo"))
					continue;
				
				size += getSize(cachedFile.getPath());
				if (mLastUsageDataMap.get(cachedFile.getPath()) == null) {
					mLastUsageDataMap.put(cachedFile.getPath(), cachedFile.lastModified());
					isDirDirty = true;
				}
			}
			
			mCacheSize.set(size);
		}
		
		return isDirDirty;
	}

	/**
	 * Reads an int record count, then two units per record, each an int key, an int length and a
	 * payload: the URI as length bytes, the timestamp as a long. Records whose file no longer
	 * exists are skipped. A bad length or key, a short read or any exception (a missing index file
	 * included) stops reading and returns false, keeping records already read but leaving
	 * mCacheSize as it was.
	 */
	private boolean doLoadLastUsageData() {
		String lastUsageFileName = mCacheDir + "/.dirinfo";
		long unitIsTimeStamp = 0;
		long sizeOfDir = 0; 
		String unitIsUri = null; 
		int i = 2;
		boolean ret = true;
		DataInputStream reader = null;
		
		synchronized(mLastUsageDataMap)
		{
			try {
				reader = new DataInputStream(new BufferedInputStream(new FileInputStream(lastUsageFileName)));
				int recordNum = reader.readInt();
				while(recordNum !=0 && ret == true)
				{
					i = 2;
					while(i != 0 && ret == true)
					{
						i--;
						int unitKey = reader.readInt();
						int unitLen= reader.readInt();
						if (unitLen <= 0) {
							ret = false;
							break;
						}
							
						switch(unitKey)
						{
							case THUMBNAIL_DISKCACHE_LRU_FIELD_URI:
							{
								byte[] str = new byte[unitLen];
								int unitLenByRead = reader.read(str);
								if(unitLen == unitLenByRead)
								{
									unitIsUri = new String(str);
								}
								else
								{
									ret = false;
								}
								break;
							}
							case THUMBNAIL_DISKCACHE_LRU_FIELD_TIMESTAMP:
							{
								unitIsTimeStamp = reader.readLong();
								break;
							}
							default:
							{
								ret = false;
								break;
							}
						}
					}
					
					if(ret == true && 0 != utils.getFileLastModified(unitIsUri)) // check if file exists
					{
						mLastUsageDataMap.put(unitIsUri,unitIsTimeStamp);
						mLastUsageDataArrayList.add(unitIsUri);
						sizeOfDir += getSize(unitIsUri);
					}
					
					recordNum --;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}finally{
				if(reader != null)
				{
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if(ret == true)
		{
			mCacheSize.set(sizeOfDir);
		}
		
		return ret;
	}
	
	/**
	 * No-op before a reload completes; otherwise the path, known or not, goes to the front of the
	 * list with the current time.
	 */
	public void get(String uri) {
		if (mLastUsageDataLoaded) {
			long currentTime = System.currentTimeMillis();
			synchronized(mLastUsageDataMap)
			{
				if (mLastUsageDataMap.get(uri) != null) {
					mLastUsageDataMap.remove(uri);
					mLastUsageDataArrayList.remove(uri);
				}
				
				mLastUsageDataArrayList.add(0, uri);
				mLastUsageDataMap.put(uri, currentTime);
			}
		}
	}
	
	/**
	 * Deletes every file in the directory, the index included, and leaves the data unloaded, so
	 * get and persistence stay off until reloadLRUData.
	 */
	public void clear() {
		reset();
		
		synchronized(mLastUsageDataMap)
		{
			File[] files = mCacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	
	private void reset() {
		synchronized(mLastUsageDataMap)
		{
			mLastUsageDataMap.clear();
			mLastUsageDataArrayList.clear();

			mCacheSize.set(0);
			mLastUsageDataLoaded = false;
		}
	}
	
	
	
	/**
	 * Every file weighs 1 whatever its path.
	 */
	protected int getSize(String uri) {
        return 1;
    }

	
	private void doScanDirAndMergeLastUsageData() {
		synchronized(mLastUsageDataMap)
		{
			boolean dirtyFlag = scanDirFillLastUsageData();
			
			// Only a scan that found new files rebuilds the list from the map; otherwise the order
			// read from .dirinfo stands.
			if(dirtyFlag == true)
			{
				ArrayList<fileInfo> fileInfoList = new ArrayList<fileInfo>();
				Set<String> keySets = mLastUsageDataMap.keySet();
				Iterator<String> it = keySets.iterator();
				while (it.hasNext()) {
					String cachedFilePath = it.next();
					long lastModified = mLastUsageDataMap.get(cachedFilePath);
					
					fileInfo fi = new fileInfo(cachedFilePath, lastModified);
					fileInfoList.add(fi);
				}
				
				mLastUsageDataArrayList.clear();
				Collections.sort(fileInfoList);
				for (fileInfo fileInfoRec : fileInfoList) {
					mLastUsageDataArrayList.add(fileInfoRec.mFileUri);
				}
				
				fileInfoList.clear();
			}
			
			// Deletes half the list from the tail, oldest first: with 120 paths and a limit of
			// 100, cleanNum is 60 and indices 119 down to 60 go. Index 0 is never removed, since
			// the loop needs i > 0.
			if(mSizeLimit <= mLastUsageDataArrayList.size())
			{
				int cleanNum = mLastUsageDataArrayList.size() / 2;
				int i = mLastUsageDataArrayList.size() - 1;
				while(i > 0 && cleanNum > 0)
				{
					utils.deleteFile(mLastUsageDataArrayList.get(i));
					mLastUsageDataMap.remove(mLastUsageDataArrayList.get(i));
					mCacheSize.set(mCacheSize.get() - getSize(mLastUsageDataArrayList.get(i)));
					mLastUsageDataArrayList.remove(i);
					i--;
					cleanNum--;
				}
			}

			mLastUsageDataLoaded = true;
		}
		
		lastUsageDataPersistance();
	}
	
	/**
	 * Writes the count and each listed path still in the map, in list order, to .dirinfo_bak. If
	 * no exception is thrown, .dirinfo is deleted and the backup is renamed over it; a failed
	 * write leaves the old index in place. An empty map writes nothing.
	 */
	public void lastUsageDataPersistance() {
		String lastUsageFileName = mCacheDir + "/.dirinfo";
		String lastUsageFileNameBak = mCacheDir + "/.dirinfo_bak";
		DataOutputStream writer = null;
		boolean ret = true;
		
		if (mLastUsageDataLoaded) {
			synchronized(mLastUsageDataMap)
			{
				if (mLastUsageDataMap.size() != 0) {
					try {
						writer = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(lastUsageFileNameBak)));
						writer.writeInt(mLastUsageDataMap.size());
						int i=0;
						while(i < mLastUsageDataArrayList.size())
						{
							if(mLastUsageDataMap.get(mLastUsageDataArrayList.get(i)) != null)
							{
								String uri = mLastUsageDataArrayList.get(i);
								writer.writeInt(THUMBNAIL_DISKCACHE_LRU_FIELD_URI);
								writer.writeInt(uri.length());
								writer.write(uri.getBytes());
								
								long timestamp = mLastUsageDataMap.get(uri);
								
								writer.writeInt(THUMBNAIL_DISKCACHE_LRU_FIELD_TIMESTAMP);
								// The timestamp's length field is 64; doLoadLastUsageData only
								// requires it to be positive and then reads a long.
								writer.writeInt(64);
								writer.writeLong(timestamp);
							}
							i++;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ret = false;
					} finally {
						if(ret == true)
						{
							utils.deleteFile(lastUsageFileName);
							File fileFrom = new File(lastUsageFileNameBak);
							File fileTo = new File(lastUsageFileName);
							fileFrom.renameTo(fileTo);
						}
						
						if(writer != null)
						{
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
}
