package com.tencent.qqlive.mediaplayer.network;

/**
 * The kind of network the device is on.
 */
public enum APN {
	/**
	 * getIntValue is what NetworkUtil.getGroupNetType sends, so keep these numbers when adding
	 * kinds.
	 */
	NO_NETWORK(0),
	WIFI(1),
	MOBILE(2),
	OTHER(3);

	private final int mValue;

	APN(int value) {
		mValue = value;
	}

	public int getIntValue() {
		return mValue;
	}
}
