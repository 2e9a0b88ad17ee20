package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuTimer;

/**
 * Gives the drawing the comments of a video, on the drawing's timer.
 */
public abstract class BaseDanmakuParser {
	protected DanmakuTimer mTimer;

	protected abstract IDanmakus parse();

	/**
	 * The timer is stored before parse() runs, so parse() can hand it to the comments it makes.
	 */
	public IDanmakus load(DanmakuTimer timer) {
		mTimer = timer;
		return parse();
	}
}
