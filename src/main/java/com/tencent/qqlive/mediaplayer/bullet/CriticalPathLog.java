/*
 * Keeps process-wide static navigation and content identifiers for reporting code to read.
 * setPageId shifts a three-deep page history (last ref, ref, current) and counts steps until
 * resetPageSetp zeroes the counter. Most string getters turn null or empty values into "", while
 * the setters store values exactly as given. getPageIdFromName maps a screen name onto the VIP ref
 * constants, and getMid fetches the mid from StatConfig and caches it. The fields are plain
 * statics and no method synchronizes access to them.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import android.text.TextUtils;

import com.tencent.omg.stat.StatConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

/**Critical path log for report*/
public class CriticalPathLog 
{
	/**
	 * Current page of the history; only setPageId moves it, along with mRefPageId and
	 * mLastRefPageId.
	 */
	private static String mPageId = "";
	private static String mRefPageId = "";
	private static String mLastRefPageId = "";
	/**
	 * Incremented by each setPageId call and set back to 0 only by resetPageSetp.
	 */
	private static int mPageStep = 0;
	private static String mCallType = "";
	private static String mVid = "";
	private static String mCid = "";
	private static String mLid = "";
	private static String mPid = "";
	private static String mPageVid = "";
	private static String mPageCid = "";
	private static String mPagePid = "";
	private static String mFrom = "";
	private static String mChannelId = "";
	private static String mListId = "";
	private static String mMid = "";
	/**
	 * Set directly by callers and independent of the page history that setPageId maintains.
	 */
	private static int mOpenVipRefPageId = 0;
	private static long mAppStartTime = 0;
	
	//ReF 来源页序号
	public static final int REMARK_OPENFROM_SKIPAD = 1;			//跳过广告页
	public static final int REMARK_OPENFROM_PLAYPAGE = 2;		//播放页
	public static final int REMARK_OPENFROM_USERCENTER = 3;		//用户中心
	public static final int REMARK_OPENFROM_VIPCHANNEL = 4;		//会员频道
	public static final int REMARK_OPENFROM_LIVE = 5;			//直播
	public static final int REMARK_OPENFROM_TOOLS = 6;			//工具
	public static final int REMARK_OPENFROM_SETTINGMENU = 7;		//设置菜单
	public static final int REMARK_OPENFROM_USERPROFILE = 8;		//用户资料
	
	//VIP REF 来源页序号
	public static final int REMARK_OPENFROM_2ND_CHANNELPAGE = 1;	//频道页
	/**
	 * Values 1 to 4 also appear in the first constant set, so a bare int needs context to tell
	 * which set it belongs to.
	 */
	public static final int REMARK_OPENFROM_2ND_LISTPAGE = 2;		//列表页
	public static final int REMARK_OPENFROM_2ND_RELATED = 3;		//播放页
	public static final int REMARK_OPENFROM_2ND_USERCENTER = 4;		//用户中心
	public static final int REMARK_OPENFROM_2ND_MYCENIMA = 5;		//我的影院
	public static final int REMARK_OPENFROM_2ND_OTHER = 999;		//其他
	
	
	/**@return PageId*/
	public static String getPageId()
	{
		return CriticalPathLog.mPageId;
	}
	
	/**@return RefPageId*/
	public static String getRefPageId()
	{
		return CriticalPathLog.mRefPageId;
	}
	
	/**@return OpenVip RefPageId*/
	public static int setOpenVipRefPageId(int vipRefPageId)
	{
		// The assignment expression evaluates to the new value, so the caller gets its argument
		// back.
		return CriticalPathLog.mOpenVipRefPageId = vipRefPageId;
	}
	
	public static int getOpenVipRefPageId()
	{
		return CriticalPathLog.mOpenVipRefPageId;
	}
	
	/**@return LastRefPageId*/
	public static String getLastRefPageId()
	{
		return CriticalPathLog.mLastRefPageId;
	}
	
	public static int getOpenVipLastRefPageId()
	{
		// Converts the page two steps behind the current one. For example, after
		// setPageId("VideoDetailActivity"), then "A", then "B", this returns 3.
		return getPageIdFromName(CriticalPathLog.mLastRefPageId);
	}
	
	/**进入页面的步数*/
	public static int getPageStep()
	{
		return CriticalPathLog.mPageStep;
	}
	
	/**@return callType*/
	public static String getCallType()
	{
		return CriticalPathLog.mCallType;
	}
	
	/**@return vid*/
	public static String getVid()
	{
		// TextUtils.isEmpty is also true for null, so a null stored through setVid is read back as
		// "".
		if(TextUtils.isEmpty(CriticalPathLog.mVid)) {
			return "";
		}
		return CriticalPathLog.mVid;
	}
	
	/**@return PageVid*/
	public static String getPageVid()
	{
		if(TextUtils.isEmpty(CriticalPathLog.mPageVid)) {
			return "";
		}
		return CriticalPathLog.mPageVid;
	}
	
	/**@return PID*/
	public static String getPid()
	{
		if(TextUtils.isEmpty(CriticalPathLog.mPid)) {
			return "";
		}
		return CriticalPathLog.mPid;
	}
	
	/**@return PagePid*/
	public static String getPagePid()
	{
		if(TextUtils.isEmpty(CriticalPathLog.mPagePid)) {
			return "";
		}
		return CriticalPathLog.mPagePid;
	}
	
	/**@return From*/
	public static String getFrom()
	{
		if(TextUtils.isEmpty(CriticalPathLog.mFrom)) {
			return "";
		}
		return CriticalPathLog.mFrom;
	}
	
	/**@return cid*/
	public static String getCid()
	{
		if(TextUtils.isEmpty(CriticalPathLog.mCid)) {
			return "";
		}
		return CriticalPathLog.mCid;
	}
	
	/**@return PagaCid*/
	public static String getPageCid()
	{
		if(TextUtils.isEmpty(CriticalPathLog.mPageCid)) {
			return "";
		}
		return CriticalPathLog.mPageCid;
	}
	
	/**set PageId and ref PageId*/
	public static void setPageId(String pageId)
	{
		// Each field is read before it is overwritten, which shifts the history by one. Starting
		// from the initial state, setPageId("A"), ("B"), ("C") leaves page C, ref B, last ref A
		// and step 3.
		CriticalPathLog.mLastRefPageId = CriticalPathLog.mRefPageId;
		CriticalPathLog.mRefPageId = CriticalPathLog.mPageId;
		CriticalPathLog.mPageId = pageId;
		// The counter keeps growing across pages until resetPageSetp is called.
		CriticalPathLog.mPageStep++;
	}
	
	/**重置setp*/
	public static void resetPageSetp()
	{
		CriticalPathLog.mPageStep = 0;
	}
	
	/**@param callType*/
	public static void setCallType(String callType)
	{
		CriticalPathLog.mCallType = callType;
	}
	
	/**@param vid*/
	public static void setVid(String vid)
	{
		// Stored as given, including null or empty values; getVid normalizes them on read.
		CriticalPathLog.mVid = vid;
	}
	
	/**@param pageVid*/
	public static void setPageVid(String pageVid)
	{
		CriticalPathLog.mPageVid = pageVid;
	}
	
	/**@param cid*/
	public static void setCid(String cid)
	{
		CriticalPathLog.mCid = cid;
	}
	
	/**@param pageCid*/
	public static void setPageCid(String pageCid)
	{
		CriticalPathLog.mPageCid = pageCid;
	}
	
	/**@param pid*/
	public static void setPid(String pid)
	{
		CriticalPathLog.mPid = pid;
	}
	
	/**@param pagePid*/
	public static void setPagePid(String pagePid)
	{
		CriticalPathLog.mPagePid = pagePid;
	}
	
	/**@param from*/
	public static void setFrom(String from)
	{
		CriticalPathLog.mFrom = from;
	}
	
	//首页tab栏的频道Id
	public static String getChannelId()
	{
		if(TextUtils.isEmpty(CriticalPathLog.mChannelId)) {
			return "";
		}
		return CriticalPathLog.mChannelId;
	}
	
	/**
	 * Unlike getChannelId, this setter does no normalization.
	 */
	public static void setChannelId(String channelId)
	{
		CriticalPathLog.mChannelId = channelId;
	}
	
	//首页tab栏的频道中的listId
	public static String getListId()
	{
		if(TextUtils.isEmpty(CriticalPathLog.mListId)) {
			return "";
		}
		return CriticalPathLog.mListId;
	}
	
	public static void setListId(String listId)
	{
		CriticalPathLog.mListId = listId;
	}

	public static String getLid() {
		if(TextUtils.isEmpty(CriticalPathLog.mLid)) {
			return "";
		}
		return CriticalPathLog.mLid;
	}

	public static void setLid(String lid) {
		CriticalPathLog.mLid = lid;
	}
	
	//获取VIP 的PageId
	public static int getPageIdFromName(String ClsName) {
		// The default 999 covers null, empty and unrecognized names. Matching is exact and
		// case-sensitive, so "VideoListExhibitActivity" gives 2 and "videolistexhibitactivity"
		// gives 999.
		int iResult = REMARK_OPENFROM_2ND_OTHER;
		if(!TextUtils.isEmpty(ClsName) ) {
			if(ClsName.equals("HomeActivityTab0"))
			{
				iResult = REMARK_OPENFROM_2ND_CHANNELPAGE;	//频道
			}
			else if(ClsName.equals("VideoListExhibitActivity"))
			{
				iResult = REMARK_OPENFROM_2ND_LISTPAGE;	//列表页
			}
			else if(ClsName.equals("VideoDetailActivity"))
			{
				iResult = REMARK_OPENFROM_2ND_RELATED;	//播放页
			}
			else if(ClsName.equals("HomeActivityTab3"))
			{
				iResult = REMARK_OPENFROM_2ND_USERCENTER;	//用户中心
			}
			else if(ClsName.equals("PersonalizeListActivity"))
			{
				iResult = REMARK_OPENFROM_2ND_MYCENIMA;	//我的影院
			}
		}
		return iResult;
	}
	
	/**@return mid*/
	public static String getMid()
	{
		// The mid is cached only once it is non-empty, so StatConfig is asked again on each call
		// until it returns a non-empty value.
		if(TextUtils.isEmpty(mMid)) {
			mMid = StatConfig.getMid(TencentVideo.getApplicationContext());
		}
		return mMid;
	}

	public static long getAppStartTime() {
		// Returns 0 until setAppStartTime has been called.
		return mAppStartTime;
	}

	public static void setAppStartTime(long appStartTime) {
		mAppStartTime = appStartTime;
	}
}
