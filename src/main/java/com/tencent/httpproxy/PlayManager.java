/*
 * Maps the IPlayManager calls onto one download facade taken from FacadeFactory. The constructor
 * first makes sure the download layer has gone through DownloadConfig's one-time setup, and only
 * then fetches the facade. Most methods pass a session id straight through to the facade. The
 * prepare and URL-building methods first look up the session's video info and use its download
 * type to choose the MP4 or HLS variant. Starting either kind of playback requires the SDK to be
 * authorized.
 */
package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.Map;

public class PlayManager implements IPlayManager {
	/**
	 * Every call delegates to this facade; it is set once in the constructor and never replaced.
	 */
	private IDownloadFacade mAutoFacade = null;

	public PlayManager()
	{
		// initDowload is synchronized and checks its own flag again, so building two managers at
		// once cannot initialize twice. If no context is available the flag stays false, and the
		// next construction tries again.
		if (!DownloadConfig.IsInit()) {
			DownloadConfig.initDowload();
		}

		// Fetched only after initialization has been attempted, so it is taken after the facade's
		// handler and config have had a chance to be set.
		mAutoFacade = FacadeFactory.getAutoFacade();

	}

	public void setPlayCapacity(int t) {
		mAutoFacade.setPlayCapacity(t);
	}

	/**
	 * 启动播放
	 * @param  type  播放类型
	 * @param cid 本地视频：可为空
	 * @param vid
	 * @param format 可为空
	******************************************************************************************************************/
	public int startOnlineOrOfflinePlay(int type,String cid,String vid,String format,boolean ignoreLocal,boolean ignoreP2pProxy,String pay_tip,Map<String, String> iniParam) throws Exception {
		///未有播放权限不能使用该播放功能
		if (!TVK_SDKMgr.isAuthorized()) {
			// Unauthorized use fails before any facade call, with a bare Exception that carries no
			// message or code.
			throw new Exception();
		}

		// The facade's int result is passed back unchanged.
		return mAutoFacade.startPlayEx_V5(type,cid,vid,format,ignoreLocal,ignoreP2pProxy,pay_tip,iniParam);
	}

	public String startAdvPlay(String advInfoXML) throws Exception {
		///未有播放权限不能使用该播放功能
		if (!TVK_SDKMgr.isAuthorized()) {
			throw new Exception();
		}
		return mAutoFacade.startPlayMutliPlay(advInfoXML);
	}

	public void stopPlay(int session) {
		mAutoFacade.stopPlay(session);
	}
	
	/**
	 * Despite the name, this also prepares HLS sessions, because the session's download type picks
	 * the facade call. A session with no video info, or with an unlisted type, is left unprepared
	 * without any error.
	 */
	public void prepareMP4(int session){
		IGetvinfoResult getvinfoResult = mAutoFacade.getVideoInfo(session);
		if(getvinfoResult != null)
		{
			switch(getvinfoResult.getDownloadType())
			{
			case IPlayManager.TYPE_HTTP :
				mAutoFacade.prepareMP4(session);
				break;
			case IPlayManager.TYPE_HLS :
				mAutoFacade.prepareHLS(session);
				break;
			// Download types 4 and 5 take the same MP4 path as TYPE_HTTP.
			case 4:
			case 5:
				mAutoFacade.prepareMP4(session);
				break;
			default:
				break;
			}
}
	}
	
	/**
	 * Uses the same dispatch as prepareMP4. For example, a session whose info reports TYPE_HLS (3)
	 * goes to buildPlayURLHLS, and isCDNURL is ignored. This method returns "" itself when the
	 * info is missing or the type is unlisted.
	 */
	public String buildPlayURLMP4(int session,boolean isCDNURL) {
		IGetvinfoResult getvinfoResult = mAutoFacade.getVideoInfo(session);
		String url;
		if(getvinfoResult == null)
		{
			url = "";
		}
		else
		{
		switch(getvinfoResult.getDownloadType())
		{
		case IPlayManager.TYPE_HTTP :
			url = mAutoFacade.buildPlayURLMP4(session, isCDNURL);
			break;
		case IPlayManager.TYPE_HLS :
			url = mAutoFacade.buildPlayURLHLS(session);
			break;
		case 4:
		case 5:
			url = mAutoFacade.buildPlayURLMP4(session, isCDNURL);
			break;
		default:
			url = "";
			break;
		}
		}

		return url;
	}


	//GetUrl 截图
	public String buildCaptureImageURLMP4(int session,boolean isCDNURL){
		// There is no dispatch on download type here: every session goes to the MP4 capture
		// builder.
		return mAutoFacade.buildCaptureImageURLMP4(session, isCDNURL);
	}




	/**
	 * Uses the same type dispatch as buildPlayURLMP4, but returns null rather than an empty value
	 * when there is no info or the type is unlisted.
	 */
	public String[] buildPlayURLMP4Back(int session) {
		IGetvinfoResult getvinfoResult = mAutoFacade.getVideoInfo(session);
		String [] url = null;
		if(getvinfoResult != null)
		{
		switch(getvinfoResult.getDownloadType())
		{
		case IPlayManager.TYPE_HTTP :
			url = mAutoFacade.buildPlayURLMP4Back(session);
			break;
		case IPlayManager.TYPE_HLS :
			url = mAutoFacade.buildPlayURLHLSBack(session);
			break;
		case 4:
		case 5:
			url = mAutoFacade.buildPlayURLMP4Back(session);
			break;
		default:
			break;
		}
		}
	
		return url;
	}


	public int getErrorCode(int session) {
		return mAutoFacade.getErrorCode(session);
	}

	public IGetvinfoResult getVideoInfo(int session) {
		return mAutoFacade.getVideoInfo(session);
	}
	
	public boolean isLocalVideo(int session) {
		return mAutoFacade.isLocalVideo(session);
	}

	public long getCurrentOffset(int session) {
		return mAutoFacade.getCurrentOffset(session);
	}
	
	public long getTotalOffset(int session) {
		return mAutoFacade.getTotalOffset(session);
	}

	public void setAdvDownloadListener(IAdvDownloadListener l) {
		mAutoFacade.setAdvDownloadListener(l);
	}

	public void setPlayListener(IPlayListener l) {
		mAutoFacade.setPlayListener(l);
	}

	public void setPrepareListener(IPrepareListener l) {
		mAutoFacade.setPrepareListener(l);
	}
	
	public ITimecostReport getTimecostReport(int session){
		return mAutoFacade.getTimecostReport(session);
	}

	public void setCookie(String cookie){
		mAutoFacade.setCookie(cookie);
	}

	public void setOpenApi(String appName, String appID, String openId, String accessToken) {
		mAutoFacade.setOpenApi(appName, appID, openId, accessToken);
	}

	public int getDWType(){
		return mAutoFacade.getDWType();
	}
	
	public int getDlnaUrl(int type,String cid,String vid,String format,boolean ignoreLocal,boolean ignoreP2pProxy,String pay_tip,Map<String, String> iniParam){
		return 0;
		
	}

	/**
	 * Builds a fresh video info flagged as hot-point video. PlayerStrategy chooses the first
	 * format type to try and resolves def for it, and both results go to the facade with the vid
	 * and both flags. The hotPoint argument is only forwarded; it is not applied to the local
	 * video info.
	 */
	public int setNextVid(Context mContext, String vid, String def, boolean hotPoint,boolean newHotPoint) {
		LogUtil.printTag(null, 30, 40, "PlayManager", "PlayManager setNextVid:"+vid+","+def);
		TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo();
		videoInfo.setHotPointVideo(true);
		int type = PlayerStrategy.getFirstTryFormatForVOD(mContext, videoInfo);
		def = PlayerStrategy.getPlayerDef(mContext, videoInfo, def);
		return mAutoFacade.setNextVid(type,vid, def, hotPoint, newHotPoint);
	}
}
