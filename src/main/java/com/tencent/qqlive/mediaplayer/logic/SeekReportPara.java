package com.tencent.qqlive.mediaplayer.logic;

/**
 * State of the seek reports of one playback, read and updated by
 * PlayerQualityReport.ReportSeekEvent: the last seek plus the report count and time that limit
 * how often seeks are reported.
 */
public class SeekReportPara {
	/**
	 * Only addSeekReportTimesInOne changes this count, and only upward; nothing here resets it, so
	 * each playback needs its own instance.
	 */
	private int mSeekReportTimesInOne = 0;
	/**
	 * 0 until the first seek report sets it.
	 */
	private long mLastReportTime = 0;
	private long mSeekStartTime = 0;
	private long mSeekStopTime = 0;
	private long mSeekStartPosition = 0;
	private long mSeekToPosition = 0;
	private int mSeekType = 0;
	private int mPlayState = 0;

	/** Seek reports sent in this playback. */
	public int getSeekReportTimesInOne() {
		return mSeekReportTimesInOne;
	}

	/**
	 * The count and the last report time are what limit how often seeks are reported, so call this
	 * once per report actually sent.
	 */
	public void addSeekReportTimesInOne() {
		mSeekReportTimesInOne++;
	}

	public long getLastReportTime() {
		return mLastReportTime;
	}

	public void setLastReportTime(long lastReportTime) {
		mLastReportTime = lastReportTime;
	}

	/** When the seek started, ms. */
	public long getSeekStartTime() {
		return mSeekStartTime;
	}

	public void setSeekStartTime(long seekStartTime) {
		mSeekStartTime = seekStartTime;
	}

	/** When playback went on after the seek, ms. */
	public long getSeekStopTime() {
		return mSeekStopTime;
	}

	public void setSeekStopTime(long seekStopTime) {
		mSeekStopTime = seekStopTime;
	}

	/** Play position the seek started from, ms. */
	public long getSeekStartPosition() {
		return mSeekStartPosition;
	}

	public void setSeekStartPosition(long seekStartPosition) {
		mSeekStartPosition = seekStartPosition;
	}

	/** Play position sought to, ms. */
	public long getSeekToPosition() {
		return mSeekToPosition;
	}

	public void setSeekToPosition(long seekToPosition) {
		mSeekToPosition = seekToPosition;
	}

	public int getSeekType() {
		return mSeekType;
	}

	public void setSeekType(int seekType) {
		mSeekType = seekType;
	}

	/** Player state when the seek started. */
	public int getPlayState() {
		return mPlayState;
	}

	public void setPlayState(int playState) {
		mPlayState = playState;
	}
}
