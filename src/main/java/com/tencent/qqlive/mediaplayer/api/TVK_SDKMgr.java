package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.config.FileConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.report.ReportOptions;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdFactory;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdUtils;

/**
 * SDK start-up and SDK-wide settings: debug flag, app key and the licence check on it.
 */
public class TVK_SDKMgr {
	private static final String FILE_NAME = "TVK_SDKMgr.java";
	private static final String TAG = "MediaPlayerMgr";

	private static boolean mIsDebug = false;
	/**
	 * Stays "" until initSdk runs.
	 */
	private static String mAppKey = "";
	/** The reports take the app's start time once, at the first start-up. */
	private static boolean mIsReportStarted = false;

	public static void setDebugEnable(boolean isDebug) {
		mIsDebug = isDebug;
	}

	public static boolean isDebugMode() {
		return mIsDebug;
	}

	/**
	 * Starts the SDK for the app: user and device settings, the hosts from the packaged config
	 * file, the licence check on appKey, then the player and ad configuration from the server (in
	 * the background), the ad SDK's settings, and the reports. qq is the user's account number, ""
	 * when not logged in.
	 */
	public static void initSdk(Context context, String appKey, String qq) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "initSdk, appKey: " + appKey + ", qq: " + qq);
		// Stored before the check, so getAppKey returns the key even when the check refuses it.
		mAppKey = appKey;
		TencentVideo.init(context, qq);
		FileConfig.setAllConfigFromFile(context);
		AppKeyManager.checkAppKey(context, appKey);
		// Both requests run in the background, so the server configuration may not have arrived
		// when initSdk returns.
		MediaPlayerConfig.asynGetPlayerConfig();
		MediaPlayerConfig.asynGetAdConfig();
		VideoAdFactory.initAdSdk();
		// The ad settings start from an empty video info: play type 0 and vid "".
		VideoAdUtils.setAdConfig(new TVK_PlayerVideoInfo());
		// Only the first initSdk starts the reports. Later calls repeat every other step,
		// including the licence check.
		if (!mIsReportStarted) {
			mIsReportStarted = true;
			ReportOptions.init(context);
		}
	}

	/**
	 * What the licence check on the app key found.
	 */
	public static boolean isAuthorized() {
		return AppKeyManager.isAuthorized();
	}

	public static String getAppKey() {
		return mAppKey;
	}
}
