/*
 * Picks the image-capture implementation for the device: the self-player one when PlayerStrategy
 * reports it available, otherwise the system retriever one on API 14 or later, else null.
 */
package com.tencent.qqlive.mediaplayer.screenshot;

import android.content.Context;
import android.os.Build;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;

public class PlayerImageCaptureFactory {
	public static IPlayerImageCapture CreatePlayerImageCaptrue(Context ctx) {
		if (PlayerStrategy.isSelfPlayerAvailable(ctx)) {
			return SelfPlayerImageCapture.GetImageCaptureInstance(ctx);
		} else if (Build.VERSION.SDK_INT >= 14) {
			return SysPlayerImageCapture.GetImageCaptureInstance(ctx);
		} else {
			return null;
		}
	}
}
