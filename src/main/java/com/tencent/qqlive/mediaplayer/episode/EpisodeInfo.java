/*
 * Holds the parsed result of an episode request: a status code, error text, the requested vid and
 * a list of video items. The JSON constructor does all parsing and catches every exception,
 * turning it into a status code and message. A code of 0 means the server sent errCode 0 and
 * parsing finished. Any other code is either the server's errCode or a code derived from the
 * exception. The no-argument constructor leaves the code at 0 and the list empty, so code that
 * builds failure results sets the code itself.
 */
package com.tencent.qqlive.mediaplayer.episode;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.report.ErrorCodeHelper;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodeInfo implements Serializable{
	// 视频数据列表
	private ArrayList<VideoDataItem> videoDataItemList = new ArrayList<VideoDataItem>();
	// 返回码
	private int mCgiCode;
	// 错误信息
	private String mErrMsg;
	// 请求vid
	private String mRequestVid;
	// 剧集分类标识
	private int mType;
	/**
	 * Taken from result.videoItemType when errCode is 0, and stays null otherwise.
	 */
	private String mVideoItemType;

	private static final long serialVersionUID = -5118909000182475269L;

	private static final String FILE_NAME = "EpisodeInfo.java";
	private static final String TAG = "Episode";


	public EpisodeInfo() {
	}

	/**
	 * Parses at once; read getCgiCode afterwards, because failures are recorded there rather than
	 * thrown.
	 */
	public EpisodeInfo(final String jsonStr) {
		parseJson(jsonStr);
	}

	private void parseJson(String jsonStr) {
		// Null or empty input skips parsing and sets -10007, the same code EpisodeProcess uses for
		// invalid request parameters.
		if (TextUtils.isEmpty(jsonStr)) {
			mCgiCode = -10007;
			mErrMsg = "episode, parseJson, argument str is empty";
			return;
		}

		try {
			String escapeStr = HttpUtils.escapeQZOutputJson(jsonStr);
			JSONObject jsonObject = new JSONObject(escapeStr);
			int errCode = jsonObject.getInt("errCode");
			if (errCode == 0) {
				mCgiCode = 0;
				// videoItemType is required once errCode is 0; if it is missing, the catch block
				// replaces the 0 and no items are added.
				mVideoItemType = jsonObject.getJSONObject("result").getString("videoItemType");
				
				if(jsonObject.getJSONObject("result").has("videoData")){
					JSONArray videodata = jsonObject.getJSONObject("result").getJSONArray("videoData");
					
					// Only the first videoData element is read, into one item that carries just
					// the DM key and flag; an empty array makes getJSONObject(0) throw.
					VideoDataItem videoDataItem = new VideoDataItem();
					if(videodata.getJSONObject(0).has("DMContentKey")){
						videoDataItem.setDmContentKey(videodata.getJSONObject(0).getString("DMContentKey"));
					}
					if(videodata.getJSONObject(0).has("isHaveDM")){
						// Any nonzero number counts as true here, e.g. 2 gives true, while
						// recommended items below compare a string to "1".
						if(videodata.getJSONObject(0).getInt("isHaveDM") != 0){
							videoDataItem.setIsHaveDm(true);
						} else
							videoDataItem.setIsHaveDm(false);
					}
					addVideoDataItem(videoDataItem);
				}
				if(jsonObject.getJSONObject("result").has("recomVideodata")){
					JSONArray coverArray = jsonObject.getJSONObject("result")
							.getJSONArray("recomVideodata");
					if(coverArray != null){
						/*视频包含
						 * VID
						 * 标题
						 * 片头时长
						 * 片尾时长
						 * 是否存在弹幕
						 * 弹幕key
						 * 分享key
						 * 付费状态
						 * */
						for(int i = 1; i < coverArray.length(); i++){
							VideoDataItem videoDataItem = new VideoDataItem();
							
							// Each field is read with getString or getInt, so one missing key
							// throws; items added before that point stay in the list while the
							// code becomes the exception's code.
							videoDataItem.setVid(coverArray.getJSONObject(i).getString("vid"));
							videoDataItem.setTitle(coverArray.getJSONObject(i).getString("title"));
							videoDataItem.setSkipStart(coverArray.getJSONObject(i).getInt("skipStart"));
							videoDataItem.setSkipEnd(coverArray.getJSONObject(i).getInt("skipEnd"));
							// Only the exact string "1" yields true; "0", "2" or "true" give
							// false.
							videoDataItem.setIsHaveDm(coverArray.getJSONObject(i).getString("isHaveDM").equals("1")? true : false);
							videoDataItem.setDmContentKey(coverArray.getJSONObject(i).getString("DMContentKey"));
							videoDataItem.setCircleShareKey(coverArray.getJSONObject(i).getString("circleShareKey"));
							videoDataItem.setPayStatus(coverArray.getJSONObject(i).getInt("payStatus"));
							videoDataItem.setShareImgUrl(coverArray.getJSONObject(i).getString("shareImgUrl"));
							videoDataItem.setIndex(i);
							videoDataItem.setIsCurrentPlay(false);

							addVideoDataItem(videoDataItem);
						}
					}
				}
			} else {
				// For a server error, the errCode is kept as the status, the message is empty and
				// no items are parsed.
				mCgiCode = errCode;
				mErrMsg = "";
			}
		} catch (Exception e) {
			// A missing key or a wrong type lands here, and the code derived from the exception
			// replaces any 0 set above.
			mCgiCode = ErrorCodeHelper.getErrCodeByThrowable(e);
			mErrMsg = e.toString();
		}
	}

	public int getCgiCode() {
		return mCgiCode;
	}

	public void setCgiCode(int CgiCode) {
		this.mCgiCode = CgiCode;
	}

	public String getErrMsg() {
		return mErrMsg;
	}

	public void setErrMsg(String ErrMsg) {
		this.mErrMsg = ErrMsg;
	}

	public String getRequestVid() {
		return mRequestVid;
	}

	public void setRequestVid(String RequestVid) {
		this.mRequestVid = RequestVid;
	}

	public int getmType(){
		return mType;
	}

	public void setmType(int mType){
		this.mType = mType;
	}

	public String getmVideoItemType(){
		return mVideoItemType;
	}

	public void addVideoDataItem(VideoDataItem videoDataItem){
		videoDataItemList.add(videoDataItem);
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes show up in this object.
	 */
	public ArrayList<VideoDataItem> getVideoDataItemList(){
		return videoDataItemList;
	}

	/**
	 * One video entry; the boxed Integer fields stay null for the item built from videoData, which
	 * only sets the DM fields.
	 */
	public static class VideoDataItem implements Serializable{

		private static final long serialVersionUID = 3158878257110823440L;
		private String vid;
		private String title;
		private Integer skipStart;
		private Integer skipEnd;
		private boolean isHaveDm;
		private String dmContentKey;
		private String circleShareKey;
		private Integer payStatus;
		private String shareImgUrl;
		private int index; // 在列表中的位置
		private boolean isCurrentPlay; // 记录是否正在播放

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
		public static long getSerialVersionUID() {
			return serialVersionUID;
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

		public String getShareImgUrl() {
			return shareImgUrl;
		}

		public void setShareImgUrl(String shareImgUrl) {
			this.shareImgUrl = shareImgUrl;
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
}
