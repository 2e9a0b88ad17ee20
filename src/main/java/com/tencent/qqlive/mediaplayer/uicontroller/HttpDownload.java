/*
 * Downloads a URL into a local file and reports progress as percentages through a caller's
 * Handler. download stores the handler, opens the stream with getInputStreamFromUrl (which records
 * the content length in mTotleSize), then writeToSDFromInput copies it in 1 KB chunks, sending a
 * progress message after each chunk and a final 100 once the copy is flushed. writeToSDFromInput
 * expects download to have set mHandler first. download returns 0 on success and -1 if the stream
 * cannot be opened or the copy fails.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pi.android.FileSystem;

public class HttpDownload {
	private final static String FILENAME = "HttpDownload";
	private final static String TAG = "MediaPlayerMgr";
	private URL url = null; 
	/**
	 * Content length from the last connection; stays 0 until one is opened and is -1 when the
	 * server sends no length.
	 */
	private int mTotleSize = 0;
	/**
	 * 更新banner下载进度
	 */
	private static int UPDATEBANNAR_DOWNLOAD = 7;
	private Handler mHandler;
	
	public int download(Context context,String addr,Handler BannerHandler){
		int error  = 0;
		InputStream inputStream =null;
		File resultFile = null;
		isFileExist();	
		mHandler = BannerHandler;
		try {
			// An IOException is only logged and leaves inputStream null, so the check below turns
			// it into -1.
			inputStream = getInputStreamFromUrl(context,addr);
		} catch (IOException e) {
			LogUtil.printTag(FILENAME, 0, 50, TAG, "Download failed");
			e.printStackTrace();
		}
		if (inputStream == null) {
			return -1;
		}
		resultFile = writeToSDFromInput(context,inputStream);
		if (null == resultFile) { // 文件不存在
			return -1;
		}
		return error;
	}
	

	public InputStream getInputStreamFromUrl(Context context,String addr) throws IOException{
		url = new URL(addr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		InputStream inputStream = urlConn.getInputStream();
		// Read after the stream is opened; an unknown length (-1) makes every chunk report 0
		// percent.
		mTotleSize = urlConn.getContentLength();
		return inputStream;		
	}
		
	public File writeToSDFromInput(Context context,InputStream inputStream){
		File file = null;
		OutputStream outputStream = null;
		boolean complete = false;
		try {
			// The target name is fixed, so an earlier download at this path is deleted and
			// replaced.
			file = FileSystem.getProperFile(TencentVideo.getApplicationContext(), "download","TencentVideo.apk");
			if (file.isFile() && file.exists()) {
				file.delete();
			}
			file.createNewFile();
			outputStream = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			int curSize = 0;
			while (true) {
				int readLen = inputStream.read(buffer);
				if (readLen == -1) {
					break;
				}
				curSize += readLen;
				outputStream.write(buffer, 0, readLen);
				Message msg = new Message();
				msg.what = UPDATEBANNAR_DOWNLOAD;
				// The long multiply keeps curSize * 100 from overflowing int on files over about
				// 21 MB; for example 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
				msg.arg1 = mTotleSize > 0 ? (int) (curSize * 100L / mTotleSize) : 0;
				mHandler.sendMessage(msg);
			}
			
			outputStream.flush();
			// Set only after the whole stream is written and flushed, so any exception leaves it
			// false and the method returns null.
			complete = true;

		} catch (FileNotFoundException e) {
			LogUtil.printTag(FILENAME, 0, 50, TAG, "download file not found exception");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.printTag(FILENAME, 0, 50, TAG, "IO exception");
			e.printStackTrace();
		} finally {
			if (outputStream!=null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					LogUtil.printTag(FILENAME, 0, 50, TAG, "close io exception");
					e.printStackTrace();
				}
			}
		}
		if (!complete) {
			return null;
		}
		// The final 100 is sent even when the length was unknown and the chunk messages all said
		// 0.
		Message msg = new Message();
		msg.what = UPDATEBANNAR_DOWNLOAD;
		msg.arg1 = 100;
		mHandler.sendMessage(msg);
		LogUtil.printTag(FILENAME, 0, 50, TAG, "Download finished");
		return file;
	}
	
	
	/**
	 * Creates the directory named by DIRECTORY_DOWNLOADS if it is missing; download calls it
	 * before opening the connection.
	 */
	public void isFileExist(){
		File file = new File(Environment.DIRECTORY_DOWNLOADS);
		if (!file.exists()) {
			file.mkdir();
		}
	}
}
