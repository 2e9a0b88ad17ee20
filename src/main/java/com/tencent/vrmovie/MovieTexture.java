/*
 * Plays a video through the TVK player into a SurfaceTexture, then renders each new frame through
 * native code into a framebuffer tied to a Unity texture, and reports player events back to Unity
 * with UnitySendMessage. Load builds the texture, Surface and player chain and opens the video.
 * The player callbacks then move m_iCurrentState, which Play, Pause, RePlay, Stop and the seek
 * methods check before they act. onFrameAvailable only raises mbFrameAvailable.
 * UpdateVideoTexture, which calls GLES20 and updateTexImage and so needs the GL context current,
 * consumes that flag and draws either the hardware frame or software-decoded YUV planes. Load uses
 * the activity from SetUnityActivity, and the framebuffer uses the id from SetUnityTexture, so
 * both are set first.
 */
package com.tencent.vrmovie;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_VR;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MovieTexture implements SurfaceTexture.OnFrameAvailableListener, TVK_IMediaPlayer.OnVideoPreparedListener,
TVK_IMediaPlayer.OnCompletionListener, TVK_IMediaPlayer.OnErrorListener, TVK_IMediaPlayer.OnInfoListener {
	
	/**
	 * GetStatus hands out these fixed numbers rather than the ordinals, so renumbering a constant
	 * changes what callers receive.
	 */
	public enum MEDIAPLAYER_STATE {
		NOT_READY(0), READY(1), END(2), PLAYING(3), PAUSED(4), STOPPED(5), ERROR(6);

		private int iValue;
		private MEDIAPLAYER_STATE(int iValue){
			this.iValue = iValue;
		}
		
		public int GetValue(){
			return iValue;
		}
	};
	
	static {
        // Loaded in the static initializer, so the native methods below are bound before any
        // instance exists; a missing library fails when the class is first initialized.
        System.loadLibrary("VideoRender");
    }
	
	/**
	 * Shared by every instance: SchemeActivity stores a link's data here and ParseIntent consumes
	 * and clears it.
	 */
	private static Uri mIntentUri;
	public static void SetIntentUri(Uri uri) {
    	mIntentUri = uri;
    }
	
	/**
	 * Returns true as soon as the open call is issued; the video is usable only after
	 * onVideoPrepared sets READY, and failures arrive later through onError.
	 */
	public boolean Load(String strVid, int iSeekPosition, int iPlayType) 
			throws SecurityException, IllegalStateException, IOException {
		Log.d("unity", "come in Load: " + strVid + " type:" + iPlayType);
		// UnLoad only releases when the state is not NOT_READY, so it runs before the state is
		// reset; the frame flags are cleared so a stale frame of the previous video is not rendered
		// against the new surface, and the framebuffer is sized for the new video.
		UnLoad();
		mbFrameAvailable = false;
		mbFrameCreate = false;
		m_iCurrentState = MEDIAPLAYER_STATE.NOT_READY;
		// Each load gets a fresh texture, SurfaceTexture and Surface, and the player draws into
		// mSurface through mVRMediaSurface.
		createSurfaceTexture();
		TVK_SDKMgr.setDebugEnable(true);
		TVK_SDKMgr.initSdk(mUnityActivity, APPKEY_TINYPLAYER, "");
		mVRMediaSurface = new TVK_PlayerVideoView_VR(mUnityActivity, mSurface);
		mVideoPlayer = TVK_MediaPlayerFactory.createMediaPlayer(mUnityActivity, mVRMediaSurface);
		// All four listeners are this object, and each callback compares the player argument with
		// mVideoPlayer.
		mVideoPlayer.setOnVideoPreparedListener(this);
		mVideoPlayer.setOnCompletionListener(this);
		mVideoPlayer.setOnErrorListener(this);
		mVideoPlayer.setOnInfoListener(this);

		mUserinfo = new TVK_UserInfo("", "");
		mPlayerinfo = new TVK_PlayerVideoInfo(iPlayType, strVid, "");
	    // Only the openMediaPlayer branch uses this stream id; the URL branch takes no stream
	    // choice.
	    String streamId = "fhd";

		// type 1: live stream, seeking disabled
		mbIsLive = (iPlayType == 1);
		// type 4: strVid is a direct URL
		if(iPlayType == 4) {
			mVideoPlayer.openMediaPlayerByUrl(mUnityActivity, strVid, 0L, 0L, mPlayerinfo);
	    } else {
	    	mVideoPlayer.openMediaPlayer(mUnityActivity, mUserinfo, mPlayerinfo, streamId, 0L, 0L);
	    }
		
		// Volume is handled on the system music stream, not on the player. mMaxVolume is clamped
		// to at least 1 so that GetVolume never divides by zero; with a maximum of 15 and a
		// current level of 9, GetVolume returns 0.6.
		mAudioManager = (AudioManager)(mUnityActivity.getSystemService(Context.AUDIO_SERVICE));
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);	
	    mCurrVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	
	    mMaxVolume = mMaxVolume > 0 ? mMaxVolume : 1;
		Log.d("unity", "come in: openMediaPlayer");
		return true;
	}
	
	/**
	 * Always passes type 4, so strPath is opened as a URL, and the inner result is ignored.
	 */
	public boolean Load(String strPath, int iSeekPosition) 
			throws SecurityException, IllegalStateException, IOException {
		Load(strPath, iSeekPosition, 4);
		return true;
	}
	
	/**
	 * The native call supplies the GL texture name that the SurfaceTexture wraps; new frames reach
	 * onFrameAvailable.
	 */
	private void createSurfaceTexture() {
		miSurfaceTextureID = InitExtTexture();
		mSurfaceTexture = new SurfaceTexture(miSurfaceTextureID);
		mSurfaceTexture.setOnFrameAvailableListener(this);
		mSurface = new Surface(mSurfaceTexture);
	}

	/**
	 * Synchronized so this flag cannot be set between updateTexImage and the flag reset in
	 * UpdateVideoTexture, which would lose a frame.
	 */
	@Override
	synchronized public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		mbFrameAvailable = true;
	}

	/**
	 * Returns false for every code, so this only forwards buffering start and end to Unity.
	 */
	@Override
	public boolean onInfo(TVK_IMediaPlayer mp, int what, Object extra) {
		switch (what) {
	        case 21: // start of buffering
	            Log.d("unity", "come in: onInfo PLAYER_INFO_START_BUFFERING");
	            UnityPlayer.UnitySendMessage("AppMain", "Video_buffering", "1");
	            break;
	        case 22: // end of buffering
	        	Log.d("unity", "come in: onInfo PLAYER_INFO_ENDOF_BUFFERING");
	            UnityPlayer.UnitySendMessage("AppMain", "Video_buffering", "0");
	            break;
	        default:
	            break;
        }
		return false;
	}	
	
	/**
	 * With no pending frame, a software decoder only raises the flag and returns, so drawing
	 * starts on the next call, while the hardware path waits for onFrameAvailable. Frames are
	 * drawn only in PLAYING.
	 */
	public void UpdateVideoTexture() {
		// default update first frame
		if(mbFrameAvailable == false) {
			if(mVRMediaSurface.isSoftwareDecoder()) {
				mbFrameAvailable = true;
			}
			return;
		}
		
		// In READY, PAUSED or END the flag stays set, so the pending frame is drawn once Play
		// moves the state to PLAYING.
		if(mVideoPlayer == null 
			|| m_iCurrentState != MEDIAPLAYER_STATE.PLAYING 
			|| mbFrameAvailable == false) {
			return;
		}
		
		// The framebuffer is sized once from the first drawn frame; a later size change in the
		// same load is not picked up because mbFrameCreate is only reset by Load.
		if(!mbFrameCreate) {
			mVideoWidth = mVideoPlayer.getVideoWidth();
			mVideoHeight = mVideoPlayer.getVideoHeight();
			CreateFrameBufferObj(mVideoWidth, mVideoHeight, miUnityTextureID);
			mbFrameCreate = true;
		}
		// Software path: the YUV planes come from mVRMediaSurface, while the transform matrix is
		// still read from the SurfaceTexture.
		if(mVRMediaSurface.isSoftwareDecoder()) {
	        mSurfaceTexture.getTransformMatrix(mVideoTextureMatrix);
	        mbFrameAvailable = false;
	        mSFVideoData = mVRMediaSurface.getVideoData();
	        RenderSceneSW(mVideoTextureMatrix, mSFVideoData._ydatas, mSFVideoData._udatas, mSFVideoData._vdatas);
		} else {
			// Locked together with onFrameAvailable so that a frame arriving during the update is
			// not wiped out by the flag reset below.
			synchronized(this) {		
				try {
		            mSurfaceTexture.updateTexImage();
		        } catch (Exception e) {
		        	Log.e("unity", "mSurfaceTexture.updateTexImage:", e);
		        }
				checkGlError("RenderObject::updateTexImage");
		 
		        mSurfaceTexture.getTransformMatrix(mVideoTextureMatrix);
		        mbFrameAvailable = false;
		        RenderSceneHW(mVideoTextureMatrix);
			}
		} 
	}
	
	public void SetRockchip(boolean b) {
	}

	public void SetLooping(boolean b) {
	}

	public int GetBufferPercent() {
		return mVideoPlayer.getBufferPercent();
	}
	
	private FloatBuffer	mSquareVertexCoordsBuffer;
	private ShortBuffer	mSquareIndiceBuffer;
	private FloatBuffer	mSquareTextureCoordsBuffer;

	/**
	 * Scales a 0 to 1 value by the stream maximum and truncates it: 0.5 with a maximum of 15 sets
	 * level 7. This changes the device music stream.
	 */
	public void SetVolume(float flVolume) {
		if (mVideoPlayer != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(mMaxVolume * flVolume), AudioManager.FLAG_PLAY_SOUND);
		}
	}
	
	/**
	 * Returns the stream level as a fraction of mMaxVolume, or 0 with no player.
	 */
	public float GetVolume(float flVolume){
		if(mVideoPlayer != null){
			return 1.0f * mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mMaxVolume;
		}
		return 0;
	}

	/**
	 * Ignored silently outside READY and PLAYING, and always ignored for live streams.
	 */
	public void SetSeekPosition(int msec) {
		if (mVideoPlayer != null
				&& ((m_iCurrentState == MEDIAPLAYER_STATE.READY) 
				|| (m_iCurrentState == MEDIAPLAYER_STATE.PLAYING))) {
			if(!mbIsLive) {
				mVideoPlayer.seekTo(msec);
			}
		}
	}

	/**
	 * Queries the player only in READY or PLAYING; otherwise, or if the query throws, it returns
	 * the last cached value, which onVideoPrepared resets to 0.
	 */
	public int GetSeekPosition() {
		if (mVideoPlayer != null 
				&& ((m_iCurrentState ==MEDIAPLAYER_STATE.READY)
				|| (m_iCurrentState == MEDIAPLAYER_STATE.PLAYING))) {
			try{
				miCurrentSeekPosition = (int)mVideoPlayer.getCurrentPostion();
			}catch(SecurityException e){
				e.printStackTrace();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
		}
		return miCurrentSeekPosition;
	}

	/**
	 * Returns the cached value from GetSeekPosition or onVideoPrepared without asking the player.
	 */
	public int GetCurrentSeekPercent() {
		return miCurrentSeekPosition;
	}

	/**
	 * Accepted from READY, PAUSED or END, so after completion this restarts at msec. Live streams
	 * start without seeking, and calls while PLAYING are ignored.
	 */
	public void Play(int msec) {
		if (mVideoPlayer != null
				&& (m_iCurrentState == MEDIAPLAYER_STATE.READY 
				|| m_iCurrentState == MEDIAPLAYER_STATE.PAUSED || m_iCurrentState == MEDIAPLAYER_STATE.END)) {
			if(!mbIsLive) {
				mVideoPlayer.seekTo(msec);
			}
			mVideoPlayer.start();
			m_iCurrentState = MEDIAPLAYER_STATE.PLAYING;
		}
	}

	public void Reset() {
		if (mVideoPlayer != null 
				&& m_iCurrentState == MEDIAPLAYER_STATE.PLAYING){
		}
	}

	/**
	 * The state is reset even when stop was not called, so Play, Pause and seeking are ignored
	 * until a new Load is prepared.
	 */
	public void Stop() {
		Log.d("unity", "come in: Stop");
		if (mVideoPlayer != null	&& (m_iCurrentState == MEDIAPLAYER_STATE.PLAYING || m_iCurrentState == MEDIAPLAYER_STATE.READY)){
			mVideoPlayer.stop();
		}
		
		m_iCurrentState = MEDIAPLAYER_STATE.NOT_READY;
	}

	/**
	 * Resumes only from PAUSED and keeps the current position.
	 */
	public void RePlay() {
		if (mVideoPlayer != null && m_iCurrentState == MEDIAPLAYER_STATE.PAUSED) {
			mVideoPlayer.start();
			m_iCurrentState = MEDIAPLAYER_STATE.PLAYING;
		}
	}

	/**
	 * Accepted from READY as well, since onVideoPrepared has already started playback.
	 */
	public void Pause() {
		if (mVideoPlayer != null && (m_iCurrentState == MEDIAPLAYER_STATE.PLAYING || m_iCurrentState == MEDIAPLAYER_STATE.READY)) {
			mVideoPlayer.pause();
			m_iCurrentState = MEDIAPLAYER_STATE.PAUSED;
		}
	}
	
	public int GetVideoWidth() {
		return mVideoPlayer != null ? mVideoPlayer.getVideoWidth() : 0;
	}

	public int GetVideoHeight() {
		return mVideoPlayer != null ? mVideoPlayer.getVideoHeight() : 0;
	}
	
	/**
	 * Uses the same software-decoder shortcut as UpdateVideoTexture, but ignores the player state.
	 */
	public boolean IsUpdateFrame() {
		if(mbFrameAvailable == false) {
			if(mVRMediaSurface.isSoftwareDecoder()) {
				mbFrameAvailable = true;				
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The query is forwarded to the named Unity method only when action is "1" and video_id is
	 * present. The URI is cleared either way, so one link is handled at most once.
	 */
	public void ParseIntent(Activity act, String methodName) {
		Log.d("SchemeProtocol", "parseItent");
		
		if(mIntentUri != null)
		{
			Uri uri = mIntentUri;
			if(uri != null) {
				String scheme = uri.getScheme();
				String host = uri.getHost();
				String query = uri.getQuery();
				Log.d("SchemeProtocol",  scheme + "\n" + host + "\n" + query);
				
				String action = uri.getQueryParameter("action");
				String vid = uri.getQueryParameter("video_id");
				
				if("1".equals(action)){
					if(vid != null){
						UnityPlayer.UnitySendMessage("[Singleton] ModuleMgr", methodName, query);
					}
				}
	    	}
		}
		mIntentUri = null;
	}
	
	/**
	 * Read only when the framebuffer is created on the first drawn frame, so a later change takes
	 * effect only after the next Load.
	 */
	public void SetUnityTexture(int id) {
		miUnityTextureID = id;
	}

	/**
	 * ReadPixel runs even when UpdateVideoTexture returned without drawing.
	 */
	public int getPixel(int x, int y) {
		SetReadPixelSize(x, y);
		UpdateVideoTexture();
		return ReadPixel();
	}

	public void SetSplitOBB(boolean splitOBB, String obbName) {
	}
	
	/**
	 * Returns -1 with no player; the duration is narrowed to int.
	 */
	public int GetDuration() {
		return mVideoPlayer != null ? (int)mVideoPlayer.getDuration() : -1;
	}

	public void SetUnityActivity(Activity unityActivity) {
		Log.d("SchemeProtocol", "SetUnity");
		mUnityActivity = unityActivity;
	}

	public int GetStatus() {
		return m_iCurrentState.GetValue();
	}

	public void SetWindowSize() {
	}

	/**
	 * Both codes are set only by onError and keep their last values until the next error.
	 */
	public int GetError() {
		return miErrorCode;
	}
	public int GetErrorExtra() {
		return miErrorCodeExtra;
	}
	
	@Override
	public void onVideoPrepared(TVK_IMediaPlayer player) {
		Log.d("unity", "onVideoPrepared: " + player.getDuration());
				
		// Callbacks from a player replaced by a later Load are ignored.
		if (player == mVideoPlayer) {
			// Playback starts on prepare, yet the state becomes READY, not PLAYING, so Play, Pause
			// or Stop decide what follows and UpdateVideoTexture draws nothing until Play.
			mVideoPlayer.start();
			m_iCurrentState = MEDIAPLAYER_STATE.READY;
			miCurrentSeekPosition = 0;
			// Registers the listener again on the current SurfaceTexture, which
			// createSurfaceTexture already did once.
			mSurfaceTexture.setOnFrameAvailableListener(this);
		}
	}

	/**
	 * END lets Play restart from a given position, and Unity receives Video_Completion.
	 */
	@Override
	public void onCompletion(TVK_IMediaPlayer player) {
		if (player == mVideoPlayer) {
			m_iCurrentState = MEDIAPLAYER_STATE.END;
			UnityPlayer.UnitySendMessage("AppMain", "Video_Completion", "0");
		}
		
	}

	/**
	 * Model 200, 100 and 1 map to fixed names, and any other code gives "Unknown error N", for
	 * example 7 gives "Unknown error 7". ERROR blocks Play, Pause and seeking until the next Load.
	 * Only the current player's errors are claimed, by returning true.
	 */
	@Override
	public boolean onError(TVK_IMediaPlayer player, int model, int what, int extra, String detailInfo, Object info) {
		if (player == mVideoPlayer) {
			String strError;
			switch (model) {
			case 200:
				strError = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
				break;
			case 100:
				strError = "MEDIA_ERROR_SERVER_DIED";
				break;
			case 1:
				strError = "MEDIA_ERROR_UNKNOWN";
				break;
			default:
				strError = "Unknown error " + model;
			}
			
			miErrorCode = model;
			miErrorCodeExtra = extra;
			m_iCurrentState = MEDIAPLAYER_STATE.ERROR;
			Log.d("unity", "onError strError: " + strError);
			UnityPlayer.UnitySendMessage("AppMain", "Video_Error", strError);
			return true;
		}
		return false;
	}
	
	/**
	 * glGetError reports one flag per call, so this loops until GL_NO_ERROR and logs each error.
	 */
	private void checkGlError(String op) {
	    int error;
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	    	Log.d("unity", "checkGlError" + op + "   error:" + error);
	    }
	}
	
	/**
	 * The native teardown runs first, then UnLoad releases the player and surfaces.
	 */
	public void Destroy() {
		QuitApplication();
		UnLoad();
	}
	
	/**
	 * Caught stop and release failures are logged, and the references are dropped anyway. This
	 * neither resets the state nor the frame flags; Load does that.
	 */
	public void UnLoad() {	
		if (mVideoPlayer != null) {
			Log.d("unity", "come in UnLoad state: " + (m_iCurrentState != MEDIAPLAYER_STATE.NOT_READY));
			if(m_iCurrentState != MEDIAPLAYER_STATE.NOT_READY) {
				try{
				    mVideoPlayer.stop();
					mVideoPlayer.release();
					Log.d("unity", "come in UnLoad: ");
				}catch(SecurityException e){
					e.printStackTrace();
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
				
				mVideoPlayer = null;
				if(mSurface != null) {
					mSurface.release();
					mSurface = null;
				}
				if(mSurfaceTexture != null) {
					mSurfaceTexture.release();
					mSurfaceTexture = null;
				}
			}
		}
	}

	// Implemented in libVideoRender.so
	public native void SetDebugFlag(boolean b);
	public native int InitExtTexture();
	public native int CreateFrameBufferObj(int iWidth, int iHeight, int iUnityTextureID);
	public native void QuitApplication();
	public native void RenderSceneHW(float[] transformMatrix);
	public native void RenderSceneSW(float[] transformMatrix, byte[] ydatas, byte[] udatas, byte[] vdatas);
	public native void SetReadPixelSize(int x, int y);
	public native int ReadPixel();
	
	/**
	 * Written by onFrameAvailable and the software shortcuts, and cleared after each draw.
	 */
	public boolean mbFrameAvailable = false;
	/**
	 * True once the framebuffer exists for the current load; only Load resets it.
	 */
	public boolean mbFrameCreate = false;
	public boolean mbIsLive = false;
	private SFVideoData mSFVideoData;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	
	private TVK_PlayerVideoView_VR mVRMediaSurface = null;
	private TVK_IMediaPlayer mVideoPlayer = null;
	private TVK_UserInfo mUserinfo = null;
	private TVK_PlayerVideoInfo mPlayerinfo = null;
	private int miErrorCode;
	private int miErrorCodeExtra;
	/**
	 * Stays -1 until SetUnityTexture.
	 */
	private int miUnityTextureID = -1;
	private int miCurrentSeekPosition = 0;
	private int miSurfaceTextureID = -1;
	private SurfaceTexture mSurfaceTexture = null;
	private AudioManager mAudioManager;
	private Surface mSurface = null;
	private MEDIAPLAYER_STATE m_iCurrentState = MEDIAPLAYER_STATE.NOT_READY;
	private int mCurrVolume;
	/**
	 * Starts at 1 and is clamped to at least 1 in Load, so it is never zero as a divisor.
	 */
	private int mMaxVolume = 1;
	/**
	 * The 16 floats of the 4x4 texture-coordinate transform, filled by getTransformMatrix and
	 * passed to the native renderer.
	 */
	private float[] mVideoTextureMatrix = new float[16];
	private Activity mUnityActivity = null;
	
	/**
	 * Passed to initSdk on every Load.
	 */
	private static final String APPKEY_TINYPLAYER = "YOUR_TVK_APP_KEY";
	
}
