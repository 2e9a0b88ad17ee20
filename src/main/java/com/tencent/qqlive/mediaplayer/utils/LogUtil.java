package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

/**
 * Log front end of the SDK. Levels: 10 error, 20 warn, 30 and 40 info, 50 verbose, 60 debug.
 * Verbose and debug lines are written only while TVK_SDKMgr.isDebugMode() is true.
 */
public class LogUtil {

	private static final int LEVEL_ERROR = 10;
	private static final int LEVEL_WARN = 20;
	private static final int LEVEL_INFO = 40;
	private static final int LEVEL_VERBOSE = 50;

	private static final String DEFAULT_TAG = "MediaPlayerMgr";

	/**
	 * fmt is passed through String.format only when args are given; a format that does not fit
	 * the args is logged as it stands, followed by the args. fileName may be null.
	 */
	public static void printTag(String fileName, int line, int level, String tag, String fmt, Object... args) {
		// Levels above 40 (verbose, debug) are dropped before any formatting, so muted lines cost
		// nothing.
		if (level > LEVEL_INFO && !isDebug()) {
			return;
		}

		String msg = format(fmt, args);
		if (fileName != null && fileName.length() > 0) {
			// line is printed as given. Callers in this SDK pass 0.
			msg = "[" + fileName + ":" + line + "] " + msg;
		}
		if (tag == null || tag.length() == 0) {
			tag = DEFAULT_TAG;
		}

		try {
			// The constants are upper bounds: 30 logs as info, anything at or below 10 as error,
			// anything above 50 as debug.
			if (level <= LEVEL_ERROR) {
				Log.e(tag, msg);
			} else if (level <= LEVEL_WARN) {
				Log.w(tag, msg);
			} else if (level <= LEVEL_INFO) {
				Log.i(tag, msg);
			} else if (level <= LEVEL_VERBOSE) {
				Log.v(tag, msg);
			} else {
				Log.d(tag, msg);
			}
		} catch (Throwable t) {
			// logging must never break the caller
		}
	}

	public static void e(String tag, Throwable t) {
		if (tag == null || tag.length() == 0) {
			tag = DEFAULT_TAG;
		}
		try {
			Log.e(tag, String.valueOf(t), t);
		} catch (Throwable e) {
			// logging must never break the caller
		}
	}

	private static String format(String fmt, Object... args) {
		if (fmt == null) {
			fmt = "null";
		}
		// Without args fmt is not formatted, so a literal '%' such as "100%" is logged unchanged.
		if (args == null || args.length == 0) {
			return fmt;
		}
		try {
			return String.format(fmt, args);
		} catch (Throwable t) {
			StringBuilder sb = new StringBuilder(fmt);
			for (int i = 0; i < args.length; i++) {
				sb.append(i == 0 ? " " : ", ").append(String.valueOf(args[i]));
			}
			return sb.toString();
		}
	}

	private static boolean isDebug() {
		try {
			// If TVK_SDKMgr cannot answer, the debug lines stay muted.
			return TVK_SDKMgr.isDebugMode();
		} catch (Throwable t) {
			return false;
		}
	}
}
