package com.tencent.httpproxy.api;

public interface ILoadRecordsListener {
	/**
	 * This callback takes no arguments, so the records themselves are not passed with it.
	 */
	public void onRecordsLoaded();
}
