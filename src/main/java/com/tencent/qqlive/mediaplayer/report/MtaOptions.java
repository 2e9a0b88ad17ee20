package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.omg.stat.StatConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Setup of the stats SDK for the player's events. getMtaSpecifInfo() is the player-specific
 * information passed with every event, so the collector can tell the player's events from the
 * app's own.
 */
public class MtaOptions {
	private static Map<String, String> sSpecifInfo = null;

	/**
	 * Turns on verbose event logging in debug builds and creates the install id early.
	 */
	public static void initMTAConfig(Context context, boolean debug) {
		StatConfig.setDebugEnable(debug);
		// A null context skips only the install id; the debug flag is still set.
		if (context != null) {
			StatConfig.getMid(context);
		}
	}

	/**
	 * Built on first use, so events sent before initMTAConfig carry it too.
	 */
	public static synchronized Map<String, String> getMtaSpecifInfo() {
		if (sSpecifInfo == null) {
			Map<String, String> info = new HashMap<String, String>();
			info.put("sdk_ver", PlayerStrategy.getPlayerVersion());
			info.put("biz_type", PlayerStrategy.getPlayerChannelId());
			sSpecifInfo = Collections.unmodifiableMap(info);
		}
		return sSpecifInfo;
	}
}
