// Stand-in for the outside ad SDK (com.tencent.ads): why an ad request failed.
package com.tencent.ads.view;

public class ErrorCode {
	private final int mCode;
	private final String mMsg;

	public ErrorCode(int code, String msg) {
		mCode = code;
		mMsg = msg;
	}

	public int getCode() {
		return mCode;
	}

	public String getMsg() {
		return mMsg;
	}
}
