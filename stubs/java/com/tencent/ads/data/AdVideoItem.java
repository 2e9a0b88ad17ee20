// Stand-in for the outside ad SDK (com.tencent.ads): one ad clip of an answer, as the ad server gave it.
package com.tencent.ads.data;

import java.util.List;

public class AdVideoItem {
	private final List<String> mUrlList;
	private final int mDuration;
	private final String mVid;
	private final String mDefinition;

	public AdVideoItem(List<String> urlList, int duration, String vid, String definition) {
		mUrlList = urlList;
		mDuration = duration;
		mVid = vid;
		mDefinition = definition;
	}

	public List<String> getUrlList() {
		return mUrlList;
	}

	/** In seconds. */
	public int getDuration() {
		return mDuration;
	}

	/** Nothing is cached on the device by this stand-in. */
	public boolean isCache() {
		return false;
	}

	public String getVid() {
		return mVid;
	}

	public String getDefinition() {
		return mDefinition;
	}

	public String getSavePath() {
		return "";
	}

	public int getCodeFormat() {
		return 0;
	}

	public long getFileSize() {
		return 0;
	}

	public int getCodeRate() {
		return 0;
	}
}
