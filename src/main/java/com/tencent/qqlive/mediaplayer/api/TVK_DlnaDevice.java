package com.tencent.qqlive.mediaplayer.api;

/**
 * A renderer found on the local network.
 */
public class TVK_DlnaDevice {
	/**
	 * Set once at construction, so a device's name never changes after it is made.
	 */
	private final String mMainName;

	public TVK_DlnaDevice(String mainName) {
		mMainName = mainName;
	}

	/** The name the device shows to users. */
	public String getMainName() {
		return mMainName;
	}
}
