/*
 * Contract for an ad shown while the video is paused: callers register a listener, load with
 * video, request-id and user info, and later release; the listener reports a received ad and
 * answers whether to play one.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

public interface IVideoPauseAdBase {
	
	/**
	 * 视频暂停广告时间回调接口。
	 */
	public interface VideoPauseAdListener{
		
		//增加暂停广告请求回调
		public void onReceivedPauseAd();
		
		public boolean isNeedPlayAd();
	}
	
	public void loadAd(TVK_PlayerVideoInfo dataSource, String requestId, TVK_UserInfo userInfo);
	
	public void setVideoPauseAdLisntener(VideoPauseAdListener listener);
	
	public void setAdUiMin(boolean min);
	
	public boolean isAdMidPagePresent();
	
	public void removeAdMidPage();
	
	public void closeAd();
	
	public void updateUserInfo(TVK_UserInfo userInfo);

	public void release();

}
