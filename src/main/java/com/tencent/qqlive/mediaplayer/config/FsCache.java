/*
 * Keeps a file-backed cache of strings, serialized objects and a search-keyword list in one
 * directory, with each key mapped to a file named from its hex hashCode. The singleton picks that
 * directory once, at construction: app-specific external storage if it is mounted and writable,
 * otherwise a path under /data/data for the package. Most reads and writes are synchronized on the
 * instance, and hasValidCache tests a file's modification time against an expiry window in
 * milliseconds. putSearchKey reads the current list through get, empties the file, then writes the
 * new keyword first.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 
 * 
 * @title FsCache.java 
 * @desc  缓存类
 *
 */
public class FsCache {
	/** 日志标签 */
	private final static String TAG = "MediaPlayerMgr";
	/** 类文件名  */
	private final static String FILE_NAME = "FsCache.java";
	/** 缓存文件后缀  */
	private final static String SUFFIX = "cache";
	/** 拼接的系统缓存路径 */
	private final static String SysCacheDir = "/data/data";

    /** 缓存一直有效 */
	public final static long CACHE_EXPIRE_TIME_INFINITY = -1L;
	
    /** 缓存1小时 */
	public final static long CACHE_EXPIRE_TIME_1HOUR = 60 * 60 * 1000;
	
    /** 缓存2小时 */
	public final static long CACHE_EXPIRE_TIME_2HOUR = 120 * 60 * 1000;
	
    /** 无缓存时间*/
	public final static long CACHE_EXPIRE_TIME_NONE = 0L;
	
    /** 缓存30分钟*/
	public final static long CACHE_EXPIRE_TIME_30MINUTE = 30 * 60 * 1000;
	
    /** 缓存10分钟*/
	public final static long CACHE_EXPIRE_TIME_10MINUTE = 10 * 60 * 1000;
	
    /** 缓存15分钟*/
	public final static long CACHE_EXPIRE_TIME_15MINUTE = 15 * 60 * 1000;
	
	/** 最小缓存 */
    public final static int CACHE_MIN_SIZE = 15;

	/** The types put into the cache as objects, with those they hold: getDataObj reads no other. */
	private final static List<String> CACHED_TYPES = Arrays.asList(
			"com.tencent.qqlive.mediaplayer.recommend.RecommendInfo",
			"com.tencent.qqlive.mediaplayer.recommend.RecommendInfo$CoverItem",
			"com.tencent.qqlive.mediaplayer.episode.EpisodeInfo",
			"com.tencent.qqlive.mediaplayer.episode.EpisodeInfo$VideoDataItem",
			"java.util.ArrayList", "java.lang.Integer", "java.lang.Number");

	
	/** 保持搜索关键词的默认数量 */
    private int MAX_LENGTH =6;
	/**
	 * Created lazily by getInstance and then shared, so every caller uses the same cache
	 * directory.
	 */
	private static FsCache _instance;
	/** 二级缓存路径,http请求的内容 */
	private String secondLevelCacheDir;

	/**
	 * The directory is fixed here, so if external storage is mounted or removed later, the path
	 * does not change.
	 */
	private FsCache(boolean useSysCache) {
	    if (isExtStorageAvailable()) {
            secondLevelCacheDir = (Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Android/data/"
                    + TencentVideo.getPackageName() + "/files/.info");
        } else {
            secondLevelCacheDir = (SysCacheDir + "/" + TencentVideo.getPackageName() + "/files/.info");
        }
		// The result of mkdirs is ignored, so a directory that cannot be created only shows up
		// later as failed file operations.
		createDirectories();
	}
	/**
	 * 获得缓存单实例
	 * 
	 * @return cache instance
	 */
	public static synchronized FsCache getInstance() {
		// Both the check and the creation run under the class lock, so concurrent first calls
		// still build only one instance.
		if (_instance == null) {
			_instance = new FsCache(false);
		}
		return _instance;
	}
	/**
	 * 创建各级缓存目录
	 */
	private void createDirectories() {
		// make sure the cache directory is created
		File infoDir = new File(secondLevelCacheDir);
		infoDir.mkdirs();
	}
	/**
	 * 检查缓存是否有效
	 * 
	 * @param requestUrl
	 *            请求的url地址
	 * @return 有效则返回true，反之false
	 */
	public boolean hasValidCache(String requestUrl, long CacheExpireTime) {
		// Only the file's presence and timestamp are checked, not its content, so an empty or
		// partly written file still counts as valid.
		relatedData data = new relatedData(requestUrl, SUFFIX);
		if (data.mFile.exists()) {
			long lModify = data.mFile.lastModified();
			long lDateTime = new Date().getTime();
			// check time
			if (CacheExpireTime == CACHE_EXPIRE_TIME_INFINITY
					|| Math.abs(lDateTime - lModify) <= CacheExpireTime) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 移除缓存
	 * 
	 * @param requestUrl
	 *            缓存的url地址
	 */
	public synchronized void remove(String requestUrl) {
		relatedData data = new relatedData(requestUrl, SUFFIX);
		if (data.mFile.exists()) {
			// The result of delete is not checked; unlike deleteFile, an exception here reaches
			// the caller.
			data.mFile.delete();
		}
	}

	/**
	 * 根据请求地址获得缓存内容
	 * 
	 * @param requestUrl
	 *            请求的URL地址
	 * @return 缓存内容
	 */
	public synchronized String get(String requestUrl) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[get]get cache :"
				+ requestUrl);

		InputStream instream = null;
		try {
			String info = null;
			relatedData data = new relatedData(requestUrl, SUFFIX);
			// If the file is missing or unreadable, info stays null and null is returned without
			// any exception.
			if (data.mFile.exists() && data.mFile.canRead()) {
				LogUtil.printTag(FILE_NAME, 0, 40,
						TAG, "[get]get cache and file canRead");
				instream = new FileInputStream(data.mFile);
				// The text comes back with a "\n" after every line, including the last, so stored
				// "a\nb" is returned as "a\nb\n".
				info = convertStreamToString(instream);
			}
			return info;
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "[put]failed to get cache info");
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e1) {
					LogUtil.printTag(FILE_NAME, 0, 20,
							TAG, "[get]stream exception ," + e1.toString());
				}
			}
		}
		// Reached only when reading threw; the exception is logged and the caller sees the same
		// null as for a cache miss.
		return null;
	}

	/**
	 * 保存缓存
	 * 
	 * @param requestUrl
	 *            请求的URL地址
	 * @param info
	 *            数据内容
	 */
	public synchronized void put(String requestUrl, String info) {
		// Strings of 15 characters or fewer are silently not stored (see isValidString).
		if (isValidString(info)) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"[put]save cache :" + requestUrl);

			// The directory is created again before each write because clearInfoCache or another
			// process may have removed its contents.
			createDirectories();
			relatedData data = new relatedData(requestUrl, SUFFIX);
			FileOutputStream ostream = null;
			try {
				data.mFile.createNewFile();
				if (data.mFile.canWrite()) {
					ostream = new FileOutputStream(data.mFile);
					// FileOutputStream truncates the file first, so this replaces any earlier
					// entry for the same key. The bytes use the platform default charset, matching
					// the reader in convertStreamToString.
					ostream.write(info.getBytes());
				}
			} catch (Exception e) {
				LogUtil.printTag(FILE_NAME, 0, 20, TAG,
						"[put]failed to save cache info:" + requestUrl);
			} finally {
				if (ostream != null) {
					try {
						ostream.close();
					} catch (IOException e1) {
						LogUtil.printTag(FILE_NAME, 0, 20,
								TAG, "[put]stream exception ,"
										+ e1.toString());
					}
				}
			}
		}
	}

	/**
	 * 保存缓存
	 * 
	 * @param hashStr
	 *            请求的url关键词地址
	 * @param dataObj
	 *            数据内容对象
	 */
	public synchronized void put(String hashStr, Object dataObj) {
		if (dataObj == null) {
			return;
		}
		createDirectories();
		// Object entries use the same name scheme and suffix as string entries, so the same key
		// overwrites either kind.
		relatedData data = new relatedData(hashStr, SUFFIX);
		ObjectOutputStream ostream = null;
		try {
			if (!data.mFile.exists()) {
				data.mFile.createNewFile();
			}
			if (data.mFile.canWrite()) {
				ostream = new ObjectOutputStream(new BufferedOutputStream(
						new FileOutputStream(data.mFile)));
				// The whole object graph is written; anything not Serializable throws, and the
				// exception is only logged. getDataObj can read back only the types listed in
				// CACHED_TYPES.
				ostream.writeObject(dataObj);
				ostream.flush();
			}
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"failed to save cache info:" + hashStr);
		} finally {
			if (ostream != null) {
				try {
					ostream.close();
				} catch (IOException e1) {
					LogUtil.printTag(FILE_NAME, 0, 20,
							TAG, "[put] stream exception ,"
									+ e1.toString());
				}
			}
		}

	}

	/**
	 * 从磁盘中获得dataobject对象
	 * 
	 * @param hasStr
	 *            关键词路径
	 * @return 返回对象
	 */
	public synchronized Object getDataObj(String hasStr) {

		ObjectInputStream instream = null;
		Object object = null;
		try {
			relatedData data = new relatedData(hasStr, SUFFIX);
			if (data.mFile.exists() && data.mFile.canRead()) {
				instream = new ObjectInputStream(new BufferedInputStream(
						new FileInputStream(data.mFile))) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// resolveClass runs for every class descriptor in the stream, including
						// nested and array types. Any name missing from the list aborts the read
						// with InvalidClassException, which the catch below turns into a null
						// result.
						if (!CACHED_TYPES.contains(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "not a cached type");
						}
						return super.resolveClass(desc);
					}
				};
				object = instream.readObject();
			}
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"[getDataObj],file operation Exception, " + e.toString());
		} finally {
			// close instream stream
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e1) {
					LogUtil.printTag(FILE_NAME, 0, 20,
							TAG, "[getDataObj],file operation Exception, "
									+ e1.toString());
				}
			}
		}
		// Null when the file is absent, unreadable, corrupt or holds an unlisted type.
		return object;
	}

	/**
	 * 删除磁盘缓存
	 * 
	 * @param requestUrl
	 *            请求的连接地址
	 */
	public synchronized void deleteFile(String requestUrl) {
		try {
			relatedData data = new relatedData(requestUrl, SUFFIX);
			if (data.mFile.exists()) {
				data.mFile.delete();
			}
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"[deleteFile] file operation Exception, " + e.toString());
		}

	}
	/**
	 * 在保持到新搜索后的关键字时会先检查是否有和新搜索的关键字是否已经存在，
	 * 如果存在，则将旧的关键字删除，而重新将旧的移动到搜索列表的第一个
	 * 如果不存在，那么将直接保持新的关键词到关键词的文件首部
	 * @param requestUrl 请求文件路径
	 * @param info 新关键词
	 */
	public synchronized void putSearchKey(String requestUrl, String info) {
		// Keeps at most six earlier keywords in the not-yet-present case.
		putSearchKey(requestUrl, info, 6);
	}
	/**
     * 保存关键词
     * @param requestUrl 请求文件路径
     * @param info 新关键词
     * @param holdernum 保持关键词数量
     */
    public synchronized void putSearchKey(String requestUrl, String info,
            int holdernum) {
        // MAX_LENGTH is an instance field, so each call replaces the limit that later calls on the
        // singleton also start from.
        MAX_LENGTH = holdernum;
        if (!TextUtils.isEmpty(info)) {
            relatedData data = null;
            createDirectories();

            data = new relatedData(requestUrl, SUFFIX);
            FileWriter writer = null;
            BufferedWriter buffWrite = null;
            FileOutputStream mFileOutputStream = null;
            try {
                if (!data.mFile.exists()) {
                    data.mFile.createNewFile();
                }
                // The writer is opened in append mode before truncation, so after the file is
                // emptied its writes land at the start of the empty file.
                writer = new FileWriter(data.mFile, true);
                buffWrite = new BufferedWriter(writer);
                StringBuffer mFilterBuffer = new StringBuffer();
                // The old list must be read before truncation. get takes the same lock again,
                // which Java's reentrant monitors allow.
                String mHistory = get(requestUrl);
                // Writing zero bytes through a fresh FileOutputStream empties the file; the full
                // list is rewritten below.
                mFileOutputStream = new FileOutputStream(data.mFile);
                mFileOutputStream.write(new String("").getBytes());
                mFileOutputStream.close();

                if (!TextUtils.isEmpty(mHistory)) {
                    String[] mArrayStrs = mHistory.split("\n");
                    int mLen = mArrayStrs.length;
                    // contains is a substring test on the whole text. When it matches, only lines
                    // exactly equal to info are dropped and no length cap is applied. Example:
                    // history "b\na\n" with info "a" gives "a\nb\n".
                    if (mHistory.contains(info)) {
                        for (int k = 0; k < mLen; k++) {
                            String mFilter = mArrayStrs[k];
                            if(!mFilter.equals(info)){
                                mFilterBuffer.append(mFilter).append("\n");
                            }
                        }
                    }else{
                        // Caps the old lines at MAX_LENGTH, and the new keyword is added on top.
                        // Example: six old lines with holdernum 6 gives mLen 6, so the file holds
                        // the new keyword plus six lines, seven in all.
                        if(mArrayStrs.length >= MAX_LENGTH){
                            mLen = MAX_LENGTH;
                        }
                        for (int k = 0; k < mLen; k++) {
                            String mFilter = mArrayStrs[k];
                            mFilterBuffer.append(mFilter).append("\n");
                        }
                    }
                }
                StringBuffer mBuffer = new StringBuffer();
                mBuffer.append(info).append("\n");
                mBuffer.append(mFilterBuffer.toString());

                // Writes the new keyword first, then the kept lines, each ending with "\n".
                buffWrite.append(mBuffer);
                buffWrite.flush();
                mFilterBuffer.delete(0, mFilterBuffer.length());
                mBuffer.delete(0, mBuffer.length());
            } catch (IOException e) {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                        "[putSearchKey] file operation Exception, " + e.toString());
            } finally {
                if (buffWrite != null) {
                    try {
                        buffWrite.close();
                    } catch (Exception e2) {
                        LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "[putSearchKey] file operation Exception, "
                                        + e2.toString());
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e3) {
                        LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "[putSearchKey] file operation Exception, "
                                        + e3.toString());
                    }
                }
                if (mFileOutputStream != null) {
                    try {
                        mFileOutputStream.close();
                    } catch (Exception e3) {
                        LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "[putSearchKey] file operation Exception, "
                                        + e3.toString());
                    }
                }
            }
        }
    }
	/**
	 * 文件缓存辅助类
	 * 
	 * 
	 * @title FsCache.java 
	 * @desc  辅助类
	 *
	 */
	private class relatedData {
		/**
		 * The cache file for one key; building it only computes the path and does not touch the
		 * disk.
		 */
		private File mFile;

		public relatedData(String requestUrl, String suffix) {
			// The name is the key's hashCode in hex plus ".cache". Example: "abc" has hashCode
			// 96354, so the file is "17862.cache". Keys with equal hashCodes share one file, and a
			// null key throws NullPointerException.
			String fileName = secondLevelCacheDir + "/"
					+ Integer.toHexString(requestUrl.hashCode()) + "." + suffix;
			mFile = new File(fileName);
		}
	}
	/** 清理缓存 */
	public int clearInfoCache() {
		int deleted = 0;
		File infoDir = new File(secondLevelCacheDir);
		File[] listInfoDir = infoDir.listFiles();
		// The count is taken before deleting, so it is the number of entries found, whether or not
		// each delete succeeds.
		deleted = listInfoDir == null ? 0 : listInfoDir.length;
		if (listInfoDir != null) {
			for (File file : listInfoDir) {
				// A delete on a subdirectory that still has contents returns false, and the result
				// is not checked.
				file.delete();
			}
		}
		return deleted;
	}

	/**
	 * 判断是否有外部存储设备sdcard
	 * 
	 * @return true | false
	 */
	private boolean isExtStorageAvailable() {
		boolean avail = false;
		String state = Environment.getExternalStorageState();
		// External storage is used only if it is both mounted and writable at the moment the
		// instance is built.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File path = Environment.getExternalStorageDirectory();
			if (path.canWrite()) {
				avail = true;
			}
		}
		return avail;
	}
	/**
	 * 计算缓存文件的大小
	 * 
	 * @return cache size in bytes
	 */
	public long calculateCacheDirectorySize() {

		long cacheSize = 0;

		File secondLevel = new File(secondLevelCacheDir);
		// calculate second level cache size
		File[] listSecondLarge = secondLevel.listFiles();
		// listFiles returns null when the directory is missing or unreadable, which gives a size
		// of 0.
		if (listSecondLarge != null) {
			for (File file : listSecondLarge) {
				// Only files directly in the directory are counted; subdirectories are skipped,
				// not walked.
				if (file.isFile()) {
					cacheSize += file.length();
				}
			}
		}
		return cacheSize;
	}
	/**
	 * 流转化为字符串方法
	 * 
	 * @param is
	 *            输入流
	 * @return 转化的字符串
	 * @throws IOException
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		// Uses the platform default charset. readLine strips "\n", "\r" and "\r\n", so line
		// endings come back as "\n".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		return sb.toString();
	}
	/**
	 * 字符串效果验证
	 * @param data
	 * @return true | false
	 */
	public static boolean isValidString(String data) {
		// The limit is strict: a string of exactly 15 characters is rejected, and 16 is accepted.
		return (data != null) && (data.length() > CACHE_MIN_SIZE);
	}
}
