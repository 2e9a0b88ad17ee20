/*
 * Captures frames with MediaMetadataRetriever on a background ScreenshotThread. A capture call
 * packs its arguments into a CaptureMsg, posts it to EventHandler and returns a new ID at once;
 * the handler thread then opens the URL, fetches the closest frame and reports through the
 * listener. stopCaptureImage quits that thread, and the next capture builds a fresh thread and
 * handler before posting. The listener is one shared field, so every pending job reports to
 * whichever listener was passed last.
 */
package com.tencent.qqlive.mediaplayer.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.HashMap;

public class SysPlayerImageCapture implements IPlayerImageCapture{
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "SysPlayerImageCapture.java";
	private static SysPlayerImageCapture gInstance = null;
	private CaptureMediaImageListener mCapLis;
	
	private HandlerThread mHandlerThread = null;
	private EventHandler mCapHandler = null;
	private boolean mQuitRequested = false;
	private static final int EV_CAP_IMAGE = 1;
	
	/**
	 * Incremented before each request, so the IDs returned run 1, 2, 3 and so on within this
	 * instance.
	 */
	private int mBaseID = 0;

	public static SysPlayerImageCapture GetImageCaptureInstance(Context context) {
		if (gInstance == null) {
			gInstance = new SysPlayerImageCapture(context);
		}

		return gInstance;
	}
	
	private SysPlayerImageCapture(Context context) {
		mHandlerThread = new HandlerThread("ScreenshotThread");
        mHandlerThread.start();

        mCapHandler = new EventHandler(mHandlerThread.getLooper());
	}

	@Override
	public int CaptureImageWithPosition(CaptureMediaImageListener imageListener,
			String url, int avFormat, long capPosition, int outputScale,
			int defFormat, int maxCapTime) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CaptureImageWithPosition, position: " + capPosition + ", width: " + outputScale + ", height: " + defFormat);
		mCapLis = imageListener;
		mBaseID++;
		CaptureMsg capMsg = new CaptureMsg();
		capMsg.setId(mBaseID);
		capMsg.setUrl(url);
		// Position is kept in milliseconds and turned into microseconds only when the frame is
		// fetched; outputScale and defFormat travel along as width and height and only come back
		// in the success callback.
		capMsg.setPosition((int)capPosition);
		capMsg.setWidth(outputScale);
		capMsg.setHeight(defFormat);
		
        Message msg = new Message();
        msg.what = EV_CAP_IMAGE;
        msg.obj = capMsg;
        
        // a quit thread cannot be started again, so a new one replaces it
        if ((mHandlerThread != null) && (mQuitRequested || !mHandlerThread.isAlive())) {
        	mQuitRequested = false;
        	mHandlerThread = new HandlerThread("ScreenshotThread");
        	mHandlerThread.start();
        	mCapHandler = new EventHandler(mHandlerThread.getLooper());
        }
        // A false return is only logged; the ID below is returned either way and no listener call
        // follows for it.
        if (!mCapHandler.sendMessage(msg)) {
        	LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CaptureImageWithPosition, send msg failed ");
        }
		
		return mBaseID;
	}

	@Override
	public int stopCaptureImage() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "stopCaptureImage ");
		// quit drops messages still waiting in the queue, so jobs posted but not yet started never
		// reach the listener; a fetch already running still finishes and reports.
		mHandlerThread.quit();
		mQuitRequested = true;
		return 0;
	}
	
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EV_CAP_IMAGE:
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler EV_CAP_IMAGE");
                    CaptureMsg capMsg = (CaptureMsg)msg.obj;
                    doRealCaptureImage(capMsg);
                    break;
                default:
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler unknow msg");
                    break;
            }
        }
    }

	class CaptureMsg {
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		private int id;
		private int width;
		private int height;
		private String url;
		private int position;
	}
	
	private void doRealCaptureImage(CaptureMsg msg) {
		Bitmap mCapBitMap;
		MediaMetadataRetriever retriever = null;
        try {
			long timeStamp = 0;

			retriever = new MediaMetadataRetriever(); 
			retriever.setDataSource(msg.getUrl(), new HashMap<String, String>());
			timeStamp = System.currentTimeMillis();
			// The position times 1000 gives microseconds, e.g. 5000 ms becomes 5,000,000 µs;
			// OPTION_CLOSEST asks for the frame nearest that time rather than the nearest sync
			// frame.
			mCapBitMap = retriever.getFrameAtTime(msg.getPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
			
			// The reported cost covers only the frame fetch, not opening the data source.
			timeStamp = System.currentTimeMillis() - timeStamp;
			if (mCapBitMap != null) {
				// Callbacks run on ScreenshotThread, so a listener that touches views has to post
				// back to the main thread.
				mCapLis.onCaptureSucceed(msg.getId(), msg.getPosition(), msg.getWidth(), msg.getHeight(), mCapBitMap, (int)timeStamp);
			} else {
				mCapLis.onCaptureFailed(msg.getId(), -1);;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "doRealCaptureImage, Exception: " + e.toString());
			mCapLis.onCaptureFailed(msg.getId(), -1);
        } finally {
        	// Release runs after success, a null frame and an exception alike, and its own failure
        	// is only logged so it cannot undo the callback already made.
        	if (retriever != null) {
        		try {
        			retriever.release();
        		} catch (Exception e) {
        			LogUtil.e(TAG, e);
        		}
        	}
        }
	}
	
}
