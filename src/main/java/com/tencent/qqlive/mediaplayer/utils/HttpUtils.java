package com.tencent.qqlive.mediaplayer.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.InetAddress;
import java.net.URLDecoder;

/**
 * URL helpers used by the reports; the asynchronous CGI requests of the episode and
 * recommendation clients.
 */
public class HttpUtils {
	private static final String FILE_NAME = "HttpUtils.java";
	private static final String TAG = "MediaPlayerMgr";
	private static final String QZ_OUTPUT_JSON = "QZOutputJson=";
	/**
	 * One client is shared by every request of the SDK.
	 */
	private static final AsyncHttpClient sClient = new AsyncHttpClient();

	/** GET url?params; the answer reaches the handler on the thread that created it. */
	public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
		sClient.get(url, params, handler);
	}

	/** POST of the form-encoded params; the answer reaches the handler like get's. */
	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		sClient.post(url, params, handler);
	}

	/** The JSON of a CGI answer wrapped as QZOutputJson={...}; (the wrapper is optional). */
	public static String escapeQZOutputJson(String body) {
		// body must not be null. "QZOutputJson={"a":1};" gives {"a":1}, and a body without the
		// wrapper passes through except for one trailing ';'.
		String json = body.trim();
		if (json.startsWith(QZ_OUTPUT_JSON)) {
			json = json.substring(QZ_OUTPUT_JSON.length());
		}
		return json.endsWith(";") ? json.substring(0, json.length() - 1) : json;
	}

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
			// A "://" after the first character marks a full URL. Anything else is read as
			// host[:port][/path].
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
				// A colon counts only before the first slash: "h.com:8080/x" and "h.com/a:b" both
				// give "h.com".
				if (colon >= 0 && colon < end) {
					end = colon;
				}
				host = host.substring(0, end);
			}
			if (TextUtils.isEmpty(host)) {
				return "";
			}
			// An IP literal is returned without a DNS lookup. For a name, the first address the
			// resolver gives is used.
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
		// The fragment is cut off, so "?a=1#top" gives "1" for "a".
		int fragment = params.indexOf('#');
		if (fragment >= 0) {
			params = params.substring(0, fragment);
		}
		String[] pairs = params.split("&");
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i];
			int eq = pair.indexOf('=');
			// Names are compared undecoded and case-sensitively. A bare "key" with no '=' matches
			// with the value "".
			String name = eq >= 0 ? pair.substring(0, eq) : pair;
			if (key.equals(name)) {
				String value = eq >= 0 ? pair.substring(eq + 1) : "";
				try {
					// Turns '+' into a space. A malformed %-escape throws, and the raw value is
					// returned instead.
					return URLDecoder.decode(value, "UTF-8");
				} catch (Throwable t) {
					return value;
				}
			}
		}
		return "";
	}
}
