package com.tencent.qqlive.mediaplayer.logic;

/**
 * Result of one screenshot, read by PlayerQualityReport.ReportSnap.
 */
public class SnapshotReport {
	/**
	 * Stays null until setFormat is called, so readers must allow a null format.
	 */
	private String mFormat = null;
	/**
	 * Every int starts at 0, so a field that was never set is reported as 0.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private int mErrCode = 0;
	private int mDuration = 0;
	private int mFileSize = 0;
	private int mQuality = 0;
	private int mSource = 0;

	/** Image format, e.g. "jpg". */
	public String getFormat() {
		return mFormat;
	}

	public void setFormat(String format) {
		mFormat = format;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public int getErrCode() {
		return mErrCode;
	}

	public void setErrCode(int errCode) {
		mErrCode = errCode;
	}

	/** Time the capture took, ms. */
	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public int getFileSize() {
		return mFileSize;
	}

	public void setFileSize(int fileSize) {
		mFileSize = fileSize;
	}

	public int getQuality() {
		return mQuality;
	}

	public void setQuality(int quality) {
		mQuality = quality;
	}

	public int getSource() {
		return mSource;
	}

	public void setSource(int source) {
		mSource = source;
	}
}
