package com.tencent.qqlive.mediaplayer.vodcgi;

import android.content.Context;

import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.HttpApi;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Play manager used when no download proxy is loaded: the play URL comes straight from the
 * video-info CGI, with no local proxy, no ad preloading and no next-video preloading.
 * Each start hands out a session id (from 1 up); the answer arrives on a pool thread through
 * the IPlayListener and is kept for the session until stopPlay.
 */
public class DownloadFacadeOnlyGetUrl implements IPlayManager {
	private static final String FILE_NAME = "DownloadFacadeOnlyGetUrl.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * Error code of a session whose request failed on both hosts or whose answer could not be
	 * read.
	 */
	public static final int ERROR_GETVINFO_FAILED = -1;

	private static final int CGI_GETVINFO = 101;

	private static DownloadFacadeOnlyGetUrl mInstance = null;

	/**
	 * Starts at 1, so 0 is never a session id; atomic so concurrent starts get distinct ids
	 * outside the lock.
	 */
	private final AtomicInteger mNextSession = new AtomicInteger(1);
	/** Started sessions; the value stays null until the answer has been read. */
	private final Map<Integer, VideoInfo> mVideoInfos = new HashMap<Integer, VideoInfo>();
	private final Map<Integer, Integer> mErrorCodes = new HashMap<Integer, Integer>();
	/**
	 * Volatile because it is read on pool threads without holding the lock.
	 */
	private volatile IPlayListener mPlayListener = null;

	private DownloadFacadeOnlyGetUrl() {
	}

	/**
	 * Lazily created under the class lock, so all threads share one instance.
	 */
	public static synchronized DownloadFacadeOnlyGetUrl instance() {
		if (mInstance == null) {
			mInstance = new DownloadFacadeOnlyGetUrl();
		}
		return mInstance;
	}

	/**
	 * Returns the session id; type, cid and the remaining arguments are not used here.
	 */
	public int startOnlineOrOfflinePlay(int type, String cid, String vid, String format, boolean ignoreLocal, boolean ignoreP2pProxy, String pay_tip, Map<String, String> iniParam) throws Exception {
		///未有播放权限不能使用该播放功能
		if (!TVK_SDKMgr.isAuthorized()) {
			throw new Exception();
		}
		return startPlay(vid, format);
	}

	/**
	 * Starts the video-info request for vid in definition format (either may be null) and returns
	 * the new session id (> 0). The listener hears the answer on a pool thread, possibly before
	 * this returns.
	 */
	int startPlay(final String vid, final String format) {
		final int session = mNextSession.getAndIncrement();
		synchronized (this) {
			// Both entries exist before the request is queued, so finishRequest finds the session
			// even when it answers before startPlay returns.
			mVideoInfos.put(session, null);
			mErrorCodes.put(session, 0);
		}
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "startPlay, session: " + session + ", vid: " + vid + ", format: " + format);
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				requestVideoInfo(session, vid, format);
			}
		});
		return session;
	}

	private void requestVideoInfo(int session, String vid, String format) {
		String query = "?vid=" + HttpApi.encode(vid) + "&defn=" + HttpApi.encode(format);
		String xml;
		try {
			xml = HttpApi.fetchTextFromUrl(CGI_GETVINFO, ConfigUrl.vinfo_cgi_host + query, ConfigUrl.vinfo_cgi_host_bk + query);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "getvinfo failed on both hosts: " + e.toString());
			finishRequest(session, null, ERROR_GETVINFO_FAILED);
			return;
		}

		VideoInfo info;
		try {
			info = VideoInfo.parse(xml);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "getvinfo answer unreadable: " + e.toString());
			finishRequest(session, null, ERROR_GETVINFO_FAILED);
			return;
		}
		// An answer with a nonzero em is kept and reported as an error; getVideoInfo returns it
		// while the URL getters give null.
		finishRequest(session, info, info.getErrorCode());
	}

	/**
	 * Keeps the answer and tells the listener, unless the session was stopped meanwhile.
	 */
	private void finishRequest(int session, VideoInfo info, int errorCode) {
		synchronized (this) {
			if (!mVideoInfos.containsKey(session)) {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "getvinfo answer for stopped session " + session + " dropped");
				return;
			}
			mVideoInfos.put(session, info);
			mErrorCodes.put(session, errorCode);
		}
		// The listener runs outside the lock, so a stopPlay landing now does not keep it from
		// being called.
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "getvinfo done, session: " + session + ", error: " + errorCode);
		// Read once, so a concurrent setPlayListener(null) cannot slip in between the check and
		// the call.
		IPlayListener listener = mPlayListener;
		if (listener == null) {
			return;
		}
		if (errorCode == 0) {
			listener.onPlayInfoData(session, info);
		} else {
			listener.onPlayInfoError(session, errorCode);
		}
	}

	/**
	 * Ad clips are preloaded only by the p2p proxy; without it there is no joint URL.
	 */
	public String startAdvPlay(String advInfoXML) throws Exception {
		///未有播放权限不能使用该播放功能
		if (!TVK_SDKMgr.isAuthorized()) {
			throw new Exception();
		}
		// Empty string, not null, as the result of every authorized call.
		return "";
	}

	/**
	 * Nothing to prepare: the player reads the CDN URL itself.
	 */
	public void prepareMP4(int session) {
	}

	/**
	 * Forgets the session; an answer still on its way is dropped.
	 */
	public synchronized void stopPlay(int session) {
		// Removing an unknown or already stopped session changes nothing.
		mVideoInfos.remove(session);
		mErrorCodes.remove(session);
	}

	/**
	 * The session's play URL; "" when the session has none, as PlayManager does.
	 */
	public String buildPlayURLMP4(int session, boolean isCDNURL) {
		String url = buildCaptureImageURLMP4(session, isCDNURL);
		return url != null ? url : "";
	}

	/**
	 * The session's play URL; null when the session has none.
	 */
	public synchronized String buildCaptureImageURLMP4(int session, boolean isCDNURL) {
		VideoInfo info = mVideoInfos.get(session);
		// isCDNURL is not used; a stored answer with nonzero em gives null too.
		return info != null && info.isSuccess() ? info.getPlayURL() : null;
	}

	/**
	 * The session's backup URLs (possibly none); null when the session has no answer.
	 */
	public synchronized String[] buildPlayURLMP4Back(int session) {
		VideoInfo info = mVideoInfos.get(session);
		return info != null && info.isSuccess() ? info.getBackupURLs() : null;
	}

	/**
	 * The em of the session's answer, ERROR_GETVINFO_FAILED when the request failed, 0 while it
	 * runs or for an unknown session.
	 */
	public synchronized int getErrorCode(int session) {
		Integer code = mErrorCodes.get(session);
		// 0 does not tell a running request from an unknown session.
		return code != null ? code : 0;
	}

	/**
	 * The session's answer; null while the request runs, after a failed request or for an
	 * unknown session.
	 */
	public synchronized IGetvinfoResult getVideoInfo(int session) {
		// Returned even when its em is nonzero.
		return mVideoInfos.get(session);
	}

	/**
	 * Offline copies are played only through a proxy.
	 */
	public boolean isLocalVideo(int session) {
		return false;
	}

	public long getCurrentOffset(int session) {
		// Nothing is downloaded locally, so no offsets are tracked.
		return 0;
	}

	public long getTotalOffset(int session) {
		return 0;
	}

	/**
	 * No ads are preloaded, so the listener is never called.
	 */
	public void setAdvDownloadListener(IAdvDownloadListener l) {
	}

	public void setPlayListener(IPlayListener l) {
		mPlayListener = l;
	}

	/**
	 * Nothing is prepared, so the listener is never called.
	 */
	public void setPrepareListener(IPrepareListener l) {
	}

	public ITimecostReport getTimecostReport(int session) {
		return null;
	}

	/**
	 * The video-info CGI here takes no login, so the cookie is not used.
	 */
	public void setCookie(String cookie) {
	}

	/**
	 * The video-info CGI here takes no open-platform login, so these are not used.
	 */
	public void setOpenApi(String appName, String appId, String accessToken, String organize) {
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

	/**
	 * Download capacity matters only to a proxy.
	 */
	public void setPlayCapacity(int t) {
	}
}
