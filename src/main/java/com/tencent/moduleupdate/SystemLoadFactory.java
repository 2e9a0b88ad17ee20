package com.tencent.moduleupdate;

/**
 * Holds the one TSystemLoad that the update helper and CheckFile share.
 */
public class SystemLoadFactory {
	private static TSystemLoad mSystemLoad = null;

	/**
	 * Synchronized so that callers arriving at once on first use share one instance.
	 */
	public static synchronized TSystemLoad getSystemLoad() {
		if (mSystemLoad == null) {
			mSystemLoad = new TSystemLoad();
		}
		return mSystemLoad;
	}
}
