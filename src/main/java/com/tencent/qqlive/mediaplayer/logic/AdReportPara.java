package com.tencent.qqlive.mediaplayer.logic;

/**
 * Parameters of one pre-roll ad event, read by PlayerQualityReport.ReportAdEvent.
 */
public class AdReportPara {
	/**
	 * Defaults describe an event with no error and nothing known.
	 */
	private boolean mUseDownload = false;
	private int mPlayMode = 0;
	private int mEventID = 0;
	private int mDuration = 0;
	private String mUrl = null;
	/**
	 * In milliseconds; MediaPlayerManager passes its ad duration in ms.
	 */
	private int mAdTime = 0;
	private int mAdPlayTime = 0;
	/**
	 * 0: no error.
	 */
	private int mErrcode = 0;

	/** Whether the ad is fetched through the download proxy. */
	public boolean isUseDownload() {
		return mUseDownload;
	}

	public void setUseDownload(boolean useDownload) {
		mUseDownload = useDownload;
	}

	/** PlayerQualityReport MODE_* value. */
	public int getPlayMode() {
		return mPlayMode;
	}

	public void setPlayMode(int playMode) {
		mPlayMode = playMode;
	}

	/** Ad event id, 1..15. */
	public int getEventID() {
		return mEventID;
	}

	public void setEventID(int eventID) {
		// MediaPlayerManager sends 3, 4, 5, 8, 13 and 14.
		mEventID = eventID;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public int getAd_time() {
		return mAdTime;
	}

	public void setAd_time(int adTime) {
		mAdTime = adTime;
	}

	public int getAd_play_time() {
		return mAdPlayTime;
	}

	public void setAd_play_time(int adPlayTime) {
		mAdPlayTime = adPlayTime;
	}

	public int getErrcode() {
		return mErrcode;
	}

	public void setErrcode(int errcode) {
		mErrcode = errcode;
	}
}
