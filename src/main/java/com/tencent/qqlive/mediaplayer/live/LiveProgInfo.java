package com.tencent.qqlive.mediaplayer.live;

/**
 * One live programme as the live CGI describes it: the play URL, its backups and the try time,
 * or the error code of a failed inquiry.
 */
public class LiveProgInfo {
	/**
	 * A new object has error code 0, the success code; failures set their code explicitly.
	 */
	private int mErrCode;
	private String mTitle;
	private String mPlayUrl;
	/**
	 * Null for a failed inquiry; a parsed answer always has an array, possibly empty.
	 */
	private String[] mBackPlayUrl;
	private long mPlayTime;

	/** 0 when the channel was found; else the CGI's ret or LiveGetInfo_V5.ERROR_GETLIVEINFO_FAILED. */
	public int getErrCode() {
		return mErrCode;
	}

	public void setErrCode(int errCode) {
		mErrCode = errCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getPlayUrl() {
		return mPlayUrl;
	}

	public void setPlayUrl(String playUrl) {
		mPlayUrl = playUrl;
	}

	public String[] getBackPlayUrl() {
		// The array itself is returned, so changes to it show here.
		return mBackPlayUrl;
	}

	public void setBackPlayUrl(String[] backPlayUrl) {
		mBackPlayUrl = backPlayUrl;
	}

	/** Seconds the programme may be watched as a try; 0 when not limited. */
	public long getPlayTime() {
		return mPlayTime;
	}

	public void setPlayTime(long playTime) {
		mPlayTime = playTime;
	}
}
