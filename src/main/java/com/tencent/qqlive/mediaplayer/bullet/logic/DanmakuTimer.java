package com.tencent.qqlive.mediaplayer.bullet.logic;

/**
 * The danmaku clock: the play position (on demand) or the time of day (live), in ms.
 */
public class DanmakuTimer {
	public long currMillisecond;

	/**
	 * DrawHandler sets this on each frame, on seek and on pause.
	 */
	public void update(long ms) {
		currMillisecond = ms;
	}
}
