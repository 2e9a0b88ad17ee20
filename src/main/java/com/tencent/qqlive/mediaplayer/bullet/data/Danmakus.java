package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The comments of a video as they come in: a comment the server sends again (same id) is kept
 * once.
 */
public class Danmakus implements IDanmakus {
	private final ArrayList<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();
	private final HashSet<Long> mIds = new HashSet<Long>();
	private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

	public Lock getwLock() {
		return mLock.writeLock();
	}

	@Override
	public void addItem(BaseDanmaku item) {
		if (item == null) {
			return;
		}
		mLock.writeLock().lock();
		try {
			if (item.danmakuId != 0 && !mIds.add(item.danmakuId)) {
				return;
			}
			mItems.add(item);
		} finally {
			mLock.writeLock().unlock();
		}
	}

	@Override
	public void clear() {
		mLock.writeLock().lock();
		try {
			mItems.clear();
			mIds.clear();
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/** Drops those before the time (ms). */
	public void removeOrders(long timeMs) {
		mLock.writeLock().lock();
		try {
			for (Iterator<BaseDanmaku> it = mItems.iterator(); it.hasNext();) {
				BaseDanmaku item = it.next();
				if (item.time < timeMs) {
					mIds.remove(item.danmakuId);
					it.remove();
				}
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	@Override
	public List<BaseDanmaku> sub(long from, long to) {
		ArrayList<BaseDanmaku> result = new ArrayList<BaseDanmaku>();
		mLock.readLock().lock();
		try {
			for (BaseDanmaku item : mItems) {
				if (item.time >= from && item.time <= to) {
					result.add(item);
				}
			}
		} finally {
			mLock.readLock().unlock();
		}
		Collections.sort(result, new Comparator<BaseDanmaku>() {
			@Override
			public int compare(BaseDanmaku a, BaseDanmaku b) {
				return Long.compare(a.time, b.time);
			}
		});
		return result;
	}
}
