package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;

import java.util.List;

/**
 * A set of comments.
 */
public interface IDanmakus {
	/**
	 * Danmakus ignores null and any id it already holds.
	 */
	void addItem(BaseDanmaku item);

	void clear();

	/** Those whose time is in [from, to], in time order. */
	List<BaseDanmaku> sub(long from, long to);
}
