// Stand-in for the outside ad SDK (com.tencent.ads): one ad request; AdView sends the video, the ad type, the definition, the play mode and the in-video index to the ad server.
package com.tencent.ads.view;

import java.util.Map;
import java.util.UUID;

public class AdRequest {
	private final String mVid;
	private final String mCid;
	private final int mAdType;
	private final String mRequestId = UUID.randomUUID().toString();
	private String mFmt = "";
	private int mPlayMode = 0;
	private int mLive = 0;
	private int mZCIndex = 0;

	/** adType: 1 pre-roll, 2 pause, 3 post-roll, 5 in-video. */
	public AdRequest(String vid, String cid, int adType) {
		mVid = vid;
		mCid = cid;
		mAdType = adType;
	}

	public String getVid() {
		return mVid;
	}

	public String getCid() {
		return mCid;
	}

	public int getAdType() {
		return mAdType;
	}

	public String getRequestId() {
		return mRequestId;
	}

	/** The definition. */
	public void setFmt(String fmt) {
		mFmt = fmt;
	}

	public String getFmt() {
		return mFmt;
	}

	/** 1 online, 2 offline, 3 ads switched off, 4 hot point. */
	public void setPlayMode(int playMode) {
		mPlayMode = playMode;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	public void setLive(int live) {
		mLive = live;
	}

	public int getLive() {
		return mLive;
	}

	public void setZCIndex(int index) {
		mZCIndex = index;
	}

	public int getZCIndex() {
		return mZCIndex;
	}

	// Who asks and where from: the real ad server targets ads with these; this one does not.
	public void setUin(String uin) {
	}

	public void setLoginCookie(String cookie) {
	}

	public void setTypeId(int typeId) {
	}

	public void setMid(String mid) {
	}

	public void setSdtfrom(String sdtfrom) {
	}

	public void setPlatform(String platform) {
	}

	public void setOtherInfoMap(Map<String, String> map) {
	}

	public void setVideoDura(int duration) {
	}

	public void setPu(int pu) {
	}
}
