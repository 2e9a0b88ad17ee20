/*
 * Contract between the player's UI views and the host player. The getters supply playback duration
 * and position, DLNA device name and volume, episode and recommendation data and the try time; the
 * void methods carry user actions back, such as seeking, play, danmu, DLNA, full screen, capture
 * and scaling. In the shown views, Playerror calls only UIClickResponse with BACK_CLICK in
 * portrait and exitFullScreen in landscape.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.episode.EpisodeInfo;
import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;

public interface UIControllerListener {
	
	/**
	 * Recommendation request states, read through getRecommandState and passed back through
	 * setNeedShow.
	 */
	public enum RECOMMANDSTATE{
		NO_REQUEST,
		REQUESTING,
		REQUEST_END,
		NEED_REQUEST,
		JUST_NEED_SHOW
	}
	
	public long getTotlePlayTime();

	public long getPlayPostion();

	public boolean isHaveDlnaDecive();

	public void seekPlayOnClick(int pos);

	public void prepareDlnaOnClick();

	public void startDanmuOnClick(boolean start);

	public void fullScreenOnClick();

	public void changeDlnaDeviceOnClick();

	public void UIClickResponse(UIconfig.RESPANSESTATE clickresult);

	public VideoInfoUI getVideoInfoUI();
	
	public void exitFullScreen();

	public void startPlayOnClick(boolean start);

	public String getDlnaDeviceName();
	
	public void stopDlnaByCancel();

	public EpisodeInfo getEpisodeInfo();

	public RECOMMANDSTATE getRecommandState();

	public RecommendInfo getRecommendInfo();
	
	public int getTryTime();
	
	public void setNeedShow(RECOMMANDSTATE state);

	public void reOpen(int clarity, String vid, String cid, TVK_NetVideoInfo.RecommadInfo refer);

	public void CaptureImage(String mFormat, String mVideoPath);

	public void setVideoScaleParam(int percentage, int state, float value);

	public void setXYaxis(int mXYaxis);
	
	public void startDanmu();
	
	public void stopDanmu();
	
	public void preLoading();

	public void setDlnaVolume(int polume);

	public int getDlnaVolume();

}
