package com.tencent.qqlive.mediaplayer.api;

import java.util.List;

/**
 * What the server says about a video: title, duration, definitions and try-play limits.
 */
public class TVK_NetVideoInfo {
	private String mTitle = "";
	private int mDuration = 0;
	private long mPlayTime = 0;
	private int mExem = 0;
	private DefnInfo mCurDefinition = null;
	private List<DefnInfo> mDefinitionList = null;

	/**
	 * One definition (e.g. "sd", "hd") with its display name.
	 */
	public static class DefnInfo {
		private String mDefn = "";
		private String mDefnName = "";
		private boolean mIsVip = false;

		public String getmDefn() {
			return mDefn;
		}

		public String getmDefnName() {
			return mDefnName;
		}

		public void setmDefnName(String defnName) {
			mDefnName = defnName;
		}

		public boolean isVip() {
			return mIsVip;
		}
	}

	/**
	 * A recommended video picked at the end of playback.
	 */
	public static class RecommadInfo {
		private String mCid;
		private String mVid;
		private String mTargetId;
		private boolean mDanmuOpen;

		public void setmCid(String cid) {
			mCid = cid;
		}

		public void setmVid(String vid) {
			mVid = vid;
		}

		public void setmTargetId(String targetId) {
			mTargetId = targetId;
		}

		public void setmDanmuOpen(boolean danmuOpen) {
			mDanmuOpen = danmuOpen;
		}
	}

	public String getmTitle() {
		return mTitle;
	}

	public int getDuration() {
		return mDuration;
	}

	public long getPlayTime() {
		return mPlayTime;
	}

	public int getmExem() {
		return mExem;
	}

	public DefnInfo getCurDefinition() {
		return mCurDefinition;
	}

	public List<DefnInfo> getDefinitionList() {
		return mDefinitionList;
	}
}
