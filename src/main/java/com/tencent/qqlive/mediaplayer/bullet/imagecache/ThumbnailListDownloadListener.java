/*
 * Receives list-download progress as a status code, negative for invalid input, cancel or failure,
 * and a percent.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

public interface ThumbnailListDownloadListener {
	public static final int CODE_INVALID_INPUT = -1;
	public static final int CODE_OK = 0;
	public static final int CODE_CANCELLED = -2;
	public static final int CODE_FAIL = -3;
	
	/**
	 * 
	 * @param code 错误代码
	 * @param percent 进度
	 */
	void onProgress(int code, int percent);
}
