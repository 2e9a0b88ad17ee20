/*
 * Wraps one CheckFile instance with parameter checks, error reporting and fallbacks for locating
 * and loading a module's native files. SetUpdateable must enable updating before InitTSystemLoad
 * can succeed; after that, path lookups and CheckModuleIsUpdate delegate to CheckFile. Failures
 * are sent to ReportInfoFactory with a numeric code plus the proxyVerionBefore, proxyVersionAfter
 * and moduleName fields. When CheckFile yields no usable path, the code looks in the "lib" folder
 * beside the app's internal directory, and LoadLibrary falls back to System.loadLibrary.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import pi.android.FileSystem;

public class TSystemLoad {
	private static final String FILENAME = "TSystemLoad.java"; //日志常量
	/**
	 * Taken only around mCheckFile.InitUpdateModule in InitTSystemLoad.
	 */
	private Lock lock = new ReentrantLock();
	private String moduleName = ""; 			// 模块名称
	private String proxyVerionBefore = ""; 	// 升级前版本号
	private String proxyVersionAfter = ""; 	// 升级后版本号
	private CheckFile mCheckFile = null; 		//插件主模块
	private boolean m_ModuleUpdate = false; //是否支持动态更新
	
	public TSystemLoad(){
		mCheckFile = new CheckFile();
	}
	
	/**
	 * 获得插件主模块
	 * @return 插件主模块
	 */
	public CheckFile getCheckFile(){
		return mCheckFile;
	}
	
	/**
	 * 设置动态更新固定配置
	 * @param m_ModuleUpdate 是否支持动态更新
	 * @param m_SoLoad 是否支持动态加载
	 */
	public void SetUpdateable(boolean m_ModuleUpdate, boolean m_SoLoad) {
		// Either flag enables the module; SetUpdateable(false, true) still stores true, so
		// InitTSystemLoad goes past its first check.
		this.m_ModuleUpdate = m_ModuleUpdate || m_SoLoad;
	}
	
	/**
	 * 初始化动态更新加载模块
	 * @param fileStoragePath  升级文件存储路径
	 * @param ip  服务器 ip
	 * @param port  服务器端口，须大于0
	 * @param host  服务器主机名
	 * @param srvPath  服务路径
	 * @param context  上下文
	 * @return 初始化成功返回 true
	 */
	public boolean InitTSystemLoad(String fileStoragePath, String ip, int port, String host, String srvPath, Context context){
		//不支持动态更新、不支持动态加载(则不用升级) 
		if(!m_ModuleUpdate){   
			// A disabled module returns false without sending any report.
			return false;
		}
		
		// host is not validated here, so an empty or null host still reaches InitUpdateModule.
		if(TextUtils.isEmpty(fileStoragePath) || TextUtils.isEmpty(ip) || port <= 0 
				|| TextUtils.isEmpty(srvPath) || context == null){  
			LogUtil.printTag(FILENAME, 0, 40, 
					"ModuleUpdate", "InitTSystemLoad():some params invalid");  //日志格式
			//组装数据，上报错误信息
			ReportInfoFactory.getReportInfo().Report(259, 2, 
					1, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return false;
		}

		lock.lock();
		int iRet =  mCheckFile.InitUpdateModule(fileStoragePath, ip, port, host, srvPath, context);  //调用插件主模块中的方法
		lock.unlock();
		// Both 0 and 280 count as success; any other code is reported as the error code itself and
		// init returns false.
		if(0 != iRet && 280 != iRet){
			//组装数据，上报错误信息
			ReportInfoFactory.getReportInfo().Report(iRet, 2, 
					1, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return false;
		}
		
		LogUtil.printTag(FILENAME, 0, 40, 
				"ModuleUpdate", "module init success");  //日志格式
		return true;
	}
	
	/**
	 * 获得默认加载路径
	 * @param context  上下文
	 * @param moduleName  当前模块名
	 * @param listFilenames 当前模块需要校验的文件列表
	 * @return 模块所在路径，找不到时返回空串
	 */
	public String GetLocalModulePath(Context context, String moduleName, List<String> listFilenames) {
		//上下文为空则无法定位默认路径
		if (context == null) {
			return "";
		}

		// The cached path from CheckFile wins; the install lib folder is only consulted when it
		// returns nothing.
		if(!TextUtils.isEmpty(moduleName) && listFilenames != null && listFilenames.size() > 0){
			//获得有效默认路径
			String cachePath = mCheckFile.GetLocalModulePath(moduleName, listFilenames);  //调用插件主模块中的方法
			if(!TextUtils.isEmpty(cachePath) && cachePath != null){     //判断是否存在moduleDir目录下
				LogUtil.printTag(FILENAME, 0, 40, 
						"ModuleUpdate", "module file in moduleDir :"+ moduleName);  //日志格式
				return cachePath;
			}

			//验证默认路径合法性
			File rootFile = FileSystem.getInternalDirectory(context);
			String rootPath = rootFile.getPath();
			// If the path holds no separator, lastIndexOf gives -1 and substring throws
			// StringIndexOutOfBoundsException.
			rootPath = rootPath.substring(0, rootPath.lastIndexOf(File.separator));
			String defaultload = rootPath + File.separator + "lib";

			//遍历文件列表中每个文件是否含在默认路径中
			for(int i=0; i < listFilenames.size(); i++){
				//默认路径末尾补分隔符
				if(!defaultload.endsWith(File.separator)){
					defaultload += File.separator;
				}
				String tmp = defaultload + listFilenames.get(i);
				File tempFile = new File(tmp);
				// All or nothing: one missing or non-regular file makes the whole lookup return
				// "", even if the others exist.
				if(!(tempFile.exists() && tempFile.isFile())){  //判断是否存在lib目录下
					LogUtil.printTag(FILENAME, 0, 40, 
							"ModuleUpdate", "module file not found :" + moduleName);  //日志格式
					return "";
				}
			}
			LogUtil.printTag(FILENAME, 0, 40, 
					"ModuleUpdate", "module file in lib :"+ moduleName);  //日志格式
			return defaultload;
		}else{
			LogUtil.printTag(FILENAME, 0, 40, 
					"ModuleUpdate", "GetLocalModulePath()some params invalid :"+ moduleName);  //日志格式
			//上报错误信息
			ReportInfoFactory.getReportInfo().Report(259, 2, 
					1, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return "";
		}
	}

	/**
	 * 文件合法性验证
	 * @param moduleName  当前模块名
	 * @param fileName 当前文件名，全名
	 * @return 文件路径，文件不存在时返回空串
	 */
	public String GetLocalFilePath(String moduleName, String fileName) {
		String filePath = "";
		if(!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(fileName)){
			//获得具体文件路径
			filePath = mCheckFile.GetLocalFilePath(moduleName, fileName);  //调用插件主模块中的方法
			// CheckFile found nothing, so only the install lib folder is tried; it needs the
			// global application context.
			if(TextUtils.isEmpty(filePath)){
				Context context = null;
				try {
					// An exception here is caught and treated like a null context, giving "".
					context = TencentVideo.getApplicationContext();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context == null){
					return "";
				}
				//验证默认路径合法性
				File rootFile = FileSystem.getInternalDirectory(context);
				String rootPath = rootFile.getPath();
				rootPath = rootPath.substring(0, rootPath.lastIndexOf(File.separator));
				String defaultloadpath = rootPath + File.separator + "lib" + File.separator;
				String defaultload = defaultloadpath + fileName;
					
				File tempFile = new File(defaultload);
				if(tempFile.exists() && tempFile.isFile()){
					filePath = defaultload;
				}
			}else {
				// A path from CheckFile that does not point to an existing regular file is cleared
				// and is not retried against the lib folder.
				File tempFile = new File(filePath);
				if(!(tempFile.exists() && tempFile.isFile())){
					filePath = "";
				}
			}
			
			if (TextUtils.isEmpty(filePath)) {
				LogUtil.printTag(FILENAME, 0, 40, 
						"ModuleUpdate", "file name not exists. moduleName =" + 
						moduleName + ", fileName =" + fileName);  //日志格式
			}
		}else {
			LogUtil.printTag(FILENAME, 0, 40, 
					"ModuleUpdate", "some params invalid. moduleName =" + 
					moduleName + ", fileName =" + fileName);  //日志格式
			//组装数据，上报错误信息
			ReportInfoFactory.getReportInfo().Report(259, 2, 
					1, 0, fileName, proxyVersionAfter, moduleName, 0); 
		}
		return filePath;
	}
	
	/**
	 * 将原始文件加载（在安装目录lib下的文件）
	 * @param fileName  需要加载的文件
	 * @return 加载成功返回 true
	 */
	public boolean NativeLoadLibrary(String fileName) {
		// Extracts the short name for System.loadLibrary: for "libfoo.so", headIndex 0 and
		// tailIndex 6 give substring(3, 6) = "foo".
		int headIndex = fileName.indexOf("lib");
		int tailIndex = fileName.lastIndexOf(".so");
		if(headIndex != -1 && tailIndex != -1){
			String fileNameString = fileName.substring(headIndex+3, tailIndex);
			// A name like "lib.so" leaves nothing between the prefix and the suffix, so no load is
			// tried.
			if(fileNameString.isEmpty()){   //如果为空，则默认加载失败了。
				return false;
			}
			try{
				System.loadLibrary(fileNameString);
				LogUtil.printTag(FILENAME, 0, 40, 
						"ModuleUpdate", "[LoadLibrary] lib目录下的原始文件加载成功. fileName =" + fileName);  //日志格式
				return true;
			}catch (Throwable E) {
				Log.d("unity", "fileNameString: " + fileNameString);
				Log.d("unity", "Throwable e: " + E.toString());
				LogUtil.printTag(FILENAME, 0, 40, 
						"ModuleUpdate", "[LoadLibrary] 加载lib目录下的原始文件失败. fileName =" + fileName + E.toString());  //日志格式
				return false;
			}
		}else {
			LogUtil.printTag(FILENAME, 0, 40, 
					"ModuleUpdate", "所需load文件名异常：" + ", fileName =" + fileName);  //日志格式
			return false;
		}
	}

	/**
	 * Tries the full path from CheckFile with System.load first; if that path is empty, missing or
	 * fails to load, it falls back to NativeLoadLibrary on the install lib folder.
	 */
	public boolean LoadLibrary(String moduleName, String fileName) {
		String fileLoadPath = mCheckFile.GetLocalFilePath(moduleName, fileName);  //调用插件主模块中的方法
		
		if(!TextUtils.isEmpty(fileLoadPath)){
			// Folder that holds the loaded file; it is deleted if loading fails.
			String modulePath = fileLoadPath.substring(0, fileLoadPath.lastIndexOf(File.separator));
			
			File tempFile = new File(fileLoadPath);
			if(tempFile.exists() && tempFile.isFile()){
				try{
					System.load(fileLoadPath);
					LogUtil.printTag(FILENAME, 0, 40, 
							"ModuleUpdate", "[LoadLibrary] 加载成功. moduleName =" + 
							moduleName + ", fileName =" + fileName + "文件路径：" + fileLoadPath);  //日志格式
					return true; 		   
				}
				catch (Throwable E){
					//组装数据，上报错误信息
					mCheckFile.DeleteModuleInfo(moduleName);	//删除本地缓存文件
					FileOperat.deleteDirectory(modulePath); //删除模块文件夹
					ReportInfoFactory.getReportInfo().Report(295, 2, 
							3, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
				}
			}else{
				ReportInfoFactory.getReportInfo().Report(297, 2, 
						3, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			}
		}

		//兼容老的核心so load的错误处理逻辑： 如果所在路径下不存在则尝试从安装目录的lib下加载
		boolean loadedFlag = NativeLoadLibrary(fileName);
		if(!loadedFlag){
			ReportInfoFactory.getReportInfo().Report(292, 
					2, 3, 0, 
					proxyVerionBefore, proxyVersionAfter, moduleName, 0);
		}
		return loadedFlag;		   
	}
	
	/**
	 * 检查模块是否更新
	 * @param moduleNameString 当前模块名
	 * @param fileVersionString 当前模块版本号
	 * @param checkFiles 当前模块需要校验的文件列表
	 * @return 检查成功返回 true
	 */
	public boolean CheckModuleIsUpdate(String moduleNameString, String fileVersionString, String[] checkFiles) {
		boolean isSuccess = false;
		if(!TextUtils.isEmpty(moduleNameString) && !TextUtils.isEmpty(fileVersionString) && checkFiles.length >= 1){
			int retCode = mCheckFile.CheckModuleIsUpdate(moduleNameString, fileVersionString, checkFiles);  //调用插件主模块中的方法
			// 281 and 283 are treated as success along with 0; every other code is reported and
			// the method returns false.
			if(0 == retCode || 283 == retCode 
					||281 == retCode){  //成功或视为成功的返回码
				LogUtil.printTag(FILENAME, 0, 40, 
						"ModuleUpdate", "check Module: moduleNameString =" + 
						moduleNameString + ", fileVersionString =" + fileVersionString);  //日志格式
				isSuccess = true;
			}else{
				ReportInfoFactory.getReportInfo().Report(retCode, 2, 
					4, 0, fileVersionString, proxyVersionAfter, moduleNameString, 0);
			}
		}else {  //params invalid
			ReportInfoFactory.getReportInfo().Report(259, 2, 
					4, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
		}
		return isSuccess;
	}
	
	/**
	 * 设置使用的网络类型
	 * @param netType 网络类型，小于0视为无效
	 * @return 设置成功返回 true
	 */
	public boolean SetUseNetWork(int netType) {
		// Only negative values are rejected, so 0 is passed on to CheckFile.
		if (netType < 0) {  //网络类型异常
			return false;
		}
		mCheckFile.SetUseNetWork(netType);  //调用插件主模块中的方法
		return true;
	}
	
	/**
	 * 关闭更新模块
	 */
	public void CloseUpdateModule() { 
		// Delegates shutdown to CheckFile; this class keeps no state of its own to release.
		mCheckFile.CloseUpdateModule();  //调用插件主模块中的方法
	}
}
