package com.tencent.qqlive.mediaplayer.view;

/**
 * Told when the surface of the shown view appears or goes away.
 */
public interface IVideoViewCallBack {

	/**
	 * TVK_PlayerVideoView always passes null, so obj carries nothing there.
	 */
	public void onSurfaceCreated(Object obj);

	public void onSurfaceDestory(Object obj);
}
