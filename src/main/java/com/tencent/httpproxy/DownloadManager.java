package com.tencent.httpproxy;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.httpproxy.api.IDownloadRecord;

/**
 * Offline records as held by the proxy components, looked up through the auto facade.
 */
public class DownloadManager implements IDownloadManager {

	/**
	 * Returns null when no proxy library is loaded or the download setup cannot run, since only
	 * the proxies keep records.
	 */
	public IDownloadRecord getDownloadRecord(String recordId) {
		// A null id returns null before any setup runs.
		if (recordId == null || !FacadeFactory.isExistP2pOrNonp2pproxy()) {
			return null;
		}
		// The same setup, retried on each call, as in ComponentManager.
		if (!DownloadConfig.IsInit()) {
			DownloadConfig.initDowload();
		}
		if (!DownloadConfig.IsInit()) {
			return null;
		}
		return FacadeFactory.getAutoFacade().getDownloadRecord(recordId);
	}
}
