package com.tencent.qqlive.mediaplayer.utils;

import org.json.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Error codes reported for failed CGI requests, by the kind of failure.
 */
public class ErrorCodeUtil {
	public static final int ERR_NONE = 0;
	public static final int ERR_JSON = 1;
	public static final int ERR_TIMEOUT = 2;
	public static final int ERR_UNKNOWN_HOST = 3;
	public static final int ERR_IO = 4;
	public static final int ERR_OTHER = 5;

	public static int getErrCodeByThrowable(Throwable t) {
		// null means the request did not fail.
		if (t == null) {
			return ERR_NONE;
		} else if (t instanceof JSONException) {
			return ERR_JSON;
		} else if (t instanceof SocketTimeoutException) {
			return ERR_TIMEOUT;
		} else if (t instanceof UnknownHostException) {
			return ERR_UNKNOWN_HOST;
		} else if (t instanceof IOException) {
			return ERR_IO;
		}
		return ERR_OTHER;
	}
}
