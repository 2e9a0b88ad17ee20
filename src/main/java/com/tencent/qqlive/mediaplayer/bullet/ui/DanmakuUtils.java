package com.tencent.qqlive.mediaplayer.bullet.ui;

import com.tencent.qqlive.mediaplayer.bullet.data.Config;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.paint.IDisplayer;

public class DanmakuUtils {
	/**
	 * Whether the candidate, shown for the duration from its time (not before now), would touch
	 * the comment already in the row: closer than the comment space to its right edge when both
	 * are on the screen first or last together. Both move linearly, so those two moments decide.
	 */
	public static boolean willHitInDuration(IDisplayer disp, BaseDanmaku shown, BaseDanmaku candidate, long duration,
			long currTimeMs) {
		// With no comment in the row, or when the candidate is the row's comment, there is nothing
		// to hit.
		if (shown == null || shown == candidate) {
			return false;
		}
		for (BaseDanmaku danmaku : new BaseDanmaku[] { shown, candidate }) {
			// A paintWidth below 0 means not yet measured; leftAt and the right edge below need
			// the width.
			if (danmaku.paintWidth < 0) {
				disp.measure(danmaku);
			}
		}
		// Example: shown at 1000 for 4000, candidate at 3000 for 4000, now 2000: first = 3000,
		// last = min(5000, 7000) = 5000.
		long first = Math.max(Math.max(candidate.time, shown.time), currTimeMs);
		long last = Math.min(shown.time + shown.getDuration(), candidate.time + duration);
		if (first > last) {
			return false;
		}
		// The gap kept is twice the configured comment space.
		float space = Config.getBaseConfig().getDanmukuCommentSpace() * 2;
		for (long t : new long[] { first, last }) {
			if (candidate.leftAt(disp, t) < shown.leftAt(disp, t) + shown.paintWidth + space) {
				return true;
			}
		}
		return false;
	}
}
