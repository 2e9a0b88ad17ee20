package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

/**
 * Reports a failed CGI request (the config requests in MediaPlayerConfig) as a request-exception
 * report (Statistic cmd 7), sent from Statistic's report thread.
 */
public class HttpReporter {
	private static final String FILE_NAME = "HttpReporter.java";
	private static final String TAG = "HttpReporter";

	/**
	 * @param cgiId  id of the request, sent as the module id
	 * @param url    the request URL
	 * @param t      the failure; its error code and text are sent
	 * @param isLast whether no further attempt of this request follows
	 */
	public static void reportException(int cgiId, String url, Throwable t, boolean isLast) {
		Context context = TencentVideo.getApplicationContext();
		// Statistic needs a context, so without one the failure is only logged.
		if (context == null) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "no application context, exception of cgi "
					+ cgiId + " not reported");
			return;
		}
		int errCode = ErrorCodeUtil.getErrCodeByThrowable(t);
		// A null throwable is sent with empty text.
		String desc = (t == null) ? "" : t.toString();
		// isLast is sent as 1 or 0.
		Statistic.getInstance(context).reportException(cgiId, errCode, url, desc, isLast ? 1 : 0);
	}
}
