package com.tencent.qqlive.mediaplayer.live;

/**
 * One live programme as the live CGI describes it: the play URL, its backups and the try time.
 */
public class LiveProgInfo {
	private String mPlayUrl;
	private String[] mBackPlayUrl;
	private long mPlayTime;

	public String getPlayUrl() {
		return mPlayUrl;
	}

	public void setPlayUrl(String playUrl) {
		mPlayUrl = playUrl;
	}

	public String[] getBackPlayUrl() {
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
