package com.tencent.qqlive.mediaplayer.bullet;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base for models that report load results to weakly held listeners, always delivered on the main
 * thread.
 */
public abstract class BaseModel extends BasePreReadModel
{
	public interface IModelListener
	{
		/** load finish
		 * @param baseModel model child pointer
		 * @param errCode error code
		 * @param isFirstPage
		 * @param isHaveNextPage
		 */
		public void onLoadFinish(BaseModel baseModel, int errCode, boolean isFirstPage, boolean isHaveNextPage);
	};

	
	protected ReferenceQueue<IModelListener> mListenerReferenceQueue = null;
	protected ConcurrentLinkedQueue<WeakReference<IModelListener>> mWeakListenerArrayList = null;
	protected Handler mUiHandler = null;

	/** Constructor*/
	public BaseModel()
	{
		mUiHandler = new Handler(Looper.getMainLooper());
		mListenerReferenceQueue = new ReferenceQueue<IModelListener>();
		mWeakListenerArrayList = new ConcurrentLinkedQueue<WeakReference<IModelListener>>();
	}

	/** register Listener.
	 * @param listener
	 */
	public void register(final IModelListener listener)
	{
		if (listener != null)
		{
			// Locks on this so purging, the duplicate check and adding happen as one step against
			// a concurrent unregister.
			synchronized (this)
			{
				// drop references whose listeners were already collected
				Reference<? extends IModelListener> releaseListener = null;
				while ((releaseListener = mListenerReferenceQueue.poll()) != null)
				{
					mWeakListenerArrayList.remove(releaseListener);
				}

				// Identity comparison, so registering the same listener twice keeps one entry.
				for (WeakReference<IModelListener> weakListener : mWeakListenerArrayList)
				{
					IModelListener listenerItem = weakListener.get();
					if (listenerItem == listener)
					{
						return;
					}
				}

				// Tying the reference to the queue lets a later register purge it once the
				// listener is collected.
				WeakReference<IModelListener> weakListener = new WeakReference<IModelListener>(listener, mListenerReferenceQueue);
				mWeakListenerArrayList.add(weakListener);
			}
		}
	}

	/** unregister Listener
	 * @param listener
	 */
	public void unregister(IModelListener listener)
	{
		if (listener != null)
		{
			synchronized (this)
			{
				// A listener already collected yields null here and is never matched, so its entry
				// stays until a register purges it.
				for (WeakReference<IModelListener> weakListener : mWeakListenerArrayList)
				{
					IModelListener listenerItem = weakListener.get();
					if (listenerItem == listener)
					{
						mWeakListenerArrayList.remove(weakListener);
						return;
					}
				}
			}
		}
	}

	/** send Message to UI after a delay.
	 * @param model child pointer
	 * @param errCode error code
	 * @param isFirstPage
	 * @param isHaveNextPage
	 * @param delayMillis
	 */
	protected void sendMessageToUI(final BaseModel model, final int errCode,
			final boolean isFirstPage, final boolean isHaveNextPage, int delayMillis)
	{
		synchronized (this)
		{

			// Runs on the main looper, so listeners are called on the UI thread even when the load
			// finished elsewhere.
			mUiHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The queue is read at run time, not when posted, so listeners added or
					// removed during the delay are seen.
					for (WeakReference<IModelListener> weakListener : mWeakListenerArrayList)
					{
						IModelListener listenerItem = weakListener.get();
						// Entries whose listener was collected are skipped rather than removed.
						if (listenerItem != null)
						{
							listenerItem.onLoadFinish(model, errCode, isFirstPage, isHaveNextPage);
						}
					}
				}
			}, delayMillis);
		}
	}

	/** send Message to UI.
	 * @param model child pointer
	 * @param errCode error code
	 * @param isFirstPage
	 * @param isHaveNextPage
	 */
	protected void sendMessageToUI(final BaseModel model,
			final int errCode, final boolean isFirstPage, final boolean isHaveNextPage)
	{
		// Zero delay still posts, so the callback never runs inside the caller's stack.
		sendMessageToUI(model, errCode, isFirstPage, isHaveNextPage, 0);
	}
}
