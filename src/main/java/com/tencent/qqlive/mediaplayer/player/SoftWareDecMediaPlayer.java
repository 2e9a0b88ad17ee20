/*
 * A software-decoding player: it picks a display view based on the concrete video-view type and
 * gives the view's surface and size to the native player. The native side then pushes decoded Y, U
 * and V planes back, and this class draws them on the view. initDecoder must run before frames
 * arrive, and start prepares rendering when it leaves PREPARED. onEvent turns native event codes
 * into changes of the shared mState, resets on most errors and forwards most codes to the
 * callback. mWidth and mHeight are written by initDecoder's caller, the frame callbacks and
 * events, and hold the latest known picture size.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_VR;

public class SoftWareDecMediaPlayer extends SelfMediaPlayerBase
{
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "SoftWareDecMediaPlayer.java";

	/**
	 * Only its zero value is read, to fire event 101 on the first main frame drawn.
	 */
	private int m_videoCount = 0; // for log 主画面次数
	/**
	 * Only its zero value is read, to call prepareRender on the first extra frame.
	 */
	private int m_extraVideoCount = 0; //for log 小画面次数
	
	/**
	 * Surface read from the view in initDecoder and passed to the native decoder; it stays null if
	 * there is no view or the lookup throws first.
	 */
	private Surface mVideoSurface = null;
	
	public SoftWareDecMediaPlayer(Context context, int playerId, IVideoViewBase videoView, ISelfMediaPlayer.ISelfMediaPlayerCallBack callBack,int width, int height) 
	{
		super(context,playerId, callBack,width, height);
		
		// Stored after the base constructor so initDecoder, start and the frame callbacks can
		// reach the view.
		mViewBase = videoView;
	}
	
	@Override
	public int initDecoder()
	{
		LogUtil.printTag(FILE_NAME, 0,
				40, TAG, "initDecoder ");
		
		//获取surface
		int displayWidth = 0;
		int displayHeight = 0;
		
		// Any exception while querying the view is logged and swallowed, so native setup still
		// runs with whatever size and surface were read, possibly 0 and null.
		try
		{
			// A view that matches none of the three types gets no display view chosen, but its
			// size and surface are still read.
			if(mViewBase != null)
			{
				//选择视频显示方式
				if( mViewBase instanceof TVK_PlayerVideoView)
				{
					mViewBase.chooseDisplayView(3);
					Log.d("unity","come in IVideoViewBase.VIEW_ID_GLSURFACEVIEW TVK_PlayerVideoView");
				}
				else if( mViewBase instanceof TVK_PlayerVideoView_Scroll)
				{
					mViewBase.chooseDisplayView(6);
					Log.d("unity","come in TVK_PlayerVideoView_Scroll");
				}
				else if( mViewBase instanceof TVK_PlayerVideoView_VR)
				{
					mViewBase.chooseDisplayView(7);
					Log.d("unity","come in TVK_PlayerVideoView_VR");
				} 
				
				displayWidth = mViewBase.getViewWidth();
				displayHeight = mViewBase.getViewHeight();
				mVideoSurface = mViewBase.getSurface();
			}
		}
		catch(Exception e)
		{
			LogUtil.e(TAG, e);
		}
		
		//调用native进行播放准备
		int []h264Mode = new int[4];
		h264Mode[0] = 0;
		h264Mode[1] = -1;
		// The same display width and height are passed for both size pairs.
		int ret = mNativePlayer.setDecoderMode(
				mPlayerID,mVideoSurface,h264Mode,
				displayWidth, displayHeight, 
				displayWidth, displayHeight,
				0, VcSystemInfo.getOsVerInt());
		// Only -1 counts as failure; any other native result falls through to success.
		if (-1 == ret) 
		{
			return -1;
		} 
		else 
		{
			//初始化成功后设置surface尺寸
			if( 0 != mWidth && 0 != mHeight && mViewBase != null)
			{
				mViewBase.setFixedSize(mWidth,mHeight);
			}
			
			// Base initialisation runs only after native setup succeeds, and the method then
			// reports 1 whatever the native result was.
			super.initDecoder();
			return 1;
		}
	}
	
	@Override
	public void start() throws Exception
	{
		//从PREPARED状态开始时先准备渲染
		if (mState == IPlayerBase.PlayerState.PREPARED) 
		{
			if (null != mViewBase) 
			{
				mViewBase.prepareRender();
			}
		}
		
		super.start();
	}
	
	@Override
	public int getDecType() 
	{
		return 1;
	}

	@Override
	public void onVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, 
			int srcHeight, int picWidth, int picHeight)
	{
		// Main frames are drawn only in states outside this list, such as STARTED or the seeking
		// states; PAUSED and PREPARED frames are dropped.
		if (mState == IPlayerBase.PlayerState.IDLE
		|| mState == IPlayerBase.PlayerState.INITIALIZED
		|| mState == IPlayerBase.PlayerState.PREPARING
		|| mState == IPlayerBase.PlayerState.PREPARED
		|| mState == IPlayerBase.PlayerState.PAUSED
		|| mState == IPlayerBase.PlayerState.STOPPED ) 
		{
			LogUtil.printTag(FILE_NAME, 0, 
				10, TAG, "onVideoData, picture cannot render because state error : " + mState);
			return;
		}
		
		// With the count at zero the first drawn frame reports event 101 with the current position
		// before the count moves past zero.
		if (0 == m_videoCount) 
		{
			mCallBack.onEvent(101, null, getCurrentPostion(), 0);
		}
		
		++m_videoCount;
		
		// The size of the latest frame overwrites the size set by the prepared or size-change
		// events.
		mWidth = picWidth;
		mHeight = picHeight;
		if (mViewBase != null) 
		{
			mViewBase.drawFrame(ydata, udata, vdata, srcWidth, srcHeight, picWidth, picHeight, 0, false);
		}
	}

	@Override
	public void onExtraVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth,
			int srcHeight, int picWidth, int picHeight)
	{
		// Extra frames are dropped in fewer states than main frames, so they are drawn while
		// PREPARING, PREPARED or PAUSED.
		if (mState == IPlayerBase.PlayerState.IDLE
		|| mState == IPlayerBase.PlayerState.INITIALIZED
		|| mState == IPlayerBase.PlayerState.STOPPED ) 
		{
			LogUtil.printTag(FILE_NAME, 0, 
				10, TAG, "onExtraVideoData,picture cannot render because state error : " + mState);
			return;
		}
		
		LogUtil.printTag(FILE_NAME, 0,
				40, TAG, "onExtraVideoData,  receive one frame");
		
		// The first extra frame prepares rendering itself, because it can arrive before start has
		// prepared the view.
		if (0 == m_extraVideoCount) 
		{
			if (null != mViewBase) 
			{
				mViewBase.prepareRender();
			}
		}
		
		++m_extraVideoCount;
		
		mWidth = picWidth;
		mHeight = picHeight;
		if (mViewBase != null) 
		{
			mViewBase.drawFrame(ydata, udata, vdata, srcWidth, srcHeight, picWidth, picHeight, 0, false);
		}
	}

	@Override
	public void onEvent(int what, byte[] data, long arg1, long arg2)
	{
		// Codes with no case here are ignored and not forwarded.
		switch(what)
		{
			case 0:
				LogUtil.printTag(FILE_NAME, 0,40, 
					TAG, "handle EV_PLAYER_PREPARED");
				
				// Prepared is accepted only while PREPARING; in any other state it is logged and
				// not forwarded.
				if (IPlayerBase.PlayerState.PREPARING != mState)
				{
					LogUtil.printTag(FILE_NAME, 0, 40, 
							TAG, "handle EV_PLAYER_PREPARED state error : " + mState);
					return;
				}
				mState = IPlayerBase.PlayerState.PREPARED;
				// For this event arg1 and arg2 carry the video size, cast to int.
				mWidth = (int)arg1;
				mHeight = (int)arg2;
				if(mCallBack != null)
				{
					mCallBack.onEvent(0,null, arg1,arg2);
				}
				break;
				
			case 1:
				LogUtil.printTag(FILE_NAME, 0,40, 
					TAG, "handle EV_PLAYER_COMPLETED");
				
				// Guarded so a repeated completion does not notify or reset twice; here the
				// callback runs before reset, while case 10 resets first.
				if (IPlayerBase.PlayerState.STOPPED != mState) 
				{
					mState = IPlayerBase.PlayerState.STOPPED;
					if(mCallBack != null)
						mCallBack.onEvent(1,null, arg1,arg2);
				
					reset();
				}
				break;
				
			case 2:
				LogUtil.printTag(FILE_NAME, 0,
						40, TAG, "handle EV_PLAYER_SEEK_COMPLETED");
				
				// Seek completion is ignored unless a seek is in progress; the state then returns
				// to STARTED or PAUSED to match where the seek began.
				if (mState != IPlayerBase.PlayerState.STARTED_SEEKING
				&& mState != IPlayerBase.PlayerState.PAUSED_SEEKING)
				{
					LogUtil.printTag(FILE_NAME, 0, 
						40, TAG, "handle EV_PLAYER_SEEK_COMPLETED state error : " + mState);
					return;
				}
				
				if(mState == IPlayerBase.PlayerState.STARTED_SEEKING)
					mState = IPlayerBase.PlayerState.STARTED;
				else if(mState == IPlayerBase.PlayerState.PAUSED_SEEKING)
					mState = IPlayerBase.PlayerState.PAUSED;
				
				if(mCallBack != null)
					mCallBack.onEvent(2,null, arg1,arg2);
				break;
				
			case 3:
				// A size change updates the stored size and is forwarded in any state.
				mWidth = (int)arg1;
				mHeight = (int)arg2;
				if(mCallBack != null)
					mCallBack.onEvent(3, null, arg1, arg2);
				break;
				
			case 10:
				LogUtil.printTag(FILE_NAME, 0,40, 
					TAG, "handle EV_PLAYER_COMPLETED");
				
				if (IPlayerBase.PlayerState.STOPPED != mState) 
				{
					mState = IPlayerBase.PlayerState.STOPPED;
					reset();
					if(mCallBack != null)
						mCallBack.onEvent(10,null, arg1,arg2);
				}
				break;
				
			case 12:
				if(mCallBack != null)
					mCallBack.onEvent(12, data, arg1, arg2);
				break;
				
			case 50:
				LogUtil.printTag(FILE_NAME, 0, 
					10, TAG, "handle EV_PLAYER_ERR_UNKNOW ");
				
				// Errors 50, 56, 52 and 54 stop and reset in any state, while 51 and 53 do so only
				// while PREPARING.
				mState = IPlayerBase.PlayerState.STOPPED;
				reset();
				if(mCallBack != null)
					mCallBack.onEvent(50,null, arg1,arg2);
				break;
				
			case 56:
				LogUtil.printTag(FILE_NAME, 0,
						10, TAG, "handle EV_PLAYER_STREAM_ERR ");
				
				mState = IPlayerBase.PlayerState.STOPPED;
				reset();
				if(mCallBack != null)
					mCallBack.onEvent(56,null, arg1,arg2);
				break;
				
			case 51:
				LogUtil.printTag(FILE_NAME, 0, 
					10, TAG, "handle EV_PLAYER_URL_ERROR ");
				
				if (mState != IPlayerBase.PlayerState.PREPARING)
				{
					LogUtil.printTag(FILE_NAME, 0, 
						10, TAG, "handle EV_PLAYER_URL_ERROR state error : " + mState);
					return;
				}
				
				mState = IPlayerBase.PlayerState.STOPPED;
				reset();
				if(mCallBack != null)
					mCallBack.onEvent(51,null, arg1,arg2);
				break;
				
			case 52:
				LogUtil.printTag(FILE_NAME, 0, 
					10, TAG, "handle EV_PLAYER_NET_ERROR ");
				
				mState = IPlayerBase.PlayerState.STOPPED;
				reset();
				if(mCallBack != null)
					mCallBack.onEvent(52,null, arg1,arg2);
				break;
				
			case 53:
				LogUtil.printTag(FILE_NAME, 0, 
						10, TAG, "handle EV_PLAYER_OPEN_FAILED ");
				
				if (mState != IPlayerBase.PlayerState.PREPARING)
				{
					LogUtil.printTag(FILE_NAME, 0, 
						10, TAG, "handle EV_PLAYER_OPEN_FAILED state error : " + mState);
					return;
				}
				
				mState = IPlayerBase.PlayerState.STOPPED;
				reset();
				if(mCallBack != null)
					mCallBack.onEvent(53, null, arg1, arg2);
				break;
				
			case 54:
				LogUtil.printTag(FILE_NAME, 0, 
					10, TAG, "handle EV_PLAYER_ERR_TIMEOUT ");
				
				mState = IPlayerBase.PlayerState.STOPPED;
				reset();
				if(mCallBack != null)
					mCallBack.onEvent(54, null, arg1, arg2);
				break;
				
			case 9:
				LogUtil.printTag(FILE_NAME, 0, 
					10, TAG, "handle EV_PLAYER_REDIRECT_ADDR ");
				
				if (mCallBack != null) 
				{
					mCallBack.onEvent(9, data, arg1, arg2);
				}
				break;
				
			case 11:
				LogUtil.printTag(FILE_NAME, 0, 
					10, TAG, "handle EV_PLAYER_SWITCH_URL ");
				
				if(mCallBack != null)
					mCallBack.onEvent(11, data, arg1, arg2);
				break;
				
			case 55:
				LogUtil.printTag(FILE_NAME, 0, 
					10, TAG, "handle EV_PLAYER_HW_DEC_FAIL ");
				
				// Resets without changing mState or notifying the callback.
				reset();
				break;
				
			case 8:
				LogUtil.printTag(FILE_NAME, 0, 
						40, TAG, "handle EV_PLAYER_NOMORE_DATA ");
				
				if (mCallBack != null) 
				{
					mCallBack.onEvent(8, null, arg1, arg2);
				}
				break;
			
			case 6:
				LogUtil.printTag(FILE_NAME, 0, 
						40, TAG, "handle EV_PLAYER_START_BUFFERING ");
				if(mCallBack != null)
					mCallBack.onEvent(6, null, arg1, arg2);
				break;
				
			case 7:
				LogUtil.printTag(FILE_NAME, 0, 
					40, TAG, "handle EV_PLAYER_ENDOF_BUFFERING ");
				
				if(mCallBack != null)
					mCallBack.onEvent(7, null, arg1, arg2);
				break;
		}
	}

}
