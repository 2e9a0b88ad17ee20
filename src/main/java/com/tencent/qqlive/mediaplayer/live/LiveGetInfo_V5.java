package com.tencent.qqlive.mediaplayer.live;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.HttpApi;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Client of the live CGI (getliveinfo): the request runs on the SDK pool, on the main host and
 * then, if that request fails, on the backup host; the listener hears the answer on the main
 * thread.
 */
public class LiveGetInfo_V5 implements IGetLiveInfo {
	private static final String FILE_NAME = "LiveGetInfo_V5.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * Error code of an inquiry that failed on both hosts or whose answer could not be read.
	 */
	public static final int ERROR_GETLIVEINFO_FAILED = -1;

	/**
	 * Names this CGI in HttpApi's log lines.
	 */
	private static final int CGI_GETLIVEINFO = 102;

	/**
	 * Volatile: it is set on the caller's thread and read on the main thread.
	 */
	private volatile OnGetLiveInfoListener mListener = null;

	/**
	 * Instances come only from create().
	 */
	private LiveGetInfo_V5() {
	}

	public static LiveGetInfo_V5 create() {
		return new LiveGetInfo_V5();
	}

	public void setOnGetLiveInfoListener(OnGetLiveInfoListener listener) {
		mListener = listener;
	}

	/**
	 * The user is not sent: the live CGI here takes no login.
	 */
	public void inquireInfo(TVK_UserInfo user, final String cnlid, final String defn) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "inquireInfo, cnlid: " + cnlid + ", defn: " + defn);
		// The network runs on the pool, never on the main thread.
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Never null: every failure gives a LiveProgInfo with an error code.
				final LiveProgInfo info = request(cnlid, defn);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Read once when the answer is handed over; with no listener the answer is
						// dropped.
						OnGetLiveInfoListener listener = mListener;
						if (listener == null) {
							return;
						}
						// Only error code 0 counts as success; any other code, whether the CGI's
						// ret or -1, is a failure.
						if (info.getErrCode() == 0) {
							listener.onGetLiveInfoSucceed(info);
						} else {
							listener.onGetLiveInfoFailed(info);
						}
					}
				});
			}
		});
	}

	private static LiveProgInfo request(String cnlid, String defn) {
		// Both values are URL-encoded; null becomes empty.
		String query = "getliveinfo?cnlid=" + HttpApi.encode(cnlid) + "&defn=" + HttpApi.encode(defn);
		String json;
		try {
			json = HttpApi.fetchTextFromUrl(CGI_GETLIVEINFO, ConfigUrl.zb_cgi_host + query, ConfigUrl.zb_cgi_host_bk + query);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "getliveinfo failed on both hosts: " + e.toString());
			return failed(ERROR_GETLIVEINFO_FAILED);
		}

		try {
			return parse(json);
		} catch (JSONException e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "getliveinfo answer unreadable: " + e.toString());
			return failed(ERROR_GETLIVEINFO_FAILED);
		}
	}

	/**
	 * Reads a getliveinfo answer; an answer whose ret is not 0 gives only the error code.
	 */
	static LiveProgInfo parse(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		// A missing or non-numeric ret throws JSONException, and request() reads that as an
		// unreadable answer.
		int ret = root.getInt("ret");
		if (ret != 0) {
			// The CGI's own nonzero ret becomes the error code the listener sees.
			return failed(ret);
		}
		LiveProgInfo info = new LiveProgInfo();
		info.setErrCode(0);
		info.setTitle(root.optString("title", ""));
		info.setPlayUrl(root.optString("playurl", ""));
		JSONArray backUrls = root.optJSONArray("backurls");
		// Missing backurls gives an empty array, never null.
		String[] urls = new String[backUrls != null ? backUrls.length() : 0];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = backUrls.optString(i, "");
		}
		info.setBackPlayUrl(urls);
		// A missing playtime gives 0: not limited.
		info.setPlayTime(root.optLong("playtime", 0));
		return info;
	}

	private static LiveProgInfo failed(int errCode) {
		LiveProgInfo info = new LiveProgInfo();
		info.setErrCode(errCode);
		return info;
	}
}
