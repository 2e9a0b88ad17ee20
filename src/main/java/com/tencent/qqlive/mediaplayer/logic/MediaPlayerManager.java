package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.live.IGetLiveInfo;
import com.tencent.qqlive.mediaplayer.live.LiveGetInfo_V5;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerBaseFactory;
import com.tencent.qqlive.mediaplayer.screenshot.IPlayerImageCapture;
import com.tencent.qqlive.mediaplayer.screenshot.PlayerImageCaptureFactory;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.List;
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
	private static final int ERR_PLAY_MANAGER_REFUSED = -2;
	private static final int ERR_NO_PLAY_URL = -3;

	private static final int PLAY_TYPE_LIVE = 1;
	private static final int PLAY_TYPE_VOD = 2;
	private static final int PLAY_TYPE_URL = 4;
	private static final String PLAYER_SYSTEM = "system";
	private static final int AV_FORMAT_DEFAULT = 0;
	private static final long TIMER_PERIOD_MS = 1000;

	private Context mContext = null;
	private IVideoViewBase mVideoView = null;
	private ListenerManager mListenerManager = new ListenerManager();
	private EventHandler mEventHandler = new EventHandler(Looper.getMainLooper());

	private volatile IPlayerBase mPlayer = null;
	private String mPlayUrl = null;

	/** The last open by video id, for switchDefinition; answers of earlier requests are dropped. */
	private TVK_UserInfo mUserInfo = null;
	private TVK_PlayerVideoInfo mPlayerVideoInfo = null;
	private long mStartPositionMilsec = 0;
	private long mSkipEndMilsec = 0;
	private int mRequestId = 0;
	private IPlayManager mPlayManager = null;
	private int mPlayId = 0;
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
		closeCurrent();
		mListenerManager.onVideoPreparing(this);
		openPlayer(context, url, null, PLAY_TYPE_URL, startPositionMilsec, skipEndMilsec);
	}

	/**
	 * Plays a video by its id: live (play type 1) through the live CGI, on demand through the play
	 * manager's video-info request. The listeners hear onNetVideoInfo and onGetVideoPlayUrl, or
	 * onGetVideoPlayUrlFailed then onError, before the URL is played.
	 */
	@Override
	public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
			String definition, long startPositionMilsec, long skipEndMilsec) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "openMediaPlayer, vid: " + videoInfo.getVid() + ", type: "
				+ videoInfo.getPlayType() + ", definition: " + definition + ", start: " + startPositionMilsec);
		closeCurrent();
		mListenerManager.onVideoPreparing(this);
		mContext = context;
		mUserInfo = userInfo;
		mPlayerVideoInfo = videoInfo;
		mStartPositionMilsec = startPositionMilsec;
		mSkipEndMilsec = skipEndMilsec;
		final int request = ++mRequestId;

		if (videoInfo.getPlayType() == PLAY_TYPE_LIVE) {
			LiveGetInfo_V5 liveRequest = LiveGetInfo_V5.create();
			liveRequest.setOnGetLiveInfoListener(new IGetLiveInfo.OnGetLiveInfoListener() {
				@Override
				public void onGetLiveInfoSucceed(LiveProgInfo info) {
					if (request != mRequestId) {
						return;
					}
					TVK_NetVideoInfo netVideoInfo = new TVK_NetVideoInfo();
					netVideoInfo.setmTitle(info.getTitle());
					netVideoInfo.setPlayTime(info.getPlayTime());
					onPlayUrl(netVideoInfo, info.getPlayUrl(), info.getBackPlayUrl(), PLAY_TYPE_LIVE);
				}

				@Override
				public void onGetLiveInfoFailed(LiveProgInfo info) {
					if (request == mRequestId) {
						onPlayUrlFailed(info.getErrCode(), "live info failed");
					}
				}
			});
			liveRequest.inquireInfo(userInfo, videoInfo.getVid(), definition);
			return;
		}

		mPlayManager = FactoryManager.getPlayManager();
		mPlayManager.setPlayListener(mPlayListener);
		try {
			mPlayId = mPlayManager.startOnlineOrOfflinePlay(PlayerStrategy.getFirstTryFormatForVOD(context, videoInfo),
					videoInfo.getCid(), videoInfo.getVid(), definition, false, false, "", null);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "openMediaPlayer, play manager refused: " + e.toString());
			onPlayUrlFailed(ERR_PLAY_MANAGER_REFUSED, "play manager refused: " + e.toString());
		}
	}

	/**
	 * The play manager answers on its own thread, possibly before startOnlineOrOfflinePlay has
	 * returned the play id: the answer is handled on the main thread, after the id is known.
	 */
	private IPlayListener mPlayListener = new IPlayListener() {
		@Override
		public void onPlayInfoData(final int playId, final IGetvinfoResult result) {
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					if (playId != mPlayId) {
						return;
					}
					VideoInfo videoInfo = (VideoInfo) result;
					TVK_NetVideoInfo netVideoInfo = new TVK_NetVideoInfo();
					netVideoInfo.setmTitle(videoInfo.getTitle());
					netVideoInfo.setDuration(videoInfo.getDuration());
					List<TVK_NetVideoInfo.DefnInfo> definitions = new ArrayList<TVK_NetVideoInfo.DefnInfo>();
					for (VideoInfo.ReferFormat format : videoInfo.getFormatList()) {
						TVK_NetVideoInfo.DefnInfo definition = new TVK_NetVideoInfo.DefnInfo(format.getName(),
								format.getDefnName());
						definitions.add(definition);
						if (format.getName().equals(videoInfo.getDefn())) {
							netVideoInfo.setCurDefinition(definition);
						}
					}
					netVideoInfo.setDefinitionList(definitions);
					onPlayUrl(netVideoInfo, mPlayManager.buildPlayURLMP4(playId, true),
							mPlayManager.buildPlayURLMP4Back(playId), PLAY_TYPE_VOD);
				}
			});
		}

		@Override
		public void onPlayInfoError(final int playId, final int errorCode) {
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					if (playId == mPlayId) {
						onPlayUrlFailed(errorCode, "video info failed");
					}
				}
			});
		}

		@Override
		public void onPlayError(int errorCode) {
		}

		@Override
		public void onCurrentPlayClipDownLoadFinish(int playId, int clipNo) {
		}

		@Override
		public void onCurrentPlayClipConnectSuccess(int playId) {
		}

		@Override
		public void onCurrentPlayClipConnectFailed(int playId) {
		}

		@Override
		public long getPlayerBufferLength() {
			return 0;
		}

		@Override
		public int getCurrentPlayClipNo() {
			return 0;
		}

		@Override
		public long getCurrentPosition() {
			return getCurrentPostion();
		}

		@Override
		public long getAdvRemainTime() {
			return 0;
		}
	};

	private void onPlayUrl(TVK_NetVideoInfo netVideoInfo, String url, String[] backupUrls, int playType) {
		mListenerManager.onNetVideoInfo(this, netVideoInfo);
		if (TextUtils.isEmpty(url)) {
			onPlayUrlFailed(ERR_NO_PLAY_URL, "no play url");
			return;
		}
		mListenerManager.onGetVideoPlayUrl(this, url);
		openPlayer(mContext, url, backupUrls, playType, mStartPositionMilsec, mSkipEndMilsec);
	}

	private void onPlayUrlFailed(int errorCode, String detail) {
		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "no play url: " + errorCode + ", " + detail);
		mListenerManager.onGetVideoPlayUrlFailed(this);
		mListenerManager.onError(this, ERR_MODEL_VIDEO_INFO, errorCode, 0, detail, null);
	}

	/**
	 * A URL plays in the system player; a video by id in the player the configuration asks for,
	 * the self-developed one only while its native core is there.
	 */
	private void openPlayer(Context context, String url, String[] backupUrls, int playType, long startPositionMilsec,
			long skipEndMilsec) {
		mPlayUrl = url;
		mIsPlayerBuffering = false;
		String choice = playType == PLAY_TYPE_LIVE ? MediaPlayerConfig.PlayerConfig.live_player
				: MediaPlayerConfig.PlayerConfig.vod_player;
		mPlayer = null;
		if (playType != PLAY_TYPE_URL && !PLAYER_SYSTEM.equals(choice) && PlayerStrategy.isSelfPlayerAvailable(context)) {
			try {
				mPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(context, mEventHandler, mVideoView);
			} catch (Exception e) {
				LogUtil.printTag(FILE_NAME, 0, 20, TAG, "self player unavailable: " + e.toString());
			}
		}
		if (mPlayer == null) {
			mPlayer = PlayerBaseFactory.CreateSystemMediaPlayer(context, mEventHandler, mVideoView);
		}
		mIsPlayerStopped = false;
		try {
			mPlayer.openPlayerByURL(url, backupUrls, playType, AV_FORMAT_DEFAULT, startPositionMilsec, skipEndMilsec,
					false);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "openPlayerByURL failed: " + e.toString());
			// Reported like the player's own open failures: position, previous state IDLE.
			mEventHandler.obtainMessage(IPlayerBase.PLAYER_BASE_ERR_SYSPLAYER_OPEN_GENERAL_EXCEPTION,
					(int) startPositionMilsec, IPlayerBase.PlayerState.IDLE.ordinal()).sendToTarget();
		}
	}

	/**
	 * Ends what the last open started: its pending video-info request and its player.
	 */
	private void closeCurrent() {
		stopTimer();
		stopPlayer();
		mRequestId++;
		if (mPlayManager != null && mPlayId > 0) {
			mPlayManager.stopPlay(mPlayId);
		}
		mPlayId = 0;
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
		closeCurrent();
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
		closeCurrent();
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

	/**
	 * Reopens the video playing by id in another definition, at the current position.
	 */
	@Override
	public void switchDefinition(String definition) {
		if (mPlayerVideoInfo == null) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "switchDefinition: " + definition + ", no video id playing");
			return;
		}
		openMediaPlayer(mContext, mUserInfo, mPlayerVideoInfo, definition, getCurrentPostion(), mSkipEndMilsec);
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
		// Nothing to preload: no next video is ever set on this manager.
	}
}
