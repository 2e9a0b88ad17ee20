package com.tencent.qqlive.mediaplayer.api;

/**
 * Who is watching: account number and login cookie, plus open-platform login fields.
 */
public class TVK_UserInfo {
	private String mUin = "";
	private String mLoginCookie = "";
	private String mAccessToken = "";
	private String mOpenId = "";
	private String mOauthConsumeKey = "";
	private String mPf = "";
	private String mWxOpenID = "";
	private boolean mIsVip = false;

	/**
	 * Only uin and cookie come in. Nothing here sets the other fields, so they keep "" and isVip
	 * stays false.
	 */
	public TVK_UserInfo(String uin, String loginCookie) {
		mUin = uin;
		mLoginCookie = loginCookie;
	}

	public String getUin() {
		return mUin;
	}

	public String getLoginCookie() {
		return mLoginCookie;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getOauthConsumeKey() {
		return mOauthConsumeKey;
	}

	public String getPf() {
		return mPf;
	}

	public String getWx_openID() {
		return mWxOpenID;
	}

	public boolean isVip() {
		return mIsVip;
	}
}
