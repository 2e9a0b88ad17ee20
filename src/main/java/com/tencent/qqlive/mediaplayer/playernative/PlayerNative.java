/*
 * Binds Java to the native player core. A static initializer loads the codec and core libraries
 * for the CPU, then may add a hardware decoder library. A single instance, created on first use,
 * checks that the core's version matches the Java side. Callers get a player ID from InitPlayer or
 * a capture ID from InitImageCapture, drive the core through the native methods with that ID, and
 * release it with unInitPlayer or stopCaptureImageByID. The private on* methods pass data, events
 * and capture results to the callback or listener stored under the same ID in the two
 * SparseArrays, and small helpers supply logging, CPU usage and network state.
 */
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.screenshot.IPlayerImageCapture.CaptureMediaImageListener;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PlayerNative {
	private static final String FILE_NAME = "PlayerNative.java";

	private static final String TAG = "MediaPlayerMgr";
	
	public static final int PLAYER_LIVE = 1;
	public static final int PLAYER_VOD = 2;
	public static final int PLAYER_LOCAL = 3;
	public static final int PLAYER_EXTERNL_URL = 4;
	
	/**
	 * DECODER_MODE_NUM counts the four modes numbered 0 to 3 and is not a mode itself, while
	 * DECODER_MODE_NULL marks that no mode is set.
	 */
	public static final int DECODER_MODE_NULL = -1;
	public static final int DECODER_MODE_FFMPEG = 0;
	public static final int DECODER_MODE_OPENMAX = 1;
	public static final int DECODER_MODE_MEDIACODEC = 2;
	public static final int DECODER_MODE_STAGEFRIGHT = 3;
	public static final int DECODER_MODE_NUM = 4;
	
	public static final int AV_CODEC_FORMAT_NULL = -1;	
	public static final int AV_CODEC_FORMAT_H264 = 1;
	public static final int AV_CODEC_FORMAT_MPEG4 = 2;
	public static final int AV_CODEC_FORMAT_HEVC = 3;
	public static final int AV_CODEC_FORMAT_MPEG2VIDEO = 4;
	
	public static final int AV_CODEC_FORMAT_RV10 = 30;
	public static final int AV_CODEC_FORMAT_RV20 = 31;
	public static final int AV_CODEC_FORMAT_RV30 = 32;
	public static final int AV_CODEC_FORMAT_RV40 = 33;
	
	public static final int AV_CODEC_FORMAT_WMV1 = 40;
	public static final int AV_CODEC_FORMAT_WMV2 = 41;
	public static final int AV_CODEC_FORMAT_WMV3 = 42;
	public static final int AV_CODEC_FORMAT_VC1 = 43;
	
	public static final int AV_CODEC_FORMAT_AAC = 101;
	public static final int AV_CODEC_FORMAT_AAC_LATM = 102;
	public static final int AV_CODEC_FORMAT_AC3 = 103;
	public static final int AV_CODEC_FORMAT_EAC3 = 104;
	public static final int AV_CODEC_FORMAT_AMR_NB = 105;
	public static final int AV_CODEC_FORMAT_AMR_WB = 106;
	
	/**
	 * Packet flags are separate bits, so they can be combined with OR; a keyframe that also
	 * carries sps and pps is 0x0001 | 0x0004 = 0x0005.
	 */
	public static final int AV_PKT_FLAG_KEY      = 0x0001; ///< The packet contains a keyframe
	public static final int AV_PKT_FLAG_CONFIG   = (1 << 2); ///< The packet contains sps pps info
	public static final int AV_PKT_FLAG_RESYNCFRAME = 1 << 4; ///< Resync Frame for HEVC
	public static final int AV_PKT_FLAG_NEW_SLICE = (1 << 5); ///< New slice for HEVC
	public static final int AV_PKT_FLAG_LOOP_AGAIN = (1 << 6); ///< notify to decoder player loop again
	public static final int AV_PKT_FLAG_BOUNDARY = (1 << 7); ///< boundary, for multi-channel audio, notify segment of multi-channel data 
	public static final int AV_PKT_FLAG_EOS = (1 << 8); ////< EOS
	
	/**
	 * One bit per speaker position; the layouts below are OR-combinations of these bits.
	 */
	public static final long AV_CH_FRONT_LEFT = 0x00000001L;
	public static final long AV_CH_FRONT_RIGHT = 0x00000002L;
	public static final long AV_CH_FRONT_CENTER = 0x00000004L;
	public static final long AV_CH_LOW_FREQUENCY = 0x00000008L;
	public static final long AV_CH_BACK_LEFT = 0x00000010L;
	public static final long AV_CH_BACK_RIGHT = 0x00000020L;
	public static final long AV_CH_FRONT_LEFT_OF_CENTER = 0x00000040L;
	public static final long AV_CH_FRONT_RIGHT_OF_CENTER = 0x00000080L;
	public static final long AV_CH_BACK_CENTER = 0x00000100L;
	public static final long AV_CH_SIDE_LEFT = 0x00000200L;
	public static final long AV_CH_SIDE_RIGHT = 0x00000400L;
	
	/** < 1.0 */
	public static final long AV_CH_LAYOUT_MONO = (AV_CH_FRONT_CENTER);
	
	/** < 2.0 */
	public static final long AV_CH_LAYOUT_STEREO = (AV_CH_FRONT_LEFT | AV_CH_FRONT_RIGHT);
	
	/** < 3.0 */
	public static final long AV_CH_LAYOUT_SURROUND = (AV_CH_FRONT_LEFT | AV_CH_FRONT_RIGHT | AV_CH_FRONT_CENTER);
	
	/**
	 * Worked value: SURROUND is 0x1 | 0x2 | 0x4 = 0x7, so 5POINT0 is 0x7 | 0x200 | 0x400 = 0x607,
	 * 5POINT1 adds LOW_FREQUENCY for 0x60F, and 6POINT1 adds BACK_CENTER for 0x70F.
	 */
	public static final long AV_CH_LAYOUT_5POINT0 = (AV_CH_LAYOUT_SURROUND | AV_CH_SIDE_LEFT | AV_CH_SIDE_RIGHT);
	
	/**
	 * The _BACK layouts use the back pair instead of the side pair: 0x7 | 0x10 | 0x20 = 0x37, and
	 * with LOW_FREQUENCY added 0x3F.
	 */
	public static final long AV_CH_LAYOUT_5POINT0_BACK = (AV_CH_LAYOUT_SURROUND | AV_CH_BACK_LEFT | AV_CH_BACK_RIGHT);
	
	public static final long AV_CH_LAYOUT_5POINT1 = (AV_CH_LAYOUT_5POINT0 | AV_CH_LOW_FREQUENCY);
	
	public static final long AV_CH_LAYOUT_5POINT1_BACK = (AV_CH_LAYOUT_5POINT0_BACK | AV_CH_LOW_FREQUENCY);

	public static final long AV_CH_LAYOUT_6POINT1 = (AV_CH_LAYOUT_5POINT1 | AV_CH_BACK_CENTER);

	public static final int ANDROID_CH_LAYOUT_6POINT1 = 121888;
	
	/**
	 * IDs for the paramID argument of getIntParam, getLongParam and setExtraParameters.
	 */
	public static final int PARAM_ID_BUFFER_MIN_WAITTIME = 1;
	public static final int PARAM_ID_BUFFER_MAX_WAITTIME = 2;
	public static final int PARAM_ID_BUSINESS_IDENTIFIER = 3;
	public static final int PARAM_ID_CHANNEL_LAYOUT = 4;
	public static final int PARAM_ID_PERMISSION_DURATION = 5;
	public static final int PARAM_ID_MAX_PRIMARY_URL_RETYR_TIMES = 6;
	public static final int PARAM_ID_MAX_BAK_URL_RETRY_TIMES = 7;
	public static final int PARAM_ID_MAX_RETRY_TIMES_ONCE = 8;
	public static final int PARAM_ID_VIDEO_CODEC_FORMAT = 9;
	public static final int PARAM_ID_AUDIO_CODEC_FORMAT = 10;
	public static final int PARAM_ID_CHANNEL_COUNT = 11;
	public static final int PARAM_ID_ENABLE_AUDIO_HA = 12;
	public static final int PARAM_ID_PRELOAD_BUFFER_SIZE = 13;
	public static final int PARAM_ID_PACKET_BUFFER_SIZE = 14;
	public static final int PARAM_ID_VIDEO_WIDTH = 15;
	public static final int PARAM_ID_VIDEO_HEIGHT = 16;
	public static final int PARAM_ID_ENABLE_LOOP_PLAYBACK = 17;
	public static final int PARAM_ID_THREAD_COUNT = 18;
	public static final int PARAM_ID_MAX_CODEC_ERR = 19;
	public static final int PARAM_ID_MAX_PACKET_READING_COST = 20;
	public static final int PARAM_ID_MIN_BUFFER_SIZE_FOR_SEEKING = 21;
	public static final int PARAM_ID_ENABLE_COVER_FRAME = 22; ///< answer if need cover frame

	public static final int AVSYNC_SKIP_NONE = 0;
	public static final int AVSYNC_SKIP_FRAME = 1;
	public static final int AVSYNC_SKIP_GOP = 2;
	
	/**
	 * Seek modes take the separate bit values 1, 2 and 4.
	 */
	public static final int SEEK_MODE_FILEPOSITION = 1;
	public static final int SEEK_MODE_TIMESTAMP = 2;
	public static final int SEEK_MODE_PERCENT = 4;
	
	/**
	 * Event IDs 0 to 12 report state and progress, and IDs 50 to 59 report failures.
	 */
	public static final int EV_PLAYER_PREPARED = 0;   ///< 播放器准备完成消息
	public static final int EV_PLAYER_COMPLETED = 1;  ///< 播放器结束消息
	public static final int EV_PLAYER_SEEK_COMPLETED = 2; ///< 播放器拖动完成消息
	public static final int EV_PLAYER_SIZE_CHANGE = 3;///<size changed (video width, video height)
	public static final int EV_PLAYER_INFO = 4; ///< 播放器信息消息
	public static final int EV_PLAYER_BUFFER_PERCENT = 5; ///< 缓冲百分比消息
	public static final int EV_PLAYER_START_BUFFERING = 6;  ///< 开始缓冲消息
	public static final int EV_PLAYER_ENDOF_BUFFERING = 7; ///< 结束缓冲消息
	public static final int EV_PLAYER_NOMORE_DATA = 8; ///< 播放器没有下一个了
	public static final int EV_PLAYER_REDIRECT_ADDR = 9; ///< redirect address
	public static final int EV_PLAYER_PERISSION_TIMEOUT = 10;///<permission timeout	
	public static final int EV_PLAYER_RETRY_CONNECT = 11; ///<retry connect 
	public static final int EV_PLAYER_TCP_CONNECT_TIME = 12;///<connect time
	
	public static final int EV_PLAYER_ERR_UNKNOW = 50;
	public static final int EV_PLAYER_URL_ERROR = 51;        ///< 位址出错
	public static final int EV_PLAYER_NET_ERROR = 52;
	public static final int EV_PLAYER_OPEN_FAILED = 53;        ///<open failed
	public static final int EV_PLAYER_ERR_TIMEOUT = 54;	      ///<read timeout	
	public static final int EV_PLAYER_HW_DEC_FAIL = 55; ///<hw decoding failure, but no exit
	public static final int EV_PLAYER_STREAM_ERR = 56; ///<stream error
	public static final int EV_PLAYER_MEDIACODEC_RETRY = 57;///<notify mediacodec no recognition
	public static final int EV_PLAYER_MEDIACODEC_FATAL = 58; ///<notify mediacodec fatal error
	public static final int EV_PLAYER_AUDIO_HW_FATAL = 59; ///<notify audio decoding failed or not support
	
	public static final int AV_MAX_HWCODEC_ERROR = 3;
	
	/**
	 * Values for the dataType argument of getUserData and onUserData; H.264 and HEVC parameter
	 * sets have IDs of their own.
	 */
	public static final int USER_DATA_SPS = 1; ///<sps
	public static final int USER_DATA_PPS = 2; ///<pps
	public static final int USER_DATA_AudioSpecificConfig = 4; ///<aac AudioSpecificConfig
	public static final int USER_DATA_HEVC_VPS = 5; ///<hevc vps
	public static final int USER_DATA_HEVC_SPS = 6; ///<hevc sps
	public static final int USER_DATA_HEVC_PPS = 7; ///<hevc pps

	/**
	 * Written only by the static initializer and true only once a hardware decoder library has
	 * loaded; read through isCanTryHwDec.
	 */
	private static boolean isCanTryHWDec = false;
	
	/**
	 * Created in the constructor and read by getCPUUsing.
	 */
	private VcSystemInfo sysInfo = null;
	/**
	 * Application context, assigned only after the version check passes; the device-info thread
	 * and the network helpers read it.
	 */
	private Context mContext = null;
	
	/**
	 * Maps a player ID to its callback. InitPlayer and updateCallBack fill it, unInitPlayer
	 * empties it, and each playback route looks up its ID here.
	 */
	private SparseArray<IPlayerNativeCallBack> cbArray = null;
	/**
	 * Maps a capture ID to its listener; an entry lasts from InitImageCapture until a capture
	 * result arrives or stopCaptureImageByID removes it.
	 */
	private SparseArray<CaptureMediaImageListener> cpLisArray = null;

    static {
    	boolean hasLoadPlayerCoreSucceed = false;  ///只要有个 player_core_xxx 加载失败，就视为失败

    	// Any Throwable raised while loading, such as UnsatisfiedLinkError, is caught so the class
    	// still initialises; the failure is then reported through isLoadPlayerCoreSucceed.
    	try {
      	  boolean bTxCodecRet = false;
      	  boolean bPlayerCoreRet = false;
      	  // The config switch forces the player_core_c libraries on any CPU. Otherwise
      	  // getCpuArchitecture picks the set: 1 loads the x86 names, 2 the mips names, 6 or more
      	  // the neon names, and any other value falls back to player_core_c.
      	  if(MediaPlayerConfig.PlayerConfig.player_use_C_Version){
      		 bTxCodecRet = UpdateLibHelper.LoadLibrary("player_core_c", "libTxCodec.so");
      		 bPlayerCoreRet = UpdateLibHelper.LoadLibrary("player_core_c", "libPlayerCore.so");
      	  }else{
      		if(VcSystemInfo.getCpuArchitecture() == 1){
        		 bTxCodecRet = UpdateLibHelper.LoadLibrary("player_core_x86", "libTxCodec_x86.so");
        		 bPlayerCoreRet = UpdateLibHelper.LoadLibrary("player_core_x86", "libPlayerCore_x86.so");
        	  }else if(VcSystemInfo.getCpuArchitecture() == 2){
        		 bTxCodecRet = UpdateLibHelper.LoadLibrary("player_core_mips", "libTxCodec_mips.so");
        		 bPlayerCoreRet = UpdateLibHelper.LoadLibrary("player_core_mips", "libPlayerCore_mips.so");
        	  }else if(VcSystemInfo.getCpuArchitecture() >= 6){
      		 bTxCodecRet = UpdateLibHelper.LoadLibrary("player_core_neon", "libTxCodec_neon.so");
      		 bPlayerCoreRet = UpdateLibHelper.LoadLibrary("player_core_neon", "libPlayerCore_neon.so");
        	  }else{
        		 bTxCodecRet = UpdateLibHelper.LoadLibrary("player_core_c", "libTxCodec.so");
        		 bPlayerCoreRet = UpdateLibHelper.LoadLibrary("player_core_c", "libPlayerCore.so");
        	  }
          }
          // Both libraries must load; if one returns true and the other false, loading still
          // counts as failed.
          if (bTxCodecRet && bPlayerCoreRet) {
        	  hasLoadPlayerCoreSucceed = true;
          } else {
        	  hasLoadPlayerCoreSucceed = false;
        	  LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Load player so failed!");
          }
      } catch ( Throwable ex) {
    	  hasLoadPlayerCoreSucceed = false;
    	  LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Load player so error:" + ex.toString());
      }

    	/**
    	 * 只有player_core_xxx加载成功后，才会尝试去加载HWDec
    	 */
    	if(hasLoadPlayerCoreSucceed){
			try {
				boolean hasLoadHWDecSucceed = false;

		    	// Only architecture values of 6 or more get a hardware decoder, and only the OS
		    	// version ints 9, 14, 16 and 17 have a library. Any other value leaves
		    	// hasLoadHWDecSucceed false, which is logged as a load failure.
		    	if(VcSystemInfo.getCpuArchitecture() >= 6){
		    		int nOSVerInt = VcSystemInfo.getOsVerInt();
		    		Log.d("unity", "nOSVerInt: "+nOSVerInt);
		    		if(nOSVerInt == 9){
		    			hasLoadHWDecSucceed = UpdateLibHelper.LoadLibrary("omx_hw_dec_9", "libHWDec9.so");
		    		}else if(nOSVerInt == 14){
		    			hasLoadHWDecSucceed = UpdateLibHelper.LoadLibrary("omx_hw_dec_14", "libHWDec14.so");
		        	}else if(nOSVerInt == 16){
		        		hasLoadHWDecSucceed = UpdateLibHelper.LoadLibrary("omx_hw_dec_16", "libHWDec16.so");
		        	}else if(nOSVerInt == 17){
		        		hasLoadHWDecSucceed = UpdateLibHelper.LoadLibrary("omx_hw_dec_17", "libHWDec17.so");
		        	}
		    	}

				if (hasLoadHWDecSucceed) {
					isCanTryHWDec = true;
				} else {
					LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Load HWDec so failed:");
					isCanTryHWDec = false;
				}
			} catch (Throwable e) {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, "Load HWDec so error:" + e.toString());
				isCanTryHWDec = false;
			}
    	}
    	// The field is declared further down. A plain assignment to it is legal here, and because
    	// its declaration has no initializer, this value is the one the class keeps.
    	isLoadPlayerCoreSucceed = hasLoadPlayerCoreSucceed;
}
	
    /**
     * Native allocator of player IDs; InitPlayer wraps it.
     */
    public native int applyPlayerID(int avFormat, boolean isOnlyAudio);
    /**
     * Stores cb under the ID returned by the core so that routed data and events for that ID reach
     * it; the same ID must be passed to every later native call for this player.
     */
    public int InitPlayer(IPlayerNativeCallBack cb, int avFormat, boolean isOnlyAudio) {
    	int playID = applyPlayerID(avFormat, isOnlyAudio);
    	cbArray.put(playID, cb);
    	return playID;
    }

    /**
     * Replaces the callback for an existing player ID, so routed data goes to icb from here on.
     */
    public void updateCallBack(int playerID, IPlayerNativeCallBack icb) {
    	cbArray.delete(playerID);
    	cbArray.put(playerID, icb);
    }

    /**
     * Drops only the Java callback. Routes for this ID then find nothing, and the ones that log do
     * so instead of forwarding.
     */
    public void unInitPlayer(int playID){
    	cbArray.delete(playID);
    }
    
    public native int applyCaptureImageID(String url, int avFormat);
    /**
     * A negative captureID means the core refused the request, so no listener is stored and the
     * caller gets the negative value back.
     */
    public int InitImageCapture(CaptureMediaImageListener lis, String url, int avFormat) {
    	int captureID = applyCaptureImageID(url, avFormat);
    	if (captureID >= 0) {
    		cpLisArray.put(captureID, lis);
    	}
    	
    	return captureID;
    }
    
    /**
     * The native stop runs only for a capture that still has a listener, and its result is
     * returned after the listener is removed. An unknown or finished ID is logged and returns -1
     * without reaching the core.
     */
    public int stopCaptureImageByID(int capID) {
    	int ret = -1;
    	CaptureMediaImageListener lis = cpLisArray.get(capID);
    	if (lis == null) {
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "stopCaptureImageByID, but capID is not in cpLisArray, capID: " + capID);
		} else {
			ret = stopCaptureImage(capID);
			cpLisArray.delete(capID);
		}
    	
    	return ret;
    }
    
    /**
     * The one shared instance, built by the first GetPlayerInstance call that succeeds.
     */
    private static PlayerNative gInstance = null;
    // assigned by the static initializer above
    private static boolean isLoadPlayerCoreSucceed;
    /**
     * Throws when the core version cannot be read, when the libraries did not load, or when
     * PlayerStrategy finds that the Java and core versions do not match; GetPlayerInstance turns
     * each of these into a null instance.
     */
    private PlayerNative(Context context) throws Exception {
    	cbArray = new SparseArray<IPlayerNativeCallBack>();
    	cpLisArray = new SparseArray<CaptureMediaImageListener>();
    	sysInfo = new VcSystemInfo();
    	String playerCoreVer = "";
    	// Catching Throwable here also covers a native method that cannot be linked because the
    	// libraries never loaded.
    	try {
    		playerCoreVer = getPlayerCoreVersion();
    	} catch (Throwable e) {
			throw new Exception("playercore getPlayerCoreVersion failed");
		}
    	if(isLoadPlayerCoreSucceed && (PlayerStrategy.isMatchJavaAndPlayerCore(PlayerStrategy.getPlayerVersion(), playerCoreVer))) {
    		mContext = context.getApplicationContext();
        	// Device and system details go to the core on a new thread, so the constructor returns
        	// before they are gathered; the thread reads mContext, which is set just above it.
        	new Thread(new Runnable(){
    			@Override
    			public void run() {
    				setExtraInfo("", "", VcSystemInfo.getDeviceIMEI(mContext),VcSystemInfo.getDeviceID(mContext),VcSystemInfo.getDeviceMacAddr(mContext),2,VcSystemInfo.getOsVersion(),VcSystemInfo.getDeviceNameForConfigSystem(), VcSystemInfo.getRomInfo(),VcSystemInfo.getCpuArchitecture(),VcSystemInfo.getNumCores(),(int)(VcSystemInfo.getMaxCpuFreq()/1000L), VcSystemInfo.GetNetAP(mContext));		
    			}
        	}).start();
    	} else {
    		if(isLoadPlayerCoreSucceed) {
    			throw new Exception("version not match, java: " + PlayerStrategy.getPlayerVersion() + ", core: " + getPlayerCoreVersion());
    		} else {
    			throw new Exception("player core not load succeed");
    		}
    	}
    }
    
    /**
     * Returns null once loading or construction has failed. A failed construction also clears
     * isLoadPlayerCoreSucceed, so later calls return null without trying again.
     */
    public static PlayerNative GetPlayerInstance(Context context){
		if (isLoadPlayerCoreSucceed) {
			if(gInstance == null){
				try {
					gInstance = new PlayerNative(context);
				} catch (Exception e) {
					LogUtil.e(TAG, e);
					gInstance = null;
					isLoadPlayerCoreSucceed = false;
				}
			}
			return gInstance;
		} else {
			return null;
		}
    }    
    
    public native int setExtraInfo(String qua, String device, String imei, String deviceId, String mac, int phoneType, String phoneVersionName, String model, String deviceInfo, int cpuInfo, int cpuCoreCount, int cpuClock, String networkType);
    public native int setUserInfo(String mailID, String pwd, String token, String nickName);

    public native int pause(int playID);
    public native int resume(int playID);
    public native int start(int playID) ;
    public native int stop(int playID);
    public native int setDecoderMode(int playID, Surface surf, int[] modes, int netWorkType, int decoderType, int width, int height, int extraInfoID, int extraInfoPhoneType);
    public native int setDataSource(int playID, String url, String[] headers, int mediaType);
    public native int getIntParam(int playID, int paramID) ;
    public native long getLongParam(int playID, int paramID) ;
    public native int setExtraParameters(int playID, int paramID, int paramValue1,long paramValue2);	
    public native int setBufferTimeout(int playID, int timeoutSec1, int timeoutSec2) ;
    public native int setTcpTimeoutAndRetry(int playID, int tcpTimeout, int tcpRetry);	
    public native int setStartAndEndPosition(int playID, long startPosition, long endPosition);
    
    public native int seekTo(int playID, int timeSec, int seekMode);
    public native long getPlayerBufferLen(int playID);
    public native int setBufferSize(int playID, int bufferSize) ;
    public native int prepareAsync(int playID);
    public native int getLastErrNO(int playID);
    public native int getPlayingSliceNO(int playID) ;
    public native int onVideoFrameOutputV2(int playID, long videoFrameAddr, int videoFrameSize);
    public native int onAudioFrameOutput(int playID, long audioFrameAddr, int frameSize) ;
    public native long getDuration(int playID);
    public native long getCurrentPosition(int playID);	

    public native int captureImage(int captureID, long timeSec, int state, int imgWidth, String imgUrl, int imgSaveType);
    public native int stopCaptureImage(int captureID);
    public native boolean setExternalSubtitlePath(int playID, String ext, String type);
    public native String[] getAudioTrackList(int playID);	
    public native String[] getSubtitleList(int playID);    
    public native boolean setCurrentAudioTrack(int playID, int trackIndex);
    public native boolean setCurrentSubtitle(int playID, int bNoSelected);	
    public native int getAudioSampleRate(int playID);

    public native byte[] getUserData(int playID, int dataType);
    
    /**
     * The returned handle is passed to extractFFmpegMetadata and then to
     * closeFFmpegMetadataRetriever.
     */
    public native long openFFmpegMetadataRetriever(String source);
    public native void closeFFmpegMetadataRetriever(long retriever);
    public native String extractFFmpegMetadata(long retriever, int key);
    
    public native void setExtraDownloadInfo(int playID, int qua, int isDownload, int value2, int value3,int value4, int value5);	

	/**
	 * Passes the decoded Y, U and V planes for playID to its callback, or logs the ID when no
	 * callback is registered.
	 */
	private void onVideoData(int playID, byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        IPlayerNativeCallBack cb = cbArray.get(playID);
        if (null == cb) {
        	LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onVideoData, playerID: " + playID);
		} else {
			cb.onVideoData(ydata, udata, vdata, srcWidth,srcHeight,dstWidth,dstHeight);	
		}
	}
	/**
	 * Routes data the same way as onVideoData, but quietly drops it for an ID that has no
	 * callback.
	 */
	private void onExtraVideoData(int playID, byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        IPlayerNativeCallBack cb = cbArray.get(playID);
        if (null != cb) {
			cb.onExtraVideoData(ydata, udata, vdata, srcWidth,srcHeight,dstWidth,dstHeight);	
		}
	}
	
	private void onAudioData(int playID, byte[] audioData, int size) {
        IPlayerNativeCallBack cb = cbArray.get(playID);
        if (null == cb) {
        	LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onAudioData, playerID: " + playID);
		} else {
			cb.onAudioData(audioData, size);
		}
	}
    
	/**
	 * Forwards subtitle data and its info block only when playID has a callback; otherwise nothing
	 * is logged.
	 */
	private void onSubtitleData(int playID, byte[] subData, int subCount, int subIndex, byte[] info,int infoCount) {
		IPlayerNativeCallBack cb = cbArray.get(playID);
		if (null != cb)
			cb.onSubtitleData(subData, subCount, subIndex, info, infoCount);
	}
	
	/**
	 * Passes the encoded frame with an offset of 0 and returns the callback's result, or -1 when
	 * playID has no callback.
	 */
	private int onVideoStreamDataV2(int playID, byte[] data, int size, long pts, long dts, int bFirstFrame, int bHWDec){
		IPlayerNativeCallBack cb = cbArray.get(playID);
		if (null != cb) {
			return cb.onVideoStreamDataV2(data, 0, size, pts, dts, bFirstFrame, bHWDec);
		}
		return -1;
	}

	/**
	 * Routes audio like the video stream route: offset 0, and -1 when playID has no callback.
	 */
	private int onAudioStreamData(int playID, byte[] data, int size, long pts, int bFirstFrame, int bHWDec){
		IPlayerNativeCallBack cb = cbArray.get(playID);
		if (null != cb) {
			return cb.onAudioStreamData(data, 0, size, pts, bFirstFrame, bHWDec);
		}
		return -1;
	}

	/**
	 * Forwards the event ID, its byte payload and both extra values unchanged, or logs the player
	 * and event IDs when there is no callback.
	 */
	private void onEvent(int playID, int eventID, byte[] obj, long ext1, long ext2) {
        IPlayerNativeCallBack cb = cbArray.get(playID);
        if (null == cb) {
        	LogUtil.printTag(FILE_NAME, 0, 10,  TAG, "onEvent, playerID: " + playID + " eventID: " + eventID);
		} else {
			cb.onEvent(eventID, obj, ext1, ext2);
		}
	}

    /**
     * Passes the user data block of the given dataType to the callback for playID, or logs the ID.
     */
    private void onUserData(int playID, int dataType, byte[] data, int dataLen) {
        IPlayerNativeCallBack cb = cbArray.get(playID);
        if (cb == null) {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "No PlayerNative callback... playerID=" + playID);
        } else {
            cb.onUserData(dataType, data, dataLen);
        }
    }    
    
    /**
     * Rebuilds the image as an RGB_565 bitmap at two bytes per pixel, so data must hold at least
     * imgWidth * imgHeight * 2 bytes; a 320 x 180 image needs 115200 bytes. The listener is
     * removed after delivery, so each capture ID reports only once.
     */
    private void onCaptureSucceed(int capID, int curPos, int imgWidth, int imgHeight, byte[] data, int dataLen, int timestamp) {
    	CaptureMediaImageListener lis = cpLisArray.get(capID);
		if (lis == null) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onCaptureSucceed, but lis is null, capID: " + capID);
		} else {
	        ByteBuffer buf 	= ByteBuffer.wrap(data);
		    Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
		    bitmap.copyPixelsFromBuffer(buf);
		    lis.onCaptureSucceed(capID, curPos, imgWidth, imgHeight, bitmap, timestamp);
		    cpLisArray.delete(capID);
		}
	}

	/**
	 * The listener is removed after the failure is delivered, so a later stopCaptureImageByID for
	 * this ID returns -1.
	 */
	private void onCaptureFailed(int capID, int errCode) {
		CaptureMediaImageListener lis = cpLisArray.get(capID);
		if (lis == null) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onCaptureSucceed, but lis is null, capID: " + capID);
		} else {
			lis.onCaptureFailed(capID, errCode);
			cpLisArray.delete(capID);
		}
	}
	
    /**
     * The three byte arrays are decoded as UTF-8, and funcName becomes the log tag.
     */
    private void onPrintLog(byte[] fileName, int lineNum, int logLevel, byte[] funcName, byte[] logContent) {
    	try {
    		String filename = new String(fileName, "UTF-8");
    		String contentString =  new String(logContent, "UTF-8");
    		String tagString = new String(funcName, "UTF-8");
    		// map the native log levels 0..4 to the LogUtil levels
    		if (0 == logLevel) {
    			logLevel = 10;
    		} else if (1 == logLevel) {
    			logLevel = 20;
    		} else if (2 == logLevel) {
    			logLevel = 40;
    		} else if (3 == logLevel) {
    			logLevel = 50;
    		} else if (4 == logLevel) {
    			logLevel = 60;
    		}
    		// A level outside 0 to 4 reaches LogUtil as it was given.
    		LogUtil.printTag(filename, lineNum, logLevel, tagString, contentString);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e);
		}
    	
    }
    
    /**
     * Truncates the usage from readUsage toward zero, so 37.8 becomes 37.
     */
    private int getCPUUsing() {
    	float using = sysInfo.readUsage();
    	return ((int) using);
    }
    
    /**
     * Reads the Wi-Fi strength through the application context stored by the constructor.
     */
    private int getNetStrength() {
    	return VcSystemInfo.getWifiNetStrength(mContext);
    }
    
    /**
     * Also depends on the application context stored by the constructor.
     */
    private boolean isNetworkAvailable() {
    	return VcSystemInfo.isNetworkAvailable(mContext);
    }
    
    /**
     * Returns an empty string when the native call throws, for example when the core did not load.
     */
    public static String getPlayerVersion() {
    	String playerVer = "";
    	try {
    		playerVer = getPlayerCoreVersion();
		} catch (Throwable e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "getPlayerVersion, Failed: " + e.toString());
		}
    	return playerVer;
    }
    
    /**
     * Asks for the hardware decoder version for the running OS version int, and only when the core
     * has loaded; otherwise, or on any Throwable, it returns an empty string.
     */
    public static String getPlayerHWDecVersion() {
    	String playerVer = "";
    	try {
    		if(isLoadPlayerCoreSucceed){
    			playerVer = getHWDecVersion(VcSystemInfo.getOsVerInt());
    		}   		
		} catch (Throwable e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "getPlayerHWDecVersion, Failed: " + e.toString());
		}
    	return playerVer;
    }    
    
	public static native String getPlayerCoreVersion();
    public static native String getHWDecVersion(int osVersion);
	/**
	 * True only when the static initializer loaded a hardware decoder library.
	 */
	public static boolean isCanTryHwDec() {
		return isCanTryHWDec;
	}
	
}
