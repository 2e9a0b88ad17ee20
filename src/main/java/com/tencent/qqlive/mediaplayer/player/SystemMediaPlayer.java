/*
 * Wraps the Android MediaPlayer behind IPlayerBase as a small state machine held in mState. Public
 * calls such as open, start, seek and stop check and update that state on the caller's thread,
 * then post messages to a private HandlerThread, where EventHandler runs the MediaPlayer work in
 * order. MediaPlayer callbacks and several java.util.Timer tasks watch for preparation, stalls and
 * stops, and report to the owner's Handler with numeric what codes. Completion, errors, timeouts
 * and stop all funnel into handleResetAndRelease, which releases the MediaPlayer, cancels the
 * watch timers, forwards one final code and quits the thread, so openPlayerByURL must run again
 * before the next playback. stop() blocks on a semaphore until the player thread finishes the
 * teardown or a 2500 ms timer releases it.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.opengl.TCSemaphore;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_VR;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SystemMediaPlayer implements IPlayerBase {
    /**
     * what values understood by EventHandler.handleMessage; each one maps to a single handle
     * method that runs on the player thread.
     */
    private static final int      OPEN_MSG                   = 1;
    private static final int      START_MSG                  = 2;

    private static final int      SEEK_MSG                   = 4;
    private static final int      STOP_MSG                   = 5;
    private static final int      RESET_RELEASE_MSG              = 6;

    /**
     * Period of the repeating checkBuffingEvent task; with CHECK_BUFFER_FREQUENT at 4, the full
     * stall check runs on every fourth tick, so about every 1600 ms.
     */
    private static final int      CHECK_BUFFING_TIME       = 400; // 400ms

    /**
     * Delay after which the stop timer releases the semaphore that stop() waits on even if
     * handleStop has not run, so a stop() call blocks for at most about 2.5 s.
     */
    private static final int TIMER_CHECK_STOP_TIMEOUT = 2500;

    /**
     * Divisor for mcheckBufferCount: position is refreshed on every tick, but buffering logic runs
     * only when the count reaches a multiple of this value.
     */
    private static final int      CHECK_BUFFER_FREQUENT = 4;
    
    /**
     * These three are static, so every instance shares them. mLastSeekPos holds the latest seek
     * target and is reported as the position while seeking; mLastPlayPos is the last sampled
     * position that checkBuffingEvent compares against to spot a stall; mIsResumeFromSeek makes
     * the first stall check after a completed seek be skipped.
     */
    private static long mLastSeekPos = 0;
    private static long      mLastPlayPos               = 0;
    private static boolean   mIsResumeFromSeek          = false;
    /**
     * Created anew with zero permits by each openPlayerByURL. stop() acquires it; handleStop, the
     * stop timer task and handleMessage (when the state is already STOPPED) release it.
     */
    private TCSemaphore mRealsePlayerSemaphorere;

    private final String TAG                                              = "MediaPlayerMgr";
    private final String FILE_NAME                                        = "SystemMediaPlayer.java";
    /**
     * Receives every notification to the owner and is set to null after the final report.
     * mOwnerHandler keeps the constructor's handler so openPlayerByURL can restore this field for
     * the next session.
     */
    private Handler                  mMainHandler               = null;
    private Handler                  mOwnerHandler              = null;
    private Context                 mContext                   = null;
    private String                  mUrl;
    /**
     * Start offset in ms. onPrepared seeks to it, getCurrentPostion reports it while PREPARED, and
     * error reports send it as the resume point.
     */
    private int                     mStartPosition             = 0;
    /**
     * Number of ms before the end at which checkBuffingEvent ends playback; 0 turns that check
     * off.
     */
    private long                    mSkipEndMilsec             = 0;
    private HandlerThread           mHandlerThread             = null;
    private EventHandler            mPlayerEventHandler        = null;
    private MediaPlayer             mMediaPlayer;

    /**
     * mBaseDuration caches the duration and stays 0 until it is known. mBasePosition caches the
     * position the timers poll. mLastPosition is the last value getCurrentPostion returned and
     * serves as its fallback.
     */
    private int                     mBaseDuration              = 0;
    private int                     mBasePosition              = 0;
    private int                     mLastPosition              = 0;
    /**
     * Ticks of the buffering-event timer since the last full check; it is reset to 0 on every
     * fourth tick and on each open or release.
     */
    private int                     mcheckBufferCount          = 0;
    /**
     * True while the automatic seek to mStartPosition has not completed. onSeekComplete then pins
     * the position to the offset and suppresses the seek-done notification.
     */
    private boolean                 mIsSkipHead                = false;

    /**
     * Shared by the stop timer thread and the player thread. Both test and set it while
     * synchronized on the semaphore, so only the first of them takes the first-release branch.
     */
    private volatile boolean        isReleased                 = false;
    /**
     * Remembered mute request. setOutputMute records it even when no MediaPlayer exists, and
     * onPrepared applies it to the prepared player.
     */
    private boolean                 mIsOutputMute              = false;

    /**
     * One lock per timer field. The start and destroy methods and the task bodies synchronize on
     * the same lock, so a timer cannot be created and cancelled at the same moment.
     */
    private Object                  mCheckPreparingLock        = new Object();
    private Object                  mCheckTimerLock            = new Object();
    private Object                  mCheckBufferTimeoutTimerLock = new Object();
    private Object                  mCheckBuffingTimerLock     = new Object();
    private Object                  mCheckStopTimerLock     = new Object();

    /**
     * False until checkBuffingEvent sees a position different from mStartPosition. The no-data
     * timer and the stall check use it to tell whether playback has ever moved.
     */
    private boolean  mIsStartGetCurrentPosChange = false;
    /**
     * Last percent delivered by onBufferingUpdate, returned as-is by getBufferPercent.
     */
    private int         mBufferPercent               = 0;

    /**
     * Delays in ms. CHECKBUFFERING is how long the position may stay put after buffering starts
     * before error 1009 is posted. PREPARED_BUT_NODATA is how long after start the one-time
     * movement check waits. CHECKPREPARING is the prepare timeout. Key 4 of setExtraParameters
     * overwrites the first two, but only for timers created afterwards.
     */
    private int TIMER_INTERVAL_CHECKBUFFERING = 12000;
    private int TIMER_INTERVAL_PREPARED_BUT_NODATA = 10000;
    private int TIMER_INTERVAL_CHECKPREPARING = 15000;

    /**
     * Reference position taken when buffering starts or a seek moves it. The buffer timeout task
     * compares the current position with it to decide whether playback has moved.
     */
    private long beforeBufferPosition = 0;
    /**
     * True from the buffering-start notification (what 21) until it is cleared by the
     * end-of-buffering paths, the timeout task or destroyCheckBufferTimer.
     */
    private boolean                 mIsBuffering               = false;

    /**
     * Read from the caller thread, the player thread, MediaPlayer callbacks and timer threads
     * without a lock, and it gates almost every method.
     */
    private IPlayerBase.PlayerState mState;
    private IVideoViewBase          mViewBase;
    /**
     * Every key/value pair from setExtraParameters is stored here; only key 4 changes behavior in
     * this class.
     */
    private SparseArray<String> mExtraParamMap;

    // OnPreparedListener
    MediaPlayer.OnPreparedListener  mPreparedListener          = new MediaPlayer.OnPreparedListener() {

                                                                   @Override
                                                                   public void onPrepared(MediaPlayer mp) {
                                                                       // Preparation is honored only from PREPARING; a late
                                                                       // call after a reset or stop is logged and ignored.
                                                                       if (PlayerState.PREPARING != mState) {
                                                                           LogUtil.printTag(
                                                                                   FILE_NAME,
                                                                                   0,
                                                                                   40,
                                                                                   TAG,
                                                                                   "onPrepared() is called in a wrong situation, mState="
                                                                                           + String.valueOf(mState));
                                                                       } else {
                                                                           // 变成PREPARED之后就取消掉checkPreparingStatus定时器
                                                                           destroyCheckPreparingTimer();

                                                                           // The duration is read once here and cached;
                                                                           // getDuration and the near-end checks rely on this
                                                                           // cache.
                                                                           mState = PlayerState.PREPARED;
                                                                           mBaseDuration = mp.getDuration();
                                                                           // Seeks to the start offset before playback starts.
                                                                           // mBasePosition is set at once so position queries
                                                                           // return the offset before onSeekComplete runs; that
                                                                           // callback then sees mIsSkipHead still set.
                                                                           if (mStartPosition > 0) {
                                                                               LogUtil.printTag(
                                                                                       FILE_NAME,
                                                                                       0,
                                                                                       40,
                                                                                       TAG,
                                                                                       "onPrepared(), and seekto:"
                                                                                               + mStartPosition);
                                                                               mp.seekTo(mStartPosition);
                                                                               mBasePosition = mStartPosition;
                                                                           }

                                                                           // Applies a mute that setOutputMute recorded
                                                                           // earlier, for example while mMediaPlayer was null
                                                                           // after a release.
                                                                           if (mIsOutputMute) {
                                                                               mMediaPlayer.setVolume(0, 0);
                                                                               mIsOutputMute = true;
                                                                               LogUtil.printTag(FILE_NAME, 0,
                                                                                       40, TAG,
                                                                                       "onPrepared, setOutputMute, true");
                                                                           }
                                                                           // Tells the owner with what 2 that preparation
                                                                           // finished; nothing is sent when the owner handler
                                                                           // is null.
                                                                           if( null != mMainHandler)
                                                                           {
                                                                               mMainHandler
                                                                               .sendEmptyMessage(2);
                                                                           }
                                                                       }
                                                                   }
                                                               };

    // OnCompletionListener
    MediaPlayer.OnCompletionListener mCompletionListener       = new MediaPlayer.OnCompletionListener() {
                                                                   @Override
                                                                   public void onCompletion(MediaPlayer mp) {
                                                                       // Completion counts only in the playing, paused or
                                                                       // seeking states; in any other state it is logged
                                                                       // and ignored.
                                                                       if (PlayerState.STARTED != mState
                                                                               && PlayerState.PAUSED != mState
                                                                               && PlayerState.STARTED_SEEKING != mState
                                                                               && PlayerState.PAUSED_SEEKING != mState) {
                                                                           LogUtil.printTag(
                                                                                   FILE_NAME,
                                                                                   0,
                                                                                   40,
                                                                                   TAG,
                                                                                   "onCompletion() is called in a wrong situation, mState="
                                                                                           + String.valueOf(mState));
                                                                       } else {
                                                                           // Routed through the player thread so the release
                                                                           // happens there. With obj 0, handleResetAndRelease
                                                                           // forwards what 0 to the owner with arg1 and arg2
                                                                           // both 0.
                                                                           Message msg = Message
                                                                                   .obtain(mPlayerEventHandler);
                                                                           msg.what = RESET_RELEASE_MSG;
                                                                           msg.obj = 0;
                                                                           msg.sendToTarget();
                                                                       }
                                                                   }
                                                               };

    // OnErrorListener
    private MediaPlayer.OnErrorListener mErrorListener            = new MediaPlayer.OnErrorListener() {
                                                                   @Override
                                                                   public boolean onError(MediaPlayer mp, int what,
                                                                           int extra) {
                                                                       LogUtil.printTag(FILE_NAME, 0, 40,
                                                                               TAG,
                                                                               "OnError: mState= " + String.valueOf(mState)
                                                                                       + " what = " + what + " extra = "
                                                                                       + extra);

                                                                       // Cancels the buffer-timeout timer first so it
                                                                       // cannot post a second error report after this one.
                                                                       destroyCheckBufferTimer();

                                                                       int msgID = 0;
                                                                       int position;
                                                                       // The state before the error is sent as arg2 of the
                                                                       // report.
                                                                       int mLastState = mState.ordinal();
                                                                       // Before playback, the resume point is the start
                                                                       // offset. Otherwise the cached position is taken if
                                                                       // it lies strictly between 0 and the duration, and
                                                                       // it becomes the new start offset. Example: position
                                                                       // 42000 with duration 600000 gives mStartPosition
                                                                       // 42000; a position of 0 keeps the older
                                                                       // mBasePosition.
                                                                       if (mState == PlayerState.PREPARING
                                                                               || mState == PlayerState.PREPARED) {
                                                                           position = mStartPosition;
                                                                       } else {
                                                                           int temp = (int) getCurrentPostion();
                                                                           if (temp > 0 && temp < mBaseDuration) {
                                                                               mBasePosition = temp;
                                                                           }
                                                                           mStartPosition = mBasePosition;
                                                                           position = mBasePosition;
                                                                       }

                                                                       // Recomputed from the possibly updated start offset.
                                                                       mIsSkipHead = mStartPosition > 0;
                                                                       // extra is checked first. The two raw negative
                                                                       // codes, IO and timed-out all map to 1009. Only when
                                                                       // extra matches none of the listed cases does what
                                                                       // choose between 1011, 1008 and 1000.
                                                                       switch (extra) {
                                                                       case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                                                           msgID = 1007;
                                                                           break;
                                                                       case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                                                           msgID = 1006;
                                                                           break;
                                                                       case -1005:
                                                                       case MediaPlayer.MEDIA_ERROR_IO:
                                                                       case -1003:
                                                                       case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                                                           msgID = 1009;
                                                                           break;
                                                                       default:
                                                                           switch (what) {
                                                                           case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                                                               msgID = 1011;
                                                                               break;
                                                                           case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                                                                               msgID = 1008;
                                                                               break;
                                                                           case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                                                           default:
                                                                               msgID = 1000;
                                                                               break;
                                                                           }
                                                                       }

                                                                       // The report goes to the player thread, which
                                                                       // releases the MediaPlayer and then forwards obj as
                                                                       // the what code, with the position and previous
                                                                       // state, to the owner.
                                                                       Message msg = Message.obtain(mPlayerEventHandler);
                                                                       msg.what = RESET_RELEASE_MSG;
                                                                       msg.arg1 = position;
                                                                       msg.arg2 = mLastState;
                                                                       msg.obj = msgID;
                                                                       msg.sendToTarget();

                                                                       // Returning true marks the error as handled, so
                                                                       // MediaPlayer does not also call the completion
                                                                       // listener for it.
                                                                       return true;
                                                                   }
                                                               };

    // OnInfoListener
    private MediaPlayer.OnInfoListener mInfoListener           = new MediaPlayer.OnInfoListener() {
                                                                   @Override
                                                                   public boolean onInfo(MediaPlayer mp, int what,
                                                                           int extra) {
                                                                       // Only the rendering-start event is forwarded, as
                                                                       // what 23. Every other info code maps to 20, which
                                                                       // is filtered out below.
                                                                       int msgID = 0;
                                                                       switch (what) {
                                                                       case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                                                           msgID = 23;
                                                                           break;
                                                                       default:
                                                                           msgID = 20;
                                                                           break;
                                                                       }

                                                                       if (null != mMainHandler
                                                                               && 20 != msgID) {
                                                                           mMainHandler.sendEmptyMessage(msgID);
                                                                       }
                                                                       return true;
                                                                   }
                                                               };

    // OnSeekComplete
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
                                                                   @Override
                                                                   public void onSeekComplete(MediaPlayer mp) {
                                                                       // Ignored once the player has been released and the
                                                                       // field nulled.
                                                                       if (null != mMediaPlayer) {
                                                                           // Captured before it is cleared so the seek-done
                                                                           // notification at the end can be skipped for the
                                                                           // automatic start-offset seek.
                                                                           boolean firstAutoSeek = mIsSkipHead;
                                                                           if (mIsSkipHead) {
                                                                               mIsSkipHead = false;
                                                                               mBasePosition = mStartPosition;
                                                                           } else {
                                                                               // While the state is seeking, getCurrentPostion
                                                                               // returns mLastSeekPos, so this stores the seek
                                                                               // target rather than a freshly read position.
                                                                               mBasePosition = (int) getCurrentPostion();
                                                                           }

                                                                           // The automatic start seek issued in onPrepared
                                                                           // usually finishes while the state is PREPARED or
                                                                           // STARTED, so it takes the logging branch below;
                                                                           // only seeks that handleSeek issued are in a seeking
                                                                           // state.
                                                                           if ((PlayerState.PAUSED_SEEKING == mState)
                                                                                   || (PlayerState.STARTED_SEEKING == mState)) {
                                                                               LogUtil.printTag(
                                                                                       FILE_NAME,
                                                                                       0,
                                                                                       40,
                                                                                       TAG,
                                                                                       "onSeekComplete(), and position:"
                                                                                               + getCurrentPostion());
                                                                               // Both branches end the buffering that handleSeek
                                                                               // started (what 22), cancel the timeout, record the
                                                                               // landing position for stall detection and return to
                                                                               // the non-seeking state.
                                                                               if (PlayerState.PAUSED_SEEKING == mState) {
                                                                                   mIsBuffering = false;
                                                                                   int msgID = 22;
                                                                                   if (null != mMainHandler) {
                                                                                       mMainHandler
                                                                                               .sendEmptyMessage(msgID);
                                                                                   }
                                                                                   destroyCheckBufferTimer();
                                                                                   mLastPlayPos = getCurrentPostion();
                                                                                   mState = PlayerState.PAUSED;
                                                                               } else if (PlayerState.STARTED_SEEKING == mState) {
                                                                                   mIsBuffering = false;
                                                                                   int msgID = 22;
                                                                                   if (null != mMainHandler) {
                                                                                       mMainHandler
                                                                                               .sendEmptyMessage(msgID);
                                                                                   }
                                                                                   destroyCheckBufferTimer();
                                                                                   mLastPlayPos = getCurrentPostion();
                                                                                   // Makes the next stall check in checkBuffingEvent
                                                                                   // skip one equal-position sample after the seek
                                                                                   // instead of reporting buffering.
                                                                                   mIsResumeFromSeek = true;
                                                                                   mState = PlayerState.STARTED;
                                                                               }
                                                                               // what 1 tells the owner a seek it asked for is
                                                                               // done; it is not sent when the completed seek was
                                                                               // the automatic start seek.
                                                                               if( null != mMainHandler && !firstAutoSeek)
                                                                               {
                                                                                   mMainHandler.sendEmptyMessage(1);
                                                                               }
                                                                           } else {
                                                                               LogUtil.printTag(
                                                                                       FILE_NAME,
                                                                                       0,
                                                                                       40,
                                                                                       TAG,
                                                                                       "onSeekComplete() is called in a wrong situation, mState="
                                                                                               + String.valueOf(mState)
                                                                                               + ", position:"
                                                                                               + getCurrentPostion());
                                                                           }
                                                                       }
                                                                   }
                                                               };

    // OnBufferingUpdateListener
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
                                                                   @Override
                                                                   public void onBufferingUpdate(MediaPlayer mp,
                                                                           int percent) {
                                                                       // Stored as the percent MediaPlayer reports, with no
                                                                       // range check.
                                                                       mBufferPercent = percent;
                                                                   }
                                                               };

    // OnVideoSizeChangedListener
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

                                                                   @Override
                                                                   public void onVideoSizeChanged(MediaPlayer mp,
                                                                           int width, int height) {

                                                                       // The view is resized only in the playing, paused or
                                                                       // seeking states and only when the callback runs on
                                                                       // the main looper, since Android views must be
                                                                       // touched on the UI thread. Before that, start()
                                                                       // sets the size itself.
                                                                       if (mViewBase != null && mState != PlayerState.IDLE
                                                                               && mState != PlayerState.INITIALIZED
                                                                               && mState != PlayerState.PREPARING
                                                                               && mState != PlayerState.PREPARED
                                                                               && mState != PlayerState.STOPPED
                                                                               && Looper.myLooper() == Looper.getMainLooper()) {
                                                                           mViewBase.setFixedSize(width, height);
                                                                       }
                                                                       try {
                                                                           // what 3 with width and height is sent in every
                                                                           // state when a handler exists, so the owner learns
                                                                           // the size even when the view was not resized here.
                                                                           if (mMainHandler != null) {
                                                                               Message msg = new Message();
                                                                               msg.what = 3;
                                                                               msg.arg1 = width;
                                                                               msg.arg2 = height;
                                                                               mMainHandler.sendMessage(msg);
                                                                           }
                                                                       } catch (Exception e) {
                                                                           LogUtil.printTag(FILE_NAME, 0, 20, TAG, e.toString());
                                                                       }
                                                                   }
                                                               };

    private Timer                   mCheckTimer                = null;
    private Timer                   mCheckPreparingTimer       = null;
    private Timer                   mCheckBufferTimeoutTimer         = null;
    private Timer                   mCheckBuffingTimer;

    private Timer                   mCheckStopTimer                = null;

    /**
     * Runs on mHandlerThread, so open, start, seek, stop and release reach the MediaPlayer one at
     * a time in the order they were posted.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after a reset has already moved the state to STOPPED releases
            // the stop semaphore again before dispatch, so a stop() caller waiting at that point
            // is woken by the queued STOP_MSG.
            if (mState == IPlayerBase.PlayerState.STOPPED) {
                mRealsePlayerSemaphorere.sem_realse();
            }

            switch (msg.what) {
            case OPEN_MSG:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler OPEN_MSG");
                openAndPrepared();
                break;
            case START_MSG:
                handleStart();
                break;
            case SEEK_MSG:
                handleSeek(msg.arg1, msg.arg2);
                break;
            case STOP_MSG:
                handleStop();
                break;
            case RESET_RELEASE_MSG:
                handleResetAndRelease(msg);
                break;
            default:
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler unknow msg");
                break;
            }
        }
    }

    /**
     * The MediaPlayer is created at once so setDisplay, setOutputMute and setLoopback have a
     * target before opening; its callbacks come on this thread's looper, or on the main looper if
     * this thread has none. A null handler is only logged; every notification is then skipped.
     */
    public SystemMediaPlayer(Context context, Handler handler, IVideoViewBase viewBase) {
        if (null == handler) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "SystemMediaPlayer handler is null");
        }
        mState = IPlayerBase.PlayerState.IDLE;
        mViewBase = viewBase;
        mMainHandler = handler;
        mOwnerHandler = handler;
        mContext = context;
        mMediaPlayer = new MediaPlayer();
     
    }

    /**
     * Attaches a SurfaceHolder only for a TVK_PlayerVideoView; other view types get their Surface
     * in start(). In STOPPED the player has been released, so the call is dropped.
     */
    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
    	   Log.d("unity", "come in SystemMediaPlayer mMediaPlayer.setDisplay(holder)");
        if (PlayerState.STOPPED == mState) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setDisplay in STOPPED, ignore");
            return;
        }
        if (null != mMediaPlayer && null != surfaceHolder && (mViewBase instanceof TVK_PlayerVideoView)) {
            try {
                mMediaPlayer.setDisplay(surfaceHolder);
                Log.d("unity", "come in SystemMediaPlayer mMediaPlayer.setDisplay(holder)");
            } catch (Exception e) {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "setDisplay:" + e.toString());
            }
        }
    }
    
    
    /**
     * Picks the display view before start() attaches output: index 4 for the scroll variant and 1
     * for every other view.
     */
    private void DealDisplaySurfaceView() throws Exception {

        if (null != mViewBase) {
            if (mViewBase instanceof TVK_PlayerVideoView_Scroll) {
                mViewBase.chooseDisplayView(4);
            } else {
                mViewBase.chooseDisplayView(1);
            }
        }

    }
    
    /**
     * Works only from IDLE or STOPPED and needs a non-empty url; otherwise it throws. urlBak,
     * playerType, modelType and reserve are not used. It returns as soon as OPEN_MSG is posted,
     * and preparation goes on asynchronously.
     */
    @Override
    public void openPlayerByURL(String url, String[] urlBak, int playerType, int modelType, long startPositionMilsec,
            long skipEndMilsec, boolean reserve) throws Exception {
    	
    	
    	Log.d("unity", "come in: SystemMediaPlayer openPlayerByURL url: " + url);
        if (mState != IPlayerBase.PlayerState.IDLE && mState != IPlayerBase.PlayerState.STOPPED) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "OpenPlayerByURL errPlayerState:" + mState);
            throw new Exception("OpenPlayerByURL:player error state: " + mState);
        } else if (TextUtils.isEmpty(url)) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "OpenPlayerByURL url is null");
            throw new Exception("OpenPlayerByURL:emptyURL: " + url);
        }

        mState = PlayerState.INITIALIZED;
        mUrl = url;
        
        // Narrowed to int, so an offset above Integer.MAX_VALUE ms wraps.
        mStartPosition = (int)startPositionMilsec;

        mSkipEndMilsec = skipEndMilsec;
        mIsSkipHead = mStartPosition > 0;
        // A leftover thread is quit before a fresh thread and EventHandler are made, so messages
        // still queued for the previous session are discarded rather than run against this one.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        mHandlerThread = new HandlerThread("SystemMediaPlayerThread");
        mHandlerThread.start();
        mPlayerEventHandler = new EventHandler(mHandlerThread.getLooper());

        // Per-session caches are cleared and the stop semaphore starts with zero permits. The
        // static seek and play positions are not reset here.
        mBaseDuration = 0;
        mBasePosition = 0;
        mcheckBufferCount = 0;
        mIsStartGetCurrentPosChange = false;
        mRealsePlayerSemaphorere = new TCSemaphore(0);
        // handleResetAndRelease nulls the player after releasing it, so a second session needs a
        // new instance.
        if (null == mMediaPlayer) {
            mMediaPlayer = new MediaPlayer();
        }
        // Restored because the release paths clear mMainHandler after sending their final report.
        mMainHandler = mOwnerHandler;
        
        Message msg = Message.obtain(mPlayerEventHandler);
        msg.what = OPEN_MSG;
        msg.sendToTarget();
    }

    /**
     * Runs on the player thread through OPEN_MSG. Listeners are registered on every open because
     * the MediaPlayer may be a new instance.
     */
    private void openAndPrepared() {
        if (null == mMediaPlayer) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "openAndPrepared() error, null pointer: ");
            return;
        }else
        {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPrepared()");
        }
        
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse(mUrl));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once and onPrepared finishes the transition. PREPARING is
            // set only after every call succeeds, so a failure leaves the state INITIALIZED until
            // the reset sets it to STOPPED.
            mMediaPlayer.prepareAsync();
            mState = PlayerState.PREPARING;

            // Arms the prepare watchdog, which posts 1001 if the state is still PREPARING after
            // TIMER_INTERVAL_CHECKPREPARING (15000 ms by default).
            startCheckPreparingTimer();
        } catch (IllegalStateException e) {

            // 出错之前就取消掉checkPreparingStatus定时器
            destroyCheckPreparingTimer();

            LogUtil.e(TAG, e);
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IllegalStateException: " + e.toString());
            // Each exception type has its own code: 1003 illegal state, 1004 bad argument, 1005
            // security, 1012 IO and 1013 anything else. Each is posted as a reset with the start
            // offset and the PREPARING ordinal.
            Message msg = Message.obtain(mPlayerEventHandler);
            msg.what = RESET_RELEASE_MSG;
            msg.obj = 1003;
            msg.arg1 = mStartPosition;
            msg.arg2 = PlayerState.PREPARING.ordinal();
            msg.sendToTarget();
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e);
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IllegalArgumentException: " + e.toString());
            Message msg = Message.obtain(mPlayerEventHandler);
            msg.what = RESET_RELEASE_MSG;
            msg.obj = 1004;
            msg.arg1 = mStartPosition;
            msg.arg2 = PlayerState.PREPARING.ordinal();
            msg.sendToTarget();
        } catch (SecurityException e) {
            LogUtil.e(TAG, e);
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() SecurityException: " + e.toString());
            Message msg = Message.obtain(mPlayerEventHandler);
            msg.what = RESET_RELEASE_MSG;
            msg.obj = 1005;
            msg.arg1 = mStartPosition;
            msg.arg2 = PlayerState.PREPARING.ordinal();
            msg.sendToTarget();
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IOException: " + e.toString());
            Message msg = Message.obtain(mPlayerEventHandler);
            msg.what = RESET_RELEASE_MSG;
            msg.obj = 1012;
            msg.arg1 = mStartPosition;
            msg.arg2 = PlayerState.PREPARING.ordinal();
            msg.sendToTarget();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() Exception: " + e.toString());
            Message msg = Message.obtain(mPlayerEventHandler);
            msg.what = RESET_RELEASE_MSG;
            msg.obj = 1013;
            msg.arg1 = mStartPosition;
            msg.arg2 = PlayerState.PREPARING.ordinal();
            msg.sendToTarget();
        }
    }

    /**
     * Acts only in STARTED or STARTED_SEEKING and does nothing in other states. Unlike start, it
     * calls MediaPlayer.pause directly on the caller's thread. The state still changes when pause
     * throws.
     */
    @Override
    public void pause() throws Exception {
        if ((mState == PlayerState.STARTED) || (mState == PlayerState.STARTED_SEEKING)) {
            {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "pause");
            }
            try {
            	mMediaPlayer.pause();
            } catch (Exception e) {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "[handlPause] " + e.toString());
            }
            if (mState == PlayerState.STARTED_SEEKING) {
                mState = PlayerState.PAUSED_SEEKING;
            } else {
                mState = PlayerState.PAUSED;
            }
        }
        
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @Override
    public void start() throws Exception {
        // The first start after preparation attaches output according to the view type, sizes the
        // view to the video, posts START_MSG, and then arms the no-data check and the 400 ms
        // buffering poll.
        if (mState == PlayerState.PREPARED) {
            DealDisplaySurfaceView();
            try {
                if ((null != mViewBase) && (null != mMediaPlayer)) {
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "start, set display or surface");
                    mViewBase.setFixedSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
                	
                	// A plain view gets the SurfaceHolder. The scroll and VR views get a Surface
                	// through setSurface, which Android added in API 14; on older versions a
                	// scroll view gets no output here.
                	if (mViewBase instanceof TVK_PlayerVideoView) {
                		    mMediaPlayer.setDisplay(mViewBase.getSurfaceHolder());  
                	        Log.d("unity", "come in TVK_PlayerVideoView mMediaPlayer.setDisplay(holder)");
                    } else if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && (mViewBase instanceof TVK_PlayerVideoView_Scroll) )
                    {
                            mMediaPlayer.setSurface(mViewBase.getSurface());
                            Log.d("unity", "come in ICE_CREAM_SANDWICH mMediaPlayer.setDisplay(holder)");
                      }else if(mViewBase instanceof TVK_PlayerVideoView_VR)
                      {
                          mMediaPlayer.setSurface(mViewBase.getSurface());
                          Log.d("unity", "come in TVK_PlayerVideoView_VR setSurface");
                      }
                } else {
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "start Error");
                }
            } catch (IllegalStateException e) {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "onPrepared(), " + e.toString());
            }
        // The state becomes STARTED on the caller's thread right after posting, and
        // position-change tracking restarts for the no-data check.
        Message msg = Message.obtain(mPlayerEventHandler);
        msg.what = START_MSG;
        msg.sendToTarget();
            mState = PlayerState.STARTED;
            mIsStartGetCurrentPosChange = false;
            // The no-data check fires once after TIMER_INTERVAL_PREPARED_BUT_NODATA (10000 ms by
            // default); the buffering poll runs at once and then every CHECK_BUFFING_TIME.
            startCheckPlayStatusTimer();
            startCheckBufferingEventTimer();
        } else 
        if ((mState == PlayerState.PAUSED) || (mState == PlayerState.PAUSED_SEEKING)) {
            {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Resume");
            }

            // Resume from pause only posts START_MSG and restores the playing state. The timers
            // are not armed again because pause leaves them running.
            Message msg = Message.obtain(mPlayerEventHandler);
            msg.what = START_MSG;
            msg.sendToTarget();

            if (mState == PlayerState.PAUSED_SEEKING) {
                mState = PlayerState.STARTED_SEEKING;
            } else {
                mState = PlayerState.STARTED;
            }
        } 

    }

    /**
     * No state check here: START_MSG is posted only by start(), from PREPARED, PAUSED or
     * PAUSED_SEEKING.
     */
    private void handleStart() {
            mMediaPlayer.start();
    }

    /**
     * Blocks the caller until handleStop releases the semaphore or the stop timer fires after
     * TIMER_CHECK_STOP_TIMEOUT. isReleased is cleared so whichever of the two comes first takes
     * the first-release branch. It relies on openPlayerByURL having created the semaphore and the
     * event handler.
     */
    @Override
    public void stop() throws Exception {
    	isReleased = false;
    	destroyCheckStopTimer();
    	startCheckStopTimer();
    	
        Message msg = Message.obtain(mPlayerEventHandler);
        msg.what = STOP_MSG;
        msg.sendToTarget();
        
        mRealsePlayerSemaphorere.sem_acquire();
    }

    /**
     * Runs on the player thread. The MediaPlayer is stopped and then torn down with no forwarded
     * code, because handleResetAndRelease(null) sends nothing to the owner; mMainHandler is
     * cleared afterwards.
     */
    private void handleStop() {
        if (mState == IPlayerBase.PlayerState.STOPPED) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "Stop:error state: " + mState);
        }
        // STOPPED is set before teardown so callbacks and timer tasks running meanwhile see the
        // stopped state.
        mState = IPlayerBase.PlayerState.STOPPED;
        try {
            {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleStop()");
            }
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "stop_Async exception: ");
            }
            handleResetAndRelease(null);
            mMainHandler = null;
        } catch (Exception e) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "stop_Async exception: ");
        }
        
        destroyCheckStopTimer();
        
        // Synchronized on the semaphore to pair with the stop timer task. isReleased marks that
        // release has happened so the timer does not release again later, and this path always
        // releases once.
        if(mRealsePlayerSemaphorere != null)
        {
            synchronized (mRealsePlayerSemaphorere) {
                if( ! isReleased )
                {
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleResetAndRelease.release");
                    isReleased = true;
                }
                
                mRealsePlayerSemaphorere.sem_realse();
            }
        }

    }

    /**
     * Posts to the player thread and returns; the value and mode are checked in handleSeek.
     */
    @Override
    public void seekTo(int value, int mode) throws Exception {
        Message msg = Message.obtain(mPlayerEventHandler);
        msg.what = SEEK_MSG;
        msg.arg1 = value;
        msg.arg2 = mode;
        msg.sendToTarget();
    }

    /**
     * Seeking is accepted only while playing, paused or already seeking, and moves the state to
     * the matching seeking state. Any other state is logged and the request dropped.
     */
    private void handleSeek(int value, int mode) {
        if (mState == PlayerState.STARTED || mState == PlayerState.PAUSED || mState == PlayerState.STARTED_SEEKING
                || mState == PlayerState.PAUSED_SEEKING) {
            if (mState == PlayerState.STARTED || mState == PlayerState.STARTED_SEEKING) {
                mState = PlayerState.STARTED_SEEKING;
            } else {
                mState = PlayerState.PAUSED_SEEKING;
            }
        } else {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "SeekTo:error state:" + mState);
            return;
        }

        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "In SysPlayer SeekTo: value= " + value + " mode= " + mode);

        // Fetches the duration if onPrepared left it 0, since the near-end test needs it.
        if (mBaseDuration == 0) {
            mBaseDuration = mMediaPlayer.getDuration();
        }

        // mode 2 seeks by time in ms, mode 4 by percent
        boolean isfinished = false;
        // The near-end test is skipped when looping. Example: duration 600000 with mode 2 and
        // value 598500 leaves 1500 < 3000, so playback ends through a reset with obj 0 instead of
        // a seek; mode 4 ends only at exactly 100.
        if (!mMediaPlayer.isLooping()) {
            if ((mode == 2
                    && mBaseDuration != 0 && mBaseDuration - value < 3000)
                    || (mode == 4 && value == 100)) {
                isfinished = true;
            }
        }

        if (isfinished) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "In SysPlayer SeekTo, near to end, value= " + value
                    + " mode= " + mode);
            Message msg = Message.obtain(mPlayerEventHandler);
            msg.what = RESET_RELEASE_MSG;
            msg.obj = 0;
            msg.sendToTarget();
        } else {
            // The target is recorded before seeking so getCurrentPostion reports it while the seek
            // is in flight.
            if (mode == 2) {
                mLastSeekPos = value;

                mMediaPlayer.seekTo(value);
                // If buffering is already under way, only the timeout's reference position moves
                // to the new target. Otherwise buffering starts: what 21 is sent and the timeout
                // timer is armed.
                if (mIsBuffering) {
                    beforeBufferPosition = value;
                } else {
                    mIsBuffering = true;

                    int msgID = 21;
                    if (null != mMainHandler) {
                        mMainHandler.sendEmptyMessage(msgID);
                    }
                    startCheckBufferTimer();
                }
            } else if (mode == 4) {
                if (mBaseDuration == 0) {
                    mBaseDuration = mMediaPlayer.getDuration();
                }
                // Percent is converted to ms in int arithmetic, so duration * value must stay
                // within Integer.MAX_VALUE. Example: duration 600000 and value 25 give 150000.
                int seekPostion = mBaseDuration * value / 100;

                mLastSeekPos = seekPostion;

                mMediaPlayer.seekTo(seekPostion);
                if (mIsBuffering) {
                    beforeBufferPosition = seekPostion;
                } else {
                    mIsBuffering = true;

                    int msgID = 21;

                    if (null != mMainHandler) {
                        mMainHandler.sendEmptyMessage(msgID);
                    }
                    startCheckBufferTimer();
                }
            } else {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "Wrong Seek Mode: " + mode);
            }

        }
    }

    /**
     * Returns the cached duration. Before preparation, or once stopped, it never queries
     * MediaPlayer and returns 0 until onPrepared has filled the cache; in the playing states a
     * missing value is fetched once.
     */
    @Override
    public long getDuration() {
        long duration = 0;
        if (mMediaPlayer == null || mState == IPlayerBase.PlayerState.IDLE
                || mState == IPlayerBase.PlayerState.INITIALIZED || mState == IPlayerBase.PlayerState.PREPARING
                || mState == IPlayerBase.PlayerState.PREPARED || mState == IPlayerBase.PlayerState.STOPPED) {
            duration = mBaseDuration;
        } else {
            if (mBaseDuration == 0) {
                mBaseDuration = mMediaPlayer.getDuration();
            }
            duration = mBaseDuration;
        }

        return duration;
    }

    /**
     * The position is served from mBasePosition rather than read from MediaPlayer;
     * checkBuffingEvent refreshes it every 400 ms. It is overridden by the start offset while
     * PREPARED and by mLastSeekPos while seeking.
     */
    @Override
    public long getCurrentPostion() {
        if (null != mMediaPlayer && mState != PlayerState.IDLE
                && mState != PlayerState.INITIALIZED && mState != PlayerState.PREPARING
                && mState != PlayerState.STOPPED) {
            if (mState == PlayerState.PREPARED) {
                mBasePosition = mStartPosition;
            } else if (mState == PlayerState.STARTED_SEEKING || mState == PlayerState.PAUSED_SEEKING) {
                mBasePosition = (int) mLastSeekPos;
            }
        }

        // a position beyond the duration falls back to the last valid one
        if (mBasePosition > mBaseDuration && mBaseDuration > 0) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "getCurrentPostion, position error , posi: "
                    + mBasePosition + ", lastPosi: " + mLastPosition + ", duration: " + mBaseDuration);
            mBasePosition = mLastPosition;
        }
        // The value returned becomes the fallback for the next out-of-range reading.
        mLastPosition = mBasePosition;
        return mLastPosition;
    }

    /**
     * Always 0 here.
     */
    @Override
    public int getPlayedTime() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        int width = 0;
        // Returns 0 with no player, and in any state before PREPARED or after STOPPED;
        // getVideoHeight below uses the same rule.
        if (null == mMediaPlayer || mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                || mState == PlayerState.PREPARING || mState == PlayerState.STOPPED) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "getVideoWidth() is called in improper situation: "
                    + mState);
        } else {
            width = mMediaPlayer.getVideoWidth();
        }

        return width;
    }

    @Override
    public int getVideoHeight() {
        int height = 0;
        if (null == mMediaPlayer || mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                || mState == PlayerState.PREPARING || mState == PlayerState.STOPPED) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "getVideoHeight() is called in improper situation: " + mState);
        } else {
            height = mMediaPlayer.getVideoHeight();
        }

        return height;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (null == mMediaPlayer) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "isPlaying() is called when mMediaPlayer is null!");
            return isPlaying;
        }

        // MediaPlayer.isPlaying is consulted only from PREPARED through the seeking states; every
        // other state reports false.
        if (mState == PlayerState.PREPARED || mState == PlayerState.STARTED || mState == PlayerState.PAUSED
                || mState == PlayerState.STARTED_SEEKING || mState == PlayerState.PAUSED_SEEKING) {
            isPlaying = mMediaPlayer.isPlaying();
        }
        return isPlaying;
    }

    @Override
    public boolean isPauseing() {
        // PAUSED_SEEKING counts as paused too.
        if ((PlayerState.PAUSED == mState) || (PlayerState.PAUSED_SEEKING == mState)) {
            return true;
        }
        return false;
    }

    @Override
    public void setExtraDownloadInfo(int getvInfoTime, int getKeyTime, int asyncTime, int getFirstTsTime,
            int getm3u8Time, int checkKeyEncrypt) {

    }

    @Override
    public int getPlayerDescriptionId() {
        return 1;
    }

    /**
     * start timer to check current player's status
     */
    private void startCheckPlayStatusTimer() {
        // One-shot movement check. It is created only if none exists, and it fires once after the
        // delay. If the position still equals the start offset, no change has ever been seen and
        // the state is not PAUSED, it posts reset 1002 with the STARTED ordinal. Example: start at
        // 0, and after 10 s the cached position is still 0, so 1002 is posted.
        synchronized (mCheckTimerLock) {
            if (mCheckTimer == null) {
                mCheckTimer = new Timer("SystemMediaPlayer.startCheckPlayStatusTimer");
                TimerTask statusCheckTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mMediaPlayer != null && getCurrentPostion() == mStartPosition
                                && !mIsStartGetCurrentPosChange && mState != PlayerState.PAUSED) {
                            LogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                    "mCheckStatus, post PLAYER_SYSPLAYER_PREPARED_BUT_NODATA");

                            Message msg = Message.obtain(mPlayerEventHandler);
                            msg.what = RESET_RELEASE_MSG;
                            msg.obj = 1002;
                            msg.arg1 = mStartPosition;
                            msg.arg2 = PlayerState.STARTED.ordinal();
                            msg.sendToTarget();
                        }
                    }
                };

                mCheckTimer.schedule(statusCheckTask, TIMER_INTERVAL_PREPARED_BUT_NODATA);
            }
        }
    }

    /**
     * stop timer to check current player's status
     */
    private synchronized void destroyCheckPlayStatusTimer() {
        // Cancelling a Timer drops any task not yet run; nulling the field lets the next start
        // create a new one.
        synchronized (mCheckTimerLock) {
            if (mCheckTimer != null) {
                mCheckTimer.cancel();
                mCheckTimer = null;
            }
        }
    }

    /**
     * Prepare watchdog. Its task checks the timer field again under the lock, so a timer cancelled
     * just as the task began does nothing.
     */
    private void startCheckPreparingTimer() {
        synchronized (mCheckPreparingLock) {
            if (mCheckPreparingTimer == null) {
                mCheckPreparingTimer = new Timer("SystemMediaPlayer.startCheckPreparingTimer");
                TimerTask statusCheckTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mCheckPreparingLock) {
                            if (mCheckPreparingTimer == null) {
                                return;
                            }
                        }

                        // 1001 is posted only if preparation is still pending; onPrepared cancels
                        // this timer as soon as the state leaves PREPARING.
                        if (mState == PlayerState.PREPARING) {
                            LogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                    "mCheckPreparingStatus, post PLAYER_SYSPLAYER_PREPARE_TIMEOUT");

                            Message msg = Message.obtain(mPlayerEventHandler);
                            msg.what = RESET_RELEASE_MSG;
                            msg.obj = 1001;
                            msg.arg1 = mStartPosition;
                            msg.arg2 = PlayerState.PREPARING.ordinal();
                            msg.sendToTarget();
                        }
                    }
                };

                mCheckPreparingTimer.schedule(statusCheckTask, TIMER_INTERVAL_CHECKPREPARING);
            }
        }
    }

    /**
     * stop timer to check the preparing status
     */
    private synchronized void destroyCheckPreparingTimer() {
        synchronized (mCheckPreparingLock) {
            if (mCheckPreparingTimer != null) {
                mCheckPreparingTimer.cancel();
                mCheckPreparingTimer = null;
            }
        }
    }

    /**
     * Called when buffering begins after a seek or a stall. It records the position the timeout
     * compares against and arms a one-shot timeout.
     */
    private void startCheckBufferTimer() {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "startCheckBufferTimer");

        // While seeking, getCurrentPostion returns the seek target, so the reference is where the
        // seek should land.
        beforeBufferPosition = getCurrentPostion();
        // 防止异常情况下出现beforePosition为0时，出现问题
        if (0 == beforeBufferPosition) {
            beforeBufferPosition = mStartPosition;
        }

        mIsBuffering = true;

        // An existing timer is kept, so starting buffering again while one is pending does not
        // push the deadline back.
        synchronized (mCheckBufferTimeoutTimerLock) {
            if (mCheckBufferTimeoutTimer == null) {
                mCheckBufferTimeoutTimer = new Timer("SystemMediaPlayer.mCheckBufferTimeoutTimer");
                TimerTask statusCheckTask = new TimerTask() {

                    @Override
                    public void run() {
                        synchronized (mCheckBufferTimeoutTimerLock) {
                            if (mCheckBufferTimeoutTimer == null) {
                                return;
                            }
                        }
                        // If the position moved since buffering began, the task only clears the
                        // flag. If it did not, it posts reset 1009 with the reference position and
                        // the current state ordinal, except in PAUSED or PREPARED, where it just
                        // clears the flag.
                        if (beforeBufferPosition != getCurrentPostion()) {
                            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                    "mCheckBufferStatus, position not equal");

                            mIsBuffering = false;
                        } else {
                            if (PlayerState.PAUSED != mState && PlayerState.PREPARED != mState) {
                                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus post error");

                                Message msg = Message.obtain(mPlayerEventHandler);
                                msg.what = RESET_RELEASE_MSG;
                                msg.obj = 1009;
                                msg.arg1 = (int) beforeBufferPosition;
                                msg.arg2 = mState.ordinal();
                                msg.sendToTarget();

                                mIsBuffering = false;
                            } else {
                                LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                        "mCheckBufferStatus, paused state");

                                mIsBuffering = false;
                            }

                        }
                    }
                };

                mCheckBufferTimeoutTimer.schedule(statusCheckTask, TIMER_INTERVAL_CHECKBUFFERING);
            }
        }
    }

    /**
     * Also clears mIsBuffering, so every caller that cancels the timeout also ends the buffering
     * phase.
     */
    private synchronized void destroyCheckBufferTimer() {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "destroyCheckBufferTimer");
        mIsBuffering = false;

        synchronized (mCheckBufferTimeoutTimerLock) {
            if (mCheckBufferTimeoutTimer != null) {
                mCheckBufferTimeoutTimer.cancel();
                mCheckBufferTimeoutTimer = null;
            }
        }
    }

    /**
     * Repeating poll that starts at once and then runs with a fixed delay of CHECK_BUFFING_TIME;
     * only the release path cancels it.
     */
    private void startCheckBufferingEventTimer() {
        synchronized (mCheckBuffingTimerLock) {
            if (mCheckBuffingTimer == null) {
                mCheckBuffingTimer = new Timer("SystemMediaPlayer.startCheckBufferingEventTimer");
                mCheckBuffingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        checkBuffingEvent();
                    }
                }, 0, CHECK_BUFFING_TIME);
            }
        }
    }

    /**
     * stop timer to buffering event
     */
    private synchronized void destroyCheckBuffingTimer() {
        // purge removes cancelled tasks from the queue before the timer itself is cancelled.
        synchronized (mCheckBuffingTimerLock) {
            if (mCheckBuffingTimer != null) {
                mCheckBuffingTimer.purge();
                mCheckBuffingTimer.cancel();
                mCheckBuffingTimer = null;
            }
        }
    }

    /**
     * Runs on the poll timer's thread. Every tick refreshes mBasePosition from MediaPlayer; every
     * fourth tick runs the skip-end, movement and stall logic.
     */
    private void checkBuffingEvent() {
        mBasePosition = (int) getSystemCurrentPosition();
        mcheckBufferCount++;
        if (mcheckBufferCount % CHECK_BUFFER_FREQUENT == 0) {
            mcheckBufferCount = 0;
            long curPosition = getCurrentPostion();
            // The checks wait until the position is non-zero or has moved once, so a stream still
            // sitting at 0 is not judged.
            if (mMediaPlayer != null && (0 != curPosition || mIsStartGetCurrentPosChange)) {
                // 跳尾事件
                if (mBaseDuration > 0 && mSkipEndMilsec > 0 && mBaseDuration - curPosition - mSkipEndMilsec <= 100) {
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "checkBuffingEvent, skip end, times: "
                            + mSkipEndMilsec);
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 0;
                    msg.sendToTarget();
                    return;
                }

                // Set once and never cleared until the next start or open; it disables the no-data
                // check's error condition.
                if (!mIsStartGetCurrentPosChange && curPosition != mStartPosition) {
                    mIsStartGetCurrentPosChange = true;
                }
                if (mIsBuffering) {
                    // Buffering in a non-playing state ends at once: the timeout is cancelled and
                    // what 22 goes out with the position in arg1.
                    if (mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                            || mState == PlayerState.PREPARING || mState == PlayerState.PREPARED
                            || mState == PlayerState.PAUSED || mState == PlayerState.STOPPED) {
                        destroyCheckBufferTimer();
                        mLastPlayPos = curPosition;
                        mIsBuffering = false;

                        if (null != mMainHandler) {
                            Message msg = new Message();
                            msg.what = 22;
                            msg.arg1 = (int) curPosition;
                            mMainHandler.sendMessage(msg);
                        }
                        LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent in status " + mState);
                    } else if (mState == PlayerState.PAUSED_SEEKING || mState == PlayerState.STARTED_SEEKING) {
                        LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                "checkBuffing(): SEEKING's END_OF_BUFFERING will be sent in onSeekComplete, status "
                                        + mState);
                    } else if (mState == PlayerState.STARTED) {
                        // playback moved again, so buffering has ended
                        if (mLastPlayPos != curPosition) {
                            destroyCheckBufferTimer();
                            mLastPlayPos = curPosition;
                            mIsBuffering = false;

                            int msgID = 22;
                            if (null != mMainHandler) {
                                mMainHandler.sendEmptyMessage(msgID);
                            }
                            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                    "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent because pos is changed.");
                        }
                    } else {
                        LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "checkBuffing(): We find a unproceeded status " + mState);
                    }
                }
                else {
                    // When not buffering, stalls are looked for only in STARTED.
                    if (mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                            || mState == PlayerState.PREPARING || mState == PlayerState.PREPARED
                            || mState == PlayerState.PAUSED || mState == PlayerState.STOPPED
                            || mState == PlayerState.PAUSED_SEEKING || mState == PlayerState.STARTED_SEEKING) {
                        // 不需要做其他逻辑处理
                    } else if (mState == PlayerState.STARTED) {
                        // Two equal non-zero samples about 1600 ms apart mean a stall. The first
                        // such sample after a completed seek is skipped, and a position equal to
                        // the duration counts as reaching the end, not as a stall.
                        if (mLastPlayPos == curPosition && (curPosition != 0)) {
                            if (mIsResumeFromSeek == false) {
                                if (mBaseDuration == 0) {
                                    mBaseDuration = mMediaPlayer.getDuration();
                                }
                                if (mBaseDuration != curPosition) {
                                    // position is stuck before the end: buffering
                                    mIsBuffering = true;

                                    int msgID = 21;
                                    if (null != mMainHandler) {
                                        mMainHandler.sendEmptyMessage(msgID);
                                    }

                                    startCheckBufferTimer();
                                }
                            } else {
                                // Clearing the flag consumes the one-sample grace that
                                // onSeekComplete granted.
                                mIsResumeFromSeek = false;
                            }

                        } else {
                            // Records the moving position for the next comparison.
                            mLastPlayPos = curPosition;
                        }
                    } else {
                        LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "checkBuffing(): We find a unproceeded status " + mState);
                    }
                }
            }
        }
    }

    /**
     * Stop watchdog. If handleStop has not released the semaphore within TIMER_CHECK_STOP_TIMEOUT,
     * the task releases it once so stop() returns.
     */
    private void startCheckStopTimer() {
        synchronized (mCheckStopTimerLock) {
            if (mCheckStopTimer == null) {
                mCheckStopTimer = new Timer("SystemMediaPlayer.startCheckStopTimer");
                TimerTask stopCheckTask = new TimerTask() {
                    @Override
                    public void run() {
                        if(mRealsePlayerSemaphorere != null)
                        {
                            // Same lock and flag as in handleStop, so the semaphore is released
                            // here only when handleStop has not already done so.
                            synchronized (mRealsePlayerSemaphorere) {
                                if( ! isReleased )
                                {
                                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "startCheckStopTimer.release");
                                    isReleased = true;
                                    
                                    mRealsePlayerSemaphorere.sem_realse();
                                }
                            }                            
                        }                        
                    }
                };

                mCheckStopTimer.schedule(stopCheckTask, TIMER_CHECK_STOP_TIMEOUT);
            }
        }
    }
    
    private synchronized void destroyCheckStopTimer() {
        synchronized (mCheckStopTimerLock) {
            if (mCheckStopTimer != null) {
                mCheckStopTimer.cancel();
                mCheckStopTimer = null;
            }
        }
    }
    
    /**
     * Fixed values: no buffer length, slice number, subtitle text or error numbers are tracked in
     * this class.
     */
    @Override
    public long getPlayerBufferLen() {
        return 0;
    }

    @Override
    public int getPlayingSliceNO() {
        return 0;
    }

    @Override
    public String getCurrentSubText() {
        return "";
    }

    @Override
    public int getLastErrNO() {
        return 0;
    }

    @Override
    public int getFirstTryDecoderMode() {
        return 0;
    }

    @Override
    public int getLastTryDecoderMode() {
        return 0;
    }

    @Override
    public int getStrategyReturnCode() {
        return 0;
    }

    @Override
    public int getPlayerErrorCode() {
        return 0;
    }

    @Override
    public void isForcedToShutdownHardwareAcceleration(boolean isForcedShutdownHardwareAcceleration) {

    }

    /**
     * SparseArray.append replaces the value of a key already present. Key 4 is parsed as ms and
     * sets both the buffer timeout and the no-data delay; for example "8000" sets both to 8000. A
     * non-numeric value is caught and logged, and the old delays stay.
     */
    @Override
    public void setExtraParameters(int key, String extradata) {
        if (null == mExtraParamMap) {
            mExtraParamMap = new SparseArray<String>();
        }
        mExtraParamMap.append(key, extradata);

        // key 4: buffer timeout
        if (4 == key) {
            try {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT: "
                        + extradata);
                int timeout = Integer.valueOf(extradata);
                TIMER_INTERVAL_CHECKBUFFERING = timeout;
                TIMER_INTERVAL_PREPARED_BUT_NODATA = timeout;
            } catch (Exception e) {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT, exception");
            }
        }

    }

    /**
     * Returns the latest percent from onBufferingUpdate; 0 until the first update.
     */
    @Override
    public int getBufferPercent() {
        return mBufferPercent;
    }

    /**
     * Subtitles and audio tracks are not supported here: setters report false and lists are null.
     */
    @Override
    public boolean setExternalSubtitlePath(String szSubFilePath, String szCharset) {
        return false;
    }

    @Override
    public String[] getSubtitleList() {
        return null;
    }

    @Override
    public boolean setCurrentSubtitle(int index) {
        return false;
    }

    @Override
    public String[] getAudioTrackList() {
        return null;
    }

    @Override
    public boolean setCurrentAudioTrack(int index) {
        return false;
    }

    /**
     * Central teardown on the player thread. The state becomes STOPPED first, the MediaPlayer is
     * reset, released and nulled, and the four watch timers are cancelled, while the stop timer is
     * left to stop() and handleStop.
     */
    private void handleResetAndRelease(Message msg) {
        mState = PlayerState.STOPPED;
        {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleResetAndRelease()");
        }
        if (null != msg && null != msg.obj) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "msg.obj = " + msg.obj);
        }
        if (null != mMediaPlayer) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mcheckBufferCount = 0;
        // stop check timer thread
        destroyCheckPlayStatusTimer();
        destroyCheckPreparingTimer();
        destroyCheckBufferTimer();
        destroyCheckBuffingTimer();

        // When msg carries a code, it is forwarded once as the owner's what, with arg1 the resume
        // position and arg2 the previous state ordinal. mMainHandler is then cleared, so later
        // reports in this session are dropped.
        if (null != msg && null != msg.obj) {
            if (null != mMainHandler) {
                // obj must be an Integer; every sender stores a boxed int there.
                int msgWhat = (Integer) msg.obj;
                Message msgSysPlayer = Message.obtain();
                msgSysPlayer.what = msgWhat;
                msgSysPlayer.arg1 = msg.arg1;
                msgSysPlayer.arg2 = msg.arg2;
                mMainHandler.sendMessage(msgSysPlayer);
                mMainHandler = null;
            }
        }
        // Quitting the looper ends the player thread after this message, so messages posted to
        // mPlayerEventHandler afterwards are not handled.
        if (null != mHandlerThread) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * Reads MediaPlayer only in the playing, paused or seeking states and accepts a reading only
     * in (0, duration]. Otherwise it keeps the cached value; for example, a reading of 0 during a
     * glitch leaves mBasePosition unchanged. A throwing read is logged and the cache kept.
     */
    private long getSystemCurrentPosition() {
        long position = mBasePosition;
        if (null == mMediaPlayer || mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                || mState == PlayerState.PREPARING || mState == PlayerState.STOPPED) {
        } else if (mState == PlayerState.PREPARED) {
            position = mStartPosition;
        } else {
            try {
                int currentPosition = mMediaPlayer.getCurrentPosition();
                if (currentPosition > 0 && currentPosition <= getDuration()) {
                    mBasePosition = currentPosition;
                }
            } catch (Exception e) {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "SystemMediaPlayer.getSystemCurrentPosition ="
                        + e.toString());
            }
            position = mBasePosition;
        }
        return position;
    }

    /**
     * With no player, only the flag is recorded and false returned; onPrepared applies a recorded
     * mute later. Unmuting sets the player volume to the music stream's level over its maximum,
     * for example 10/15 gives about 0.667; a stream volume of 0 leaves the player volume as it
     * was.
     */
    @Override
    public boolean setOutputMute(boolean isOutputMute) {
        boolean result = false;
        if (null == mMediaPlayer) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute, player is null");
            mIsOutputMute = isOutputMute;
            return result;
        }

        try {
            if (isOutputMute) {
                mMediaPlayer.setVolume(0, 0);
                mIsOutputMute = true;
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute, true");
            } else {
                AudioManager mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                float origVolume = mAm.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = mAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volume = origVolume / maxVolume;
                if (0 != volume) {
                    mMediaPlayer.setVolume(volume, volume);
                }
                mIsOutputMute = false;
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute, false, volume: " + volume);
            }
            result = true;
        } catch (Exception e) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute, Exception: " + e.toString());
        }
        return result;
    }

    /**
     * Applies only when a player exists and is not remembered for a later one. handleSeek skips
     * its near-end completion while looping is on.
     */
    @Override
    public void setLoopback(boolean isLoopback) {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setLoopback : " + isLoopback);

        if (null != mMediaPlayer) {
            mMediaPlayer.setLooping(isLoopback);
        }
    }

    /**
     * Reports the recorded flag, which setOutputMute updates even when it returns false.
     */
    @Override
    public boolean isOutputMute() {
        return mIsOutputMute;
    }
}
