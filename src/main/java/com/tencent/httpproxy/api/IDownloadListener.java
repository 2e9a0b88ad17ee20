package com.tencent.httpproxy.api;

import java.util.List;

/**
 * Offline download callbacks, each naming the record id.
 */
public interface IDownloadListener {
	/**
	 * Each single-record callback carries only the record id, in the form "vid.format".
	 */
	public void onDownloadAdded(String recordId);
	public void onDownloadError(String recordId);
	public void onDownloadFinish(String recordId);
	public void onDownloadProgress(String recordId);
	public void onDownloadFailedToAdd(String recordId);
	public void onDownloadRemoved(String recordId);
	public void onDownloadFailedToRemove(String recordId);
	public void onDownloadStoped(String recordId);
	public void onDownloadFailedToStop(String recordId);
	public void onDownloadStarted(String recordId);
	public void onDownloadFailedToStart(String recordId);
	public void onDownloadStateChanged(String recordId);

	/**
	 * Both lists hold record ids from one batch operation, split into those that succeeded and
	 * those that failed.
	 */
	public void onDownloadBatchedRemoved(List<String> successes, List<String> failures);
	public void onDownloadBatchedStarted(List<String> successes, List<String> failures);
	public void onDownloadBatchedStopped(List<String> successes, List<String> failures);
}
