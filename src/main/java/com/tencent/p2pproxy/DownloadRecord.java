package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IDownloadRecord;

/**
 * Offline record of the p2p proxy. Records are made by create() on the Java side or by the native
 * library, which fills the duration.
 */
public class DownloadRecord implements IDownloadRecord {
	private int mType;
	private String mFormat;
	private int mDuration;

	/**
	 * Private, so Java code gets records only through create().
	 */
	private DownloadRecord() {
	}

	public static DownloadRecord create() {
		return new DownloadRecord();
	}

	/**
	 * Record id of a video in a format, e.g. "abc" and "mp4" give "abc.mp4"; null if either part is
	 * null.
	 */
	public static String makeId(String vid, String format) {
		if (vid == null || format == null) {
			return null;
		}
		return vid + "." + format;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	public String getFormat() {
		return mFormat;
	}

	public void setFormat(String format) {
		mFormat = format;
	}

	/**
	 * There is no Java setter for the duration. Records made by create() keep the default of 0.
	 */
	public int getDuration() {
		return mDuration;
	}
}
