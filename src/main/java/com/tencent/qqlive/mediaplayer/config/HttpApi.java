package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP GET for the configuration CGIs.
 */
public class HttpApi {
	private static final String FILE_NAME = "HttpApi.java";
	private static final String TAG = "MediaPlayerMgr";
	private static final int DEFAULT_TIMEOUT_MS = 10000;

	/**
	 * A query parameter value, UTF-8 URL-encoded; null gives "".
	 */
	public static String encode(String value) {
		// Null gives an empty value, so the query stays well formed.
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, so this branch is not taken in practice; it would return
			// the value unencoded.
			return value;
		}
	}

	/**
	 * Fetches url, or backupUrl when that request fails.
	 */
	public static String fetchTextFromUrl(int requestId, String url, String backupUrl) throws IOException {
		try {
			// 0 takes the default time-out.
			return fetchTextFromUrl(requestId, url, 0L);
		} catch (IOException e) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "cgi %d failed, trying the backup host: %s", requestId, e);
			// Only the first failure is logged; a failure on the backup host reaches the caller.
			return fetchTextFromUrl(requestId, backupUrl, 0L);
		}
	}

	/**
	 * Fetches url and returns the answer as text; throws IOException on a failed request or an
	 * HTTP status other than 200. requestId names the CGI in the log; timeoutMs 0 takes the
	 * default time-out.
	 */
	public static String fetchTextFromUrl(int requestId, String url, long timeoutMs) throws IOException {
		// 0 or less takes 10 s, applied to the connect and to each read.
		int timeout = timeoutMs > 0 ? (int) timeoutMs : DEFAULT_TIMEOUT_MS;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// Asking for the status sends the GET.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("cgi " + requestId + " answered http " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// The stream is closed only on success; the connection is always disconnected in
			// finally.
			in.close();
			LogUtil.printTag(FILE_NAME, 0, 50, TAG, "cgi %d: %d bytes", requestId, out.size());
			// The body is read as UTF-8 whatever the answer's headers say.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
