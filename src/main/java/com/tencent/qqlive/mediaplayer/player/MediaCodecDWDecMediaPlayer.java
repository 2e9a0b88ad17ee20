/*
 * Plays video by feeding compressed frames from a native player into an Android MediaCodec decoder
 * that renders straight to a view's Surface, while audio and the base playback flow come from the
 * parent class. initDecoder picks the display view and gets its Surface, builds the decoder from
 * codec parameters queried from the native player, and switches the native player into this decode
 * mode. The native side then pushes each frame into onVideoStreamDataV2, which queues it as
 * decoder input, records its PTS in a sorted shared list, and pulls at most one decoded frame back
 * out, asking the native player whether to render or drop it. Decoder failures set an error flag
 * and post a message to a Handler, which stops playback and reports the error; a static count of
 * buffer-timeout failures, clamped to 0..3, turns this path off at 3 and drops by one on each
 * completed playback. onEvent moves the state machine on native events and forwards them to the
 * callback.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_VR;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class MediaCodecDWDecMediaPlayer extends SelfMediaPlayerBase{
	/**
	 * 解码类
	 */
	private MediaCodec mVideoDecoder = null;
	
	/**
	 * Input buffer array of the current decoder, indexed by the value dequeueInputBuffer returns;
	 * createVideoDecoder refetches it after every start, so it always matches mVideoDecoder.
	 */
	private ByteBuffer[] mVideoInputBuffers = null;
	/**
	 * Only ever cleared, after the first input is queued. While true it blocks the re-sync flush,
	 * the zero-PTS substitution on output, and makes an IllegalStateException release the decoder
	 * at once.
	 */
	private Boolean mIsFirstVideoFrame = true;
	
	/**
	 * PTS of each frame queued to the decoder but not yet output, kept sorted ascending so index 0
	 * is the smallest outstanding time. Input appends, each output pops the head; locked on the
	 * list itself. Example: inputs 0, 80000, 40000 in decode order give [0, 40000, 80000],
	 * matching display order.
	 */
	private ArrayList<Long> mVideoPtsQueue = new ArrayList<Long>();
	
	private Surface mVideoSurface = null;
	
	/**
	 * Set once a decoder failure has been reported; while set, incoming video data is dropped
	 * until stop or stopInternal clears it.
	 */
	private Boolean mIsVideoOnError = false;
	
	/**
	 * Handler message code; arg1 is the event id forwarded to the callback, arg2 the error
	 * subtype.
	 */
	private static final int INTERNAL_MSG_EXC_CAUGHT = 4660;
	private Handler mInternalMsgHandler = null;
	
	private static final String FILE_NAME = "MediaCodecDWDecMediaPlayer.java";
	private static final String TAG = "MediaPlayerMgr";
	private static final String TAG_MC = "HA_MediaCodec_Video";
	
	/**
	 * Dequeue timeouts in microseconds, starting at 10 ms and raised to 200 ms after more than
	 * half the allowed consecutive failures; the counters reset on success, re-sync or new slice.
	 */
	private long mVideoInBufferTimeoutUs = 10 * 1000;
	private long mVideoOutBufferTimeoutUs = 10 * 1000;
	private int mVideoInBufferTimeoutCount = 0;
	private int mVideoOutBufferTimeoutCount = 0;
	
	/**
	 * Static, so shared by every instance. Raised on input or output buffer timeouts (subtype 8 or
	 * 9), lowered on playback completion, always clamped to 0..3; initDecoder refuses with -9 once
	 * it reaches 3.
	 */
	public static int g_sHWVidBufferFatalError = 0;
	
	public MediaCodecDWDecMediaPlayer(Context context, int nPlayerID, IVideoViewBase viewBase, ISelfMediaPlayerCallBack callBack, int nSarNum, int nSarDen) {
		super(context, nPlayerID, callBack, nSarNum, nSarDen);
		/**
		 * view显示
		 */
		mViewBase = viewBase;
		
		// The Handler is built without a Looper argument, so it runs on the Looper of the thread
		// constructing this player; error paths in the data callback post here instead of tearing
		// down inline.
		mInternalMsgHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	            switch (msg.what){
	            case INTERNAL_MSG_EXC_CAUGHT:
	                LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: INTERNAL_MSG_EXC_CAUGHT...");
	                
	                // Stopping first means the state is STOPPED and the decoder released before
	                // the callback hears of the error.
	                stopInternal();
	                
	                // Only buffer timeout errors count toward the static limit. Example: at 2, a
	                // third timeout makes it 3 and the next initDecoder returns -9.
	                if(8 == msg.arg2 || 9 == msg.arg2){
	                    ++g_sHWVidBufferFatalError;
	                    g_sHWVidBufferFatalError = clip3(0, 3, g_sHWVidBufferFatalError);
	                }
	                
	                if(mCallBack != null){
	                    // arg1 (57 or 58) becomes the event id, the current position goes in
	                    // param1 and the error subtype in param2.
	                    mCallBack.onEvent(msg.arg1, null, getCurrentPostion(), msg.arg2);
	                }
	                break;
	            default:
	            	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: unknown="+msg.what);
	                break;
	            }
	        }
	    };
	}
	
	/**
	 * Matches the value initDecoder returns on success.
	 */
	@Override
	public int getDecType() {
		return 4;
	}
	
	@Override
	public int initDecoder() {
	    int retCode;
	    
	    Log.d("unity", "come in initDecoder");
	    
	    if (null == mViewBase){
	    	LogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder view is null ");
	        retCode = -7;
	    }
	    else{
	    	LogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder width: "+mWidth+", height: "+mHeight);
	        // Tests the pixel count, not each side: 400x200 is 80000, above 320*240 = 76800, so it
	        // passes though its height is under 240.
	        if(mWidth * mHeight < 320 * 240){
	        	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Not HD movie!! no need use HA :) w="+mWidth+", h="+mHeight);
	            retCode = -8;
	        }
	        else if(g_sHWVidBufferFatalError >= 3){
	        	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Too many buffer errors!! No more HW try...");
	            retCode = -9;
	        }
	        else{
	        	int nViewWidth = 0;
	        	int nViewHeight = 0;
	        	
	        	try{
	        		/**
	        		 * 设置view样式
	        		 */
	        		if(mViewBase instanceof TVK_PlayerVideoView){
	        			// The display view is chosen before the Surface is read, so the Surface
	        			// belongs to that view; other view types keep their current display.
	        			mViewBase.chooseDisplayView(2);
	        			Log.d("unity", "come in: mViewBase instanceof TVK_PlayerVideoView");
	        		}
	        		else if(mViewBase instanceof TVK_PlayerVideoView_Scroll){
	        			mViewBase.chooseDisplayView(5);
	        			Log.d("unity", "come in: mViewBase instanceof VIEW_ID_TEXTRUREVIEW_HW");
	        		}
	        		else if(mViewBase instanceof TVK_PlayerVideoView_VR){
	        			mViewBase.chooseDisplayView(7);
	        			Log.d("unity", "come in: mViewBase instanceof VIEW_ID_TEXTRUREVIEW_VR");
	        		}
	        		nViewWidth = mViewBase.getViewWidth();
		            nViewHeight = mViewBase.getViewHeight();
		            mVideoSurface = mViewBase.getSurface();
				}
	        	catch(Exception exp){
	        		LogUtil.e(TAG, exp);
	        		return -3;
	        	}
	            
	            LogUtil.printTag(FILE_NAME, 0, 40, TAG, 
	            		"initDecoder width: "+mWidth+", height: "+mHeight+", viewWidth: "+nViewWidth+", viewHeight: "+nViewHeight);
	            
	            try{
	                // Confirms the platform has MediaCodec before any decoder call is made.
	                Class.forName("android.media.MediaCodec");
	                Log.d("unity", "come in Class.forName");
	            }
	            catch(ClassNotFoundException exp){
	            	LogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "android.media.MediaCodec NOT FOUND!!");
	                return -2;
	            }
	            catch(Exception exp){
	            	LogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "unknown exception for Class_forName()!!");
	            	return -1;
	            }
	            
	            // The decoder is built before setDecoderMode, so the native player must already
	            // report codec id and size through getIntParam.
	            if(!createVideoDecoder()){
	            	Log.d("unity", "come in !createVideoDecoder()");
	            	LogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "Failed to create video decoder!!");
	            	return  -5;
	            }
	            
	            /** 目前CMD_PARAM_GENERIC用于外部view*/
		        int[] cmdParamGen = new int[4];
		        // Only the first two entries are set; the others stay 0.
		        cmdParamGen[0] = 2;
		        cmdParamGen[1] = -1;
		        
		        // The view size is passed for both size pairs, along with the OS version.
		        retCode = mNativePlayer.setDecoderMode(mPlayerID, mVideoSurface, cmdParamGen, nViewWidth, nViewHeight, nViewWidth, nViewHeight, 0, VcSystemInfo.getOsVerInt());
		        if(-1 == retCode){
		            return -1;
		        }
		        
		        // Skipped while the size is still unknown, leaving the view's own sizing.
		        if(mWidth!=0 && mHeight!=0){
	                mViewBase.setFixedSize(mWidth, mHeight);
	            }
		        
		        super.initDecoder();
		        
	            retCode = 4;
	        }
	    }
	    
	    return retCode;
	}
	
	private boolean createVideoDecoder(){
		// Any exception, including the unsupported-format and missing-codec ones thrown here, is
		// logged and turns into a false return.
		boolean bRet = true;
		
		try{
			// An existing decoder is stopped and released first, so calling this again replaces
			// the old one.
			if(mVideoDecoder != null){
				mVideoDecoder.stop();
				mVideoDecoder.release();
				mVideoDecoder = null;
			}
			
			int nCodecId = mNativePlayer.getIntParam(mPlayerID, 9);
			int nWidth = mNativePlayer.getIntParam(mPlayerID, 15);
			int nHeight = mNativePlayer.getIntParam(mPlayerID, 16);
			
			// Maps the native codec id to a MIME type through mMapCodecID; an unmapped id ends
			// creation.
			String strCodec = key2Value(mMapCodecID, nCodecId);
			if(TextUtils.isEmpty(strCodec)){
				throw new Exception("Unsupported video format: "+nCodecId);
			}
			boolean needUserData = mCodecNeedUsrData.contains(nCodecId);
			if (!isCodecSupported(strCodec)){
				throw new Exception("This device has no codec="+strCodec);
			}
			mVideoDecoder = MediaCodec.createDecoderByType(strCodec);
			// Rounds the width up to a multiple of 16; height is left as is. 1918 gives (1917/16 +
			// 1)*16 = 1920, 1920 stays 1920, and 0 gives 16 since -1/16 truncates to 0.
			nWidth = ((nWidth - 1)/16 + 1)*16;
			MediaFormat videoMediaFormat = MediaFormat.createVideoFormat(strCodec, nWidth, nHeight);
			// For codecs listed in mCodecNeedUsrData, native user data types 1 and 2 become csd-0
			// and csd-1; a null one is simply not set.
			if(needUserData){
				byte[] sps = mNativePlayer.getUserData(mPlayerID, 1);
				if(sps != null){
					ByteBuffer csd0 = ByteBuffer.wrap(sps);
					LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "set SPS="+csd0);
					videoMediaFormat.setByteBuffer("csd-0", csd0);
				}
				
				byte[] pps = mNativePlayer.getUserData(mPlayerID, 2);
				if(pps != null){
					ByteBuffer csd1 = ByteBuffer.wrap(pps);
					LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "set PPS="+csd1);
					videoMediaFormat.setByteBuffer("csd-1", csd1);
				}
			}
			// Max input size is the unrounded pixel count; a frame larger than the buffer the
			// codec actually gives makes put throw BufferOverflowException, reported with subtype
			// 4.
			videoMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mWidth * mHeight); //给个经验值
			// getDuration's value is scaled by 1000 into the microsecond durationUs key.
			videoMediaFormat.setLong("durationUs", getDuration() * 1000L);
			LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "VideoMediaFormat="+videoMediaFormat);
			mVideoDecoder.configure(videoMediaFormat, mVideoSurface, null, 0);
			mVideoDecoder.start();
			// Input buffers can only be read after start, which is why this comes last.
			mVideoInputBuffers = mVideoDecoder.getInputBuffers();
		}
		catch(Exception exp){
			bRet = false;
			LogUtil.e(TAG_MC, exp);
		}
		return bRet;
	}
	
	@Override
	public void start() throws Exception{
	    super.start();
	}
	
	@Override
	public void seekTo(int nPos, int option) throws IllegalStateException, IllegalArgumentException, IllegalAccessException {
	    LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "PlayerOperation##SeekTo is coming...");
		super.seekTo(nPos, option);
	}
	
	@Override
	public void stop() throws IllegalStateException, IllegalArgumentException, IllegalAccessException {
	    LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "PlayerOperation##stop is coming...");
		
	    if(mState == PlayerState.STOPPED){
	        throw new IllegalStateException("error state: " + mState);
	    }
	    
	    mState = PlayerState.STOPPED;
	    int nRet = mNativePlayer.stop(mPlayerID);
	    /** 停止解码逻辑 */
	    reset();
	    mIsVideoOnError = false;
	    mIsAudioOnError = false;
	    
	    if(nRet!=0){
	    	throw new IllegalAccessException("Stop Failed!!");
	    }
	}
	
	/**
	 * Used by the error Handler; does nothing if already STOPPED, only logs a native stop failure,
	 * and clears only the video error flag.
	 */
	private void stopInternal(){
		LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "PlayerOperation##stopInternal is coming...");
		
	    if(mState != PlayerState.STOPPED){
	        mState = PlayerState.STOPPED;
	        int nRet = mNativePlayer.stop(mPlayerID);
	        if(nRet != 0){
	        	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Failed to call native stop!!");
	        }
	        reset();
	        mIsVideoOnError = false;
	    }
	}
	
	@Override
	public void release() {
	    reset();
	}
	
	@Override
	protected void reset() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Reset ");
		
	    mState = PlayerState.IDLE;
	    mNativePlayer.unInitPlayer(mPlayerID);
	    
	    realseVideoDecoder();
	    realseAudioDecoder();
	    realseAudioTrack();
	    releaseDolbyAudioProcessing();
	}
	
	private void realseVideoDecoder(){
		try{
		    // Flush comes before stop and release. A flush or stop failure is logged and release
		    // still runs. Any other exception is logged and swallowed, and then the timestamp
		    // queue is not cleared.
		    if(mVideoDecoder != null){
		    	try{
		    		mVideoDecoder.flush();
		    		mVideoDecoder.stop();
		    	}
		    	catch(Exception exp){
		    		LogUtil.e(TAG_MC, exp);
		    	}
		        mVideoDecoder.release();
		        mVideoDecoder = null;
		    }
		    
		    LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully released media codec instance!!");
		    
		    if(mVideoPtsQueue != null){
		    	synchronized (mVideoPtsQueue) {
		    		mVideoPtsQueue.clear();
				}
		    }
		}
		catch(Exception exp){
			LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Exception when clear MediaCodec resource!!");
			LogUtil.e(TAG_MC, exp);
		}
	}
	
	private void flushVideoStream(){
		// Clears the PTS list before flushing, since a flush discards every frame the list
		// describes; exceptions are logged, not thrown.
		try{
			if(mVideoPtsQueue != null){
		    	synchronized (mVideoPtsQueue) {
		    		mVideoPtsQueue.clear();
				}
		    }
			if(mVideoDecoder != null){
				mVideoDecoder.flush();
			}
		}
		catch(Exception exp){
			LogUtil.e(TAG_MC, exp);
		}
	}
	
	/**
	 * Drains decoded frames from the old decoder before it is replaced. Stops on an END_OF_STREAM
	 * buffer, when the state is STOPPED, or when a dequeue times out, which is thrown to leave the
	 * loop and makes the result -1.
	 */
	private int outputAllVideo(int nPlayerID){
		LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Wanna to pull out all left frames...");
		int nRet = 0;
		int nOutPutCount = 0;
		try {
			MediaCodec.BufferInfo outputBufferInfo ;
			do {
				outputBufferInfo = new MediaCodec.BufferInfo();
				int index = mVideoDecoder.dequeueOutputBuffer(outputBufferInfo, mVideoOutBufferTimeoutUs);
				int nFlags = outputBufferInfo.flags;
				switch (index) {
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
						break;
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
						MediaFormat newFormat = mVideoDecoder.getOutputFormat();
						LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:" + newFormat);
						break;
					case MediaCodec.INFO_TRY_AGAIN_LATER:
						// The thrown exception is caught below, so a timeout still logs the count
						// and returns -1.
						throw new Exception("W.T.F!! has to quit this loop...");
					default:
						if (index >= 0) {
							mVideoOutBufferTimeoutCount = 0;
							long lPTS = outputBufferInfo.presentationTimeUs;
							LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[video][output]bufferIndex:" + index + ", timestamp:"
									+ lPTS + ", size:" + outputBufferInfo.size + ", flag:" + outputBufferInfo.flags);
							++nOutPutCount;
							
							Boolean bRealRender = true;
							int nFrameSkipMode  = 0;
							long lSyncPTS = lPTS;
							// A zero PTS after the first frame is replaced by the smallest queued
							// PTS. Example: list [40000, 80000] and output PTS 0 report 40000 to
							// the native player.
							if(0 == lPTS && !mIsFirstVideoFrame){
								synchronized (mVideoPtsQueue) {
		                        	if(!mVideoPtsQueue.isEmpty()){
		                        		lSyncPTS = mVideoPtsQueue.get(0).longValue();
		                        		LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[video]To use input DTS as callback PTS... val="+lSyncPTS);
		                        	}
		                        	else{
										bRealRender = false;
		                        	}
								}
							}
							
							if(!bRealRender){
								// With an empty list the frame is still rendered, the native
								// player is not told, and the skip mode stays 0.
								mVideoDecoder.releaseOutputBuffer(index, true);
							}
							else {
								nFrameSkipMode  = mNativePlayer.onVideoFrameOutputV2(mPlayerID, lSyncPTS, nPlayerID);
								// The native answer 0 means render; any other value drops the
								// frame.
								bRealRender = (0 == nFrameSkipMode);
								mVideoDecoder.releaseOutputBuffer(index, bRealRender);
							}
							
							// The head is popped for each output frame, whichever PTS was
							// reported.
							synchronized (mVideoPtsQueue) {
								if(!mVideoPtsQueue.isEmpty()){
		                        	mVideoPtsQueue.remove(0);
		                        }
								// Mode 2 also drops every pending frame: the list is cleared and
								// the decoder flushed under the same lock.
								if(2 == nFrameSkipMode){
									LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]To skip GOP, so clear DTS queue and flush decoder buffer...");
									mVideoPtsQueue.clear();
									mVideoDecoder.flush();
								}
							}
							
						} else {
							LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] unknown msg=" + index);
						}
						break;
				}

				// The drain ends once a buffer carries END_OF_STREAM.
				if ((nFlags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]We has reach END of stream!! God bless me...");
					break;
				}
			}while(mState != PlayerState.STOPPED);
		}
		catch (Exception exp) {
			LogUtil.e(TAG_MC, exp);
			nRet = -1;
		}
		
		LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Pull out frame number="+nOutPutCount);
		return nRet;
	}
	
	/**
     * native回调视频数据
     * @param videoData，视频数据
     * @param index，数据偏移
     * @param size， 视频数据大小
     * @param PTS，视频PTS
     * @param DTS，视频DTS
     * @param inputStreamFlag，数据标志位
     * @param nPlayerID，回传给native的上下文
     */
    @Override
    public int onVideoStreamDataV2(byte[] videoData, int index, int size, long PTS, long DTS, int inputStreamFlag, int nPlayerID) {
    	// Returns 0 in every case except when input buffer timeouts reach the limit, which returns
    	// -1.
    	int nRet = 0;
    	
    	// Data arriving before playback starts or after stop is logged and dropped.
    	if(mState == PlayerState.IDLE || 
    			mState == PlayerState.INITIALIZED ||
    			mState == PlayerState.PREPARING ||
    			mState == PlayerState.PREPARED ||
    			mState == PlayerState.STOPPED){
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onAudioData, voice cannot render because state error : "+ mState);
    	}
        else if(mIsVideoOnError){
        	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Dealing with decoder errors, skip video data...");
        }
        else{
            try{
            	/**
            	 * 统一转native mediacodec标志，所有解码采用native的标志
            	 */
            	int nFlags = 0;
            	// Maps native flag bits to MediaCodec flags: 0x1 sync frame, 0x4 codec config,
            	// 0x100 end of stream. Bits 0x10 and 0x20 only steer the logic below and never
            	// reach the codec; for example 0x11 sends SYNC_FRAME and also triggers the re-sync
            	// flush.
            	if((inputStreamFlag & 0x1) != 0){
            		nFlags |= MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            	}
            	if((inputStreamFlag & 0x4) != 0){
            		nFlags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            	}
            	if((inputStreamFlag & 0x100) != 0){
            		nFlags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            	}
            	
            	/**
            	 * 另起一个i帧，并且不是第一帧，即需要重新同步
            	 */
            	if((inputStreamFlag & 0x10) != 0 && !mIsFirstVideoFrame){
            		/**
            		 * 情况1、卡帧重新同步
            		 */
            		LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Re-SyncFrame is coming!!");

            		mVideoInBufferTimeoutCount = 0;
            		mVideoOutBufferTimeoutCount = 0;
            		
            		flushVideoStream();
            	}
            	/**
            	 * 新段帧数据，需要重新create decoder
            	 */
            	else if((inputStreamFlag & 0x20) != 0){
            		/**
            		 * 情况2、新段
            		 */
            		LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]New-Slice is coming!!");

            		mVideoInBufferTimeoutCount = 0;
            		mVideoOutBufferTimeoutCount = 0;
            		/**
            		 * 非第一次，需要先pull出所有帧
            		 */
            		if(!mVideoPtsQueue.isEmpty()){
            			LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Queue state="+mVideoPtsQueue);
            			outputAllVideo(nPlayerID);
            			flushVideoStream();
            		}
            		LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Ready to create new one...");
            		createVideoDecoder();
					LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Lucky~ Successfully created!!");
            	}
            	
            	// Retries until an input buffer is obtained or the state becomes STOPPED; if
            	// stopped, it falls through to the output read.
            	do{
                    int indexInput = mVideoDecoder.dequeueInputBuffer(mVideoInBufferTimeoutUs);
                    if(indexInput >= 0){
                    	mVideoInBufferTimeoutCount = 0;
                    	if(TVK_SDKMgr.isDebugMode()){
                    		LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[video][input]bufferIndex:"+indexInput+", size:"+size+", PTS:"+PTS+", DTS:"+DTS+", flag:"+nFlags+", inputStreamFlag:"+inputStreamFlag);
                    	}
                        
                        ByteBuffer inputBuffer = mVideoInputBuffers[indexInput];
                        // The buffer is cleared before the copy so earlier content and position
                        // don't shift the new frame.
                        inputBuffer.clear();
                        inputBuffer.put(videoData, index, size);
                        
                        // The PTS is recorded and sorted before queueing, so an output arriving on
                        // another thread can already find it.
                        synchronized (mVideoPtsQueue) {
                        	mVideoPtsQueue.add(PTS);
                        	Collections.sort(mVideoPtsQueue);
						}
                        mVideoDecoder.queueInputBuffer(indexInput, 0, size, PTS, nFlags);
                        if(mIsFirstVideoFrame){
                            mIsFirstVideoFrame = false;
                        }
                        break;
                    }
                    else{
                    	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]invalid inputBufferIndex="+indexInput);
                    	++mVideoInBufferTimeoutCount;
                    	// The new timeout applies from the next try. For example, were the limit
                    	// 10, failures 1 to 5 wait 10 ms, 6 to 9 wait 200 ms, and the 10th reports
                    	// an error.
                    	if(mVideoInBufferTimeoutCount <= MAX_INPUT_TIMEOUT/2){
                    		mVideoInBufferTimeoutUs = 10 * 1000;
                    	}
                    	else if(mVideoInBufferTimeoutCount >= MAX_INPUT_TIMEOUT){
                    		LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]Too many intput buffer timeout!! val="+mVideoInBufferTimeoutCount);
                    		mIsVideoOnError = true;
                    		/**
                    		 * 从子线程发送内部异常消息
                    		 */
                        	Message exceptionMsg = new Message();
                        	exceptionMsg.what = INTERNAL_MSG_EXC_CAUGHT;
                        	exceptionMsg.arg1 = 58;
                        	// Subtype 8 counts toward the static buffer-error limit in the
                        	// Handler.
                        	exceptionMsg.arg2 = 8; //input buffer error
                        	mInternalMsgHandler.sendMessage(exceptionMsg);
                        	
                        	return -1;
                    	}
                    	else{
                    		LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]To increase input buffer timeout");
                    		mVideoInBufferTimeoutUs = 200 * 1000;
                    	}
                    }
            	}while(mState != PlayerState.STOPPED);
            	
                // One output read per input frame; a negative result is a timeout or a status
                // code, passed on for handling.
                int nOutputRet = readOutputBuffer(nPlayerID);
                
                if(nOutputRet < 0)
                	handleOutputBufferError(nOutputRet);
            }
            catch(BufferOverflowException exp){
            	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]BufferOverflowException!! videoStreamSize="+size);
            	LogUtil.e(TAG_MC, exp);
            	mIsVideoOnError = true;
            	
            	/**
            	 * 从子线程发送内部异常消息
            	 */
            	Message exceptionMsg = new Message();
            	exceptionMsg.what = INTERNAL_MSG_EXC_CAUGHT;
            	exceptionMsg.arg1 = 58;
            	exceptionMsg.arg2 = 4; //BufferOverflowException
            	mInternalMsgHandler.sendMessage(exceptionMsg);
            }
            catch(IllegalStateException exp){
            	LogUtil.e(TAG_MC, exp);
            	mIsVideoOnError = true;
            	
            	/**
            	 * 首帧尚未送入时出错，立即释放解码器
            	 */
            	if(mIsFirstVideoFrame && mVideoDecoder != null){
            		LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]Try to stop&release decoder immediately! God bless me...");
            		mVideoDecoder.stop();
            		mVideoDecoder.release();
            		mVideoDecoder = null;
            	}
            	/**
            	 * 从子线程发送内部异常消息
            	 */
            	Message exceptionMsg = new Message();
            	exceptionMsg.what = INTERNAL_MSG_EXC_CAUGHT;
            	exceptionMsg.arg1 = 57;
            	exceptionMsg.arg2 = 5; //IllegalStateException
            	mInternalMsgHandler.sendMessage(exceptionMsg);
            }
            catch(UnsupportedOperationException exp){
            	LogUtil.e(TAG_MC, exp);
            	mIsVideoOnError = true;
            	
            	/**
            	 * 从子线程发送内部异常消息
            	 */
            	Message exceptionMsg = new Message();
            	exceptionMsg.what = INTERNAL_MSG_EXC_CAUGHT;
            	exceptionMsg.arg1 = 57;
            	exceptionMsg.arg2 = 7; //UnsupportedOperationException
            	mInternalMsgHandler.sendMessage(exceptionMsg);
            }
            catch(IllegalArgumentException exp){
            	LogUtil.e(TAG_MC, exp);
            	mIsVideoOnError = true;
            	
            	/**
            	 * 从子线程发送内部异常消息
            	 */
            	Message exceptionMsg = new Message();
            	exceptionMsg.what = INTERNAL_MSG_EXC_CAUGHT;
            	exceptionMsg.arg1 = 57;
            	exceptionMsg.arg2 = 6; //IllegalArgumentException
            	mInternalMsgHandler.sendMessage(exceptionMsg);
            }
            catch(Exception exp){
                LogUtil.e(TAG_MC, exp);
                mIsVideoOnError = true;
                
                /**
            	 * 从子线程发送内部异常消息
            	 */
            	Message exceptionMsg = new Message();
            	exceptionMsg.what = INTERNAL_MSG_EXC_CAUGHT;
            	exceptionMsg.arg1 = 58;
            	exceptionMsg.arg2 = 1; //other exception
            	mInternalMsgHandler.sendMessage(exceptionMsg);
            }
        }
        return nRet;
    }
	
	private int readOutputBuffer(int nPlayerID){
		// Does a single dequeue and returns the index, or a negative status code that
		// handleOutputBufferError interprets. It uses the same zero-PTS, render and skip logic as
		// outputAllVideo but doesn't watch for end of stream.
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		int nOutputBufferIndex = mVideoDecoder.dequeueOutputBuffer(bufferInfo, mVideoOutBufferTimeoutUs);
		if(nOutputBufferIndex >= 0){
            mVideoOutBufferTimeoutCount = 0;
            if(TVK_SDKMgr.isDebugMode()){
            	LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[video][output]bufferIndex:"+nOutputBufferIndex+", timestamp:"+bufferInfo.presentationTimeUs+", size:"+bufferInfo.size+", flag:"+bufferInfo.flags);
            }
            
            Boolean bRealRender = true;
            int nFrameSkipMode  = 0;
            long lSyncPTS = bufferInfo.presentationTimeUs;
            if(0 == lSyncPTS && !mIsFirstVideoFrame){
        		synchronized (mVideoPtsQueue) {
                	if(!mVideoPtsQueue.isEmpty()){
                		lSyncPTS = mVideoPtsQueue.get(0).longValue();
                		LogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[video]To use input DTS as callback PTS... val="+lSyncPTS);
                	}
                	else{
						bRealRender = false;
                	}
				}
        	}
            
            if(!bRealRender){
				mVideoDecoder.releaseOutputBuffer(nOutputBufferIndex, true);
			}
			else {
				nFrameSkipMode  = mNativePlayer.onVideoFrameOutputV2(mPlayerID, lSyncPTS, nPlayerID);
				bRealRender = (0 == nFrameSkipMode);
				mVideoDecoder.releaseOutputBuffer(nOutputBufferIndex, bRealRender);
			}
            
            synchronized (mVideoPtsQueue) {
                if(!mVideoPtsQueue.isEmpty()){
                	mVideoPtsQueue.remove(0);
                }
                if(2 == nFrameSkipMode){
                	LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]To skip GOP, so clear DTS queue and flush decoder buffer...");
                	mVideoPtsQueue.clear();
                	mVideoDecoder.flush();
                }
            }
        }
		return nOutputBufferIndex;
	}
	
	private void handleOutputBufferError(int nError){
		// -1 is MediaCodec.INFO_TRY_AGAIN_LATER. The count resets only when a buffer arrives or on
		// re-sync or new slice. Up to half the limit the wait stays 10 ms, below the limit it is
		// 200 ms, and at the limit subtype 9 is reported.
		if(-1 ==  nError){
        	++mVideoOutBufferTimeoutCount;
        	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] msg=MediaCodec.INFO_TRY_AGAIN_LATER... count="+mVideoOutBufferTimeoutCount);
        	if(mVideoOutBufferTimeoutCount <= MAX_OUTPUT_TIMEOUT / 2) {
        		mVideoOutBufferTimeoutUs = 10 * 1000;
			}
        	else if(mVideoOutBufferTimeoutCount < MAX_OUTPUT_TIMEOUT) {
        		LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]To increase output buffer timeout");
        		mVideoOutBufferTimeoutUs = 200 * 1000;
			}
        	else {
        		LogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]Too many output buffer timeout!! val="+mVideoOutBufferTimeoutCount);
        		mIsVideoOnError = true;
        		
        		/**
            	 * 从子线程发送内部异常消息
            	 */
            	Message exceptionMsg = new Message();
            	exceptionMsg.what = INTERNAL_MSG_EXC_CAUGHT;
            	exceptionMsg.arg1 = 58;
            	exceptionMsg.arg2 = 9; //output buffer error
            	mInternalMsgHandler.sendMessage(exceptionMsg);
			}
        }
        else if(nError == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
        	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
        }
        else if(nError == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
        	// A format change is only logged, since frames go straight to the Surface.
        	MediaFormat newFormat = mVideoDecoder.getOutputFormat();
        	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:"+newFormat);
        }
        else{
        	LogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] unknown msg="+nError);
        }
	}
    
    /**
     * native回调用户数据
     * @param type，数据类型
     * @param data, 数据
     * @param size, 数据大小
     */
    @Override
    public void onUserData(int type, byte[] data, int size) {
    }
    
    /**
     * native回调播放器事件
     */
    @Override
    public void onEvent(int eventID, byte[] data, long param1, long param2) {
    	switch (eventID) {
    	// Prepared is only accepted while PREPARING; the size stored here is what initDecoder
    	// checks later.
    	case 0:
    		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PREPARED");
    		if(PlayerState.PREPARING != mState){
    			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PREPARED state error : " + mState);
    			break;
    		}
    		mState = PlayerState.PREPARED;
    		mWidth = (int) param1;
    		mHeight = (int) param2;
    		if(mCallBack != null){
    			mCallBack.onEvent(0, null, param1, param2);
    		}
    		break;
    	case 1:
    		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_COMPLETED");
    		// Lowered on every completion, even if already stopped, so each finished playback
    		// gives back one retry: 3 becomes 2 and initDecoder no longer returns -9.
    		--g_sHWVidBufferFatalError;
    		g_sHWVidBufferFatalError = clip3(0, 3, g_sHWVidBufferFatalError);
    		if(PlayerState.STOPPED != mState){
    			mState = PlayerState.STOPPED;
    			reset();
    			if(mCallBack != null){
    				mCallBack.onEvent(1, null, param1, param2);
    			}
    		}
    		break;
    	case 2:
    		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SEEK_COMPLETED");
    		// Seek completion is only accepted while seeking and returns to the state the seek
    		// began from.
    		if(mState != PlayerState.STARTED_SEEKING && mState != PlayerState.PAUSED_SEEKING){
    			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SEEK_COMPLETED state error : " + mState);
    			break;
    		}
    		if(mState == PlayerState.STARTED_SEEKING){
    			mState = PlayerState.STARTED;
    		}
    		else if(mState == PlayerState.PAUSED_SEEKING){
    			mState = PlayerState.PAUSED;
    		}
    		if(mCallBack != null){
    			mCallBack.onEvent(2, null, param1, param2);
    		}
    		break;
    	case 3:
    		// Size changes are taken in any state; the new size feeds the max input size of the
    		// next decoder created.
    		mWidth = (int) param1;
    		mHeight = (int) param2;
    		if(mCallBack != null){
    			mCallBack.onEvent(3, null, param1, param2);
    		}
    		break;
    	case 6:
    		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_START_BUFFERING ");
    		if(mCallBack != null){
    			mCallBack.onEvent(6, null, param1, param2);
    		}
    		break;
    	case 7:
    		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_ENDOF_BUFFERING ");
    		if(mCallBack != null){
    			mCallBack.onEvent(7, null, param1, param2);
    		}
    		break;
    	case 8:
    		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_NOMORE_DATA ");
    		if(mCallBack != null){
    			mCallBack.onEvent(8, null, param1, param2);
    		}
    		break;
    	case 9:
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_REDIRECT_ADDR ");
    		if(mCallBack != null){
    			mCallBack.onEvent(9, data, param1, param2);
    		}
    		break;
    	case 10:
    		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PERISSION_TIMEOUT");
    		if(PlayerState.STOPPED != mState){
    			mState = PlayerState.STOPPED;
    			reset();
    			if(mCallBack != null){
    				mCallBack.onEvent(10, null, param1, param2);
    			}
    		}
    		break;
    	case 11:
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_SWITCH_URL ");
    		if(mCallBack != null){
    			mCallBack.onEvent(11, data, param1, param2);
    		}
    		break;
    	case 12:
    		if(mCallBack != null){
    			mCallBack.onEvent(12, data, param1, param2);
    		}
    		break;
    	case 50:
    		// Events 50, 52, 54 and 56 stop unconditionally, while 51 and 53 only act while
    		// PREPARING; reset leaves the state IDLE before the callback is told.
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_UNKNOW ");
    		mState = PlayerState.STOPPED;
    		reset();
    		if(mCallBack != null){
    			mCallBack.onEvent(50, null, param1, param2);
    		}
    		break;
    	case 51:
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_URL_ERROR ");
    		if(mState != PlayerState.PREPARING){
    			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_URL_ERROR state error : " + mState);
    			break;
    		}
    		mState = PlayerState.STOPPED;
    		reset();
    		if(mCallBack != null){
    			mCallBack.onEvent(51, null, param1, param2);
    		}
    		break;
    	case 52:
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_NET_ERROR ");
    		mState = PlayerState.STOPPED;
    		reset();
    		if(mCallBack != null){
    			mCallBack.onEvent(52, null, param1, param2);
    		}
    		break;
    	case 53:
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_OPEN_FAILED ");
    		if(mState != PlayerState.PREPARING){
    			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_OPEN_FAILED state error : " + mState);
    			break;
    		}
    		mState = PlayerState.STOPPED;
    		reset();
    		if(mCallBack != null){
    			mCallBack.onEvent(53, null, param1, param2);
    		}
    		break;
    	case 54:
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_TIMEOUT ");
    		mState = PlayerState.STOPPED;
    		reset();
    		if(mCallBack != null){
    			mCallBack.onEvent(54, null, param1, param2);
    		}
    		break;
    	case 55:
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_HW_DEC_FAIL ");
    		// The state is not set to STOPPED first, but reset leaves it IDLE anyway.
    		reset();
    		if(mCallBack != null){
    			mCallBack.onEvent(55, null, param1, param2);
    		}
    		break;
    	case 56:
    		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_STREAM_ERR ");
    		mState = PlayerState.STOPPED;
    		reset();
    		if(mCallBack != null){
    			mCallBack.onEvent(56, null, param1, param2);
    		}
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Clamps input into [nMinVal, nMaxVal], assuming nMinVal is not above nMaxVal: clip3(0, 3, 4)
     * is 3 and clip3(0, 3, -1) is 0.
     */
    public static int clip3(int nMinVal, int nMaxVal, int input){
    	return Math.min(Math.max(nMinVal, input), nMaxVal);
    }
}
