/*
 * Holds three per-comment flags that DanmakuSource copies from a Comment onto each danmaku's
 * externalData.
 */
package com.tencent.qqlive.mediaplayer.bullet.controller;

public class DanmakuExternalData {

	public boolean isSelf;
	public int isOp;
	public boolean isFriend;
	
	public DanmakuExternalData(boolean isSelf, int isOp, boolean isFriend) {
		this.isSelf = isSelf;
		this.isOp = isOp;
		this.isFriend = isFriend;
	}
}
