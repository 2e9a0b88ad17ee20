package com.tencent.qqlive.mediaplayer.episode;

import android.text.TextUtils;

import java.util.List;

/**
 * Parameters of one episode request: the video, and which data the CGI returns (dataSelector,
 * sent comma-separated).
 */
public class EpisodeRequestParas {
	private String mVid;
	/**
	 * Cid, lid and pid have no setters here and stay ""; vid is null until set.
	 */
	private String mCid = "";
	private String mLid = "";
	private String mPid = "";
	private List<Integer> mDataSelector;

	public String getVid() {
		return mVid;
	}

	public void setVid(String vid) {
		mVid = vid;
	}

	public String getCid() {
		return mCid;
	}

	public String getLid() {
		return mLid;
	}

	public String getPid() {
		return mPid;
	}

	public void setDataSelector(List<Integer> dataSelector) {
		mDataSelector = dataSelector;
	}

	public String getDataSelectorInString() {
		// [1, 3, 7] gives "1,3,7"; null and an empty list give "".
		return mDataSelector == null ? "" : TextUtils.join(",", mDataSelector);
	}
}
