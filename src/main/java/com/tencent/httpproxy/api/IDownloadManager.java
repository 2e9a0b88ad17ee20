package com.tencent.httpproxy.api;

/**
 * Access to the offline download records kept by the proxy components.
 */
public interface IDownloadManager {
	/**
	 * @param recordId "vid.format"
	 * @return the record, or null when no component holds it
	 */
	public IDownloadRecord getDownloadRecord(String recordId);
}
