package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerBaseFactory;
import com.tencent.qqlive.mediaplayer.screenshot.IPlayerImageCapture;
import com.tencent.qqlive.mediaplayer.screenshot.PlayerImageCaptureFactory;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Timer;

/**
 * Plays one video at a time through an IPlayerBase and turns the player's handler messages into
 * listener callbacks on the main thread. While playing, a timer checks every second for stalls.
 */
public class MediaPlayerManager implements TVK_IMediaPlayer {
	private static final String FILE_NAME = "MediaPlayerManager.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * Error models, the two the error view tells apart: 101 "load failed, try again later" for
	 * anything the player reports (the code range, 1000s system player or 2000s self player, is
	 * in what), 102 "not available for playing" when the video cannot be played at all.
	 */
	private static final int ERR_MODEL_PLAYER = 101;
	private static final int ERR_MODEL_VIDEO_INFO = 102;
	private static final int ERR_NO_VIDEO_INFO_PATH = 1;

	private static final int PLAY_TYPE_URL = 4;
	private static final int AV_FORMAT_DEFAULT = 0;
	private static final long TIMER_PERIOD_MS = 1000;

	private Context mContext = null;
	private IVideoViewBase mVideoView = null;
	private ListenerManager mListenerManager = new ListenerManager();
	private EventHandler mEventHandler = new EventHandler(Looper.getMainLooper());

	private volatile IPlayerBase mPlayer = null;
	private String mPlayUrl = null;
	/**
	 * True once the player was stopped or ended itself (completion, error, permission timeout):
	 * the system player has then released itself, and stopping it again would block for 2.5 s.
	 */
	private volatile boolean mIsPlayerStopped = true;

	private final Object mTimerLock = new Object();
	private Timer mTimer = null;
	/** Between the player's own 21 and 22. */
	private volatile boolean mIsPlayerBuffering = false;
	/** checkBuffing sent 21 and owes a 22. */
	private volatile boolean mIsStallReported = false;
	private long mLastTickPosition = -1;

	public MediaPlayerManager(Context context, IVideoViewBase videoView) {
		mContext = context;
		mVideoView = videoView;
	}

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IPlayerBase.PLAYER_BASE_PREPARED:
				mListenerManager.onVideoPrepared(MediaPlayerManager.this);
				break;
			case IPlayerBase.PLAYER_BASE_COMPLETE:
				onPlayerEnded();
				mListenerManager.onCompletion(MediaPlayerManager.this);
				break;
			case IPlayerBase.PLAYER_BASE_SEEK_COMPLETED:
				mListenerManager.onSeekComplete(MediaPlayerManager.this);
				break;
			case IPlayerBase.PLAYER_BASE_SIZE_CHANGE:
				mListenerManager.onVideoSizeChanged(MediaPlayerManager.this, msg.arg1, msg.arg2);
				break;
			case IPlayerBase.PLAYER_BASE_PERMISSION_TIMEOUT:
				onPlayerEnded();
				mListenerManager.onPermissionTimeout(MediaPlayerManager.this);
				break;
			case IPlayerBase.PLAYER_BASE_INFO_START_BUFFERING:
				mIsPlayerBuffering = true;
				if (mIsStallReported) {
					// checkBuffing already told the listeners; the player's 22 ends it.
					mIsStallReported = false;
					break;
				}
				mListenerManager.onInfo(MediaPlayerManager.this, msg.what, infoExtra(msg));
				break;
			case IPlayerBase.PLAYER_BASE_INFO_ENDOF_BUFFERING:
				mIsPlayerBuffering = false;
				mListenerManager.onInfo(MediaPlayerManager.this, msg.what, infoExtra(msg));
				break;
			default:
				if (msg.what >= IPlayerBase.PLAYER_BASE_ERR_SYSPLAYER_UNKNOW) {
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, "player error: " + msg.what + ", position: " + msg.arg1);
					onPlayerEnded();
					mListenerManager.onError(MediaPlayerManager.this, ERR_MODEL_PLAYER, msg.what, msg.arg1,
							errorDetail(msg), null);
				} else if (msg.what >= IPlayerBase.PLAYER_BASE_INFO_UNKNOW
						&& msg.what <= IPlayerBase.PLAYER_BASE_INFO_TCP_CONNECT_TIME) {
					mListenerManager.onInfo(MediaPlayerManager.this, msg.what, infoExtra(msg));
				} else {
					LogUtil.printTag(FILE_NAME, 0, 20, TAG, "unknown player message: " + msg.what);
				}
				break;
			}
		}
	}

	/**
	 * The redirect address (27) comes as a String in obj; the other info codes carry arg1.
	 */
	private static Object infoExtra(Message msg) {
		return msg.obj != null ? msg.obj : Integer.valueOf(msg.arg1);
	}

	/**
	 * System-player errors carry the state the player was in as arg2.
	 */
	private static String errorDetail(Message msg) {
		if (msg.what <= IPlayerBase.PLAYER_BASE_ERR_SYSPLAYER_OPEN_GENERAL_EXCEPTION && msg.arg2 >= 0
				&& msg.arg2 < IPlayerBase.PlayerState.values().length) {
			return "previous state: " + IPlayerBase.PlayerState.values()[msg.arg2];
		}
		return null;
	}

	private void onPlayerEnded() {
		mIsPlayerStopped = true;
		stopTimer();
	}

	@Override
	public void setOnPreAdListener(OnPreAdListener listener) {
		mListenerManager.addOnPreAdListener(listener);
	}

	@Override
	public void setOnMidAdListener(OnMidAdListener listener) {
		mListenerManager.addOnMidAdListener(listener);
	}

	@Override
	public void setOnPostrollAdListener(OnPostrollAdListener listener) {
		mListenerManager.addOnPostrollAdListener(listener);
	}

	@Override
	public void setOnAdClickedListener(OnAdClickedListener listener) {
		mListenerManager.addOnAdClickedListener(listener);
	}

	@Override
	public void setOnVideoPreparingListener(OnVideoPreparingListener listener) {
		mListenerManager.addOnVideoPreparingListener(listener);
	}

	@Override
	public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
		mListenerManager.addOnVideoPreparedListener(listener);
	}

	@Override
	public void setOnNetVideoInfoListener(OnNetVideoInfoListener listener) {
		mListenerManager.addOnNetVideoInfoListener(listener);
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mListenerManager.addOnCompletionListener(listener);
	}

	@Override
	public void setOnPermissionTimeoutListener(OnPermissionTimeoutListener listener) {
		mListenerManager.addOnPermissionTimeoutListener(listener);
	}

	@Override
	public void setOnCaptureImageListener(OnCaptureImageListener listener) {
		mListenerManager.addOnCaptureImageListener(listener);
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mListenerManager.addOnErrorListener(listener);
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mListenerManager.addOnInfoListener(listener);
	}

	@Override
	public void openMediaPlayerByUrl(Context context, String url, long startPositionMilsec, long skipEndMilsec,
			TVK_PlayerVideoInfo videoInfo) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "openMediaPlayerByUrl, url: " + url + ", start: "
				+ startPositionMilsec + ", skipEnd: " + skipEndMilsec);
		stopTimer();
		stopPlayer();
		mListenerManager.onVideoPreparing(this);

		mPlayUrl = url;
		mIsPlayerBuffering = false;
		mPlayer = PlayerBaseFactory.CreateSystemMediaPlayer(context, mEventHandler, mVideoView);
		mIsPlayerStopped = false;
		try {
			mPlayer.openPlayerByURL(url, null, PLAY_TYPE_URL, AV_FORMAT_DEFAULT, startPositionMilsec,
					skipEndMilsec, false);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "openMediaPlayerByUrl failed: " + e.toString());
			// Reported like the player's own open failures: position, previous state IDLE.
			mEventHandler.obtainMessage(IPlayerBase.PLAYER_BASE_ERR_SYSPLAYER_OPEN_GENERAL_EXCEPTION,
					(int) startPositionMilsec, IPlayerBase.PlayerState.IDLE.ordinal()).sendToTarget();
		}
	}

	@Override
	public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
			String definition, long startPositionMilsec, long skipEndMilsec) {
		// Video id → play URL: issue 3.
		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "openMediaPlayer, vid: "
				+ (videoInfo != null ? videoInfo.getVid() : null) + ", definition: " + definition
				+ ": no video-info path yet");
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				mListenerManager.onGetVideoPlayUrlFailed(MediaPlayerManager.this);
				mListenerManager.onError(MediaPlayerManager.this, ERR_MODEL_VIDEO_INFO, ERR_NO_VIDEO_INFO_PATH, 0,
						"no video-info path yet", null);
			}
		});
	}

	@Override
	public void start() {
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "start, no open player");
			return;
		}
		try {
			player.start();
			startTimer();
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "start: " + e.toString());
		}
	}

	@Override
	public void pause() {
		stopTimer();
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped) {
			return;
		}
		try {
			player.pause();
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "pause: " + e.toString());
		}
	}

	@Override
	public void stop() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "stop");
		stopTimer();
		stopPlayer();
	}

	/**
	 * The player is kept, so duration and position stay readable after stop.
	 */
	private void stopPlayer() {
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped) {
			return;
		}
		mIsPlayerStopped = true;
		try {
			player.stop();
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "stop: " + e.toString());
		}
	}

	@Override
	public void release() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "release");
		stopTimer();
		stopPlayer();
		mPlayer = null;
		mPlayUrl = null;
		mListenerManager.release();
	}

	@Override
	public void seekTo(int positionMilsec) {
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped) {
			return;
		}
		try {
			player.seekTo(positionMilsec, IPlayerBase.PLAYER_SEEK_MODE_TIMESTAMP);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "seekTo: " + e.toString());
		}
	}

	@Override
	public long getCurrentPostion() {
		IPlayerBase player = mPlayer;
		return player != null ? player.getCurrentPostion() : 0;
	}

	@Override
	public long getDuration() {
		IPlayerBase player = mPlayer;
		return player != null ? player.getDuration() : 0;
	}

	@Override
	public int getVideoWidth() {
		IPlayerBase player = mPlayer;
		return player != null ? player.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight() {
		IPlayerBase player = mPlayer;
		return player != null ? player.getVideoHeight() : 0;
	}

	@Override
	public int getBufferPercent() {
		IPlayerBase player = mPlayer;
		return player != null ? player.getBufferPercent() : 0;
	}

	@Override
	public void switchDefinition(String definition) {
		// Reopen in another definition: issue 3.
		LogUtil.printTag(FILE_NAME, 0, 20, TAG, "switchDefinition: " + definition + ", not available");
	}

	@Override
	public void setVideoScaleParam(int offsetX, int offsetY, float scale) {
		if (mVideoView != null) {
			mVideoView.setScaleParam(offsetX, offsetY, scale);
		}
	}

	@Override
	public void setXYaxis(int type) {
		if (mVideoView != null) {
			mVideoView.setXYaxis(type);
		}
	}

	/**
	 * Captures the frame at the current position from the URL being played; the result reaches
	 * the OnCaptureImageListener on the main thread.
	 */
	@Override
	public int captureImageInTime(int width, int height) throws IllegalStateException, IllegalArgumentException,
			IllegalAccessException {
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped || TextUtils.isEmpty(mPlayUrl)) {
			throw new IllegalStateException("no capture for this player");
		}
		long position = player.getCurrentPostion();
		if (width <= 0 || height <= 0) {
			width = player.getVideoWidth();
			height = player.getVideoHeight();
		}
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "captureImageInTime, width: " + width + ", height: " + height
				+ ", position: " + position);

		IPlayerImageCapture imageCapture = PlayerImageCaptureFactory.CreatePlayerImageCaptrue(mContext);
		if (imageCapture == null) {
			throw new IllegalAccessException("Device not support");
		}
		int id = imageCapture.CaptureImageWithPosition(mCaptureListener, mPlayUrl, AV_FORMAT_DEFAULT, position,
				width, height, MediaPlayerConfig.PlayerConfig.post_seek_search_range);
		if (id < 0) {
			throw new IllegalAccessException("capture could not start: " + id);
		}
		return id;
	}

	/**
	 * Capture results come on the capture thread and are handed to the main thread.
	 */
	private IPlayerImageCapture.CaptureMediaImageListener mCaptureListener = new IPlayerImageCapture.CaptureMediaImageListener() {
		@Override
		public void onCaptureSucceed(final int id, long position, final int width, final int height,
				final Bitmap bitmap, int costTime) {
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					mListenerManager.onCaptureImageSucceed(MediaPlayerManager.this, id, width, height, bitmap);
				}
			});
		}

		@Override
		public void onCaptureFailed(final int id, final int errCode) {
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					mListenerManager.onCaptureImageFailed(MediaPlayerManager.this, id, errCode);
				}
			});
		}
	};

	@Override
	public void startPlayDanmu() {
		// Nothing to start without the danmaku module.
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "startPlayDanmu");
	}

	@Override
	public void stopPlayDanmu() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "stopPlayDanmu");
	}

	/**
	 * No ads in this build.
	 */
	public boolean isPlayingAD() {
		return false;
	}

	private void startTimer() {
		synchronized (mTimerLock) {
			if (mTimer == null) {
				mLastTickPosition = -1;
				PlayerTimerTask task = new PlayerTimerTask(this);
				task.setVisible(true);
				mTimer = new Timer("MediaPlayerManager.startTimer");
				mTimer.schedule(task, TIMER_PERIOD_MS, TIMER_PERIOD_MS);
			}
		}
	}

	/**
	 * A stall reported by checkBuffing is closed with 22, so no listener is left waiting.
	 */
	private void stopTimer() {
		synchronized (mTimerLock) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		if (mIsStallReported) {
			mIsStallReported = false;
			postInfo(IPlayerBase.PLAYER_BASE_INFO_ENDOF_BUFFERING, getCurrentPostion());
		}
	}

	private void postInfo(final int what, final long position) {
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				mListenerManager.onInfo(MediaPlayerManager.this, what, Integer.valueOf((int) position));
			}
		});
	}

	/**
	 * Timer thread. A position that has not moved since the last tick while playing is a stall,
	 * reported as 21 unless the player already reports buffering; 22 follows when it moves again.
	 * Position 0 (nothing shown yet) and the end of the video do not count.
	 */
	void checkBuffing() {
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped || mIsPlayerBuffering) {
			mLastTickPosition = -1;
			return;
		}
		long position = player.getCurrentPostion();
		long duration = player.getDuration();
		boolean stalled = position > 0 && position == mLastTickPosition && (duration <= 0 || position < duration);
		if (stalled && !mIsStallReported) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing, stalled at " + position);
			mIsStallReported = true;
			postInfo(IPlayerBase.PLAYER_BASE_INFO_START_BUFFERING, position);
		} else if (!stalled && mIsStallReported) {
			mIsStallReported = false;
			postInfo(IPlayerBase.PLAYER_BASE_INFO_ENDOF_BUFFERING, position);
		}
		mLastTickPosition = position;
	}

	void checkNetworkSpeed() {
		// Neither player exposes downloaded bytes or a download rate, so there is nothing to measure.
	}

	void dealPreLoad() {
		// Nothing to preload: a URL has no next video, and next vids need the video-info path (issue 3).
	}
}
