package com.tencent.qqlive.mediaplayer.bullet.paint;

import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;

/**
 * Where comments are laid out and drawn.
 */
public interface IDisplayer {
	int getWidth();

	int getHeight();

	/** Sets the comment's paint width and height. */
	void measure(BaseDanmaku danmaku);

	/**
	 * Draws at the comment's last layout position.
	 */
	void draw(BaseDanmaku danmaku);
}
