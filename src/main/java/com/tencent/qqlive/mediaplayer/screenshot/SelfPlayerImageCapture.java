/*
 * Captures frames through the native player. A capture first asks PlayerNative for a job ID, then
 * starts the capture under that ID, and the listener handed to the native side reports the result.
 * The last job ID is kept in capID so stopCaptureImage can cancel it, and one shared instance
 * serves every caller.
 */
package com.tencent.qqlive.mediaplayer.screenshot;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

public class SelfPlayerImageCapture implements IPlayerImageCapture{
	private static final String TAG = "MediaPlayerMgr";
	private static SelfPlayerImageCapture gInstance = null;
    private static final String FILE_NAME = "SelfPlayerImageCapture.java";
	private Context mContext = null; 
	private PlayerNative mNativePlayer = null; 
	private int capID;
	
	public static SelfPlayerImageCapture GetImageCaptureInstance(Context context) {
		if (gInstance == null) {
			gInstance = new SelfPlayerImageCapture(context);
		}

		return gInstance;
	}
	
	private SelfPlayerImageCapture(Context context) {
		mContext = context.getApplicationContext();
		mNativePlayer = PlayerNative.GetPlayerInstance(context);
		capID = -1;
	}

	@Override
	public int CaptureImageWithPosition(
			final CaptureMediaImageListener imageListener, String url, int avFormat,
			long capPosition, int outputScale, int defFormat, int maxCapTime) {
		int ret = -100;
		if (mNativePlayer == null) {
			mNativePlayer = PlayerNative.GetPlayerInstance(mContext);
			if (mNativePlayer == null) {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CaptureImageWithPosition, get player instance failed");
				return ret;
			}
		}
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CaptureImageWithPosition, position: " + capPosition + ", width: " + outputScale + ", height: " + defFormat);
		// Locks the shared native player so another thread cannot slip its own init between this
		// init and the capture that uses its ID.
		synchronized (mNativePlayer) {
			ret = mNativePlayer.InitImageCapture(imageListener, url, avFormat);
			// A negative ID maps to -200, distinct from -100 for no native player; a failed
			// captureImage below returns its own negative code instead.
			if (ret < 0) {
				ret = -200;
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CaptureImageWithPosition, apply id failed");
				return ret;
			}
			capID = ret;
			ret = mNativePlayer.captureImage(capID, capPosition, outputScale, defFormat, "", maxCapTime);
			if (ret < 0) {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CaptureImageWithPosition, captureImage failed, id: " + capID);
				return ret;
			}
		}
		ret = capID;

		return ret;
	}

	@Override
	public int stopCaptureImage() {
		int ret = -1;
		
		if (mNativePlayer != null) {
			if (capID >= 0) {
				ret = mNativePlayer.stopCaptureImageByID(capID);
				if (ret < 0) {
					ret = -1;
					LogUtil.printTag(FILE_NAME, 0, 40, TAG, "stopCaptureImage, stopCaptureImage failed, id: " + capID);
				}
				// capID is cleared even when the native stop fails, so a second stop returns -1
				// without calling native code.
				capID = -1;
			}
		}

        return ret;
	}
}
