package com.tencent.qqlive.mediaplayer.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.URLDecoder;

/**
 * URL helpers used by the reports.
 */
public class HttpUtils {
	private static final String FILE_NAME = "HttpUtils.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * Resolves the host of a URL (or a bare host name) to its IP address. Blocks on DNS, so call it
	 * off the main thread. Returns "" when the host is missing or cannot be resolved.
	 */
	public static String changeDomainToIp(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		try {
			String host = null;
			if (url.indexOf("://") > 0) {
				host = Uri.parse(url).getHost();
			} else {
				host = url;
				int end = host.length();
				int slash = host.indexOf('/');
				if (slash >= 0) {
					end = slash;
				}
				int colon = host.indexOf(':');
				if (colon >= 0 && colon < end) {
					end = colon;
				}
				host = host.substring(0, end);
			}
			if (TextUtils.isEmpty(host)) {
				return "";
			}
			InetAddress address = InetAddress.getByName(host);
			String ip = address.getHostAddress();
			return ip == null ? "" : ip;
		} catch (Throwable t) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "changeDomainToIp failed: " + t.toString());
			return "";
		}
	}

	/**
	 * Value of the query parameter key in url, URL-decoded; "" when absent. The first occurrence
	 * wins, e.g. ("http://h/p?cdn=12&x=1", "cdn") gives "12".
	 */
	public static String getHttpRequestParamValue(String url, String key) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
			return "";
		}
		int query = url.indexOf('?');
		if (query < 0) {
			return "";
		}
		String params = url.substring(query + 1);
		int fragment = params.indexOf('#');
		if (fragment >= 0) {
			params = params.substring(0, fragment);
		}
		String[] pairs = params.split("&");
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i];
			int eq = pair.indexOf('=');
			String name = eq >= 0 ? pair.substring(0, eq) : pair;
			if (key.equals(name)) {
				String value = eq >= 0 ? pair.substring(eq + 1) : "";
				try {
					return URLDecoder.decode(value, "UTF-8");
				} catch (Throwable t) {
					return value;
				}
			}
		}
		return "";
	}
}
