/*
 * Holds an immutable snapshot of one danmaku: its comment id, left/right/top/bottom edges, an x/y
 * pair and any attached external data, all set once in the constructor.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

public class DanmakuInfo {
	public final long commentID;
	public final float left;
	public final float right;
	public final float top;
	public final float bottom;
	public final float x;
	public final float y;
	public final Object externalData;

	public DanmakuInfo(long commentID, float left, float right, float top, float bottom, float x, float y, Object externalData) {
		this.commentID = commentID;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.x = x;
		this.y = y;
		this.externalData = externalData;
	}
}
