/*
 * Declares the contract for grabbing one video frame at a given position: a capture call returns a
 * job ID, and the outcome arrives later through the listener tagged with that same ID.
 */
package com.tencent.qqlive.mediaplayer.screenshot;

import android.graphics.Bitmap;

public interface IPlayerImageCapture {

	public interface CaptureMediaImageListener {
		void onCaptureSucceed(int jobID, long capPosition, int width, int height, Bitmap bitmap, int costTime);

		void onCaptureFailed(int jobID, int errCode);
	}

	final int CAPTURE_SUCCESS = 1;
	final int CAPTURE_FAILED = 2;

	final int CAPTURE_PARAMS_ERROR = 1;
	final int CAPTURE_GET_ERROR = 2;
	final int CAPTURE_COMPRESS_ERROR = 3;
	final int CAPTURE_OTHER_ERROR = 4;
	
	int CaptureImageWithPosition(CaptureMediaImageListener imageListener, String url, int avFormat, long capPosition, int outputScale, int defFormat, int maxCapTime);

	int stopCaptureImage();
}
