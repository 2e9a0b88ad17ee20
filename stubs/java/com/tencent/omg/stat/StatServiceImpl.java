// Stand-in for the outside statistics SDK (com.tencent.omg.stat): only the members this code uses; each custom event is posted as JSON to a configured collector.
package com.tencent.omg.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StatServiceImpl {
	private static final String TAG = "StatServiceImpl";
	private static final int TIMEOUT_MS = 10000;
	/** One sender thread, so events reach the collector in the order they were tracked. */
	private static final ExecutorService sSender = Executors.newSingleThreadExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "omg-stat-sender");
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * Sends one event: {"event", "mid", "time", "info": specifInfo, "kv": properties}. Property
	 * values keep their type (numbers stay numbers). The properties are copied before returning;
	 * the POST runs on the sender thread.
	 */
	public static void trackCustomKVEvent(Context context, String eventId, Properties properties,
			Map<String, String> specifInfo) {
		if (eventId == null || eventId.length() == 0) {
			Log.w(TAG, "event without id dropped");
			return;
		}
		final String event;
		try {
			event = toJson(context, eventId, properties, specifInfo);
		} catch (JSONException e) {
			Log.w(TAG, "event " + eventId + " dropped: " + e);
			return;
		}

		final String collectorUrl = StatConfig.getCollectorUrl(context);
		if (collectorUrl == null) {
			Log.v(TAG, "no collector set, event not sent: " + event);
			return;
		}
		if (StatConfig.isDebugEnable()) {
			Log.v(TAG, "post to " + collectorUrl + ": " + event);
		}
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				post(collectorUrl, event);
			}
		});
	}

	private static String toJson(Context context, String eventId, Properties properties,
			Map<String, String> specifInfo) throws JSONException {
		JSONObject kv = new JSONObject();
		if (properties != null) {
			Map<Object, Object> copy;
			synchronized (properties) {
				copy = new HashMap<Object, Object>(properties);
			}
			Iterator<Map.Entry<Object, Object>> iter = copy.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Object, Object> entry = iter.next();
				Object value = entry.getValue();
				if (!(value instanceof Number || value instanceof Boolean || value instanceof String)) {
					value = String.valueOf(value);
				}
				kv.put(String.valueOf(entry.getKey()), value);
			}
		}
		JSONObject info = new JSONObject();
		if (specifInfo != null) {
			Iterator<Map.Entry<String, String>> iter = specifInfo.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				info.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		JSONObject event = new JSONObject();
		event.put("event", eventId);
		event.put("mid", StatConfig.getMid(context));
		event.put("time", System.currentTimeMillis());
		event.put("info", info);
		event.put("kv", kv);
		return event.toString();
	}

	private static void post(String collectorUrl, String event) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(collectorUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] body = event.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.w(TAG, "collector answered " + code + " for " + event);
				return;
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[512];
				while (in.read(buf) != -1) {
					// drain so the connection can be reused
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "post to " + collectorUrl + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
