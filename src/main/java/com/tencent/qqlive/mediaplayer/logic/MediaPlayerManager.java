package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.bullet.api.BulletManagerFactory;
import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.live.IGetLiveInfo;
import com.tencent.qqlive.mediaplayer.live.LiveGetInfo_V5;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerBaseFactory;
import com.tencent.qqlive.mediaplayer.report.AdPostReportPara;
import com.tencent.qqlive.mediaplayer.report.NewPlayerQualityReport;
import com.tencent.qqlive.mediaplayer.screenshot.IPlayerImageCapture;
import com.tencent.qqlive.mediaplayer.screenshot.PlayerImageCaptureFactory;
import com.tencent.qqlive.mediaplayer.uicontroller.api.IUIController;
import com.tencent.qqlive.mediaplayer.uicontroller.api.UIFactoryCreate;
import com.tencent.qqlive.mediaplayer.screenshot.SysPlayerImageCapture;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.videoad.IIvbAdBase;
import com.tencent.qqlive.mediaplayer.videoad.IVideoPauseAdBase;
import com.tencent.qqlive.mediaplayer.videoad.IVideoPostrollAdBase;
import com.tencent.qqlive.mediaplayer.videoad.IVideoPreAdBase;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdFactory;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.IVideoViewCallBack;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Plays one video at a time through an IPlayerBase and turns the player's handler messages into
 * listener callbacks on the main thread. While playing, a timer checks every second for stalls.
 * Each playback is reported, step by step, to a PlayerQualityReport of its own and to the shared
 * NewPlayerQualityReport; the report calls come before the listeners hear of a step. A video by id
 * gets the ads the ad configuration switches on (see the ads block at the end).
 */
public class MediaPlayerManager implements TVK_IMediaPlayer, IVideoPreAdBase.VideoPreAdListener,
		IVideoPostrollAdBase.VideoPostrollAdListener, IVideoPauseAdBase.VideoPauseAdListener,
		IIvbAdBase.VideoIvbAdListener {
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
	private String[] mPlayBackupUrls = null;
	private int mPlayType = 0;
	private boolean mIsSelfPlayerFailed = false;

	/** The last open by video id, for switchDefinition; answers of earlier requests are dropped. */
	private TVK_UserInfo mUserInfo = null;
	private TVK_PlayerVideoInfo mPlayerVideoInfo = null;
	private long mStartPositionMilsec = 0;
	private long mSkipEndMilsec = 0;
	private int mRequestId = 0;
	private IPlayManager mPlayManager = null;
	private int mPlayId = 0;
	/** The try time of the video (seconds), after which the player ends it; 0 when not limited. */
	private long mPermissionSeconds = 0;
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

	/** Reports of the current playback; null when none is open (not yet opened, or ended). */
	private PlayerQualityReport mQualityReport = null;
	private int mReportPlayType = 0;
	private int mReportPlayStatus = 0;
	private int mReportHotPlay = 0;
	/** The playback was started once; this player was started since it was opened. */
	private boolean mReportStarted = false;
	private boolean mReportPlayerStarted = false;
	private boolean mReportPrepared = false;
	private boolean mReportPaused = false;
	/**
	 * A stall is open in the reports. One that starts while a seek is under way is counted as
	 * caused by the seek (drag), and it ends the seek for the reports.
	 */
	private boolean mReportBuffering = false;
	private boolean mReportDragBuffering = false;
	private boolean mReportSeeking = false;
	/** A definition switch is under way until the next player is prepared. */
	private boolean mReportSwitching = false;
	/** When playing last (re)started, 0 while not playing; played time adds up in the report. */
	private long mReportPlayingSince = 0;

	public MediaPlayerManager(Context context, IVideoViewBase videoView) {
		mContext = context;
		mVideoView = videoView;
		attachUIController(context, videoView);
		createBulletManager();
	}

	/** The player's own controls over a display view that is a ViewGroup; null without. */
	private IUIController mUIController = null;

	/**
	 * The controls sit over the video in the display view; its touches and surface go to them.
	 */
	private void attachUIController(Context context, IVideoViewBase videoView) {
		if (!(videoView instanceof ViewGroup)) {
			return;
		}
		mUIController = UIFactoryCreate.createMediaController(context);
		if (mUIController == null) {
			return;
		}
		mUIController.attachTo((ViewGroup) videoView, this);
		((View) videoView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The down is taken so that the rest of the gesture comes here too.
				return mUIController.ontouchevent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
			}
		});
		videoView.setViewCallBack(new IVideoViewCallBack() {
			@Override
			public void onSurfaceCreated(Object obj) {
				mUIController.onSurfaceCreated();
			}

			@Override
			public void onSurfaceDestory(Object obj) {
				mUIController.onSurfaceDestoryed();
			}
		});
	}

	/** A new open tells the controls the video. */
	private void initUIController(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
			String definition, long startPositionMilsec, long skipEndMilsec) {
		if (mUIController != null && videoInfo != null) {
			mUIController.initController(context, userInfo, videoInfo, definition, startPositionMilsec, skipEndMilsec);
		}
	}

	@Override
	public void setOnControllerClickListener(OnControllerClickListener listener) {
		if (mUIController != null) {
			mUIController.setOnControllerClickListener(listener);
		}
	}

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IPlayerBase.PLAYER_BASE_PREPARED:
				reportPrepared();
				loadPostrollAd();
				mListenerManager.onVideoPrepared(MediaPlayerManager.this);
				break;
			case IPlayerBase.PLAYER_BASE_COMPLETE:
				onPlayerEnded();
				if (startPostrollAd()) {
					break; // completion reaches the app after the post-roll
				}
				reportEnd(true);
				mListenerManager.onCompletion(MediaPlayerManager.this);
				if (mUIController != null) {
					mUIController.InformShowRecommend();
				}
				break;
			case IPlayerBase.PLAYER_BASE_SEEK_COMPLETED:
				reportSeekCompleted();
				mListenerManager.onSeekComplete(MediaPlayerManager.this);
				break;
			case IPlayerBase.PLAYER_BASE_SIZE_CHANGE:
				mListenerManager.onVideoSizeChanged(MediaPlayerManager.this, msg.arg1, msg.arg2);
				break;
			case IPlayerBase.PLAYER_BASE_PERMISSION_TIMEOUT:
				onPlayerEnded();
				reportEnd(false);
				mListenerManager.onPermissionTimeout(MediaPlayerManager.this);
				break;
			case IPlayerBase.PLAYER_BASE_INFO_START_BUFFERING:
				mIsPlayerBuffering = true;
				if (mIsStallReported) {
					// checkBuffing already told the listeners; the player's 22 ends it.
					mIsStallReported = false;
					break;
				}
				reportBuffering(true);
				mListenerManager.onInfo(MediaPlayerManager.this, msg.what, infoExtra(msg));
				break;
			case IPlayerBase.PLAYER_BASE_INFO_ENDOF_BUFFERING:
				mIsPlayerBuffering = false;
				reportBuffering(false);
				mListenerManager.onInfo(MediaPlayerManager.this, msg.what, infoExtra(msg));
				break;
			case IPlayerBase.PLAYER_BASE_INFO_RETRY_CONNECT:
				// arg1: the backup URL the player switches to, below 0 the main one.
				if (mQualityReport != null) {
					NewPlayerQualityReport.getInstance().retryConnect(msg.arg1);
				}
				mListenerManager.onInfo(MediaPlayerManager.this, msg.what, infoExtra(msg));
				break;
			case IPlayerBase.PLAYER_BASE_INFO_TCP_CONNECT_TIME:
				if (mQualityReport != null) {
					NewPlayerQualityReport.getInstance().setCnnTime(msg.arg1);
				}
				mListenerManager.onInfo(MediaPlayerManager.this, msg.what, infoExtra(msg));
				break;
			default:
				if (isSelfPlayerDecodeFailure(msg.what)) {
					fallBackToSystemPlayer(msg.arg1);
				} else if (msg.what >= IPlayerBase.PLAYER_BASE_ERR_SYSPLAYER_UNKNOW) {
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, "player error: " + msg.what + ", position: " + msg.arg1);
					onPlayerEnded();
					String detail = errorDetail(msg);
					reportError(ERR_MODEL_PLAYER, msg.what, msg.arg1, detail);
					mListenerManager.onError(MediaPlayerManager.this, ERR_MODEL_PLAYER, msg.what, msg.arg1, detail,
							null);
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

	/**
	 * The self player could not open or decode the video (no decoder of its try list worked).
	 */
	private boolean isSelfPlayerDecodeFailure(int what) {
		IPlayerBase player = mPlayer;
		return player != null && player.getPlayerDescriptionId() == IPlayerBase.PLAYER_DESC_ID_FFMPEGPLAYER
				&& (what == IPlayerBase.PLAYER_BASE_ERR_SELFPLAYER_OPEN_FAILED
						|| what == IPlayerBase.PLAYER_BASE_ERR_SELFPLAYER_SET_DEC_FAILED
						|| what == IPlayerBase.PLAYER_BASE_ERR_SELFPLAYER_DECODER_FAILED);
	}

	/**
	 * The last step of the self player's decoder fallback: Android's player plays the URL from the
	 * position the self player failed at.
	 */
	private void fallBackToSystemPlayer(int positionMilsec) {
		LogUtil.printTag(FILE_NAME, 0, 20, TAG, "self player failed, system player plays from " + positionMilsec);
		mIsSelfPlayerFailed = true;
		openPlayer(mContext, mPlayUrl, mPlayBackupUrls, mPlayType, positionMilsec, mSkipEndMilsec);
		mIsSelfPlayerFailed = false;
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
		closeCurrent(false);
		mPlayerVideoInfo = null;
		initUIController(context, null, videoInfo, "", startPositionMilsec, skipEndMilsec);
		bulletOpen(videoInfo, false);
		mListenerManager.onVideoPreparing(this);
		reportEnter(context, null, videoInfo, "", PLAY_TYPE_URL, startPositionMilsec, skipEndMilsec, false);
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
		openById(context, userInfo, videoInfo, definition, startPositionMilsec, skipEndMilsec, false);
	}

	/**
	 * A definition switch goes on with the playback open in the reports; any other open ends it.
	 */
	private void openById(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
			String definition, long startPositionMilsec, long skipEndMilsec, boolean isSwitchDefinition) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "openMediaPlayer, vid: " + videoInfo.getVid() + ", type: "
				+ videoInfo.getPlayType() + ", definition: " + definition + ", start: " + startPositionMilsec);
		boolean isSwitch = isSwitchDefinition && mQualityReport != null;
		closeCurrent(isSwitch);
		if (!isSwitchDefinition) {
			initUIController(context, userInfo, videoInfo, definition, startPositionMilsec, skipEndMilsec);
		}
		if (!isSwitch) {
			bulletOpen(videoInfo, videoInfo.getPlayType() == PLAY_TYPE_LIVE);
		}
		mListenerManager.onVideoPreparing(this);
		reportEnter(context, userInfo, videoInfo, definition, videoInfo.getPlayType() == PLAY_TYPE_LIVE
				? PLAY_TYPE_LIVE : PLAY_TYPE_VOD, startPositionMilsec, skipEndMilsec, isSwitch);
		mContext = context;
		mUserInfo = userInfo;
		mPlayerVideoInfo = videoInfo;
		mStartPositionMilsec = startPositionMilsec;
		mSkipEndMilsec = skipEndMilsec;
		final int request = ++mRequestId;
		if (!isSwitch) {
			openAds(definition);
		}

		if (videoInfo.getPlayType() == PLAY_TYPE_LIVE) {
			LiveGetInfo_V5 liveRequest = LiveGetInfo_V5.create();
			liveRequest.setOnGetLiveInfoListener(new IGetLiveInfo.OnGetLiveInfoListener() {
				@Override
				public void onGetLiveInfoSucceed(LiveProgInfo info) {
					if (request != mRequestId) {
						return;
					}
					reportLiveInfo(info, 0);
					TVK_NetVideoInfo netVideoInfo = new TVK_NetVideoInfo();
					netVideoInfo.setmTitle(info.getTitle());
					netVideoInfo.setPlayTime(info.getPlayTime());
					onPlayUrl(netVideoInfo, info.getPlayUrl(), info.getBackPlayUrl(), PLAY_TYPE_LIVE);
				}

				@Override
				public void onGetLiveInfoFailed(LiveProgInfo info) {
					if (request == mRequestId) {
						reportLiveInfo(null, info.getErrCode());
						onPlayUrlFailed(info.getErrCode(), "live info failed");
					}
				}
			});
			reportInfoRequest();
			liveRequest.inquireInfo(userInfo, videoInfo.getVid(), definition);
			return;
		}

		mPlayManager = FactoryManager.getPlayManager();
		mPlayManager.setPlayListener(mPlayListener);
		reportInfoRequest();
		try {
			mPlayId = mPlayManager.startOnlineOrOfflinePlay(PlayerStrategy.getFirstTryFormatForVOD(context, videoInfo),
					videoInfo.getCid(), videoInfo.getVid(), definition, false, false, "", null);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "openMediaPlayer, play manager refused: " + e.toString());
			reportVideoInfo(null, ERR_PLAY_MANAGER_REFUSED);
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
					VideoInfo videoInfo = VideoInfo.of(result);
					reportVideoInfo(videoInfo, 0);
					TVK_NetVideoInfo netVideoInfo = new TVK_NetVideoInfo();
					netVideoInfo.setmTitle(videoInfo.getTitle());
					netVideoInfo.setDuration(videoInfo.getDuration());
					netVideoInfo.setmExem(videoInfo.getExem());
					netVideoInfo.setPlayTime(videoInfo.getPlayTime());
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
						reportVideoInfo(null, errorCode);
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
		if (mQualityReport != null) {
			NewPlayerQualityReport.getInstance().setNetVInfo(netVideoInfo);
		}
		mListenerManager.onNetVideoInfo(this, netVideoInfo);
		mPermissionSeconds = netVideoInfo.getPlayTime();
		if (TextUtils.isEmpty(url)) {
			onPlayUrlFailed(ERR_NO_PLAY_URL, "no play url");
			return;
		}
		mListenerManager.onGetVideoPlayUrl(this, url);
		if (holdForPreAd(url, backupUrls, playType)) {
			return;
		}
		openPlayer(mContext, url, backupUrls, playType, mStartPositionMilsec, mSkipEndMilsec);
	}

	private void onPlayUrlFailed(int errorCode, String detail) {
		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "no play url: " + errorCode + ", " + detail);
		mListenerManager.onGetVideoPlayUrlFailed(this);
		reportError(ERR_MODEL_VIDEO_INFO, errorCode, 0, detail);
		mListenerManager.onError(this, ERR_MODEL_VIDEO_INFO, errorCode, 0, detail, null);
	}

	/**
	 * A URL plays in the system player; a video by id in the player the configuration asks for,
	 * the self-developed one only while its native core is there.
	 */
	private void openPlayer(Context context, String url, String[] backupUrls, int playType, long startPositionMilsec,
			long skipEndMilsec) {
		mPlayUrl = url;
		mPlayBackupUrls = backupUrls;
		mPlayType = playType;
		mIsPlayerBuffering = false;
		String choice = playType == PLAY_TYPE_LIVE ? MediaPlayerConfig.PlayerConfig.live_player
				: MediaPlayerConfig.PlayerConfig.vod_player;
		mPlayer = null;
		if (playType != PLAY_TYPE_URL && !PLAYER_SYSTEM.equals(choice) && !mIsSelfPlayerFailed
				&& PlayerStrategy.isSelfPlayerAvailable(context)) {
			try {
				mPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(context, mEventHandler, mVideoView);
			} catch (Exception e) {
				LogUtil.printTag(FILE_NAME, 0, 20, TAG, "self player unavailable: " + e.toString());
			}
		}
		boolean isSelfPlayer = mPlayer != null;
		if (mPlayer == null) {
			mPlayer = PlayerBaseFactory.CreateSystemMediaPlayer(context, mEventHandler, mVideoView);
		}
		mIsPlayerStopped = false;
		if (mPermissionSeconds > 0) {
			mPlayer.setExtraParameters(IPlayerBase.PLAYER_BASE_KEY_LIVE_FORBIDEN_TIMES, String.valueOf(mPermissionSeconds));
		}
		reportPlayerOpened(url, isSelfPlayer);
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
	 * Ends what the last open started: its pending video-info request, its player and, unless the
	 * playback goes on in another definition, its reports.
	 */
	private void closeCurrent(boolean isSwitchDefinition) {
		if (!isSwitchDefinition) {
			releaseAds();
			reportEnd(false);
			if (mBulletManager != null) {
				mBulletManager.stop();
			}
		}
		stopTimer();
		stopPlayer();
		mPermissionSeconds = 0;
		mRequestId++;
		if (mPlayManager != null && mPlayId > 0) {
			mPlayManager.stopPlay(mPlayId);
		}
		mPlayId = 0;
	}

	@Override
	public void start() {
		if (startOrPauseAd(true)) {
			return;
		}
		closePauseAd();
		startFilm();
	}

	private void startFilm() {
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "start, no open player");
			return;
		}
		try {
			player.start();
			if (mBulletManager != null) {
				mBulletManager.resume();
			}
			startTimer();
			reportStart();
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "start: " + e.toString());
		}
	}

	@Override
	public void pause() {
		if (startOrPauseAd(false)) {
			return;
		}
		pauseFilm();
		loadPauseAd();
	}

	private void pauseFilm() {
		stopTimer();
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped) {
			return;
		}
		try {
			player.pause();
			if (mBulletManager != null) {
				mBulletManager.pause();
			}
			reportPause();
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "pause: " + e.toString());
		}
	}

	@Override
	public void stop() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "stop");
		closeCurrent(false);
		if (mUIController != null) {
			mUIController.resetUI();
		}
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
		closeCurrent(false);
		if (mBulletManager != null) {
			mBulletManager.release();
		}
		mPlayer = null;
		mPlayUrl = null;
		mListenerManager.release();
		if (mUIController != null) {
			mUIController.resetUI();
		}
	}

	@Override
	public void seekTo(int positionMilsec) {
		IPlayerBase player = mPlayer;
		if (player == null || mIsPlayerStopped || mAdPlaying != AD_NONE) {
			return;
		}
		try {
			reportSeek(player.getCurrentPostion(), positionMilsec);
			player.seekTo(positionMilsec, IPlayerBase.PLAYER_SEEK_MODE_TIMESTAMP);
			if (mBulletManager != null) {
				mBulletManager.seek(positionMilsec);
			}
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "seekTo: " + e.toString());
		}
	}

	@Override
	public long getCurrentPostion() {
		if (mAdPlaying != AD_NONE) {
			return adPosition();
		}
		IPlayerBase player = mPlayer;
		return player != null ? player.getCurrentPostion() : 0;
	}

	@Override
	public long getDuration() {
		if (mAdPlaying != AD_NONE) {
			return mAdDurationMs;
		}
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
		openById(mContext, mUserInfo, mPlayerVideoInfo, definition, getCurrentPostion(), mSkipEndMilsec, true);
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

		// The system player's video is captured by Android's retriever, whether the core is there or not.
		IPlayerImageCapture imageCapture = player.getPlayerDescriptionId() == IPlayerBase.PLAYER_DESC_ID_FFMPEGPLAYER
				? PlayerImageCaptureFactory.CreatePlayerImageCaptrue(mContext)
				: SysPlayerImageCapture.GetImageCaptureInstance(mContext);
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
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "startPlayDanmu");
		if (mBulletManager != null) {
			mBulletManager.start(this, mBulletIsLive, mVideoView instanceof ViewGroup ? (ViewGroup) mVideoView : null);
		}
	}

	@Override
	public void stopPlayDanmu() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "stopPlayDanmu");
		if (mBulletManager != null) {
			mBulletManager.stop();
		}
	}

	/** The danmaku over the display view, when PlayerStrategy.BULLET_ENABLE is on; else null. */
	private IBulletManager mBulletManager = null;
	private boolean mBulletIsLive = false;

	/** Comments drawn in a TextureView over views whose video is in TextureViews, else in a SurfaceView. */
	private void createBulletManager() {
		mBulletManager = BulletManagerFactory.createBulletManager(mContext,
				mVideoView instanceof TVK_PlayerVideoView_Scroll ? BulletManagerFactory.TYPE_TEXTURE_BULLET
						: BulletManagerFactory.TYPE_SURFACE_BULLET);
		if (mBulletManager != null && mVideoView != null) {
			mVideoView.initDanma(mBulletManager);
		}
	}

	/**
	 * The comments' target is the video's id, as the episode data keys its danmaku per video; a
	 * video opened without one has none.
	 */
	private void bulletOpen(TVK_PlayerVideoInfo videoInfo, boolean isLive) {
		if (mBulletManager != null) {
			mBulletManager.settargetid(videoInfo == null ? null : videoInfo.getVid());
			mBulletIsLive = isLive;
		}
	}

	/**
	 * A pre-roll or post-roll holds the screen, from its request to its end.
	 */
	public boolean isPlayingAD() {
		return mAdPlaying != AD_NONE;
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
				reportBuffering(what == IPlayerBase.PLAYER_BASE_INFO_START_BUFFERING);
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

	/**
	 * Timer thread, while playing: the controls fetch what they show at the end of the video.
	 */
	void dealPreLoad() {
		if (mUIController != null) {
			mUIController.informPreLoad();
		}
	}

	/**
	 * Enter player. A new playback gets a PlayerQualityReport of its own and restarts the shared
	 * NewPlayerQualityReport; a definition switch goes on in both.
	 */
	private void reportEnter(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
			String definition, int playType, long startPositionMilsec, long skipEndMilsec, boolean isSwitch) {
		NewPlayerQualityReport newReport = NewPlayerQualityReport.getInstance();
		if (isSwitch) {
			addPlayedTime();
			newReport.stop(true);
			mQualityReport.startSwitchDefinition();
			mQualityReport.switchDefinition(definition);
		} else {
			mReportPlayType = playType;
			mReportPlayStatus = videoInfo != null && videoInfo.isMiniWindow()
					? PlayerQualityReport.REPORT_TYPE_STATUS_SMALLWINDOW_STARTPLAY
					: PlayerQualityReport.REPORT_TYPE_STATUS_NORMAL_AUTOPLAY;
			mReportHotPlay = videoInfo != null && videoInfo.isHotPointVideo() ? 1 : 0;
			mReportStarted = false;
			mReportPrepared = false;
			mReportPaused = false;
			mReportPlayingSince = 0;

			PlayerQualityReport report = new PlayerQualityReport(context);
			report.setPlayMode(playType == PLAY_TYPE_LIVE ? PlayerQualityReport.MODE_LIVE
					: playType == PLAY_TYPE_URL ? PlayerQualityReport.MODE_EXTRA_URL : PlayerQualityReport.MODE_VOD);
			report.setPlayStatus(mReportPlayStatus);
			if (videoInfo != null) {
				report.createRequestId(videoInfo.getVid());
				if (playType != PLAY_TYPE_URL) {
					report.setEpisodeId(videoInfo.getVid());
					report.setCurrentPlayCoverId(videoInfo.getCid());
				}
				report.setSourceType(videoInfo.getSourceType());
				report.setTypeID(videoInfo.getTypeID());
				report.setScreenShotPage(videoInfo.isScreenShotPage());
			}
			if (userInfo != null) {
				report.setQQ(userInfo.getUin());
				report.setWxOpenId(userInfo.getWx_openID());
				report.setIsVip(userInfo.isVip());
			}
			report.setDefinition(definition);
			report.setStartPos(startPositionMilsec);
			report.enterPlayer();
			report.startPlay(playType, 0);
			mQualityReport = report;
			newReport.init(this);
		}
		mReportSwitching = isSwitch;
		mReportPlayerStarted = false;
		mReportBuffering = false;
		mReportSeeking = false;
		newReport.enterPlayer(userInfo, videoInfo, definition, startPositionMilsec, skipEndMilsec, isSwitch);
	}

	/**
	 * Video-info request (on demand) or live-info request; not timed again for a switch.
	 */
	private void reportInfoRequest() {
		if (mQualityReport == null || mReportSwitching) {
			return;
		}
		mQualityReport.startGetVinfo();
		if (mReportPlayType == PLAY_TYPE_LIVE) {
			NewPlayerQualityReport.getInstance().startFectchUrl();
		} else {
			NewPlayerQualityReport.getInstance().startGetVinfo();
		}
		reportVV(PlayerQualityReport.REPORT_VV_TYPE_NORMAL_GETVINFO_START, 0);
	}

	/**
	 * Video-info answer: info, or null and the error code.
	 */
	private void reportVideoInfo(VideoInfo info, int errorCode) {
		if (mQualityReport == null) {
			return;
		}
		if (info != null) {
			mQualityReport.setVideoFormat(info.getVideoFormat());
			mQualityReport.setCdnId(Utils.optInt(info.getCDNID(), 0));
			mQualityReport.setMediaSize((int) info.getFileSize());
			NewPlayerQualityReport.getInstance().setFormat(info.getVideoFormat());
		}
		if (mReportSwitching) {
			return;
		}
		mQualityReport.finishGetVInfo(0, 0, 0, 0, 0, 0);
		mQualityReport.setFetchPlayUrlStatusCode(errorCode);
		NewPlayerQualityReport.getInstance().finishGetVInfo(errorCode, info);
		reportVV(PlayerQualityReport.REPORT_VV_TYPE_NORMAL_GETVINFO_COMPLETE, errorCode);
	}

	/**
	 * Live-info answer: info, or null and the error code.
	 */
	private void reportLiveInfo(LiveProgInfo info, int errorCode) {
		if (mQualityReport == null) {
			return;
		}
		if (info != null) {
			NewPlayerQualityReport.getInstance().setLiveProgInfo(info);
			mQualityReport.setLiveProgId(mPlayerVideoInfo.getVid());
		}
		if (mReportSwitching) {
			return;
		}
		mQualityReport.finishGetVInfo(0, 0, 0, 0, 0, 0);
		mQualityReport.setFetchPlayUrlStatusCode(errorCode);
		NewPlayerQualityReport.getInstance().finishFectchUrl();
		reportVV(PlayerQualityReport.REPORT_VV_TYPE_NORMAL_GETVINFO_COMPLETE, errorCode);
	}

	/**
	 * The URL is handed to the player: the first load is timed from here.
	 */
	private void reportPlayerOpened(String url, boolean isSelfPlayer) {
		if (mQualityReport == null) {
			return;
		}
		mQualityReport.setPlayUrl(url);
		mQualityReport.setPlayerType(isSelfPlayer ? PlayerQualityReport.TENCENT_PLAYER
				: PlayerQualityReport.SYSTEM_PLAYER);
		NewPlayerQualityReport.getInstance().setVurl(url);
		NewPlayerQualityReport.getInstance().playWithGetVinfoRet();
	}

	private void reportPrepared() {
		if (mQualityReport == null) {
			return;
		}
		NewPlayerQualityReport newReport = NewPlayerQualityReport.getInstance();
		mQualityReport.setDuration((int) getDuration());
		if (mReportSwitching) {
			mQualityReport.finishedSwitchDefinition(true);
			mReportSwitching = false;
		} else {
			mQualityReport.onPrepared();
			reportVV(PlayerQualityReport.REPORT_VV_TYPE_NORMAL_ONPREPARE, mQualityReport.getFetchPlayUrlStatusCode());
		}
		newReport.onPreparedIgnoreSwitchDefinition();
		newReport.onPrepared(0, 0, 0, 0, "");
		mReportPrepared = true;
	}

	/**
	 * The first start of each player (of the playback, or after a definition switch), or a resume.
	 */
	private void reportStart() {
		if (mQualityReport == null) {
			return;
		}
		NewPlayerQualityReport newReport = NewPlayerQualityReport.getInstance();
		boolean isResume = mReportPaused;
		if (mReportPlayerStarted && !isResume) {
			return;
		}
		mQualityReport.onStart(isResume && mReportPlayerStarted, mReportStarted);
		if (isResume) {
			mQualityReport.onResume();
			newReport.resume();
			mReportPaused = false;
		}
		if (!mReportPlayerStarted) {
			if (!mReportStarted) {
				mQualityReport.startPlaySucess(0, mContext);
				reportVV(PlayerQualityReport.REPORT_VV_TYPE_NORMAL_ONPREPARE_START_PLAY,
						mQualityReport.getFetchPlayUrlStatusCode());
			}
			newReport.start();
			mReportStarted = true;
			mReportPlayerStarted = true;
		}
		mReportPlayingSince = System.currentTimeMillis();
	}

	private void reportPause() {
		if (mQualityReport == null || !mReportPlayerStarted || mReportPaused) {
			return;
		}
		addPlayedTime();
		mQualityReport.onPause();
		mQualityReport.pauseComplete();
		NewPlayerQualityReport.getInstance().pause();
		mReportPaused = true;
	}

	private void reportSeek(long fromPositionMilsec, int toPositionMilsec) {
		if (mQualityReport == null) {
			return;
		}
		SeekReportPara para = mQualityReport.getSeekParam();
		if (para == null) {
			para = new SeekReportPara();
			mQualityReport.setSeekParam(para);
		}
		para.setSeekStartTime(System.currentTimeMillis());
		para.setSeekStartPosition(fromPositionMilsec);
		para.setSeekToPosition(toPositionMilsec);
		para.setPlayState(mReportPaused ? NewPlayerQualityReport.STATE_PAUSED
				: NewPlayerQualityReport.getInstance().getPlayState());
		mQualityReport.dragComplete();
		NewPlayerQualityReport.getInstance().seek();
		mReportSeeking = true;
	}

	private void reportSeekCompleted() {
		if (mQualityReport == null) {
			return;
		}
		mQualityReport.onSeekCompleted();
		NewPlayerQualityReport.getInstance().onSeekCompleted();
		if (!mReportBuffering) {
			mReportSeeking = false;
		}
		SeekReportPara para = mQualityReport.getSeekParam();
		if (para != null) {
			para.setSeekStopTime(System.currentTimeMillis());
			mQualityReport.ReportSeekEvent(mContext, para, 0);
		}
	}

	/**
	 * Stalls of a started player as the listeners hear of them (21/22); live stalls are counted
	 * apart, and a stall during a seek as one the seek caused.
	 */
	private void reportBuffering(boolean isStart) {
		if (mQualityReport == null || !mReportPlayerStarted || isStart == mReportBuffering) {
			return;
		}
		mReportBuffering = isStart;
		int position = (int) getCurrentPostion();
		boolean isLive = mReportPlayType == PLAY_TYPE_LIVE;
		if (isStart) {
			mReportDragBuffering = !isLive && mReportSeeking;
			if (isLive) {
				mQualityReport.startBufferForLive();
			} else if (mReportDragBuffering) {
				mQualityReport.startBufferingAfterDrag(position);
			} else {
				mQualityReport.startBuffering(position);
			}
			NewPlayerQualityReport.getInstance().onPlayStartBuffering();
		} else {
			if (isLive) {
				mQualityReport.finishBufferForLive();
			} else if (mReportDragBuffering) {
				mQualityReport.finishBufferingAfterDrag(position, 0, 0, 0, 0);
				mReportSeeking = false;
			} else {
				mQualityReport.finishBuffering(position, 0, 0, 0, 0);
			}
			NewPlayerQualityReport.getInstance().onPlayEndOfBuffering();
		}
	}

	private void reportError(int model, int what, int extra, String detail) {
		if (mQualityReport == null) {
			return;
		}
		addPlayedTime();
		mQualityReport.setPlayerErrorNo(what);
		if (!mReportStarted) {
			mQualityReport.startPlayFailed();
		}
		NewPlayerQualityReport.getInstance().callOnError(model, what, 0, extra, detail);
		finishPlayReport();
	}

	/**
	 * The playback ends, completed or stopped (stop, release, another open, permission timeout).
	 */
	private void reportEnd(boolean isCompleted) {
		if (mQualityReport == null) {
			return;
		}
		addPlayedTime();
		if (isCompleted) {
			mQualityReport.setComplete(true);
			NewPlayerQualityReport.getInstance().onPlayCompletion();
		} else {
			NewPlayerQualityReport.getInstance().stop(false);
		}
		finishPlayReport();
	}

	/**
	 * The play report closes the playback's reports. A report that fails must not stop the player.
	 */
	private void finishPlayReport() {
		PlayerQualityReport report = mQualityReport;
		mQualityReport = null;
		try {
			report.finishPlay(mContext, VcSystemInfo.isNetworkAvailable(mContext), mReportPrepared, mReportHotPlay);
		} catch (RuntimeException e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "play report failed: " + e.toString());
		}
	}

	private void addPlayedTime() {
		if (mReportPlayingSince > 0) {
			mQualityReport.accumulateLastDuration(System.currentTimeMillis() - mReportPlayingSince);
			mReportPlayingSince = 0;
		}
	}

	private void reportVV(int reportType, int statusCode) {
		mQualityReport.reportVV(mContext, mPlayUrl, statusCode, reportType, 0, mReportPlayStatus, 0, mReportHotPlay,
				null);
	}

	// ---- Ads (videoad, on the ad SDK): the pre-roll before the film, the post-roll after it, the pause ad
	// while the film is paused, in-video ads at the break times the pre-roll's answer gives. ----

	private static final int AD_NONE = 0;
	private static final int AD_PRE = 1;
	private static final int AD_POST = 2;
	private static final int AD_EVENT_REQUEST = 3, AD_EVENT_RECEIVED = 4, AD_EVENT_FAILED = 5, AD_EVENT_PREPARED = 8,
			AD_EVENT_FINISHED = 13, AD_EVENT_PLAY_FAILED = 14;

	private IVideoPreAdBase mPreAd = null;
	private IVideoPostrollAdBase mPostrollAd = null;
	private IVideoPauseAdBase mPauseAd = null;
	private IIvbAdBase mIvbAd = null;
	private String mAdDefinition = null;
	/** The ad holding the screen instead of the film: the pre-roll from its request, the post-roll from the film's end. */
	private int mAdPlaying = AD_NONE;
	private long mAdDurationMs = 0;
	private boolean mIsAdReceived = false;
	private boolean mIsPostrollLoaded = false;
	private boolean mIsPostrollPrepared = false;
	/** The film's open, held until the pre-roll ends. */
	private Runnable mHeldFilmOpen = null;
	private boolean mIsPauseAdWanted = false;
	/** In-video ad break times (s) and the next one due. */
	private volatile List<Integer> mIvbBreaks = null;
	private volatile int mIvbNext = 0;
	private int mAdReportSerial = 0;

	/**
	 * Creates the ads the configuration switches on (none with a view that is not a ViewGroup: the
	 * factories give null) and requests the pre-roll.
	 */
	private void openAds(String definition) {
		MediaPlayerConfig.AdConfig config = MediaPlayerConfig.getAdConfig(mPlayerVideoInfo.getCid());
		if (!PlayerStrategy.IS_USE_AD || !config.use_ad) {
			return;
		}
		mAdDefinition = definition;
		mAdReportSerial = 0;
		if (config.pre_ad_on) {
			mPreAd = VideoAdFactory.CreateVideoPreAdBase(mContext, mVideoView, null);
		}
		if (config.postroll_use_ad) {
			mPostrollAd = VideoAdFactory.CreateVideoPostrollAdBase(mContext, mVideoView, null);
		}
		if (config.pause_use_ad) {
			mPauseAd = VideoAdFactory.CreateVideoPauseAdBase(mContext, mVideoView, null);
		}
		mIvbAd = VideoAdFactory.CreateVideoIvbAdBase(mContext, mVideoView, null);
		if (mPostrollAd != null) {
			mPostrollAd.setVideoAdListener(this);
		}
		if (mPauseAd != null) {
			mPauseAd.setVideoPauseAdLisntener(this);
		}
		if (mIvbAd != null) {
			mIvbAd.setVideoIvbAdLisntener(this);
		}
		if (mPreAd != null) {
			mAdPlaying = AD_PRE;
			mPreAd.setVideoAdListener(this);
			NewPlayerQualityReport.getInstance().loadAD();
			reportAdEvent(AD_EVENT_REQUEST, 0);
			mPreAd.loadAd(mPlayerVideoInfo, definition, mUserInfo);
		}
	}

	private void releaseAds() {
		if (mPreAd != null) {
			mPreAd.closeAd();
			mPreAd.release();
		}
		if (mPostrollAd != null) {
			mPostrollAd.closeAd();
			mPostrollAd.release();
		}
		if (mPauseAd != null) {
			mPauseAd.closeAd();
			mPauseAd.release();
		}
		if (mIvbAd != null) {
			mIvbAd.closeAd();
			mIvbAd.release();
		}
		mPreAd = null;
		mPostrollAd = null;
		mPauseAd = null;
		mIvbAd = null;
		mAdPlaying = AD_NONE;
		mIsAdReceived = false;
		mIsPostrollLoaded = false;
		mIsPostrollPrepared = false;
		mHeldFilmOpen = null;
		mIsPauseAdWanted = false;
		mIvbBreaks = null;
		mIvbNext = 0;
	}

	/** While the pre-roll is on, the film's URL waits for its end. */
	private boolean holdForPreAd(final String url, final String[] backupUrls, final int playType) {
		if (mAdPlaying != AD_PRE) {
			return false;
		}
		mHeldFilmOpen = new Runnable() {
			@Override
			public void run() {
				openPlayer(mContext, url, backupUrls, playType, mStartPositionMilsec, mSkipEndMilsec);
			}
		};
		return true;
	}

	/** start and pause go to the ad that holds the screen. */
	private boolean startOrPauseAd(boolean isStart) {
		if (mAdPlaying == AD_PRE && mPreAd != null) {
			if (isStart) {
				mPreAd.startAd();
			} else {
				mPreAd.pauseAd();
			}
		} else if (mAdPlaying == AD_POST && mPostrollAd != null) {
			if (isStart) {
				mPostrollAd.startAd();
			} else {
				mPostrollAd.pauseAd();
			}
		}
		return mAdPlaying != AD_NONE;
	}

	private long adPosition() {
		if (mAdPlaying == AD_PRE && mPreAd != null) {
			return mPreAd.getAdCurrentPosition();
		}
		return mAdPlaying == AD_POST && mPostrollAd != null ? mPostrollAd.getAdCurrentPosition() : 0;
	}

	/** The pre-roll ended, played or not: the film opens. */
	private void endPreAd() {
		if (mAdPlaying != AD_PRE) {
			return;
		}
		mAdPlaying = AD_NONE;
		mAdDurationMs = 0;
		NewPlayerQualityReport.getInstance().onAdFinish(false);
		Runnable open = mHeldFilmOpen;
		mHeldFilmOpen = null;
		if (open != null) {
			open.run();
		}
	}

	/** The post-roll is requested once the film is prepared, to be ready at its end. */
	private void loadPostrollAd() {
		if (mPostrollAd == null || mIsPostrollLoaded) {
			return;
		}
		mIsPostrollLoaded = true;
		reportAdEvent(AD_EVENT_REQUEST, 0, true);
		mPostrollAd.loadAd(mPlayerVideoInfo, mAdDefinition, mUserInfo);
	}

	/** At the film's end: plays the post-roll if one came. */
	private boolean startPostrollAd() {
		if (mPostrollAd == null || !mPostrollAd.havePostrollAd()) {
			return false;
		}
		mAdPlaying = AD_POST;
		mAdDurationMs = mPostrollAd.getAdDuration() * 1000;
		mPostrollAd.informVideoFinish();
		mListenerManager.onPostrollAdPreparing(this);
		if (mIsPostrollPrepared) {
			playPostrollAd();
		} else {
			mPostrollAd.preparedAd();
		}
		return true;
	}

	private void playPostrollAd() {
		reportAdEvent(AD_EVENT_PREPARED, 0, true);
		mListenerManager.onPostrollAdPrepared(this, mAdDurationMs);
		mPostrollAd.startAd();
	}

	/** The post-roll ended, played or not: completion reaches the app. */
	private void endPostAd() {
		if (mAdPlaying != AD_POST) {
			return;
		}
		mAdPlaying = AD_NONE;
		reportEnd(true);
		mListenerManager.onCompletion(this);
	}

	private void loadPauseAd() {
		if (mPauseAd != null && mAdPlaying == AD_NONE && !mIsPlayerStopped) {
			mIsPauseAdWanted = true;
			mPauseAd.loadAd(mPlayerVideoInfo, mAdDefinition, mUserInfo);
		}
	}

	private void closePauseAd() {
		if (mIsPauseAdWanted) {
			mIsPauseAdWanted = false;
			mPauseAd.closeAd();
		}
	}

	/** Timer thread: at each break time the film reaches, the in-video ad is requested. */
	void checkAdBreak() {
		List<Integer> breaks = mIvbBreaks;
		IPlayerBase player = mPlayer;
		if (breaks == null || player == null || mIvbNext >= breaks.size()
				|| player.getCurrentPostion() < breaks.get(mIvbNext) * 1000L) {
			return;
		}
		final int index = ++mIvbNext;
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mIvbAd != null && mIvbBreaks != null) {
					mIvbAd.loadAd(index, mPlayerVideoInfo, mAdDefinition, mUserInfo);
				}
			}
		});
	}

	private void reportAdEvent(int eventId, int errCode) {
		reportAdEvent(eventId, errCode, mAdPlaying == AD_POST);
	}

	private void reportAdEvent(int eventId, int errCode, boolean isPostroll) {
		if (mQualityReport == null) {
			return;
		}
		AdReportPara para = isPostroll ? new AdPostReportPara() : new AdReportPara();
		para.setPlayMode(mReportPlayType == PLAY_TYPE_LIVE ? PlayerQualityReport.MODE_LIVE
				: PlayerQualityReport.MODE_VOD);
		para.setEventID(eventId);
		para.setAd_time((int) mAdDurationMs);
		para.setErrcode(errCode);
		if (isPostroll) {
			mQualityReport.ReportPostAdEvent(mContext, (AdPostReportPara) para, ++mAdReportSerial);
		} else {
			mQualityReport.ReportAdEvent(mContext, para, ++mAdReportSerial);
		}
	}

	// The pre-roll's and the post-roll's listener (methods of the same name serve both: the ad on
	// screen tells which), the pause ad's and the in-video ad's. Durations come in seconds.

	@Override
	public void onReceivedAd(List<String> urlList, long adTotalLength) {
		NewPlayerQualityReport.getInstance().preADAfterFetchPlayUrl();
		mIsAdReceived = true;
		mAdDurationMs = adTotalLength * 1000;
		reportAdEvent(AD_EVENT_RECEIVED, 0);
		mListenerManager.onPreAdPreparing(this);
	}

	@Override
	public void onReceivedAd(List<String> urlList, int adTotalLength) {
		reportAdEvent(AD_EVENT_RECEIVED, 0, true);
	}

	@Override
	public void onAdPrepared(long adTotalLength) {
		if (mAdPlaying == AD_PRE) {
			NewPlayerQualityReport.getInstance().preADOnprepared();
			reportAdEvent(AD_EVENT_PREPARED, 0);
			mListenerManager.onPreAdPrepared(this, mAdDurationMs);
			mPreAd.startAd();
			NewPlayerQualityReport.getInstance().preADStart();
		} else if (mAdPlaying == AD_POST) {
			playPostrollAd();
		} else {
			mIsPostrollPrepared = true; // preloaded while the film plays
		}
	}

	@Override
	public void onAdCompletion(int playTime) {
		if (mAdPlaying == AD_PRE) {
			if (mIsAdReceived) {
				reportAdEvent(AD_EVENT_FINISHED, 0);
			}
			NewPlayerQualityReport.getInstance().preADfinishPlay(playTime);
			endPreAd();
		} else if (mAdPlaying == AD_POST) {
			reportAdEvent(AD_EVENT_FINISHED, 0);
			endPostAd();
		}
	}

	@Override
	public void onGetAdError(int errorCode, boolean isInPrepareStage) {
		LogUtil.printTag(FILE_NAME, 0, 20, TAG, "ad request failed: " + errorCode);
		if (mAdPlaying == AD_PRE) {
			reportAdEvent(AD_EVENT_FAILED, errorCode);
			endPreAd();
		}
	}

	@Override
	public void onGetAdError(int errorCode) {
		LogUtil.printTag(FILE_NAME, 0, 20, TAG, "post-roll request failed: " + errorCode);
		reportAdEvent(AD_EVENT_FAILED, errorCode, true);
		endPostAd();
	}

	@Override
	public void onPlayAdError(int what, int playTime) {
		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "ad play error: " + what + ", played: " + playTime);
		reportAdEvent(AD_EVENT_PLAY_FAILED, what, mAdPlaying != AD_PRE);
		if (mAdPlaying == AD_PRE) {
			NewPlayerQualityReport.getInstance().preADfinishPlay(playTime);
			endPreAd();
		} else {
			endPostAd();
		}
	}

	@Override
	public void onAdDownloadDone() {
		NewPlayerQualityReport.getInstance().onAdDownloadDone();
	}

	@Override
	public void onClickSkip(int playTime, boolean isSkipped, boolean isWarner) {
		mListenerManager.onAdSkipClick(this, isWarner);
		if (isSkipped) {
			onAdCompletion(playTime);
		}
	}

	@Override
	public void onReturnClick(int playTime) {
		mListenerManager.onAdReturnClick(this);
	}

	@Override
	public void onFullScreenClick() {
		mListenerManager.onAdFullScreenClick(this);
	}

	@Override
	public void onExitFullScreenClick() {
		mListenerManager.onAdExitFullScreenClick(this);
	}

	@Override
	public void onWarnerTipClick() {
		mListenerManager.onAdWarnerTipClick(this);
	}

	@Override
	public void onLandingViewClosed() {
		mListenerManager.onLandingViewClosed(this);
	}

	@Override
	public void onCaptureSucceed(int id, long position, int width, int height, Bitmap bitmap, int realWidth) {
		mListenerManager.onCaptureImageSucceed(this, id, width, height, bitmap);
	}

	@Override
	public void onCaptureFailed(int id, int errCode) {
		mListenerManager.onCaptureImageFailed(this, id, errCode);
	}

	@Override
	public void onReceivedIVBAdBreakTime(List<Integer> breaks) {
		mIvbBreaks = breaks;
		mIvbNext = 0;
	}

	@Override
	public void onReceivedMidAdBreakTime(List<Integer> breaks) {
		// The mid-roll's player (VideoMidAdImpl) is not part of the SDK: its factory gives null.
	}

	@Override
	public boolean isNeedPlayAd() {
		return mAdPlaying == AD_PRE || mIsPauseAdWanted;
	}

	@Override
	public void onReceivedPauseAd() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "pause ad shown");
	}

	@Override
	public void onPauseAdApplied() {
		pauseFilm();
	}

	@Override
	public void onResumeAdApplied() {
		startFilm();
	}

	@Override
	public void onReceivedAd() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "in-video ad shown");
	}

	@Override
	public void onAdCompletion() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "in-video ad ended");
	}

	@Override
	public void onContinuePrepareing() {
	}

	@Override
	public void onClickDetail() {
	}

	@Override
	public void onLandingViewWillPresent() {
	}
}
