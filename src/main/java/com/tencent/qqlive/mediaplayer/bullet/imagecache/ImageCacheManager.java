/*
 * Keeps one shared thumbnail loader that answers from the downloader's cache when it can, and
 * otherwise queues one request per URL for a background daemon thread. Callers asking for the same
 * URL are merged into one request. While the URL is waiting they join the queued request; while it
 * is running they join a separate repeat entry, whose listeners get the outcome of the running
 * fetch. The dispatch thread takes waiting requests in order and starts at most
 * getThumbnailTaskExecutorNumber() fetches at once. It sleeps on the waiting list or the running
 * map until an enqueue or a finished fetch wakes it. An internal listener on each queued request
 * frees the running slot, and a list-download helper turns per-URL completions into percent
 * progress.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageCacheRequest.Request;
import com.tencent.qqlive.mediaplayer.network.APN;
import com.tencent.qqlive.mediaplayer.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 图片管理类
 * 
 * 
 */
public class ImageCacheManager implements NetworkMonitor.ConnectivityChangeListener,IMemoryWarningListener {
	public static final String TAG = "ThumbnailManager";
	/**
	 * Created lazily by getInstance(); the class-wide lock on that method keeps a second instance
	 * from being built.
	 */
	private static ImageCacheManager mInstanceThumbnailManager = null;

	private ImageCacheDownloader mThumbnailDownloader;

	/**
	 * FIFO of requests not yet started. It is guarded, together with mThumbnailWaitingRequestsMap,
	 * by locking this list, which is also the monitor the dispatch thread waits on.
	 */
	private ArrayList<Request> mThumbnailWaitingRequests;
	/**
	 * URL index over the waiting list, so a second caller for a queued URL merges its listeners
	 * instead of queuing twice.
	 */
	private Map<String, Request> mThumbnailWaitingRequestsMap;
	/**
	 * Requests whose fetch has started, keyed by URL. Its size is compared with the executor count
	 * to cap concurrency, and it is the lock and monitor for both the running and repeat maps.
	 */
	private Map<String, Request> mThumbnailRunningRequestMap;
	/**
	 * For a URL that is already running, holds one request that collects later callers' listeners;
	 * it is resolved with the running fetch's outcome.
	 */
	private Map<String, Request> mThumbnailRunningRequestRepeateMap;

	/**
	 * Nothing in this class sets it to false, so the dispatch loop runs for the life of the
	 * process.
	 */
	private boolean bDownloaderTaskDispatchThreadRunning = true;

	/**
	 * Interval between cache persistence runs; the timer holds the next due moment and is advanced
	 * by this step after each run.
	 */
	private static final int THUMBNAIL_CACHE_LRU_PERSISTENCE_STEP = 60*1000;// ms
	private long mThumbnailCacheLRUPersistanceTimer;

	/**
	 * Holds each in-progress list download strongly. Requests keep their listeners only through
	 * weak references, so without this entry a DownloadImagesImpl could be collected before it
	 * reports.
	 */
	private static final Map<Object, Object> mDownloadListeners = new HashMap<Object, Object>();

	private ImageCacheManager() {
		mThumbnailDownloader = new ImageCacheDownloader();

		mThumbnailWaitingRequests = new ArrayList<Request>();
		mThumbnailWaitingRequestsMap = new LinkedHashMap<String, Request>();
		mThumbnailRunningRequestMap = new LinkedHashMap<String, Request>();
		mThumbnailRunningRequestRepeateMap = new LinkedHashMap<String, Request>();

		// thumbnail downloader dispatch
		asyncTaskDispatchThread downloaderTaskDispatchThread = new asyncTaskDispatchThread();
		// Daemon, so the endless dispatch loop does not keep the process alive.
		downloaderTaskDispatchThread.setDaemon(true);
		downloaderTaskDispatchThread.start();

		NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
		networkMonitor.register(this);
		
		// The first persistence run becomes due one step after construction.
		mThumbnailCacheLRUPersistanceTimer = System.currentTimeMillis() + THUMBNAIL_CACHE_LRU_PERSISTENCE_STEP;

	}

	public synchronized static ImageCacheManager getInstance() {
		if (mInstanceThumbnailManager == null)
			mInstanceThumbnailManager = new ImageCacheManager();

		return mInstanceThumbnailManager;
	}

	private void putRequestToLoading(String url, int type,
			ImageCacheRequestListener listener) {
		// The internal listener is added first. A request holding exactly one listener therefore
		// has only that one left, which is how getRequestToRunning and isCancelFor tell that no
		// caller remains.
		Request request = new Request(url, type);
		request.addRequestListener(mRequestListener);
		request.addRequestListener(listener);
		doPutRequestToWaitingMap(request);
	}

	/**
	 * If the URL is already queued, only the listeners are merged and the new request is dropped;
	 * otherwise the request is appended and the dispatch thread is woken. The dispatcher also uses
	 * this to put back a request it could not start, which then goes to the tail.
	 */
	private void doPutRequestToWaitingMap(Request request) {
		if (null != request) {
			synchronized (mThumbnailWaitingRequests) {
				Request requestInWaitingMap = mThumbnailWaitingRequestsMap
						.get(request.getUrl());
				// already exist
				if (null != requestInWaitingMap) {
					requestInWaitingMap.mergeRequestListener(request);
				} else {
					mThumbnailWaitingRequests.add(request);
					mThumbnailWaitingRequestsMap.put(request.getUrl(), request);
					mThumbnailWaitingRequests.notify();
				}
			}
		}
	}

	/**
	 * Runs on the dispatch thread while it holds mThumbnailRunningRequestMap. The internal
	 * listener is removed so that finishing the repeat entry does not call back into the slot
	 * bookkeeping.
	 */
	private void doPutRequestToRunningRepeateMap(Request request) {
		if (null != request) {
			request.removeRequestListener(mRequestListener);
			Request requestInRunningRepeateMap = mThumbnailRunningRequestRepeateMap
					.get(request.getUrl());
			// already exist
			if (null != requestInRunningRepeateMap) {
				requestInRunningRepeateMap.mergeRequestListener(request);
			} else {
				mThumbnailRunningRequestRepeateMap.put(request.getUrl(),
						request);
			}
		}
	}

	/**
	 * Pops from the head until it finds a request that someone still waits on; a request left with
	 * only the internal listener had all its callers cancel and is discarded. Returns null once
	 * the list is empty.
	 */
	private Request getRequestToRunning() {
		synchronized (mThumbnailWaitingRequests) {
			while (mThumbnailWaitingRequests.size() != 0) {
				Request request = mThumbnailWaitingRequests.get(0);

				mThumbnailWaitingRequests.remove(0);
				mThumbnailWaitingRequestsMap.remove(request.getUrl());

				// all cancel
				if (1 == request.getRequestListenerSize())
					continue;

				return request;
			}
		}

		return null;
	}

	/**
	 * Looks in the cache only; it never queues a load.
	 */
	public Bitmap getThumbnailInMemCache(String url, int type) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return mThumbnailDownloader.getThumbnail(url, type);
	}

	/**
	 * Returns the cached bitmap or null. A null result for a non-empty URL queues a load, and the
	 * listener is called later; an empty URL returns null with no callback to follow.
	 */
	public Bitmap getThumbnail(String url, int type,
			ImageCacheRequestListener listener) {
		Bitmap bitmap4UrlBitmap = null;
		if (TextUtils.isEmpty(url)) {
			bitmap4UrlBitmap = null;
		} else {
			bitmap4UrlBitmap = mThumbnailDownloader.getThumbnail(url, type);
			if (null == bitmap4UrlBitmap) {
				putRequestToLoading(url, type, listener);
			}
		}

		return bitmap4UrlBitmap;
	}

	/**
	 * True only when every URL is present in the downloader's cache; a null or empty list gives
	 * false.
	 */
	public boolean checkThumbnailExist(List<String> urls, int type) {
		if (urls == null || urls.size() == 0) {
			return false;
		}
		
		boolean ret = true;
		for (String url : urls) {
			if (!mThumbnailDownloader.checkThumbnailExist(url, type)) {
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Null or empty input reports CODE_INVALID_INPUT at 0 percent, and if every URL is cached it
	 * reports 100 at once. Otherwise a DownloadImagesImpl is registered in mDownloadListeners
	 * before starting, so it stays reachable while requests hold it weakly.
	 */
	public void downloadThumbnails(List<String> urls, int type, 
			ThumbnailListDownloadListener downloadListener)
	{
		if (urls == null || urls.size() == 0) {
			if (downloadListener != null) {
				downloadListener.onProgress(ThumbnailListDownloadListener.CODE_INVALID_INPUT, 0);
			}
			
			return;
		}
		
		ArrayList<String> urlsForDownload = new ArrayList<String>();
		for (String url : urls) {
			if (!mThumbnailDownloader.checkThumbnailExist(url, type)) {
				urlsForDownload.add(url);
			}
		}
		
		if (urlsForDownload.size() == 0) {
			if (downloadListener != null) {
				downloadListener.onProgress(0, 100);
			}
			return;
		} else {
			DownloadImagesImpl downloadImpl = new DownloadImagesImpl(urls.size(), urlsForDownload, type, 
					downloadListener);
			
			synchronized (mDownloadListeners) {
				mDownloadListeners.put(downloadImpl, downloadImpl);
			}
			
			// start to download
			downloadImpl.startDownload();
			
			return;
		}
		
	}
	
	/**
	 * 取消列表中所有url的下载请求
	 */
	public void cancelDownloadThumbnails(List<String> urls, int type)
	{
		if (urls == null) {
			return;
		}
		
		// A null listener cancels each URL for all of its callers, not only for a list download.
		for (String url : urls) {
			cancelThumbnail(url, type, null);
		}
	}
	
	/**
	 * set memory cache for extern 
	 */
	public void putBitmapToMemCache(Bitmap bitmap, String url, int type)
	{
		if (bitmap == null || url == null) {
			return;
		}
		
		mThumbnailDownloader.putThumbnail(bitmap, url, type);
	}

	/**
	 * With a null listener the URL is cancelled outright. With a listener, that listener is
	 * detached, and the request is cancelled only when no other caller remains. Waiting and
	 * running stages are checked under their own locks, and listeners are notified after each lock
	 * is released.
	 */
	public void cancelThumbnail(String url, int type,
			ImageCacheRequestListener listener) {
		if (null == url) {
			return;
		}

		Request request = null;
		Request cancelledWaiting = null;
		synchronized (mThumbnailWaitingRequests) {
			request = mThumbnailWaitingRequestsMap.get(url);
			// isCancelFor removes the listener as a side effect, so the listener is detached even
			// when the request stays queued.
			if (null != request && isCancelFor(request, listener)) {
				request.isCancel = true;
				// ArrayList.remove matches through Request.equals, which compares URLs only.
				mThumbnailWaitingRequests.remove(request);
				mThumbnailWaitingRequestsMap.remove(url);
				cancelledWaiting = request;
			}
		}
		if (null != cancelledWaiting) {
			// The internal listener is dropped first, so the cancel callback does not reach the
			// slot bookkeeping.
			cancelledWaiting.removeRequestListener(mRequestListener);
			cancelledWaiting.doRequestDoneForListeners(Request.STATE_LOAD_CANCEL);
		}

		Request cancelledRepeate = null;
		Request cancelledRunning = null;
		synchronized (mThumbnailRunningRequestMap) {
			request = mThumbnailRunningRequestMap.get(url);
			Request requestInRunningRepeate = mThumbnailRunningRequestRepeateMap.get(url);
			// A listener that joined while the URL was running sits in the repeat entry, so it is
			// removed there as well.
			if (null != listener && null != requestInRunningRepeate) {
				requestInRunningRepeate.removeRequestListener(listener);
			}
			// The fetch is stopped only when nobody else waits on it: either this is a full
			// cancel, or the listener was the last caller on both the running request and the
			// repeat entry.
			if (null != request && isCancelFor(request, listener)
					&& (null == listener || null == requestInRunningRepeate
							|| 0 == requestInRunningRepeate.getRequestListenerSize())) {
				request.isCancel = true;
				if (null != request.httpGet) {
					// Aborting the running request lets its download end early; the repeat entry
					// is dropped and the listeners of both are told of the cancel.
					request.httpGet.abort();
				}
				mThumbnailRunningRequestMap.remove(url);
				cancelledRepeate = mThumbnailRunningRequestRepeateMap.remove(url);
				cancelledRunning = request;
			}
		}
		// Both are notified outside the lock, so listener callbacks cannot block the dispatcher.
		if (null != cancelledRepeate) {
			cancelledRepeate.doRequestDoneForListeners(Request.STATE_LOAD_CANCEL);
		}
		if (null != cancelledRunning) {
			cancelledRunning.removeRequestListener(mRequestListener);
			cancelledRunning.doRequestDoneForListeners(Request.STATE_LOAD_CANCEL);
		}
	}

	/**
	 * Returns true for a null listener. Otherwise it removes the listener and returns true when
	 * only the internal listener is left. Example: internal plus two callers gives size 3;
	 * removing one leaves 2, so the result is false.
	 */
	private boolean isCancelFor(Request request, ImageCacheRequestListener listener) {
		if (null == listener) {
			return true;
		}
		request.removeRequestListener(listener);
		return 1 == request.getRequestListenerSize();
	}

	private void doThumbnailCacheLimitDataPersistance() {
		mThumbnailDownloader.doThumbnailCacheLimitDataPersistance();
	}

	/**
	 * Queued requests are dropped without any listener being told.
	 */
	public void clearThumbnailDownloadrRequestsRequest() {
		synchronized (mThumbnailWaitingRequests) {
			mThumbnailWaitingRequests.clear();
			mThumbnailWaitingRequestsMap.clear();
		}
	}

	public void releasePartMemory() {
		mThumbnailDownloader.releasePartMemory();
	}

	/**
	 * Loops through three phases: wait until something is queued, wait until a running slot is
	 * free, then move waiting requests into running until the queue empties or the slots fill.
	 */
	private class asyncTaskDispatchThread extends Thread {

		@Override
		public void run() {

			while (bDownloaderTaskDispatchThreadRunning == true) {
				boolean flagRunningBusy = false;
				synchronized (mThumbnailWaitingRequests) {
					// need to wait for something to be added
					if (0 == mThumbnailWaitingRequests.size()) {
						try {
							// Woken by doPutRequestToWaitingMap; the continue rechecks the list
							// after waking.
							mThumbnailWaitingRequests.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						continue;
					}
				}

				// 图片队列
				while (true) {
					flagRunningBusy = false;
					// 最大并发控制
					synchronized (mThumbnailRunningRequestMap) {
						if (mThumbnailRunningRequestMap.size() >= mThumbnailDownloader
								.getThumbnailTaskExecutorNumber()) {
							flagRunningBusy = true;
							try {
								// Woken by the internal listener when a fetch ends below capacity;
								// the loop then rechecks.
								mThumbnailRunningRequestMap.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					if (flagRunningBusy)
						continue;
					break;
				}

				// 一次处理一个
				while (true) {
					flagRunningBusy = false;
					Request request = getRequestToRunning();
					if (null == request)
						break;
					synchronized (mThumbnailRunningRequestMap) {
						if (mThumbnailRunningRequestMap.size() < mThumbnailDownloader
								.getThumbnailTaskExecutorNumber()) {
							// A second request for a URL that is already running starts no new
							// fetch; its listeners are parked in the repeat map.
							if (null == mThumbnailRunningRequestMap.get(request
									.getUrl())) {
								// 异步执行
								request.doRequestUpdateState(Request.STATE_LOADING);
								mThumbnailDownloader.fetch(request);
								mThumbnailRunningRequestMap.put(request.getUrl(), request);
							} else {
								// 合并回调函数
								doPutRequestToRunningRepeateMap(request);
							}
						} else
							flagRunningBusy = true;
					}

					// No slot was free after the request left the queue, so it goes back to the
					// tail and the loop returns to waiting for a slot.
					if (flagRunningBusy) {
						doPutRequestToWaitingMap(request);
						break;
					}
				}
			}
		}
	}

	/**
	 * Attached to every queued request; it frees the running slot for the URL and resolves that
	 * URL's repeat entry.
	 */
	private ImageCacheRequestListener mRequestListener = new ImageCacheRequestListener() {
		public void thumbnailRequestStarted(Request request) {
		}

		public void thumbnailRequestCompleted(Request request) {

			Request retRequestInRunning = null;
			synchronized (mThumbnailRunningRequestMap) {
				retRequestInRunning = mThumbnailRunningRequestMap
						.remove(request.getUrl());
				// Acts only while the URL is still running; if a cancel already removed it, this
				// does nothing.
				if (null != retRequestInRunning) {
					Request requestInRunningRepeate = mThumbnailRunningRequestRepeateMap
							.remove(request.getUrl());
					if (null != requestInRunningRepeate) {
						// Later callers share the bitmap the running request produced.
						requestInRunningRepeate.mBitmap = request.mBitmap;
						requestInRunningRepeate
								.doRequestDoneForListeners(Request.STATE_LOAD_SUCCESS);
					}

					if (mThumbnailRunningRequestMap.size() < mThumbnailDownloader
							.getThumbnailTaskExecutorNumber())
						mThumbnailRunningRequestMap.notify();

					// The timer advances by one step rather than to now, so a long gap lets
					// several following completions each run persistence. Example: with the due
					// time 150 s in the past, three completions move it from -150 to -90 to -30 to
					// +30 s, running persistence each time.
					long currentTime = System.currentTimeMillis();
					if (mThumbnailCacheLRUPersistanceTimer < currentTime) {
						mThumbnailCacheLRUPersistanceTimer = mThumbnailCacheLRUPersistanceTimer
								+ THUMBNAIL_CACHE_LRU_PERSISTENCE_STEP;

						doThumbnailCacheLimitDataPersistance();
					}
				}
			}
		}

		// Leaves the running map alone and only resolves the repeat entry, then wakes the
		// dispatcher if a slot is free.
		public void thumbnailRequestCancelled(Request request) {

			synchronized (mThumbnailRunningRequestMap) {
				Request requestInRunningRepeate = mThumbnailRunningRequestRepeateMap
						.remove(request.getUrl());
				if (null != requestInRunningRepeate) {
					requestInRunningRepeate
							.doRequestDoneForListeners(Request.STATE_LOAD_CANCEL);
				}

				if (mThumbnailRunningRequestMap.size() < mThumbnailDownloader
						.getThumbnailTaskExecutorNumber())
					mThumbnailRunningRequestMap.notify();
			}
		}

		// Mirrors completion, but hands the failure to the repeat entry's listeners and skips
		// persistence.
		public void thumbnailRequestFailed(Request request) {

			Request retRequestInRunning = null;
			synchronized (mThumbnailRunningRequestMap) {
				retRequestInRunning = mThumbnailRunningRequestMap
						.remove(request.getUrl());
				if (null != retRequestInRunning) {
					Request requestInRunningRepeate = mThumbnailRunningRequestRepeateMap
							.remove(request.getUrl());
					if (null != requestInRunningRepeate) {
						requestInRunningRepeate
								.doRequestDoneForListeners(Request.STATE_LOAD_FAIL);
					}

					if (mThumbnailRunningRequestMap.size() < mThumbnailDownloader
							.getThumbnailTaskExecutorNumber())
						mThumbnailRunningRequestMap.notify();
				}
			}
		}
	};

	@Override
	public void onConnected(APN pNewAPN) {
		mThumbnailDownloader.onNetworkChanged(pNewAPN);
	}

	/**
	 * Losing the connection is ignored; only a new APN is forwarded.
	 */
	@Override
	public void onDisconnected(APN pOldAPN) {
	}

	@Override
	public void onConnectivityChanged(APN pOldAPN, APN pNewAPN) {
		mThumbnailDownloader.onNetworkChanged(pNewAPN);
	}

	@Override
	public void onMemoryWarning() {
		mThumbnailDownloader.onMemoryWarning();
	}
	
	/**
	 * Counts completions for a list download. total is every URL given and remains is the number
	 * still to fetch, so cached URLs count as done from the start. It removes itself from
	 * mDownloadListeners on reaching 100 percent, or on the first cancel or failure.
	 */
	private static class DownloadImagesImpl implements ImageCacheRequestListener {
		private int total;
		private int remains;
		private int type;
		private List<String> urlsForDownload;
		private int percent;
		
		private ThumbnailListDownloadListener downloadListener;
		
		DownloadImagesImpl(int total, List<String> urlsForDownload, int type, 
				ThumbnailListDownloadListener downloadListener)
		{
			this.total = total;
			this.type = type;
			this.urlsForDownload = urlsForDownload;
			this.downloadListener = downloadListener;
			remains = urlsForDownload.size();
		}
		
		void startDownload()
		{
			for (String url : this.urlsForDownload) {
				// Registers itself as the listener. A bitmap already in memory is counted as
				// complete at once, since no callback will come for it.
				Bitmap bitmap = ImageCacheManager.getInstance().getThumbnail(url, this.type, this);
				if (bitmap != null) {
					// 马上返回，直接回调
					thumbnailRequestCompleted(null);
				}
			}
		}

		private int getPercent() {
			// Example: 10 URLs with 4 cached gives remains 6; after one completion remains is 5,
			// giving (10-5)*100.0/10 = 50. The field keeps the highest value seen, while the call
			// returns the fresh one.
			int newPercent = (int)((total - remains) * 100.0 / total);
			if (newPercent > percent) {
				percent = newPercent;
			}
			return newPercent;
		}
		
		@Override
		public void thumbnailRequestStarted(Request request) {
		
		}

		@Override
		public void thumbnailRequestCompleted(Request request) {
			int percent;
			synchronized (this) {
				// remains never drops below zero, and the last completion reports exactly 100
				// instead of a computed value.
				if (remains > 0) {
					--remains;
				}
				
				if (remains > 0) {
					percent = getPercent();
				} else {
					percent = 100;
				}
			}
			
			if (percent >= 100) {
				synchronized (ImageCacheManager.mDownloadListeners) {
					ImageCacheManager.mDownloadListeners.remove(this);
				}
			}
			if (downloadListener != null) {
				downloadListener.onProgress(0, percent);
			}
		}

		@Override
		public void thumbnailRequestCancelled(Request request) {
			synchronized (ImageCacheManager.mDownloadListeners) {
				ImageCacheManager.mDownloadListeners.remove(this);
			}
			
			if (downloadListener != null) {
				// Each cancelled or failed URL reports on its own, with the percent reached so
				// far.
				downloadListener.onProgress(ThumbnailListDownloadListener.CODE_CANCELLED, this.getPercent());
			}

		}

		@Override
		public void thumbnailRequestFailed(Request request) {
			synchronized (ImageCacheManager.mDownloadListeners) {
				ImageCacheManager.mDownloadListeners.remove(this);
			}
			
			if (downloadListener != null) {
				downloadListener.onProgress(ThumbnailListDownloadListener.CODE_FAIL, this.getPercent());
			}
		}
	}
}
