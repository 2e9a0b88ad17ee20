package com.tencent.qqlive.mediaplayer.utils;

import android.os.SystemClock;

/**
 * Stopwatch on the monotonic clock (SystemClock.elapsedRealtime), so wall-clock changes do not
 * affect measured periods. It starts running when created.
 */
public class SystemClockUtil {

	private long mStartTime;

	public SystemClockUtil() {
		reStart();
	}

	public void reStart() {
		// elapsedRealtime keeps counting through deep sleep, so periods spanning sleep include it.
		mStartTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Milliseconds since creation or the last reStart().
	 */
	public long getTimeInMs() {
		// Never negative, since the clock is monotonic.
		return SystemClock.elapsedRealtime() - mStartTime;
	}
}
