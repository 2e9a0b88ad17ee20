/*
 * Turns a page of comments into timed danmaku items inside a shared Danmakus container. parse
 * builds the container from the stored comments. setPageComments either stores new comments for a
 * later parse or, once the container exists, merges them in at once. Each merge holds the
 * container's write lock, trims older entries and then appends one item per comment. Display
 * priority and repeat time come from whether the comment is the user's own, from an op, from a
 * friend, or none of these.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import android.graphics.Color;

import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;
import com.tencent.qqlive.mediaplayer.bullet.controller.DanmakuExternalData;
import com.tencent.qqlive.mediaplayer.bullet.controller.PageComments;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuFactory;
import com.tencent.qqlive.mediaplayer.bullet.utils;

import java.util.concurrent.locks.Lock;

public class DanmakuSource extends BaseDanmakuParser {
	
	public static final int MAX_REPEAT_TIME = 15000;
	public static final int SELF_REPEAT_TIME = 9000;
	public static final int SOP_REPEAT_TIME = 7000;
	public static final int FRIEND_REPEAT_TIME = 4000;
	public static final int REPEAT_TIME = 2000;
	
	private boolean debug = false;
	
	Danmakus mDanmakus;
	private PageComments mPageComments;
	
	public void clear() {
		if (mDanmakus != null) {
			mDanmakus.clear();
		}
	}
	
	/**
	 * Before the first parse there is no container, so the comments are only kept for parse to
	 * use.
	 */
	public void setPageComments(PageComments comments) {
		mPageComments = comments;
		if (mDanmakus != null) {
			updateComments(comments);
		}
	}

	private Danmakus updateComments(PageComments comments) {
		if (mDanmakus == null) {
			mDanmakus = new Danmakus();
		}
		if (comments == null) {
			return mDanmakus;
		}
		int lenth = comments.getCount();
		BaseDanmaku item = null;
		Comment comment = null;
		final Lock lock = mDanmakus.getwLock();
		// All removal and insertion happen under the write lock. The finally block releases it
		// even when a comment throws.
		lock.lock();
		try {
			// The cutoff is two move times before the timer's current point. With the default move
			// time of 8 that is the current millisecond minus 16000.
			mDanmakus.removeOrders(mTimer.currMillisecond - Config.getBaseConfig().getMoveTime() * 2000);
			for (int i = 0; i < lenth; i++) {
				comment = comments.getComment(i);
				item = DanmakuFactory.createDanmaku(comment.getType());
				if (item != null) {
					// Comment time points are in seconds and items use milliseconds, so 12 becomes
					// 12000.
					item.time = comment.getTimePoint() * 1000L;
					item.textSize = Config.getBaseConfig().getTextSize();
					item.danmakuId = comment.getCommentId();
					if (debug) {
						item.text = utils.string2Time(comment.getTimePoint()) + ":"
								+ comment.getContent();
					} else {
						item.text = comment.getContent();
					}
					item.headImageUrl = comment.getHeadUrl();
					// scene danmaku type
					if (comment.getType() == 10) {
						//DanmakuImageCache.TXImageShape.Default
						item.headImageShape = 0;
					} else {
						//DanmakuImageCache.TXImageShape.Circle
						item.headImageShape = 1;
					}

					item.canPraise = !comment.isSelf();
					item.externalData = new DanmakuExternalData(comment.isSelf(), comment.isOp(), comment.isFriend());
					item.minorPrioriy = comment.getPraiseCount(); 
					item.textColor = comment.getColor();
					// The first match wins: own comments rank 3 and are forced white, op 2, friend
					// 1, all others 0. A comment that is both own and from a friend gets 3 and a
					// 9000 ms repeat time.
					if (comment.isSelf()) {
						item.majorPriority = 3; 
						item.repeatTime = SELF_REPEAT_TIME; 
						item.textColor = Color.WHITE;
						item.borderColor = Color.WHITE;
					} else if (comment.isOp() != 0) {
						item.majorPriority = 2; 
						item.repeatTime = SOP_REPEAT_TIME; 
					} else if (comment.isFriend()) {
						item.majorPriority = 1; 
						item.repeatTime = FRIEND_REPEAT_TIME; 
					} else {
						item.majorPriority = 0; 
						item.repeatTime = REPEAT_TIME; 
					}

					item.setTimer(mTimer);
				}
				mDanmakus.addItem(item);
			}
		} finally {
			lock.unlock();
		}
		return mDanmakus;
	}
	
	@Override
	protected Danmakus parse() {
		// Uses the comments last given to setPageComments. With none set, it returns an empty
		// container.
		return updateComments(mPageComments);
	}
}
