package com.tencent.qqlive.mediaplayer.bullet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short background jobs (image cache upkeep) on a shared pool of threads that end when idle.
 */
public class TemporaryThreadManager {
	private static TemporaryThreadManager sInstance;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	/**
	 * Synchronized, so threads that call this first at the same time still share one instance.
	 */
	public static synchronized TemporaryThreadManager getInstance() {
		if (sInstance == null) {
			sInstance = new TemporaryThreadManager();
		}
		return sInstance;
	}

	/**
	 * A job that finds no idle thread gets a new one, and the thread count has no cap.
	 */
	public void start(Runnable job) {
		mExecutor.execute(job);
	}
}
