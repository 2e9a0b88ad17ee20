package com.tencent.qqlive.mediaplayer.view;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;

/**
 * What a player needs from the view it shows video in. View ids for chooseDisplayView: 1
 * SurfaceView (system player), 2 SurfaceView (hardware decoding), 3 GLSurfaceView, 4
 * TextureView, 5 TextureView (hardware decoding), 6 GL TextureView, 7 VR surface.
 */
public interface IVideoViewBase {

	public void onPaused();

	public void onResume();

	public void setViewCallBack(IVideoViewCallBack callBack);

	public void prepareRender();

	public void stopRender();

	/**
	 * True only while the surface of the chosen view exists; the surface getters answer null or 0
	 * otherwise.
	 */
	public boolean isSurfaceReady();

	/**
	 * Shows the view with this id; throws when the implementation has no such view.
	 */
	public void chooseDisplayView(int viewId) throws Exception;

	/**
	 * Size of the decoded picture in pixels, not of the view.
	 */
	public void setFixedSize(int videoWidth, int videoHeight);

	public void setScaleParam(int offetX, int offetY, float scale);

	public void setXYaxis(int type);

	/**
	 * TVK_PlayerVideoView returns its shown SurfaceView here, not a TextureView.
	 */
	public View getTextureView();

	public SurfaceHolder getSurfaceHolder();

	public Surface getSurface();

	public int getViewWidth();

	public int getViewHeight();

	public int getViewGroupWidth();

	public int getViewGroupHeith();

	public void initDanma(IBulletManager manager);

	/**
	 * Draws one YUV420P frame (GL views only).
	 */
	public void drawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas,
			int width, int height, int dstWidth, int dstHeight, float degree,
			boolean isFull);

	public void resetView();
}
