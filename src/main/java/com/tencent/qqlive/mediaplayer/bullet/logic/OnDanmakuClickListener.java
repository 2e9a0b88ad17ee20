package com.tencent.qqlive.mediaplayer.bullet.logic;

import com.tencent.qqlive.mediaplayer.bullet.data.DanmakuInfo;

public interface OnDanmakuClickListener {
	/** Asked before a touched comment is praised: false lets it be. */
	boolean beforeClick();

	/**
	 * Called after the comment's praise count and colour have been changed.
	 */
	void onClick(DanmakuInfo info);
}
