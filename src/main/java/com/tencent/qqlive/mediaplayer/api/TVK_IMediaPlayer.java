package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The player as the app sees it. Player events reach the listeners on the main thread;
 * onVideoPreparing comes on the thread that opens.
 */
public interface TVK_IMediaPlayer {

	public interface OnPreAdListener {
		void onPreAdPreparing(TVK_IMediaPlayer mpImpl);

		void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration);
	}

	public interface OnMidAdListener {
		/**
		 * countDownMilsec is in milliseconds.
		 */
		void onMidAdStartCountdown(TVK_IMediaPlayer mpImpl, long countDownMilsec, long adDuration);

		void onMidAdEndCountdown(TVK_IMediaPlayer mpImpl, long adDuration);

		void onMidAdPlayCompleted(TVK_IMediaPlayer mpImpl);
	}

	public interface OnPostrollAdListener {
		void onPostrollAdPreparing(TVK_IMediaPlayer mpImpl);

		void onPostrollAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration);
	}

	public interface OnAdClickedListener {
		void onAdReturnClick(TVK_IMediaPlayer mpImpl);

		void onAdSkipClick(TVK_IMediaPlayer mpImpl, boolean isCopyRightForWarner);

		void onAdFullScreenClick(TVK_IMediaPlayer mpImpl);

		void onAdExitFullScreenClick(TVK_IMediaPlayer mpImpl);

		void onAdWarnerTipClick(TVK_IMediaPlayer mpImpl);

		void onLandingViewClosed(TVK_IMediaPlayer mpImpl);
	}

	/**
	 * This is the one callback that comes on the thread that opens, not on the main thread. Code
	 * here that touches views must post to the main thread.
	 */
	public interface OnVideoPreparingListener {
		void onVideoPreparing(TVK_IMediaPlayer mpImpl);
	}

	public interface OnVideoPreparedListener {
		void onVideoPrepared(TVK_IMediaPlayer mpImpl);
	}

	public interface OnNetVideoInfoListener {
		void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo netVideoInfo);
	}

	public interface OnCompletionListener {
		void onCompletion(TVK_IMediaPlayer mpImpl);
	}

	public interface OnPermissionTimeoutListener {
		void onPermissionTimeout(TVK_IMediaPlayer mpImpl);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(TVK_IMediaPlayer mpImpl);
	}

	public interface OnGetVideoPlayUrlListener {
		void onGetVideoPlayUrl(TVK_IMediaPlayer mpImpl, String playUrl);

		void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mpImpl);
	}

	public interface OnCaptureImageListener {
		void onCaptureImageSucceed(TVK_IMediaPlayer mpImpl, int id, int width, int height, Bitmap bitmap);

		void onCaptureImageFailed(TVK_IMediaPlayer mpImpl, int id, int errCode);
	}

	/**
	 * model is the error category (101 the player failed, 102 the video cannot be played), what
	 * the code, extra the play position in ms when the error happened.
	 */
	public interface OnErrorListener {
		/**
		 * extra carries a play position, not an error detail. For example, 12000 means the error
		 * happened 12 s into the video.
		 */
		boolean onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String detailInfo, Object info);
	}

	/**
	 * what is an IPlayerBase info code, e.g. 21 buffering started, 22 buffering ended.
	 */
	public interface OnInfoListener {
		boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object extra);
	}

	public interface OnLogoPositonlistener {
		/**
		 * The size order here is height, width, the reverse of onVideoSizeChanged(width, height).
		 */
		void onLogoPosition(TVK_IMediaPlayer mpImpl, int x, int y, int height, int width, boolean isShow);

		void onOriginalLogoPosition(TVK_IMediaPlayer mpImpl, int x, int y, int height, int width, boolean isShow);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TVK_IMediaPlayer mpImpl, int width, int height);
	}

	public interface OnControllerClickListener {
		/**
		 * This callback gets the recommended video, while the other clicks get the video being
		 * played.
		 */
		void onReopenClick(TVK_NetVideoInfo.RecommadInfo recommadInfo);

		void onAttationClick(TVK_PlayerVideoInfo videoInfo);

		void onBackClick(TVK_PlayerVideoInfo videoInfo);

		void onCacheClick(TVK_PlayerVideoInfo videoInfo);

		void onBackOnFullScreenClick(TVK_PlayerVideoInfo videoInfo);
	}

	public interface DanmuCallback {
	}

	void setOnPreAdListener(OnPreAdListener listener);

	void setOnMidAdListener(OnMidAdListener listener);

	void setOnPostrollAdListener(OnPostrollAdListener listener);

	void setOnAdClickedListener(OnAdClickedListener listener);

	void setOnVideoPreparingListener(OnVideoPreparingListener listener);

	void setOnVideoPreparedListener(OnVideoPreparedListener listener);

	void setOnNetVideoInfoListener(OnNetVideoInfoListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnPermissionTimeoutListener(OnPermissionTimeoutListener listener);

	void setOnCaptureImageListener(OnCaptureImageListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnInfoListener(OnInfoListener listener);

	/**
	 * Told of the clicks in the player's own controls (a display view that is a ViewGroup).
	 */
	void setOnControllerClickListener(OnControllerClickListener listener);

	/**
	 * Plays url as it is (play type 4).
	 */
	void openMediaPlayerByUrl(Context context, String url, long startPositionMilsec, long skipEndMilsec,
			TVK_PlayerVideoInfo videoInfo);

	/**
	 * Plays the video named by videoInfo's vid in the given definition.
	 */
	void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
			long startPositionMilsec, long skipEndMilsec);

	void start();

	void pause();

	void stop();

	/**
	 * Stops playback and drops the player and every listener.
	 */
	void release();

	/**
	 * The position is an int of milliseconds, capped at 2147483647 (about 24.8 days).
	 * getCurrentPostion and getDuration return long.
	 */
	void seekTo(int positionMilsec);

	long getCurrentPostion();

	long getDuration();

	int getVideoWidth();

	int getVideoHeight();

	int getBufferPercent();

	void switchDefinition(String definition);

	void setVideoScaleParam(int offsetX, int offsetY, float scale);

	void setXYaxis(int type);

	/**
	 * Starts a capture of the current frame; the result goes to the OnCaptureImageListener with
	 * the returned id. A width or height of 0 or less means the video's own size.
	 */
	int captureImageInTime(int width, int height) throws IllegalStateException, IllegalArgumentException,
			IllegalAccessException;

	void startPlayDanmu();

	void stopPlayDanmu();
}
