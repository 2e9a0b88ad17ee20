/*
 * Keeps an ordered, growable list of comments that DanmakuSource reads by count and index;
 * getCommentList returns the backing list itself, so changes made through it show up here.
 */
package com.tencent.qqlive.mediaplayer.bullet.controller;

import java.util.ArrayList;

public class PageComments {
	private final ArrayList<Comment> commentList = new ArrayList<Comment>();

	public int getCount() {
		return commentList.size();
	}

	public Comment getComment(int position) {
		return commentList.get(position);
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void addComment(Comment item) {
		commentList.add(item);
	}
}
