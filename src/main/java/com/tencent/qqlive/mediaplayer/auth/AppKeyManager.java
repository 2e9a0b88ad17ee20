package com.tencent.qqlive.mediaplayer.auth;

/**
 * Ids that come with the app key: the channel id (sent as app_id in module updates, a number) and
 * the config id (sent as confid).
 */
public class AppKeyManager {
	private static String sChannelId = "0";
	private static String sConfigId = "0";

	// Licence check: to be written here. It checks the app key and sets sChannelId and sConfigId
	// from it; until then both stay "0".

	public static String getChannelId() {
		return sChannelId;
	}

	public static String getConfigId() {
		return sConfigId;
	}
}
