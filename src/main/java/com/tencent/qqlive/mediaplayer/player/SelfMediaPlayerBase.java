/*
 * Plays audio for a native player instance and exposes that player through ISelfMediaPlayer, with
 * the concrete subclass picked by createSelfMediaPlayer. The control calls (start, pause, seekTo
 * and stop) forward to PlayerNative under mPlayerID and move mState, and mState also gates the
 * native callbacks. Audio arrives in one of two ways. Decoded PCM comes through onAudioData and is
 * written straight to an AudioTrack. When initDecoder turns hardware audio on, compressed frames
 * come through onAudioStreamData, which feeds a MediaCodec decoder and writes its output to an
 * AudioTrack built from the decoder's output format. Decoder failures set mIsAudioOnError and post
 * a message to mAudioErrHandler, which stops and resets the player and clears mEnableAudioHA.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Level 16 is where MediaCodec and the MediaFormat calls used below first exist; initDecoder also
 * checks for the class at run time.
 */
@TargetApi(16)
public class SelfMediaPlayerBase implements ISelfMediaPlayer, IPlayerNativeCallBack {

    protected ISelfMediaPlayerCallBack mCallBack;
    protected int mPlayerID = 0;
    protected Context mPlayerContext = null;
    protected PlayerNative mNativePlayer = null;
    /**
     * Lifecycle state, PREPARED right after construction; onAudioData and onAudioStreamData drop
     * data in IDLE, INITIALIZED, PREPARING, PREPARED and STOPPED.
     */
    protected PlayerState mState;
    /**
     * Cached native duration; 0 means not yet known, so getDuration queries the native player
     * again.
     */
    protected long mBaseDuration = 0;
    /**
     * Last positive position read from the native player; -1 until one has been seen, and returned
     * unchanged while the player is not running.
     */
    protected long mBasePosition = -1;
    /**
     * Latest subtitle text; null until the first onSubtitleData call seeds it with an empty
     * string.
     */
    private String mCurrentSubtitleText = null;
    protected int mWidth = 0;
    protected int mHeight = 0;
    protected AudioTrack mAudioTrack = null;
    /**
     * Sample rate of the current AudioTrack; createAudioTrack rebuilds the track when a different
     * rate is requested.
     */
    protected int mAudioSampleRate = 0;
    protected int mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
    protected IVideoViewBase mViewBase;
    protected boolean mIsOutputMute = false;
    
    private static final String FILE_NAME = "SelfMediaPlayerBase.java";
    private static final int AUDIO_DECODER_ERR = 65195;
    private Handler mAudioErrHandler = null;
    /**
     * Set on any decoder failure; while true, onAudioStreamData skips all input so the posted
     * error can be handled first.
     */
    protected Boolean mIsAudioOnError = false;
    /**
     * True once initDecoder routes compressed audio through MediaCodec; it also makes
     * createAudioTrack assume stereo.
     */
    private Boolean mEnableAudioHA = false;
    private MediaCodec mAudioDecoder = null;
    /**
     * Input buffers fetched after the decoder starts, indexed by the results of
     * dequeueInputBuffer.
     */
    private ByteBuffer[] mAudioInputBuffers = null;
    /**
     * True until the first compressed frame has been queued; before that, a resync flag does not
     * flush and an output PTS of 0 is kept as is.
     */
    private Boolean mIsFirstAudioFrame = true;
    //save PTS
    private ArrayList<Long> mAudioPtsQueue = new ArrayList<Long>();
    /**
     * Maps numeric codec IDs from the native player to MediaCodec MIME types; filled by initData.
     */
    protected SparseArray<String> mMapCodecID = null;
    /**
     * Codec IDs for which createAudioDecoder refuses to continue without native user data (passed
     * as csd-0).
     */
    protected ArrayList<Integer> mCodecNeedUsrData = null;
    // Hardware acceleration data
    private byte[] mAudioDataFrame = null; 	
    /**
     * Length of the reusable frame buffer above; that buffer only grows, so outputs of equal or
     * smaller size reuse it.
     */
    private int mAudioDataSize = 0;
    /**
     * Decoder output format from the last INFO_OUTPUT_FORMAT_CHANGED; null until then, which makes
     * createAudioRenderV2 return without building a track.
     */
    private MediaFormat mAudioOutFormat = null;
    //input&output buffer timeout in microsecond
    private long mAudioInBufferTimeoutUs = 10000;
    /**
     * Output dequeue wait; like the input wait above, it switches between 10 ms and 200 ms based
     * on the count of consecutive timeouts.
     */
    private long mAudioOutBufferTimeoutUs = 10000;
    /**
     * Consecutive failed input dequeues; reset to 0 on a successful dequeue or on a resync frame.
     */
    private int mAudioInBufferTimeoutCount = 0;
    private int mAudioOutBufferTimeoutCount = 0;
    /**
     * Limits from PlayerConfig: past half the limit the wait grows to 200 ms, and at the limit the
     * decoder is declared failed.
     */
    protected int MAX_INPUT_TIMEOUT = PlayerConfig.mediacodec_inputbuffer_timeout;
    protected int MAX_OUTPUT_TIMEOUT = PlayerConfig.mediacodec_outputbuffer_timeout;
    
    private static final String TAG_MC = "HA_MediaCodec_Audio"; // MediaCodec tag
    private static final String TAG_DOLBY = "HA_Dolby";

    /**
     * initData must run before anything reads mMapCodecID. The Handler is created here without a
     * Looper argument, so the constructor has to run on a thread with a Looper, and error messages
     * are handled on that thread.
     */
    public SelfMediaPlayerBase(Context context, int playerID, ISelfMediaPlayerCallBack callBack, int width, int height) {
        initData();
        mPlayerID = playerID;
        mCallBack = callBack;
        mPlayerContext = context;
        mWidth = width;
        mHeight = height;
        mNativePlayer = PlayerNative.GetPlayerInstance(context);
        mNativePlayer.updateCallBack(playerID, this);
        mState = PlayerState.PREPARED;
        initAudioErrHandler();
    }

    /**
     * Picks the implementation by playerType: 1 and any unknown value give SoftWareDecMediaPlayer,
     * 2 and 3 give NativeHWDecMediaPlayer (which also receives the type), and 4 gives
     * MediaCodecDWDecMediaPlayer.
     */
    public static ISelfMediaPlayer createSelfMediaPlayer(Context context, int playerType, int playerID,
                                                               IVideoViewBase viewBase, ISelfMediaPlayerCallBack callBack,
                                                               int width, int height) {
        ISelfMediaPlayer mediaPlayer;
        if (1 == playerType) {
            mediaPlayer = new SoftWareDecMediaPlayer(context, playerID, viewBase, callBack, width, height);
        } else if (2 == playerType || 3 == playerType) {
            mediaPlayer = new NativeHWDecMediaPlayer(context, playerID, viewBase, callBack, width, height, playerType);
        } else if (4 == playerType){
            mediaPlayer = new MediaCodecDWDecMediaPlayer(context, playerID, viewBase, callBack, width, height);
        } else {
            mediaPlayer = new SoftWareDecMediaPlayer(context, playerID, viewBase, callBack, width, height);
        }
        return mediaPlayer;
    }
       
    //translate corresponding MIME type
    protected String key2Value(SparseArray<String> map, int key){
    	// An ID missing from the map is logged and yields "", which createAudioDecoder treats as
    	// an unsupported format.
    	String mime;
    	if (map.indexOfKey(key) >= 0){
    		mime = map.get(key);
    	} else {
    		LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Unknown id="+key);
    		mime = "";
    	}
    	
    	return mime;
    }
    
    //initialize necessary data
    private void initData(){
    	//MIME TYPE
    	mMapCodecID = new SparseArray<String>();
    	// IDs 101 and 102 share one MIME type, as do 32 and 33, so different native IDs can reach
    	// the same decoder.
    	mMapCodecID.put(1,"video/avc");
    	mMapCodecID.put(2,"video/mp4v-es");
    	mMapCodecID.put(3,"video/hevc");
    	mMapCodecID.put(4, "video/mpeg2");
    	mMapCodecID.put(32, "video/rv");
    	mMapCodecID.put(33, "video/rv");
    	mMapCodecID.put(40, "video/x-ms-wmv7");	
    	mMapCodecID.put(41, "video/x-ms-wmv8");
    	mMapCodecID.put(42, "video/wmv3");
    	mMapCodecID.put(43, "video/wvc1");
    	
    	mMapCodecID.put(103, "audio/ec3");
    	mMapCodecID.put(104, "audio/eac3");
    	mMapCodecID.put(102, "audio/mp4a-latm");
		mMapCodecID.put(101, "audio/mp4a-latm");
    	mMapCodecID.put(105, "audio/3gpp");
    	mMapCodecID.put(106, "audio/amr-wb");
    	
    	//Indicate codec whether requires user-specific data
    	mCodecNeedUsrData = new ArrayList<Integer>();
    	// Only these three IDs require user data; for other codecs the data is optional and is
    	// still passed as csd-0 when present.
    	mCodecNeedUsrData.add(1);
    	mCodecNeedUsrData.add(102);
    	mCodecNeedUsrData.add(101);
    }
    
   	//create and configure the MediaCodec audio decoder
	@TargetApi(16)
    private boolean createAudioDecoder(){
		// Any failure is thrown as an Exception, logged and turned into false: a missing MIME
		// mapping, no matching device codec, absent required user data, or a MediaCodec error. A
		// previous decoder is stopped and released first, so only one instance exists at a time.
		boolean bDecodeOK = true;
    	try {
			if (mAudioDecoder != null){
	    		mAudioDecoder.stop();
	    		mAudioDecoder.release();
	    		mAudioDecoder = null;
			}
			
			//audio configuration (content format)
			int audioCodecID = mNativePlayer.getIntParam(mPlayerID, 10);
		    //audio sample rate
		    int audioSampleRate = mNativePlayer.getAudioSampleRate(mPlayerID);
		    //audio channel count
		    int audioChannelCount = mNativePlayer.getIntParam(mPlayerID, 11);
		    //audio mime type
		    String audioMimeType = key2Value(mMapCodecID, audioCodecID);
			if (TextUtils.isEmpty(audioMimeType)){
				throw new Exception("Unsupported audio format: " + audioCodecID);
			}
			
		    boolean isCodecUsrDataNeeded = mCodecNeedUsrData.contains(audioCodecID);
			if (!isCodecSupported(audioMimeType)){
				throw new Exception("This device has no codec=" + audioMimeType);
			}
			
			byte[] audioUserData = mNativePlayer.getUserData(mPlayerID, 4);
			if (audioUserData == null && isCodecUsrDataNeeded){
				throw new Exception("No audio user data!! audioType=" + audioMimeType);
			}
			
			mAudioDecoder = MediaCodec.createDecoderByType(audioMimeType);
		    MediaFormat audioFormat = MediaFormat.createAudioFormat(audioMimeType, audioSampleRate, audioChannelCount);
		    if(audioUserData != null){
		    	ByteBuffer csd0Buffer = ByteBuffer.wrap(audioUserData);
		    	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "set AudioSpecificConfig="+csd0Buffer);
		        audioFormat.setByteBuffer("csd-0", csd0Buffer);
		    } 
		    
		    // Max input size is one second of 16-bit PCM at the stream's rate and channel count,
		    // so a compressed frame fits. For example, 44100 Hz stereo gives 44100*16*2/8 = 176400
		    // bytes.
		    audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioSampleRate*16*audioChannelCount/8);
		    // Multiplied by 1000 because KEY_DURATION is expressed in microseconds.
		    audioFormat.setLong(MediaFormat.KEY_DURATION,getDuration()*1000);
		    
		    LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "AudioMediaFormat=" + audioFormat);
		    
		    // No surface and no crypto are given: the output is raw PCM, which onAudioStreamData
		    // reads back itself.
		    mAudioDecoder.configure(audioFormat, null, null, 0);
		    mAudioDecoder.start();
	        
	        //must get buffers after start!!
		    mAudioInputBuffers = mAudioDecoder.getInputBuffers();
		} catch (Exception e){
			bDecodeOK = false;
			LogUtil.e(TAG_MC, e);
		}
    	
    	return bDecodeOK;
    }
    
    /**
     * Decides per codec ID whether audio goes through MediaCodec. For 103 and 104 the answer comes
     * from PlayerStrategy.isDDPlusSupported, for 101 and 102 from PlayerConfig.is_use_aac_ha, and
     * every other ID stays off.
     */
    private boolean enableAudioHA(int audioCodecID){
    	boolean bCodecSupported = false;
    	
    	switch (audioCodecID){
    	case 103:
    	case 104:
    		bCodecSupported = PlayerStrategy.isDDPlusSupported();
    		break;
    	case 101:
    	case 102:
    		bCodecSupported = PlayerConfig.is_use_aac_ha;
    		break;
    	default:
    		break;
    	}
    	
    	return bCodecSupported;
    }
    
    
	@Override
	public int initDecoder() {
		// Returns -2 when MediaCodec cannot be loaded, -1 on any other lookup error, and otherwise
		// 0, whether or not a decoder was created.
		int ret = 0;
		
		try {  
			Class.forName("android.media.MediaCodec");  
		} catch (ClassNotFoundException e) {  
			LogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "android.media.MediaCodec NOT FOUND!!");  
			return -2;
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "unknown exception for Class_forName()!!");
			return -1;
		}
		
		int audioCodecID = mNativePlayer.getIntParam(mPlayerID, 10); 
		if (enableAudioHA(audioCodecID)){
			if (PlayerStrategy.isDolbyDSSupported() && 103 != audioCodecID && 104 == audioCodecID) {
			}
			
			// The flag and the native extra parameter are set before the decoder is created and
			// are rolled back only for non-AAC IDs. For 101 and 102 they stay on with
			// mAudioDecoder null, so onAudioStreamData retries creation on the first frame and
			// reports a failure through the handler.
			mEnableAudioHA = true;
	    	mNativePlayer.setExtraParameters(mPlayerID, 12, 1, 0);
			if (!createAudioDecoder()){
				LogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "Failed to create audio decoder!!");
				if (audioCodecID != 101 && audioCodecID != 102) {
					mEnableAudioHA = false;
					mNativePlayer.setExtraParameters(mPlayerID, 12, 0, 0);
				}
			}
		}
		
		return ret;
	}

	//create handler for responding audio decoder errors
	private void initAudioErrHandler(){
		
		// Runs on the constructing thread's Looper, so teardown happens there rather than inside
		// the decoding callback that posted the message. Only msg.what is read; the arg1 and arg2
		// set by senders are not used here.
		mAudioErrHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AUDIO_DECODER_ERR:
					LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: AUDIO_DECODER_ERR...");
					try {
						// stop errors are ignored and reset is called again. This matters because
						// stop throws before reaching its own reset when the state is already
						// STOPPED.
						stop();
					} catch(Exception exception) {
					}
					reset();
			    	mNativePlayer.setExtraParameters(mPlayerID, 12, 0, 0);
			    	mEnableAudioHA = false;
			    	int audioCodecID = mNativePlayer.getIntParam(mPlayerID, 10);
			    	// Only for codec IDs 103 and 104 does the handler also release Dolby
			    	// processing and report event 59 to the callback with the current position.
			    	if((audioCodecID == 103) || (audioCodecID == 104)) {
			    		releaseDolbyAudioProcessing();
			    		if (null != mCallBack) {
			    			mCallBack.onEvent(59, null, getCurrentPostion(), 0);
			    		}
			    	}
					break;
				default:
					LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: unknown="+msg.what);
					break;
				}
			}
		};
	}
	
	@Override
	public void start() throws Exception {
		// From PREPARED this is a first start: the duration is cached and an AudioTrack is built
		// from the native sample rate before the native start. Any other state is treated as a
		// resume.
		if (mState == PlayerState.PREPARED) {
		    mBaseDuration = mNativePlayer.getDuration(mPlayerID);
	
		    int nDuration = mNativePlayer.getAudioSampleRate(mPlayerID) ;
			createAudioTrack(nDuration);

		    
		    int nStartResult = mNativePlayer.start(mPlayerID);
		    // The state becomes STARTED before the result is checked, so a failed start still
		    // leaves mState at STARTED when the exception is thrown.
		    mState = PlayerState.STARTED;
		    if (nStartResult != 0) {
		    	throw new Exception("start failed!!");
		    } else {
				// optional delay after starting
				try {
					// PlayerConfig.start_delay_time blocks the calling thread after a successful
					// start; a failed sleep is only logged.
					if (PlayerConfig.start_delay_time > 0) {
						Thread.sleep(PlayerConfig.start_delay_time);
					}
				} catch (Exception ex) {
					LogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr", "start, sleep error");
				}
		    }
		} else {
			Resume();
		}
	}

	@Override
	public void pause() throws IllegalStateException,
			IllegalArgumentException, IllegalAccessException {
		int nPauseResult = 0;
		// Only STARTED and STARTED_SEEKING can pause. A Throwable from the native call is
		// swallowed and counts as success, since nPauseResult stays 0.
		PlayerState temp = mState;
		
		if (mState == PlayerState.STARTED || mState == PlayerState.STARTED_SEEKING) {
			try {
				nPauseResult = mNativePlayer.pause(mPlayerID);
			} catch(Throwable throwable) {
		    }
			
			// The AudioTrack is paused even when the native pause returned non-zero.
			if(null != mAudioTrack) {
				synchronized (mAudioTrack) {
					mAudioTrack.pause();
				}
			}
			
			// On failure the saved state is restored. On success the seeking form carries over, so
			// STARTED_SEEKING becomes PAUSED_SEEKING.
			if (nPauseResult != 0) {
				mState = temp;
				throw new IllegalAccessException("Pause failed!!");
			} else {
			    if (mState == PlayerState.STARTED_SEEKING){
					mState = PlayerState.PAUSED_SEEKING;
			    } else {
			    	mState = PlayerState.PAUSED;
			    }
			}
		} else {
			 LogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr", "pause, state error, state: " + mState);
		}
	}

	private void Resume() throws Exception { 
		// Mirrors pause: the AudioTrack plays again whatever the native result, and the state
		// moves to its started form in both outcomes, with an exception thrown after a non-zero
		// result.
		if (mState == PlayerState.PAUSED || mState == PlayerState.PAUSED_SEEKING) {		
            int nResumeResult = mNativePlayer.resume(mPlayerID);
            
			if (null != mAudioTrack) {
				synchronized (mAudioTrack) {
                    mAudioTrack.play();
                }
			}
			
            if (nResumeResult != 0) {
                if (mState == PlayerState.PAUSED_SEEKING){
                    mState = PlayerState.STARTED_SEEKING;
                } else {
                    mState = PlayerState.STARTED;
                }
                throw new Exception("Resume failed!!");
            } 
            if (mState == PlayerState.PAUSED_SEEKING){
                mState = PlayerState.STARTED_SEEKING;
            } else {
                mState = PlayerState.STARTED;
            }
		} else {
			LogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr", "Resume, state error, state: " + mState);
        }
	}
	
	@Override
	public void stop() throws IllegalStateException,
			IllegalArgumentException, IllegalAccessException {
		if (mState == PlayerState.STOPPED) {
			throw new IllegalStateException( "error state: " + mState );
		} else {
		    // The state is set before the native call, and reset afterwards sets it to IDLE, so
		    // after a stop mState reads IDLE. reset runs even when the native stop failed, and the
		    // failure is thrown only afterwards.
		    mState = PlayerState.STOPPED;
			int nStopResult = mNativePlayer.stop(mPlayerID);
			reset();

			if (nStopResult != 0) {
				throw new IllegalAccessException("Stop Failed!!");
			 }
		}
	}

	@Override
	public void seekTo(int nTime, int nMode) throws IllegalStateException,
			IllegalArgumentException, IllegalAccessException {
		// Allowed from the started and paused states and their seeking forms. The state switches
		// to its seeking form during the seek and reverts to the saved state only when seekTo
		// returns a negative value.
		PlayerState temp = mState;
		if (mState == PlayerState.STARTED || mState == PlayerState.PAUSED || mState == PlayerState.STARTED_SEEKING || mState == PlayerState.PAUSED_SEEKING) {
			if (mState == PlayerState.STARTED || mState == PlayerState.STARTED_SEEKING) {
                mState = PlayerState.STARTED_SEEKING;
			} else if(mState == PlayerState.PAUSED){
                mState = PlayerState.PAUSED_SEEKING;
			}
			
			int seekResult = mNativePlayer.seekTo(mPlayerID, nTime, nMode);
			
			if (seekResult < 0) {
				//seek failed
				mState = temp;
				throw new IllegalAccessException("seek failed!!, ret: " + seekResult);
			}
		} else {
			throw new IllegalStateException( "error state: " + mState );
		}
	}

	@Override
	public void release() {
		reset();
	}

	@Override
	public long getDuration() {
		// The native player is queried only while the cached value is 0, so a zero duration is
		// queried again on every call.
		if (null != mNativePlayer && mBaseDuration == 0) {
			if(null != mNativePlayer) {
				mBaseDuration = mNativePlayer.getDuration(mPlayerID);
			}
		} 
		return mBaseDuration;
	}

	@Override
	public long getCurrentPostion() {
		// Outside playback states the last known value is returned. During playback only positive
		// native positions replace it, so a read of 0 or below returns the previous position.
		if (null == mNativePlayer || 
		        mState == PlayerState.IDLE || 
		        mState == PlayerState.INITIALIZED || 
		        mState == PlayerState.PREPARING ||
		        mState == PlayerState.STOPPED) 
		{
		    return mBasePosition;
		}
		
		long nTime = mNativePlayer.getCurrentPosition(mPlayerID);
		if(nTime>0) {
			mBasePosition = nTime;
		}
		
		return mBasePosition;
		
	}

	@Override
	public long getPlayerBufferLen() {
		long nBufferLen = 0;
		if (null != mNativePlayer) {
			nBufferLen = mNativePlayer.getPlayerBufferLen(mPlayerID);
		}
		
		return nBufferLen;
	}

	@Override
	public int getPlayingSliceNO() {
		int nSliceNo = 0;
		if (null != mNativePlayer) {
			nSliceNo = mNativePlayer.getPlayingSliceNO(mPlayerID);
		}
		return nSliceNo;
	}
	
	@Override
	public String getCurrentSubText() {
		// Returns "" rather than null before any subtitle has arrived.
		String sSubtitle = "";
		if (null == mCurrentSubtitleText) {
			return sSubtitle;
		}
		
		synchronized (mCurrentSubtitleText) {
			
			if (null == mCurrentSubtitleText) {
				return sSubtitle;
			}
			
			sSubtitle = mCurrentSubtitleText;
		}
		
		return sSubtitle;
	}

	@Override
	public int getLastErrNO() {
		int nErrNo = 0;
		if(null != mNativePlayer) {
			nErrNo = mNativePlayer.getLastErrNO(mPlayerID);
		}
		return nErrNo;
	}
	
	@Override
	public int getVideoWidth() {
		return mWidth;
	}

	@Override
	public int getVideoHeight() {
		return mHeight;
	}

	@Override
	public boolean isPlaying() {
		return mState == PlayerState.STARTED_SEEKING || mState == PlayerState.STARTED;
	}

	@Override
	public boolean isPauseing() {
	    return (PlayerState.PAUSED == mState || PlayerState.PAUSED_SEEKING == mState);
	}
	
	/**
	 * Get dec type
	 */
	@Override
	public int getDecType() {
		return 0;
	}


	@Override
	public boolean setExternalSubtitlePath(String sSubPath, String sEncodeType){
		// The subtitle and audio-track calls below all require a playing or paused player.
		// Otherwise they return false or null without calling the native side.
		if (!isPlaying() && !isPauseing()) {
			return false;
		}
		return mNativePlayer.setExternalSubtitlePath(mPlayerID, sSubPath, sEncodeType);
	}
	
	@Override
	public String[] getSubtitleList() {
		if (!isPlaying() && !isPauseing()) {
			return null;
		}
		return mNativePlayer.getSubtitleList(mPlayerID);
	}
		
	@Override
	public boolean setCurrentSubtitle(int nIdx) {
		if (!isPlaying() && !isPauseing()) {
			return false;
		}
		return mNativePlayer.setCurrentSubtitle(mPlayerID, nIdx);
	}

	@Override
	public String[] getAudioTrackList() {
		if (!isPlaying() && !isPauseing()) {
			return null;
		}
		return mNativePlayer.getAudioTrackList(mPlayerID);
	}
	
	@Override
	public boolean setCurrentAudioTrack(int nIdx) {
		if (!isPlaying() && !isPauseing()) {
			return false;
		}
		return mNativePlayer.setCurrentAudioTrack(mPlayerID, nIdx);
	}
	
	
	/**
	 * Shared teardown for stop, release and the error handler. The state goes to IDLE first, so
	 * audio callbacks arriving during teardown are dropped by their state checks. Rendering then
	 * stops before the native player is uninitialized and before the decoder and track are
	 * released.
	 */
	protected void reset() {
		LogUtil.printTag(FILE_NAME, 0, 40, "MediaPlayerMgr", "Reset ");
		mState = PlayerState.IDLE;
		
		if (null != mViewBase) {
			mViewBase.stopRender();
		}

		mNativePlayer.unInitPlayer(mPlayerID);
		realseAudioDecoder();
		realseAudioTrack();
		
		releaseDolbyAudioProcessing();
	}
	
	
	protected void realseAudioTrack() { // 释放audio
        
		// flush, stop and release run under the same lock that onAudioData holds around write; any
		// exception is ignored.
		try {
			if (null != mAudioTrack) {
				synchronized (mAudioTrack) {
					mAudioTrack.flush();
					mAudioTrack.stop();
					mAudioTrack.release();
					mAudioTrack = null;
				}
			}
		} catch (Exception e) {
		}	
	}
	
	/**
	 * MediaCodec counterpart for realseAudioTrack()
	 */
	@TargetApi(16)
	protected void realseAudioDecoder() { 
		// A failing flush or stop is logged but release is still attempted. The PTS queue is then
		// cleared so stale timestamps are not matched with a later decoder's output.
		try{
			if(mAudioDecoder != null){
				try {
					mAudioDecoder.flush();
					mAudioDecoder.stop();
				} catch (Exception e) {
					LogUtil.e(TAG_MC, e);
				}
				mAudioDecoder.release();
				mAudioDecoder = null;
			}
			
			LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully released media codec instance!!");
			
			if(mAudioPtsQueue != null){
				synchronized(mAudioPtsQueue){
					mAudioPtsQueue.clear();
				}
			}	
		} catch (Exception e){
			LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Exception when clear MediaCodec resource!!");
			LogUtil.e(TAG_MC, e);
		}
	}
	
	@Override
	public void onVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
	}
	
    @Override
    public void onExtraVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
    
    }

	@Override
	public void onAudioData(byte[] audioData, int size) {

	    // Receives decoded PCM from the native player. Data is dropped outside playback states,
	    // when muted, and when size is not positive or exceeds the array.
	    if (mState == PlayerState.IDLE
		    || mState == PlayerState.INITIALIZED
		    || mState == PlayerState.PREPARING
		    || mState == PlayerState.PREPARED
		    || mState == PlayerState.STOPPED) {
            
            LogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr",
                             "onAudioData, voice cannot render because state error : "+ mState);
                             
            return;
        } 
        
	    if (mIsOutputMute) {
	    	
	    	return;
	    }
	    
		if (null == audioData || audioData.length < size || size <= 0) {
			LogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr", "onAudioData, length is error, size: " + size 
			        + ", length: " + (null == audioData ? 0 : audioData.length));
			return;
		}
		
		try {
		    // The native sample rate is read on every call, so a rate change rebuilds the track
		    // before the write. Exceptions are swallowed, including the one thrown when a failed
		    // build left the track null.
		    int nSampleRate = mNativePlayer.getAudioSampleRate(mPlayerID);
		    createAudioTrack(nSampleRate);
		    									
			// Only the first size bytes are valid data, so only those are written.
			synchronized(mAudioTrack) {
				mAudioTrack.write(audioData, 0, size);
			}
        } catch (Exception e) {
        }		    				   
	}
	

	private void createAudioTrack(int nSampleRate) {
		// recreate the track when there is none or the sample rate changed
		if(null == mAudioTrack || mAudioSampleRate != nSampleRate) {
			
			// A non-positive rate leaves the current track and mAudioSampleRate untouched.
			if (nSampleRate <= 0) { // 无效的回调参数容错处理
			    LogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr", "Audio sample rate equal to zero");
			    return;
			}
    		mAudioSampleRate = nSampleRate;
				
			try {
				if(null != mAudioTrack) {
					synchronized (mAudioTrack) {
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
						mAudioTrack = null;
					}
				}
				
				// With MediaCodec audio, stereo is assumed here; the decoded path later compares
				// this against the decoder's channel count. Otherwise the native channel layout
				// decides. For the two values mapped to 5.1 the method throws right after, so the
				// catch logs and no track is built. The value 4 selects mono, and anything else
				// keeps the previous configuration.
				if(mEnableAudioHA){
		        	mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
		        }else{ 	
					long channelLayout = mNativePlayer.getLongParam(mPlayerID, 4);
					if (1551 == channelLayout || 63 == channelLayout) {
						mAudioChannelCfg = AudioFormat.CHANNEL_OUT_5POINT1;
						throw new Exception("Failed to AudioFormat.CHANNEL_OUT_5POINT1!!");
					} else if (4 == channelLayout)  {
						mAudioChannelCfg = AudioFormat.CHANNEL_OUT_MONO;
					}
	        	}
				
				// getMinBufferSize returns ERROR (-1) or ERROR_BAD_VALUE (-2) for parameters the
				// device rejects. Otherwise the minimum also becomes the track's buffer size.
				int nMinAudioBuffer = AudioTrack.getMinBufferSize(mAudioSampleRate, mAudioChannelCfg, AudioFormat.ENCODING_PCM_16BIT);
				if(-2==nMinAudioBuffer || -1==nMinAudioBuffer || nMinAudioBuffer <= 0){
					throw new Exception("Failed to AudioTrack.getMinBufferSize()!!");
				}
				
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						    						mAudioSampleRate,
						    						mAudioChannelCfg,
						    						AudioFormat.ENCODING_PCM_16BIT,
						    						nMinAudioBuffer,	
						    						AudioTrack.MODE_STREAM);
				LogUtil.printTag(FILE_NAME, 0, 40, "MediaPlayerMgr", "Successfully create AudioTrack!!"
						+ " sample-rate="+mAudioSampleRate + ", channel-layout="+mAudioChannelCfg);
				
				synchronized (mAudioTrack) {
					mAudioTrack.play();
				}
			} catch(IllegalArgumentException exrcp) {
			    LogUtil.e("MediaPlayerMgr", exrcp);
			} catch(Exception ep) {
			    LogUtil.e("MediaPlayerMgr", ep);
			}
		}
	}
	
	@Override
	public void onSubtitleData(byte[] bdata, int lenght, int type, byte[] attr, int attrLen) {
	
		// While no text has been stored, the first call only seeds an empty string and drops its
		// payload. Later calls replace the text with the first lenght bytes decoded as UTF-8, and
		// attributes are only logged.
		if (null == mCurrentSubtitleText) {
			mCurrentSubtitleText = "";
			return;
		}
		
		if(attrLen != 0) {
			try {
			    String tempAttr = new String(attr, 0, attrLen, "UTF-8");
				LogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr", "onSubtitleData type:" + type + " attr:" + tempAttr + " attrLen:" + attrLen);
			} catch (UnsupportedEncodingException e) {
			    LogUtil.e("MediaPlayerMgr", e);
			}
		}
		
		synchronized (mCurrentSubtitleText) {
			try {
				mCurrentSubtitleText = new String(bdata, 0, lenght, "UTF-8");
			} catch ( UnsupportedEncodingException e) {
			    LogUtil.e("MediaPlayerMgr", e);
			}
		}
	}

	@Override
	public void onEvent(int event, byte[] msg, long para1, long para2) {

	}

	@Override
	public void onUserData(int nType, byte[] userData, int nLen) {
		
	}
	
	/**
	 * Guess the channel configuration
	 */
	private int guessChannelCfg(){
		// Reads the channel count from mAudioOutFormat: 1, 2 and 6 map to mono, stereo and 5.1.
		// Any other count, or a missing format, falls back to stereo. onAudioStreamData compares
		// the result with mAudioChannelCfg to decide whether to rebuild the track.
		int tmpChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
		try{
			int channelCnt = mAudioOutFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			if(1 == channelCnt){
				tmpChannelCfg = AudioFormat.CHANNEL_OUT_MONO;
			} else if(2==channelCnt) {
				tmpChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
			} else if(6 == channelCnt) {
				tmpChannelCfg = AudioFormat.CHANNEL_OUT_5POINT1;
			} else  {
				throw new Exception("Unexpected channel count!!");
			} 
		} catch(Exception e){
			LogUtil.e(TAG_MC, e);
			tmpChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
		}
		
		return tmpChannelCfg;
	}
	
	/**
	 * Create audio render
	 */
	@TargetApi(16)
	private void createAudioRenderV2(){
		// Builds the track from the decoder's reported sample rate and channel count, not from the
		// native player's values. Without an output format it returns and no decoded audio is
		// written.
		if(mAudioOutFormat == null){
			LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[Audio]Empty output format!!");
			return;
		}
		
		try{
			if(null != mAudioTrack) {
				synchronized (mAudioTrack) {
					mAudioTrack.flush();
					mAudioTrack.stop();
					mAudioTrack.release();
					mAudioTrack = null;
				}
			}
			
			mAudioSampleRate = mAudioOutFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			int channelCnt = mAudioOutFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
			if(1 == channelCnt){
				mAudioChannelCfg = AudioFormat.CHANNEL_OUT_MONO;
			} else if(2==channelCnt) {
				mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
			} else if(6 == channelCnt) {
				mAudioChannelCfg = AudioFormat.CHANNEL_OUT_5POINT1;
			} else  {
				throw new Exception("Unexpected channel count!!");
			} 
				
			int nMinAudioBuffer = AudioTrack.getMinBufferSize(mAudioSampleRate, mAudioChannelCfg, AudioFormat.ENCODING_PCM_16BIT);
			if(-2==nMinAudioBuffer || -1==nMinAudioBuffer){
				throw new Exception("Failed to AudioTrack.getMinBufferSize()!!");
			}
				
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						    						mAudioSampleRate,
						    						mAudioChannelCfg,
						    						AudioFormat.ENCODING_PCM_16BIT,
						    						nMinAudioBuffer,	
						    						AudioTrack.MODE_STREAM);
			
			LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully create AudioTrack!!"
						+ " sample-rate="+mAudioSampleRate + ", channel-layout="+mAudioChannelCfg);
				
			synchronized (mAudioTrack) {
				mAudioTrack.play();
			}
		} catch(Exception exp){
			// Any failure, including an unsupported channel count, marks the audio path failed and
			// posts AUDIO_DECODER_ERR, which tears playback down on the handler's thread.
			LogUtil.e(TAG_MC, exp);
			mIsAudioOnError = true;
			Message rcvMsg = new Message();
			rcvMsg.what = AUDIO_DECODER_ERR;
			rcvMsg.arg1 = 57;
			rcvMsg.arg2 = 11;
			mAudioErrHandler.sendMessage(rcvMsg);
		}
	}

	@TargetApi(16)
	@Override
	public int onAudioStreamData(byte[] buffer, int offset, int size,
			long pts, int inputStreamFlag, int currentMs) {
		// Called for each compressed audio frame. Each call queues at most one input buffer and
		// dequeues at most one output buffer, so output lags input and the PTS queue holds the
		// timestamps in between. The method returns -1 only when decoder creation fails or input
		// timeouts are exhausted; other failures go through the handler and still return 0.
		if (mState == PlayerState.IDLE
		    || mState == PlayerState.INITIALIZED
		    || mState == PlayerState.PREPARING
		    || mState == PlayerState.PREPARED
		    || mState == PlayerState.STOPPED) {
            
            LogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr",
                             "onAudioData, voice cannot render because state error : "+ mState);
                             
            return 0;
        }
    	
		if (mIsAudioOnError){
			LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Dealing with decoder errors, skip audio data...");
        	return 0;
        }
		
		try {
			// The decoder is created lazily here, which covers AAC when the attempt in initDecoder
			// failed.
			if (mAudioDecoder == null){
				if(!createAudioDecoder()){
		        	mIsAudioOnError = true;
		        	Message rcvMsg = new Message();
					rcvMsg.what = AUDIO_DECODER_ERR;
					rcvMsg.arg1 = 58;
					rcvMsg.arg2 = 2;
					mAudioErrHandler.sendMessage(rcvMsg);
					return -1;
		        }
			}
	
	        // Retries until an input buffer is obtained, the player is stopped, or the timeout
	        // count reaches MAX_INPUT_TIMEOUT.
	        while (true){
		        //copy bistream into input buffer.
	        	int inBufferIndex = -1;
	        	int BUFFER_FLAG = 0;
	        	
	        	//pass corresponding flags to audio decoder 
	        	if ((inputStreamFlag & 1) != 0){
	        		// Native flag bit 1 becomes MediaCodec flag 1 (BUFFER_FLAG_SYNC_FRAME), and
	        		// bit 4 becomes flag 2 (BUFFER_FLAG_CODEC_CONFIG).
	        		BUFFER_FLAG |= 1;
				}
	        	if ((inputStreamFlag & 4) != 0){
	        		BUFFER_FLAG |= 2;
				}
	        	
	        	// Bit 0x10 marks a resync. After the first frame it resets both timeout counters,
	        	// drops pending timestamps and flushes the decoder, so output from before the jump
	        	// is discarded.
	        	if ((inputStreamFlag & 0x10) != 0 && !mIsFirstAudioFrame){
					LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[audio]Re-SyncFrame is coming!!");
					
					mAudioInBufferTimeoutCount = 0;
					mAudioOutBufferTimeoutCount = 0;
					//Dequeue all PTS
					if(mAudioPtsQueue != null){
		        		synchronized (mAudioPtsQueue){
		        			mAudioPtsQueue.clear();
		        		}
		        	}
					
					//Flush MediaCodec
					if (mAudioDecoder != null){
						mAudioDecoder.flush();
					}
				}
	        	
	        	if(mAudioDecoder != null){
	        		inBufferIndex = mAudioDecoder.dequeueInputBuffer(mAudioInBufferTimeoutUs);
	        	} 
		        if (inBufferIndex >= 0){
		        	mAudioInBufferTimeoutCount = 0;
		        	LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, 
		        			"[audio][input]bufferIndex:" + inBufferIndex + ", size:" + size + ", PTS:" + pts + ", flag:" + BUFFER_FLAG + ", inputStreamFlag:" + inputStreamFlag);
		        	
		            ByteBuffer buf = mAudioInputBuffers[inBufferIndex];
		            buf.clear();
		            // put throws BufferOverflowException when size exceeds the buffer's capacity;
		            // the handler below catches it.
		            buf.put(buffer, offset, size);
	        		// Timestamps are kept sorted, so the head is the smallest pending input PTS;
	        		// it is used when the decoder reports 0.
	        		synchronized (mAudioPtsQueue) {
	        			mAudioPtsQueue.add(Long.valueOf(pts));
						Collections.sort(mAudioPtsQueue);
					}
	        		
		            mAudioDecoder.queueInputBuffer(inBufferIndex, 0, size, pts, BUFFER_FLAG);
		            
		            if (mIsFirstAudioFrame){
	            		mIsFirstAudioFrame = false;
	        		} 
		            
		            break;
		        } else {
		        	LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[audio]invalid inputBufferIndex=" + inBufferIndex);
		        	mAudioInBufferTimeoutCount++;
			        //Adjust input-buffer timeout value
			        if(mAudioInBufferTimeoutCount <= MAX_INPUT_TIMEOUT/2){
			        	// For example, with MAX_INPUT_TIMEOUT = 10, failures 1 to 5 wait 10 ms and
			        	// failures 6 to 9 wait 200 ms. The 10th marks the decoder failed and
			        	// returns -1.
			        	mAudioInBufferTimeoutUs = 10000;
			        }else if(mAudioInBufferTimeoutCount >= MAX_INPUT_TIMEOUT){
			        	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[audio]Too many intput buffer timeout!! val="+mAudioInBufferTimeoutCount);
		        		mIsAudioOnError = true;
			        	Message rcvMsg = new Message();
						rcvMsg.what = AUDIO_DECODER_ERR;
						rcvMsg.arg1 = 58;
						rcvMsg.arg2 = 8;
						mAudioErrHandler.sendMessage(rcvMsg);
			        	return -1;
			        } else {
			        	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[audio]To increase input buffer timeout");
			        	mAudioInBufferTimeoutUs = 200000;
			        }
		        }
	        	
	        	//If Player has been stopped
		        if (mState == PlayerState.STOPPED){
		        	// Leaves the loop if the player was stopped meanwhile. No input was queued in
		        	// that case, but the output dequeue below still runs.
		        	break;
		        }
	        }
	        
	        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	        int outBufferIndex = mAudioDecoder.dequeueOutputBuffer(info, mAudioOutBufferTimeoutUs);
	        if (outBufferIndex >= 0){
	        	mAudioOutBufferTimeoutCount = 0;
	        	LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[audio][output]bufferIndex:" + outBufferIndex + ", timestamp:"
	        					+ info.presentationTimeUs + ", size:" + info.size + ", flag:" + info.flags);
	        	//buffer --> sound data
	        	Boolean bRender = false;
	        	// A PTS of 0 after the first frame is replaced by the smallest pending input
	        	// timestamp. If none is pending, the frame is rendered without asking the native
	        	// player.
	        	long ptsVal = info.presentationTimeUs;
	        	if (0 == ptsVal && !mIsFirstAudioFrame){
	        		synchronized (mAudioPtsQueue) {
		        		if (!mAudioPtsQueue.isEmpty()){
		        			ptsVal = mAudioPtsQueue.get(0).longValue();
		        			LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[audio]To use input DTS as callback PTS... val="+ptsVal);
		        		} else {
		        			bRender = true;
		        		}
					}
	        	} 
	        	
	        	//audio time stamp info callback, judge whether output 
	        	if (!bRender){
	        		// The native player decides from the PTS and currentMs whether this frame
	        		// should be heard. Only a return of 0 renders it; otherwise the buffer is
	        		// released without being written.
	        		int onAudioOutRst = mNativePlayer.onAudioFrameOutput(mPlayerID, ptsVal, currentMs);
		        	if (onAudioOutRst == 0){
		        		bRender = true;
		        	}
	        	}
	        	
	        	if (bRender){
	        		// Rebuilds the track when none exists or the decoder's channel count no longer
	        		// matches, for example a stream switching from 2 to 6 channels.
	        		if (null == mAudioTrack || mAudioChannelCfg != guessChannelCfg()){
	        			createAudioRenderV2();
	        		} 
	        		
	        		if (null != mAudioTrack){
		        		ByteBuffer[] audioOutputBuffers = mAudioDecoder.getOutputBuffers();
			            ByteBuffer renderOutBuffer = audioOutputBuffers[outBufferIndex];
			            
			            
			            // Grow-only copy buffer. For example, a 4096-byte output after a 2048-byte
			            // buffer allocates 4096 bytes, and later smaller outputs reuse it.
			            if (mAudioDataSize < info.size){
			            	mAudioDataFrame = null;
			            	mAudioDataFrame = new byte[info.size];
			            	mAudioDataSize = info.size;
			            }
			            
			            // Muted output is still decoded and released, which keeps the decoder and
			            // PTS queue moving; it just is not written.
			            if (info.size > 0 && mAudioDataFrame != null && !mIsOutputMute){
			            	renderOutBuffer.get(mAudioDataFrame, 0, info.size);
				          	mAudioTrack.write(mAudioDataFrame, 0, info.size);		  
			            }
	        		}
	        	} 
		        // Every dequeued output releases its buffer and drops one queued PTS, keeping the
		        // queue close to one entry per frame in flight.
		        mAudioDecoder.releaseOutputBuffer(outBufferIndex, false);
		        synchronized(mAudioPtsQueue){
		        	if (!mAudioPtsQueue.isEmpty()){
		        		mAudioPtsQueue.remove(0);
		        	}
		        }
	        } else if (MediaCodec.INFO_TRY_AGAIN_LATER == outBufferIndex){
        		mAudioOutBufferTimeoutCount++;
	        	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[audio][DecoderOut] msg=MediaCodec.INFO_TRY_AGAIN_LATER... count="
	        						+ mAudioOutBufferTimeoutCount);
	        	
	        	//Adjust Output-buffer timeout value
	        	if(mAudioOutBufferTimeoutCount <= MAX_OUTPUT_TIMEOUT/2){
		        	// Same escalation as on the input side, except that a count reaching
		        	// MAX_OUTPUT_TIMEOUT only posts the error and the method still returns 0.
		        	mAudioOutBufferTimeoutUs = 10000;
		        }else if(mAudioOutBufferTimeoutCount< MAX_OUTPUT_TIMEOUT){
		        	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[audio]To increase output buffer timeout");
		        	mAudioOutBufferTimeoutUs = 200000;
		        }else{
		        	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[audio]Too many output buffer timeout!! val="+mAudioOutBufferTimeoutCount);
		        	mIsAudioOnError = true;
		        	Message rcvMsg = new Message();
					rcvMsg.what = AUDIO_DECODER_ERR;
					rcvMsg.arg1 = 58;
					rcvMsg.arg2 = 9;
					mAudioErrHandler.sendMessage(rcvMsg);
		        }
	        } else if (outBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
	        	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[audio][DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
	        } else if (outBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {  
	        	// The new format is stored for createAudioRenderV2 and guessChannelCfg, and the
	        	// track is rebuilt on the next rendered frame.
	        	mAudioOutFormat = mAudioDecoder.getOutputFormat();  
	        	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[audio][DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:"+mAudioOutFormat); 
	        } else {
	        	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[audio][DecoderOut] unknown msg="+outBufferIndex);
	        }
		}catch(BufferOverflowException e){
			LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[audio]BufferOverflowException!! audioStreamSize="+size);
			LogUtil.e(TAG_MC, e);
			mIsAudioOnError = true;
			
			Message rcvMsg = new Message();
			rcvMsg.what = AUDIO_DECODER_ERR;
			rcvMsg.arg1 = 58;
			rcvMsg.arg2 = 4;
			mAudioErrHandler.sendMessage(rcvMsg);
		}catch(IllegalStateException e){
			LogUtil.e(TAG_MC, e);
			mIsAudioOnError = true;
			
			// If the failure happens before any frame was queued, the decoder is released here at
			// once; otherwise it is left for the reset run by the handler.
			if(mIsFirstAudioFrame && (mAudioDecoder != null)){
				LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[audio]Try to stop&release decoder immediately! God bless me...");
	         	mAudioDecoder.stop(); //stop driver
	         	mAudioDecoder.release(); //release
	         	mAudioDecoder = null; //delete from memory
			}
			
			Message rcvMsg = new Message();
			rcvMsg.what = AUDIO_DECODER_ERR;
			rcvMsg.arg1 = 57;
			rcvMsg.arg2 = 5;
			mAudioErrHandler.sendMessage(rcvMsg);
		}catch(UnsupportedOperationException e){
			LogUtil.e(TAG_MC, e);
			mIsAudioOnError = true;
			
			Message rcvMsg = new Message();
			rcvMsg.what = AUDIO_DECODER_ERR;
			rcvMsg.arg1 = 57;
			rcvMsg.arg2 = 7;
			mAudioErrHandler.sendMessage(rcvMsg);
		}catch(IllegalArgumentException e){
			LogUtil.e(TAG_MC, e);
			mIsAudioOnError = true;
			
			Message rcvMsg = new Message();
			rcvMsg.what = AUDIO_DECODER_ERR;
			rcvMsg.arg1 = 57;
			rcvMsg.arg2 = 6;
			mAudioErrHandler.sendMessage(rcvMsg);
		}catch(Exception e){
			LogUtil.e(TAG_MC, e);
			mIsAudioOnError = true;
			
			Message rcvMsg = new Message();
			rcvMsg.what = AUDIO_DECODER_ERR;
			rcvMsg.arg1 = 58;
			rcvMsg.arg2 = 1;
			mAudioErrHandler.sendMessage(rcvMsg);
		}
		
		return 0;
	}

	@Override
	public int onVideoStreamDataV2(byte[] buffer, int offset, int size, long pts,
			long dts, int frameFlag, int currentMs) {
		//Video data should not be sent to this decoder type
		return 0;
	}
	
	/**
	 * check whether current device supports a particular codec
	 */
	public static boolean isCodecSupported(String mime){
		// Looks up MediaCodecList and MediaCodecInfo by reflection and scans each codec's
		// supported types for a case-insensitive match, stopping at the first hit. Any reflection
		// or lookup error yields false.
		boolean bCodecSupported = false;
		
		try{
		    int	codecCount = 0;
		    Method getCodecCountMethod = null;
		    Method getCodecInfoAtMethod = null;
		    Object codecInfo = null;
		    Method getSupportedTypesMethod = null;
		    String[] types = new String[]{};
		    
		    Class<?> mediaCodecListClass = Class.forName("android.media.MediaCodecList"); 
		    getCodecCountMethod = mediaCodecListClass.getDeclaredMethod("getCodecCount");
		    getCodecInfoAtMethod = mediaCodecListClass.getDeclaredMethod("getCodecInfoAt", int.class);
		        
		    Class<?> mediaCodecInfoClass = Class.forName("android.media.MediaCodecInfo"); 
		    getSupportedTypesMethod = mediaCodecInfoClass.getDeclaredMethod("getSupportedTypes");
		    
		    codecCount = (Integer)getCodecCountMethod.invoke(null);
		    
			for (int i = 0; (i < codecCount) && !bCodecSupported; i++) {
				codecInfo = getCodecInfoAtMethod.invoke(null, i);
				types = (String[]) getSupportedTypesMethod.invoke(codecInfo);
				
				for (String type : types) {
					if (type.equalsIgnoreCase(mime)) {
						bCodecSupported = true;
						break;
					}
				}
			}      
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return bCodecSupported;
	}

	/**
	 * 设置输出静音
	 * @param isOutputMute false 可以输出有声； true 输出静音。
	 */
	@Override
	public void setOutputMute(boolean isOutputMute) {
	    
	    LogUtil.printTag(FILE_NAME, 0, 40, "MediaPlayerMgr", "setOutputMute: " + isOutputMute);
	    // The flag is read on every audio callback, so it takes effect from the next frame on both
	    // the PCM path and the MediaCodec path.
	    mIsOutputMute = isOutputMute;
	}

	@Override
	public void setLoopback(boolean enable) {
		// Passed to the native player as extra parameter 17, with 1 for on and 0 for off.
		mNativePlayer.setExtraParameters(mPlayerID, 17, enable?1:0, 0);
	}

    private boolean isDolbyAudioProcessingConnected = false;
	public void releaseDolbyAudioProcessing() {
	}

	/**
	 * Logs a fixed message under the Dolby tag, then the exception under the MediaCodec tag.
	 */
	private void handleIllegalStateException(Exception e) {
        LogUtil.printTag(FILE_NAME, 0, 10, TAG_DOLBY, "Dolby Audio Processing has a wrong state");
        LogUtil.e(TAG_MC, e);
    }
    
    private void handleIllegalArgumentException(Exception e) {
        LogUtil.printTag(FILE_NAME, 0, 10, TAG_DOLBY, "One of the passed arguments is invalid");
        LogUtil.e(TAG_MC, e);
    }
    
    private void handleRuntimeException(Exception e) {
        LogUtil.printTag(FILE_NAME, 0, 10, TAG_DOLBY, "Internal error occured in Dolby Audio Processing");
        LogUtil.e(TAG_MC, e);
    }
}
