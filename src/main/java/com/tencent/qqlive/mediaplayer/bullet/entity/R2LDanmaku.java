package com.tencent.qqlive.mediaplayer.bullet.entity;

import com.tencent.qqlive.mediaplayer.bullet.paint.IDisplayer;

/**
 * A comment that crosses the screen from right to left in its duration.
 */
public class R2LDanmaku extends BaseDanmaku {
	@Override
	public int getType() {
		return 1;
	}

	@Override
	public float leftAt(IDisplayer disp, long t) {
		// Width 1000, paintWidth 200, 8000 ms long, 4000 ms in: 1000 - 600 = 400. The path ends at
		// -200, fully off screen.
		return disp.getWidth() - (t - time) * (disp.getWidth() + paintWidth) / getDuration();
	}
}
