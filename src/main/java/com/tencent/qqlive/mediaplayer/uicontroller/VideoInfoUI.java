/*
 * Holds the data a player UI shows for one video: ids, title, duration, play type, play time, the
 * current and available definitions, the current episode and the episode list, plus the user and
 * player video info passed in. It is a plain holder whose setters store values without checks or
 * cross-links. getVideoItemType is the only method with logic: it turns a stored string code into
 * a display label when read.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.List;

public class VideoInfoUI {
	private int mDuration;
	private String mCid;
	private String mTitle;
	private String mVid;
	private int mPlayType;
	/**
	 * Stores the raw type code; the null default makes getVideoItemType return null until a code
	 * is set.
	 */
	private String videoItemType = null;

	public int getmDuration() {
		return mDuration;
	}
	public void setmDuration(int mDuration) {
		this.mDuration = mDuration;
	}
	public String getmCid() {
		return mCid;
	}
	public void setmCid(String mCid) {
		this.mCid = mCid;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmVid() {
		return mVid;
	}
	public void setmVid(String mVid) {
		this.mVid = mVid;
	}
	public int getmPlayType() {
		return mPlayType;
	}
	public void setmPlayType(int mPlayType) {
		this.mPlayType = mPlayType;
	}
	/**
	 * Maps the stored code to a label: "1" gives 推荐 (recommended), "2" gives 剧集 (episodes), "3"
	 * gives 往期 (past issues) and "4" gives 看点 (highlights). Any other non-null code, such as "7"
	 * or "", falls back to 剧集, the same label as "2".
	 */
	public String getVideoItemType() {
		if (videoItemType == null) {
			return null;
		}
		if (videoItemType.equals("1")) {
			return "推荐";
		} else if (videoItemType.equals("2")) {
			return "剧集";
		} else if (videoItemType.equals("3")) {
			return "往期";
		} else if (videoItemType.equals("4")) {
			return "看点";
		}
		return "剧集";
	}
	/**
	 * The code is stored unchecked; it is only interpreted when getVideoItemType is called.
	 */
	public void setVideoItemType(String videoItemType) {
		this.videoItemType = videoItemType;
	}
	/**
	 * The current definition is kept apart from mDefnList, and nothing here checks that it is an
	 * element of that list.
	 */
	private DefnInfoUI mCurDefn;
	private List<DefnInfoUI> mDefnList;
	/**
	 * As with definitions, the current episode is not tied to mEspiList, and nothing updates it
	 * when that list changes.
	 */
	private EspiInfoUI mCurEspi;
	

	private List<EspiInfoUI> mEspiList;
	private int mPlayTime;
	private int mExem;

	/**
	 * Inner, non-static class, so each instance needs an enclosing VideoInfoUI (outer.new
	 * EspiInfoUI()); it holds one episode's vid, title, skip points and flags.
	 */
	public class EspiInfoUI {
		private String title;
		
		private String vid;
		/**
		 * Skip points are boxed Integers and may be null; unboxing them into an int throws
		 * NullPointerException.
		 */
		private Integer skipEnd;
		private Integer skipStart;
		private boolean isHaveDm;
		private String dmContentKey;
		
		private String circleShareKey;
		private int index;
		/**
		 * Set independently of index and of the outer mCurEspi, so the caller must keep these
		 * consistent.
		 */
		private boolean isCurrentPlay;
		/**
		 * Boxed, so null stands for a pay status that has not been set.
		 */
		private Integer payStatus;
		
		public String getVid() {
			return vid;
		}

		public void setVid(String vid) {
			this.vid = vid;
		}
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Integer getSkipEnd() {
			return skipEnd;
		}

		public void setSkipEnd(Integer skipEnd) {
			this.skipEnd = skipEnd;
		}

		public Integer getSkipStart() {
			return skipStart;
		}

		public void setSkipStart(Integer skipStart) {
			this.skipStart = skipStart;
		}
		
		public boolean isHaveDm() {
			return isHaveDm;
		}

		public void setIsHaveDm(boolean isHaveDm) {
			this.isHaveDm = isHaveDm;
		}

		public String getDmContentKey() {
			return dmContentKey;
		}

		public void setDmContentKey(String dmContentKey) {
			this.dmContentKey = dmContentKey;
		}
		
		public String getCircleShareKey() {
			return circleShareKey;
		}

		public void setCircleShareKey(String circleShareKey) {
			this.circleShareKey = circleShareKey;
		}
		
		public Integer getPayStatus() {
			return payStatus;
		}

		public void setPayStatus(Integer payStatus) {
			this.payStatus = payStatus;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean isCurrentPlay() {
			return isCurrentPlay;
		}

		public void setIsCurrentPlay(boolean isCurrentPlay) {
			this.isCurrentPlay = isCurrentPlay;
		}
	}

	public DefnInfoUI getmCurDefn() {
		return mCurDefn;
	}

	public void setmCurDefn(DefnInfoUI mCurDefn) {
		this.mCurDefn = mCurDefn;
	}

	public List<DefnInfoUI> getmDefnList() {
		return mDefnList;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through this getter.
	 */
	public void setmDefnList(List<DefnInfoUI> mDefnList) {
		this.mDefnList = mDefnList;
	}

	public EspiInfoUI getmCurEspi() {
		return mCurEspi;
	}

	public void setmCurEspi(EspiInfoUI mCurEspi) {
		this.mCurEspi = mCurEspi;
	}

	public List<EspiInfoUI> getmEspiList() {
		return mEspiList;
	}

	public void setmEspiList(List<EspiInfoUI> mEspiList) {
		this.mEspiList = mEspiList;
	}

	public int getmPlayTime() {
		return mPlayTime;
	}

	public void setmPlayTime(int mPlayTime) {
		this.mPlayTime = mPlayTime;
	}

	public int getmExem() {
		return mExem;
	}

	public void setmExem(int mExem) {
		this.mExem = mExem;
	}
	
	/**
	 * Both stay null until their setters are called.
	 */
	private TVK_UserInfo mUserInfo = null;
	private TVK_PlayerVideoInfo mVideoInfo = null;
	
	public TVK_UserInfo getmUserInfo() {
		return mUserInfo;
	}

	public void setmUserInfo(TVK_UserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public TVK_PlayerVideoInfo getmVideoInfo() {
		return mVideoInfo;
	}

	public void setmVideoInfo(TVK_PlayerVideoInfo mVideoInfo) {
		this.mVideoInfo = mVideoInfo;
	}
	
	
}
