/*
 * The contract for playing online, offline and ad videos. Callers start playback, keep the int it
 * returns, and pass session ids to the prepare, URL-building, progress and stop calls. Listeners,
 * cookie, open-API credentials and play capacity are set on the manager as a whole, not per
 * session. FactoryManager hands out either PlayManager or a URL-only facade behind this interface.
 */
package com.tencent.httpproxy.api;

import android.content.Context;

import java.util.Map;

public interface IPlayManager {
	
	public static final int TYPE_AUTO = 0;//使用getvinfo中返回的type作为参数
	/**
	 * TYPE_HTTP and TYPE_HLS are the download types PlayManager branches on when preparing or
	 * building URLs.
	 */
	public static final int TYPE_HTTP = 1;
	public static final int TYPE_HLS = 3;

	
	/**
	 * 启动播放
	 * @param  type  播放类型
	 * @param cid 本地视频：可为空
	 * @param vid
	 * @param format 可为空
	 ******************************************************************************************************************/
	public int startOnlineOrOfflinePlay(int type,String cid,String vid,String format,boolean ignoreLocal,boolean ignoreP2pProxy,String pay_tip,Map<String, String> iniParam) throws Exception ;

    /**
     * @param advInfoXML 广告信息XML
     * @throws Exception 未授权时抛出
     */
    public String startAdvPlay(String advInfoXML) throws Exception;

    /**
     * In PlayManager this also prepares HLS sessions, chosen by the session's download type.
     */
    public void prepareMP4(int session);
    public void stopPlay(int session);
    
	/**
	 * In PlayManager this returns an HLS URL for HLS sessions, and "" when the session has no
	 * video info.
	 */
	public String buildPlayURLMP4(int session,boolean isCDNURL);
	
	public String buildCaptureImageURLMP4(int session,boolean isCDNURL);


	/**
	 * PlayManager returns null when the session has no video info or its type is unlisted.
	 */
	public String[] buildPlayURLMP4Back(int session);
    public int getErrorCode(int session);
    public IGetvinfoResult getVideoInfo(int session);
    public boolean   isLocalVideo(int session);
    public long getCurrentOffset(int session);
    public long getTotalOffset(int session);    
    
    /**
     * 设置预加载下载的监听函数
     * @param l
     */
    public void setAdvDownloadListener(IAdvDownloadListener l);
    
    public void setPlayListener(IPlayListener l);
 
    public void setPrepareListener(IPrepareListener l);
    
    
    public ITimecostReport getTimecostReport(int session);

    /**
     * 设置cookie
     * @param cookie
     */
    public void setCookie(String cookie);
    public void setOpenApi(String appName,String appId, String accessToken,String organize);
    public int getDWType();

	/**
	 * 获取dlna投放时播放视频的url
	 * @param type
	 * @param cid
	 * @param vid
	 * @param format
	 * @param ignoreLocal：是否不使用本地视频
	 * @param ignoreP2pProxy:是否不使用p2p下载
	 * @param pay_tip：付费播放提示
	 * @param iniParam:暂未使用
	 * ***/
    public int getDlnaUrl(int type,String cid,String vid,String format,boolean ignoreLocal,boolean ignoreP2pProxy,String pay_tip,Map<String, String> iniParam);
    
    /**
     * PlayManager resolves the format type and definition through PlayerStrategy before handing
     * the vid on.
     */
    public int setNextVid(Context mContext, String vid,String def, boolean hotPoint, boolean newHotPoint);
    
    public void setPlayCapacity(int t);
}
