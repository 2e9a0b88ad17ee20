package com.tencent.qqlive.mediaplayer.bullet.entity;

import com.tencent.qqlive.mediaplayer.bullet.data.Config;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuTimer;
import com.tencent.qqlive.mediaplayer.bullet.paint.IDisplayer;

/**
 * One comment on the screen: shown from its time for the move time of its kind's configuration,
 * in the row a retainer gives it, where its kind places it at each moment (leftAt).
 */
public abstract class BaseDanmaku {
	/** How far a comment that finds no free row is put off at a time, up to its repeat time. */
	private static final int REPEAT_STEP_MS = 1000;

	public String text;
	/** 0 normal, 1 friend, 2 op, 3 self. */
	public int majorPriority;
	/** The praise count. */
	public int minorPrioriy;
	/** How long (ms) the comment may be put off when no row is free. */
	public int repeatTime;
	public boolean canPraise = true;
	public float textSize;
	public int textColor;
	public int borderColor;
	/** When it enters, ms on the timer. */
	public long time;
	public long danmakuId;
	public String headImageUrl;
	public int headImageShape;
	public Object externalData;

	/** Measured by the displayer; -1 until then. */
	public float paintWidth = -1;
	public float paintHeight;
	protected float x;
	private float y = -1;
	private boolean shown;
	private int repeated;
	private DanmakuTimer mTimer;

	public void setTimer(DanmakuTimer timer) {
		mTimer = timer;
	}

	public DanmakuTimer getTimer() {
		return mTimer;
	}

	public abstract int getType();

	/** Its left edge at time t (ms). */
	public abstract float leftAt(IDisplayer disp, long t);

	public long getDuration() {
		// Move time is in seconds, so 8 gives 8000 ms. It is read from the kind's configuration on
		// every call.
		return Config.getConfig(getType()).getMoveTime() * 1000L;
	}

	/** Before its time or past its duration. */
	public boolean isOutside() {
		// Needs setTimer() first; DrawTask sets the timer before layout.
		long elapsed = mTimer.currMillisecond - time;
		return elapsed < 0 || elapsed > getDuration();
	}

	/** It has a row. */
	public boolean isShown() {
		return shown;
	}

	/** Places it at the timer's time: in row top y, or in its row if y is -1. */
	public void layout(IDisplayer disp, float x, float y) {
		// Measured only once; the -1 start value marks it as unmeasured.
		if (paintWidth < 0) {
			disp.measure(this);
		}
		if (y != -1) {
			this.y = y;
		}
		// The given x sticks only for kinds whose leftAt returns x, as scene comments do. For
		// other kinds it is recomputed from the timer.
		this.x = x;
		this.x = leftAt(disp, mTimer.currMillisecond);
		shown = true;
	}

	/** Gives up its row, as after a seek. */
	public void resetLayout() {
		shown = false;
		y = -1;
	}

	public float getLeft() {
		return x;
	}

	public float getTop() {
		return y;
	}

	public float getRight() {
		return x + paintWidth;
	}

	public float getBottom() {
		return y + paintHeight;
	}

	/** Puts it off by a step: false once its repeat time is used up. */
	public boolean repeat() {
		// With repeatTime 2500, the comment is put off at 1000 and at 2000 ms, then this returns
		// false, since 3000 passes 2500. Moving time also moves the comment's whole path.
		if (repeated + REPEAT_STEP_MS > repeatTime) {
			return false;
		}
		repeated += REPEAT_STEP_MS;
		time += REPEAT_STEP_MS;
		return true;
	}
}
