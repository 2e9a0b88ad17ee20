/*
 * Runs pre-roll video ads: builds an ad request from the video and user info, sends it through an
 * AdView (or the ad service for preloading), and plays the returned items on an IPlayerBase.
 * Playback uses either one combined URL (joint play) or one URL per item in order (single play),
 * optionally through a local download proxy. Three sources drive one shared AdState: AdView
 * callbacks through AdListener, player messages handled on a main-looper Handler, and the host's
 * calls. Progress and errors go to a VideoPreAdListener. The expected order is setVideoAdListener,
 * loadAd, wait for onAdPrepared, then startAd; a destroyed and recreated surface is bridged by
 * saving the position and reopening the player.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AdService;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.omg.stat.StatConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerBaseFactory;
import com.tencent.qqlive.mediaplayer.screenshot.IPlayerImageCapture;
import com.tencent.qqlive.mediaplayer.screenshot.PlayerImageCaptureFactory;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief for play and proxy advertise
 * 
 */
public class VideoPreAdImpl implements IVideoPreAdBase, AdListener
{
	/**
	 * Lifecycle of one ad session: loadAd moves to CGIING, onReceiveAd and the doPlay runnables to
	 * PREPARING, player message 2 to PREPARED, and startAd (or a later single-play clip starting)
	 * to PLAYING. Reset, closeAd, skipAd and completion all end in DONE, which makes the posted
	 * play runnables return without opening a player.
	 */
	public enum AdState
	{
		AD_STATE_NONE,
		AD_STATE_CGIING,
		AD_STATE_PREPARING,
		AD_STATE_PREPARED,
		AD_STATE_PLAYING,
		AD_STATE_DONE
	}

	/**
	 * Chooses between one combined URL and per-clip URLs in every play, position and capture path;
	 * onReceiveAd can set it to false and nothing in this class sets it back to true.
	 */
	private boolean USE_JOINT_PLAY = true; // use a url play ad , true
											// others false

	private EventHandler mEventHandler;
	private Context mContext;
	private IVideoViewBase mDispView;
	private IPlayerBase mMediaPlayer;
	/**
	 * Set while the player is reopened after a surface was recreated, so that player message 2
	 * reports onAdPrepared again even for a later single-play clip; startAd clears it.
	 */
	private boolean mIsContinuePlaying = false; // play after sfc
	private boolean mHaveStartAd = false;
	/**
	 * Guards onAdDownloadDone so that the all-cached path, message 26 and the download listener
	 * notify at most once per session; Reset clears it.
	 */
	private boolean mHaveNotifyDownloadDone = false;
	
	/**
	 * True once onReceiveAd accepted a non-null item list; tells closeAdVideoBySurfaceDestroy
	 * whether a URL exists to reopen or the ad must be requested again.
	 */
	private boolean mIsGetUrlOk = false;
	/**
	 * Set when the player became prepared while the display surface was not ready; onSurfaceCreate
	 * then delivers the deferred onAdPrepared.
	 */
	private boolean mIsNeedCallPreparedOnCreated = false;
	/**
	 * Also stops the posted doPlay runnables from opening a player and makes reportPlayPosition
	 * return 0 while it is set.
	 */
	private boolean mIsNeedContinuePlay = false; // for surface need continue
													// play
	private boolean mIsNeedGetAdUrl = false; // need get ad play url
	
	/**
	 * Start position in milliseconds of the player position for reopening after a surface loss;
	 * the doPlay runnables set it to 0 before each fresh open.
	 */
	private long mLastPlayPosition;
	private String mPlayUrl;
	/**
	 * Per-clip URLs with durations for single play; mCurPlayIndex points into this list and
	 * earlier entries' durations are summed for position and remaining time.
	 */
	private List<VideoAdUtils.AdPlayUrlInfo> mPlayUrlList;
	private TVK_PlayerVideoInfo mVideoInfo;
	private TVK_UserInfo mUserInfo;
	private String mDefinition;
	private AdView mAdView;
	private IVideoPreAdBase.VideoPreAdListener mVideoAdListener;
	/**
	 * Sum of the durations of every received item, reported to the listener and used as the total
	 * in getRemainTime.
	 */
	private long mAllDuration = 0;
	private String mRequestID;
	private AdState mAdState = AdState.AD_STATE_NONE;
	/**
	 * Set by onFailed for error codes 101 and 200 only; onClickReturn and onClickPlay report to
	 * the AdView only when it is set.
	 */
	private boolean mIsNeedCallAdReport = false;
	/**
	 * Set by onPauseAdApplied; while true, startAd and resumeAd change state without calling start
	 * on the player.
	 */
	private boolean mIsRequestPause = false; // detail interact
	private boolean mIsPauseForSinglePlay = false; // detail interact
	/**
	 * Entries returned by the download proxy; Reset stops the proxy task of each one by its
	 * numeric data ID.
	 */
	private ArrayList<VideoAdUtils.DwReturnVInfo> mDwUrlList;
	
	private final static String TAG = "MediaPlayerMgr";
    private final static String FILE_NAME = "VideoPreAdImpl.java";

	/**
	 * Index into mPlayUrlList of the clip being played in single play; Reset returns it to 0 and
	 * message 0 advances it.
	 */
	private int mCurPlayIndex;

	/**
	 * @brief
	 * @param actiContext
	 *            must input activity context
	 * @param dispView
	 *            can input null, just for proxy
	 * @param adServiceHandler
	 *            serviceHandler, can pass or null
	 */
	public VideoPreAdImpl(Context actiContext, IVideoViewBase dispView, Object adServiceHandler)
	{
		mContext = actiContext;
		mDispView = dispView;

		// The handler is bound to the main looper when there is one, so handleMessage and every
		// runnable posted here run on that thread, which serialises changes to the state fields.
		Looper looper = Looper.getMainLooper();
		if (looper != null)
		{
			mEventHandler = new EventHandler(looper);
		} else
		{
			looper = Looper.myLooper();
			if (looper != null)
			{
				Looper.prepare();
				mEventHandler = new EventHandler(looper);
				Looper.loop();
			} else
			{
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, "VideoAdImpl, mEventHandler is NULL");
				mEventHandler = null;
			}
		}

		// The AdView needs an activity context; when a display view is given its root view's
		// context is used, which requires the display view to be a ViewGroup.
		Context acitvityContext = mContext;

		if (mDispView != null)
		{
			acitvityContext = ((ViewGroup) mDispView).getRootView().getContext();
		}

		mAdView = new AdView(acitvityContext);
		mAdView.setAdListener(this);

		// A service handler of the wrong type throws on the cast; the exception is logged and the
		// AdView keeps running without one.
		try
		{
			mAdView.setAdServieHandler((AdServiceHandler) adServiceHandler);

		} catch (Exception e)
		{
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAdServerHandler, error,: " + e.toString());
		}
		mCurPlayIndex = 0;
	}

	/**
	 * @brief load ad whit cid, vid etc
	 * @param videoInfo
	 *            playerVideoInfo must not be null, vid cid typeid etc must set
	 * @param definition
	 *            definition of the video
	 * @param userInfo
	 *            userInfo must not be null
	 */
	public void loadAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo)
	{
		// Stores the inputs for a later reload from onSurfaceCreate and clears the surface and
		// continue-play flags, so a reload starts a new session. A vid equal to the cid is sent
		// with an empty cid.
		mVideoInfo = videoInfo;
		mDefinition = definition;
		mUserInfo = userInfo;

		mIsNeedCallPreparedOnCreated = false;
		mIsNeedContinuePlay = false;
		mIsGetUrlOk = false;
		mIsNeedGetAdUrl = false;
		mIsContinuePlaying = false;

		String vid = videoInfo.getVid();
		String cid = videoInfo.getCid();

		if (vid != null && vid.equals(cid))
		{
			cid = "";
		}

		MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		adConfig.printAdConfig();
		LogUtil.printTag(FILE_NAME,0, 40, TAG, "loadpreAd, vid: " + vid + " cid: " + cid + ", uin: "
				+ mUserInfo.getUin() + ", isVip: " + mUserInfo.isVip());
		
		mAdState = AdState.AD_STATE_CGIING;
		VideoAdUtils.setAdConfig(videoInfo);		
		AdRequest adRequest = new AdRequest(vid, cid, 1);
		adRequest.setUin(mUserInfo.getUin());

		// With an access token the cookie is assembled from the OAuth fields and the login cookie
		// is appended, e.g. "openid=a;access_token=b;oauth_consumer_key=c;pf=d;" followed by the
		// login cookie; without a token the login cookie alone is sent.
		if (!TextUtils.isEmpty(mUserInfo.getAccessToken()))
		{
			String loginCookie = "openid=" + mUserInfo.getOpenId() + ";" + "access_token=" + mUserInfo.getAccessToken()
					+ ";" + "oauth_consumer_key=" + mUserInfo.getOauthConsumeKey() + ";" + "pf=" + mUserInfo.getPf();

			if (!TextUtils.isEmpty(mUserInfo.getLoginCookie()))
			{
				loginCookie += (";" + mUserInfo.getLoginCookie());
			}

			adRequest.setLoginCookie(loginCookie);
		} else
		{
			adRequest.setLoginCookie(mUserInfo.getLoginCookie());
		}

		adRequest.setFmt(definition);
		adRequest.setTypeId(videoInfo.getTypeID());

		adRequest.setMid(StatConfig.getMid(mContext));
		adRequest.setSdtfrom(PlayerStrategy.getSdtfrom());
		adRequest.setPlatform(PlayerStrategy.getPlatform());

		adRequest.setOtherInfoMap(videoInfo.getAdRequestParamMap());
		
		//new play mode 
		if (!adConfig.pre_ad_on || !adConfig.use_ad)
		{
			adRequest.setPlayMode(3);
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,"loadpreAd, config closed");
		} else
		{		
			if (1 == videoInfo.getPlayType())
			{
				adRequest.setLive(1);
			} else if (3 == videoInfo.getPlayType()
					|| 4 == videoInfo.getPlayType())
			{
				if(videoInfo.isHotPointVideo())
				{
					adRequest.setPlayMode(4);
				}else
				{
					adRequest.setPlayMode(2);
					// The download record key is vid and definition joined by a dot, e.g.
					// "abc.hd"; when a record exists its duration is sent with the request.
					String recordId = vid + "." + definition;
					IDownloadRecord record = FactoryManager.getDownloadManager().getDownloadRecord(recordId);
					if(record != null)
					{
						adRequest.setVideoDura(record.getDuration());
					}
				}
				
			} else
			{
				if (videoInfo.isHotPointVideo())
				{
					adRequest.setPlayMode(4);
				} else
				{
					adRequest.setPlayMode(1);
				}
			}
		}

		// set vip flag
		if (TextUtils.isEmpty(mUserInfo.getAccessToken()) && TextUtils.isEmpty(mUserInfo.getLoginCookie()))
		{
			adRequest.setPu(0);
		} else
		{
			if (mUserInfo.isVip())
			{
				adRequest.setPu(2);
			} else
			{
				adRequest.setPu(1);
			}
		}

		// release sets mAdView to null, so a reload after release creates a new view in the same
		// way as the constructor.
		if (mAdView == null)
		{
			Context acitvityContext = mContext;

			if (mDispView != null)
			{
				acitvityContext = ((ViewGroup) mDispView).getRootView().getContext();
			}

			mAdView = new AdView(acitvityContext);
			mAdView.setAdListener(this);
		}

		mAdView.setAdListener(this); // reset Listener
		if (videoInfo.isMiniWindow())
		{
			mAdView.setMiniView(true); // default is false
		}else
		{
			mAdView.setMiniView(false); // default is false
		}
		mAdView.loadAd(adRequest);

		// The request ID is kept for getRequestID, which reports "NONE" until a request has set
		// one.
		mRequestID = adRequest.getRequestId();
	}
	
	/**
	 * Builds the same kind of request as loadAd for the next vid and cid and hands it to the ad
	 * service for preloading with this object as listener; no state field other than mUserInfo
	 * changes. It returns early when no next vid is set.
	 */
	public void preLoadNextAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo)
	{
		mUserInfo = userInfo;

		String vid = videoInfo.getNextVid();
		String cid = videoInfo.getNextCid();

		if( TextUtils.isEmpty(vid))
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG, "preLoadNextAd, vid empty, need not load, vid: " + vid  + " cid: " + cid);
			return;
		};
		
		if (vid != null && vid.equals(cid))
		{
			cid = "";
		}

		LogUtil.printTag(FILE_NAME,0, 40, TAG, "preLoadNextAd, vid: " + vid + " cid: " + cid + ", uin: "
				+ userInfo.getUin() + ", isVip: " + userInfo.isVip());
		MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		VideoAdUtils.setAdConfig(videoInfo);
		AdRequest adRequest = new AdRequest(vid, cid, 1);		
		adRequest.setUin(mUserInfo.getUin());

		if (!TextUtils.isEmpty(mUserInfo.getAccessToken()))
		{
			String loginCookie = "openid=" + mUserInfo.getOpenId() + ";" + "access_token=" + mUserInfo.getAccessToken()
					+ ";" + "oauth_consumer_key=" + mUserInfo.getOauthConsumeKey() + ";" + "pf=" + mUserInfo.getPf();

			if (!TextUtils.isEmpty(mUserInfo.getLoginCookie()))
			{
				loginCookie += (";" + mUserInfo.getLoginCookie());
			}

			adRequest.setLoginCookie(loginCookie);
		} else
		{
			adRequest.setLoginCookie(mUserInfo.getLoginCookie());
		}

		adRequest.setFmt(definition);
		adRequest.setTypeId(videoInfo.getTypeID());

		adRequest.setMid(StatConfig.getMid(mContext));
		adRequest.setSdtfrom(PlayerStrategy.getSdtfrom());
		adRequest.setPlatform(PlayerStrategy.getPlatform());

		adRequest.setOtherInfoMap(videoInfo.getAdRequestParamMap());
		
		//new play mode 
		if (!adConfig.pre_ad_on || !adConfig.use_ad)
		{
			adRequest.setPlayMode(3);
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,"preLoadNextAd, config closed");
		} else
		{		
			if (1 == videoInfo.getPlayType())
			{
				adRequest.setLive(1);
			} else if (3 == videoInfo.getPlayType()
					|| 4 == videoInfo.getPlayType())
			{
				if(videoInfo.isHotPointVideo())
				{
					adRequest.setPlayMode(4);
				}else
				{
					adRequest.setPlayMode(2);
					String recordId = vid + "." + definition;
					IDownloadRecord record = FactoryManager.getDownloadManager().getDownloadRecord(recordId);
					if(record != null)
					{
						adRequest.setVideoDura(record.getDuration());
					}
				}
				
			} else
			{
				if (videoInfo.isHotPointVideo())
				{
					adRequest.setPlayMode(4);
				} else
				{
					adRequest.setPlayMode(1);
				}
			}
		}

		// set vip flag
		if (TextUtils.isEmpty(mUserInfo.getAccessToken()) && TextUtils.isEmpty(mUserInfo.getLoginCookie()))
		{
			adRequest.setPu(0);
		} else
		{
			if (mUserInfo.isVip())
			{
				adRequest.setPu(2);
			} else
			{
				adRequest.setPu(1);
			}
		}

		AdService.getInstance().preLoadAd(mContext, this, adRequest);
	}

	/**
	 * The listener should be set before results arrive: onReceiveAd treats a missing listener as
	 * "no ad needed" and ends the session.
	 */
	public void setVideoAdListener(IVideoPreAdBase.VideoPreAdListener lis)
	{
		mVideoAdListener = lis;
	}

	/**
	 * @brief when onprepare , you can begin set play info
	 */
	public void startAd()
	{
		// Starts the ad only from PREPARED; from any other state it falls through to resumeAd. An
		// open landing page returns early and leaves the state at PREPARED, so a later startAd
		// tries again.
		if (mAdView != null && mMediaPlayer != null)
		{
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "startAd, mIsRequestPause: " + mIsRequestPause);
			if (AdState.AD_STATE_PREPARED == mAdState)
			{
				if (mAdView.hasLandingView())
				{
					LogUtil.printTag(FILE_NAME, 0, 20, TAG, "startAd, have midPage, return");					
				} else
				{
					if (mAdView != null)
					{
						if (mDispView != null && mDispView instanceof TVK_PlayerVideoView)
						{
							mAdView.attachTo((TVK_PlayerVideoView) mDispView);
						} else if (mDispView != null && mDispView instanceof TVK_PlayerVideoView_Scroll)
						{
							mAdView.attachTo((TVK_PlayerVideoView_Scroll) mDispView);
						} else
						{
							LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Dispview is error");
						}
					}
					
					// Entering PLAYING here ends continue-play, so later single-play clips go
					// straight to start when they are prepared.
					if(mIsContinuePlaying)
					{
						mIsContinuePlaying = false;
					}
					mAdState = AdState.AD_STATE_PLAYING;
					mHaveStartAd = true;
					if (mMediaPlayer != null)
					{
						try
						{
							// With a pause requested the state still becomes PLAYING but the
							// player stays idle until onResumeAdApplied starts it.
							if (!mIsRequestPause)
							{
								mMediaPlayer.start();
							}
						} catch (Exception e)
						{
							LogUtil.e(TAG, e);
						}
					}
				}
			} else
			{
				// resume
				resumeAd();
			}
		} else
		{
			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"startAd, mAdView or mMediaPlayer is null, state: " + mAdState);
		}
		
	}

	/**
	 * @brief stop ad and free media player
	 */
	public void closeAd()
	{
		// Acts only on a session that is under way: it reports a user return to the AdView and
		// stops and drops the player; Reset runs in every case.
		LogUtil.printTag(FILE_NAME,0, 40, TAG, "CloseVideo");
		
		if(mAdState != AdState.AD_STATE_DONE && mAdState != AdState.AD_STATE_NONE)
		{			
			mAdState = AdState.AD_STATE_DONE;
			if (mAdView != null)
			{
				mAdView.informAdSkipped(AdView.SkipCause.USER_RETURN);
			}
			if (mMediaPlayer == null)
			{
				LogUtil.printTag(FILE_NAME, 0, 20, TAG,"CloseAd, mMediaPlayer is null");
			} else
			{
				try
				{
					mMediaPlayer.stop();
					mMediaPlayer = null;
				} catch (Exception e)
				{
					LogUtil.e(TAG, e);
				}
			}
		}
		Reset();
	}

	/**
	 * skip ad immediately, free media player
	 */
	public void skipAd()
	{
		// Same steps as closeAd but reports USER_SKIP; a player that throws on stop is logged and
		// the reference is left set.
		LogUtil.printTag(FILE_NAME, 0, 40, TAG,"SkipAd ");
		if(mAdState != AdState.AD_STATE_DONE && mAdState != AdState.AD_STATE_NONE)
		{
			mAdState = AdState.AD_STATE_DONE;
			if (mAdView != null)
			{
				mAdView.informAdSkipped(AdView.SkipCause.USER_SKIP);
			}

			if (mMediaPlayer == null)
			{
				LogUtil.printTag(FILE_NAME, 0, 10, TAG,"SkipAd, mMediaPlayer is null");
			} else
			{
				try
				{
					mMediaPlayer.stop();
					mMediaPlayer = null;
				} catch (Exception e)
				{
					LogUtil.e(TAG, e);
				}
			}
		}

		Reset();
	}

	/**
	 * In single play between clips (PREPARING, index at least 1, surface alive) there is no
	 * running player to pause, so the request is recorded for player message 2. Otherwise only a
	 * PLAYING player is paused.
	 */
	public void pauseAd()
	{
		if (!USE_JOINT_PLAY && mAdState == AdState.AD_STATE_PREPARING && !mIsNeedContinuePlay && mCurPlayIndex >= 1)
		{
			mIsPauseForSinglePlay = true;
		} else if (mAdState == AdState.AD_STATE_PLAYING && mMediaPlayer != null)
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG, "pauseAd");			
			try
			{
				mMediaPlayer.pause();
			} catch (Exception e)
			{
				LogUtil.e(TAG, e);
			}

		} else
		{
			LogUtil.printTag(FILE_NAME,0, 20, TAG, "pauseAd, state error or mediaPlayer is null");
		}
	}

	/**
	 * Clears a pause recorded between single-play clips, then restarts the player only when
	 * PLAYING, no landing page is open and no pause has been requested.
	 */
	private void resumeAd()
	{
		if (!USE_JOINT_PLAY && mAdState == AdState.AD_STATE_PREPARING && !mIsNeedContinuePlay && mCurPlayIndex >= 1)
		{
			mIsPauseForSinglePlay = false;
		}

		if (mAdState == AdState.AD_STATE_PLAYING && mMediaPlayer != null)
		{
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,"resumeAd, mIsRequestPause:" + mIsRequestPause);			
			if (mAdView != null && !mAdView.hasLandingView())
			{
				try
				{
					if (!mIsRequestPause)
					{
						mMediaPlayer.start();
					}
				} catch (Exception e)
				{
					LogUtil.e(TAG, e);
				}
			} else
			{
				LogUtil.printTag(FILE_NAME,0, 20, TAG, "resumeAd, have midPage, return");
			}
		} else
		{
			LogUtil.printTag(FILE_NAME,0, 20, TAG, "resumeAd, state error or mediaPlayer is null, state: "
					+ mAdState);
		}
	}

	/**
	 * Saves enough state for onSurfaceCreate to continue. Without a URL yet, the ad must be
	 * requested again; with one, a playing position is stored and the player is paused, stopped
	 * and dropped.
	 */
	public void closeAdVideoBySurfaceDestroy()
	{
		LogUtil.printTag(FILE_NAME,0, 40, TAG, "CloseAdVideoBySurfaceDestroy");
		mIsNeedContinuePlay = true;

		if (!mIsGetUrlOk)
		{
			mIsNeedGetAdUrl = true;
		} else
		{
			try
			{
				if(mAdState == AdState.AD_STATE_PLAYING)
				{
					mLastPlayPosition = mMediaPlayer.getCurrentPostion();
				}
				
				LogUtil.printTag(FILE_NAME, 0, 40, TAG,"CloseAdVideoBySurfaceDestroy， mLastPlayPosition: "
						+ mLastPlayPosition);
				if (mMediaPlayer != null)
				{
					pauseAd();
					mMediaPlayer.stop();
					mMediaPlayer = null;
				}
			} catch (Exception e)
			{
				LogUtil.e(TAG, e);
			}
		}
	}

	/**
	 * The counterpart of closeAdVideoBySurfaceDestroy. A deferred prepared callback takes
	 * priority; otherwise a pending continue either reloads the ad or reopens the player at
	 * mLastPlayPosition.
	 */
	public void onSurfaceCreate()
	{
		if (mIsNeedCallPreparedOnCreated)
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG, "OnSurfaceCreate, NeedOpenPlayerOnCreated, doplay");
			mIsNeedCallPreparedOnCreated = false;

			mEventHandler.post(new Runnable()
			{
				public void run()
				{
					if (mVideoAdListener != null)
					{
						mVideoAdListener.onAdPrepared(mAllDuration);
					}
				}
			});
		} else if (mIsNeedContinuePlay)
		{
			mIsNeedContinuePlay = false;

			if (mIsNeedGetAdUrl)
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "OnSurfaceCreate, ContinuePlay, need get url");

				// load
				loadAd(mVideoInfo, mDefinition, mUserInfo);
				// loadAd clears mIsContinuePlaying, so the flag has to be set after the call for
				// message 2 to treat the reopen as a continue.
				mIsContinuePlaying = true; 
				if (mVideoAdListener != null)
				{
					mVideoAdListener.onContinuePrepareing();
				}
			} else
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "OnSurfaceCreate, ContinuePlay, need continue play, startPosition: "
						+ mLastPlayPosition);

				mIsContinuePlaying = true;
				if (mVideoAdListener != null)
				{
					mVideoAdListener.onContinuePrepareing();
				}

				// Moving back to PREPARING lets message 2 report onAdPrepared again, and startAd
				// then restarts playback from the saved position.
				mAdState = AdState.AD_STATE_PREPARING;

				try
				{
					createPlayer();

					if (USE_JOINT_PLAY)
					{
						mMediaPlayer.openPlayerByURL(mPlayUrl, null, 2,
								99,
								mLastPlayPosition, 0, false);
					} else
					{
						mMediaPlayer.openPlayerByURL(mPlayUrlList.get(mCurPlayIndex).getPlayUrl(),
								null, 2, 6,
								mLastPlayPosition, 0, false);
					}
				} catch (Exception e)
				{
					LogUtil.e(TAG, e);
					LogUtil.printTag(FILE_NAME,0, 40, TAG, "OnSurfaceCreate, ContinuePlay, exception happed "
							+ e.toString());

					// On failure the played time is read before the AdView is told of the skip,
					// and error 2012 goes to the listener after Reset.
					int playTime = 0;
					if (mAdView != null)
					{
						playTime = mAdView.getAdPlayedDuration();
						mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
					}
					Reset();

					if (mVideoAdListener != null)
					{
						mVideoAdListener.onPlayAdError(2012, playTime);
					}
				}
			}
		} else
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG, "OnSurfaceCreate, ContinuePlay, do nothing");
		}
	}

	/**
	 * Handles the ad server's answer: null items or a listener that declines the ad end the
	 * session with onAdCompletion(0) posted to the handler. Otherwise the items are played
	 * directly or through the download proxy.
	 */
	public void onReceiveAd(AdVideoItem[] adItemArray, int type)
	{
		if (adItemArray == null)
		{
			LogUtil.printTag(FILE_NAME,0, 10, TAG, "onReceiveAd, array is null");
			if (mAdView != null)
			{
				// don't show midlandpage of onReceived happend
				mAdView.close();

				mAdView.informAdSkipped(AdView.SkipCause.OTHER_REASON);
			}

			Reset();

			mEventHandler.post(new Runnable()
			{
				public void run()
				{
					if (mVideoAdListener != null)
					{
						mVideoAdListener.onAdCompletion(0);
					}
				}
			});
		} else
		{
			if (mVideoAdListener == null || !mVideoAdListener.isNeedPlayAd())
			{
				LogUtil.printTag(FILE_NAME, 0, 10, TAG,"onReceiveAd, need not play ad, ");

				// don't show midlandpage of onReceived happend
				if (mAdView != null)
				{
					mAdView.close();

					mAdView.informAdSkipped(AdView.SkipCause.REQUEST_TIMEOUT);
				}

				Reset();

				mEventHandler.post(new Runnable()
				{
					public void run()
					{
						if (mVideoAdListener != null)
						{
							mVideoAdListener.onAdCompletion(0);
						}
					}
				});

			} else
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "onReceiveAd, type: " + type + ", itmes: " + adItemArray.length
						+ ", isWarner: " + mAdView.isWarnerVideo());
				mIsGetUrlOk = true;
				mAllDuration = 0;

				// Each item contributes its first URL and its duration; e.g. durations 15000 and
				// 5000 give mAllDuration 20000. An empty array keeps isLocalFileForAll true.
				List<String> retUrlList = new ArrayList<String>();
				boolean isLocalFileForAll = true; // all is local file
				for (int i = 0; i < adItemArray.length; i++)
				{
					mAllDuration += adItemArray[i].getDuration();
					retUrlList.add(adItemArray[i].getUrlList().get(0));
					// check local file
					if(!adItemArray[i].isCache())
					{
						isLocalFileForAll = false;						
					}
				}
				if (mVideoAdListener != null)
				{
					mVideoAdListener.onReceivedAd(retUrlList, mAllDuration);
				}

				MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
				// Joint play needs the self-developed player to be configured and available and
				// joint play to be enabled; failing any of the three switches this instance to
				// single play.
				if (!adConfig.use_self_player || !PlayerStrategy.isSelfPlayerAvailable(mContext)
						|| !adConfig.use_joint_play)
				{
					USE_JOINT_PLAY = false;
				}

				mAdState = AdState.AD_STATE_PREPARING;

				try
				{
					// Direct URLs are used when every item is cached, downloading is disabled or
					// no P2P component exists; otherwise the proxy plays them, and an empty proxy
					// answer falls back to the direct URLs.
					if (isLocalFileForAll
							|| !adConfig.is_use_download
							|| !FactoryManager.getComponentManager().isExistP2P())
					{
						if (USE_JOINT_PLAY)
						{
							mPlayUrl = VideoAdUtils.PackUrlForJointPlay(adItemArray);
							doPlayForJointPlay();
						} else
						{
							mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(adItemArray);
							doPlayForSinglePlay();
						}

					} else
					{
						// use local proxy
						LogUtil.printTag(FILE_NAME, 0, 40, TAG,"use download local proxy ");
						
						FactoryManager.getComponentManager().setCookie(mUserInfo.getLoginCookie());
						FactoryManager.getComponentManager().pushEvent(101, 6);
						FactoryManager.getPlayManager().setAdvDownloadListener(downloadListener);
						
						String xml = VideoAdUtils.PackOnlineUrlForDW(adItemArray);
						String allUrl = FactoryManager.getPlayManager().startAdvPlay(xml);

						if (USE_JOINT_PLAY)
						{
							if (TextUtils.isEmpty(allUrl))
							{
								mPlayUrl = VideoAdUtils.PackUrlForJointPlay(adItemArray);
								doPlayForJointPlay();
							} else
							{
								mDwUrlList = VideoAdUtils.parseDwXml(allUrl);
								mPlayUrl = VideoAdUtils.PackUrlForJointPlay(adItemArray, mDwUrlList);
								doPlayForJointPlay();
							}

						} else
						{
							if (TextUtils.isEmpty(allUrl))
							{
								mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(adItemArray);
								doPlayForSinglePlay();
							} else
							{
								mDwUrlList = VideoAdUtils.parseDwXml(allUrl);
								mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(adItemArray, mDwUrlList);
								doPlayForSinglePlay();
							}
						}
					}
					
					// When all items are cached no download event will come, so download-done is
					// posted here under the same once-only guard as the other paths.
					if(isLocalFileForAll)
					{
						LogUtil.printTag(FILE_NAME, 0, 40, TAG," all ad is local file, haveNotify: " + mHaveNotifyDownloadDone);
						if(mEventHandler != null)
						{
							mEventHandler.post(new Runnable()
							{
								public void run()
								{
									if (mVideoAdListener != null && !mHaveNotifyDownloadDone)
									{
										mVideoAdListener.onAdDownloadDone();
										mHaveNotifyDownloadDone = true;
									}
								}
							});
						}
					}
				} catch (Exception e1)
				{
					LogUtil.printTag(FILE_NAME,0, 10, TAG, "onReceiveAd, pack Exception");
					if (mAdView != null)
					{
						mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
					}

					if (mVideoAdListener != null)
					{
						mVideoAdListener.onPlayAdError(999, 0);
					}
					Reset();
				}
			}
		}
	}

	/**
	 * Ends the session and forwards the code to the listener, flagging code 200 with true.
	 */
	public void onFailed(ErrorCode errorCode)
	{
		LogUtil.printTag(FILE_NAME,0, 10, TAG,
				"onFailed, errcode: " + errorCode.getCode() + " msg: " + errorCode.getMsg());
		if (errorCode.getCode() == 101 || errorCode.getCode() == 200)
		{
			mIsNeedCallAdReport = true;
		}

		Reset();
		
		int errCode = errorCode.getCode();
		if (mVideoAdListener != null)
		{
			mVideoAdListener.onGetAdError(errCode, errCode == 200 ? true : false);
		}
	}

	public void onLandingViewPresented()
	{

	}

	/**
	 * Tells the listener about the detail click before pausing the player for the landing page.
	 */
	public void onLandingViewWillPresent()
	{
		if (mVideoAdListener != null)
		{
			mVideoAdListener.onClickDetail();
		}

		if (mMediaPlayer == null)
		{
			LogUtil.printTag(FILE_NAME, 0, 20, TAG,"onLandingViewWillPresent, mediaPlayer is null");
		} else
		{
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,"onLandingViewWillPresent,");
			try
			{
				mMediaPlayer.pause();
			} catch (Exception e)
			{
				LogUtil.e(TAG, e);
			}
		}
	}

	/**
	 * Restarts playback and notifies the listener only when a player exists.
	 */
	public void onLandingViewClosed()
	{
		if (mMediaPlayer == null)
		{
			LogUtil.printTag(FILE_NAME, 0, 20, TAG,"onLandingViewClosed, mediaPlayer is null");
		} else
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG,"onLandingViewClosed,");
			try
			{				
				mMediaPlayer.start();
			} catch (Exception e)
			{
				LogUtil.e(TAG, e);
			}
			if (mVideoAdListener != null)
			{
				mVideoAdListener.onLandingViewClosed();
			}
		}
	}

	/**
	 * In landscape only the listener's exit-fullscreen call is made and the ad keeps running. In
	 * portrait the player is stopped and the AdView closed; the finally block resets and reports
	 * the played time even if one of those steps throws, leaving the time 0 if its read failed.
	 */
	public void onReturnClicked()
	{
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG, "onReturnClicked ORIENTATION_LANDSCAPE, exit fullscreen");
			if (mVideoAdListener != null)
			{
				mVideoAdListener.onExitFullScreenClick();
			}
		} else
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG,"onReturnClicked, return");
			int playTime = 0;
			try
			{
				playTime = mAdView.getAdPlayedDuration();
				mMediaPlayer.stop();
				mMediaPlayer = null;
				mAdView.close();
				mAdView.informAdSkipped(AdView.SkipCause.USER_RETURN);
			} catch (Exception e)
			{
				LogUtil.e(TAG, e);
			} finally
			{
				Reset();
				// interface
				if (mVideoAdListener != null)
				{
					mVideoAdListener.onReturnClick(playTime);
				}
			}

		}
	}

	/**
	 * Decides whether the host or this class performs the skip. For long ads (duration at least
	 * min_videosize_for_can_skip_video) and for warner videos under special handling the listener
	 * gets false and this class stops nothing; otherwise the ad is stopped here and the listener
	 * gets true.
	 */
	public void onSkipAdClicked()
	{
		if (null == mAdView)
		{
			LogUtil.printTag(FILE_NAME,0, 10, TAG,"onSkipAdClicked adview is null");
			return;
		}

		MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
		if (null == adConfig)
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG,"onSkipAdClicked, config is null ");
			return;
		}

		int videoDuration = mAdView.getVideoDuration(); // 视频广告时长
		LogUtil.printTag(FILE_NAME,0, 40, TAG, "onSkipAdClicked, videoDuration: " + videoDuration
				+ " isWarnerVideo: " + mAdView.isWarnerVideo() + "minvideosize_skip: "
				+ adConfig.min_videosize_for_can_skip_video);
		// get playtime before skip
		int playTime = mAdView.getAdPlayedDuration();

		// E.g. with a minimum of 30 and an ad duration of 15 that is not a warner video, the else
		// branch stops the player and reports true.
		if (videoDuration >= adConfig.min_videosize_for_can_skip_video)
		{
			if (mVideoAdListener != null)
			{
				mVideoAdListener.onClickSkip(playTime, false, mAdView.isWarnerVideo());
			}
		} else
		{
			if (mAdView.isWarnerVideo() && adConfig.isSpecielDealForSkipWarner)
			{
				if (mVideoAdListener != null)
				{
					// 拦截
					mVideoAdListener.onClickSkip(playTime, false, mAdView.isWarnerVideo());
				}
			} else
			{
				mAdView.informAdSkipped(AdView.SkipCause.USER_SKIP);
				try
				{
					mMediaPlayer.stop();
					mMediaPlayer = null;
				} catch (Exception e)
				{
					LogUtil.e(TAG, e);
				} finally
				{
					Reset();
					if (mVideoAdListener != null)
					{
						mVideoAdListener.onClickSkip(playTime, true, mAdView.isWarnerVideo());
					}
				}
			}
		}
	}

	public void onFullScreenClicked()
	{
		LogUtil.printTag(FILE_NAME,0, 40, TAG, "onFullScreenClicked");
		if (mVideoAdListener != null)
		{
			mVideoAdListener.onFullScreenClick();
		}
	}

	/**
	 * 0 if not need
	 */
	public int reportPlayPosition()
	{
		// Returns 0 when the session is done or waiting for a surface. In single play the
		// durations of finished clips are added to the current position: with index 2, clip
		// durations 5000 and 8000 and a position of 3000 the result is 16000.
		int reportPostionVal = 0;

		if (mAdState != AdState.AD_STATE_DONE && !mIsNeedContinuePlay)
		{
			if (USE_JOINT_PLAY)
			{
				if (mMediaPlayer != null)
				{
					reportPostionVal += (int) mMediaPlayer.getCurrentPostion();
				}
			} else
			{
				for (int i = 0; i < mCurPlayIndex; i++)
				{
					reportPostionVal += mPlayUrlList.get(i).getDuration();
				}

				if (mMediaPlayer != null)
				{
					reportPostionVal += (int) mMediaPlayer.getCurrentPostion();
				}
			}
		}

		return reportPostionVal;
	}

	/**
	 * Opens the combined URL on the handler thread. The DONE check runs again inside the runnable
	 * because a close or reset may happen between posting and running.
	 */
	private void doPlayForJointPlay()
	{
		if (mAdState == AdState.AD_STATE_DONE)
		{
			LogUtil.printTag(FILE_NAME,0, 10, TAG, "doPlayForJointPlay, is closed");
			return;
		}

		mEventHandler.post(new Runnable()
		{
			public void run()
			{
				if (mAdState == AdState.AD_STATE_DONE)
				{
					LogUtil.printTag(FILE_NAME,0, 10, TAG, "doPlayForJointPlay, is closed");
					return;
				}

				if (mIsNeedContinuePlay)
				{
					LogUtil.printTag(FILE_NAME,0, 10, TAG,
							"doPlayForJointPlay, surface destory, don't play");
					return;
				}

				try
				{
					LogUtil.printTag(FILE_NAME,0, 40, TAG, "doPlayForJointPlay, Ad doPlay");
					mAdState = AdState.AD_STATE_PREPARING;
					mLastPlayPosition = 0;

					if (TextUtils.isEmpty(mPlayUrl))
					{
						throw new Exception("url is NULL");
					}

					// A previous player is stopped and dropped before a new one is created; errors
					// from stopping are ignored so that the open still proceeds.
					if (mMediaPlayer != null)
					{
						try
						{
							mMediaPlayer.stop();
							mMediaPlayer = null;
						} catch (Exception e)
						{
						}
					}

					createPlayer();

					mMediaPlayer.openPlayerByURL(mPlayUrl, null, 2,
							99, 0, 0, false);
				} catch (Exception e)
				{
					LogUtil.e(TAG, e);
					LogUtil.printTag(FILE_NAME,0, 40, TAG, "doPlayForJointPlay, exception happed "
							+ e.toString());

					int playTime = 0;
					if (mAdView != null)
					{
						playTime = mAdView.getAdPlayedDuration();
						mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
					}
					Reset();

					if (mVideoAdListener != null)
					{
						mVideoAdListener.onPlayAdError(2012, playTime);
					}
				}
			}
		});
	}

	/**
	 * Opens the clip at mCurPlayIndex on the handler thread with the same re-checks as joint play.
	 * An index beyond the list is treated as a play failure with error 2012.
	 */
	private void doPlayForSinglePlay()
	{
		if (mAdState == AdState.AD_STATE_DONE)
		{
			LogUtil.printTag(FILE_NAME,0, 10, TAG, "doPlayForSinglePlay, is closed");
			return;
		}

		mEventHandler.post(new Runnable()
		{
			public void run()
			{
				if (mAdState == AdState.AD_STATE_DONE)
				{
					LogUtil.printTag(FILE_NAME,0, 10, TAG, "doPlayForSinglePlay, is closed");
					return;
				}

				if (mIsNeedContinuePlay)
				{
					LogUtil.printTag(FILE_NAME,0, 10, TAG,
							"doPlayForSinglePlay, surface destory, don't play");
					return;
				}

				if (mPlayUrlList == null || mCurPlayIndex > mPlayUrlList.size() - 1)
				{
					LogUtil.printTag(FILE_NAME, 0, 10, TAG,"doPlayForSinglePlay, index error, cur:" + mCurPlayIndex);
					int playTime = 0;
					if (mAdView != null)
					{
						playTime = mAdView.getAdPlayedDuration();
						mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
					}
					Reset();

					if (mVideoAdListener != null)
					{
						mVideoAdListener.onPlayAdError(2012, playTime);
					}

					return;
				}

				try
				{
					LogUtil.printTag(FILE_NAME,0, 40, TAG, "doPlayForSinglePlay, Ad doPlay");
					mAdState = AdState.AD_STATE_PREPARING;
					mLastPlayPosition = 0;

					if (TextUtils.isEmpty(mPlayUrlList.get(mCurPlayIndex).getPlayUrl()))
					{
						throw new Exception("url is NULL");
					}

					if (mMediaPlayer != null)
					{
						try
						{
							mMediaPlayer.stop();
							mMediaPlayer = null;
						} catch (Exception e)
						{
						}
					}

					createPlayer();

					mMediaPlayer.openPlayerByURL(mPlayUrlList.get(mCurPlayIndex).getPlayUrl(), null,
							2, 6, 0, 0, false);
				} catch (Exception e)
				{
					LogUtil.e(TAG, e);
					LogUtil.printTag(FILE_NAME,0, 40, TAG, "doPlayForSinglePlay, exception happed "
							+ e.toString());

					int playTime = 0;
					if (mAdView != null)
					{
						playTime = mAdView.getAdPlayedDuration();
						mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
					}
					Reset();

					if (mVideoAdListener != null)
					{
						mVideoAdListener.onPlayAdError(2012, playTime);
					}
				}
			}
		});
	}

	/**
	 * Reports whether the AdView currently shows its landing page; false when there is no AdView.
	 */
	public boolean isAdMidPagePresent()
	{
		boolean bHavePage = false;
		if (mAdView == null)
		{
			LogUtil.printTag(FILE_NAME, 0, 20, TAG,"Ad IsAdMidPagePresent adview is null");
		} else
		{
			bHavePage = mAdView.hasLandingView();
		}

		return bHavePage;
	}

	/**
	 * Closes an open landing page and resumes the player; with no landing page nothing happens.
	 */
	public void removeAdMidPage()
	{
		if (mAdView == null)
		{
			LogUtil.printTag(FILE_NAME, 0, 20, TAG,"Ad RemoveAdMidPage adview is null");
		} else if (mAdView.hasLandingView())
		{
			mAdView.closeLandingView();

			try
			{
				if (mMediaPlayer != null)
				{
					mMediaPlayer.start();
				}
			} catch (Exception e)
			{
				LogUtil.e(TAG, e);
			}
		}
	}

	/**
	 * Ends the session without releasing the player reference: it stops proxy tasks, marks DONE
	 * and clears the pause, start, notify and index state. Each data ID must parse as an integer,
	 * otherwise parseInt throws here.
	 */
	private void Reset()
	{
		if (mDwUrlList != null)
		{
			for (VideoAdUtils.DwReturnVInfo item : mDwUrlList)
			{
				FactoryManager.getPlayManager().stopPlay(Integer.parseInt(item.getDataID()));
			}
		}
		mHaveNotifyDownloadDone = false;
		mAdState = AdState.AD_STATE_DONE;
		mHaveStartAd = false;
		mIsPauseForSinglePlay = false;
		mIsRequestPause = false;
		mCurPlayIndex = 0;
	}

	public boolean isContinuePlaying()
	{
		return mIsContinuePlaying;
	}

	/**
	 * True until startAd begins an ad and again after each Reset.
	 */
	public boolean isFirstPlaying()
	{
		return !mHaveStartAd;
	}

	/**
	 * Both queries report false when no player exists.
	 */
	public boolean isPauseState()
	{
		return mMediaPlayer == null ? false : mMediaPlayer.isPauseing();
	}

	public boolean isPlayState()
	{
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	/**
	 * Returns the device player level from VcSystemInfo.
	 */
	public int getDevice()
	{
		return VcSystemInfo.getPlayerLevel();
	}

	/**
	 * Detaches this object from the AdView and drops it and the listener; a later loadAd creates a
	 * fresh AdView.
	 */
	public void release()
	{
		if (mAdView != null)
		{
			mAdView.setAdListener(null);
			mAdView = null;
		}
		mAllDuration = 0;
		mVideoAdListener = null;
	}

	/**
	 * Reports a user return to the AdView only after onFailed saw code 101 or 200.
	 */
	public void onClickReturn()
	{
		if (mAdView != null && mIsNeedCallAdReport)
		{
			LogUtil.printTag(FILE_NAME,0, 50, TAG, "onClickReturn");
			mAdView.informAdSkipped(AdView.SkipCause.USER_RETURN);
		}
	}

	/**
	 * Reports that the video played only after onFailed saw code 101 or 200; exceptions from the
	 * report are logged.
	 */
	public void onClickPlay()
	{
        try
        {			
			if (mAdView != null && mIsNeedCallAdReport)
			{
				LogUtil.printTag(FILE_NAME, 0, 50, TAG,"onClickPlay");
				mAdView.informVideoPlayed();
			}
				
		} catch (Exception e)
		{
			LogUtil.printTag(FILE_NAME,0, 50, TAG, "informVideoPlayed exception, :" + e.toString());
		}
	}

	/**
	 * @throws Exception
	 */
	private void createPlayer() throws Exception
	{
		// Uses the self-developed player when configured and available, otherwise the system
		// player; both post their messages to mEventHandler, which is what drives EventHandler.
		MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
		if (adConfig.use_self_player && PlayerStrategy.isSelfPlayerAvailable(mContext))
		{
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,"createPlayer, create self player");
			mMediaPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(mContext, mEventHandler, mDispView);
		} else
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG, "createPlayer, create system player");
			mMediaPlayer = PlayerBaseFactory.CreateSystemMediaPlayer(mContext, mEventHandler, mDispView);
		}

		// for stop time out
		mMediaPlayer.setExtraParameters(2, String.valueOf(adConfig.max_adplay_timeout * 1000));

		// auto retry times
		mMediaPlayer.setExtraParameters(3, String.valueOf(adConfig.max_adretry_times));

		mMediaPlayer.setExtraParameters(4, String.valueOf(adConfig.max_adplay_timeout * 1000));
	}

	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler
	{
		public EventHandler(Looper looper)
		{
			super(looper);
		}

		/**
		 * Each message arrives on the main looper from the player created in createPlayer; the
		 * cases read and change the same fields as the public methods.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "Ad PLAYER_COMPLETE arrives: " + msg.what);
				// Message 0 ends playback of the current URL: in joint play that finishes the ad,
				// in single play it advances to the next clip. E.g. with three clips, index 3
				// equals the size and completes, while index 1 or 2 opens the next clip.
				if (USE_JOINT_PLAY)
				{
					int playTime = 0;
					mAdState = AdState.AD_STATE_DONE;
					if (mAdView != null)
					{
						playTime = mAdView.getAdPlayedDuration();
						mAdView.informAdFinished();
					}
					Reset();

					if (mVideoAdListener != null)
					{
						mVideoAdListener.onAdCompletion(playTime);
					}
				} else
				{
					mCurPlayIndex++;

					if (mCurPlayIndex == mPlayUrlList.size())
					{
						int playTime = 0;
						mAdState = AdState.AD_STATE_DONE;
						if (mAdView != null)
						{
							playTime = mAdView.getAdPlayedDuration();
							mAdView.informAdFinished();
						}
						Reset();

						if (mVideoAdListener != null)
						{
							mVideoAdListener.onAdCompletion(playTime);
						}
					} else
					{
						doPlayForSinglePlay();
					}
				}

			}
				break;

			case 1:
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "Ad PLAYER_SEEK_COMPLETED arrives: " + msg.what);
			}
				break;

			case 2:
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "Ad PLAYER_PREPARED arrives: " + msg.what);

				if (mAdView == null)
				{
					LogUtil.printTag(FILE_NAME,0, 10, TAG, "Ad PLAYER_PREPARED  adView is NULL");
					break;
				}

				// A prepared player is reported to the AdView and to the listener; if the surface
				// is not ready the listener call waits for onSurfaceCreate.
				if (USE_JOINT_PLAY)
				{
					mAdView.informAdPrepared();
					mAdState = AdState.AD_STATE_PREPARED;
					if (mVideoAdListener != null)
					{
						if (mDispView != null && !mDispView.isSurfaceReady()) // mDispView
																				// is
																				// null
																				// on
																				// playerproxy
						{
							LogUtil.printTag(FILE_NAME, 0, 20, TAG,
									"Ad PLAYER_PREPARED, surface not ready: ");
							mIsNeedCallPreparedOnCreated = true;
						} else
						{
							mVideoAdListener.onAdPrepared(mAllDuration);
						}
					}
				} else
				{
					// In single play only the first clip or a continue reopen counts as the ad
					// being prepared; later clips start right away unless a pause was recorded.
					if (mCurPlayIndex == 0 || mIsContinuePlaying)
					{
						mAdView.informAdPrepared();
						mAdState = AdState.AD_STATE_PREPARED;
						if (mVideoAdListener != null)
						{
							if (mDispView != null && !mDispView.isSurfaceReady()) // mDispView
																					// is
																					// null
																					// on
																					// playerproxy
							{
								LogUtil.printTag(FILE_NAME, 0, 20, TAG,
										"Ad PLAYER_PREPARED, surface not ready: ");
								mIsNeedCallPreparedOnCreated = true;
							} else
							{
								mVideoAdListener.onAdPrepared(mAllDuration);
							}
						}
					} else
					{
						// A later clip stays unstarted while a pause was requested during the gap
						// between clips; it is then marked playing but left paused, so resumeAd
						// starts it.
						if (mMediaPlayer != null && !mIsPauseForSinglePlay)
						{
							try
							{
								mMediaPlayer.start();
								mAdState = AdState.AD_STATE_PLAYING;
							} catch (Exception e)
							{
								LogUtil.printTag(FILE_NAME,0, 10, TAG, "Ad start exception!");
								e.printStackTrace();

								int playTime = 0;
								if (mAdView != null)
								{
									playTime = mAdView.getAdPlayedDuration();
									mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
								}
								Reset();

								if (mVideoAdListener != null)
								{
									mVideoAdListener.onPlayAdError(2012, playTime);
								}
							}
						} else if (mMediaPlayer != null)
						{
							mIsPauseForSinglePlay = false;
							mAdState = AdState.AD_STATE_PLAYING;
						}
					}
				}
			}
				break;

			case 3:
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "Ad PLAYER_SIZE_CHANGE arrives: " + msg.what);
			}
				break;

			case 4:
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "Ad PLAYER_BASE_PERMISSION_TIMEOUT arrives: " + msg.what);
			}
				break;

			case 20:
			case 21:
			case 22:
			case 23:
			{
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "Ad Info arrives: " + msg.what);
			}
				break;

			case 1000:
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
			case 1007:
			case 1008:
			case 1009:
			case 1010:
			case 1011:
			case 1012:
			case 1013:
			case 2000:
			case 2001:
			case 2005:
			case 2006:
			case 2007:
			case 2011:
			case 2012:
			case 2013:
			case 2041:
			case 2042:
			{
				LogUtil.printTag(FILE_NAME,0, 10, TAG, "Ad Err arrives: " + msg.what);

				// Without an AdView no skip cause can be reported; the player's last error number
				// goes to the listener with zero played time.
				if (mAdView == null)
				{
					LogUtil.printTag(FILE_NAME, 0, 10, TAG,"Ad Err arrives: " + msg.what + ", adView is null");

					Reset();
					if (mVideoAdListener != null)
					{
						int lastErr = 0;
						if (mMediaPlayer != null)
						{
							lastErr = mMediaPlayer.getLastErrNO();
						}

						mVideoAdListener.onPlayAdError(lastErr, 0);
					}
				} else
				{
					int playTime = mAdView.getAdPlayedDuration();

					// Codes 2042, 2041, 1011, 1010 and 1009 report PLAY_STUCK and every other
					// listed code reports PLAY_FAILED. Reset keeps the player reference, so its
					// last error number can still be read afterwards.
					if (2042 == msg.what
							|| 2041 == msg.what
							|| 1011 == msg.what
							|| 1010 == msg.what
							|| 1009 == msg.what)
					{
						mAdView.informAdSkipped(AdView.SkipCause.PLAY_STUCK);
					} else
					{
						mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
					}

					Reset();
					if (mVideoAdListener != null)
					{
						int lastErr = 0;
						if (mMediaPlayer != null)
						{
							lastErr = mMediaPlayer.getLastErrNO();
						}

						mVideoAdListener.onPlayAdError(lastErr, playTime);
					}
				}
			}
				break;

			case 26:
			{
				// Message 26 also triggers download-done, under the same once-only guard.
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "Ad PLAYER_INFO_NOMORE_DATA arrive, haveNotify: " + mHaveNotifyDownloadDone);
				
				if(mVideoAdListener != null && !mHaveNotifyDownloadDone)
				{
					mVideoAdListener.onAdDownloadDone();
					mHaveNotifyDownloadDone = true;
				}
			}
				break;

			default:
				LogUtil.printTag(FILE_NAME,0, 40, TAG, "Ad other msg arrives: " + msg.what);
				break;
			}

		}
	}

	/**
	 * Remaining time is the total minus the played time, computed as in reportPlayPosition: with a
	 * total of 20000 and 16000 played the result is 4000. Unlike reportPlayPosition it does not
	 * check the session state.
	 */
	@Override
	public long getRemainTime()
	{
		long remainTime = 0;

		if (USE_JOINT_PLAY)
		{
			if (mMediaPlayer != null)
			{
				remainTime = mAllDuration - mMediaPlayer.getCurrentPostion();
			}
		} else
		{
			int haveplayedTime = 0;
			for (int i = 0; i < mCurPlayIndex; i++)
			{
				haveplayedTime += mPlayUrlList.get(i).getDuration();
			}

			if (mMediaPlayer != null)
			{
				haveplayedTime += (int) mMediaPlayer.getCurrentPostion();
			}

			remainTime = mAllDuration - haveplayedTime;
		}

		return remainTime;
	}

	/**
	 * Same sum as reportPlayPosition without its state checks: position in the combined URL, or
	 * finished clip durations plus the position in the current clip.
	 */
	@Override
	public long getAdCurrentPosition()
	{
		long position = 0;

		if (USE_JOINT_PLAY)
		{
			if (mMediaPlayer != null)
			{
				position = mMediaPlayer.getCurrentPostion();
			}
		} else
		{
			int haveplayedTime = 0;
			for (int i = 0; i < mCurPlayIndex; i++)
			{
				haveplayedTime += mPlayUrlList.get(i).getDuration();
			}

			if (mMediaPlayer != null)
			{
				haveplayedTime += (int) mMediaPlayer.getCurrentPostion();
			}

			position = haveplayedTime;
		}

		return position;
	}

	/**
	 * Only replaces the stored user info; a request already sent keeps the old values, and a
	 * reload through onSurfaceCreate uses the new ones.
	 */
	public void updateUserInfo(TVK_UserInfo userInfo)
	{
		mUserInfo = userInfo;
		LogUtil.printTag(FILE_NAME,0, 40, TAG, "updateUserInfo, uin: " + userInfo.getUin() + ", vip: "
				+ userInfo.isVip());
	}

	public String getRequestID()
	{
		return TextUtils.isEmpty(mRequestID) ? "NONE" : mRequestID;
	}

	/**
	 * Captures a frame of the current URL at the current position. It requires PLAYING and a
	 * player, falls back to the video's own size when width or height is not positive, and returns
	 * the capture ID delivered later to capImageLis.
	 */
	@Override
	public int captureImageInTime(int width, int height) throws IllegalStateException, IllegalArgumentException,
			IllegalAccessException
	{
		if (mAdState != AdState.AD_STATE_PLAYING || mMediaPlayer == null)
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG, "CaptureImageInTime, mediaplayer is not running");
			throw new IllegalStateException("ad mediaplayer is not running");
		}

		long position = mMediaPlayer.getCurrentPostion();
		LogUtil.printTag(FILE_NAME,0, 40, TAG, "CaptureImageInTime, width:" + width + " height:" + height + " position: " + position);

		if (width <= 0 || height <= 0)
		{
			width = mMediaPlayer.getVideoWidth();
			height = mMediaPlayer.getVideoHeight();
		}

		String capUrl = "";

		if (USE_JOINT_PLAY)
		{
			capUrl = mPlayUrl;
		} else
		{
			capUrl = mPlayUrlList.get(mCurPlayIndex).getPlayUrl();
		}

		IPlayerImageCapture imageCapture = PlayerImageCaptureFactory.CreatePlayerImageCaptrue(mContext);
		if (imageCapture == null)
		{
			throw new IllegalAccessException("Device not support");
		}

		int id = imageCapture.CaptureImageWithPosition(capImageLis, capUrl,
				99, position, width, height,
				MediaPlayerConfig.PlayerConfig.post_seek_search_range);

		if (id < 0)
		{
			throw new IllegalAccessException("Create capture image class failed");
		}

		return id;
	}

	/**
	 * Forwards capture results to the ad listener when one is set.
	 */
	IPlayerImageCapture.CaptureMediaImageListener capImageLis = new IPlayerImageCapture.CaptureMediaImageListener()
	{
		@Override
		public void onCaptureSucceed(int id, long position, int width, int height, Bitmap bmp, int imageID)
		{
			LogUtil.printTag(FILE_NAME,0, 40, TAG, "onCaptureSucceed , width: " + width + " height: " + height);

			if (mVideoAdListener != null)
			{
				mVideoAdListener.onCaptureSucceed(id, position, width, height, bmp, imageID);
			}
		}

		@Override
		public void onCaptureFailed(int id, int errCode)
		{
			LogUtil.printTag(FILE_NAME,0, 10, TAG, "onCaptureFailed , errCode: " + errCode);

			if (mVideoAdListener != null)
			{
				mVideoAdListener.onCaptureFailed(id, errCode);
			}
		}
	};

	public void onIvbDestoryed()
	{
	}

	/**
	 * Records the requested pause so startAd and resumeAd do not start the player, and pauses a
	 * player that already exists.
	 */
	public void onPauseAdApplied()
	{
		LogUtil.printTag(FILE_NAME,0, 10, TAG, "onPauseAdApplied ");

		mIsRequestPause = true;

		if (mMediaPlayer != null)
		{
			try
			{
				mMediaPlayer.pause();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the requested pause and starts a player that already exists, which completes a
	 * startAd that was held back by the pause.
	 */
	@Override
	public void onResumeAdApplied()
	{
		LogUtil.printTag(FILE_NAME,0, 10, TAG, "onResumeAdApplied ");

		mIsRequestPause = false;

		if (mMediaPlayer != null)
		{
			try
			{
				mMediaPlayer.start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onWarnerTipClick()
	{
		LogUtil.printTag(FILE_NAME,0, 40, TAG, "onWarnerTipClick ");

		if (mVideoAdListener != null)
		{
			mVideoAdListener.onWarnerTipClick();
		}
	}

	/**
	 * Both break-time callbacks pass the lists to the listener unchanged.
	 */
	@Override
	public void onGetBreaktime(List<Integer> breaktime)
	{
		if (mVideoAdListener != null)
		{
			mVideoAdListener.onReceivedMidAdBreakTime(breaktime);
		}
	}

	/**
	 * Toggles the AdView's mini layout after loading; loadAd sets it from the video info for each
	 * request.
	 */
	@Override
	public void setAdUiMin(boolean isMin)
	{
		if (mAdView != null)
		{
			mAdView.setMiniView(isMin);
		}
	}

	public void onGetIvbBreaktime(List<Integer> breaktime)
	{
		if (mVideoAdListener != null)
		{
			mVideoAdListener.onReceivedIVBAdBreakTime(breaktime);
		}
	}

	/**
	 * Called by the play manager for the proxy path set up in onReceiveAd; it posts to the handler
	 * so that the guard flag is only touched on the main looper.
	 */
	IAdvDownloadListener downloadListener = new IAdvDownloadListener()
	{

		@Override
		public void onAllAdvDownloadFinish() 
		{
			LogUtil.printTag(FILE_NAME, 0, 40, TAG," onAllAdvDownloadFinish, haveNotify: " + mHaveNotifyDownloadDone);
			if (mEventHandler != null)
			{
				mEventHandler.post(new Runnable()
				{
					public void run()
					{
						if (mVideoAdListener != null && !mHaveNotifyDownloadDone)
						{
							mVideoAdListener.onAdDownloadDone();
							mHaveNotifyDownloadDone = true;
						}
					}
				});
			}
		}
		
	};
	
}
