/*
 * Callbacks a Request uses to report its outcome; doRequestDoneForListeners calls completed,
 * cancelled and failed.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageCacheRequest.Request;

/**
 * 
 * 请求回调接口
 * 
 * 
 */
public interface ImageCacheRequestListener 
{	
	void thumbnailRequestStarted(Request request);	
	void thumbnailRequestCompleted(Request request);	
	void thumbnailRequestCancelled(Request request);	
	void thumbnailRequestFailed(Request request);
}
