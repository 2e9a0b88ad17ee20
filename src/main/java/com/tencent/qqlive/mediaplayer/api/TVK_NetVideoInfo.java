package com.tencent.qqlive.mediaplayer.api;

import java.util.List;

/**
 * What the server says about a video: title, duration, definitions and try-play limits.
 */
public class TVK_NetVideoInfo {
	private String mTitle = "";
	/**
	 * Whole seconds in an int, while getPlayTime is a long.
	 */
	private int mDuration = 0;
	private long mPlayTime = 0;
	private int mExem = 0;
	/**
	 * Both start as null, not as an empty list or definition. Callers must check for null before
	 * the setters have run.
	 */
	private DefnInfo mCurDefinition = null;
	private List<DefnInfo> mDefinitionList = null;

	/**
	 * One definition (e.g. "sd", "hd") with its display name.
	 */
	public static class DefnInfo {
		private String mDefn = "";
		private String mDefnName = "";
		/**
		 * Nothing in DefnInfo sets this, so isVip() always returns false.
		 */
		private boolean mIsVip = false;

		/**
		 * Both strings are stored as given. A null argument replaces the "" default.
		 */
		public DefnInfo(String defn, String defnName) {
			mDefn = defn;
			mDefnName = defnName;
		}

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

	public void setmTitle(String title) {
		mTitle = title;
	}

	/** Seconds. */
	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	/** Seconds the video may be watched as a try; 0 when not limited. */
	public long getPlayTime() {
		return mPlayTime;
	}

	public void setPlayTime(long playTime) {
		mPlayTime = playTime;
	}

	/** Nonzero when the video is limited to a try of getPlayTime() seconds. */
	public int getmExem() {
		return mExem;
	}

	public void setmExem(int exem) {
		mExem = exem;
	}

	public DefnInfo getCurDefinition() {
		return mCurDefinition;
	}

	public void setCurDefinition(DefnInfo definition) {
		mCurDefinition = definition;
	}

	public List<DefnInfo> getDefinitionList() {
		return mDefinitionList;
	}

	public void setDefinitionList(List<DefnInfo> definitions) {
		mDefinitionList = definitions;
	}
}
