package com.tencent.httpproxy.api;

/**
 * Play callbacks of a proxy library; the getters are read by the library while it plays.
 */
public interface IPlayListener {
	/**
	 * Each callback names the play it concerns, so one listener can serve several plays.
	 */
	public void onPlayError(int playId);

	public void onPlayInfoError(int playId, int errorCode);

	public void onPlayInfoData(int playId, IGetvinfoResult info);

	public void onCurrentPlayClipDownLoadFinish(int playId, int clipNo);

	public void onCurrentPlayClipConnectSuccess(int playId);

	public void onCurrentPlayClipConnectFailed(int playId);

	public long getPlayerBufferLength();

	/**
	 * The getters below are polled by the library, so they should answer quickly.
	 */
	public int getCurrentPlayClipNo();

	public long getCurrentPosition();

	public long getAdvRemainTime();
}
