/*
 * Keeps a local cache of updatable modules in step with what callers ask for. Initialisation
 * records storage and server settings, loads the descriptor fileDesc.dat from the storage folder,
 * then starts the request thread and the report thread. Each CheckModuleIsUpdate call compares the
 * module with the loaded descriptor, fixes a renamed version folder in place, and on results 0,
 * 281 or 283 records the module in the shared LoadConfig, queues it in the shared ListInfo and
 * wakes the request thread. The path getters answer only for modules marked finished whose folder
 * and files exist on disk, and CloseUpdateModule writes the descriptor back.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// 模块升级外部接口，管理两个线程执行逻辑

public class CheckFile {
	private static final String FILENAME = "CheckFile.java";

	private Context mContext;// 安卓context

	/**
	 * Guards CheckModuleIsUpdate's changes to mLoadConfig and mlistInfo; waking the request thread
	 * uses UpdateAssembly's own lock instead.
	 */
	private Lock lock = new ReentrantLock();// 加锁，防止多个请求同时修改模块升级信息
	private boolean isInit = false;// 标志模块升级是否已经初始化
	private boolean ismLoadConfig = false;// 标志配置文件信息是否已经读取

	/**
	 * Left true when a module was queued while the request thread was not waiting; read through
	 * isAddCgi and reset through setAddCGI.
	 */
	private boolean isAddCGI = false;// 标志是否可唤醒cgi线程

	// 模块升级模块共享数据
	private LoadConfig mLoadConfig = new LoadConfig();// 存放模块升级配置信息
	private ListInfo mlistInfo = new ListInfo();// 存储目标模块请求队列
	// 报告模块与上报信息模块共享数据
	private UpdateRev mUpdateRev; // 报告类
	private UpdateAssembly mUpdateAssembly; // 请求类
	
	/**
	 * Wires the same LoadConfig and ListInfo into the report and request objects and hands the
	 * config to the report singleton, so all of them share one state before InitUpdateModule runs.
	 */
	public CheckFile() {
		mUpdateRev = new UpdateRev(mLoadConfig, mlistInfo);
		ReportInfoFactory.getReportInfo().setLoadConfig(mLoadConfig);
		this.mUpdateAssembly = new UpdateAssembly(mUpdateRev, mLoadConfig,
				mlistInfo, this);
	}

	// 模块升级初始化，启动上报信息线程与CGI请求线程
	public int InitUpdateModule(String fileStoragePath, String url, int port,
			String host, String srvPath, Context context) {

		int iRet = 0;
		// A second call returns 0 and changes nothing, even if the first call failed to start the
		// threads.
		if (isInit) {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "模块升级已经初始化，不能多次初始化");
			return 0;
		}

		mContext = context;
		mLoadConfig.SetContext(mContext);

		// 记录本地信息
		mLoadConfig.getLocalInfo().setFileStoragePathString(fileStoragePath);
		mLoadConfig.getLocalInfo().setSrvPathString(srvPath);
		mLoadConfig.getLocalInfo().setRequestURLString(url);
		mLoadConfig.getLocalInfo().setRequestHostString(host);
		mLoadConfig.getLocalInfo().setRequestPortsString(
				Integer.toString(port));

		// SetLocalInfo writes to the LocalInfo of the CheckFile held by SystemLoadFactory, so the
		// app version fields land here only when that instance is this one.
		this.SetLocalInfo();

		// 读取升级模块配置信息
		iRet = this.LocalConfigFile(mLoadConfig.getLocalInfo()
				.getFileStoragePathString());
		// 0: 读取成功；280: 配置文件不存在
		if ((iRet != 0)
				&& (iRet != 280)) {
			// Any code other than 0 or 280 skips thread start and leaves isInit false, so a later
			// call may try again; the code goes back to the caller.
			LogUtil
					.printTag(
							FILENAME,
							0, 40, "ModuleUpdate",
							"load local config file failed. filepath:"
									+ mLoadConfig.getLocalInfo()
											.getFileStoragePathString()
									+ " erro:" + iRet);

		} else {
			// 启动线程

			try {
				// The request thread is started before the report thread; an InterruptedException
				// is reported as 12288.
				mUpdateAssembly.ThreadProc();
				mUpdateRev.ThreadProc();
			} catch (InterruptedException e) {
				e.printStackTrace();
				iRet = 12288;
				LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "thread start failed, erro:" + iRet);
			} finally {
				// Set in finally, so a failed thread start still blocks any further
				// initialisation.
				this.isInit = true;
			}
		}

		return iRet;

	}

	// 判断配置文件是否存在，存在读取配置文件信息
	private int LocalConfigFile(String strFilePath) {
		int iRet = 0;
		// The storage path is joined without a separator, so it must end with one: "/data/mod/"
		// gives "/data/mod/fileDesc.dat".
		String DescFileName = strFilePath + "fileDesc.dat";
		File mDescFile = new File(DescFileName);
		if (!(mDescFile.isFile()) || (mDescFile.exists() == false)) {
			iRet = 280;
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "config file not exist, path:" + strFilePath);
			return iRet;
		} else {
			// 读取文件，失败时重试一次
			iRet = this.mLoadConfig.ReadConfigFile(DescFileName);
			if (iRet != 0) {
				iRet = this.mLoadConfig.ReadConfigFile(DescFileName);
			}
			if (iRet == 0) {
				// A file that reads but fails CheckConfigFile is deleted and that check's code is
				// returned, so InitUpdateModule does not start the threads.
				iRet = this.mLoadConfig.CheckConfigFile();
				if (iRet == 0) {
					ismLoadConfig = true;
				} else {
					try {
						mDescFile.delete();
						ismLoadConfig = false;
					} catch (Exception e) {
						// 271 is returned only when delete throws; a delete that merely returns
						// false is not detected.
						return 271;
					}
					LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "配置文件信息不配置,ret: " + iRet + " path:" + strFilePath);
				}
			} else {
				try {
					mDescFile.delete();
					ismLoadConfig = false;
				} catch (Exception e) {
					return 271;
				}
			}
		}
		return iRet;
	}

	/**
	 * 检测模块升级，返回0表示检测通过，其他值为错误码
	 * 
	 * @param moduleName
	 *            模块名
	 * @param moduleVersion
	 *            版本名
	 * @param fileNames
	 *            文件名列表
	 */
	public int CheckModuleIsUpdate(String moduleName, String moduleVersion,
			String[] fileNames) {
		int iRet = 0;
		lock.lock();// 加锁
		try {

		// Without a loaded descriptor no comparison is made and every module is recorded and
		// queued.
		if (ismLoadConfig) {// 配置文件读取成功
			iRet = this.CheckModule(moduleName, moduleVersion, fileNames);
			// 281 drops the cached entry so the module is fetched again; it then falls through and
			// is queued like 0 and 283, while every other code returns early without queueing.
			if (281 == iRet) {
				mLoadConfig.getLocalConfigDesc().getModuleDescMap().remove(moduleName);
			}
			if (iRet != 0
					&& iRet != 283) {
				if (281 != iRet) {
					// The finally block below releases the lock on this early return.
					return iRet;
				}
			}
		}

		// Replaces any record for this module name with a fresh, unfinished entry, even when the
		// check returned 0.
		AddFileDescInfo(moduleName, moduleVersion, fileNames);
		// 保存信息
		AddUpdateInfo(moduleName, moduleVersion);
		} finally {
			lock.unlock();
		}

		// 唤醒cgi线程
		long curtime = System.currentTimeMillis();
		LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "开始时间：" + curtime);
		try {
			this.mUpdateAssembly.lock.lock();
			isAddCGI = true;
			// If the request thread is waiting, the flag is cleared and the thread notified under
			// mLockAssemblyThread; otherwise the flag stays true. Exceptions here are swallowed.
			if (this.mUpdateAssembly.isWait) {
				LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "cgi线程为wait状态，唤醒线程");
				isAddCGI = false;
				synchronized (this.mUpdateAssembly.mLockAssemblyThread) {
					this.mUpdateAssembly.isWait = false;
					this.mUpdateAssembly.mLockAssemblyThread.notify();
				}
			}
		} catch (Exception e) {
		} finally {
			mUpdateAssembly.lock.unlock();
		}
		LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
				"耗时时间：" + (System.currentTimeMillis() - curtime));

		// The check's code is returned even though the module was queued, e.g. 283 for a module
		// never cached.
		return iRet;
	}

	/**
	 * 当模块未缓存到本地,或模块需要升级时，添加文件相应信息 数据写入m_LoadConfig内部配置信息
	 * 
	 * @param moduleName
	 * @param moduleVersion
	 * @param fileName
	 */
	private int AddFileDescInfo(String moduleName, String moduleVersion,
			String[] fileName) {
		int iRet = 0;
		LocalInfoRecord info = new LocalInfoRecord();
		info.setModuleNameString(moduleName);
		info.setModuleVersionString(moduleVersion);
		info.setModuleSize(0);
		info.setIsUpdateOver(false);
		// The type is always 1, so the file map below is always built.
		info.setFileType(1);
		info.setFileNumber(fileName.length);
		if (info.getFileType() ==1) {// 判断文件类型
			// 根据文件类型，选择数据添加的位置
			Map<String , LocalFileInfo> fileinfos = new HashMap<String, LocalFileInfo>();// 创建MAP存放filenames对应详细信息
			for (int i = 0; i < fileName.length; i++) {// 遍历文件名
				LocalFileInfo moduleinfo = new LocalFileInfo();// 创建对象
				moduleinfo.setFileNamesString(fileName[i]);
				moduleinfo.setFileVersionString(moduleVersion);
				// Duplicate names collapse into one entry while the file count keeps the array
				// length: {"a","a"} gives a count of 2 and one entry.
				fileinfos.put(fileName[i], moduleinfo);
			}
			info.setFileInfosMap(fileinfos);// 封装fileinfo对象
		}
		mLoadConfig.getLocalInfoRecordMap().put(moduleName, info);
		return iRet;
	}

	/**
	 * 添加数据信息
	 * 
	 * @param moduleName
	 * @param moduleVersion
	 */
	private void AddUpdateInfo(String moduleName, String moduleVersion) {
		// A name already queued is skipped even if the version differs, so the first queued
		// version wins.
		for (int pos = 0; pos < this.mlistInfo.getModuleInfos().size(); pos++) {// 遍历列表查看模块重名情况
			if (moduleName
					.equals(this.mlistInfo.getModuleInfos().get(pos)
							.getModuleNameString())) {
				LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "模块名已存在队列中，忽略 " + moduleName);
				return;
			}
		}
		ModuleInfo mInfo = new ModuleInfo();
		mInfo.setModuleNameString(moduleName);
		mInfo.setModuleVersionString(moduleVersion);
		mlistInfo.addModuleInfos(mInfo);
	}

	/**
	 * 比较模块版本号，文件名，文件版本号信息
	 * 
	 * @param moduleNameString
	 * @param moduleVersionString
	 * @param fileNameString
	 */
	private int CheckModule(String moduleNameString,
			String moduleVersionString, String[] fileNameString) {
		int iRet = 0;
		// 查找远程模块的信息
		if (this.mLoadConfig.getLocalConfigDesc() == null) {
			iRet = 287;
			return iRet;
		}
		String strBuffer = "";
		Map<String, LocalInfoRecord> localfiledesc = this.mLoadConfig
				.getLocalConfigDesc().getModuleDescMap();
		// An empty cache map returns 283, like a module that was never cached, so it is queued.
		if (localfiledesc.size() <= 0) {
			iRet = 283;
			return iRet;
		}
		LocalInfoRecord localfiledescbuffer = localfiledesc
				.get(moduleNameString);
		if (null == localfiledescbuffer) {
			return 283;
		}
		Map<String, LocalFileInfo> currentfileinfodescbuffer = localfiledescbuffer
				.getFileInfosMap();
		// A null or empty file list gives 281, which makes the caller drop the cached entry.
		if (null == fileNameString || fileNameString.length <= 0) {
			return 281;

		}
		// 遍历 fileNameString，判断文件信息
		for (String fileName : fileNameString) {
			strBuffer = fileName;
			LocalFileInfo fileinfobuffer = currentfileinfodescbuffer
					.get(strBuffer);
			// Any requested file absent from the cached record gives 281.
			if (null == fileinfobuffer) {
				return 281;// 特殊情况，文件在缓存过程中遭到破坏。
			}
		}

		// On a version mismatch the cached folder is renamed rather than fetched again. replace
		// swaps every occurrence of the old version in the relative path: "player_1.0/" with new
		// version "1.1" becomes "player_1.1/".
		if (!moduleVersionString.equals(localfiledescbuffer
				.getModuleVersionString())) {
			String newPath = localfiledescbuffer.getRelativePathString()
					.replace(localfiledescbuffer.getModuleVersionString(),
							moduleVersionString);
			String currentVersion = localfiledescbuffer
					.getModuleVersionString();
			String currentpath = this.mLoadConfig.getLocalInfo()
					.getFileStoragePathString()
					+ localfiledescbuffer.getRelativePathString();
			String modifypath = this.mLoadConfig.getLocalInfo()
					.getFileStoragePathString()
					+ newPath;
			File file = new File(currentpath);
			// A missing folder gives 281, so the entry is dropped and the module queued for
			// download.
			if (!file.isDirectory()) {
				return 281;
			} else {
				// A failed rename is treated like a broken cache; the record is only updated to
				// the new path once the folder has moved.
				if (!file.renameTo(new File(modifypath))) {
					return 281;
				}
			}

			localfiledescbuffer.setRelativePathString(newPath);
			localfiledescbuffer.setModuleVersionString(moduleVersionString);
			for (String fileName : fileNameString) {
				LocalFileInfo fileinfobuffer = currentfileinfodescbuffer
						.get(fileName);
				if (fileinfobuffer == null) {
					continue;
				}
				fileinfobuffer.setFileVersionString(moduleVersionString);
				

			}
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "模块名："
					+ localfiledescbuffer.getModuleNameString() + "； 错误版本号："
					+ currentVersion + "； 新版本号："
					+ localfiledescbuffer.getModuleVersionString());
			// The write is retried once and its result becomes the return value, so a failed write
			// makes the caller return early without queueing.
			iRet = this.mLoadConfig.WriteConfigFile(this.mLoadConfig
					.getLocalInfo().getFileStoragePathString()
					+ "fileDesc.dat");
			if (iRet != 0) {
				iRet = this.mLoadConfig.WriteConfigFile(this.mLoadConfig
						.getLocalInfo().getFileStoragePathString()
						+ "fileDesc.dat");
			}
			// Reported with 285 after every successful rename, whatever the write returned.
			ReportInfoFactory.getReportInfo().Report(
					285,
					2, 1, 0,
					currentVersion,
					localfiledescbuffer.getModuleVersionString(),
					localfiledescbuffer.getModuleNameString(), 0);
		}
		// Matching versions fall through and return 0.
		return iRet;
	}

	/**
	 * 获取模块存储路径
	 * 
	 * @param moduleNameString
	 * @param fileNames
	 * @return 返回模块存储路径，若模块未缓存完成或文件缺失则返回""
	 */
	public String GetLocalModulePath(String moduleNameString,
			List<String> fileNames) {
		// Empty name, null or empty file list, or no loaded descriptor all give "".
		if (TextUtils.isEmpty(moduleNameString) || fileNames == null
				|| !(fileNames.size() > 0) || mLoadConfig.getLocalConfigDesc() == null) {// 模块信息为空，返回""
			return "";
		}
		String modulepath = "";
		Map<String, LocalInfoRecord> moduleList = this.mLoadConfig
				.getLocalConfigDesc().getModuleDescMap();// 查看模块缓存Map中是否存在请求的模块
		if (moduleList.size() <= 0) {
			return "";
		}
		LocalInfoRecord localfiledesc = moduleList.get(moduleNameString);
		if (localfiledesc == null || moduleNameString == null || fileNames == null
				|| fileNames.size() <= 0) {
			return "";
		}
		// Only modules marked finished are served, so a module still downloading gives "".
		if (localfiledesc.getIsUpdateOver() == false) {// 检查模块是否缓存成功
			return "";
		}
		modulepath = this.mLoadConfig.getLocalInfo()
				.getFileStoragePathString() + localfiledesc.getRelativePathString();
		File mfile = new File(modulepath);
		if (!(mfile.isDirectory()) || mfile.exists() == false) {
			return "";
		}
		// Every listed name must exist as a regular file; the first miss returns "".
		for (int i = 0; i < fileNames.size(); i++) {
			File filebuffer = null;
			// Adds a separator only when the module path lacks one; the returned module path
			// itself is left as stored.
			if (modulepath.endsWith(File.separator)) {
				filebuffer = new File(modulepath + fileNames.get(i));
			} else {
				filebuffer = new File(modulepath + File.separator
						+ fileNames.get(i));
			}
			if (!(filebuffer.exists())) {
				return "";
			}
			if (!(filebuffer.isFile())) {
				return "";
			}
		}
		return modulepath;
	}
	/**
	 * 获取文件存储路径
	 * 
	 * @param moduleNameString
	 * @param fileName
	 * @return 返回文件存储路径，若模块未缓存完成或文件不存在则返回""
	 */
	public String GetLocalFilePath(String moduleNameString,
			String fileName) {
		// Empty module or file name, or no loaded descriptor, gives "".
		if (TextUtils.isEmpty(moduleNameString) || TextUtils.isEmpty(fileName)
				|| mLoadConfig.getLocalConfigDesc() == null) {// 模块信息为空，返回""
			return "";
		}
		String filePath = "";
		Map<String, LocalInfoRecord> moduleList = this.mLoadConfig
				.getLocalConfigDesc().getModuleDescMap();// 查看模块缓存Map中是否存在请求的模块
		LocalInfoRecord localfiledesc = moduleList.get(moduleNameString);
		if (localfiledesc == null) {
			return "";
		}
		if (localfiledesc.getIsUpdateOver() == false) {// 检查模块是否缓存成功
			return "";
		}
		String modulepath = this.mLoadConfig.getLocalInfo()
				.getFileStoragePathString() + localfiledesc.getRelativePathString();
		File mfile = new File(modulepath);
		if (!(mfile.isDirectory()) || mfile.exists() == false) {
			return "";
		}
		
			File filebuffer = null;
			if (modulepath.endsWith(File.separator)) {
				// Unlike GetLocalModulePath, returns the full file path, not the folder.
				filePath = modulepath + fileName;
				filebuffer = new File(filePath);
			} else {
				filePath = modulepath + File.separator
						+ fileName;
				filebuffer = new File(filePath);
			}
			if (!(filebuffer.exists())) {
				return "";
			}
			if (!(filebuffer.isFile())) {
				return "";
			}
		return filePath;
	}

	/**
	 * 删除模块配置信息
	 * 
	 * @param moduleNameString
	 *            表示模块名
	 */
	public void DeleteModuleInfo(String moduleNameString) {
		// Removal is left entirely to LoadConfig.
		this.mLoadConfig.DeleteModuleInfo(moduleNameString);
	}

	/**
	 * 设置网络状态，当前不做处理，始终返回true
	 * 
	 * @param iNetWork
	 */
	public boolean SetUseNetWork(int iNetWork) {
		// The argument is ignored.
		return true;
	}

	/**
	 * 模块升级关闭，写回配置文件
	 * 
	 * @return 始终返回0
	 */
	public int CloseUpdateModule() {
		// The write result is ignored, so 0 is returned even when saving fails.
		this.mLoadConfig.WriteConfigFile(this.mLoadConfig
				.getLocalInfo().getFileStoragePathString()
				+ "fileDesc.dat");
		return 0;
	}

	/**
	 * Returns the current flag value.
	 */
	public boolean isAddCgi() {
		boolean isflag = false;
		if (isAddCGI == true) {
			isflag = isAddCGI;
		}
		return isflag;
	}

	public void setAddCGI(boolean isAddCGI) {
		this.isAddCGI = isAddCGI;
	}

	public LoadConfig getLoadConfig() {
		return mLoadConfig;
	}

	public UpdateRev getmUpdateRev() {
		return mUpdateRev;
	}

	public UpdateAssembly getmUpdateAssembly() {
		return mUpdateAssembly;
	}

	/**
	 * Fills app and SDK version fields from the installed app; any Throwable is logged so
	 * initialisation carries on without them.
	 */
	private void SetLocalInfo() {
		LocalInfo mlocalInfo = SystemLoadFactory.getSystemLoad().getCheckFile()
				.getLoadConfig().getLocalInfo();
		if (mlocalInfo == null) {
			return;
		}
		if (mContext == null) {
			return;
		}
		try {
			String tempVersion =  VcSystemInfo.getAppVersionName(mContext);
			mlocalInfo.setAppVersionNameString(Utils.getAppVersion(tempVersion));
			// The code and build fields are both set from the build number of the same version
			// name.
			mlocalInfo.setAppVersionCodeString(String.valueOf(Utils.getBuildNumber(tempVersion)));
			mlocalInfo.setAppVersionBuildString(String.valueOf(Utils.getBuildNumber(tempVersion)));
			mlocalInfo.setSdkVersionString(PlayerStrategy.getPlayerVersion());
		} catch (Throwable e) {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "初始化本地信息失败：" + e.toString());
		}
	}

}
