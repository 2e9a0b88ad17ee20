// Stand-in for the outside statistics SDK (com.tencent.omg.stat): only the members this code uses; settings of the stand-in event sender.
package com.tencent.omg.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatConfig {
	private static final String PREFS_NAME = "omg_stat";
	private static final String KEY_MID = "mid";
	private static final String KEY_COLLECTOR_URL = "collector_url";
	/** System property naming the collector URL; it wins over the stored setting. */
	private static final String PROP_COLLECTOR_URL = "omg.stat.collector_url";

	private static volatile boolean sDebugEnable = false;
	private static String sMid = null;

	/**
	 * The per-install id: created once, then kept in SharedPreferences. Returns "" when it is not
	 * known yet and there is no context to read it.
	 */
	public static synchronized String getMid(Context context) {
		if (sMid != null) {
			return sMid;
		}
		if (context == null) {
			return "";
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String mid = prefs.getString(KEY_MID, null);
		if (mid == null || mid.length() == 0) {
			mid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_MID, mid).apply();
		}
		sMid = mid;
		return mid;
	}

	/** With debug on, every event is also logged. */
	public static void setDebugEnable(boolean enable) {
		sDebugEnable = enable;
	}

	static boolean isDebugEnable() {
		return sDebugEnable;
	}

	/**
	 * The collector events are posted to: system property omg.stat.collector_url, else the
	 * "collector_url" setting in the omg_stat preferences; null when neither is set.
	 */
	static String getCollectorUrl(Context context) {
		String url = System.getProperty(PROP_COLLECTOR_URL);
		if ((url == null || url.length() == 0) && context != null) {
			url = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
					.getString(KEY_COLLECTOR_URL, null);
		}
		return (url == null || url.length() == 0) ? null : url;
	}
}
