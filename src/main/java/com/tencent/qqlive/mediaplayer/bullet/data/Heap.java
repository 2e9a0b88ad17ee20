package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * The most praised comments, up to a number: first() is the least praised of them.
 */
public class Heap<T extends Comment> {
	private final PriorityQueue<T> mQueue;

	public Heap(int capacity) {
		// PriorityQueue refuses an initial capacity below 1, hence the floor. The capacity is only
		// a size hint.
		mQueue = new PriorityQueue<T>(Math.max(capacity, 1), new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				return Integer.compare(a.getPraiseCount(), b.getPraiseCount());
			}
		});
	}

	public int size() {
		return mQueue.size();
	}

	/**
	 * Nothing here caps the size. Keeping only the most praised means calling deleteTop() once
	 * size() passes the number.
	 */
	public void add(T item) {
		mQueue.add(item);
	}

	public T first() {
		return mQueue.peek();
	}

	public void deleteTop() {
		mQueue.poll();
	}
}
