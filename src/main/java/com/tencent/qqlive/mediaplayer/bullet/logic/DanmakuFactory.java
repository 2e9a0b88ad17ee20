package com.tencent.qqlive.mediaplayer.bullet.logic;

import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.entity.R2LDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.entity.SceneDanmaku;

public class DanmakuFactory {
	/** 1 right to left, 10 scene; null for other kinds. */
	public static BaseDanmaku createDanmaku(int type) {
		// These numbers match each kind's getType(). Callers must handle null.
		switch (type) {
		case 1:
			return new R2LDanmaku();
		case 10:
			return new SceneDanmaku();
		default:
			return null;
		}
	}
}
