/*
 * Downloads an APK through the system DownloadManager into the app's external files download
 * folder and tells the caller's handler when it finishes. The constructor clears any old file and
 * enqueues at once; startQuery and onResume register the completion receiver, which checks the
 * finished download's status and sends message 7 with arg1 100. onPause stops the polling runnable
 * and unregisters both receivers, so it is paired with onResume in an activity's lifecycle.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.File;

import pi.android.FileSystem;

public class Download {

	private Context mContext;

	private final static String FILENAME = "Download";

	private final static String TAG = "MediaPlayermgr";

	/**DownloadManager的实例对象，DownloadManager是系统提供了处理长时间下载的服务*/
	private DownloadManager downloadManager;
	/**
	 * Delay in milliseconds between reposts of the polling runnable.
	 */
	private int step=100;
	private long mDownloadId;


	public long getmDownloadId() {
		return mDownloadId;
	}

	public final static String DOWNLOADFILENAME = "TencentVideo.apk";

	private Handler mHandler;

	/** 更行下载进度*/
	private static int  UPDATEBANNAR_DOWNLOAD = 7;

	public Download(Context mContext, String mDownUrl,Handler handler) {
		this.mContext = mContext;
		this.mHandler = handler;
		
		// Runs before enqueueing so the download writes to a path freed of any earlier copy of the
		// APK.
		isFileExist();
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(mDownUrl));
		downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);	
		
		// Allows mobile and Wi-Fi but not roaming; the file lands in the download subfolder of the
		// app's external files directory.
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
		.setAllowedOverRoaming(false)
		.setTitle("腾讯视频")
		.setDescription("正在下载")
		.setDestinationInExternalFilesDir(mContext,"download",DOWNLOADFILENAME);
		mDownloadId = downloadManager.enqueue(req);

	}
	
	/***
	 * 开始下载
	 */
	public void startQuery() {
		// enqueue returns the download ID; a zero ID skips polling and receiver registration.
		if(mDownloadId != 0) {
			runnable.DownID = mDownloadId;
			handler.postDelayed(runnable, step);
			Toast.makeText(mContext, "开始下载", Toast.LENGTH_LONG).show();
			LogUtil.printTag(FILENAME, 0, 50, TAG, "start download !");
			IntentFilter intentFilterx = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			mContext.registerReceiver(receiver, intentFilterx);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	@SuppressWarnings("unused")
	class QueryRunnable implements Runnable{
		public long DownID;
		public void run() {
			// Only reposts itself every step milliseconds; it stops when stopQuery removes it.
			handler.postDelayed(runnable, step);    
		}
	}
	QueryRunnable runnable = new QueryRunnable();


	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {        	
			DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// The ID comes from the broadcast, not mDownloadId, so any completed system
				// download whose status is successful produces the message.
				long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query= new DownloadManager.Query(); 
				query.setFilterById(downloadApkId); 
				Cursor c = dm.query(query); 
				// An empty cursor, for example after removeDownload, ends here without notifying
				// the handler; a failed status likewise sends nothing.
				if(c.moveToFirst()) { 
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)){
						String pathaa=c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						LogUtil.printTag(FILENAME, 0, 50, TAG, "get file complete: " + pathaa);
						Message msg = new Message();
						msg.what = UPDATEBANNAR_DOWNLOAD;
						msg.arg1 = 100;
						if (null != mHandler) {
							mHandler.sendMessage(msg);
						}
					} 
				}
			}
		}
	};

	/**
	 * 下载通知点击广播，不做处理
	 */
	BroadcastReceiver receiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};



	/**
	 * 判断apk文件是否存在，如果存在的话删除
	 */
	public void isFileExist(){
		try{
			// getProperFile is called twice: first for the parent folder, created if missing, then
			// for the file itself, deleted if present; any exception is printed and ignored.
			File file=FileSystem.getProperFile(mContext, "download", Download.DOWNLOADFILENAME).getParentFile();
			if(!file.exists()){
				file.mkdir();
			}
			File fileOne=FileSystem.getProperFile(mContext, "download", Download.DOWNLOADFILENAME);
			if(fileOne.exists()){
				fileOne.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		} 

	}
	
	/**
	 * 进入下载界面
	 */
	public void lookDownload() {
		mContext.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));	
	}
	
	/**
	 * 取消下载
	 */
	public int removeDownload(long id) {
		
		// Returns how many downloads DownloadManager removed for this ID.
		return downloadManager.remove(id);
	}

    
    /**
     * 停止查询
     */
	private void stopQuery() {    	
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * Activity状态事件处理
	 */
	public void onPause() {
		stopQuery();
		// receiver must already be registered here, by startQuery or onResume, since
		// unregisterReceiver throws IllegalArgumentException otherwise.
		mContext.unregisterReceiver(receiver);
		try {
			mContext.unregisterReceiver(receiver2);
		} catch (IllegalArgumentException e) {
			// receiver2 is only registered by onResume, not by startQuery.
		}
	}

	public void onResume() {
		IntentFilter intentFilterx = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mContext.registerReceiver(receiver, intentFilterx);
		IntentFilter intentFilter2 = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		mContext.registerReceiver(receiver2, intentFilter2);
		startQuery();
	}
}
