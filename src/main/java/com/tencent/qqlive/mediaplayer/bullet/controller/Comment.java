package com.tencent.qqlive.mediaplayer.bullet.controller;

/**
 * One comment of a page as the controller reads it from the server's list.
 */
public class Comment {
	private int type;
	private String headUrl;
	private String content;
	private boolean friend;
	private int praiseCount;
	private int op;
	private boolean self;
	/** Seconds. */
	private long timePoint;
	private int color;
	private long commentId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	/**
	 * Heap orders comments by this value, least praised first.
	 */
	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	/** The op kind, 0 for none. */
	public int isOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	/**
	 * In seconds, while BaseDanmaku.time is in ms on the timer, so a value taken from here needs
	 * times 1000.
	 */
	public long getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(long timePoint) {
		this.timePoint = timePoint;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
}
