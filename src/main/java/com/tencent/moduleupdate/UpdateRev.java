/*
 * Runs a background worker that drains a shared list of pending module updates, always handling
 * the entry at the head of the list. For each module it deletes the old local file and downloads
 * the archive over HTTP. It then verifies the MD5, extracts into a folder named after the file
 * path plus the version, and deletes the archive. Finally it records the new version through
 * LoadConfig and reports each outcome with a numeric code. A failed download keeps its entry and
 * retries it; every other handled outcome removes the head entry. The worker holds mLockRevThread
 * for a whole drain pass and waits on it when the list is empty, so another thread must notify
 * that object to wake it.
 */
package com.tencent.moduleupdate;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateRev
{
	private static final String FILENAME = UpdateRev.class.getSimpleName() + ".java";
	
	/**
	 * Assigned by ThreadProc and null until that method has been called.
	 */
	public Thread thread;
	
	/**
	 * Monitor for the worker: it is held for an entire pass over the list, so other code
	 * synchronizing on it blocks until the list is empty.
	 */
	public Object mLockRevThread;	
	/**
	 * Checked only at the top of each worker pass, so closing takes effect after the current drain
	 * or after the next wakeup.
	 */
	private boolean isClose;	

	private ListInfo mListInfo;
	private LoadConfig mLoadConfig;

	private int downloadSpeed;		// 下载文件速度 KB/S
	/**
	 * Filled by DownloadFile from Content-Length or from the saved file's length, then handed to
	 * UpdateConfigFileInfo as the module size.
	 */
	private int g_moduleFileSize;	// 下载文件大小
	private ReportInfo mReportInfo;
	/**
	 * Destination of the current download; DownloadFile closes it in its finally block.
	 */
	private RandomAccessFile oSavedFile;

	// 定义构造函数
	public UpdateRev(LoadConfig loadConfig ,
					 ListInfo listInfo)
	{
		mListInfo = listInfo;
		
		mLockRevThread = new Object();
		isClose = false;

		downloadSpeed = 0;
		g_moduleFileSize = 0;

		mReportInfo = ReportInfoFactory.getReportInfo();
		mLoadConfig = loadConfig;
		
		oSavedFile = null;
	}
	
	/*
	 *	关闭更新线程
	 */
	public void SetClose()
	{
		// Only sets the flag; a worker blocked in wait() does not see it until mLockRevThread is
		// notified.
		isClose = true;
	}
	
	public void ThreadProc() throws InterruptedException
	{
		// The worker loop exits only when it observes isClose; an interrupt during wait() is
		// printed and the loop continues.
		thread = new Thread(new Runnable()
		{			
			@Override
			public void run()
			{
				while(true)
				{
					synchronized (mLockRevThread)
					{
						if(isClose)
						{
							// 模块更新线程结束
							break ;
						}
						
						try
						{
							// A non-empty list is drained completely inside sendAndRecv before
							// isClose is checked again.
							if(!mListInfo.getUpdateModuleList().isEmpty())
								sendAndRecv();
							else
								mLockRevThread.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					
				}
			}
		});
		
		if (thread == null)
		{
			// 线程创建失败
			mReportInfo.Report(12288, 2, 1, 0,"", "", "", 0);
			LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "thread create failed");
		}
		else
			thread.start();
	}
	
	/*
	 *	发送消息，并接收消息，用于模块更新
	 */
	private void sendAndRecv() throws InterruptedException
	{
		if(mListInfo.getUpdateModuleList().isEmpty())
			return ;
		
		int nRet = 0;
		int nRetryCount = 0;	// 下载文件时重试次数

		// Each iteration works on element 0 and removes it on every outcome except a download
		// failure that still has retries left.
		while (mListInfo.getUpdateModuleList().size() > 0)
		{
			UpdateMode updateMode;
			String	strUrl		= "";
			String	strMoudle	= "";
			String	strOldVersion = "";
			String	strNewVersion = "";
		
			try
			{
				updateMode = mListInfo.getUpdateModuleList().get(0);
				if (updateMode == null)
					return ;
				
				// 获取模块信息
				strUrl		= updateMode.getUpdateUrl();						//下载连接地址
				strMoudle	= updateMode.getModuleNameString();					//模块名称
				// The old version is used only in reports; a module with no local record reports
				// an empty old version.
				LocalInfoRecord localInfoRecord = mLoadConfig.getLocalInfoRecordMap().get(updateMode.getModuleNameString());		//本地判断该模块是否存在

				if (localInfoRecord != null)
					strOldVersion = localInfoRecord.getModuleVersionString();	//当前模块本地存储版本
				else
					strOldVersion ="";

				strNewVersion = updateMode.getModuleVersionString();			//最新模块版本

				//域名
				String hostname = GetHostName(strUrl);
				// Example: "a.com/m.zip" gives "a.com", while "/m.zip" gives an empty host, which
				// is reported as 270 and dropped without any download.
				if (TextUtils.isEmpty(hostname))
				{
					mReportInfo.Report(270, 1, 5, 0,strOldVersion, strNewVersion, strMoudle, 0);
					
					if (mListInfo.getUpdateModuleList().size() > 0)
						mListInfo.getUpdateModuleList().remove(0);
					LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): url request failed, erro:270");
					continue;
				}

				// 删除模块原有文件
				String localPath = mLoadConfig.getLocalInfo().getFileStoragePathString() + updateMode.getModuleNameString();
				// The old file is removed first, so the download always writes into a fresh file
				// at the same path.
				if(0 != (nRet = FileOperat.deleteFile(localPath)))
				{
					mReportInfo.Report(nRet, 2, 5, 0,strOldVersion, strNewVersion, strMoudle, 0);
					if (mListInfo.getUpdateModuleList().size() > 0)
						mListInfo.getUpdateModuleList().remove(0);
					LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): delete old file failed, erro:"+nRet);
					continue;
				}

				//下载文件
				if(0 != (nRet = DownloadFile(strUrl, localPath)))
				{
					FileOperat.deleteFile(localPath);
				
					nRetryCount++;
					// The counter starts at 0, so the fourth consecutive failure (count 4) is
					// reported and the entry dropped, then the counter resets for the next module.
					if(nRetryCount > 3)
					{
						nRetryCount = 0;
						
						// 下载异常时上报失败
						if(nRet == 277)
							mReportInfo.Report(nRet, 2, 5, 0,strOldVersion, strNewVersion, strMoudle, 0);
						else
							mReportInfo.Report(nRet, 1, 5, 0,strOldVersion, strNewVersion, strMoudle, 0);

						if (mListInfo.getUpdateModuleList().size() > 0)
							mListInfo.getUpdateModuleList().remove(0);
						LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): download file failed, erro:"+nRet);
					}

					continue;
				}

				//校验MD5 
				if (!checkMD5(localPath,updateMode.getModuleMD5String()))
				{
					FileOperat.deleteFile(localPath);

					mReportInfo.Report(279, 2, 6, 0,strOldVersion, strNewVersion, strMoudle, 0);
					if (mListInfo.getUpdateModuleList().size() > 0)
						mListInfo.getUpdateModuleList().remove(0);
					LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): check md5 failed, erro:"+nRet);
					continue;
				}

				//解压文件
				if (0 != UnzipFile(localPath, updateMode.getModuleVersionString()))
				{
					if(0 != (nRet = UnzipFile(localPath, updateMode.getModuleVersionString())))
					{
						FileOperat.deleteFile(localPath);
						FileOperat.deleteDirectory(localPath + "_" + updateMode.getModuleVersionString());
	
						mReportInfo.Report(nRet, 2, 7, 0, strOldVersion, strNewVersion ,strMoudle, 0);
						
						if (mListInfo.getUpdateModuleList().size() > 0)
							mListInfo.getUpdateModuleList().remove(0);
						LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): unzip file failed, erro:"+nRet);
						continue;
					}
				}
				
				//删除压缩包
				if(0 != (nRet = FileOperat.deleteFile(localPath)))
				{
					mReportInfo.Report(nRet, 2, 7, 0, strOldVersion,strNewVersion, strMoudle, 0);
					if (mListInfo.getUpdateModuleList().size() > 0)
						mListInfo.getUpdateModuleList().remove(0);
					LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): delete new module file failed, erro:"+nRet);
					continue;
				}
				
				// 更新配置文件，如果更新本地配置信息出错，需要删除新更新的信息
				if(0 != (nRet = mLoadConfig.UpdateConfigFileInfo(updateMode.getModuleNameString(), g_moduleFileSize, updateMode.getModuleVersionString(), updateMode.getModuleMD5String())))
				{
					FileOperat.deleteFile(localPath);
					FileOperat.deleteDirectory(localPath + "_" + updateMode.getModuleVersionString());
					
					mReportInfo.Report(nRet, 2, 8, 0, strOldVersion, strNewVersion, strMoudle, 0);
					if (mListInfo.getUpdateModuleList().size() > 0)
						mListInfo.getUpdateModuleList().remove(0);
					LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): update config file failed, erro:"+nRet);
					continue;
				}

				// 更新成功，从列表中移除该模块
				if (mListInfo.getUpdateModuleList().size() > 0)
					mListInfo.getUpdateModuleList().remove(0);

				// downloadSpeed is sent only on success; failure reports pass 0.
				mReportInfo.Report(16386, 2, 5, 0, strOldVersion, strNewVersion, strMoudle, downloadSpeed);

				//5天前的文件需要删除
				FileOperat.delFilesByPath(mLoadConfig.getLocalInfo().getFileStoragePathString(), updateMode.getModuleNameString() , updateMode.getModuleVersionString(), 432000000L);
                LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): 模块更新成功. moduleName:"+ updateMode.getModuleNameString() + ", moduleVersion:"+ updateMode.getModuleVersionString() );
			}catch (Throwable e) {
				//获异常失败，从列表中移除，上报失败
				if (mListInfo.getUpdateModuleList().size() > 0)
					mListInfo.getUpdateModuleList().remove(0);
				// Any Throwable from one module is reported as 513 after that module is removed,
				// so the loop goes on to the next entry.
				mReportInfo.Report(513, 2, 5, 0, strOldVersion, strNewVersion, strMoudle, 0);
				LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "sendAndRecv(): 下载流程未知错误, error:" + e.toString());
			}
		}
	}

	/*
	 * 下载文件 url：下载地址，modulePath:保存文件路径(含文件名)
	 */
	private int DownloadFile(String url,String modulePath)
	{
		InputStream is = null;
		int result = 0;
		// Returns 0 on success, otherwise an error code; an empty url or path gives 2 without
		// opening a connection.
		if (TextUtils.isEmpty(url)|| TextUtils.isEmpty(modulePath))
		{
			result = 2;
			return result;
		}

		try
		{
			URL std_url = new URL(url);
			HttpURLConnection httpConn = (HttpURLConnection) std_url.openConnection();
			if (httpConn == null)
			{
				result = 4097;
				return result;
			}

			int nHttpCode = httpConn.getResponseCode();
			// 302 is tested before the 3xx range so it gets its own code (4101); other 3xx give
			// 4102, 404 gives 4103, other 4xx give 4104, and 500 to 598 give 4105.
			if (nHttpCode == 302)
			{
				result = 4101;
				return result;
			}
			if (nHttpCode >= 300 && nHttpCode < 400)
			{
				result = 4102;
				return result;
			}
			if (nHttpCode == 404)
			{
				result = 4103;
				return result;
			}
			if (nHttpCode >= 400 && nHttpCode < 500)
			{
				result = 4104;
				return result;
			}
			if (nHttpCode >= 500 && nHttpCode < 599)
			{
				result = 4105;
				return result;
			}

			// 获取文件大小
			int i = 1;
			// Header keys are scanned from index 1 and the scan stops at the first null key. If no
			// Content-Length is found, g_moduleFileSize keeps its previous value.
			while (true)
			{
				String header = httpConn.getHeaderFieldKey(i);
				if (header != null)
				{
					if (header.equals("Content-Length"))
					{
						g_moduleFileSize = Integer.parseInt(httpConn.getHeaderField(header));
						break;
					}
				}
				else
					break;

				i++;
			}
			
			// Opened before the body stream, so a failure in getInputStream still goes through the
			// finally close and the 277 cleanup.
			oSavedFile = new RandomAccessFile(modulePath, "rw");
			is = httpConn.getInputStream();

			if (is == null)
			{
				result = 4112;
				return result;
			}
			else
			{
				byte[] buffer = new byte[10*1024];
				int nRead = 0;

				// 写文件
				long start = System.currentTimeMillis();
				// The whole body is copied in 10 KB chunks until read() returns -1.
				while ((nRead = is.read(buffer, 0, 10*1024)) > -1)
				{
					oSavedFile.write(buffer, 0, nRead);
				}

				// 计算下载平均速度
				long end = System.currentTimeMillis();

				// If the size is still 0, it falls back to the length of the file just written.
				if(g_moduleFileSize == 0)
				{
					// 如果升级包返回的信息中没有文件大小信息，则用文件大小
					File file = new File(modulePath);
					if(file.isFile() && file.exists())
						g_moduleFileSize = (int)file.length();
				}
				
				// Bytes per millisecond is roughly KB per second; for example, 2,048,000 bytes in
				// 1000 ms gives 2048. A zero duration leaves downloadSpeed unchanged.
				if(0 != (end - start))
					downloadSpeed = (int) (g_moduleFileSize/(end- start));
				
				LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate","DownloadFile(): 耗费时间：" + (end - start) + "ms。下载速度："+downloadSpeed+"KB/S。url:"+url);
				httpConn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			FileOperat.deleteFile(modulePath);
			// Any exception during connect or transfer maps to 277 and deletes the partial file,
			// which sendAndRecv reports with type 2.
			result = 277;
		}catch (Throwable e) {
			result = 277;
			FileOperat.deleteFile(modulePath);
		}finally{
			// Closes the saved file and the response stream whether the method returned early or
			// threw.
			if(null != oSavedFile){
				try {
					oSavedFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != is){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/*
	 * 从下载连接中获取域名
	 */
	private String GetHostName(String url)
	{
		String hostname = "";
		if(TextUtils.isEmpty(url))
			hostname = "";
		else
		{
			String[] group = url.split("/");

			if(url.startsWith("http://"))
			{
				if(group.length >= 3)
					hostname = group[2];
				else
					hostname = "";
			}
			else
			{
				if(group.length >= 1)
				hostname = group[0];
				else
					hostname = "";
			}
		}

		return hostname;
	}

	/*
	 * 解压缩文件
	 */
	private int UnzipFile(String zipFileString, String moudleVersion)
	{
		int result = 0;
		ZipInputStream inZip = null;
		BufferedInputStream bInZip = null;
		FileOutputStream out = null;
		BufferedOutputStream bOut = null;

		// Empty arguments return 0, which the caller treats as a successful extraction.
		if (TextUtils.isEmpty(zipFileString) || TextUtils.isEmpty(moudleVersion))
			return result;

		try
		{
			FileInputStream fInZip = new FileInputStream(zipFileString);
			inZip = new ZipInputStream(fInZip);
			bInZip = new BufferedInputStream(inZip);

			ZipEntry ze = null;
			// 创建文件夹
			String strFolderName = zipFileString + "_" + moudleVersion;

			File file = null;
			file = new File(strFolderName);
			// An existing folder for the same file and version is removed so that no stale entries
			// survive re-extraction.
			if (file.exists() && file.isDirectory())
			{
				// 文件夹已存在，删除文件夹里面的内容
				FileOperat.deleteDirectory(strFolderName);
			}

			// 创建文件夹
			file = new File(strFolderName);
			// mkdir creates only the last path level and fails if the folder already exists or its
			// parent is missing; that failure returns 273.
			if (!file.mkdir())
			{
				result = 273;
				return result;
			}

			try
			{
				byte[] data = new byte[100 * 1024];

				// 记录开始位置
				long start = System.currentTimeMillis();

				// 写文件
				while ((ze = inZip.getNextEntry()) != null)
				{
					file = new File(strFolderName, ze.getName());

					// 跳过解压目录之外的条目
					if (!file.getCanonicalPath().startsWith(new File(strFolderName).getCanonicalPath() + File.separator))
						continue;

					// 目录条目：创建对应文件夹后继续
					if (ze.isDirectory())
					{
						file.mkdirs();
						continue;
					}

					// 创建上级文件夹
					file.getParentFile().mkdirs();

					// 关闭上一个文件的输出流
					if (bOut != null)
						bOut.close();

					// 将数据写入文件
					out = new FileOutputStream(file);
					bOut = new BufferedOutputStream(out);

					int len = 0;
					// bInZip reads through inZip, so reaching -1 ends the current entry, not the
					// archive.
					while ((len = bInZip.read(data, 0, data.length)) != -1)
					{
						bOut.write(data, 0, len);
					}
				}

				// 记录结束位置
				long end = System.currentTimeMillis();
				LogUtil.printTag(FILENAME, 0, 40,"ModuleUpdate", "UnzipFile(): 耗费时间： " + (end - start) + " ms。解压成功！ moduleName:" + zipFileString);
			} catch (IOException e) {
				e.printStackTrace();
				// 28677 marks a failure while reading entries; 28672 marks a failure before that,
				// such as opening the zip.
				result = 28677;
			}catch (Throwable e) {
				e.printStackTrace();
				result = 28677;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result = 28672;
		} finally {

			if (inZip != null)
			{
				try
				{
					inZip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bInZip != null)
			{
				try
				{
					bInZip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bOut != null)
			{
				try
				{
					bOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/*
	 * 检查文件md5
	 */
	private boolean checkMD5(String modulePath, String md5)
	{
		boolean result = false;
		// Returns true only when the file's digest matches md5; empty arguments, an empty file or
		// any exception give false.
		if (TextUtils.isEmpty(modulePath) || TextUtils.isEmpty(md5))
			return result;

		BufferedInputStream bufIn = null;
		ByteArrayOutputStream out = null;

		MessageDigest mD = null;
		FileInputStream fIn = null;
		try
		{
			mD = MessageDigest.getInstance("MD5");
			File file = new File(modulePath);
			fIn = new FileInputStream(file);
			bufIn = new BufferedInputStream(fIn);
			out = new ByteArrayOutputStream();

			// The buffer is sized from available(), so an empty file skips hashing and returns
			// false.
			if (bufIn.available() > 0)
			{
				byte[] buf = new byte[bufIn.available()];
				while (bufIn.read(buf, 0, buf.length) != -1);

				mD.update(buf);
				String value = "";
				for (byte b : mD.digest())
				{
					// "%02X" makes two uppercase hex digits per byte; equalsIgnoreCase then
					// accepts an expected value in either case.
					value += String.format("%02X", b);
				}

				// MD5校验
				if (value.equalsIgnoreCase(md5))
					result = true;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			result = false;
		} catch (Throwable e) {
			result = false;
		}finally{			
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (bufIn != null)
			{
				try
				{
					bufIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (fIn != null)
			{
				try
				{					
					fIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
}
