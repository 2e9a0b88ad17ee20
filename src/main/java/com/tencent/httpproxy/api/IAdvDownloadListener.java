package com.tencent.httpproxy.api;

/**
 * Called when every ad clip of startAdvPlay has been downloaded.
 */
public interface IAdvDownloadListener {
	/**
	 * It takes no argument, so the callback does not say which play finished.
	 */
	public void onAllAdvDownloadFinish();
}
