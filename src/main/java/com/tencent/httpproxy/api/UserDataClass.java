package com.tencent.httpproxy.api;

/**
 * One key/value item of user data handed to the proxy libraries. Data type 0 is a string; 1 and 2
 * are numbers written as text.
 */
public class UserDataClass {
	/**
	 * All fields are final and there are no setters, so an item never changes after construction.
	 * The value stays text whatever the type.
	 */
	private final int mDataType;
	private final String mDataKey;
	private final String mDataValue;

	public UserDataClass(int dataType, String dataKey, String dataValue) {
		mDataType = dataType;
		mDataKey = dataKey;
		mDataValue = dataValue;
	}

	public int getDataType() {
		return mDataType;
	}

	public String getDatakey() {
		return mDataKey;
	}

	public String getDataValue() {
		return mDataValue;
	}
}
