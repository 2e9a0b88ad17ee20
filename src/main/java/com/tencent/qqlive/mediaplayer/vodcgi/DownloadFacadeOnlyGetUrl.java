package com.tencent.qqlive.mediaplayer.vodcgi;

import android.content.Context;

import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.ITimecostReport;

import java.util.Map;

/**
 * Play manager used when no download proxy is loaded: the play URL comes straight from the
 * video-info CGI, with no local proxy, no ad preloading and no next-video preloading.
 */
public class DownloadFacadeOnlyGetUrl implements IPlayManager {
	private static DownloadFacadeOnlyGetUrl mInstance = null;

	private IAdvDownloadListener mAdvDownloadListener = null;
	private IPlayListener mPlayListener = null;
	private IPrepareListener mPrepareListener = null;
	private String mCookie = null;
	private String mAppName = null;
	private String mAppId = null;
	private String mAccessToken = null;
	private String mOrganize = null;
	private int mPlayCapacity = 0;

	private DownloadFacadeOnlyGetUrl() {
	}

	public static synchronized DownloadFacadeOnlyGetUrl instance() {
		if (mInstance == null) {
			mInstance = new DownloadFacadeOnlyGetUrl();
		}
		return mInstance;
	}

	/**
	 * Returns the play id, 0 when no play was started.
	 */
	public int startOnlineOrOfflinePlay(int type, String cid, String vid, String format, boolean ignoreLocal, boolean ignoreP2pProxy, String pay_tip, Map<String, String> iniParam) throws Exception {
		// Filled by the video-info CGI request (issue 3).
		return 0;
	}

	/**
	 * Ad clips are preloaded only by the p2p proxy; without it there is no joint URL.
	 */
	public String startAdvPlay(String advInfoXML) throws Exception {
		return "";
	}

	/**
	 * Nothing to prepare: the player reads the CDN URL itself.
	 */
	public void prepareMP4(int session) {
	}

	public void stopPlay(int session) {
	}

	/**
	 * Returns "" when the session has no play URL, as PlayManager does.
	 */
	public String buildPlayURLMP4(int session, boolean isCDNURL) {
		// Filled by the video-info CGI request (issue 3).
		return "";
	}

	public String buildCaptureImageURLMP4(int session, boolean isCDNURL) {
		// Filled by the video-info CGI request (issue 3).
		return null;
	}

	public String[] buildPlayURLMP4Back(int session) {
		return null;
	}

	public int getErrorCode(int session) {
		return 0;
	}

	public IGetvinfoResult getVideoInfo(int session) {
		return null;
	}

	/**
	 * Offline copies are played only through a proxy.
	 */
	public boolean isLocalVideo(int session) {
		return false;
	}

	public long getCurrentOffset(int session) {
		return 0;
	}

	public long getTotalOffset(int session) {
		return 0;
	}

	public void setAdvDownloadListener(IAdvDownloadListener l) {
		mAdvDownloadListener = l;
	}

	public void setPlayListener(IPlayListener l) {
		mPlayListener = l;
	}

	public void setPrepareListener(IPrepareListener l) {
		mPrepareListener = l;
	}

	public ITimecostReport getTimecostReport(int session) {
		return null;
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	public void setOpenApi(String appName, String appId, String accessToken, String organize) {
		mAppName = appName;
		mAppId = appId;
		mAccessToken = accessToken;
		mOrganize = organize;
	}

	public int getDWType() {
		return FacadeFactory.JAVA_DW_LIB;
	}

	public int getDlnaUrl(int type, String cid, String vid, String format, boolean ignoreLocal, boolean ignoreP2pProxy, String pay_tip, Map<String, String> iniParam) {
		return 0;
	}

	/**
	 * The next video is preloaded only by the p2p proxy.
	 */
	public int setNextVid(Context mContext, String vid, String def, boolean hotPoint, boolean newHotPoint) {
		return 0;
	}

	public void setPlayCapacity(int t) {
		mPlayCapacity = t;
	}
}
