/*
 * Runs a postroll ad, which is an ad played after the main video, through its whole lifecycle.
 * loadAd sends an AdRequest through AdView. The AdListener callbacks onReceiveAd or onFailed come
 * back with the result. onReceiveAd turns the returned items into either one joint play URL or a
 * per-item URL list, optionally through the download proxy. preparedAd (or preload) posts a doPlay
 * runnable that creates an IPlayerBase and opens the URL. The player reports back as Message codes
 * to EventHandler on the main looper, and those drive PREPARED, completion and errors out to
 * VideoPostrollAdListener. The AdState field is the shared state every entry point checks, and
 * Reset always forces it to DONE. The surface destroy/create pair saves the position and reopens
 * or reloads.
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
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.api.FactoryManager;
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
 * Implements both sides: IVideoPostrollAdBase is what the host player calls, and AdListener is
 * what AdView calls back. Both sets of calls and the EventHandler messages read and write the same
 * fields without locking.
 */
public class VideoPostrollAdImpl implements IVideoPostrollAdBase, AdListener {
    private static final String     FILE_NAME                       = "VideoPostrollAdImpl.java";
    private static final String     TAG                             = "MediaPlayerMgr";
    private EventHandler            mEventHandler                   = null;
    private IPlayerBase             mMediaPlayer                    = null;
    private Context                 mContext                        = null;
    private AdView                  mAdView                         = null;
    private VideoPostrollAdListener  mVideoAdListener               = null;
    /**
     * One URL that plays every ad item back to back; only used while USE_JOINT_PLAY is true.
     */
    private String                  mPlayUrl                        = null;
    /**
     * One entry per ad item in single-play mode, walked in order by mCurPlayIndex; each entry's
     * getDuration is summed to turn a per-segment position into an overall one.
     */
    private List<VideoAdUtils.AdPlayUrlInfo> mPlayUrlList           = null;
    /**
     * Entries parsed from the download proxy's reply; Reset calls stopPlay for each entry's data
     * id, so proxy tasks are stopped whenever the ad ends for any reason.
     */
    private ArrayList<VideoAdUtils.DwReturnVInfo> mDwUrlList        = null;
    /**
     * True while playback is being resumed after a surface rebuild; in single-play mode it makes a
     * later segment's PREPARED behave like the first segment's.
     */
    private boolean                 mIsContinuePlaying              = false;
    private boolean                 mHaveStartAd                    = false;
    /**
     * Player position saved by closeAdVideoBySurfaceDestroy and used as the start offset when
     * onSurfaceCreate reopens; each doPlay resets it to 0.
     */
    private long                    mLastPlayPosition               = 0;
    /**
     * Set once onReceiveAd has URLs; decides whether a surface loss can simply reopen the stored
     * URL or has to repeat the whole ad request.
     */
    private boolean                 mIsGetUrlOk                     = false;
    /**
     * Set when the player became prepared while the surface did not exist yet; onSurfaceCreate
     * then delivers the delayed onAdPrepared.
     */
    private boolean                 mIsNeedCallPreparedOnCreated    = false;
    /**
     * True between a surface destroy and the next onSurfaceCreate; pending doPlay runnables and
     * reportPlayPosition check it so nothing plays on a missing surface.
     */
    private boolean                 mIsNeedContinuePlay             = false;
    private boolean                 mIsNeedGetAdUrl                 = false;
    private TVK_PlayerVideoInfo     mVideoInfo                      = null;
    private TVK_UserInfo            mUserInfo                       = null;
    private IVideoViewBase          mDispView                       = null;
    private String                  mDefinition                     = null;
    /**
     * Sum of getDuration over all received ad items, recomputed from 0 on each onReceiveAd and
     * reported through onReceivedAd, onAdPrepared and getAdDuration.
     */
    private int                     mAllDuration                    = 0;
    private AdState                 mAdState                        = AdState.AD_STATE_NONE;
    /**
     * Set only by onFailed for error codes 101 or 200; onClickReturn sends its USER_RETURN skip
     * report only when this is set.
     */
    private boolean                 mIsNeedCallAdReport             = false;
    /**
     * Index into mPlayUrlList of the segment being played in single-play mode; Reset puts it back
     * to 0.
     */
    private int                     mCurPlayIndex;
    /**
     * Static, so the mode is shared by every instance in the process; onReceiveAd can clear it,
     * and nothing in this class sets it back to true.
     */
    private static boolean          USE_JOINT_PLAY                  = true;
    /**
     * Set while AdView has asked for playback to be paused; startAd and the PLAYING branch of
     * resumeAd skip player.start while it is true.
     */
    private boolean                 mIsRequestPause                 = false;
    /**
     * Set by pauseAd in the gap between single-play segments; the PREPARED handler then leaves the
     * next segment unstarted, and resumeAd starts it instead.
     */
    private boolean                 mIsPauseForSinglePlay           = false;

    public VideoPostrollAdImpl(Context context, IVideoViewBase dispView, Object videoAdServer) {
        this.mContext = context;
        this.mDispView = dispView;

        // Binding the handler to the main looper means player messages and every posted doPlay or
        // callback runnable run on the main thread, one after another.
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            this.mEventHandler = new EventHandler(looper);
        }
        else {
            looper = Looper.myLooper();
            if (looper != null) {
                Looper.prepare();
                this.mEventHandler = new EventHandler(looper);
                Looper.loop();
            }
            else {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "VideoPostrollAdImpl, mEventHandler is NULL");
                this.mEventHandler = null;
            }
        }

        // AdView is built with the context of the display view's root, so its UI belongs to the
        // hosting window; mContext is used only when there is no display view. The display view
        // must be a ViewGroup or the cast throws.
        Context acitvityContext = this.mContext;
        if (this.mDispView != null) {
            acitvityContext = ((ViewGroup) this.mDispView).getRootView().getContext();
        }
        this.mAdView = new AdView(acitvityContext);
        this.mAdView.setAdListener(this);
        // A server object of the wrong type makes the cast throw; that is caught and logged, and
        // the AdView is kept without a service handler.
        try {
            this.mAdView.setAdServieHandler((AdServiceHandler) videoAdServer);
        }
        catch (Exception e) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAdServerHandler, error,: " + e.toString());
        }

        this.mCurPlayIndex = 0;
    }

    /**
     * load postroll ad
     */
    @Override
    public void loadAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
        // Stores the video, definition and user so that onSurfaceCreate can repeat this request
        // later. It then builds an AdRequest from the video, user and config and hands it to
        // AdView. The answer arrives asynchronously in onReceiveAd or onFailed.
        this.mVideoInfo = videoInfo;
        this.mDefinition = definition;
        this.mUserInfo = userInfo;
        // Clears the surface-rebuild and continue flags so a previous session cannot leak into
        // this request. onSurfaceCreate depends on this order: it calls loadAd first and only then
        // sets mIsContinuePlaying back to true.
        mIsNeedCallPreparedOnCreated = false;
        mIsNeedContinuePlay = false;
        mIsGetUrlOk = false;
        mIsNeedGetAdUrl = false;
        mIsContinuePlaying = false;

        String vid = videoInfo.getVid();
        String cid = videoInfo.getCid();
        // When the vid equals the cid, the cid is sent as empty; the config lookup below still
        // uses the unmodified cid from videoInfo.
        if (vid != null && vid.equals(cid)) {
            cid = "";
        }

        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
        adConfig.printAdConfig();

        // If postroll ads are disabled for this cid, the method returns before mAdState changes,
        // so havePostrollAd reflects whatever state was there before.
        if (false == adConfig.postroll_use_ad) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "load postroll Ad, config need not get, vid: " + vid
                    + " cid: " + cid + ", uin: " + this.mUserInfo.getUin() + ", isVip: " + this.mUserInfo.isVip());
            return;
        }

        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "load postroll Ad, vid: " + vid + " cid: " + cid
                + ", uin: " + this.mUserInfo.getUin() + ", isVip: " + this.mUserInfo.isVip());

        // CGIING marks the request as sent; it becomes CGIED in onReceiveAd or DONE through Reset
        // in onFailed.
        mAdState = AdState.AD_STATE_CGIING;
        VideoAdUtils.setAdConfig(videoInfo);

        AdRequest adRequest = new AdRequest(vid, cid, 3);
        adRequest.setUin(mUserInfo.getUin());
        // With an access token present, the cookie is assembled from openid, access_token,
        // oauth_consumer_key and pf, with the login cookie appended if there is one; otherwise
        // only the login cookie is sent.
        if(!TextUtils.isEmpty(mUserInfo.getAccessToken())){
            String cookie = "openid="+mUserInfo.getOpenId()
            +";access_token=" + mUserInfo.getAccessToken()
            +";oauth_consumer_key=" +mUserInfo.getOauthConsumeKey()
            + ";pf=" + mUserInfo.getPf();
            if(!TextUtils.isEmpty(mUserInfo.getLoginCookie())){
                cookie = cookie + ";" + mUserInfo.getLoginCookie();
            }
            adRequest.setLoginCookie(cookie);
        }else{
            adRequest.setLoginCookie(mUserInfo.getLoginCookie());
        }
        adRequest.setFmt(definition);
        adRequest.setTypeId(videoInfo.getTypeID());
        adRequest.setMid(StatConfig.getMid(mContext));
        adRequest.setSdtfrom(PlayerStrategy.getSdtfrom());
        adRequest.setPlatform(PlayerStrategy.getPlatform());
        adRequest.setOtherInfoMap(videoInfo.getAdRequestParamMap());
        if (1 == videoInfo.getPlayType()) {
            adRequest.setLive(1);
        }
        else if (3 == videoInfo.getPlayType()
                || 4 == videoInfo.getPlayType()) {
            if(videoInfo.isHotPointVideo()){
                adRequest.setPlayMode(4);
            }else if (adConfig.postroll_use_ad && adConfig.use_ad) {
                adRequest.setPlayMode(2);
                String mapKey = vid + "." + definition;
                IDownloadRecord record = FactoryManager.getDownloadManager()
                        .getDownloadRecord(mapKey);
                if (record != null) {
                    adRequest.setVideoDura(record.getDuration());
                }
            } else {
                adRequest.setPlayMode(3);
            }
        } 
        else {
            if(videoInfo.isHotPointVideo()){
                adRequest.setPlayMode(4);
            }else if (adConfig.postroll_use_ad && adConfig.use_ad) {
                adRequest.setPlayMode(1);
            } else {
                adRequest.setPlayMode(3);
            }
        }
        
        // The user level sent is 0 when both the access token and login cookie are empty, 2 for a
        // VIP, and 1 for any other logged-in user.
        if(android.text.TextUtils.isEmpty(mUserInfo.getAccessToken()) && android.text.TextUtils.isEmpty(mUserInfo.getLoginCookie()))
            adRequest.setPu(0);//guest
        else if(mUserInfo.isVip())
        	adRequest.setPu(2);
        else 
        	adRequest.setPu(1);
        
        // release() sets mAdView to null, so a request after release builds a new AdView the same
        // way the constructor does, except that no service handler is attached.
        if (mAdView == null) {
            Context acitvityContext = this.mContext;
            if (mDispView != null) {
                acitvityContext = ((ViewGroup) this.mDispView).getRootView().getContext();
            }
            mAdView = new AdView(acitvityContext);
            mAdView.setAdListener(this);
        }
        mAdView.setAdListener(this);
        if(videoInfo.isMiniWindow()){
        	mAdView.setMiniView(true);
        }else{
        	mAdView.setMiniView(false);
        }
        mAdView.loadAd(adRequest);
    }

    @Override
    public void setVideoAdListener(VideoPostrollAdListener lis) {
        mVideoAdListener = lis;
    }
        
    @Override
    public void informVideoFinish() {
        if (mAdView != null) {
            mAdView.informVideoFinished();
        }
    }

    @Override
    public boolean havePostrollAd() {
        // Counts as having an ad only from URL receipt up to prepared; NONE, CGIING, PLAYING and
        // DONE all return false.
        if (AdState.AD_STATE_CGIED == this.mAdState
                || AdState.AD_STATE_PREPARING == mAdState
                || AdState.AD_STATE_PREPARED == this.mAdState) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void preparedAd() {
        // With preload on, onReceiveAd has already started preparing, so an explicit prepare does
        // nothing.
        if (isUsePlayPreload()) {
            return;
        }

        // Only a CGIED state can start preparing; calls made before the URLs arrive, or a second
        // call, are logged and ignored.
        if(AdState.AD_STATE_CGIED != this.mAdState)
        {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "startAd, state is error!");
            return;
        }
        
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "preparedAd ");
        mAdState = AdState.AD_STATE_PREPARING;
        
        if (USE_JOINT_PLAY) {
            doPlayForJointPlay();
        } else {
            doPlayForSinglePlay();
        }
    }

    /**
     * 开始播放广告
     */
    @Override
    public void startAd() {
        // From PREPARED, this attaches the AdView to the display view and starts the player,
        // moving to PLAYING. From any other state it acts as resume via resumeAd.
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "startAd, mIsRequestPause: "+mIsRequestPause);
        if (mAdState == AdState.AD_STATE_PREPARED) {
            if (mAdView == null || mMediaPlayer == null) {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "startAd, mAdView or mMediaPlayer is null");
                return;
            }

            // While a landing page is open, the state stays PREPARED and the call returns, so a
            // later startAd will try again.
            if (mAdView.hasLandingView()) {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "startAd, have midPage, return");
                return;
            }

            if (mIsContinuePlaying) {
                mIsContinuePlaying = false;
            }
            mAdState = AdState.AD_STATE_PLAYING;
            mHaveStartAd = true;
            if (mAdView != null) {
                // The AdView is attached only to the two known display view types; any other view,
                // or none, just logs and playback still starts without the ad overlay.
                if (mDispView != null && mDispView instanceof TVK_PlayerVideoView) {
                    mAdView.attachTo(((TVK_PlayerVideoView) mDispView));
                } 
                else if (mDispView != null && mDispView instanceof TVK_PlayerVideoView_Scroll) {
                	mAdView.attachTo(((TVK_PlayerVideoView_Scroll) mDispView));
                }
                else {
                    LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Dispview is error");
                }
            }
            if (mMediaPlayer != null) {
                try {
                    // The state is already PLAYING, so if AdView had requested a pause,
                    // onResumeAdApplied starts the player later.
                    if (!mIsRequestPause) {
                        mMediaPlayer.start();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        } else {
            resumeAd();
        }
    }

    /**
     * 请求暂停广告
     */
    @Override
    public void pauseAd() {
        // The first branch covers the gap between single-play segments, when the next segment is
        // still preparing: there is no running player to pause, so the flag holds back the
        // auto-start in the PREPARED handler. During PLAYING, the player is paused directly.
        if (mAdState == AdState.AD_STATE_PREPARING && false == mIsNeedContinuePlay && 
               mCurPlayIndex >= 1) {
            mIsPauseForSinglePlay = true;
        } else if (mAdState == AdState.AD_STATE_PLAYING && mMediaPlayer != null) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "pauseAd");
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        } else {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "pauseAd, state error or mediaPlayer is null");
        }
    }

    // 恢复广告的暂停
    private void resumeAd() {
        // Counterpart of pauseAd. If the ad was held between segments, it clears the hold and
        // starts the prepared segment. If the ad is playing, it restarts the player unless a
        // landing page is open or AdView asked for a pause.
        if (mAdState == AdState.AD_STATE_PREPARING && false == mIsNeedContinuePlay
                && mCurPlayIndex >= 1) {
            mIsPauseForSinglePlay = false;
            try {
                mMediaPlayer.start();
                mAdState = AdState.AD_STATE_PLAYING;
            } catch (Exception e) {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Ad start exception");
                e.printStackTrace();

                int playTime = 0;
                if (mAdView != null) {
                    playTime = mAdView.getAdPlayedDuration();
                    mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                }

                Reset();

                if (mVideoAdListener != null) {
                    mVideoAdListener.onPlayAdError(2012, playTime);
                }
            }
        } else if (mAdState == AdState.AD_STATE_PLAYING && mMediaPlayer != null) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "resumeAd, mIsRequestPause: "+mIsRequestPause);
            if (mAdView != null && (mAdView.hasLandingView() == false)) {
                try {
                    if (!mIsRequestPause) {
                        mMediaPlayer.start();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            } else {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "resumeAd, have midPage, return");
            }
        } else {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "resumeAd, state error or mediaPlayer is null");
        }
    }

    @Override
    public void release() {
        // Detaching the listener stops AdView callbacks from reaching this object. The player is
        // not stopped here, and a later loadAd rebuilds the AdView.
        if (mAdView != null) {
            mAdView.setAdListener(null);
            mAdView = null;
        }

        mAllDuration = 0;
        mVideoAdListener = null;
    }

    @Override
    public void closeAdVideoBySurfaceDestroy() {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CloseAdVideoBySurfaceDestroy");

        // Setting this first makes any doPlay runnable still queued return without opening a
        // player, leaving the reopen to onSurfaceCreate.
        this.mIsNeedContinuePlay = true;
        // Before URLs are known there is nothing to reopen, so the ad request is repeated on the
        // next surface create instead.
        if (this.mIsGetUrlOk == false) {
            mIsNeedGetAdUrl = true;
        } 
        else {
            try {
                // The position is saved only while PLAYING; in any other state the earlier value
                // is kept, which doPlay has set to 0.
                if (this.mAdState == AdState.AD_STATE_PLAYING) {
                    this.mLastPlayPosition = mMediaPlayer.getCurrentPostion();
                }
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CloseAdVideoBySurfaceDestroy， mLastPlayPosition: " + this.mLastPlayPosition);
                
                if (null != this.mMediaPlayer) {
                    // The player is paused, then stopped and dropped, but mAdState is left as it
                    // was; onSurfaceCreate later moves it to PREPARING and creates a new player.
                    this.pauseAd();
                    this.mMediaPlayer.stop();
                    this.mMediaPlayer = null;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    /**
     * 调用close而不是SkipAd， 则是全盘退出广告
     */
    @Override
    public void closeAd() {
        // A full exit reported to AdView as USER_RETURN. Reset runs even when the state was NONE
        // or DONE, so a NONE state ends as DONE.
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CloseAd");
        if ((mAdState == AdState.AD_STATE_DONE) || (mAdState == AdState.AD_STATE_NONE)) {
            // do nothing
        } else {
            mAdState = AdState.AD_STATE_DONE;
            if (mAdView != null) {
                mAdView.informAdSkipped(AdView.SkipCause.USER_RETURN);
            }

            if (this.mMediaPlayer == null) {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "CloseAd, mMediaPlayer is null");
            } else {
                try {
                    this.mMediaPlayer.stop();
                    this.mMediaPlayer = null;

                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        }

        Reset();
    }

    /**
     * 调用cancel则是播放拉流中断广告
     */
    @Override
    public void cancelAd() {
        // Same teardown as closeAd, but the skip cause reported to AdView is REQUEST_TIMEOUT.
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "cancelAd");
        if ((mAdState == AdState.AD_STATE_DONE) || (mAdState == AdState.AD_STATE_NONE)) {
            // do nothing
        } else {
            mAdState = AdState.AD_STATE_DONE;
            if (mAdView != null) {
                mAdView.informAdSkipped(AdView.SkipCause.REQUEST_TIMEOUT);
            }

            if (this.mMediaPlayer == null) {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "CloseAd, mMediaPlayer is null");
            } else {
                try {
                    this.mMediaPlayer.stop();
                    this.mMediaPlayer = null;

                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        }

        Reset();
    }

    /**
     * In joint mode the player position is already the overall position. In single-play mode the
     * durations of finished segments are added to the current player position: at index 1, with a
     * first segment of 15000 and the player at 4000, the result is 19000.
     */
    @Override
    public long getAdCurrentPosition() {
        long position = 0;
        if(USE_JOINT_PLAY){
            if (mMediaPlayer != null) {
                position = mMediaPlayer.getCurrentPostion();
            }
        }else {
            int allDuration = 0;
            for (int i =0; i< mCurPlayIndex; i++) {
                allDuration += mPlayUrlList.get(i).getDuration();
            }
            if (mMediaPlayer != null) {
                allDuration += (int) mMediaPlayer.getCurrentPostion();
            }
            position = allDuration;
        }
        return position;
    }

    /**
     * 跳过广告
     */
    @Override
    public void skipAd() {
        // Unlike onSkipAdClicked, this applies no duration rule and never calls the listener; it
        // reports USER_SKIP, stops the player and Resets.
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "SkipAd ");
        if ((mAdState == AdState.AD_STATE_DONE) || (mAdState == AdState.AD_STATE_NONE)) {
            // do nothing
        } else {
            if (mAdView != null) {
                mAdView.informAdSkipped(AdView.SkipCause.USER_SKIP);
            }
            if (this.mMediaPlayer == null) {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "SkipAd, mMediaPlayer is null");
            } else {
                try {
                    this.mMediaPlayer.stop();
                    this.mMediaPlayer = null;
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        }

        Reset();
    }
    
    @Override
    public void onSurfaceCreate() {
        // When the player became ready while the surface was missing, the held onAdPrepared is now
        // posted to the handler so it runs after the current call returns.
        if (this.mIsNeedCallPreparedOnCreated) {// 播放器已ready， surface还没创建
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OnSurfaceCreate, NeedOpenPlayerOnCreated, doplay");
            this.mIsNeedCallPreparedOnCreated = false;
            this.mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onAdPrepared(mAllDuration);
                    }
                }
            });
        } else if (this.mIsNeedContinuePlay) {// surface销毁后需要继续播放
            this.mIsNeedContinuePlay = false;
            // URLs never arrived before the surface was lost, so the ad request is repeated;
            // mIsContinuePlaying is set only after loadAd because loadAd clears it.
            if (this.mIsNeedGetAdUrl) {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OnSurfaceCreate, ContinuePlay, need get url");
                loadAd(this.mVideoInfo, this.mDefinition, this.mUserInfo);
                this.mIsContinuePlaying = true;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onContinuePrepareing();
                }
            } else {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OnSurfaceCreate, ContinuePlay, need continue play, startPosition: "
                        + this.mLastPlayPosition);
                
                // URLs are known, so a new player is opened at the saved position with the same
                // URL choice as doPlay. The resulting PREPARED message is treated like a first
                // segment because of mIsContinuePlaying.
                this.mIsContinuePlaying = true;
                mAdState = AdState.AD_STATE_PREPARING;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onContinuePrepareing();
                }
                try {
                    createPlayer();
                    if (USE_JOINT_PLAY) {
                        mMediaPlayer.openPlayerByURL(this.mPlayUrl, null, 2, 99, this.mLastPlayPosition, 0, false);
                    } else {
                        mMediaPlayer.openPlayerByURL(mPlayUrlList.get(mCurPlayIndex).getPlayUrl(), 
                                null, 2, 6, this.mLastPlayPosition, 0, false);
                    }
                } catch (Exception e) {
                    // A failure to reopen ends the ad with PLAY_FAILED and reports error 2012 with
                    // the played time, just as a failed first play does.
                    LogUtil.e(TAG, e);
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OnSurfaceCreate, ContinuePlay, exception happed " 
                            + e.toString());

                    int playTime = 0;
                    if (mAdView != null) {
                        playTime = mAdView.getAdPlayedDuration();
                        mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                    }

                    Reset();
                    // 这里必须回调给外部
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onPlayAdError(2012,
                                playTime);
                    }
                }
            }
        } else {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OnSurfaceCreate, ContinuePlay, do nothing");
        }
    }


    @Override
    public boolean isAdMidPagePresent() {
        boolean ret = false;
        if (mAdView == null) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "Ad IsAdMidPagePresent adview is null");
        } else {
            ret = mAdView.hasLandingView();
        }

        return ret;
    }

    @Override
    public void removeAdMidPage() {
        if (mAdView == null) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "Ad RemoveAdMidPage adview is null");
        } else {
            // Closing the landing page also restarts the player, since startAd and resumeAd
            // refused to start while it was open.
            boolean ret = mAdView.hasLandingView();
            if (ret) {
                mAdView.closeLandingView();

                try {
                    if (this.mMediaPlayer != null) {
                        this.mMediaPlayer.start();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        }
    }

    @Override
    public boolean isContinuePlaying() {
        return mIsContinuePlaying;
    }

    @Override
    public boolean isFirstPlaying() {
        // True until startAd first reaches PLAYING; Reset clears mHaveStartAd, so it is true again
        // for the next ad.
        if (false == mHaveStartAd) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPauseState() {
        // With no player, for example after a stop or a surface loss, both state queries return
        // false.
        return ((mMediaPlayer == null) ? false : mMediaPlayer.isPauseing());
    }

    @Override
    public boolean isPlayState() {
        return ((mMediaPlayer == null) ? false : mMediaPlayer.isPlaying());
    }

    @Override
    public void onClickReturn() {
        // The return report is sent only after onFailed saw error 101 or 200; in every other case
        // this does nothing.
        if (mAdView != null && mIsNeedCallAdReport) {
            LogUtil.printTag(FILE_NAME, 0, 50, TAG, "onClickReturn");
            this.mAdView.informAdSkipped(AdView.SkipCause.USER_RETURN);
        }
    }

    public int getDevice(){
        return VcSystemInfo.getPlayerLevel();
    }
    
    /**
     * AdView reports that the ad request failed. State is Reset to DONE, and the listener gets
     * onGetAdError on the handler thread with the same error code.
     */
    public void onFailed(ErrorCode errorCode) {
        LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onFailed, errcode: " + errorCode.getCode() + " msg: "
                + errorCode.getMsg());

        if (101 == errorCode.getCode() || 200 == errorCode.getCode()) {
            this.mIsNeedCallAdReport = true;
        }

        Reset();

        final int errCode = errorCode.getCode();
        this.mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoAdListener != null) {
                    mVideoAdListener.onGetAdError(errCode);
                }
            }
        });
    }

    public void onFullScreenClicked() {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onFullScreenClicked");
        if (mVideoAdListener != null) {
            mVideoAdListener.onFullScreenClick();
        }
    }

    public void onLandingViewClosed() {
        // When a landing page closes, the player is restarted and the listener told; with no
        // player, neither happens.
        if (mMediaPlayer == null) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "onLandingViewClosed, mediaPlayer is null");
        } else {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onLandingViewClosed,");
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
            if (mVideoAdListener != null) {
                mVideoAdListener.onLandingViewClosed();
            }
        }
    }

    public void onLandingViewPresented() {
    }

    /**
     * The listener hears about the detail click before the player is paused; resuming happens in
     * onLandingViewClosed or removeAdMidPage.
     */
    public void onLandingViewWillPresent() {
        if (mVideoAdListener != null) {
            mVideoAdListener.onClickDetail();
        }
        if (mMediaPlayer == null) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "onLandingViewWillPresent, mediaPlayer is null");
        } else {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onLandingViewWillPresent,");
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    public void onReceiveAd(AdVideoItem[] array, int type) {
        // A null item array means there is no ad. AdView is closed and told OTHER_REASON, state is
        // Reset, and the listener gets onAdCompletion(0) on the handler thread, so the caller
        // carries on as if an empty ad had finished.
        if (array == null) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onReceiveAd, array is null");
            if (mAdView != null) {
                mAdView.close();
                mAdView.informAdSkipped(AdView.SkipCause.OTHER_REASON);
            }

            Reset();

            // 这里出错后都回调给外部
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onAdCompletion(0);
                    }
                }
            });
        } else {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onReceiveAd, type: " + type + ", itmes: "
                    + array.length + ", isWarner: " + mAdView.isWarnerVideo());

            this.mIsGetUrlOk = true;

            // The total duration starts from 0 and adds each item's duration; items of 15 and 30
            // give 45. Only the first URL of each item is passed to onReceivedAd. One uncached
            // item is enough to clear isLocalFileForAll.
            this.mAllDuration = 0;
            List<String> retUrlList = new ArrayList<String>();
            boolean isLocalFileForAll = true;// 全本地文件播放
            for (int i = 0; i < array.length; i++) {
                this.mAllDuration += array[i].getDuration();
                retUrlList.add(array[i].getUrlList().get(0));

                if (array[i].isCache() == false) {
                    isLocalFileForAll = false;// 不全是本地文件
                }
            }

            MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
            // Joint play needs the self-developed player to be both enabled and available and
            // joint play enabled; if any one is false, single-play mode is used from here on for
            // every instance.
            if (!adConfig.use_self_player || !PlayerStrategy.isSelfPlayerAvailable(mContext) || !adConfig.use_joint_play) {
                USE_JOINT_PLAY = false;
            }

            // onReceivedAd runs while the state is still CGIING, so havePostrollAd called inside
            // that callback returns false.
            if (mVideoAdListener != null) {
                mVideoAdListener.onReceivedAd(retUrlList, this.mAllDuration);
            }

            mAdState = AdState.AD_STATE_CGIED;
            try {
                // 非本地文件播放
                if (!isLocalFileForAll && adConfig.is_use_download && FactoryManager.getComponentManager().isExistP2P()) {
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "use download local proxy ");

                    FactoryManager.getComponentManager().setCookie(mUserInfo.getLoginCookie());
                    FactoryManager.getComponentManager().pushEvent(101, 6);

                    String xml = VideoAdUtils.PackOnlineUrlForDW(array);
                    // The proxy answers with an XML string. An empty answer falls back to online
                    // URLs; otherwise its entries are kept in mDwUrlList, both to build local URLs
                    // and so Reset can stop them.
                    String dwRet = FactoryManager.getPlayManager().startAdvPlay(xml);
                    if (USE_JOINT_PLAY) {
                        if (TextUtils.isEmpty(dwRet)) {// 下载返回空，则用线上url
                            mPlayUrl = VideoAdUtils.PackUrlForJointPlay(array);
                        } else {
                            mDwUrlList = VideoAdUtils.parseDwXml(dwRet);
                            mPlayUrl = VideoAdUtils.PackUrlForJointPlay(array, mDwUrlList);
                        }
                    } else {
                        if (TextUtils.isEmpty(dwRet)) {// 下载返回空，则用线上url
                            mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(array);
                        } else {
                            mDwUrlList = VideoAdUtils.parseDwXml(dwRet);
                            mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(array, mDwUrlList);
                        }
                    }
                }else
                {
                    if (USE_JOINT_PLAY) {
                        mPlayUrl = VideoAdUtils.PackUrlForJointPlay(array);
                    } else {
                        mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(array);
                    }
                }
            } catch (Exception exception) {
                // A packing failure reports error 999 and Resets to DONE; the preload step below
                // then posts nothing, because doPlay returns early in DONE.
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onReceiveAd, pack Exception");

                if (mAdView != null) {
                    mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                }

                if (mVideoAdListener != null) {
                    mVideoAdListener.onPlayAdError(999, 0);
                }

                Reset();
            }

            // With preload enabled, preparing starts right away instead of waiting for preparedAd.
            if (isUsePlayPreload()) {
                mAdState = AdState.AD_STATE_PREPARING;
                if (USE_JOINT_PLAY) {
                    doPlayForJointPlay();
                } else {
                    doPlayForSinglePlay();
                }
            }
        }
    }

    private boolean isUsePlayPreload() {
        return MediaPlayerConfig.PlayerConfig.is_allow_preload_postrollad;
    }
    
    public void onReturnClicked() {
        // In landscape the return button only leaves fullscreen and the ad continues. Otherwise
        // the ad is stopped, closed and reported as USER_RETURN.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onReturnClicked ORIENTATION_LANDSCAPE, exit fullscreen");
            if (this.mVideoAdListener != null) {
                this.mVideoAdListener.onExitFullScreenClick();
            }
        } else {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onReturnClicked, return");
            int playTime = 0;
            // If any step throws, for example when there is no player, the remaining steps are
            // skipped, but the finally block still Resets and calls onReturnClick with the time
            // read so far.
            try {
                playTime = mAdView.getAdPlayedDuration();
                this.mMediaPlayer.stop();
                this.mMediaPlayer = null;

                this.mAdView.close();
                this.mAdView.informAdSkipped(AdView.SkipCause.USER_RETURN);

            } catch (Exception e) {
                LogUtil.e(TAG, e);
            } finally {
                Reset();
                if (this.mVideoAdListener != null) {
                    this.mVideoAdListener.onReturnClick(playTime);
                }
            }
        }
    }

    public void onSkipAdClicked() {
        if (mAdView == null) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onSkipAdClicked adview is null");
            return;
        }

        // Skipping is allowed only for ads shorter than min_videosize_for_can_skip_video. With a
        // limit of 600, a duration of 300 is skipped and 900 is refused. A refused skip still
        // calls onClickSkip with false and leaves playback running.
        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
        if(adConfig == null){
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSkipAdClicked, config is null ");
            return;
        }
        
        int videoDuration = mAdView.getVideoDuration();
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSkipAdClicked, videoDuration: " + videoDuration
                + " isWarnerVideo: " + mAdView.isWarnerVideo() +
                        "minvideosize_skip: " + adConfig.min_videosize_for_can_skip_video);

        int playTime = mAdView.getAdPlayedDuration();

        // 时长
        if (videoDuration < adConfig.min_videosize_for_can_skip_video) {
            // 特殊处理： 华纳视频不能被跳过
            if (mAdView.isWarnerVideo() && adConfig.isSpecielDealForSkipWarner) {
                // When the warner special case applies, even a short ad is not skipped; the
                // listener is told false and nothing is stopped.
                if (mVideoAdListener != null) {
                    mVideoAdListener.onClickSkip(playTime, false, mAdView.isWarnerVideo());
                }
                return;
            }
            
            mAdView.informAdSkipped(AdView.SkipCause.USER_SKIP);
            try {
                // 非华纳 
                this.mMediaPlayer.stop();
                this.mMediaPlayer = null;
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            } finally {
                Reset();
                if (mVideoAdListener != null) {
                    mVideoAdListener.onClickSkip(playTime, true, mAdView.isWarnerVideo());
                }
            }
        } else {
            if (mVideoAdListener != null) {
                mVideoAdListener.onClickSkip(playTime, false, mAdView.isWarnerVideo());
            }
        }

    }

    /**
     * Needs a playing ad, otherwise it throws IllegalStateException. It captures a frame at the
     * current player position from the same URL being played. Non-positive sizes fall back to the
     * video's own size. The returned id is matched later in capImageLis callbacks.
     */
    @Override
    public int captureImageInTime(int width, int height) 
            throws IllegalStateException, IllegalArgumentException, IllegalAccessException {
        if (!(mAdState == AdState.AD_STATE_PLAYING && mMediaPlayer != null)) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CaptureImageInTime, mediaplayer is not running");
            throw new IllegalStateException("ad mediaplayer is not running");
        }

        long sec = mMediaPlayer.getCurrentPostion();

        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CaptureImageInTime, width:" + width + " height:"
                + height + " position: " + sec);
        
        // 如果宽或高不大于0，则使用视频本身的分辨率
        if (width <= 0 || height <= 0) {
            width = mMediaPlayer.getVideoWidth();
            height = mMediaPlayer.getVideoHeight();//使用内部参数
        }

        String capUrl ;
        if (USE_JOINT_PLAY) {
            capUrl = mPlayUrl;
        }else{
            capUrl = mPlayUrlList.get(mCurPlayIndex).getPlayUrl();
        }
        
        // A null capture object or a negative instance id is turned into IllegalAccessException,
        // so callers get either a usable id or an exception.
        IPlayerImageCapture mediaImageCapture = PlayerImageCaptureFactory.CreatePlayerImageCaptrue(mContext);
        if (mediaImageCapture == null) {
            throw new IllegalAccessException("Device not support");
        }
        
        int seek_search_range = MediaPlayerConfig.PlayerConfig.post_seek_search_range;
        int imgInstanceID = mediaImageCapture.CaptureImageWithPosition(capImageLis, capUrl, 99, 
                sec, width, height,seek_search_range);
        if (imgInstanceID < 0) {
            throw new IllegalAccessException("Create capture image class failed");
        }

        return imgInstanceID;
    }

    /**
     * Forwards capture results unchanged to the ad listener; with no listener set, the results are
     * only logged.
     */
    IPlayerImageCapture.CaptureMediaImageListener capImageLis = new IPlayerImageCapture.CaptureMediaImageListener() {

        @Override
        public void onCaptureSucceed(int inId,
                long secTime, int width, int height, Bitmap bmp, int reserve) {

            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onCaptureSucceed , width: " + width + " height: "
                    + height);

            if (mVideoAdListener != null) {
                mVideoAdListener.onCaptureSucceed(inId, secTime, width, 
                        height, bmp, reserve);
            }
        }

        @Override
        public void onCaptureFailed(int inId, int error) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onCaptureFailed , errCode: " + error);

            if (mVideoAdListener != null) {
                mVideoAdListener.onCaptureFailed(inId, error);
            }
        }
    };

    public void onPauseAdApplied() {
        LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onPauseAdApplied ");
        
        // Keeps the flag set even when there is no player yet, so a later startAd or resumeAd does
        // not start playback until onResumeAdApplied.
        this.mIsRequestPause = true;
        
        //ad adview 上的播放暂停控制
        if(mMediaPlayer != null){
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResumeAdApplied() {
        LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onResumeAdApplied ");
        
        // Clears the AdView pause request and starts the player directly, without checking
        // mAdState or a landing page.
        this.mIsRequestPause = false;
        
        //ad adview 上的播放暂停控制
        if(mMediaPlayer != null){
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onWarnerTipClick() {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onWarnerTipClick ");
        if (mVideoAdListener != null) {
            mVideoAdListener.onWarnerTipClick();
        }
    }

    @Override
    public long getAdDuration(){
        return this.mAllDuration;
    }

    public void onGetBreaktime(List<Integer> breaktime) {
        // 后贴没有 该callback
    }

    /**
     * Receives player messages, because createPlayer passes this handler to the player, and also
     * runs the posted doPlay and callback runnables. Everything therefore runs in order on the
     * main thread.
     */
    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Completion: in joint mode the whole ad is finished. In single-play mode the index
            // advances, and the ad finishes when it reaches the list size. With three segments,
            // the third completion moves the index to 3, which equals the size; before that, the
            // next segment is opened.
            case 0:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Ad PLAYER_COMPLETE arrives: " + msg.what);
                if (USE_JOINT_PLAY) {
                    int playTime = 0;
                    if (mAdView != null) {
                        playTime = mAdView.getAdPlayedDuration();
                        mAdView.informAdFinished();
                    }
                    Reset();
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onAdCompletion(playTime);
                    }
                } else {
                    mCurPlayIndex++;
                    if (mCurPlayIndex == mPlayUrlList.size()) {
                        int playTime = 0;
                        if (mAdView != null) {
                            playTime = mAdView.getAdPlayedDuration();
                            mAdView.informAdFinished();
                        }
                        Reset();
                        if (mVideoAdListener != null) {
                            mVideoAdListener.onAdCompletion(playTime);
                        }
                    } else {
                        doPlayForSinglePlay();
                    }
                }
                break;

            case 1:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Ad PLAYER_SEEK_COMPLETED arrives: " + msg.what);
                break;

            // Prepared: in joint mode, and for the first segment or a continue in single-play
            // mode, the state becomes PREPARED and the host is told through onAdPrepared, which it
            // answers with startAd. If the surface is not ready, the callback waits for
            // onSurfaceCreate.
            case 2:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Ad PLAYER_PREPARED arrives: " + msg.what);
                if (mAdView == null) {
                    LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Ad PLAYER_PREPARED  adView is NULL");
                    break;
                }
                if (USE_JOINT_PLAY) {
                    mAdView.informAdPrepared();
                    mAdState = AdState.AD_STATE_PREPARED;
                    if (mVideoAdListener != null) {
                        if (mDispView != null && (mDispView.isSurfaceReady() == false)) {// surfaceReady为false表示surface未创建
                            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "Ad PLAYER_PREPARED, surface not ready: ");
                            mIsNeedCallPreparedOnCreated = true;
                            break;
                        }

                        mVideoAdListener.onAdPrepared(mAllDuration);
                    }
                } else {
                    if (mCurPlayIndex == 0 || mIsContinuePlaying) {// 第一段或续播
                        mAdView.informAdPrepared();
                        mAdState = AdState.AD_STATE_PREPARED;
                        if (mVideoAdListener != null) {
                            if (mDispView != null && (mDispView.isSurfaceReady() == false)) {// surfaceReady为false表示surface未创建
                                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "Ad PLAYER_PREPARED, surface not ready: ");
                                mIsNeedCallPreparedOnCreated = true;
                                break;
                            }
                            mVideoAdListener.onAdPrepared(mAllDuration);
                        }
                    } else {
                        // Later single-play segments start by themselves to keep the ad seamless,
                        // unless pauseAd held them; a held segment stays PREPARING until resumeAd.
                        if (mMediaPlayer != null && !mIsPauseForSinglePlay) {
                            try {
                                mMediaPlayer.start();
                                mAdState = AdState.AD_STATE_PLAYING;
                            } catch (Exception e) {
                                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Ad start exception!");
                                e.printStackTrace();
                                int playTime = 0;
                                if (mAdView != null) {
                                    playTime = mAdView.getAdPlayedDuration();
                                    mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                                }
                                Reset();
                                if (mVideoAdListener != null) {
                                    mVideoAdListener.onPlayAdError(2012, playTime);
                                }
                            }
                        }
                    }
                }
                break;

            case 3:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Ad PLAYER_SIZE_CHANGE arrives: " + msg.what);
                break;

            case 4:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
                        "Ad PLAYER_BASE_PERMISSION_TIMEOUT arrives: " + msg.what);
                break;

            case 20:
            case 21:
            case 22:
            case 23:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Ad Info arrives: " + msg.what);
                break;

            case 26:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Ad PLAYER_INFO_NOMORE_DATA arrive");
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
            // Any player error ends the ad. Codes 2042, 2041, 1011, 1010 and 1009 are reported to
            // AdView as PLAY_STUCK and all others as PLAY_FAILED. The listener gets the player's
            // last error number rather than the message code; this still works after Reset because
            // Reset does not clear mMediaPlayer.
            case 2042:{
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Ad Err arrives: " + msg.what);
                if (mAdView == null) {
                    LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Ad Err arrives: " + msg.what + ", adView is null");
                    Reset();
                    if (mVideoAdListener != null) {
                        int lastErrCode = 0;
                        if (mMediaPlayer != null) {
                            lastErrCode = mMediaPlayer.getLastErrNO();
                        }
                        mVideoAdListener.onPlayAdError(lastErrCode, 0);
                    }
                    break;
                }
                int playTime = mAdView.getAdPlayedDuration();
                if (2042 == msg.what 
                        || 2041 == msg.what 
                        || 1011 == msg.what
                        || 1010 == msg.what
                        || 1009 == msg.what) {// 卡住
                    mAdView.informAdSkipped(AdView.SkipCause.PLAY_STUCK);
                } else {
                    mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                }

                Reset();
                if (mVideoAdListener != null) {
                    int lastErrCode = 0;
                    if (mMediaPlayer != null) {
                        lastErrCode = mMediaPlayer.getLastErrNO();
                    }
                    mVideoAdListener.onPlayAdError(lastErrCode, playTime);
                }
                break;
            }
            default:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Ad other msg arrives: " + msg.what);
                break;
            }
        }

    }

    private void doPlayForJointPlay() {
        // The DONE check is made before posting and again inside the runnable, because closeAd,
        // skipAd or an error can end the ad while the runnable is queued.
        if (mAdState == AdState.AD_STATE_DONE) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForJointPlay, is closed");
            return;
        }
        this.mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdState == AdState.AD_STATE_DONE) {
                    LogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForJointPlay, is closed");
                    return;
                }
                // After a surface loss the open is left to onSurfaceCreate; the state is not
                // changed here.
                if (mIsNeedContinuePlay) {// surface已销毁，由onSurfaceCreate继续播放
                    LogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForJointPlay, surface destory, don't play");
                    return;
                }
                try {
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Ad doPlay");
                    mAdState = AdState.AD_STATE_PREPARING;
                    mLastPlayPosition = 0;

                    if (TextUtils.isEmpty(mPlayUrl)) {
                        throw new Exception("url is NULL");
                    }

                    // Any earlier player is stopped and dropped before a new one is created;
                    // errors while stopping it are ignored so they cannot block the new open.
                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.stop();
                            mMediaPlayer = null;
                        } catch (Exception e) {

                        }
                    }
                    createPlayer();
                    mMediaPlayer.openPlayerByURL(mPlayUrl, null, 2, 99, 0, 0, false);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                            "doPlayForJointPlay, exception happed " + e.toString());

                    int playTime = 0;
                    if (mAdView != null) {
                        playTime = mAdView.getAdPlayedDuration();
                        mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                    }

                    Reset();
                    // 这里必须回调给外部
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onPlayAdError(2012,
                                playTime);
                    }
                }
            }
        });
    }

    /**
     * Opens the segment at mCurPlayIndex. It is called for the first segment from preparedAd or
     * preload, and for each following one from the completion message.
     */
    private void doPlayForSinglePlay() {
        if (mAdState == AdState.AD_STATE_DONE) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForSinglePlay, is closed");
            return;
        }
        this.mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdState == AdState.AD_STATE_DONE) {
                    LogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForSinglePlay, is closed");
                    return;
                }
                if (mIsNeedContinuePlay) {// surface已销毁，由onSurfaceCreate继续播放
                    LogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForSinglePlay, surface destory, don't play");
                    return;
                }
                // A missing list or an index past the end ends the ad with error 2012; for a list
                // of size 2, index 2 fails here.
                if (mPlayUrlList == null || mCurPlayIndex > mPlayUrlList.size() - 1) {
                    LogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForSinglePlay, index error, cur:" + mCurPlayIndex);

                    int playTime = 0;
                    if (mAdView != null) {
                        playTime = mAdView.getAdPlayedDuration();
                        mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                    }

                    Reset();

                    if (mVideoAdListener != null) {
                        mVideoAdListener.onPlayAdError(2012,
                                playTime);
                    }

                    return;
                }

                try {
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "doPlayForSinglePlay,Ad doPlay");

                    mAdState = AdState.AD_STATE_PREPARING;
                    mLastPlayPosition = 0;

                    if (TextUtils.isEmpty(mPlayUrlList.get(mCurPlayIndex).getPlayUrl())) {
                        throw new Exception("url is NULL");
                    }


                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.stop();
                            mMediaPlayer = null;
                        } catch (Exception e) {
                        }
                    }

                    createPlayer();
                    mMediaPlayer.openPlayerByURL(mPlayUrlList.get(mCurPlayIndex).getPlayUrl(), 
                            null, 2, 6, 0, 0, false);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                            "doPlayForSinglePlay, exception happed " + e.toString());

                    int playTime = 0;
                    if (mAdView != null) {
                        playTime = mAdView.getAdPlayedDuration();
                        mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                    }

                    Reset();
                    // 这里必须回调给外部
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onPlayAdError(2012,
                                playTime);
                    }
                }
            }
        });
    }

    /**
     * 返回当前广告累计播放位置
     */
    public int reportPlayPosition() {
        // Same sum as getAdCurrentPosition, except that it returns 0 once the ad is DONE or while
        // waiting for a surface to be recreated.
        int position = 0;
        if (mAdState != AdState.AD_STATE_DONE && false == mIsNeedContinuePlay) {
            if (USE_JOINT_PLAY) {
                if (mMediaPlayer != null) {
                    position = (int) mMediaPlayer.getCurrentPostion();
                }
            } else {
                for (int i = 0; i < mCurPlayIndex; i++) {
                    position += mPlayUrlList.get(i).getDuration();
                }
                if (mMediaPlayer != null) {
                    position += (int) mMediaPlayer.getCurrentPostion();
                }
            }
        }
        
        return position;
    }

    /**
     * Stops every download proxy task and returns all playback flags to their start values. It
     * does not clear mMediaPlayer, the URLs, mAllDuration or the listener, so callers that want
     * the player gone stop it themselves.
     */
    private void Reset() {
        if (mDwUrlList != null) {
            for (VideoAdUtils.DwReturnVInfo item : mDwUrlList) {
                // Each proxy entry's data id must be a decimal string, because it is parsed as an
                // int for stopPlay.
                FactoryManager.getPlayManager().stopPlay(Integer.parseInt(item.getDataID()));
            }
        }
        mAdState = AdState.AD_STATE_DONE;
        mHaveStartAd = false;
        mIsPauseForSinglePlay = false;
        mIsRequestPause = false;
        mCurPlayIndex = 0;
    }

    //if return 1 --  system player   if return 2, --   self developed player
    private int selectPlayer() {
        // Returns 2 when the self-developed player is enabled for this cid and available on the
        // device, and 1 otherwise; createPlayer chooses the factory from this value.
        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(this.mVideoInfo.getCid());
        if (adConfig.use_self_player && PlayerStrategy.isSelfPlayerAvailable(mContext)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * The new player gets this handler for its messages and the display view for its surface.
     * Timeouts and retry counts come from the ad config; for example, a max_adplay_timeout of 10
     * is passed as the string "10000".
     */
    private void createPlayer() throws Exception {
        int playerID = selectPlayer();
        if (1 == playerID) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "createPlayer, create system player");
            mMediaPlayer = PlayerBaseFactory.CreateSystemMediaPlayer(mContext, mEventHandler, mDispView);
        } else {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "createPlayer, create self player");
            mMediaPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(mContext, mEventHandler, mDispView);
        }

        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(this.mVideoInfo.getCid());
        mMediaPlayer.setExtraParameters(2, String.valueOf(adConfig.max_adplay_timeout * 1000)); // 配置单位为秒，这里转为ms
        mMediaPlayer.setExtraParameters(3, String.valueOf(adConfig.max_adretry_times));   // 为广告独立的重试次数
        mMediaPlayer.setExtraParameters(4, String.valueOf(adConfig.max_adplay_timeout * 1000)); // 广告的卡顿超时时间，ms
    }

    @Override
    public void updateUserInfo(TVK_UserInfo info) {
        // Only affects the next loadAd, which reads the user's uin, tokens, cookies and VIP flag
        // from this object.
        this.mUserInfo = info;
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
                "updateUserInfo, uin: " + mUserInfo.getUin() + 
                ", vip: " + mUserInfo.isVip());
    }

    @Override
    public void setAdUiMin(boolean isMinSimple) {
        // Has no effect before an AdView exists; loadAd sets the mini view again from videoInfo in
        // any case.
        if(mAdView != null){
            mAdView.setMiniView(isMinSimple);
        }
    }

    public void onGetIvbBreaktime(List<Integer> breaktime) {
        //后贴没有
    }

    public void onIvbDestoryed() {
        //后贴没有
    }

    /**
     * States in the order a normal ad goes through them. PREPARING also covers the gaps between
     * single-play segments and the reopen after a surface loss. Every error, skip, close or
     * completion ends in DONE through Reset.
     */
    public enum AdState {
         AD_STATE_NONE,
         /**
          * The ad request has been sent and no answer has arrived yet.
          */
         AD_STATE_CGIING,
         AD_STATE_CGIED, // 已经获得url
         AD_STATE_PREPARING, // 开启预加载， 但没回调ready
         AD_STATE_PREPARED, // 预加载， 回调ready
         /**
          * Set by startAd, by a resume between segments, or by a later segment starting on its
          * own.
          */
         AD_STATE_PLAYING,
         /**
          * Terminal for this ad; doPlay runnables check it and do nothing, and only a new loadAd
          * moves the state out of it.
          */
         AD_STATE_DONE;
    }

}
