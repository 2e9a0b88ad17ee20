package com.tencent.qqlive.mediaplayer.bullet.logic;

import com.tencent.qqlive.mediaplayer.bullet.data.Config;
import com.tencent.qqlive.mediaplayer.bullet.data.IDanmakus;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.paint.IDisplayer;
import com.tencent.qqlive.mediaplayer.bullet.ui.DanmakusRetainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * One frame of comments: those due at the timer's time get rows from the retainers (higher
 * priority first), and those that have a row and are on the screen are drawn.
 */
public class DrawTask {
	/** Comments put off by their retainer, waiting for the row they were given. */
	public final Queue<BaseDanmaku> danmakuQueue = new LinkedList<BaseDanmaku>();

	private final DanmakuTimer mTimer;
	private final IDanmakus mDanmakus;
	/** Comments added now (sent by the user), not kept in the set. */
	private final List<BaseDanmaku> mLive = new ArrayList<BaseDanmaku>();
	private final List<BaseDanmaku> mDrawn = new ArrayList<BaseDanmaku>();

	public DrawTask(DanmakuTimer timer, IDanmakus danmakus) {
		mTimer = timer;
		mDanmakus = danmakus;
	}

	public void addDanmakuNow(BaseDanmaku danmaku) {
		danmaku.setTimer(mTimer);
		// The comment enters at once, at the timer's time.
		danmaku.time = mTimer.currMillisecond;
		mLive.add(danmaku);
	}

	public void layout(IDisplayer disp) {
		long now = mTimer.currMillisecond;
		// Anything that entered within the longest move time may still be on screen. With move
		// times 8 and 5 s at 20000, the window is 12000 to 20000.
		long longest = Math.max(Config.getBaseConfig().getMoveTime(), Config.getConfig(10).getMoveTime()) * 1000L;
		List<BaseDanmaku> due = new ArrayList<BaseDanmaku>(mDanmakus.sub(now - longest, now));
		// A put-off comment's time may lie past now, outside that window. The queue brings it
		// back, and only once.
		for (BaseDanmaku danmaku : danmakuQueue) {
			if (!due.contains(danmaku)) {
				due.add(danmaku);
			}
		}
		due.addAll(mLive);
		// Higher majorPriority first, then earlier time, so those get rows first. mDrawn keeps
		// this order.
		Collections.sort(due, new Comparator<BaseDanmaku>() {
			@Override
			public int compare(BaseDanmaku a, BaseDanmaku b) {
				return a.majorPriority != b.majorPriority ? b.majorPriority - a.majorPriority : Long.compare(a.time, b.time);
			}
		});
		mDrawn.clear();
		for (BaseDanmaku danmaku : due) {
			// Comments from the parser may have no timer yet.
			if (danmaku.getTimer() == null) {
				danmaku.setTimer(mTimer);
			}
			boolean covered = DanmakusRetainer.fix(danmaku, disp, mTimer, this);
			if (!covered && danmaku.isShown() && !danmaku.isOutside()) {
				mDrawn.add(danmaku);
			}
		}
		dropPast(danmakuQueue.iterator(), now);
		dropPast(mLive.iterator(), now);
	}

	private static void dropPast(Iterator<BaseDanmaku> it, long now) {
		while (it.hasNext()) {
			BaseDanmaku danmaku = it.next();
			// Dropped once fully past. A comment that ends exactly now is kept one more frame.
			if (danmaku.time + danmaku.getDuration() < now) {
				it.remove();
			}
		}
	}

	/** The comments of the last frame, in drawing order. */
	public List<BaseDanmaku> getDrawn() {
		// The next layout refills this same list, so copy it to keep it.
		return mDrawn;
	}

	public void draw(IDisplayer disp) {
		for (BaseDanmaku danmaku : mDrawn) {
			disp.draw(danmaku);
		}
	}

	/** The comment drawn at the point, the one drawn last (on top) if several. */
	public BaseDanmaku hit(float x, float y) {
		for (int i = mDrawn.size() - 1; i >= 0; i--) {
			BaseDanmaku danmaku = mDrawn.get(i);
			if (x >= danmaku.getLeft() && x <= danmaku.getRight() && y >= danmaku.getTop() && y <= danmaku.getBottom()) {
				return danmaku;
			}
		}
		return null;
	}

	/** Frees the rows (all comments are laid out anew); also drops the comments if asked. */
	public void clear(boolean removeFromCache) {
		// Static call: the rows are held by DanmakusRetainer, not by this task.
		DanmakusRetainer.clear();
		for (BaseDanmaku danmaku : mDanmakus.sub(Long.MIN_VALUE, Long.MAX_VALUE)) {
			danmaku.resetLayout();
		}
		danmakuQueue.clear();
		mDrawn.clear();
		if (removeFromCache) {
			mLive.clear();
			mDanmakus.clear();
		}
	}
}
