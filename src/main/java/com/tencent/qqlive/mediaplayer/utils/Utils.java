/*
 * Static helpers for the player: lenient string-to-number parsing with defaults, version and
 * build-number parsing, cookie lookup, timestamps, percentage sampling, and loading asset images
 * as drawables. getAppVersion and getBuildNumber store their first result in static fields and
 * return it on every later call.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	private static String DOT = "\\.";
	/**
	 * Cache for getAppVersion; empty means not yet computed.
	 */
	private static String appVersion = "";
	/**
	 * Cache for getBuildNumber; -1 means not yet computed, so a computed 0 is cached too.
	 */
	private static int buildNum = -1;

	/**
	 * Null, empty or unparsable input yields defaultValue, e.g. optInt("12a", 5) gives 5; parseInt
	 * does not trim, so " 12" also falls back.
	 */
	public static int optInt(String value, int defaultValue) {
		int result = 0;
		try {
			if (!TextUtils.isEmpty(value)) {
				result = Integer.parseInt(value);
			} else {
				result = defaultValue;
			}
		} catch (NumberFormatException e) {
			LogUtil.e(TAG, e);
			result = defaultValue;
		}
		return result;
	}

	public static long optLong(String value, long defaultValue) {
		long result = 0;
		try {
			if (!TextUtils.isEmpty(value)) {
				result = Long.parseLong(value);
			} else {
				result = defaultValue;
			}
		} catch (NumberFormatException e) {
			LogUtil.e(TAG, e);
			result = defaultValue;
		}
		return result;
	}

	public static double optDouble(String value, double defaultValue) {
		double result = 0;
		try {
			if (!TextUtils.isEmpty(value)) {
				result = Double.parseDouble(value);
			} else {
				result = defaultValue;
			}
		} catch (NumberFormatException e) {
			LogUtil.e(TAG, e);
			result = defaultValue;
		}
		return result;
	}

	public static int LINE_NO() {
		return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}
	
	public static String FILE_NAME() {
		return Thread.currentThread().getStackTrace()[2].getFileName();
	}
	
	/**
	 * 根据版本号获取前三位的版本号
	 * 
	 * @param version
	 * @return
	 */
	public static String getAppVersion(String version) {
		// Once set, the cached value is returned whatever version is passed later.
		if (!TextUtils.isEmpty(appVersion)) {
			return appVersion;
		}

		String result = "0.0.0";
		if (!TextUtils.isEmpty(version)) {
			String[] versionStrings = version.split(DOT);
			if (versionStrings != null && versionStrings.length == 4) {
				result = version.substring(0, version.lastIndexOf("."));
			} else {
				result = version;
			}
		}
		appVersion = result;
		return result;
	}

	/**
	 * 获取后面的build号
	 * 
	 * @param version
	 * @return
	 */
	public static int getBuildNumber(String version) {
		if (-1 != buildNum) {
			return buildNum;
		}

		int buildNum = 0;
		if (!TextUtils.isEmpty(version)) {
			String[] versionStrings = version.split(DOT);
			if (versionStrings != null && versionStrings.length == 4) {
				try {
					buildNum = Integer.parseInt(versionStrings[3]);
				} catch (NumberFormatException exception) {
				} catch (Exception e) {
				}
			}
		}
		Utils.buildNum = buildNum;
		return buildNum;
	}

	/**
	 * 
	* 从cookies里面得到抓取的数据
	* 例如：String equip_id = Util.getValFromCookie(cookie, "EQID"); 中的equip_id的值是cookie中EQID=等号后的 
	*
	* @param cookie
	* @param key
	* @return
	 */
	public static String getValFromCookie(String cookie, String key) {
		String value = null;
		if (!TextUtils.isEmpty(cookie)) {
			// Spaces are removed first, so with key EQID, "EQID=abc; uin=1" is searched as
			// "EQID=abc;uin=1" and yields "abc".
			String cookieStr = cookie.replace(" ", "");
			if (!TextUtils.isEmpty(cookieStr)) {
				String[] keyEQValPairs = cookieStr.split(";");
				for (int i = 0; i < keyEQValPairs.length; i++) {
					String[] keyValPair = keyEQValPairs[i].split("=");
					// Only entries with exactly one '=' count, so a value containing '=' is
					// skipped; the key matches case-insensitively, the first match wins, and no
					// match returns null.
					if (2 == keyValPair.length
							&& keyValPair[0].equalsIgnoreCase(key)) {
						value = keyValPair[1];
						break;
					}
				}
			}
		}
		return value;
	}

	public static String getCurrentDate(){
		// Each call creates its own formatter, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		String date = sDateFormat.format(new Date());
		return date;
	}
	
	/**
	 * 按sample判断决定是否允许某操作。
	 * @param sample
	 * @return true：允许；false:不允许
	 */
	public static boolean isAllowBySample(int sample){
		boolean bAllow = false ;
		// sample is a percentage: 0 never allows, 100 always allows, and values outside 0..100 are
		// logged and refused.
		if (0 <= sample && 100 >= sample) {
			if (0 != sample) {
				if (100 == sample){
					bAllow = true ;
				}else{
					// randomNum lies in 0..99, so sample 30 allows 30 of the 100 values (0..29),
					// about a 30% chance.
					int randomNum = (int)(Math.random() * 100);
					LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[isAllowBySample] randomNum = " + randomNum);
					//sample为0-100,
					bAllow = randomNum < sample ;
				}	
			}// sample == 0：不允许执行
		} else {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "[isAllowBySample] the sample is illegal, +sample = " + sample);
		} 
		return bAllow ;
	}//end of isAllowBySample
	
	// 定义"清晰度";(蓝光) ==>> "清晰度"  (蓝光)
	public static String convertDefnName(String defn){
		String convertDefnName = "";
		if(!TextUtils.isEmpty(defn)){
			convertDefnName = defn.replace(";(", "  ").replace(")", "");
		}
		return convertDefnName;
	}
	
	public enum DIRECTORY {
		COMMON, CONTROLLERBASE, RECOMMOND, DLNA
	}
	
	private static final String COMMON = "Common/";
	private static final String CONTROLLERBASE = "ControllerBase/";
	private static final String RECOMMEND = "Recommend/";
	private static final String DLNA = "Dlna/";
	
	public static String getDirectory(DIRECTORY dir) {
		// A null or unlisted value maps to "", so the file is looked up at the assets root.
		return dir == DIRECTORY.COMMON ? COMMON
				: dir == DIRECTORY.CONTROLLERBASE ? CONTROLLERBASE
						: dir == DIRECTORY.RECOMMOND ? RECOMMEND
								: dir == DIRECTORY.DLNA ? DLNA : "";
	}
	
	public static Drawable DRAWABLEFROMASSETS(String filename,DIRECTORY dir, Context mContext, float scale) {
		if (mContext == null || TextUtils.isEmpty(filename)) {
			return null;
		}

		Drawable TClass = null;
		Bitmap TBitmap = null;
		try {
			TBitmap = BitmapFactory.decodeStream(mContext.getAssets().open(getDirectory(dir) + filename));

			if (null != TBitmap) {
				// A nine-patch name with a valid chunk returns a NinePatchDrawable at once and is
				// never scaled.
				if (filename.indexOf(".9.png") > 0 || filename.indexOf(".9.PNG") > 0) {
					byte[] chunck = TBitmap.getNinePatchChunk();

					if (NinePatch.isNinePatchChunk(chunck)) {
						return new NinePatchDrawable(mContext.getResources(), TBitmap,chunck, new Rect(), null);
					}
				}
			}
			// Sizes are truncated: a 200x101 bitmap at scale 1.5 becomes 300x151.
			if (1.0f != scale && null != TBitmap) {
				int height = (int) (TBitmap.getHeight() * scale);
				int width = (int) (TBitmap.getWidth() * scale);

				Bitmap tempBitmap = Bitmap.createScaledBitmap(TBitmap, width,
						height, true);
				// createScaledBitmap can return its source, so the original is recycled only when
				// a new bitmap replaced it.
				if (tempBitmap != TBitmap) {
					TBitmap.recycle();
					TBitmap = tempBitmap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Errors during scaling are caught, so the bitmap TBitmap still holds is wrapped anyway.
		if (null != TBitmap) {
			TClass = new BitmapDrawable(mContext.getResources(), TBitmap);
		}
		return TClass;
	}
	
    private static final String TAG = "Utils";
	private static final String FILE_NAME = "Utils.java";
}
