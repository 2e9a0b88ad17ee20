package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

/**
 * SDK-wide settings: debug flag, app context and app key.
 */
public class TVK_SDKMgr {
	private static final String FILE_NAME = "TVK_SDKMgr.java";
	private static final String TAG = "MediaPlayerMgr";

	private static boolean mIsDebug = false;
	private static Context mContext = null;
	private static String mAppKey = "";

	public static void setDebugEnable(boolean isDebug) {
		mIsDebug = isDebug;
	}

	public static boolean isDebugMode() {
		return mIsDebug;
	}

	/**
	 * Keeps the application context and the app key; qq is the user's account number.
	 */
	public static void initSdk(Context context, String appKey, String qq) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "initSdk, appKey: " + appKey + ", qq: " + qq);
		mContext = context != null ? context.getApplicationContext() : null;
		mAppKey = appKey;
	}

	public static boolean isAuthorized() {
		// The app key check answers this: issue 3.
		return false;
	}

	public static String getAppKey() {
		return mAppKey;
	}
}
