package com.tencent.qqlive.mediaplayer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * What to play: play type (1 live, 2 VOD, 3 offline, 4 URL), video id (the URL itself for type
 * 4) and cover id.
 */
public class TVK_PlayerVideoInfo {
	/**
	 * The play type can be set only through the three-argument constructor. The no-argument one
	 * leaves 0, which is none of types 1 to 4.
	 */
	private int mPlayType = 0;
	private String mVid = "";
	private String mCid = "";
	private String mNextVid = "";
	private String mNextCid = "";
	private int mSourceType = 0;
	private int mTypeID = 0;
	private boolean mIsScreenShotPage = false;
	private boolean mIsHotPointVideo = false;
	private boolean mIsMiniWindow = false;
	private Map<String, String> mAdRequestParamMap = new HashMap<String, String>();

	public TVK_PlayerVideoInfo() {
	}

	/**
	 * For type 4 the vid is the URL itself, not a video id.
	 */
	public TVK_PlayerVideoInfo(int playType, String vid, String cid) {
		mPlayType = playType;
		mVid = vid;
		mCid = cid;
	}

	public int getPlayType() {
		return mPlayType;
	}

	public String getVid() {
		return mVid;
	}

	public void setVid(String vid) {
		mVid = vid;
	}

	public String getCid() {
		return mCid;
	}

	public String getNextVid() {
		return mNextVid;
	}

	public String getNextCid() {
		return mNextCid;
	}

	public int getSourceType() {
		return mSourceType;
	}

	public int getTypeID() {
		return mTypeID;
	}

	public boolean isScreenShotPage() {
		return mIsScreenShotPage;
	}

	public boolean isHotPointVideo() {
		return mIsHotPointVideo;
	}

	public void setHotPointVideo(boolean isHotPointVideo) {
		mIsHotPointVideo = isHotPointVideo;
	}

	public boolean isMiniWindow() {
		return mIsMiniWindow;
	}

	/**
	 * Extra key/value pairs for ad requests.
	 */
	public Map<String, String> getAdRequestParamMap() {
		// Never null: the field is created with the object and has no setter. Put entries into
		// this live map to add ad parameters.
		return mAdRequestParamMap;
	}
}
