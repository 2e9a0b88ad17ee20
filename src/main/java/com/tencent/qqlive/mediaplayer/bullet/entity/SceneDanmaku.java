package com.tencent.qqlive.mediaplayer.bullet.entity;

import com.tencent.qqlive.mediaplayer.bullet.data.Config;
import com.tencent.qqlive.mediaplayer.bullet.paint.IDisplayer;

/**
 * A scene comment: it stays where it is put, in the scene rows, for its duration.
 */
public class SceneDanmaku extends BaseDanmaku {
	public SceneDanmaku() {
		// Reads the scene configuration at construction, so Config must be ready before this runs.
		// leftAt returns this x, so an x passed to layout replaces it.
		x = Config.getConfig(10).getDanmukuCommentSpace() * 2;
	}

	@Override
	public int getType() {
		return 10;
	}

	@Override
	public float leftAt(IDisplayer disp, long t) {
		return x;
	}
}
