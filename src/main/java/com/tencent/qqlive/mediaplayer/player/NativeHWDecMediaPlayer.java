/*
 * Runs video through a native hardware decoder. initDecoder picks a display view and hands its
 * surface and size to the native player, asking for the decoder mode mapped from the requested
 * type. It then keeps, in mDecType, the type matching the mode the native side reports back.
 * onEvent turns native event ids into changes of the shared mState, calls reset() on stopping and
 * error events, and passes each handled event to the callback under the same id. initDecoder needs
 * a non-null view, and mDecType reflects the confirmed mode only after initDecoder succeeds.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

/**
 * 视频播放类，该类封装硬解码播放功能，其中硬解码具备两种方式。
 * **/
public class NativeHWDecMediaPlayer extends SelfMediaPlayerBase{
	private static final String FILE_NAME = "NativeHWDecMediaPlayer.java";
    private static final String TAG = "MediaPlayerMgr";
	// 具体的硬解方式
	private int 	mDecType ;
	
	/**
	 * decoderMode is only the requested type: initDecoder recognises 2 and 3 and sends no hardware
	 * preference for any other value.
	 */
	public NativeHWDecMediaPlayer(Context context, int playerID, IVideoViewBase view,
			ISelfMediaPlayer.ISelfMediaPlayerCallBack cb, int width, int height, int decoderMode) {
		super(context, playerID, cb, width, height);
		
		mViewBase = view ;
		// Holds the requested type until initDecoder replaces it with the confirmed one; failed
		// attempts leave it unchanged.
		mDecType  = decoderMode ;
	}

	@Override
	public int initDecoder() {
        // Failure codes kept apart for the caller: -7 for no view, -3 when reading the view
        // throws, and -1 when hardware decoding is unavailable or refused.
        if (null == mViewBase) {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder view is null ");
            return -7;
        }

        int surfaceWidth = 0;
        int surfaceHeight = 0;
        // Only slots 0 and 1 are filled below; slots 2 and 3 stay 0.
        int[] arrayDecoderMode = new int[4];
        Surface surface = null;

        try {
            // Any other view type keeps whichever display view it already has.
            if (mViewBase instanceof TVK_PlayerVideoView) {
                mViewBase.chooseDisplayView(2);
            } else if (mViewBase instanceof TVK_PlayerVideoView_Scroll) {
                mViewBase.chooseDisplayView(5);
            }

            surfaceWidth = mViewBase.getViewWidth();
            surfaceHeight = mViewBase.getViewHeight();
            surface = mViewBase.getSurface();

        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return -3;
        }

        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder width: " + mWidth
                + ", height: " + mHeight + ", viewWidth: " + surfaceWidth + ", viewHeight: " + surfaceHeight);

        if (!PlayerNative.isCanTryHwDec()) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "PlayerNative.isCanTryHwDec() is false!!");
            return -1;
        }

        // 期望的硬解方式，-1 表示不使用
        if (3 == mDecType) {
            // Requested type 3 becomes native mode 3, and type 2 becomes native mode 1; anything
            // else sends -1. Slot 1 is -1 in every case.
            arrayDecoderMode[0] = 3;
        } else if (2 == mDecType) {
            arrayDecoderMode[0] = 1;
        } else {
            arrayDecoderMode[0] = -1;
        }
        arrayDecoderMode[1] = -1;

        // The view's width and height are passed twice, once in each size pair, followed by 0 and
        // the OS version number.
        int ret = mNativePlayer.setDecoderMode(
                mPlayerID,
                surface, 
                arrayDecoderMode, 
                surfaceWidth, 
                surfaceHeight, 
                surfaceWidth, 
                surfaceHeight, 
                0, 
                VcSystemInfo.getOsVerInt());
        // Maps the native answer back to the Java type: 3 stays 3 and 1 becomes 2. A -1 or any
        // other value fails with -1. Example: requested type 2 is sent as 1; a reply of 1 sets
        // mDecType to 2 and returns 2.
        if (-1 == ret) {
            return -1;
        }

        if (3 == ret) {
            mDecType = 3;
        } else if (1 == ret) {
            mDecType = 2;
        } else {

            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "setDecoderMode() unexpected return=" + ret);
            return -1;
        }

        // The view is given a fixed size only when both video dimensions are known; a zero in
        // either leaves the view as it is.
        if (0 != mWidth && 0 != mHeight) {
            mViewBase.setFixedSize(mWidth, mHeight);
        }

        // The base setup runs only after the native side has accepted a mode. Its return value is
        // ignored, so a successful call returns the decode type (2 or 3).
        super.initDecoder();
        
        // OK.
        return mDecType;
	}

	@Override
	public int getDecType() {

		return mDecType ;
	}

	/**
	 * native 事件处理
	 */
	@Override
	public void onEvent(int id, byte[]data, long param1, long param2)
	{
		// Ids with no case here, such as 4 and 5, fall out of the switch and are dropped without a
		// log or callback.
		switch (id) {

		// EV_PLAYER_PREPARED
		case 0: {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_PREPARED");
			// A prepared event outside PREPARING is logged and dropped, so a late or duplicate
			// event cannot move the state or reach the callback.
			if (IPlayerBase.PlayerState.PREPARING != mState) {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG,
						"handle EV_PLAYER_PREPARED state error : " + mState);
				return;
			}
			// 转换公共播放状态
			mState = IPlayerBase.PlayerState.PREPARED;
			// model params
			mWidth = (int) param1;
			mHeight = (int) param2;
			// 回调
			if (null != mCallBack) {
				mCallBack.onEvent(0, null, param1, param2);
			}
		}
			return;

		// EV_PLAYER_COMPLETED
		case 1: {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_COMPLETED");
			// native stop
			if (IPlayerBase.PlayerState.STOPPED != mState) {
				// The STOPPED check stops a second reset and callback when completion arrives
				// after playback has already stopped.
				mState = IPlayerBase.PlayerState.STOPPED;
				// 复位
				reset();
				// 回调
				if (null != mCallBack) {
					mCallBack.onEvent(1, null, param1, param2);
				}
			}
		}
			return;

		// EV_PLAYER_SEEK_COMPLETED
		case 2: {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_SEEK_COMPLETED");
			// Seek completion restores the mode held before the seek: STARTED_SEEKING goes back to
			// STARTED, and PAUSED_SEEKING goes back to PAUSED.
			if (mState != IPlayerBase.PlayerState.STARTED_SEEKING && mState != IPlayerBase.PlayerState.PAUSED_SEEKING) {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG,
						"handle EV_PLAYER_SEEK_COMPLETED state error : " + mState);
				return;
			}
			if (mState == IPlayerBase.PlayerState.STARTED_SEEKING) {
				mState = IPlayerBase.PlayerState.STARTED;
			} else if (mState == IPlayerBase.PlayerState.PAUSED_SEEKING) {
				mState = IPlayerBase.PlayerState.PAUSED;
			}

			if (null != mCallBack) {
				mCallBack.onEvent(2, null, param1, param2);
			}
		}
			return;

		// 视频尺寸变化
		case 3: {
			// Unlike prepare, a size change is applied in any state, and the long parameters are
			// cast to int.
			mWidth 	= (int)param1 ;
			mHeight = (int)param2 ;
			if(null != mCallBack)
			{
				mCallBack.onEvent(3, null, param1, param2) ;
			}
		}
			return ;
			
		// EV_PLAYER_START_BUFFERING
		case 6: {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_START_BUFFERING ");
			if (null != mCallBack) {
				mCallBack.onEvent(6, null, param1, param2);
			}
		}
			return;

		// EV_PLAYER_ENDOF_BUFFERING
		case 7: {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_ENDOF_BUFFERING ");
			if (null != mCallBack) {
				mCallBack.onEvent(7, null, param1, param2);
			}

		}
			return;

		// EV_PLAYER_NOMORE_DATA
		case 8: {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_NOMORE_DATA ");
			if (null != mCallBack) {
				mCallBack.onEvent(8, null, param1, param2);
			}
		}
			return;
		// EV_PLAYER_REDIRECT_ADDR
		case 9: {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_REDIRECT_ADDR ");
			if (null != mCallBack) {
				// Only events 9, 11 and 12 pass the native byte payload on; all other events
				// forward null.
				mCallBack.onEvent(9, data, param1, param2);

			}
		}
			return;

		// EV_PLAYER_PERISSION_TIMEOUT
		case 10: {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_PERISSION_TIMEOUT");
			
			// native stop
			if (IPlayerBase.PlayerState.STOPPED != mState) {
				mState = IPlayerBase.PlayerState.STOPPED;
				// 复位
				reset();
				// 回调
				if (null != mCallBack) {
					mCallBack.onEvent(10, null, param1, param2);
				}
			}
			
		}
			
			return;

		// EV_PLAYER_SWITCH_URL
		case 11: {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_SWITCH_URL ");
			if (null != mCallBack) {
				mCallBack.onEvent(11, data, param1, param2);
			}
		}
			return;
		case 12: {
			if (null != mCallBack) {
				mCallBack.onEvent(12, data, param1, param2);
			}
		}
			return;

		// EV_PLAYER_ERR_UNKNOW
		case 50: {

			// Unknown, network, timeout and stream errors stop and reset in any state, whereas URL
			// and open errors act only while PREPARING.
			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_ERR_UNKNOW ");
			// native internal error
			// 状态
			mState = IPlayerBase.PlayerState.STOPPED;

			// 复位
			reset();
			// 回调
			if (null != mCallBack) {
				mCallBack.onEvent(50, null, param1, param2);
			}

			return;
		}

		// EV_PLAYER_URL_ERROR
		case 51: {

			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_URL_ERROR ");
			if (mState != IPlayerBase.PlayerState.PREPARING) {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG,
						"handle EV_PLAYER_URL_ERROR state error : " + mState);
				return;
			}

			mState = IPlayerBase.PlayerState.STOPPED;
			// 复位
			reset();
			// 回调
			if (null != mCallBack) {
				mCallBack.onEvent(51, null, param1, param2);
			}

			return;
		}

		// EV_PLAYER_NET_ERROR
		case 52: {

			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_NET_ERROR ");
			// 网络错误
			mState = IPlayerBase.PlayerState.STOPPED;
			// 复位
			reset();
			// 回调
			if (null != mCallBack) {
				mCallBack.onEvent(52, null, param1, param2);
			}
			return;
		}

		// EV_PLAYER_OPEN_FAILED
		case 53: {

			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_OPEN_FAILED ");
			if (mState != IPlayerBase.PlayerState.PREPARING) {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG,
						"handle EV_PLAYER_OPEN_FAILED state error : " + mState);
				return;
			}

			mState = IPlayerBase.PlayerState.STOPPED;
			// 复位
			reset();
			// 回调
			if (null != mCallBack) {
				mCallBack.onEvent(53, null, param1, param2);
			}

			return;
		}

		// EV_PLAYER_ERR_TIMEOUT
		case 54: {

			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_ERR_TIMEOUT ");
			// 超时错误
			mState = IPlayerBase.PlayerState.STOPPED;
			// 复位
			reset();
			// 回调
			if (null != mCallBack) {
				mCallBack.onEvent(54, null, param1, param2);
			}

			return;
		}

		// EV_PLAYER_HW_DEC_FAIL
		case 55: {
			// A hardware decode failure resets but leaves mState unchanged. param2 is cast to int
			// and moved into the Java error range before the callback.
			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_HW_DEC_FAIL ");

			// 复位
			reset();

			// 回调
			if (null != mCallBack) {
				mCallBack.onEvent(55,null,param1,errorCodeNativeToJava((int)param2));
			}

			return;
		}

		// EV_PLAYER_STREAM_ERR
		case 56: {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_STREAM_ERR ");

			// 状态
			mState = IPlayerBase.PlayerState.STOPPED;

			// 复位
			reset();

			// 回调
			if (null != mCallBack) {
				mCallBack.onEvent(56,null,param1,param2);
			}

			return;
		}

		}
	}
	/**
	 * The result is 10000 plus the code's magnitude, so the sign is lost: -5 and 5 both give
	 * 10005, and 0 gives 10000.
	 */
	private static int errorCodeNativeToJava(int nativeErrorCode){
		int errCode;
		if(nativeErrorCode < 0){
			errCode = 10000 - nativeErrorCode;
		}
		else{
			errCode = 10000 + nativeErrorCode;
		}
		return errCode;
	}
}
