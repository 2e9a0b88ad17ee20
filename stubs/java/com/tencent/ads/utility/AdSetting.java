// Stand-in for the outside ad SDK (com.tencent.ads): its version and log switch.
package com.tencent.ads.utility;

public class AdSetting {
	public static final String SDK_VERSION = "stand-in";

	private static boolean sLogEnabled = false;

	public static void enableAdLog(boolean enable) {
		sLogEnabled = enable;
	}

	public static boolean isAdLogEnabled() {
		return sLogEnabled;
	}
}
