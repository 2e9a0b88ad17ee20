package com.tencent.httpproxy.api;

/**
 * One offline download, keyed by "vid.format".
 */
public interface IDownloadRecord {
	/**
	 * Format naming scheme of the record (PlayerConfig.download_type).
	 */
	public void setType(int type);
	/**
	 * Returns the value last given to setType.
	 */
	public int getType();

	/**
	 * The format is the part after the dot in the "vid.format" record id.
	 */
	public String getFormat();
	public void setFormat(String format);

	/**
	 * Duration of the video in seconds.
	 */
	public int getDuration();
}
