package com.tencent.qqlive.mediaplayer.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background pool of the SDK for short jobs (config fetches, reports, storage reads).
 */
public class ThreadUtil {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * With 4 CPUs: 5 core threads and up to 9 threads in all. With 1 CPU: 2 and 3.
	 */
	private static final int CORE_POOL_SIZE = Math.max(2, CPU_COUNT + 1);
	/**
	 * The maximum is never below the core size, which ThreadPoolExecutor requires.
	 */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1 > CORE_POOL_SIZE ? CPU_COUNT * 2 + 1 : CORE_POOL_SIZE;
	private static final int KEEP_ALIVE_SECONDS = 30;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "MediaPlayerPool #" + mCount.getAndIncrement());
			// Daemon threads do not keep the process's VM alive.
			thread.setDaemon(true);
			return thread;
		}
	};

	/**
	 * Jobs beyond the queue capacity are run on the submitting thread instead of being rejected.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = createExecutor();

	private static Executor createExecutor() {
		// Order of handling: up to core threads, then the queue of 128, then extra threads up to
		// the maximum, then the caller's thread. Extra threads start only once the queue is full.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
				KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), sThreadFactory,
				new ThreadPoolExecutor.CallerRunsPolicy());
		// Idle core threads also end after 30 s, so an idle SDK holds no threads.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
