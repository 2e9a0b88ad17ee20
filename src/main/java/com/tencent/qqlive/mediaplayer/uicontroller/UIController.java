/*
 * Connects a media player to an overlay control view and keeps the two in step. attachTo stores
 * the player and container, registers the player callbacks on the first call only, and adds a new
 * UIManager that receives mPlayerLis. initController builds the per-video VideoInfoUI and starts
 * the episode and live-info requests. UI actions arrive through one of two UIControllerListener
 * objects: mPlayerLis drives the local player and mDlnaLis drives a DLNA cast. prepareDlnaOnClick
 * installs mDlnaLis, and stopDlnaByCancel or onStateChanged(1) put mPlayerLis back. Most callbacks
 * use mUiManager and mVideoInfoUI without null checks, so attachTo and initController must both
 * run first.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqlive.mediaplayer.api.TVK_DlnaDevice;
import com.tencent.qqlive.mediaplayer.api.TVK_DlnaFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_IDlnaMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnAdClickedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnCaptureImageListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnCompletionListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnControllerClickListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnErrorListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnMidAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnNetVideoInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPermissionTimeoutListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPostrollAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPreAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoPreparedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoPreparingListener;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.FsCache;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.config.UIconfig.RESPANSESTATE;
import com.tencent.qqlive.mediaplayer.config.UIconfig.SCHEME;
import com.tencent.qqlive.mediaplayer.episode.EpisodeCallBack;
import com.tencent.qqlive.mediaplayer.episode.EpisodeInfo;
import com.tencent.qqlive.mediaplayer.episode.EpisodeRequestParas;
import com.tencent.qqlive.mediaplayer.episode.EpisodeService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.qqlive.mediaplayer.live.IGetLiveInfo;
import com.tencent.qqlive.mediaplayer.live.LiveGetInfo_V5;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.recommend.RecommendCallBack;
import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.recommend.RecommendRequestParas;
import com.tencent.qqlive.mediaplayer.recommend.RecommendService;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener.RECOMMANDSTATE;
import com.tencent.qqlive.mediaplayer.uicontroller.api.IUIController;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Implements DlnaListener so that, after startDlna calls register(this), the DLNA manager can
 * report cast state through onStateChanged; deallocDlna undoes that registration.
 */
public class UIController implements IUIController, TVK_IDlnaMgr.DlnaListener {

    /**
     * Player passed to attachTo; in local mode every playback command from the overlay ends up
     * here.
     */
    private TVK_IMediaPlayer mMediaPlayer;
    /**
     * Overlay view; each attachTo replaces it, and its listener switches between mPlayerLis and
     * mDlnaLis as casting starts and stops.
     */
    private UIManager mUiManager;
    /**
     * Taken from TVK_DlnaFactory in dlnaSearch and startDlna, so it stays null until one of those
     * runs.
     */
    private TVK_IDlnaMgr mDlnaManager;
    /**
     * First device in the available list when startDlna last saw a non-empty list; an empty list
     * leaves the earlier value, possibly null.
     */
    private TVK_DlnaDevice mDlnaDevice;
    private OnControllerClickListener mOnControllerClickListener;
    private ViewGroup mGroupView;
    private Context mContext;
    /**
     * Per-video state: SetVideoInfo creates it, and SetNetVideoInfo and the episode callback fill
     * it in later.
     */
    private VideoInfoUI mVideoInfoUI = null;
    /**
     * Set to true by the full reOpen path; under the limit scheme InformStartPlay reads it to skip
     * the trial-play prompt after a reopen.
     */
    private boolean mIsOpen = false;
    /**
     * Set by InformStartPlay when it shows the trial-play prompt instead of starting the player;
     * reOpen reads it and clears it to resume directly.
     */
    private boolean mIsTryPlay = false;
    /**
     * Copy of the constructor context made in attachTo; full-screen code casts it to Activity, so
     * the controller must be built with an Activity context for those calls to work.
     */
    private Context acitvityContext;
    private boolean mIsDlnaShowing = false;
    /**
     * Container height and width saved before the full-screen switch, so exitFullScreen can
     * restore them; attachTo and the ad full-screen callback also record them.
     */
    private int mLastHeigth = 0;
    private int mLastWidth = 0;
    private AsyncHttpClient mHttpClient;
    /**
     * Guards configListeners: callbacks are registered only on the player present at the first
     * attachTo, and later attachTo calls skip registration.
     */
    private boolean mIsInitConfig = false;
    private int mTryTime = 0;// 单位秒
    private static final String FILENAME = "UIController";
    private static final String TAG = "MediaPlayerMgr";
    /**
     * Message codes handled by mHandler: PRELOADING triggers the recommendation fetch and
     * DLNASEARCH triggers the background device search.
     */
    private static final int PRELOADING = 1;
    private static final int DLNASEARCH = 2;

    /**
     * Local-mode handler: attachTo gives it to each new UIManager, and the DLNA paths give it back
     * when casting ends.
     */
    UIControllerListener mPlayerLis = new UIControllerListener() {

        @Override
        public void startPlayOnClick(boolean isOpen) {
            // Only this method checks the player for null; the other local-mode methods call
            // mMediaPlayer directly.
            if (mMediaPlayer == null) {
                LogUtil.printTag(FILENAME, 0, 10, TAG, "mMediaPlayer is null");
            } else if (isOpen) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }

        @Override
        public void prepareDlnaOnClick() {
            // The order matters: show the cast view, pause local playback, route later UI actions
            // to mDlnaLis, then cast. startDlna uses mMediaPlayer's current position, so the cast
            // starts where the paused video stopped.
            mUiManager.showDlnaView(mGroupView);
            mMediaPlayer.pause();
            mUiManager.setListener(mDlnaLis);
            startDlna();
            mUiManager.playTimer();
        }

        @Override
        public boolean isHaveDlnaDecive() {
            if (null != mDlnaManager) {
                return mDlnaManager.isHasDevice();
            } else {
                return false;
            }
        }

        @Override
        public int getDlnaVolume() {
            return 0;
        }

        @Override
        public void setDlnaVolume(int volume) {

        }

        @Override
        public void changeDlnaDeviceOnClick() {

        }

        @Override
        public void stopDlnaByCancel() {

        }

        @Override
        public String getDlnaDeviceName() {
            return null;
        }

        @Override
        public void startDanmuOnClick(boolean isChecked) {

        }

        @Override
        public void seekPlayOnClick(int msecond) {
            mMediaPlayer.seekTo(msecond);

        }

        @Override
        public long getPlayPostion() {
            return mMediaPlayer.getCurrentPostion();
        }

        @Override
        public void fullScreenOnClick() {
            // Acts only when the orientation helper reports a value other than 2. Example: for a
            // 720 by 405 container, 720 and 405 are saved to mLastWidth and mLastHeigth before
            // both sides become MATCH_PARENT, and exitFullScreen later restores 720 by 405.
            if (Utils.getScreenOrientation(mContext) != 2) {
                ((Activity) acitvityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ((Activity) acitvityContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                LayoutParams lp = mGroupView.getLayoutParams();
                mLastHeigth = lp.height;
                mLastWidth = lp.width;
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                mGroupView.setLayoutParams(lp);
            }

        }

        @Override
        public long getTotlePlayTime() {
            return mMediaPlayer.getDuration();
        }

        @Override
        public VideoInfoUI getVideoInfoUI() {
            return mVideoInfoUI;
        }

        @Override
        public int getTryTime() {
            // Returns the remaining trial time kept in VideoInfoUI; SetNetVideoInfo sets it and
            // onSurfaceDestoryed reduces it.
            return mVideoInfoUI.getmPlayTime();
        }

        // Has two paths. If a trial prompt is pending and the play type is 2, it only resumes the
        // paused player. Otherwise it clears the recommendation state so the next preLoading
        // fetches again, stops or switches the definition, and reopens the player at msec.
        @Override
        public void reOpen(int msec, String vid, String defn, TVK_NetVideoInfo.RecommadInfo info) {
            if (null != mMediaPlayer && mUiManager != null) {
                if (mIsTryPlay && mVideoInfoUI.getmPlayType() == 2) {
                    mUiManager.startPlay();
                    mMediaPlayer.start();
                    mIsTryPlay = false;
                } else {
                    mIsOpen = true;
                    mRecommendInfo = null;
                    mRecommadState = RECOMMANDSTATE.NO_REQUEST;
                    if (defn != null) {
                        mUiManager.stopPlay(true, false);
                    }
                    // Falls back to the current definition when none is passed: with defn null and
                    // current "hd", the reopen uses "hd"; with both null, openMediaPlayer receives
                    // null.
                    String mCurdefn = defn;
                    if (defn == null && mVideoInfoUI.getmCurDefn() != null) {
                        mCurdefn = mVideoInfoUI.getmCurDefn().getmDefn();
                    }

                    // Only the vid inside the player video info object changes; VideoInfoUI.mVid,
                    // which getRecommand, fetchEpisodeInfo and informPreLoad read, keeps the value
                    // SetVideoInfo stored.
                    if (vid != null && !TextUtils.isEmpty(vid)) {
                        mVideoInfoUI.getmVideoInfo().setVid(vid);
                    }
                    // A definition change is first sent to the running player with
                    // switchDefinition; a plain reopen stops the player instead. Either way,
                    // openMediaPlayer follows.
                    if (defn != null) {
                        mMediaPlayer.switchDefinition(mCurdefn);
                    } else {
                        mMediaPlayer.stop();
                    }
                    // The host is told before openMediaPlayer runs, and it receives the
                    // recommendation entry that caused the reopen (may be null).
                    if (null != mOnControllerClickListener) {
                        mOnControllerClickListener.onReopenClick(info);
                    }
                    mMediaPlayer.openMediaPlayer(mContext, mVideoInfoUI.getmUserInfo(), mVideoInfoUI.getmVideoInfo(),
                            mCurdefn, msec, 0);
                    Log.i("uitrace", "reopen ");
                    // Under the limit scheme the limit overlay is removed once a real open has
                    // been issued.
                    if (UIconfig.mScheme == SCHEME.LIMIT_STYPE) {
                        mUiManager.reMoveLimitView();
                    }

                }
            }
        }

        @Override
        public void preLoading() {

            // Truth table: any scheme other than the limit scheme fetches; the limit scheme with
            // exem 0 fetches; the limit scheme with a non-zero exem skips.
            if (UIconfig.mScheme != SCHEME.LIMIT_STYPE || mVideoInfoUI.getmExem() == 0) {
                getRecommand();
            }
        }

        @Override
        public RecommendInfo getRecommendInfo() {
            return getmRecommendInfo();
        }

        @Override
        public EpisodeInfo getEpisodeInfo() {
            return getmEpisodeInfo();
        }

        @Override
        public void setNeedShow(RECOMMANDSTATE state) {
            setmRecommadState(state);

        }

        @Override
        public RECOMMANDSTATE getRecommandState() {
            return getmRecommadState();
        }

        // Maps four UI states to host callbacks, passing the current video info, or null when no
        // VideoInfoUI exists yet. Other states, or no host listener, do nothing.
        @Override
        public void UIClickResponse(RESPANSESTATE state) {
            TVK_PlayerVideoInfo vInfo = null;
            if (state == RESPANSESTATE.ATTATION_CLICK) {
                if (null != mOnControllerClickListener) {
                    mOnControllerClickListener.onAttationClick(mVideoInfoUI != null ? mVideoInfoUI.getmVideoInfo()
                            : vInfo);
                }
            } else if (state == RESPANSESTATE.BACK_CLICK) {
                if (null != mOnControllerClickListener) {
                    mOnControllerClickListener
                            .onBackClick(mVideoInfoUI != null ? mVideoInfoUI.getmVideoInfo() : vInfo);
                }
            } else if (state == RESPANSESTATE.CACHE_CLICK) {
                if (null != mOnControllerClickListener) {
                    mOnControllerClickListener
                            .onCacheClick(mVideoInfoUI != null ? mVideoInfoUI.getmVideoInfo() : vInfo);
                }
            } else if (state == RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN) {
                if (null != mOnControllerClickListener) {
                    mOnControllerClickListener.onBackOnFullScreenClick(mVideoInfoUI != null ? mVideoInfoUI
                            .getmVideoInfo() : vInfo);
                }
            }
        }

        @Override
        public void exitFullScreen() {
            // Forces portrait and restores the window. The full-screen flag is cleared through the
            // attributes object and FLAG_LAYOUT_NO_LIMITS through clearFlags, then the saved
            // container size is put back.
            WindowManager.LayoutParams attrs = ((Activity) acitvityContext).getWindow().getAttributes();
            ((Activity) acitvityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // A bitwise AND with the inverted mask clears only the FLAG_FULLSCREEN bit and leaves
            // every other window flag as it was.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) acitvityContext).getWindow().setAttributes(attrs);
            ((Activity) acitvityContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            LayoutParams lp = mGroupView.getLayoutParams();
            lp.height = mLastHeigth;
            lp.width = mLastWidth;
            mGroupView.setLayoutParams(lp);
            // Reports the exit to the host as a full-screen back click, so the host sees the same
            // event whether the user or the overlay left full screen.
            UIClickResponse(RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN);
        }

        @Override
        public void setVideoScaleParam(int sx, int sy, float scaleFactor) {
            mMediaPlayer.setVideoScaleParam(sx, sy, scaleFactor);
        }

        @Override
        public void setXYaxis(int x_or_y) {
            mMediaPlayer.setXYaxis(x_or_y);
        }

        // Each call installs a new capture listener on the player, replacing any earlier one, and
        // then asks for a capture. The bitmap arrives later in the callback, which writes it as
        // savePath/fileName.
        @Override
        public void CaptureImage(final String savePath, final String fileName) {
            // 注册监听器
            mMediaPlayer.setOnCaptureImageListener(new OnCaptureImageListener() {
                @Override
                public void onCaptureImageSucceed(TVK_IMediaPlayer mpImpl, int positionMs, int reqHeight, int reqWidth,
                        Bitmap bitmapBuffer) {
                    // 监听器回调
                    // 上层在此处已经得到图片的bitmap
                    File path = new File(savePath);
                    // Creates any missing parent directories so the FileOutputStream below can
                    // create the file.
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    // 创建文件，以传入的文件名命名图片
                    File captureImage = new File(savePath, fileName);
                    // 如果文件存在 删除它
                    if (captureImage.exists()) {
                        // An existing file with the same name is deleted first, so the new image
                        // replaces it.
                        captureImage.delete();
                    }
                    // 将图片写入到文件中
                    try {
                        FileOutputStream out = new FileOutputStream(captureImage);
                        // PNG is lossless, and Bitmap.compress ignores the quality argument for
                        // this format.
                        bitmapBuffer.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        LogUtil.printTag(FILENAME, 0, 20, TAG, "onCaptureImageSucceed:文件未找到");
                        e.printStackTrace();
                    } catch (IOException e) {
                        LogUtil.printTag(FILENAME, 0, 20, TAG, "onCaptureImageSucceed:IO错误");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCaptureImageFailed(TVK_IMediaPlayer mpImpl, int positionMs, int errCode) {
                    LogUtil.printTag(FILENAME, 0, 20, TAG, "onCaptureImageFailed: id = %d, errCode = %d",
                            positionMs, errCode);
                }
            });
            // Failures of the capture request are logged and swallowed; the caller gets no return
            // value or exception, and no capture callback follows for that request.
            try {
                mMediaPlayer.captureImageInTime(0, 0);
            } catch (IllegalStateException e) {
                LogUtil.printTag(FILENAME, 0, 20, TAG, "captureImageInTime:播放器未初始化");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                LogUtil.printTag(FILENAME, 0, 20, TAG, "captureImageInTime:参数错误");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtil.printTag(FILENAME, 0, 20, TAG, "captureImageInTime:截图异常");
                e.printStackTrace();
            }
        }

        @Override
        public void startDanmu() {
            if (mMediaPlayer != null) {
                mMediaPlayer.startPlayDanmu();
            }
        }

        @Override
        public void stopDanmu() {
            if (mMediaPlayer != null) {
                mMediaPlayer.stopPlayDanmu();
            }
        }
    };
    /**
     * Cast-mode handler, installed by prepareDlnaOnClick: transport controls, volume and seeking
     * go to mDlnaManager, and the duration is still read from the local player because both play
     * the same video.
     */
    UIControllerListener mDlnaLis = new UIControllerListener() {


        // Does nothing when no DLNA manager exists yet; otherwise start or pause goes to the cast
        // device, not the local player.
        @Override
        public void startPlayOnClick(boolean isOpen) {
            if (mMediaPlayer == null) {
                LogUtil.printTag(FILENAME, 0, 10, TAG, "mDlnaManager is null");
            } else if (mDlnaManager != null) {
                if (isOpen) {
                    mDlnaManager.start();
                } else {
                    mDlnaManager.pause();
                }
            }
        }

        @Override
        public void prepareDlnaOnClick() {
        }

        @Override
        public int getDlnaVolume() {
            // Returns 0 while no manager exists, so the volume control has a defined value before
            // casting starts.
            return mDlnaManager != null ? mDlnaManager.getVolume() : 0;
        }

        @Override
        public void setDlnaVolume(int volume) {
            if (mDlnaManager != null) {
                mDlnaManager.setVolume(volume);
            }
        }

        // Reruns startDlna, which searches again and casts to the first available device from the
        // local player's current position.
        @Override
        public void changeDlnaDeviceOnClick() {
            startDlna();
        }

        // Hands playback back to the local player: read the cast position, seek locally, restore
        // mPlayerLis, stop and unregister the cast, reset the cast UI, then resume. Example: a
        // cast at 93000 ms gives seekTo(93000); a position of 0 skips the seek, and local playback
        // resumes where it paused.
        @Override
        public void stopDlnaByCancel() {
            int msec = 0;
            if (null != mDlnaManager) {
                msec = (int) mDlnaManager.getCurrentPostion();
            }

            if (0 != msec) {
                mMediaPlayer.seekTo(msec);
            }
            mUiManager.setListener(mPlayerLis);
            if (null != mDlnaManager) {
                mDlnaManager.stop();
            }
            deallocDlna();
            mUiManager.setDlnaState(1);
            mUiManager.removeDlnaFlag();
            mMediaPlayer.start();
        }

        // Relies on startDlna having set the manager; prepareDlnaOnClick calls startDlna right
        // after installing this listener.
        @Override
        public boolean isHaveDlnaDecive() {
            return mDlnaManager.isHasDevice();
        }

        @Override
        public String getDlnaDeviceName() {
            return mDlnaDevice != null ? mDlnaDevice.getMainName() : null;
        }

        @Override
        public void startDanmuOnClick(boolean isChecked) {

        }

        @Override
        public void seekPlayOnClick(int msecond) {
            if (mDlnaManager != null) {
                mDlnaManager.seekTo(msecond);
            }
        }

        @Override
        public long getPlayPostion() {
            return mDlnaManager != null ? mDlnaManager.getCurrentPostion() : 0;
        }

        @Override
        public void fullScreenOnClick() {
            if (Utils.getScreenOrientation(mContext) != 2) {
                ((Activity) acitvityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ((Activity) acitvityContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                LayoutParams lp = mGroupView.getLayoutParams();
                mLastHeigth = lp.height;
                mLastWidth = lp.width;
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                mGroupView.setLayoutParams(lp);
            }
        }

        @Override
        public long getTotlePlayTime() {
            return mMediaPlayer.getDuration();
        }

        @Override
        public VideoInfoUI getVideoInfoUI() {
            return mVideoInfoUI;
        }

        @Override
        public int getTryTime() {
            return mVideoInfoUI.getmPlayTime();
        }

        // Same structure as the local reOpen, but the full path casts again instead of reopening
        // the player. It passes defn as given, and the start position is the device's current
        // position, not msec.
        @Override
        public void reOpen(int msec, String vid, String defn, TVK_NetVideoInfo.RecommadInfo info) {
            if (mMediaPlayer != null && mUiManager != null) {
                if (mIsTryPlay && mVideoInfoUI.getmPlayType() == 2) {
                    mUiManager.startPlay();
                    if (mDlnaManager != null) {
                        mDlnaManager.start();
                    }
                    mIsTryPlay = false;
                } else {
                    mIsOpen = true;
                    mRecommendInfo = null;
                    mRecommadState = RECOMMANDSTATE.NO_REQUEST;
                    if (defn != null) {
                        mUiManager.stopPlay(true, false);
                    }
                    String mCurdefn = defn;
                    if (defn == null && mVideoInfoUI.getmCurDefn() != null) {
                        mCurdefn = mVideoInfoUI.getmCurDefn().getmDefn();
                    }

                    if (vid != null) {
                        mVideoInfoUI.getmVideoInfo().setVid(vid);
                    }

                    if (mDlnaManager != null) {
                        mDlnaManager.cast(mDlnaDevice, mVideoInfoUI.getmUserInfo(), mVideoInfoUI.getmVideoInfo(),
                                defn, mDlnaManager.getCurrentPostion(), 0);
                    }

                }
            }
        }

        @Override
        public void preLoading() {
            if (UIconfig.mScheme != SCHEME.LIMIT_STYPE || mVideoInfoUI.getmExem() == 0) {
                getRecommand();
            }
        }

        @Override
        public RecommendInfo getRecommendInfo() {
            return getmRecommendInfo();
        }

        @Override
        public EpisodeInfo getEpisodeInfo() {
            return getmEpisodeInfo();
        }

        @Override
        public void setNeedShow(RECOMMANDSTATE state) {
            setmRecommadState(state);

        }

        @Override
        public RECOMMANDSTATE getRecommandState() {
            return getmRecommadState();
        }

        @Override
        public void UIClickResponse(RESPANSESTATE state) {
            TVK_PlayerVideoInfo vInfo = null;
            if (state == RESPANSESTATE.ATTATION_CLICK) {
                if (null != mOnControllerClickListener) {
                    mOnControllerClickListener.onAttationClick(mVideoInfoUI != null ? mVideoInfoUI.getmVideoInfo()
                            : vInfo);
                }
            } else if (state == RESPANSESTATE.BACK_CLICK) {
                if (null != mOnControllerClickListener) {
                    mOnControllerClickListener
                            .onBackClick(mVideoInfoUI != null ? mVideoInfoUI.getmVideoInfo() : vInfo);
                }
            } else if (state == RESPANSESTATE.CACHE_CLICK) {
                if (null != mOnControllerClickListener) {
                    mOnControllerClickListener
                            .onCacheClick(mVideoInfoUI != null ? mVideoInfoUI.getmVideoInfo() : vInfo);
                }
            } else if (state == RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN) {
                if (null != mOnControllerClickListener) {
                    mOnControllerClickListener.onBackOnFullScreenClick(mVideoInfoUI != null ? mVideoInfoUI
                            .getmVideoInfo() : vInfo);
                }
            }
        }

        // Restores portrait and the container size like the local version, but sends no
        // full-screen back event to the host.
        @Override
        public void exitFullScreen() {
            WindowManager.LayoutParams attrs = ((Activity) acitvityContext).getWindow().getAttributes();
            ((Activity) acitvityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) acitvityContext).getWindow().setAttributes(attrs);
            ((Activity) acitvityContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            LayoutParams lp = mGroupView.getLayoutParams();
            lp.height = mLastHeigth;
            lp.width = mLastWidth;
            mGroupView.setLayoutParams(lp);
        }

        @Override
        public void setVideoScaleParam(int sx, int sy, float scaleFactor) {

        }

        @Override
        public void setXYaxis(int x_or_y) {

        }

        @Override
        public void CaptureImage(String savePath, String fileName) {

        }

        @Override
        public void startDanmu() {

        }

        @Override
        public void stopDanmu() {

        }
    };
    // 用来判断是否需要获取
    private RECOMMANDSTATE mRecommadState = RECOMMANDSTATE.NO_REQUEST;
    /**
     * Latest recommendation result. getmRecommendInfo and SetmIsGetRecommandInfo are synchronized;
     * reOpen and releasemRecommadInfo assign it directly.
     */
    private RecommendInfo mRecommendInfo = null;
    /**
     * Live-info result for the limit scheme. Success stores the play time, cast from long to int,
     * in mTryTime; failure sets it to 0. Both then show the trial-play prompt.
     */
    private IGetLiveInfo.OnGetLiveInfoListener mLiveInfoLis = new IGetLiveInfo.OnGetLiveInfoListener() {
        @Override
        public void onGetLiveInfoSucceed(LiveProgInfo progInfo) {
            if (mUiManager != null) {
                mTryTime = (int) progInfo.getPlayTime();
                mUiManager.tryPlay();
            }
        }

        @Override
        public void onGetLiveInfoFailed(LiveProgInfo progInfo) {
            mTryTime = 0;
            mUiManager.tryPlay();
        }


    };

    private static final String DEFAULT_EPISODE_CACHE = "default_episode_cache";
    /**
     * Cache key for the last recommendation response that had enough items. getRecommand reads it
     * back when a later response is too small or the request fails.
     */
    private static final String DEFAULT_RECOMMEND_CACHE = "default_recommend_cache";

    private EpisodeInfo mEpisodeInfo = null;

    AsyncHttpResponseHandler mEspiReponse = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtil.printTag(FILENAME, 0, 50, TAG, "get espi sucessfull");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.i("debug", "0" + responseString);
        }
    };
    // 当前的播放的vid指的是预加载的地方
    private String mPreLoadVid = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so
     * preload and DLNA search messages run on that thread after the posting call returns.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case PRELOADING:
                        // Always uses mPlayerLis, even while casting; both listeners implement
                        // preLoading the same way.
                        mPlayerLis.preLoading();
                        break;
                    case DLNASEARCH:
                        dlnaSearch();
                        break;

                    default:
                        break;
                }
            }
        }
    };
    /**
     * True only after a successful fetch that produced data to show; set false when a request
     * starts and when the failure path falls back to the cache. getIsRecommand reports it.
     */
    private boolean mIsRecommand = false;
    /**
     * Mini-window mode: while true, attachTo, onVideoPrepared and informJustStart do not add the
     * overlay to the container.
     */
    private boolean mIsMin = false;
    /**
     * Touch forwarding switch: InformShowRecommend turns it on and resetUI turns it off;
     * ontouchevent passes events to the overlay only while it is on.
     */
    private boolean isDealTouch = false;

    /**
     * The same context later serves as the Activity context in attachTo, so it must be an Activity
     * for the full-screen and orientation calls.
     */
    public UIController(Context context) {
        mContext = context;

        // 默认的初始化
        Utils.initParams(context);
    }

    /**
     * Builds VideoInfoUI, fetches episodes, and under the limit scheme with play type 1 requests
     * live info. The context argument is used only by that live request.
     */
    @Override
    public void initController(Context context, TVK_UserInfo info, TVK_PlayerVideoInfo videoInfo,
            String defaultDefinition, long msec, long defnChange) {

        SetVideoInfo(info, videoInfo);
        // Must follow SetVideoInfo, because fetchEpisodeInfo reads mVid from mVideoInfoUI.
        fetchEpisodeInfo(0, 1);
        if (UIconfig.mScheme == SCHEME.LIMIT_STYPE && videoInfo.getPlayType() == 1) {
            requireInfo(context, info, videoInfo, defaultDefinition, msec, defnChange);
        }
        // 缓冲开始
        buffering(21);
    }

    /**
     * Connects each player event to a controller reaction: ads hide or show the controller,
     * preparation starts playback, net info fills VideoInfoUI, and errors and trial time-outs go
     * to the overlay.
     */
    public void configListeners() {
        if (!mIsInitConfig) {
            mMediaPlayer.setOnPreAdListener(new OnPreAdListener() {

                @Override
                public void onPreAdPreparing(TVK_IMediaPlayer mpImpl) {
                    // 前贴广告准备
                }

                // A prepared pre-roll ad takes the same non-post-roll path as the main video, so
                // the controller is shown and the start rules of InformStartPlay apply.
                @Override
                public void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long duration) {
                    // 视频播放前贴
                    InformStartPlay(true, false);
                    // 视频缓冲结束
                    buffering(22);
                }


            });
            mMediaPlayer.setOnMidAdListener(new OnMidAdListener() {

                // The countdown start and end events both hide the controller; only
                // onMidAdPlayCompleted shows it again.
                @Override
                public void onMidAdStartCountdown(TVK_IMediaPlayer mpImpl, long dutation, long listerner) {
                    // 中贴广告播放
                    InforMidAd(true, (int) listerner);
                }

                @Override
                public void onMidAdEndCountdown(TVK_IMediaPlayer mpImpl, long listerner) {
                    // 中贴广告播放倒数结束
                    InforMidAd(true, (int) listerner);

                }

                @Override
                public void onMidAdPlayCompleted(TVK_IMediaPlayer mpImpl) {
                    // 中贴广告播放结束
                    InforMidAd(false, 0);
                }
            });

            mMediaPlayer.setOnPostrollAdListener(new OnPostrollAdListener() {

                @Override
                public void onPostrollAdPreparing(TVK_IMediaPlayer mpImpl) {
                    // 后贴广告准备
                }

                // A prepared post-roll ad takes the ad path of InformStartPlay, which hides the
                // controller and starts the player.
                @Override
                public void onPostrollAdPrepared(TVK_IMediaPlayer mpImpl, long duration) {
                    // 视频播放后贴
                    InformStartPlay(true, true);
                }
            });
            mMediaPlayer.setOnAdClickedListener(new OnAdClickedListener() {

                @Override
                public void onAdReturnClick(TVK_IMediaPlayer mpImpl) {
                    // 广告返回按钮点击时触发
                }

                @Override
                public void onAdSkipClick(TVK_IMediaPlayer mpImpl, boolean isCopyRightForWarner) {
                    // 点击"跳过广告"后触发 当isCopyRightForWarner为true时为华纳版权提示，否则则为客户广告提示

                }

                // Only records the current container size, so a later exitFullScreen restores the
                // size from before the ad went full screen.
                @Override
                public void onAdFullScreenClick(TVK_IMediaPlayer mpImpl) {
                    // 点击"全屏"按钮后触发

                    LayoutParams lp = mGroupView.getLayoutParams();
                    mLastHeigth = lp.height;
                    mLastWidth = lp.width;
                }

                @Override
                public void onAdExitFullScreenClick(TVK_IMediaPlayer mpImpl) {
                    // 点击强制转屏后，需要返回时触发该事件
                }

                @Override
                public void onAdWarnerTipClick(TVK_IMediaPlayer mpImpl) {
                    // 预告片，点击"点击查看更多信息"后,提示用户返回或转屏后触发
                }

                @Override
                public void onLandingViewClosed(TVK_IMediaPlayer mpImpl) {

                }
            });
            mMediaPlayer.setOnVideoPreparingListener(new OnVideoPreparingListener() {

                @Override
                public void onVideoPreparing(TVK_IMediaPlayer mpImpl) {
                    // 正片播放器准备
                }
            });
            mMediaPlayer.setOnVideoPreparedListener(new OnVideoPreparedListener() {

                // Shows the controller and moves the overlay to the top of the container: removing
                // and re-adding it places it last among the children, so it draws above the video
                // surface. This is skipped in mini-window mode.
                @Override
                public void onVideoPrepared(TVK_IMediaPlayer mpImpl) {
                    // 正片播放，比onVideoPreparing慢
                    if (mUiManager != null) {
                        mUiManager.showController();
                        if (mGroupView != null && mUiManager != null && !mIsMin) {
                            mGroupView.removeView(mUiManager);
                            mGroupView.addView(mUiManager);
                        }

                    }
                    InformStartPlay(true, false);
                    // 视频缓冲结束
                    buffering(22);
                }

            });
            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(TVK_IMediaPlayer mpImpl) {
                    if (mUiManager == null || mVideoInfoUI.getmExem() == 0) {
                    }
                }
            });
            // Ends the trial-play state in the overlay when the player reports that the permitted
            // time is over.
            mMediaPlayer.setOnPermissionTimeoutListener(new OnPermissionTimeoutListener() {

                @Override
                public void onPermissionTimeout(TVK_IMediaPlayer mpImpl) {
                    if (mUiManager != null)
                        mUiManager.tryPlayComplete();
                }
            });
            // Each net video info update rebuilds the definition list and refreshes title, play
            // time, exem and duration through SetNetVideoInfo.
            mMediaPlayer.setOnNetVideoInfoListener(new OnNetVideoInfoListener() {

                @Override
                public void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo info) {
                    SetNetVideoInfo(info);
                }
            });
            // Passes every error straight to the overlay; mUiManager must already exist, so
            // attachTo has to precede playback.
            mMediaPlayer.setOnErrorListener(new OnErrorListener() {

                @Override
                public boolean onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String detailInfo,
                        Object info) {
                    mUiManager.playerror(model, what, extra, detailInfo, info);
                    return true;
                }
            });
            mMediaPlayer.setOnInfoListener(new OnInfoListener() {
                @Override
                public boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object extra) {
                    // Only the two buffering codes are forwarded; all info codes return false.
                    switch (what) {
                        // 缓冲开始
                        case 21:
                            buffering(21);
                            break;
                        // 缓冲结束
                        case 22:
                            buffering(22);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            mIsInitConfig = true;
        }
    }

    /**
     * 告诉是播放广告还是视频
     * 
     * @param isStart 是否可以播放
     * @param isAd 是否是后贴片广告
     */
    public void InformStartPlay(boolean isStart, boolean isAd) {
        // Decision table: a post-roll ad hides the controller and starts the player. Otherwise,
        // when a controller is configured, a scheme other than limit starts; limit with no reopen
        // and a non-zero exem shows the trial prompt and sets mIsTryPlay; any other limit case
        // starts. Example: limit scheme, first open, exem 5 gives the trial prompt with the player
        // not started.
        if (isAd) {
            if (mMediaPlayer != null && mUiManager != null && UIconfig.mCurrentConfig.mHaveController) {
                mUiManager.hideController();
                mMediaPlayer.start();
            }
        } else {
            // Runs before the null checks below, so this path needs mUiManager to exist.
            mUiManager.showController();
            if (null != mMediaPlayer && mUiManager != null && UIconfig.mCurrentConfig.mHaveController) {
                if (UIconfig.mScheme != UIconfig.SCHEME.LIMIT_STYPE) {
                    mUiManager.startPlay();
                    mMediaPlayer.start();
                } else if (!mIsOpen && mVideoInfoUI != null && mVideoInfoUI.getmExem() != 0) {
                    mUiManager.tryPlay();
                    mIsTryPlay = true;
                } else {

                    mUiManager.startPlay();
                    mMediaPlayer.start();
                }
            }
        }
    }

    /**
     * Order matters: store the player and container, register callbacks once, drop the old
     * overlay, post the DLNA search, create a new overlay with mPlayerLis, add it unless in mini
     * mode, and record the container size.
     */
    @Override
    public void attachTo(ViewGroup view, TVK_IMediaPlayer mediaplayer) {

        mMediaPlayer = mediaplayer;
        mGroupView = view;
        // 配置初始化
        configListeners();
        // mGroupView already holds the new container here, so the old overlay is removed from the
        // container just passed in.
        if (view != null && mUiManager != null) {
            mGroupView.removeView(mUiManager);
            mUiManager = null;
        }
        // Posting the search makes it run after attachTo returns, on the handler thread.
        if (UIconfig.mCurrentConfig.mHaveDlna) {
            // 进行搜索
            mHandler.sendEmptyMessage(DLNASEARCH);
        }
        acitvityContext = mContext;
        mUiManager = new UIManager(acitvityContext, mPlayerLis);
        // The size is recorded only when the overlay is actually added; in mini mode mLastWidth
        // and mLastHeigth keep their earlier values.
        if (view != null && mUiManager != null && !mIsMin) {
            view.addView(mUiManager);
            LayoutParams lp = view.getLayoutParams();
            mLastHeigth = lp.height;
            mLastWidth = lp.width;
        }
        if (view != null && mUiManager != null) {
            mUiManager.setmActivityContext(acitvityContext);
        }

    }

    /**
     * Replaces VideoInfoUI completely, so net details from an earlier video (definitions, play
     * time, exem) are gone until the next onNetVideoInfo.
     */
    public void SetVideoInfo(TVK_UserInfo info, TVK_PlayerVideoInfo videoInfo) {
        mVideoInfoUI = new VideoInfoUI();
        mVideoInfoUI.setmVid(videoInfo.getVid());
        mVideoInfoUI.setmCid(videoInfo.getCid());
        mVideoInfoUI.setmPlayType(videoInfo.getPlayType());
        mVideoInfoUI.setmUserInfo(info);
        mVideoInfoUI.setmVideoInfo(videoInfo);
    }

    /**
     * Converts the player's net info into VideoInfoUI: title, definition list, current definition,
     * remaining play time, exem and duration.
     */
    public void SetNetVideoInfo(TVK_NetVideoInfo mNetInfo) {
        mVideoInfoUI.setmTitle(mNetInfo.getmTitle());
        List<DefnInfoUI> mDefnList = new ArrayList<DefnInfoUI>();
        // A current definition is built from the net info only when none is set yet; on later
        // calls the list loop below can still replace it.
        if (mVideoInfoUI.getmCurDefn() == null && mNetInfo.getCurDefinition() != null) {
            DefnInfoUI mCurDefn = new DefnInfoUI();
            mCurDefn.setmDefn(mNetInfo.getCurDefinition().getmDefn());
            // An empty definition name is replaced by "" on the net info object itself before it
            // is copied, so the shown name is never null.
            if (TextUtils.isEmpty(mNetInfo.getCurDefinition().getmDefnName())) {
                mNetInfo.getCurDefinition().setmDefnName("");
            }
            mCurDefn.setmDefnShowName(mNetInfo.getCurDefinition().getmDefnName());
            mCurDefn.setIsVip(mNetInfo.getCurDefinition().isVip());
            mVideoInfoUI.setmCurDefn(mCurDefn);
        }
        if (mNetInfo.getDefinitionList() != null) {
            for (int i = 0; i < mNetInfo.getDefinitionList().size(); i++) {
                DefnInfoUI mDefn = new DefnInfoUI();
                mDefn.setmDefn(mNetInfo.getDefinitionList().get(i).getmDefn());
                mDefn.setmDefnShowName(mNetInfo.getDefinitionList().get(i).getmDefnName());
                mDefn.setIsVip(mNetInfo.getDefinitionList().get(i).isVip());
                // Matching is by definition string. Example: list [sd, hd, shd] with current hd
                // makes the list's hd entry the current definition, and the list has 3 entries.
                if (mNetInfo.getCurDefinition() != null
                        && mNetInfo.getCurDefinition().getmDefn().equals(mNetInfo.getDefinitionList().get(i).getmDefn())) {
                    mVideoInfoUI.setmCurDefn(mDefn);
                }
                mDefnList.add(mDefn);
            }

        } else {
            // Without a list from the server, the list holds only the current definition, which
            // may be null.
            mDefnList.add(mVideoInfoUI.getmCurDefn());
        }
        mVideoInfoUI.setmDefnList(mDefnList);
        // The long play time is cast to int when stored.
        mVideoInfoUI.setmPlayTime((int) mNetInfo.getPlayTime());
        mVideoInfoUI.setmExem(mNetInfo.getmExem());
        mVideoInfoUI.setmDuration(mNetInfo.getDuration());

    }

    /**
     * 错误处理
     */
    public void DealError(int errorModel, int what, int extra, String what2, Object extra2) {
        if (mUiManager != null) {
        }
    }

    /**
     * 要求直播信息
     */
    private void requireInfo(Context context, TVK_UserInfo info, TVK_PlayerVideoInfo videoInfo, String defaultDefinition,
            long msec, long reserveToCodecTime) {
        // Only the vid and the default definition go into the live request; the result arrives in
        // mLiveInfoLis, which sets mTryTime and shows the trial prompt.
        LiveGetInfo_V5 request = LiveGetInfo_V5.create();
        request.setOnGetLiveInfoListener(mLiveInfoLis);
        request.inquireInfo(info, videoInfo.getVid(), defaultDefinition);
    }

    /**
     * Every state is passed to the overlay.
     */
    @Override
    public void onStateChanged(int state) {
        mUiManager.setDlnaState(state);
        // State 1 ends casting: mPlayerLis returns, the listener is unregistered and the cast flag
        // removed. Unlike stopDlnaByCancel, this stops the local player instead of resuming it.
        if (state == 1) {
            mUiManager.setListener(mPlayerLis);
            deallocDlna();
            mUiManager.removeDlnaFlag();
            mMediaPlayer.stop();
        }
    }

    @Override
    public void onDlnaDeviceChange() {

    }

    @Override
    public void OnNetVideoInfo(TVK_NetVideoInfo info) {

    }

    @Override
    public void setOnControllerClickListener(OnControllerClickListener onControllerClickListener) {
        mOnControllerClickListener = onControllerClickListener;
    }

    /**
     * 搜索dlna设备并投屏
     */
    public void startDlna() {
        // Resets the cast UI state, gets the manager, searches, picks a device and casts from the
        // local player's position with the current definition.
        mUiManager.setDlnaState(0);


        mDlnaManager = TVK_DlnaFactory.getDlnaInstance();

        Toast.makeText(mContext, "mDlnaMgr.isHasDevice() = " + mDlnaManager.isHasDevice(), Toast.LENGTH_LONG).show();

        // The device list is read right after search(false); the first entry present at that
        // moment becomes the target.
        mDlnaManager.search(false);

        if (!mDlnaManager.getAvaiableDevice().isEmpty()) {
            mDlnaDevice = mDlnaManager.getAvaiableDevice().get(0);
        }
        // Example: local playback at 45000 ms with devices [A, B] casts to A from 45000 ms;
        // without a player the cast starts at 0.
        long msec = 0;
        if (mMediaPlayer != null) {
            msec = mMediaPlayer.getCurrentPostion();
        }
        if (mDlnaManager != null) {
            mDlnaManager.register(this);
            mDlnaManager.cast(mDlnaDevice, mVideoInfoUI.getmUserInfo(), mVideoInfoUI.getmVideoInfo(),
                    mVideoInfoUI.getmCurDefn() != null ? mVideoInfoUI.getmCurDefn().getmDefn() : null, msec, 0);
        }

    }

    /**
     * 注销dlna监听
     */
    public void deallocDlna() {
        // Only unregisters this listener; the cast itself is stopped by the callers before they
        // call this.
        if (mDlnaManager != null) {
            mDlnaManager.unRegister(this);
        }
    }

    public RECOMMANDSTATE getmRecommadState() {
        return mRecommadState;
    }

    public void setmRecommadState(RECOMMANDSTATE mIsNeedRecommand) {
        this.mRecommadState = mIsNeedRecommand;
    }

    /**
     * Synchronized with the setter, so a reader never sees a partly done assignment made by the
     * service callback.
     */
    public synchronized RecommendInfo getmRecommendInfo() {
        return mRecommendInfo;
    }

    public synchronized void SetmIsGetRecommandInfo(RecommendInfo mIsGetRecommandInfo) {
        this.mRecommendInfo = mIsGetRecommandInfo;
    }

    public void releasemRecommadInfo() {
        this.mRecommendInfo = null;
    }

    /**
     * 获取推荐视频信息
     */
    private void getRecommand() {
        // Requests up to 25 recommendations for VideoInfoUI.mVid. The state goes NO_REQUEST, then
        // REQUESTING here, then REQUEST_END in a callback; setNeedShow can set JUST_NEED_SHOW or
        // NEED_REQUEST meanwhile so the result is shown as soon as it arrives.
        RecommendRequestParas recommendRequestParas = new RecommendRequestParas.RecommendRequestParasBuilder(
                mVideoInfoUI.getmVid()).size(25).build();
        RecommendCallBack callRecommendCallBack = new RecommendCallBack() {
            /**
             * 请求成功回调
             * 
             * @param info RecommendInfo收到的数据模型，该类型定义为异步请求的返回；
             */
            @Override
            public void onSuccess(RecommendInfo info) {
                LogUtil.printTag("", 0, 50, TAG, "[recommendinfo]recommend size"
                        + info.getCoverItemsList().size());
                RecommendInfo mCurrentInfo = info;
                int mSize = info.getCoverItemsList().size();

                // The item count is divided by 4 when the orientation helper returns 1, else by 6.
                // Example: 5 items give 1 and the data is used in the first case, but 0 and the
                // cache fallback in the second.
                int num;
                if (Utils.getScreenOrientation(mContext) == 1) {
                    num = mSize / 4;
                } else {
                    num = mSize / 6;
                }
                if (num <= 0) {
                    // 返回的数据不够显示，改用缓存中的数据
                    RecommendInfo mDeaultReconmand = (RecommendInfo) FsCache.getInstance().getDataObj(
                            DEFAULT_RECOMMEND_CACHE);
                    // With no cached fallback, the method returns early: the state stays
                    // REQUESTING and mIsRecommand stays false.
                    if (mDeaultReconmand == null) {
                        return;
                    }
                    mCurrentInfo = mDeaultReconmand;

                } else {
                    // Only responses with enough items are cached, so the fallback is always a
                    // list large enough to fill the view.
                    FsCache.getInstance().put(DEFAULT_RECOMMEND_CACHE, info);
                }

                SetmIsGetRecommandInfo(mCurrentInfo);

                // The result is shown at once only if the UI asked for it; otherwise it waits in
                // mRecommendInfo for getRecommendInfo.
                if (mRecommadState == RECOMMANDSTATE.JUST_NEED_SHOW || mRecommadState == RECOMMANDSTATE.NEED_REQUEST) {
                    if (mUiManager != null)
                        mUiManager.showRecommand(mCurrentInfo);
                }
                mRecommadState = RECOMMANDSTATE.REQUEST_END;
                mIsRecommand = true;
            }

            /**
             * 请求失败回调
             * 
             * @param info RecommendInfo收到的数据模型，该类型定义为异步请求的返回；
             */
            @Override
            public void onFailure(RecommendInfo info) {
                LogUtil.printTag("", 0, 20, TAG, "[recommendinfo] errorcode =" + info.getCgiCode()
                        + " errMsg =" + info.getErrMsg());
                RecommendInfo mDeaultReconmand = (RecommendInfo) FsCache.getInstance().getDataObj(
                        DEFAULT_RECOMMEND_CACHE);

                // A failure with no cached data changes nothing, so the state stays REQUESTING.
                if (mDeaultReconmand != null) {
                    SetmIsGetRecommandInfo(mDeaultReconmand);

                    if (mRecommadState == RECOMMANDSTATE.JUST_NEED_SHOW
                            || mRecommadState == RECOMMANDSTATE.NEED_REQUEST) {
                        if (mUiManager != null)
                            mUiManager.showRecommand(mDeaultReconmand);
                    }
                    mRecommadState = RECOMMANDSTATE.REQUEST_END;
                    mIsRecommand = false;
                }
            }
        };
        // The flags are set before the request is sent; set afterwards, they would overwrite a
        // result delivered during getRecommendInfo with REQUESTING.
        mIsRecommand = false;
        mRecommadState = RECOMMANDSTATE.REQUESTING;
        RecommendService.getInstance().getRecommendInfo(recommendRequestParas, callRecommendCallBack);
    }

    private void buffering(int msg) {
        if (mUiManager != null && msg == 22) {
        }
    }

    protected Header[] getHeaders() {
        return new Header[] {new BasicHeader("Host", "api.player.example"), new BasicHeader("User-Agent", "qqlive")};
    }

    public synchronized EpisodeInfo getmEpisodeInfo() {
        return mEpisodeInfo;
    }

    public synchronized void setmEpisodeInfo(EpisodeInfo mIsEpisodeInoInfo) {
        this.mEpisodeInfo = mIsEpisodeInoInfo;
    }

    public void releasemmEpisodeInfo() {
        this.mEpisodeInfo = null;
    }

    /**
     * 获取剧集信息。
     * 
     * @param begin 起始集Episode
     * @param end 结束集Episode
     */
    public void fetchEpisodeInfo(int begin, int end) {
        // The selector holds [begin, end] in that order; initController passes 0 and 1. Success
        // stores the info and its item type in VideoInfoUI; failure only logs.
        List<Integer> dataSelector = new ArrayList<Integer>();
        dataSelector.add(new Integer(begin));
        dataSelector.add(new Integer(end));
        EpisodeRequestParas episodeRequestParas = new EpisodeRequestParas();
        episodeRequestParas.setVid(mVideoInfoUI.getmVid());
        episodeRequestParas.setDataSelector(dataSelector);

        EpisodeCallBack callEpisodeCallBack = new EpisodeCallBack() {
            /**
             * 请求成功回调
             * 
             * @param info EpisodeInfo收到的数据模型，该类型定义为异步请求的返回；
             */
            @Override
            public void onSuccess(EpisodeInfo info) {

                LogUtil.printTag("", 0, 50, "Episode", "[Episodeinfo]Episode size"
                        + info.getVideoDataItemList().size());
                // The item type goes to whichever VideoInfoUI is current when the callback runs.
                setmEpisodeInfo(info);
                mVideoInfoUI.setVideoItemType(info.getmVideoItemType());
            }

            /**
             * 请求失败回调
             * 
             * @param info EpisodeInfo收到的数据模型，该类型定义为异步请求的返回；
             */
            @Override
            public void onFailure(EpisodeInfo info) {
                LogUtil.printTag("", 0, 20, "Episode", "[Episodeinfo] errorcode =" + info.getCgiCode()
                        + " errMsg =" + info.getErrMsg());
            }
        };
        EpisodeService.getInstance().getEpisodeInfo(episodeRequestParas, callEpisodeCallBack);
    }

    /**
     * Ad start only hides the controller. Otherwise the controller is shown, the overlay moved to
     * the top unless in mini mode, and the overlay switched to playing. Unlike InformStartPlay,
     * the player itself is never started here.
     */
    @Override
    public void informJustStart(boolean isAd) {
        if (isAd) {
            if (mUiManager != null) {
                mUiManager.hideController();
            }

        } else {
            // Runs before the mUiManager null check below, so this path needs the overlay to
            // exist.
            mUiManager.showController();
            if (mGroupView != null && mUiManager != null && !mIsMin) {
                mGroupView.removeView(mUiManager);
                mGroupView.addView(mUiManager);
            }

            if (mUiManager != null) {
                mUiManager.startPlay();
            }

        }
    }

    /**
     * Ignored before initController has created VideoInfoUI.
     */
    public void upDatePlayTime(int mTime) {
        if (mVideoInfoUI != null) {
            mVideoInfoUI.setmPlayTime(mTime);
        }
    }

    /**
     * Returns 0 before initController, so callers get a value without a null check.
     */
    public int getCurrentPlayTime() {
        return mVideoInfoUI != null ? mVideoInfoUI.getmPlayTime() : 0;
    }

    /**
     * Sends at most one preload per vid. Example: two calls for "a" post PRELOADING once; after
     * the vid changes to "b", the next call posts again.
     */
    @Override
    public void informPreLoad() {
        if (mVideoInfoUI != null && !TextUtils.equals(mPreLoadVid, mVideoInfoUI.getmVid())) {
            mPreLoadVid = mVideoInfoUI.getmVid();
            mHandler.sendEmptyMessage(PRELOADING);
        }
        Log.i("debug", "test for preloading!");
    }

    /**
     * 中贴广告播放回调
     * 
     * @param isStart true时表示广告播放中，隐藏控制栏；false时表示广告播放结束，显示控制栏
     * @param count 广告时长，未使用
     */
    private void InforMidAd(boolean isStart, int count) {
        // Hiding and showing are skipped while no overlay exists.
        if (isStart) {
            if (mUiManager != null) {
                mUiManager.hideController();
            }
        } else {
            if (mUiManager != null) {
                mUiManager.showController();
            }
        }
    }

    @Override
    public boolean getIsRecommand() {
        return mIsRecommand;
    }

    /**
     * Entering mini mode detaches the overlay and sets the flag that blocks re-adding. Leaving
     * clears it, removes and re-adds the overlay; the removal is needed because a view with a
     * parent cannot be added again.
     */
    @Override
    public void dealMiniWindow(boolean isMinWindow) {
        if (isMinWindow && mUiManager != null) {
            mGroupView.removeView(mUiManager);
            mIsMin = true;
        } else if (mUiManager != null) {
            mIsMin = false;
            mGroupView.removeView(mUiManager);
            mGroupView.addView(mUiManager);
        }
    }

    /**
     * Clears the overlay's children and detaches it but keeps the reference, so a later
     * dealMiniWindow(false) re-adds the emptied overlay. Touch forwarding is switched off.
     */
    @Override
    public void resetUI() {
        if (mUiManager != null) {
            mUiManager.removeAllViews();
        }
        if (mGroupView != null) {
            mGroupView.removeView(mUiManager);
        }
        isDealTouch = false;
    }

    /**
     * Runs from the DLNASEARCH message: creates the manager early so isHaveDlnaDecive can report
     * devices before the user opens the cast view.
     */
    private void dlnaSearch() {
        if (UIconfig.mCurrentConfig.mHaveDlna) {
            mDlnaManager = TVK_DlnaFactory.getDlnaInstance();
            if (mDlnaManager != null) {
                mDlnaManager.search(false);
            }
        }
    }

    /**
     * Subtracts the watched seconds from the remaining play time; mMediaPlayer must be set.
     */
    @Override
    public void onSurfaceDestoryed() {
        if (mVideoInfoUI != null) {
            // The cast applies before the division, so integer division truncates. Example:
            // remaining 300 s at position 120500 ms gives 120500 / 1000 = 120 and leaves 180.
            mVideoInfoUI.setmPlayTime(mVideoInfoUI.getmPlayTime()
                    - (int) mMediaPlayer.getCurrentPostion() / 1000);
        }
    }

    @Override
    public void onSurfaceCreated() {

    }

    /**
     * Stops the overlay's playing state without the flags stopPlay takes in reOpen, and turns on
     * touch forwarding so the recommendation view gets gestures.
     */
    @Override
    public void InformShowRecommend() {
        if (mUiManager != null) {
            mUiManager.stopPlay(false, false);
        }
        isDealTouch = true;
    }

    /**
     * Returns the overlay's result only while forwarding is on; otherwise false, so the caller
     * handles the event.
     */
    @Override
    public boolean ontouchevent(MotionEvent mMotionEvent) {
        if (mUiManager != null && isDealTouch) {
            return mUiManager.dealOntouch(mMotionEvent);
        }
        return false;
    }

}
