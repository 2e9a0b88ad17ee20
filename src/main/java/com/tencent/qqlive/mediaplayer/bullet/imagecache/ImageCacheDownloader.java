/*
 * Serves thumbnail bitmaps for requests by trying a memory cache, then a cached file on disk, then
 * either an HTTP download or a local "file:" decode. Each fetch wraps the request in a Callable
 * that runs on a fixed thread pool sized from the device's processor count. That callable records
 * queue and loading delays on the request, stores the bitmap in it, and tells its listeners the
 * outcome. The ImageCache array is built once in the constructor from the static parameter table,
 * is shared by every task, and is indexed by the request's type. HTTP downloads resume from a
 * partial temp file through a Range header, and cache trimming runs on TemporaryThreadManager
 * threads.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.bullet.TemporaryThreadManager;
import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageCacheRequest.Request;
import com.tencent.qqlive.mediaplayer.bullet.protocol.ApiHttpClient;
import com.tencent.qqlive.mediaplayer.bullet.utils;
import com.tencent.qqlive.mediaplayer.network.APN;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class ImageCacheDownloader {
    public static final String TAG = "ThumbnailDownloader";

    /**
     * One parameter set per cache; its position in this array is the type index that callers pass
     * to getThumbnail, putThumbnail and the requests, so only type 0 exists here.
     */
    private static final ImageCacheParameters[] mThumbnailCacheParameters = new ImageCacheParameters[] {
        new ImageCacheParameters("middle", 200, 400)
    };

    private static final int MIN_DOWNLOAD_TASKEXECUTOR_NUMBER = 2;

    /**
     * Starts at the minimum of 2 and is raised in the constructor when the device-based size is
     * larger.
     */
    private int mDownloaderTaskExecutorNumber = MIN_DOWNLOAD_TASKEXECUTOR_NUMBER;

    private ExecutorService mDownloaderTaskExecutor;
    /**
     * Parallel to mThumbnailCacheParameters: entry i is built from parameter set i.
     */
    private ImageCache[] mThumbnailCache = new ImageCache[mThumbnailCacheParameters.length];
    /**
     * One HTTP client shared by all download tasks and reset when the network changes.
     */
    private ApiHttpClient mThumbnailHttpClient = new ApiHttpClient();

    public ImageCacheDownloader() {
        // Both numeric thresholds are scaled by this heap factor and truncated to int; a factor of
        // 1.5 turns 200 into 300 and 400 into 600.
        float cacheFactor = utils.getHeapModulus();
        for(int i=0; i<mThumbnailCacheParameters.length; i++) {
            mThumbnailCache[i] = new ImageCache(
                mThumbnailCacheParameters[i].mThumbnailCacheName,
                mThumbnailCacheParameters[i].mThumbnailCacheName,
                (int)(mThumbnailCacheParameters[i].mThumbnailCacheMemoryThreshold*cacheFactor),
                (int)(mThumbnailCacheParameters[i].mThumbnailCachePersistanceThreshold*cacheFactor),
                false);
        }
        // Must come after the loop, because the background trim walks mThumbnailCache and needs
        // every entry filled.
        doThumbnailCacheLimit();

        int threadPoolFactor = utils.getProcessExcutorSizeByDevice();
        // The pool size is the device factor times the core count, used only when it exceeds 2;
        // factor 2 on 4 cores gives 8 threads, while factor 1 on 1 core keeps 2.
        if(MIN_DOWNLOAD_TASKEXECUTOR_NUMBER < (threadPoolFactor * Runtime.getRuntime().availableProcessors())) {
            mDownloaderTaskExecutorNumber = threadPoolFactor * Runtime.getRuntime().availableProcessors();
        }
        mDownloaderTaskExecutor = Executors.newFixedThreadPool(mDownloaderTaskExecutorNumber);
    }

    public Bitmap getThumbnail(String url, int type) {
        // type must be a valid cache index (0 here), or the array access throws.
        return mThumbnailCache[type].getThumbnail(url);
    }

    /**
     * Looks only at the disk file, not the memory cache; a null url, a missing path, a directory
     * or a zero-length file all give false.
     */
    public boolean checkThumbnailExist(String url, int type) {
        boolean result = false;
        if (null != url) {
            String path = mThumbnailCache[type].getCachePath(url);
            File file = new File(path);
            if ((true == file.exists()) && (true == file.isFile()) && (0 < file.length())) {
                result = true;
            }
        }
        return result;
    }

    public void putThumbnail(Bitmap thumbnail, String url, int type) {
        mThumbnailCache[type].putThumbnail(url, thumbnail);
    }

    protected void doThumbnailCacheLimit() {
        // Runs off the caller's thread; only caches whose persistence threshold is positive are
        // trimmed.
        TemporaryThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                for(int i=0; i<mThumbnailCacheParameters.length; i++) {
                    if(0 < mThumbnailCacheParameters[i].mThumbnailCachePersistanceThreshold) {
                        mThumbnailCache[i].doThumbnailCacheLimit();
                    }
                }
            }
        });
    }

    public void doThumbnailCacheLimitDataPersistance() {
        TemporaryThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                for(int i=0; i<mThumbnailCacheParameters.length; i++) {
                    if(0 < mThumbnailCacheParameters[i].mThumbnailCachePersistanceThreshold) {
                        mThumbnailCache[i].doThumbnailCacheLimitDataPersistance();
                    }
                }
            }
        });
    }

    public int getThumbnailTaskExecutorNumber() {
        return mDownloaderTaskExecutorNumber;
    }

    /**
     * The Future resolves to the same Request object, with mBitmap and the delay fields filled in
     * by the task.
     */
    public Future<Request> fetch(Request request) {
        Future<Request> future = null;
        Callable<ImageCacheRequest.Request> task = newRequestCall(request);
        if(task != null) {
            future = mDownloaderTaskExecutor.submit(task);
        }
        return future;
    }

    // Only 0 (bitmap loaded) and 2 (failed) are passed on to the listeners.
    private void requestCallDone(Request request, int error) {
        switch(error) {
            case 0 :
            case 2 :
                request.doRequestDoneForListeners(error);
                break;

            default :
                break;
        }
    }

    private Callable<ImageCacheRequest.Request> newRequestCall(final Request request) {
        Callable<ImageCacheRequest.Request> result = new Callable<Request>() {
            @Override
            public Request call() {
                Bitmap thumbnail = null;
                ByteArrayOutputStream baos = null;
                boolean baosStreamOpend = false;
                boolean isCached = false, isFileExist = false;

                // Queue delay is the time from mBeginTime until a pool thread starts this task.
                request.mQueueDelay = (int)(System.currentTimeMillis() - request.mBeginTime);

                // Worked out before the first cancel check because the finally block needs it to
                // delete a bad cache file.
                String cachePath = mThumbnailCache[request.getType()].getCachePath(request.getUrl());

                // A cancel seen here returns before the try, so no listener is notified and no
                // file is touched.
                if (true == request.isCancel) {
                    return request;
                }

                try {
                    thumbnail = mThumbnailCache[request.getType()].getThumbnail(request.getUrl());

                    // A recycled bitmap counts as a miss, so it is reloaded instead of being
                    // handed to listeners.
                    if((null == thumbnail) || (thumbnail.isRecycled())) {
                        isCached = false;
                    } else {
                        isCached = true;
                    }

                    // A return inside the try still runs the finally block, so a request cancelled
                    // after a memory hit still reports 0 to its listeners.
                    if (true == request.isCancel) {
                        return request;
                    }

                    if(false == isCached) {
                        // A disk hit is decoded and promoted into the memory cache, so the next
                        // lookup finds it in memory.
                        thumbnail = utils.getBitmap(mThumbnailCache[request.getType()].readDataForPath(cachePath));
                        if(null == thumbnail) {
                            isFileExist = false;
                        } else {
                            isFileExist = true;

                            mThumbnailCache[request.getType()].putThumbnail(request.getUrl(), thumbnail);
                        }
                    }

                    if (true == request.isCancel) {
                        return request;
                    }

                    if(false == isCached && false == isFileExist) {
                        // Any URL starting with "http", which includes "https", goes to the
                        // network; other schemes fall through to the "file:" branch.
                        if(request.getUrl().startsWith("http") || request.getUrl().startsWith("https") ) {
                            baos = new ByteArrayOutputStream();
                            baosStreamOpend = true;

                            // The same URL serves as both the cache key and the request address.
                            int op = downloadImageResuming(request, request.getUrl(), request.getUrl(), request.getType(), baos);
                            // 114: complete download that the server asked not to cache
                            if(0 == op
                                || (114 == op && 0 < baos.size())) {
                                thumbnail = utils.getBitmap(baos.toByteArray());
                                // A 114 result is decoded and delivered but never stored in
                                // memory, which matches its file not being written to disk; a 114
                                // with an empty buffer is not decoded at all.
                                if(null != thumbnail && 114 != op) {
                                	mThumbnailCache[request.getType()].putThumbnail(request.getUrl(), thumbnail);
                                }
                            }
                        }
                        else if (request.getUrl().startsWith("file:")) {
                        	// substring(5) strips the "file:" prefix, so "file:/sdcard/a.jpg" is
                        	// decoded from "/sdcard/a.jpg".
                        	thumbnail = utils.decodeSampleFromFile(request.getUrl().substring(5));
							if(null != thumbnail) {
								mThumbnailCache[request.getType()].putThumbnail(request.getUrl(), thumbnail);
							}
						}
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } catch(OutOfMemoryError e) {
                	// Running out of memory while decoding clears the type-0 memory cache, and the
                	// request then fails below.
                	onMemoryWarning();

                	e.printStackTrace();
                } finally {
                    if(null != baos && baosStreamOpend) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        baosStreamOpend = false;
                    }

                    // On success, loading delay is the total elapsed time minus queue delay:
                    // picked up 30 ms after mBeginTime and done at 130 ms gives 30 and 100.
                    if(null != thumbnail) {
                        request.mLoadingDelay = (int)(System.currentTimeMillis() - request.mBeginTime) - request.mQueueDelay;
                        request.mBitmap = thumbnail;
                        requestCallDone(request, 0);
                    } else if (false == request.isCancel) {
                        mThumbnailCache[request.getType()].deleteFileForPath(cachePath);
                        String cacheTmpPath = mThumbnailCache[request.getType()].getCacheTmpPath(request.getUrl());
                        mThumbnailCache[request.getType()].deleteFileForPath(cacheTmpPath);
                        requestCallDone(request, 2);
                    }
                }

                return request;
            }
        };

        return result;
    }

    // Returns the result of decodeDownloadResumingResponse, or 105 (protocol error), 102 (connect timeout),
    // 103 (read timeout), 104 (other I/O error), 106 (any other failure).
    private int downloadImageResuming(Request request, String memCacheUrl, String requestCacheUrl, int type, ByteArrayOutputStream baos) {
        // Stays 106 when an exception other than the caught I/O kinds is swallowed below.
        int result = 106;

        HttpClient httpClient = mThumbnailHttpClient.getHttpClient();
        HttpGet httpGet = new HttpGet(requestCacheUrl);
        // Puts the in-flight HttpGet on the request object so other code can reach it.
        request.httpGet = httpGet;

        String cachePathTmp = mThumbnailCache[type].getCacheTmpPath(memCacheUrl);
        // The temp file's size sets the resume offset, and the header is always sent: a 3000-byte
        // temp file gives "bytes=3000-", and an empty one gives "bytes=0-".
        long downloadResumingSize = mThumbnailCache[type].getFileSizeForPath(cachePathTmp);
        httpGet.addHeader("Range", "bytes=" + downloadResumingSize + "-");

        try {
            HttpResponse response = httpClient.execute(httpGet);
            result = decodeDownloadResumingResponse(memCacheUrl, type, response, downloadResumingSize, baos);
        } catch (ClientProtocolException e) {
            result = 105;
        } catch (IOException e) {
            // The two timeout kinds are told apart so callers can see whether the connect or the
            // read timed out.
            if(e instanceof ConnectTimeoutException) {
                result = 102;
            } else if(e instanceof SocketTimeoutException) {
                result = 103;
            } else {
                result = 104;
            }
        } catch(Exception e) {
        }

        return result;
    }

    // Returns 0 (complete and cached), 114 (complete, not cached), 111 (no response),
    // 112 (bad status, failed resume or incomplete data), 113 (error while reading).
    private int decodeDownloadResumingResponse(String memCacheUrl, int type, HttpResponse response,
            long downloadResumingSize, ByteArrayOutputStream baos) {
        int result = 112;
        if(null == response) {
            return 111;
        }

        boolean isServerSupportDownloadResuming = false, isCacheControlNoCache = false;
        int serverContentRange = 0, serverContentLength = 0;
        String cachePathTmp = mThumbnailCache[type].getCacheTmpPath(memCacheUrl);
        String cachePath = mThumbnailCache[type].getCachePath(memCacheUrl);

        int code = response.getStatusLine().getStatusCode();
        // Only 200 and 206 go on to read the body; any other status gives 112 without touching the
        // temp file.
        if((HttpStatus.SC_OK == code) || (HttpStatus.SC_PARTIAL_CONTENT == code)) {
            Header[] heads = response.getAllHeaders();

            for (Header head : heads) {
                if ("Content-Range".toLowerCase().equals(head.getName().toLowerCase())) {
                	isServerSupportDownloadResuming = true;

                    // Takes the start offset from a value such as "bytes 3000-9999/10000", here
                    // "3000"; if it differs from the offset we asked for, the temp data cannot be
                    // joined to the new body, so it is deleted.
                    int serverContentRangeLocBegin = head.getValue().indexOf("bytes ") + 6;
                    int serverContentRangeLocEnd = head.getValue().indexOf("-");

                    String serverContentRangeString = head.getValue().substring(serverContentRangeLocBegin, serverContentRangeLocEnd);
                    serverContentRange = Integer.valueOf(serverContentRangeString);

                    if(serverContentRange != downloadResumingSize) {
                        mThumbnailCache[type].deleteFileForPath(cachePathTmp);
                        return 112;
                    }

                    continue;
                }

                if("Content-Length".toLowerCase().equals(head.getName().toLowerCase())) {
                    // Content-Length counts only this response's body, so the full image size is
                    // this value plus the range start.
                    serverContentLength = Integer.valueOf(head.getValue());

                    continue;
                }

                if("Cache-Control".toLowerCase().equals(head.getName().toLowerCase())) {
                    // Only an exact "no-cache" or "no-store" value matches; a combined value such
                    // as "no-cache, max-age=0" does not.
                    if(head.getValue().toLowerCase().equals("no-cache") || head.getValue().toLowerCase().equals("no-store")) {
                        isCacheControlNoCache = true;
                    }
                }
            }
        } else {
            return 112;
        }

        InputStream is = null;
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            is = entity.getContent();

            byte[] buf = new byte[1024];
            long totalReader = 0;
            // Resuming needs a Content-Range from the server; without one, the old temp bytes are
            // dropped and the call fails as 112.
            if (0 != downloadResumingSize) {
                if(false == isServerSupportDownloadResuming) {
                    mThumbnailCache[type].deleteFileForPath(cachePathTmp);

                    return 112;
                } else {
                    totalReader = downloadResumingSize;
                }

                byte[] downloadResumingBuf = mThumbnailCache[type].readDataForPath(cachePathTmp);
                if(null == downloadResumingBuf) {
                    mThumbnailCache[type].deleteFileForPath(cachePathTmp);

                    return 112;
                }

                // The saved temp bytes go into the buffer first, so the new body is appended after
                // them and the buffer holds the whole image.
                baos.write(downloadResumingBuf, 0, downloadResumingBuf.length);
            }

            int len;
            while(-1 != (len = is.read(buf, 0, 1024))) {
                totalReader += len;

                baos.write(buf, 0, len);
            }
            baos.flush();

            // Completeness check: a 3000-byte temp file, range start 3000 and Content-Length 7000
            // must give 10000 bytes; a non-empty body with no Content-Length header never matches.
            if(baos.size() == (serverContentLength+serverContentRange)) {
                byte[] retData = baos.toByteArray();
                result = 0;

                // The temp file is removed once the data is complete, and the full file is written
                // only when caching is allowed; otherwise the result is 114 and nothing stays on
                // disk.
                mThumbnailCache[type].deleteFileForPath(cachePathTmp);
                if(false == isCacheControlNoCache) {
                    mThumbnailCache[type].writeFileForPath(cachePath, retData);
                } else {
                    result = 114;
                }
            } else {
                result = 112;

                // keep the partial data so the download can be resumed later
                if(false == isCacheControlNoCache) {
                    byte[] retData = baos.toByteArray();
                    mThumbnailCache[type].writeFileForPath(cachePathTmp, retData);
                }
            }
        } catch (Exception e) {
            // A read error keeps whatever was buffered as the new temp file, so a later request
            // can resume from there.
            result = 113;

            if(null !=baos) {
                if(false == isCacheControlNoCache) {
                    byte[] retData = baos.toByteArray();
                    mThumbnailCache[type].writeFileForPath(cachePathTmp, retData);
                }
            }

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (entity != null) {
                try {
                    // Consuming the entity lets the shared client release the connection even
                    // after an early failure.
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public void onNetworkChanged(APN apn) {
    	// Network changes reset the shared client, so later requests get a fresh client from
    	// getHttpClient.
    	mThumbnailHttpClient.reset();
    }

    public void onMemoryWarning() {
        // Only cache 0 is cleared.
        mThumbnailCache[0].clearThumbnailCache();
	}
    
    public void releasePartMemory() {
    	// Asks cache 0 to drop half of its content instead of clearing all of it.
    	mThumbnailCache[0].clearPercentCache(0.5f);
    }
}
