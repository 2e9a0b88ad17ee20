/*
 * Adapts a native playback core (PlayerNative) plus a separately created decoder player
 * (ISelfMediaPlayer) to the IPlayerBase interface. openPlayerByURL or reOpenPlayer configures the
 * native core from the extra parameters and the stream format, then starts asynchronous
 * preparation. The native callback moves the state to PREPARED and posts to EventHandler, which
 * either tells the caller or, after a decoder failure, builds a new decoder. start takes decoder
 * types off mDecoderTryList until one initializes, and decoder-failure events reopen at the failed
 * position to try the next one. mState guards most transitions, Reset returns to IDLE, and results
 * and errors reach the caller as Messages on mMainHandler.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * One instance drives one playback at a time: mPlayerID names the native player and
 * mSelfMediaPlayer the decoder bound to it, and reOpenPlayer replaces both.
 */
public class SelfMediaPlayerAdapter implements IPlayerBase {
	private final static String FILE_NAME = "SelfMediaPlayerAdapter.java";
	private final static String TAG = "MediaPlayerMgr";

	/**
	 * Id returned by InitPlayer and passed to every native call; it is reassigned each time the
	 * native player is re-initialized in openPlayerByURL or reOpenPlayer.
	 */
	private int mPlayerID = 0;
	private Context mContext = null;
	private PlayerNative mNativePlayer = null;
	/**
	 * Decoder player created in createDecPlayer from the head of the try list; it is null until
	 * start succeeds, and again after Reset or reOpenPlayer.
	 */
	private ISelfMediaPlayer mSelfMediaPlayer = null;
	private IVideoViewBase mViewBase = null; 
	/**
	 * start compares by ordinal, so the order of the PlayerState constants matters: any state up
	 * to and including PREPARING is rejected there.
	 */
	private PlayerState mState = PlayerState.IDLE;
	/**
	 * Display names for decoder types 1 to 4; initData puts them into mMapDecoderMode, and
	 * key2Value uses them only in log text.
	 */
	private static final String media_player1 = "DecoderType_Software";
	private static final String media_player2 = "DecoderType_OMX";
	private static final String media_player3 = "DecoderType_StageFright";
	private static final String media_player4 = "DecoderType_MediaCodec";
	/**
	 * Decoder types still to try, in order. createDecPlayer removes from the front, so each type
	 * is tried at most once per open, and a later failure event finds the list empty when no
	 * fallback is left.
	 */
	private ArrayList<Integer> mDecoderTryList;
	/**
	 * Loopback and mute are remembered so createDecPlayer can apply them to a decoder created
	 * later.
	 */
	private boolean mIsLoopback = false;
	private boolean mIsOutputMute = false;
	/**
	 * Created lazily by setExtraParameters; the two readers treat a null map as having no keys.
	 */
	private SparseArray<String> mExtraParamMap;
	
	/**
	 * Handler on the looper chosen in the constructor; callbacks queue messages here, so recovery
	 * runs in handleMessage on that looper's thread.
	 */
	private EventHandler mEventHandler;
	/**
	 * Caller's handler that receives status and error codes; it may be null, and most sends check
	 * for that first.
	 */
	private Handler mMainHandler = null;
	
	/**
	 * The open arguments are kept so reOpenPlayer can rebuild the native player with the same
	 * source, format and end skip.
	 */
	private String mUrl;
	private String[] mBakUrl;
	private int mPlayerType;
	private int mAvFormat;
	private long mSkipEndMilsec;
	private boolean mIsOnlyAudio;
	/**
	 * True while the caller has paused; dealDecFailed_OnPrepared reads it to decide whether to
	 * start the replacement decoder.
	 */
	private boolean mIsPaused = true;
	
	/**
	 * Cached duration: 0 means not read yet, and getDuration queries again only while it is still
	 * 0.
	 */
	private long mBaseDuration = 0;
	/**
	 * Last accepted position, starting at the open position. getCurrentPostion falls back to it
	 * when a reading exceeds the duration or when the player is stopped.
	 */
	private long mBasePosition = -1;
	/**
	 * Video size from the prepared event or a size change; it is handed to each new decoder and
	 * returned when no decoder exists.
	 */
	private int  mWidth = 0;
	private int  mHeight = 0;
	/**
	 * Set when a decoder failure triggers a reopen, so that the next prepared event builds a
	 * decoder instead of telling the caller. openPlayerByURL clears it.
	 */
	private boolean mIsDecFailedSwitchPlayer = false;
	/**
	 * Once set it is never cleared, so only the first event 12 from either callback reaches the
	 * main handler.
	 */
	private boolean mIsSetTCPConnectTime = false;
	
    private SparseArray<String> mMapDecoderMode = new SparseArray<String>();
    /**
     * Head of the try list at open time, and the last type createDecPlayer attempted; both are
     * exposed through getters.
     */
    private int mFirstTryDecoderMode = 0;
    private int mLastTryDecoderMode = 0;
    /**
     * Strategy code from getDecoderTryList, and the error code of the latest decoder failure (from
     * the init result or from arg2 of a failure event).
     */
    private int mHaStrategyCode = 0;
    private int mHaPlayerError = 0;
    /**
     * Set by isForcedToShutdownHardwareAcceleration and read only when the try list is built, so
     * it takes effect at the next openPlayerByURL.
     */
    private boolean mIsForcedToSoftware = false;



	/**
	 * A null handler is only logged. The constructor throws only when PlayerNative returns no
	 * instance, and initData has already filled the decoder name map by then.
	 */
	public SelfMediaPlayerAdapter(Context context, Handler handler, IVideoViewBase surface) throws Exception {
		if(handler == null) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
					"SelfDevelopedMediaPlayer handler is null");
		}
		
		initData();
		mNativePlayer = PlayerNative.GetPlayerInstance(context);
		if(mNativePlayer == null) {
			throw new Exception("SelfDevelopedMediaPlayer, get player instance failed");
		}
		mViewBase = surface;
		mContext = context;
		this.mMainHandler = handler;
		this.mDecoderTryList = new ArrayList<Integer>();
		// The event handler uses the main looper when one is returned; the later branches run only
		// if getMainLooper gives null.
		Looper looper;
		if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.myLooper()) != null) {
			Looper.prepare();
			mEventHandler = new EventHandler(looper);
			Looper.loop();
		} else {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
					"MediaPlayerManager, mEventHandler is NULL");
			mEventHandler = null;
		}
		// A new adapter is IDLE and not paused, so openPlayerByURL accepts it.
		mState = PlayerState.IDLE;
		mIsPaused = false;
	}
	
	/**
	 * Values are kept as strings. Keys read here are 1 (user info), 2 and 3 (TCP timeout and
	 * retry), 4 (ad buffer timeout) and 5 (try time). They only take effect at the next open or reopen, when
	 * setConfigToPlayer runs.
	 */
	@Override
	public void setExtraParameters(int key, String value) {
		if(mExtraParamMap == null) {
			mExtraParamMap = new SparseArray<String>();
		}
		// A repeated key replaces the earlier value, because SparseArray.append falls back to put
		// when the key is not above the largest stored key.
		mExtraParamMap.append(key, value);
	}

	/**
	 * Only IDLE or STOPPED may open. The steps run in a fixed order: build the decoder try list,
	 * create the native player, push configuration, set the source and optional start position,
	 * then call prepareAsync. No decoder is created until start. A non-zero prepareAsync result
	 * resets to IDLE and throws; on success, preparation completes later through event 0 of
	 * mNativeCallback.
	 */
	@Override
	public void openPlayerByURL(String url, String[] bakUrl, int playerType, 
			int avFormat, long startPostionMilsec, long skipEndMilsec, boolean isOnlyAudio) throws Exception {
		Log.d("unity", "come in: SelfMediaPlayerAdapter openPlayerByURL url: " + url);
		if(mState != PlayerState.IDLE && mState != PlayerState.STOPPED) {
			throw new Exception("player error state: " + mState);
		}
		
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
				"OpenPlayerByURL enter");
		
		mState = PlayerState.INITIALIZED;
		mIsDecFailedSwitchPlayer = false;
		mUrl = url;
		mBakUrl = bakUrl;
		mPlayerType = playerType;
		mAvFormat = avFormat;
		mSkipEndMilsec = skipEndMilsec;
		mIsOnlyAudio = isOnlyAudio;
		mBasePosition = startPostionMilsec;
		// getDecoderTryList adds type 1 whenever its list would be empty, so get(0) always finds
		// an element here.
		mDecoderTryList = getDecoderTryList();
		mFirstTryDecoderMode = mDecoderTryList.get(0);
		// Every native call below is keyed by the id returned here, so configuration and the
		// source must follow it.
		mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, avFormat, isOnlyAudio);
		
		setConfigToPlayer();

		mNativePlayer.setDataSource(mPlayerID, url, bakUrl, playerType);
		// A start position of 0 or less keeps the native defaults; skipEndMilsec is then not
		// passed either.
		if(startPostionMilsec > 0) {
			mNativePlayer.setStartAndEndPosition(mPlayerID, startPostionMilsec, skipEndMilsec);
		}
		
		mState = PlayerState.PREPARING;
		if(mNativePlayer.prepareAsync(mPlayerID) != 0) {
			Reset();
			throw new Exception("prepareAsync failed!!");
		}
	}
	
	/**
	 * Pushes user info, buffer sizing, timeouts and retry counts to the current mPlayerID, so it
	 * must run after InitPlayer and before prepareAsync. mAvFormat picks the buffer pool: 99 uses
	 * the ad pool, 1 and 2 use the live pool plus a preload size under native key 13, 7 and 8 use
	 * the large pool, and any other value uses the average pool. For example, format 8 gives
	 * buffer_pool_higSize.
	 */
	private void setConfigToPlayer(){
		// Key 1 becomes an empty string when it is unset; the other three user-info fields are
		// always empty.
		mNativePlayer.setUserInfo(getExtraStringParam(1, ""), "", "", "");
		
		int buffersize = 0;
		if(mAvFormat == 99) {
			buffersize = MediaPlayerConfig.PlayerConfig.buffer_pool_ad;
		} else if(mAvFormat == 1 || mAvFormat == 2) {
			buffersize = MediaPlayerConfig.PlayerConfig.buffer_pool_liveStreaming;
			mNativePlayer.setExtraParameters(mPlayerID, 13, MediaPlayerConfig.PlayerConfig.preload_buffer_size_livestreaming, 0);
		} else if(mAvFormat == 7 || mAvFormat == 8) {
			buffersize = MediaPlayerConfig.PlayerConfig.buffer_pool_higSize;
		} else {
			buffersize = MediaPlayerConfig.PlayerConfig.buffer_pool_avgSize;
		}
		
		mNativePlayer.setBufferSize(mPlayerID, buffersize);
		
		// The ad buffer timeout (key 4) applies only to format 99, and only when it is positive.
		if(mAvFormat == 99 && getExtraIntParam(4, 0) > 0){
			mNativePlayer.setBufferTimeout(mPlayerID, getExtraIntParam(4, 0), 0);
		}
		
		// TCP timeout and retry are set together, and only when key 2 is positive and key 3 is not
		// negative. An unset key 3 reads as 0 and passes, so key 2 = "5000" alone sends (5000, 0).
		if(getExtraIntParam(2, 0) > 0 && getExtraIntParam(3, 0) >= 0) {
			mNativePlayer.setTcpTimeoutAndRetry(mPlayerID, getExtraIntParam(2, 0), getExtraIntParam(3, 0));
		}
		
		mNativePlayer.setExtraParameters(mPlayerID, 1, MediaPlayerConfig.PlayerConfig.min_buffering_time, 0);
		mNativePlayer.setExtraParameters(mPlayerID, 2, MediaPlayerConfig.PlayerConfig.max_buffering_time, 0);
		
		// key 5: the try time (s) after which the core ends playback with EV_PLAYER_PERISSION_TIMEOUT
		if(getExtraIntParam(5, 0) > 0) {
			mNativePlayer.setExtraParameters(mPlayerID, PlayerNative.PARAM_ID_PERMISSION_DURATION, getExtraIntParam(5, 0), 0);
		}
		
		// The seek buffer threshold is sent only when it is configured above 0.
		if(MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking > 0) {
			mNativePlayer.setExtraParameters(mPlayerID, 21, MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking, 0);
		}
		
		// retry strategy
		if(mAvFormat == 99) {
			mNativePlayer.setExtraParameters(mPlayerID, 6, MediaPlayerConfig.PlayerConfig.ad_primary_url_retry_times, 0);
			mNativePlayer.setExtraParameters(mPlayerID, 7, MediaPlayerConfig.PlayerConfig.ad_bak_url_retry_times, 0);
			mNativePlayer.setExtraParameters(mPlayerID, 8, MediaPlayerConfig.PlayerConfig.ad_max_retry_times_once, 0);
		} else {
			mNativePlayer.setExtraParameters(mPlayerID, 6, MediaPlayerConfig.PlayerConfig.primary_url_retry_times, 0);
			mNativePlayer.setExtraParameters(mPlayerID, 7, MediaPlayerConfig.PlayerConfig.bak_url_retry_times, 0);
			mNativePlayer.setExtraParameters(mPlayerID, 8, MediaPlayerConfig.PlayerConfig.max_retry_times_once, 0);
		}
	}

	/**
	 * Rebuilds the native player from the stored open arguments and prepares it at the given
	 * position; the failure paths of EventHandler use it. It first releases the current decoder,
	 * so the next prepared event, with mIsDecFailedSwitchPlayer set, builds a new one from
	 * whatever is left in the try list. The try list itself is not rebuilt. A prepareAsync failure
	 * resets and throws.
	 */
	public void reOpenPlayer(long position) throws Exception {
	    if(mSelfMediaPlayer != null) {
	    	mSelfMediaPlayer.release();
	    	mSelfMediaPlayer = null;
	    }
	    // The old native id is released before a new one is taken, because every call below uses
	    // the new id.
	    mNativePlayer.unInitPlayer(mPlayerID);
	    mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, mAvFormat, mIsOnlyAudio);

		setConfigToPlayer();
	    mNativePlayer.setDataSource(mPlayerID, mUrl, mBakUrl, mPlayerType);

	    // Ad streams restart from 0 when the failure came within the first 5000 ms: position 3200
	    // becomes 0, while 7000 is kept.
	    if(mAvFormat == 99 && position < 5000) {
	    	position = 0;
	    }
	    
	    if(position > 0) {
	    	mNativePlayer.setStartAndEndPosition(mPlayerID, position, mSkipEndMilsec);
	    }
	    
	    // The restart point becomes the base position, so getCurrentPostion has a value before the
	    // new decoder reports.
	    mBasePosition = position;
		
	    mState = PlayerState.PREPARING;
		int ret = mNativePlayer.prepareAsync(mPlayerID);
		if(ret != 0) {
			Reset();
			throw new Exception("prepareAsync failed!!");
		}
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		Log.d("unity", "come in SelfMediaPlayerAdapter mMediaPlayer.setDisplay(holder)");
	}

	@Override
	public void start() throws Exception {
		if(mState.ordinal() <= PlayerState.PREPARING.ordinal()) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
					"Start failed, state error: " + mState);
			throw new Exception("Start failed, state error: " + mState);
		}
		
		// The && short-circuits, so createDecPlayer runs only when no decoder exists. When
		// creation succeeds, control falls to the else-if, which then sees the new decoder.
		if(mSelfMediaPlayer == null && !createDecPlayer()) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "choosePlayerDec failed");
			int position = (int)mNativePlayer.getCurrentPosition(mPlayerID);
			mNativePlayer.stop(mPlayerID);
			if(mMainHandler != null) {
				Message msgInfo = new Message();
				msgInfo.what = 2005;
				msgInfo.arg1 = position;
				mMainHandler.sendMessage(msgInfo);
			}
		} else if(mSelfMediaPlayer != null) {
			mSelfMediaPlayer.start();
			mState = PlayerState.STARTED;
			mIsPaused = false;
		}
	}

	/**
	 * Builds the ordered list of decoder types and sets mHaStrategyCode. Forced software, or a
	 * stored error count at or above ha_max_err, yields only type 1; otherwise PlayerStrategy
	 * builds the list from the context and format. An empty result falls back to type 1 with code
	 * 3, and a non-empty one takes its code from PlayerStrategy.getHaStrategyCode.
	 */
	private ArrayList<Integer> getDecoderTryList() {
		ArrayList<Integer> decoderTryList = new ArrayList<Integer>();
		if (mIsForcedToSoftware) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"Forced to init decoder as DecoderType_Software");
			decoderTryList.add(1);
			mHaStrategyCode = 6;
		} else if (PlayerStrategy.getHATotalErrCount(mContext) >= MediaPlayerConfig.PlayerConfig.ha_max_err) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Has reach HA max error count!!");
			decoderTryList.add(1);
			mHaStrategyCode = 8;
		} else {
			decoderTryList = PlayerStrategy.getHarewareAccelerationStrategy(mContext, this.mAvFormat);
		}
		
		if (decoderTryList.isEmpty()) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"Try list is empty!! Init decoder DecoderType_Software as default...");
			decoderTryList.add(1);
			mHaStrategyCode = 3;
		} else {
			mHaStrategyCode = PlayerStrategy.getHaStrategyCode();
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"Try list not empty. Strategy code is:" + mHaStrategyCode);
		}
		
		return decoderTryList;
	}

	/**
	 * Removes decoder types from the front of mDecoderTryList until one's initDecoder returns a
	 * non-negative mode, and reports that mode to the main handler as message 24. Each failure
	 * releases its decoder, sets mHaPlayerError to 10 for result -2 and to 2 otherwise, and raises
	 * the stored hardware error count for any type but 1. A success with a type other than 1
	 * lowers the count by one, but not below 0. Example: list [4,1], type 4 fails, type 1
	 * succeeds, so the count goes from 0 to 1 and stays there.
	 */
	private boolean createDecPlayer() {
		boolean isSuccFinally = false;
		
		if (mDecoderTryList != null) {
			int nHATotalErrCount = PlayerStrategy.getHATotalErrCount(mContext);
			while (!mDecoderTryList.isEmpty()) {
				int decoderType = mDecoderTryList.get(0);
				mDecoderTryList.remove(0);
				// Recorded before init, so getLastTryDecoderMode reports the type even when it
				// fails.
				mLastTryDecoderMode = decoderType;
				mSelfMediaPlayer = SelfMediaPlayerBase.createSelfMediaPlayer(mContext, decoderType, mPlayerID,
						mViewBase, mselfMediaPlayerCallback, mWidth, mHeight);
				
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"Try to init decoder as val=" + key2Value(mMapDecoderMode, decoderType));
				int retMode = mSelfMediaPlayer.initDecoder();
				if (retMode < 0) {
					LogUtil.printTag(FILE_NAME, 0, 20, TAG,
							"Failed to init decoder as val=" + key2Value(mMapDecoderMode, decoderType) + ", ret: " + retMode);
					if (-2 == retMode) {
						mHaPlayerError = 10;
					} else {
						mHaPlayerError = 2;
					}
					if (decoderType != 1) {
						++nHATotalErrCount;
					}
					mSelfMediaPlayer.release();
					mSelfMediaPlayer = null;
					continue;
				} else {
					Message msgInfo = new Message();
					msgInfo.what = 24;
					msgInfo.arg1 = retMode;
					mMainHandler.sendMessage(msgInfo);
					isSuccFinally = true;
					if (decoderType != 1 && nHATotalErrCount > 0) {
						--nHATotalErrCount;
					}
					break;
				}
			}
			
			// Loopback and mute set while no decoder existed are applied to the new one; only true
			// values are pushed.
			if(mIsLoopback && mSelfMediaPlayer != null) {
				mSelfMediaPlayer.setLoopback(mIsLoopback);
			}
			
			if(mIsOutputMute && mSelfMediaPlayer != null) {
				mSelfMediaPlayer.setOutputMute(mIsOutputMute);
			}
			// The adjusted count is written back even when every type failed, so getDecoderTryList
			// reads it at the next open.
			PlayerStrategy.setHATotalErrCount(mContext, nHATotalErrCount);
		}
		return isSuccFinally;
	}

	@Override
	public void pause() throws Exception {
		if(mSelfMediaPlayer != null ) {
			try {
				mSelfMediaPlayer.pause();
			} catch (IllegalAccessException e) {
				LogUtil.e(TAG, e);
				/*delay method*/
				mMainHandler.postDelayed(new Runnable() {
					public void run() {
						if(mSelfMediaPlayer != null) {
							try {
								mSelfMediaPlayer.pause();
							} catch (IllegalStateException e) {
								LogUtil.e(TAG, e);
							} catch (IllegalArgumentException e) {
								LogUtil.e(TAG, e);
							} catch (IllegalAccessException e) {
								LogUtil.e(TAG, e);
							}
						}
					}
				}, 1000L);
			} 
			mState = PlayerState.PAUSED;
			mIsPaused = true;
		}
	}

	@Override
	public void stop() throws Exception {
		if(mSelfMediaPlayer != null ) {
			try {
				mSelfMediaPlayer.stop();
			} catch (IllegalAccessException e) {
				LogUtil.e(TAG, e);
			}
		}else if(mNativePlayer != null) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Stop, native stop");
			mNativePlayer.stop(mPlayerID);
		}
		
		Reset();
	}


	@Override
	public void seekTo(final int value, final int mode) throws Exception {
		if(mSelfMediaPlayer != null) {
			boolean isNeedSeek = true;
			// The duration is cached here too, so the near-end test has a value even if
			// getDuration was never called.
			if(mBaseDuration == 0) {
				mBaseDuration = mSelfMediaPlayer.getDuration();
			}
			
	        // A duration still at 0 disables the mode 2 test, so an unknown length never counts as
	        // near the end.
	        if(!mIsLoopback && ((mode == 2 && 0 != mBaseDuration && mBaseDuration - value < 3000) 
	        		|| (mode == 4 && value == 100))) {
	        	LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
	        			"In selfplayer SeekTo, near to end, value= " + value + " mode= " + mode);
	            try {
	            	mSelfMediaPlayer.stop();
	            	isNeedSeek = false;
	    			mState = PlayerState.STOPPED;
	    			if(mMainHandler != null) {
	    				mMainHandler.sendEmptyMessage(0);
	    			}
	    			Reset();
	            } catch (Exception e) {
	            	LogUtil.e(TAG, e);
	            }
	        }
	        
	        if(isNeedSeek) {
	        	try {
	        		mSelfMediaPlayer.seekTo(value, mode);
		        } catch (IllegalAccessException e) {
		        	LogUtil.e(TAG, e);
		        	/*delay method*/
					mMainHandler.postDelayed(new Runnable() {
						public void run() {
							if(mSelfMediaPlayer != null) {
								try {
									mSelfMediaPlayer.seekTo(value, mode);
								} catch (IllegalStateException e) {
									LogUtil.e(TAG, e);
								} catch (IllegalArgumentException e) {
									LogUtil.e(TAG, e);
								} catch (IllegalAccessException e) {
									LogUtil.e(TAG, e);
								}
							}
						}
					}, 1000L);
		        } 
	        } 
		}
	}

	@Override
	public long getDuration() {
		if(mBaseDuration != 0) {
			return mBaseDuration;
		}
		
		if(mSelfMediaPlayer != null) {
			mBaseDuration = mSelfMediaPlayer.getDuration();
		} else {
			mBaseDuration = mNativePlayer.getDuration(mPlayerID);
		}
		
		return mBaseDuration;
	}

	@Override
	public long getCurrentPostion() {
		long position = -1;
		try {
			if(mState == PlayerState.STOPPED){
				position = mBasePosition;
			} else if(mSelfMediaPlayer != null && mState != PlayerState.IDLE) {
				position = mSelfMediaPlayer.getCurrentPostion();
			} else {
				position = mNativePlayer.getCurrentPosition(mPlayerID);
			}
		}
		catch (Exception e) {}
		
		if(position > mBaseDuration && mBaseDuration > 0) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
					"getCurrentPostion, postion Error=" + position + ", use lastpostion: " + mBasePosition + ", duration: " + mBaseDuration);
			
			position = mBasePosition;
		} else if(position >= 0){
			mBasePosition = position;
		}
		
		return mBasePosition;
	}
	
	@Override
	public int getPlayedTime() {
		return 0;
	}

	@Override
	public long getPlayerBufferLen() {
		long bufferLen = 0;
		if(mSelfMediaPlayer != null) {
			bufferLen = mSelfMediaPlayer.getPlayerBufferLen(); 
		}
		return bufferLen;
	}

	@Override
	public int getPlayingSliceNO() {
		int sliceNO = 0;
		if(mSelfMediaPlayer != null) {
			sliceNO = mSelfMediaPlayer.getPlayingSliceNO();
		}
		return sliceNO;
	}

	@Override
	public String getCurrentSubText() {
		String subText = null;
		if(mSelfMediaPlayer != null) {
			subText = mSelfMediaPlayer.getCurrentSubText();
		}
		return subText;
	}

	@Override
	public int getLastErrNO() {
		int errNO = 0;
		if(mSelfMediaPlayer != null) {
			errNO = mSelfMediaPlayer.getLastErrNO();
		}
		return errNO;
	}

	@Override
	public int getVideoWidth() {
		// Without a decoder, the size recorded from the prepared or size-change event is returned
		// instead of 0.
		int width;
		if(mSelfMediaPlayer != null) {
			width = mSelfMediaPlayer.getVideoWidth();
		} else {
			width = mWidth;
		}
		return width;
	}

	@Override
	public int getVideoHeight() {
		int height;
		if(mSelfMediaPlayer != null) {
			height = mSelfMediaPlayer.getVideoHeight();
		} else {
			height = mHeight;
		}
		return height;
	}

	@Override
	public boolean isPlaying() { 
		boolean isPlaying = false;
		if(mSelfMediaPlayer != null) {
			isPlaying = mSelfMediaPlayer.isPlaying();
		}
		return isPlaying;
	}

	@Override
	public boolean isPauseing() {
		boolean isPlauseing = false;
		if(mSelfMediaPlayer != null) {
			isPlauseing = mSelfMediaPlayer.isPauseing();
		}
		return isPlauseing;
	}


	@Override
	public int getPlayerDescriptionId() {
		return 2;
	}

	@Override
	public void setExtraDownloadInfo(int getvInfoTime, int getKeyTime, int asyncTime,
			int getFirstTsTime, int getm3u8Time, int param2) {
		mNativePlayer.setExtraDownloadInfo(mPlayerID, getvInfoTime, getKeyTime, asyncTime, 
				getFirstTsTime, getm3u8Time, param2);
	}

	/**
	 * Returns to IDLE and not paused, uninitializes the native id and drops the decoder reference.
	 * The try list is left as it is.
	 */
	private void Reset(){
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Reset ");
		mState = PlayerState.IDLE;
		mIsPaused = false;
		mNativePlayer.unInitPlayer(mPlayerID);
		mSelfMediaPlayer = null;
	}

	/**
	 * Runs on the prepared event after a reopen caused by a decoder failure, and builds the next
	 * decoder from the remaining try list. If none initializes, the native player is stopped and
	 * message 2005 carries the position. Otherwise, unless the caller had paused, the caller gets
	 * message 22 with the position and the new decoder starts; a failure to start is reported as
	 * 2041. When paused, the decoder is created but not started.
	 */
	private void dealDecFailed_OnPrepared() {
		// The position is read before createDecPlayer, so every message below reports where
		// playback stood.
		int position = (int)mNativePlayer.getCurrentPosition(mPlayerID);
		if(!createDecPlayer()) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "create player failed");
			mNativePlayer.stop(mPlayerID);
			if(mMainHandler != null) {
				Message msgInfo = new Message();
				msgInfo.what = 2005;
				msgInfo.arg1 = position;
				mMainHandler.sendMessage(msgInfo);
			}
		} else {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
					"dealDecFailed_OnPrepared, isPaused: " + mIsPaused);
			try {
				if(!mIsPaused) {
					if(mMainHandler != null) {
						Message msgInfo = new Message();
						msgInfo.what = 22;
						msgInfo.arg1 = position;
						mMainHandler.sendMessage(msgInfo);
					}
					mSelfMediaPlayer.start();
					mState = PlayerState.STARTED;
					mIsPaused = false;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e);
				Message msgInfo = new Message();
				msgInfo.what = 2041;
				msgInfo.arg1 = position;
				mMainHandler.sendMessage(msgInfo);
			}
		}
	}

	/**
	 * Parses the stored string. A missing, empty or non-numeric value gives the default: "abc" is
	 * logged and yields the default.
	 */
	private int getExtraIntParam(int key, int valueIfKeyNotFound) {
		int ret = valueIfKeyNotFound;
		String value = mExtraParamMap != null ? mExtraParamMap.get(key) : null;
		if(!TextUtils.isEmpty(value)){
			try {
				ret = Integer.valueOf(value);
			} catch (Exception e) {
				LogUtil.e(TAG, e);
			}
		}
		
		return ret;
	}
	
	/**
	 * Unlike the int reader, a stored empty string is returned as it is instead of the default.
	 */
	private String getExtraStringParam(int key, String valueIfKeyNotFound) {
		String ret = valueIfKeyNotFound;
		String value = mExtraParamMap != null ? mExtraParamMap.get(key) : null;
		if(value != null){
			ret = value;
		}
		
		return ret;
	}
	
	
    private void initData() {
        mMapDecoderMode.put(1, media_player1);
        mMapDecoderMode.put(2, media_player2);
        mMapDecoderMode.put(3, media_player3);
        mMapDecoderMode.put(4, media_player4);
    }

    /**
     * Returns the name for a known type, otherwise "Unknown(id=N)": key 7 gives "Unknown(id=7)".
     */
    private String key2Value(SparseArray<String> modeMap, int key) {
        return ((modeMap.indexOfKey(key) >= 0) ? modeMap.get(key) : (new StringBuilder("Unknown(id=")).append(key).append(")")).toString();
    }

    @Override
    public int getFirstTryDecoderMode(){
        return mFirstTryDecoderMode;
    }

    @Override
    public int getLastTryDecoderMode() {
        return mLastTryDecoderMode;
    }

    @Override
    public int getStrategyReturnCode() {
        return mHaStrategyCode;
    }

    @Override
    public int getPlayerErrorCode() {
        return mHaPlayerError;
    }

    @Override
    public void isForcedToShutdownHardwareAcceleration(boolean val) {
        mIsForcedToSoftware = val;
    }
    
    @Override
    public int getBufferPercent() {
      int percent = 0;
      long bufferLen = getPlayerBufferLen() + getCurrentPostion();
      long duration = getDuration();
      if(duration != 0){
        percent = (int)(bufferLen * 100 / duration);
      }
      
      return percent;
    }

    @Override
    public boolean setOutputMute(boolean isOutputMute) {
    	mIsOutputMute = isOutputMute;
    	if(mSelfMediaPlayer != null) {
    		mSelfMediaPlayer.setOutputMute(isOutputMute);
    	}
    	
    	return true;
    }

    @Override
    public void setLoopback(boolean isLoopback) {
    	mIsLoopback = isLoopback;
    	if(mSelfMediaPlayer != null) {
    		mSelfMediaPlayer.setLoopback(isLoopback);
    	}
    }

    @Override
    public boolean setExternalSubtitlePath(String path, String ecodetype) {
        return mSelfMediaPlayer == null ? false : mSelfMediaPlayer.setExternalSubtitlePath(path, ecodetype);
    }

    @Override
    public String[] getSubtitleList() {
        return mSelfMediaPlayer == null ? null : mSelfMediaPlayer.getSubtitleList();
    }

    @Override
    public boolean setCurrentSubtitle(int index) {
        return mSelfMediaPlayer == null ? false : mSelfMediaPlayer.setCurrentSubtitle(index);
    }

    @Override
	public String[] getAudioTrackList() {
		return mSelfMediaPlayer == null ? null : mSelfMediaPlayer.getAudioTrackList();
	}

	@Override
	public boolean setCurrentAudioTrack(int index) {
		return mSelfMediaPlayer == null ? false : mSelfMediaPlayer.setCurrentAudioTrack(index);
	}
	
	@Override
	public boolean isOutputMute() {
		return mIsOutputMute;
	}

	/**
	 * Handles events from the native core: preparation, open and URL failures, redirects, URL
	 * switches and the first event 12. The failure events that check the state act only while
	 * PREPARING, while event 50 stops in any state. Hardware decoder failure 55 is queued to
	 * mEventHandler.
	 */
	IPlayerNativeCallBack mNativeCallback = new IPlayerNativeCallBack() {
		@Override
		public void onEvent(int eventID, byte[] contentByte, long value1, long value2) {
			switch (eventID) {
			case 0:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"mNativeCallback handle EV_PLAYER_PREPARED, width: " + value1 + ", height: " + value2);
				// A prepared event that arrives after a stop or reset is ignored.
				if(PlayerState.PREPARING != mState) {
					LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
							"mNativeCallback handle EV_PLAYER_PREPARED state error : " + mState);
					break;
				}
				mState = PlayerState.PREPARED;
				mWidth = (int)value1;
				mHeight = (int)value2;
				// Reading the duration here caches it in mBaseDuration for the getters.
				getDuration();
				getDuration();
				
				if(mEventHandler != null) {
					// The rest of the prepared handling runs in EventHandler on its looper.
					mEventHandler.sendEmptyMessage(0);
				}
				break;
			// Five native failure codes share one path: message 2012 with value1 is sent, then the
			// adapter resets.
			case 53:
			case 52:
			case 54:
			case 10:
			case 56:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"mNativeCallback handle EV_PLAYER_OPEN_FAILED ");
				if(mState != PlayerState.PREPARING) {
					LogUtil.printTag(FILE_NAME, 0, 10, TAG,
							"mNativeCallback handle EV_PLAYER_OPEN_FAILED state error : " + mState);
					break;
				}
				mState = PlayerState.STOPPED;
				
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.arg1 = (int) value1;
					msg.what = 2012;
					mMainHandler.sendMessage(msg);
				}
				Reset();
				break;
			case 55: {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"mNativeCallback handle EV_PLAYER_HW_DEC_FAIL ");
				Message msg = new Message();
				msg.what = 55;
				msg.arg1 = (int) value1;
				mEventHandler.sendMessage(msg);
				break;
			}
				
			// These codes are handled in the decoder callback; here they are only logged.
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"mNativeCallback should not be here, handle msg: " + eventID);
				break;
			case 9:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"handle EV_PLAYER_REDIRECT_ADDR ");
				if(mMainHandler != null) {
					try {
						// The payload bytes are decoded as UTF-8 and passed as msg.obj in message
						// 27.
						String contentString = new String(contentByte, "UTF-8");
						Message msg = new Message();
						msg.what = 27;
						msg.obj = contentString;
						mMainHandler.sendMessage(msg);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case 11:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"handle EV_PLAYER_SWITCH_URL ");
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.what = 28;
					msg.arg1 = (int) value1;
					mMainHandler.sendMessage(msg);
				}
				break;
			case 12:
				if(!mIsSetTCPConnectTime){
					mIsSetTCPConnectTime = true;
					if(mMainHandler != null) {
						Message msg = new Message();
						msg.what = 29;
						msg.arg1 = (int) value1;
						mMainHandler.sendMessage(msg);
					}
				}
				break;
			case 50:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"mNativeCallback handle EV_PLAYER_ERR_UNKNOW ");
				mState = PlayerState.STOPPED;
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.what = 2000;
					msg.arg1 = (int) value1;
					mMainHandler.sendMessage(msg);
				}
				Reset();
				break;
			case 51:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"mNativeCallback handle EV_PLAYER_URL_ERROR ");
				if(mState != PlayerState.PREPARING) {
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
							"mNativeCallback handle EV_PLAYER_URL_ERROR state error : " + mState);
					break;
				}
				mState = PlayerState.STOPPED;
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.what = 2011;
					msg.arg1 = (int) value1;
					mMainHandler.sendMessage(msg);
				}
				Reset();
				break;
				
			default:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"mNativeCallback handle unknow msg: " + eventID);
				break;
			}
		}

		@Override
		public void onVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight,
				int dstWidth, int dstHeight) {
		}

		@Override
		public void onExtraVideoData(byte[] ydata, byte[] udata, byte[] vdata, 
				int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		}

		@Override
		public void onAudioData(byte[] audioData, int size) {
		}

		@Override
		public void onSubtitleData(byte[] subData, int subLength, int type, byte[] attr, int attrLen) {
		}

		@Override
		public void onUserData(int typeID, byte[] data, int size) {
		}

		@Override
		public int onVideoStreamDataV2(byte[] videoStreamData, int streamOffset,
				int videoStreamSize, long presentationTimestamp, long decodingTimestamp, int streamFlag, int context) {
			return 0;
		}

		@Override
		public int onAudioStreamData(byte[] audioStreamData, int streamOffset,
				int audioStreamSize, long timestamp, int streamFlag, int context) {
			return 0;
		}
	};
	
	/**
	 * Maps events from the active decoder to main-handler messages: completion 1 becomes 0, seek
	 * done 2 becomes 1, and buffering start 6 and end 7 become 21 and 22. Terminal errors set
	 * STOPPED and then Reset, while 55, 57, 58 and 59 go to mEventHandler for recovery.
	 */
	ISelfMediaPlayer.ISelfMediaPlayerCallBack mselfMediaPlayerCallback = new ISelfMediaPlayer.ISelfMediaPlayerCallBack() {
		@Override
		public void onEvent(int eventID, byte[] contentByte, long value1, long value2) {
			switch (eventID) {
			case 57:
			case 58:
			case 59: {
				// forwarded to the event handler, which decides how to recover
				Message msg = new Message();
				msg.what = eventID;
				msg.arg1 = (int) value1;
				msg.arg2 = (int) value2;
				if(mEventHandler != null) {					
					mEventHandler.sendMessage(msg);
				}
				break;
			}
			case 0:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_PREPARED");
				break;
			case 1:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
				
				// Completion is reported only when the adapter is not already STOPPED.
				if(PlayerState.STOPPED != mState) {
					mState = PlayerState.STOPPED;
					
					if(mMainHandler != null) {
						mMainHandler.sendEmptyMessage(0);
					}
					Reset();
				}
				break;
			// Event 10 takes the same path as completion but sends message 4.
			case 10:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
				
				if(PlayerState.STOPPED != mState) {
					mState = PlayerState.STOPPED;
					
					if(mMainHandler != null) {
						mMainHandler.sendEmptyMessage(4);
					}
					Reset();
				}
				break;
			case 2:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_SEEK_COMPLETED");
				if(mMainHandler != null ) {
					mMainHandler.sendEmptyMessage(1);
				}
				break;
			// URL error 51 and open failure 53 are acted on only while PREPARING; unknown error
			// 50, network error 52, timeout 54 and stream error 56 stop in any state.
			case 51:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR ");
				if(mState != PlayerState.PREPARING) {
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
							"ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR state error : " + mState);
					break;
				}
				mState = PlayerState.STOPPED;
				
				if(mMainHandler != null ) {
					Message msg_ = new Message();
					msg_.what = 2011;
					msg_.arg1 = (int) value1;
					mMainHandler.sendMessage(msg_);
				}
				Reset();
				break;
			case 50:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_UNKNOW ");
				mState = PlayerState.STOPPED;
				if(mMainHandler != null ) {
					Message msg_ = new Message();
					msg_.what = 2000;
					msg_.arg1 = (int) value1;
					mMainHandler.sendMessage(msg_);
				}
				Reset();
				break;
			case 53:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"ISelfMediaPlayerCallBackhandle EV_PLAYER_OPEN_FAILED ");
				if(mState != PlayerState.PREPARING ) {
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
							"ISelfMediaPlayerCallBack handle EV_PLAYER_OPEN_FAILED state error : " + mState);
					break;
				}
				mState = PlayerState.STOPPED;
				if(mMainHandler != null ) {
					Message msg_ = new Message();
					msg_.what = 2012;
					msg_.arg1 = (int) value1;
					mMainHandler.sendMessage(msg_);
				}
				Reset();
				break;
			case 52:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_NET_ERROR ");
				mState = PlayerState.STOPPED;
				if(mMainHandler != null ) {
					Message msg_ = new Message();
					msg_.what = 2041;
					msg_.arg1 = (int) value1;
					mMainHandler.sendMessage(msg_);
				}
				Reset();
				break;
			case 54:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_TIMEOUT ");
				mState = PlayerState.STOPPED;
				if(mMainHandler != null ) {
					Message msg_ = new Message();
					msg_.what = 2042;
					msg_.arg1 = (int) value1;
					mMainHandler.sendMessage(msg_);
				}
				Reset();
				break;
			case 55: {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_HW_DEC_FAIL ");
				Message msg = new Message();
				msg.what = 55;
				msg.arg1 = (int) value1;
				msg.arg2 = (int) value2;
				if(mEventHandler != null) {
					mEventHandler.sendMessage(msg);
				}
				break;
			}
			case 56:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_STREAM_ERR ");
				mState = PlayerState.STOPPED;
				if(mMainHandler != null ) {
					Message msg_ = new Message();
					msg_.what = 2001;
					msg_.arg1 = (int) value1;
					mMainHandler.sendMessage(msg_);
				}
				Reset();
				break;
			case 3:
				// The size is read again from the decoder, stored for later decoders and getters,
				// and forwarded as message 3.
				mWidth = getVideoWidth();
				mHeight = getVideoHeight();
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_SIZE_CHANGE, width: " + mWidth + ", height: " + mHeight);
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = mWidth;
					msg.arg2 = mHeight;
					mMainHandler.sendMessage(msg);
				}
				
				// setFixedSize is deferred to the event handler and runs only if, at that time,
				// the state is not IDLE, INITIALIZED, PREPARING, PREPARED or STOPPED.
				mEventHandler.post(new Runnable() {
					@Override
					public void run() {						
						if(mViewBase != null && 
								PlayerState.IDLE != mState && PlayerState.INITIALIZED != mState 
								&& PlayerState.PREPARING != mState && PlayerState.PREPARED != mState
								&& PlayerState.STOPPED != mState){
							mViewBase.setFixedSize(mWidth, mHeight);
						}
					}
				});
				break;
			case 6:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_START_BUFFERING ");		
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.what = 21;
					mMainHandler.sendMessage(msg);
				}
				break;
			case 7:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_ENDOF_BUFFERING ");	
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.what = 22;
					mMainHandler.sendMessage(msg);
				}			
				break;
			case 8:
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
						"ISelfMediaPlayerCallBack handle EV_PLAYER_NOMORE_DATA ");	
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.what = 26;
					msg.arg1 = (int)value1;
					mMainHandler.sendMessage(msg);
				}
				break;
			case 9:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"handle EV_PLAYER_REDIRECT_ADDR ");
				if(mMainHandler != null) {
					try {
						String contentString = new String(contentByte, "UTF-8");
						Message msg = new Message();
						msg.what = 27;
						msg.obj = contentString;
						mMainHandler.sendMessage(msg);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case 11:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"handle EV_PLAYER_SWITCH_URL ");
				if(mMainHandler != null) {
				Message msg = new Message();
				msg.what = 28;
				msg.arg1 = (int) value1;
				mMainHandler.sendMessage(msg);
				}
				break;
			case 12:
				if(!mIsSetTCPConnectTime){
					mIsSetTCPConnectTime = true;
					if(mMainHandler != null) {
						Message msg = new Message();
						msg.what = 29;
						msg.arg1 = (int) value1;
						mMainHandler.sendMessage(msg);
					}
				}
				break;
			// Event 101 is forwarded as message 23 with no arguments.
			case 101:
				if(mMainHandler != null) {
					Message msg = new Message();
					msg.what = 23;
					mMainHandler.sendMessage(msg);
				}
				break;
			default:
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
						"ISelfMediaPlayerCallBack handle unknow msg: " + eventID);
				break;
			}
		}
	};

	/**
	 * Processes queued events on its looper and drops all of them while the adapter is IDLE or
	 * STOPPED, so events from a finished playback have no effect. Message 0 finishes preparation.
	 * Messages 55, 57 and 58 reopen at the position in arg1 to try the next decoder, or send 2006
	 * and reset when none is left. Message 59 stops and sends 21, then 2007.
	 */
	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mState != PlayerState.IDLE && mState != PlayerState.STOPPED) {
				switch (msg.what) {
				case 0:
					LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
							"eventHandler EV_PLAYER_PREPARED");
					// After a decoder failure the adapter builds the decoder itself instead of
					// sending message 2 to the caller.
					if(SelfMediaPlayerAdapter.this.mIsDecFailedSwitchPlayer) {
						dealDecFailed_OnPrepared();
					} else {
						SelfMediaPlayerAdapter.this.mMainHandler.sendEmptyMessage(2);
					}
					break;
				case 57:
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
							"eventHandler EV_PLAYER_MEDIACODEC_RETRY, retry MediaCodec player!!, position: " + msg.arg1);
					// An empty list means every decoder type has been tried, so playback ends with
					// 2006.
					if (mDecoderTryList.isEmpty()) {
						if(mMainHandler != null) {
							Message msgInfo = new Message();
							msgInfo.what = 2006;
							msgInfo.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo);
						}
						Reset();
						return;
					}
					// arg2 carries the decoder's error code. Message 21, the same one sent on
					// buffering start, gives the caller the position while the reopen runs.
					mHaPlayerError = msg.arg2;
					mIsDecFailedSwitchPlayer = true;
					try {
						if(mMainHandler != null) {
							Message msgInfo = new Message();
							msgInfo.what = 21;
							msgInfo.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo);
						}
						reOpenPlayer(msg.arg1);
					} catch (Exception e) {
						LogUtil.e(TAG, e);
						Message msgInfo = new Message();
						msgInfo.what = 2041;
						msgInfo.arg1 = msg.arg1;
						mMainHandler.sendMessage(msgInfo);
					}
					break;
				case 55:
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
							"eventHandler EV_PLAYER_HW_DEC_FAIL, switch player, position: " + msg.arg1);
					if(mDecoderTryList.isEmpty()) {
						if(mMainHandler != null) {
							Message msgInfo = new Message();
							msgInfo.what = 2006;
							msgInfo.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo);
						}
						Reset();
						return;
					}
					mHaPlayerError = msg.arg2;
					mIsDecFailedSwitchPlayer = true;
					try {
						if(mMainHandler != null) {
							Message msgInfo = new Message();
							msgInfo.what = 21;
							msgInfo.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo);
						}
						// reOpenPlayer releases and clears the failed decoder, so that
						// dealDecFailed_OnPrepared creates a new one rather than reusing it.
						reOpenPlayer(msg.arg1);
					} catch (Exception e) {
						// Here a failed reopen ends with 2006 and Reset, whereas the 57 and 58
						// paths send 2041 without resetting.
						LogUtil.e(TAG, e);
						if(mMainHandler != null) {
							Message msgInfo = new Message();
							msgInfo.what = 2006;
							msgInfo.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo);
						}
						Reset();
					}
					break;
				case 58:
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, 
							"eventHandler EV_PLAYER_MEDIACODEC_FATAL, switch to software player!!, position: " + msg.arg1);
					// Handled like 57: the next decoder depends only on what is left in the try
					// list, not on the event.
					if (mDecoderTryList.isEmpty()) {
						if(mMainHandler != null) {
							Message msgInfo = new Message();
							msgInfo.what = 2006;
							msgInfo.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo);
						}
						Reset();
						return;
					}
					mHaPlayerError = msg.arg2;
					mIsDecFailedSwitchPlayer = true;
					try {
						if(mMainHandler != null) {
							Message msgInfo = new Message();
							msgInfo.what = 21;
							msgInfo.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo);
						}
						reOpenPlayer(msg.arg1);
					} catch (Exception e) {
						LogUtil.e(TAG, e);
						Message msgInfo = new Message();
						msgInfo.what = 2041;
						msgInfo.arg1 = msg.arg1;
						mMainHandler.sendMessage(msgInfo);
					}
					break;
				case 59:
					// Stops the decoder and sends 21 and then 2007 with the position; Reset runs
					// even if stop throws.
					try {
						if(mSelfMediaPlayer != null) {
							mSelfMediaPlayer.stop();
						}
						if(mMainHandler != null) {
							Message msgInfo = new Message();
							msgInfo.what = 21;
							msgInfo.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo);
							
							Message msgInfo1 = new Message();
							msgInfo1.what = 2007;
							msgInfo1.arg1 = msg.arg1;
							mMainHandler.sendMessage(msgInfo1);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, e);
					}
					Reset();
					break;
				default:		
					LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
							"eventHandler unknow msg");
					break;
				}
			} else {
				LogUtil.printTag(FILE_NAME, 0, 20, TAG, 
						"eventHandler, state error, msg: " + msg.what);
			}
		}
	}

}
