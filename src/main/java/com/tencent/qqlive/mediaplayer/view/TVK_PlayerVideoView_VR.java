/*
 * Implements the video-view interface for VR playback without any Android view, handing out a
 * Surface supplied at construction and reporting a fixed view size. Most interface methods only
 * log, isSurfaceReady always returns true, and getTextureView and getSurfaceHolder return null.
 * Software-decoded frames passed to drawFrame are copied, together with the current scale, offset
 * and axis settings, into a lazily created SFVideoData that is exposed through getVideoData.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;
import com.tencent.vrmovie.SFVideoData;

public class TVK_PlayerVideoView_VR  implements IVideoViewBase {
    private SFVideoData mRenderData = null;
	private Surface mSurface;
	private int _xy_axis = 0;
	private float _scaleX;
	private float _scaleY;
	private int _offetX;
	private int _offetY;
	/**
	 * Volatile so that a reader on another thread sees the change made by drawFrame.
	 */
	private volatile boolean mbIsSoftwareDecoder = false;

	public TVK_PlayerVideoView_VR(Context context, Surface surface) {
		// This surface is what getSurface returns; no readiness tracking exists, which is why
		// isSurfaceReady always reports true.
		mSurface = surface;
		mbIsSoftwareDecoder = false;
	}
	
	public SFVideoData getVideoData(){
		return mRenderData;
	}
	
	public boolean isSoftwareDecoder(){
		return mbIsSoftwareDecoder;
	}
	
	@Override
	public void onPaused() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR onPaused");
	}

	@Override
	public void onResume() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR onResume");
	}

	@Override
	public void setViewCallBack(IVideoViewCallBack pListener) {
		// The listener is only logged and not stored, so no surface created or destroyed events
		// reach the caller.
		Log.d("unity", "come in:TVK_PlayerVideoView_VR setViewCallBack");
	}

	@Override
	public void prepareRender() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR prepareRender");
	}

	@Override
	public void stopRender() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR stopRender");
	}

	@Override
	public boolean isSurfaceReady() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR isSurfaceReady");
		return true;
	}

	@Override
	public void chooseDisplayView(int viewID) throws Exception {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR chooseDisplayView");
	}

	@Override
	public void setFixedSize(int videoWidthPixels, int videoHeightPixels) {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR setFixedSize");
	}

	@Override
	public void setScaleParam(int offetX, int offetY, float scale) {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR setScaleParam");
		_offetX = offetX;
		_offetY = offetY;
		// Scales below 1 are clamped up: 0.5 gives 1.0 on both axes, while 2.0 is kept as 2.0.
		if (scale < 1.0f) {
			_scaleX = 1.0f;
			_scaleY = 1.0f;
		} else {
			_scaleX = scale;
			_scaleY = scale;
		}
		// Choosing a scale resets the axis mode, and setXYaxis in turn resets the offsets and
		// both scales. Whichever is called last wins.
		_xy_axis = 0;
	}

	@Override
	public void setXYaxis(int xy_axis) {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR setXYaxis");
		_xy_axis = xy_axis;
		// Both scales are reset.
		_scaleX = 1.0f;
		_scaleY = 1.0f;
		_offetX = 0;
		_offetY = 0;
	}

	@Override
	public View getTextureView() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR getTextureView");
		return null;
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR getSurfaceHolder");
		return null;
	}

	@Override
	public Surface getSurface() {
		Log.d("unity", "come in: TVK_PlayerVideoView_VR getSurface");
		return mSurface;
	}

	@Override
	public int getViewWidth() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR getViewWidth");
		// Fixed dimensions, returned whatever size the supplied surface has; getViewGroupWidth and
		// getViewGroupHeith return the same values.
		return 1280;
	}

	@Override
	public int getViewHeight() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR getViewHeight");
		return 720;
	}

	@Override
	public int getViewGroupWidth() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR getViewGroupWidth");
		return 1280;
	}

	@Override
	public int getViewGroupHeith() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR getViewGroupHeith");
		return 720;
	}

	@Override
	public void initDanma(IBulletManager dmMgr) {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR initDanma");
	}

	@Override
	public void drawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas,
						  int width, int height, int dstWidth, int dstHeight, float screenAspect, boolean bIsMediaCodec) {
		// The first frame creates the buffer and marks the decoder as software, so
		// isSoftwareDecoder stays false until a frame arrives and nothing here sets it back.
		if(mRenderData == null)
		{
			mRenderData = new SFVideoData();
			mbIsSoftwareDecoder = true;
		}
		
		// Every frame carries the current scale, offset and axis state, so a change made between
		// frames takes effect on the next frame.
		mRenderData.CopyAllData(ydatas, udatas, vdatas, width, height, dstWidth, dstHeight, screenAspect, 
		        bIsMediaCodec, _offetX, _offetY, _scaleX, _scaleY, _xy_axis);

	}

	@Override
	public void resetView() {
		Log.d("unity", "come in:TVK_PlayerVideoView_VR resetView");
	}

}
