/*
 * Represents one thumbnail fetch for a URL and fans its outcome out to any number of listeners.
 * Listeners are held by weak references registered on a reference queue, so a collected caller
 * drops out without unregistering. doRequestDoneForListeners records the state, calls one callback
 * on each live listener and then clears the list, so each listener hears the outcome at most once.
 * Equality and hashing use the URL alone.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

/**
 * 
 * 请求类
 * 
 * 
 */
public class ImageCacheRequest 
{	
	public static final String TAG = "ThumbnailRequest";	
	
	/**
	 * 
	 * 请求类
	 * 
	 * 
	 */
	public static class Request 
	{
		public static final int STATE_LOAD_INIT = -1;
		public static final int STATE_LOAD_SUCCESS = 0;
		public static final int STATE_LOADING = 1;
		public static final int STATE_LOAD_FAIL = 2;
		public static final int STATE_LOAD_CANCEL = 3;
		
		private String mURL;
		private int mType;
		
		public static final int THUMBNAIL_TYPE_MIDDLE = 0;	
		public static final int THUMBNAIL_TYPE_ALL = 1;	
		
		/**
		 * References to collected listeners are enqueued here and purged on the next add.
		 */
		protected ReferenceQueue<ImageCacheRequestListener> mRequestListenerReferenceQueue;
		protected ArrayList<WeakReference<ImageCacheRequestListener>> mRequestListenersWeakReferenceArrayList;		
		public long mBeginTime;
		public int mQueueDelay;
		public int mLoadingDelay;
		
		public Bitmap mBitmap;
		public Drawable drawable;

		/**
		 * When non-null, cancelThumbnail aborts it to end a running download.
		 */
		public HttpGet httpGet = null;
		public boolean isCancel = false;
		
		private int state = STATE_LOAD_INIT;
		
		public Request(String request_url, int type)
		{			
		    mURL = request_url;	  
		    mType = type;
		    mRequestListenerReferenceQueue = new ReferenceQueue<ImageCacheRequestListener>();
		    mRequestListenersWeakReferenceArrayList = new ArrayList<WeakReference<ImageCacheRequestListener>>();
		    
			mBeginTime = System.currentTimeMillis();
			mQueueDelay = 0;
			mLoadingDelay = 0;
			mBitmap = null;
			drawable = null;
		}
		
		/**
		 * Purges collected references first, so the duplicate check and getRequestListenerSize see
		 * fewer dead entries. A listener instance that is already present is not added twice.
		 */
		public void addRequestListener(ImageCacheRequestListener addListener)
		{		
			if(addListener == null)
				return;
			
			// clear gc listener reference
			Reference<? extends ImageCacheRequestListener> releaseListener;
			while((releaseListener = mRequestListenerReferenceQueue.poll()) != null)
				mRequestListenersWeakReferenceArrayList.remove(releaseListener);
			
			// already exist
			for(WeakReference<ImageCacheRequestListener> weakListener : mRequestListenersWeakReferenceArrayList)
			{
				ImageCacheRequestListener listenerInArrayList = weakListener.get();
				if(listenerInArrayList == addListener)
					return;
			}
	
			// add to array list			
			WeakReference<ImageCacheRequestListener> weakListener = new WeakReference<ImageCacheRequestListener>(addListener, mRequestListenerReferenceQueue);
			mRequestListenersWeakReferenceArrayList.add(weakListener);
		}
		
		/**
		 * Removes the first entry holding this exact instance; returning right after the removal
		 * keeps the for-each loop from continuing over the changed list.
		 */
		public void removeRequestListener(ImageCacheRequestListener removeListener)
		{
			if(removeListener == null)
				return;
			
			for(WeakReference<ImageCacheRequestListener> weakListener : mRequestListenersWeakReferenceArrayList)
			{
				ImageCacheRequestListener listenerInArrayList = weakListener.get();
				if(listenerInArrayList == removeListener)
				{
					mRequestListenersWeakReferenceArrayList.remove(weakListener);
					return;
				}
			}
		}
		
		/**
		 * Copies the other request's live listeners into this one; collected ones come back as
		 * null, and addRequestListener ignores them. Returns true for any non-null argument.
		 */
		public boolean mergeRequestListener(Request request)
		{
			if(null == request)
				return false;
			
			ArrayList<WeakReference<ImageCacheRequestListener>> listenerReferenceArrayList = request.getListenerReferenceArrayList();
			
			for(WeakReference<ImageCacheRequestListener> weakListener : listenerReferenceArrayList)
			{
				ImageCacheRequestListener listener = weakListener.get();
				addRequestListener(listener);
			}
			return true;
		}
		
		public int getRequestListenerSize(){
			return mRequestListenersWeakReferenceArrayList.size();
		}
		
		private void clearRequestListeners()
		{
			mRequestListenersWeakReferenceArrayList.clear();
		}
		
		private void doRequestCompletedForListeners()
		{
			for(WeakReference<ImageCacheRequestListener> weakListener : mRequestListenersWeakReferenceArrayList)
			{
				ImageCacheRequestListener listenerInArrayList = weakListener.get();
				if(listenerInArrayList != null)
					listenerInArrayList.thumbnailRequestCompleted(this);
			}		
		}
		
		private void doRequestCanceledForListeners()
		{
			for(WeakReference<ImageCacheRequestListener> weakListener : mRequestListenersWeakReferenceArrayList)
			{
				ImageCacheRequestListener listenerInArrayList = weakListener.get();
				if(listenerInArrayList != null)
					listenerInArrayList.thumbnailRequestCancelled(this);
			}		
		}
		
		private void doRequestFailedForListeners()
		{
			for(WeakReference<ImageCacheRequestListener> weakListener : mRequestListenersWeakReferenceArrayList)
			{
				ImageCacheRequestListener listenerInArrayList = weakListener.get();
				if(listenerInArrayList != null)
					listenerInArrayList.thumbnailRequestFailed(this);
			}
		}
		
		/**
		 * Unknown codes are recorded as STATE_LOAD_FAIL.
		 */
		public void doRequestUpdateState(int requestStat)
		{
		    switch(requestStat)
			{
				case STATE_LOAD_CANCEL:	
				case STATE_LOAD_FAIL:
				case STATE_LOAD_INIT:
				case STATE_LOAD_SUCCESS:
				case STATE_LOADING:
					state = requestStat;
					break;
				default:
					state = STATE_LOAD_FAIL;
					break;
			}
		}
		
		 /**
		  * Only CANCEL, SUCCESS and FAIL call listeners; LOADING or INIT just set the state.
		  * Listeners are cleared in every case, so the request cannot notify them again.
		  */
		 public void doRequestDoneForListeners(int requestStat)
		{
			 doRequestUpdateState(requestStat);
			switch(requestStat)
			{
				case STATE_LOAD_CANCEL:
					doRequestCanceledForListeners();				
					break;
				case STATE_LOAD_SUCCESS:
					doRequestCompletedForListeners();			
					break;
				case STATE_LOAD_FAIL:
					doRequestFailedForListeners();
					break;
				default:	
			}		
			clearRequestListeners();
		}		
		
		public ArrayList<WeakReference<ImageCacheRequestListener>> getListenerReferenceArrayList()
		{
			return mRequestListenersWeakReferenceArrayList;
		}

		public int getRequestState()
		{
		    return state;
		}
		
		/**
		 * Compares URLs only, so requests for one URL with different types are equal; the
		 * manager's list removal matches on this.
		 */
		@Override
		public boolean equals(Object o) {

			if(o == null)
				return false;
			
			Request reqRequest = (Request)o;		
			return mURL.equals(reqRequest.mURL);
		}
		
		@Override
		public int hashCode() {
		    	return mURL.hashCode();
		}

		public String getUrl() {
			return mURL;
		}
		
		public int getType() {
			return mType;
		}
	}
}
