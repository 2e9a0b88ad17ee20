/*
 * Maps native-library modules to their .so files and drives a system-load component that loads
 * those libraries and asks an update host for newer copies. A server JSON config sets the update,
 * load and report switches held in shared static state, then initUpdateLib stores the context,
 * builds the module map and initialises the loader with the internal directory and update host.
 * When that succeeds, a single update pass picks modules by OS level, CPU architecture and player
 * version. LoadLibrary and GetLocalFilePath use the loader when it is ready and loading is on, and
 * otherwise fall back to the plain native load or the app's lib directory.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.httpproxy.IDownloadFacade;
import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pi.android.FileSystem;

public class UpdateLibHelper {
	
	/**
	 * Tag passed as the first argument of every log call in this class.
	 */
	private static final String FILENAME = "UpdateLibHelper.java";

	// ndk统一的配置
	private static final String MODULEUPDATE_CONFIG = "moduleupdate_config";

	// so库自动升级开关
	public static final String LIB_AUTO_UPDATE_ENABLE = "lib_update_enalbe";

	// 加载升级后so库的开关
	public static final String SO_LOADLIBERARY_ENABLE = "so_loadLibrary_enable";

	// dex自动升级开关
	public static final String DEX_AUTO_UPDATE_ENBALE = "dex_update_enalbe";

	public static final String MODULE_NON_P2P = "nonp2p";
	// non-p2p 对应的lib列表
	public static final String LIB_NON_P2P_PROXY = "libnonp2pproxy.so";

	public static final String MODULE_NON_P2P_X86 = "nonp2p_x86";
	public static final String LIB_NON_P2P_PROXY_X86 = "libnonp2pproxy_x86.so";

	public static final String MODULE_NON_P2P_MIPS = "nonp2p_mips";
	public static final String LIB_NON_P2P_PROXY_MIPS = "libnonp2pproxy_mips.so";
	
	public static final String MODULE_P2P = "p2p";
	// p2p 对应的lib列表
	public static final String LIB_P2P_PROXY = "libp2pproxy.so";

	public static final String MODULE_P2P_X86 = "p2p_x86";
	public static final String LIB_P2P_PROXY_X86 = "libp2pproxy_x86.so";

	public static final String MODULE_P2P_MIPS = "p2p_mips";
	public static final String LIB_P2P_PROXY_MIPS = "libp2pproxy_mips.so";

	public static final String MODULE_WASABI = "wasabi";
	// wasabi对应的lib列表
	public static final String LIB_WASABI_JNI = "libWasabiJni.so";

	public static final String MODULE_CKEY = "ckey";
	public static final String LIB_C_KEY_GENERATATOR = "libckeygenerator.so";

	public static final String MODULE_CKEY_X86 = "ckey_x86";
	public static final String LIB_C_KEY_GENERATATOR_X86 = "libckeygenerator_x86.so";

	public static final String MODULE_CKEY_MIPS = "ckey_mips";
	public static final String LIB_C_KEY_GENERATATOR_MIPS = "libckeygenerator_mips.so";

	public static final String MODULE_LOG = "log";
	public static final String LIB_PI_LOG = "libpilog.so";

	public static final String MODULE_STATISTICS = "statistics";
	public static final String LIB_STA_JNI = "libsta_jni.so";

	public static final String MODULE_STATISTICS_X86 = "statistics_x86";
	public static final String LIB_STA_JNI_X86 = "libsta_jni_x86.so";

	public static final String MODULE_STATISTICS_MIPS = "statistics_mips";
	public static final String LIB_STA_JNI_MIPS = "libsta_jni_mips.so";

	public static final String MODULE_OMX_HW_DEC_9 = "omx_hw_dec_9";
	public static final String LIB_PLAYER_HW_DEC_9 = "libHWDec9.so";

	public static final String MODULE_OMX_HW_DEC_14 = "omx_hw_dec_14";
	public static final String LIB_PLAYER_HW_DEC_14 = "libHWDec14.so";

	public static final String MODULE_OMX_HW_DEC_16 = "omx_hw_dec_16";
	public static final String LIB_PLAYER_HW_DEC_16 = "libHWDec16.so";

	public static final String MODULE_OMX_HW_DEC_17 = "omx_hw_dec_17";
	public static final String LIB_PLAYER_HW_DEC_17 = "libHWDec17.so";

	public static final String MODULE_PLAYER_CORE_C = "player_core_c";
	public static final String LIB_PlAYER_CORE = "libPlayerCore.so";

	public static final String MODULE_PLAYER_CORE_NENO = "player_core_neon";
	public static final String LIB_PLAYER_CORE_NEON = "libPlayerCore_neon.so";
	public static final String LIB_TX_CODEC_NEON = "libTxCodec_neon.so";

	public static final String MODULE_PLAYER_CORE_X86 = "player_core_x86";
	public static final String LIB_PLAYER_CORE_X86 = "libPlayerCore_x86.so";
	public static final String LIB_TX_CODEC_X86 = "libTxCodec_x86.so";

	public static final String MODULE_PLAYER_CORE_MIPS = "player_core_mips";
	public static final String LIB_PLAYER_CORE_MIPS = "libPlayerCore_mips.so";
	public static final String LIB_TX_CODEC_MIPS = "libTxCodec_mips.so";

	public static final String LIB_TX_CODEC = "libTxCodec.so";

	/**
	 * Fallback versions sent to the update check when no real version is known; the x86 and MIPS
	 * player cores use their own variants and every other module uses the plain one.
	 */
	public static final String MODULE_DEFAULT_VERSION = "V0.0.0.0";
	public static final String MODULE_DEFAULT_VERSION_X86 = "V_X860.0.0.0";
	public static final String MODULE_DEFAULT_VERSION_MIPS = "V_MIPS0.0.0.0";

	/**
	 * Defaults to true. setServerConfig sets it from autoUpdateLib, and it gates every update
	 * check in this class as well as being handed to SetUpdateable.
	 */
	private static boolean checkUpdate = true;// 是否升级 控制开关
	/**
	 * When false, LoadLibrary and GetLocalFilePath bypass the loader, and the one-time update pass
	 * does not run.
	 */
	private static boolean soLoad = true;
	/**
	 * Read only when initUpdateLib runs its setup, so a value set by setServerConfig reaches the
	 * report component through the initUpdateLib call that follows it.
	 */
	private static int randomMTAReport = 0;// 随机MTA上报数 默认0

	/**
	 * Set to true when the network type is 1 during setup; nothing in this class sets it back to
	 * false.
	 */
	private static boolean isWifi = false;

	/**
	 * Replaced on every initUpdateLib call with a non-null context, even after isInit is set; the
	 * helper methods return early while it is null.
	 */
	private static Context mContext = null;
	/**
	 * Result of InitTSystemLoad. While false, every load and path lookup takes the fallback path,
	 * and both update helpers do nothing.
	 */
	private static boolean loadSuccess = false;

	/**
	 * Set only at the end of a completed update pass, so while update, Wi-Fi or load is off, each
	 * initUpdateLib call repeats the full setup.
	 */
	private static boolean isInit = false;// 保证升级检测只执行一次
	/**
	 * Filled by initModuleMap. Modules without an entry, such as ckey or log, never get an update
	 * check.
	 */
	private static HashMap<String, List<String>> mModuleMap = new HashMap<String, List<String>>();

	/**
	 * 服务配置
	 * 
	 * @param json
	 */
	public static void setServerConfig(String json) {
		// Any parse failure is logged and swallowed. Switches keep whatever values they already
		// had, and initUpdateLib still runs below.
		try {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "json:" + json);
			JSONObject jsonObj;

			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has(MODULEUPDATE_CONFIG)) {
				// The config entry is a string holding its own JSON, so it is parsed a second
				// time; when the key is absent, all three switches keep their previous values.
				String config = jsonObject.optString(MODULEUPDATE_CONFIG);
				jsonObj = new JSONObject(config);
				LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "json:" + config);
				// optInt yields 0 for a missing or non-numeric key, so only an explicit 1 turns a
				// switch on; for example, {"autoUpdateLib":2} turns automatic updates off.
				int autoUpdate = jsonObj.optInt("autoUpdateLib");
				if (1 == autoUpdate) {
					checkUpdate = true;
				} else {
					checkUpdate = false;
				}
				int autoLoad = jsonObj.optInt("autoLoadUpdateLib");
				if (1 == autoLoad) {
					soLoad = true;
				} else {
					soLoad = false;
				}
				randomMTAReport = jsonObj.optInt("randomMTAReport"); // MTA上报采样率
			}
		} catch (JSONException e) {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "设置下发配置错误：" + e.toString());
			e.printStackTrace();
		} catch (Throwable e) {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "设置下发配置错误：" + e.toString());
			e.printStackTrace();
		}

		// Runs even after a parse error, but the new switches only take effect if setup has not
		// finished, because initUpdateLib returns early once isInit is true.
		initUpdateLib(TencentVideo.getApplicationContext());
	}

	/**
	 * 初始化升级模块
	 * 
	 * @param context
	 */
	public static synchronized void initUpdateLib(Context context) {

		// A null context is refused before mContext is touched, so an earlier context stays in
		// use.
		if (null == context) {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
					"[initUpdateLib] context is null");
			return;
		}

		mContext = context;

		// The context is stored before this check, so later lookups use the newest context even
		// after setup has finished.
		if (isInit) {
			return;
		}

		long beginTime = 0;
		beginTime = System.currentTimeMillis();
		// Failures in the report component are ignored so they cannot stop the loader setup.
		try {
			ReportInfoFactory.getReportInfo().setContext(mContext);
			ReportInfoFactory.getReportInfo().setRandomMTAReport(randomMTAReport);
		} catch (Throwable e) {
		}
		// Rebuilt on each repeated setup; put replaces the earlier lists for the same module
		// names.
		initModuleMap();// ndk功能模块和其下的lib进行一个映射

		File filePath = FileSystem.getInternalDirectory(context);

		LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
				"升级模块 initModuleMap():耗时  :" + (System.currentTimeMillis() - beginTime));
		
		beginTime = System.currentTimeMillis();

		// Only type 1 counts as Wi-Fi, both here and in the two update helpers, which query the
		// network again on every call.
		int net = VcSystemInfo.getNetWorkType(mContext);
		// 1 表示wifi网络
		if (1 == net) {
			isWifi = true;
		}
		LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "soUpdate = " + checkUpdate
				+ "; isWifi = " + isWifi + "; soLoad = " + soLoad + "; app_id = " + AppKeyManager.getChannelId());
		// The switches are handed over before InitTSystemLoad runs, and a null internal directory
		// is passed on as a null path.
		SystemLoadFactory.getSystemLoad().SetUpdateable(checkUpdate, soLoad);

		boolean ret = SystemLoadFactory.getSystemLoad().InitTSystemLoad(
				filePath == null ? null : filePath.getAbsolutePath(), ConfigUrl.update_host, ConfigUrl.update_host_port,
				ConfigUrl.update_host, ConfigUrl.update_host_path, mContext);

		// Only a successful initialisation enables the loader paths and starts the update pass.
		if (!ret) {
			loadSuccess = false;
		} else {
			loadSuccess = true;

			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
					"升级模块 InitTSystemLoad():耗时  :" + (System.currentTimeMillis() - beginTime));

			// 检测地址上面是否有比本地更新的库文件
			CheckModuleIsUpdate();
		}
	}

	/**
	 * 该方法只检测升级，不会再次初始化TSystemLoad类。
	 */
	private static synchronized void CheckModuleIsUpdate() {

		// Once a full pass has run, later calls return without checking again.
		if(isInit){
			return;
		}
		
		// All three switches must hold; otherwise isInit stays false and the pass can run again on
		// a later initUpdateLib call.
		if (checkUpdate && isWifi && soLoad) {

			long beginTime = System.currentTimeMillis();

			// 升级对应手机配置的硬解码模块
			int version = VcSystemInfo.getOsVerInt();
			// Only OS levels 9, 14, 16 and 17 pick a hardware decoder module; any other level
			// picks none.
			if (version == 9) {
				moduleUpdateIfInExistence(MODULE_OMX_HW_DEC_9, "");
			} else if (version == 14) {
				moduleUpdateIfInExistence(MODULE_OMX_HW_DEC_14, "");
			} else if (version == 16) {
				moduleUpdateIfInExistence(MODULE_OMX_HW_DEC_16, "");
			} else if (version == 17) {
				moduleUpdateIfInExistence(MODULE_OMX_HW_DEC_17, "");
			}

			// 检测升级播放器的so库
			if (VcSystemInfo.getCpuArchitecture() == 1) {
				// Architecture code 1 selects the x86 core, 2 the MIPS core, 6 or above the NEON
				// core, and anything else the C core, each with its matching fallback version.
				moduleUpdateIfInExistence(MODULE_PLAYER_CORE_X86, MODULE_DEFAULT_VERSION_X86);
			} else if (VcSystemInfo.getCpuArchitecture() == 2) {
				moduleUpdateIfInExistence(MODULE_PLAYER_CORE_MIPS, MODULE_DEFAULT_VERSION_MIPS);
			} else if (VcSystemInfo.getCpuArchitecture() >= 6) {
				moduleUpdateIfInExistence(MODULE_PLAYER_CORE_NENO, MODULE_DEFAULT_VERSION);
			} else {
				moduleUpdateIfInExistence(MODULE_PLAYER_CORE_C, MODULE_DEFAULT_VERSION);
			}

			// 检测升级p2p模块
			moduleUpdateIfInExistence(MODULE_P2P, MODULE_DEFAULT_VERSION);

			// Parses the text after the last dot of the player version as an integer; for example,
			// "1.2.210" gives 210, which is below 211, so the non-P2P proxy is also checked, while
			// "1.2.215" skips it.
			String s1 = PlayerStrategy.getPlayerVersion().substring(
					PlayerStrategy.getPlayerVersion().lastIndexOf(".") + 1, PlayerStrategy.getPlayerVersion().length());
			int sdkver = Integer.parseInt(s1);
			if (sdkver < 211) {
				moduleUpdateIfInExistence(MODULE_NON_P2P, MODULE_DEFAULT_VERSION);
			}

			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
					"升级模块 moduleUpdateIfInExistence():耗时  :" + (System.currentTimeMillis() - beginTime));

			// Marks setup as finished only after every check above has been requested.
			isInit = true;
		}
	}

	/**
	 * Returns false for an empty module or file name. With a ready loader and loading on, the
	 * loader does the load; if it succeeds while updates are on and Wi-Fi was seen, the module's
	 * version is reported and an update check is requested. Otherwise the plain native load is
	 * used, and a failure is reported. Returns whether the library was loaded.
	 */
	public static boolean LoadLibrary(String moduleName, String fileName) {

		boolean ret = false;

		if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileName)) {
			return ret;
		}

		LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "[LoadLibrary] module = "
				+ moduleName + " fileName = " + fileName);

		if (loadSuccess && soLoad) {
			ret = SystemLoadFactory.getSystemLoad().LoadLibrary(moduleName, fileName);
			if (ret && checkUpdate && isWifi) {
				// 判断module在设备上存在时的自动升级
				updateIfModuleDelegate(moduleName, fileName);
			} else {
				LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", fileName
						+ "不需要做检测升级 。检测升级开关：" + checkUpdate + ", wifi:" + isWifi);
			}
		} else {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
					"[LoadLibrary] 模块升级未初始化,或者不load升级的模块 moduleName =" + moduleName + ", fileName =" + fileName
							+ ", soload:" + soLoad);

			// Fallback when the loader is not ready or loading is off: the library is loaded by
			// file name alone, and code 294 is reported with the module name if that fails.
			ret = SystemLoadFactory.getSystemLoad().NativeLoadLibrary(fileName);
			// 上报加载失败信息
			if (!ret) {
				ReportInfoFactory.getReportInfo().Report(294, 2, 3, 0, "", "", moduleName, 0);
			}
		}

		return ret;
	}

	/**
	 * 获取本地文件的路径
	 * 
	 * @param moduleName
	 *            待加载的模块名称
	 * @param fileName
	 *            待加载的文件的名称
	 * @return 返回本地文件的路径，不存在时返回空串
	 */
	public static String GetLocalFilePath(String moduleName, String fileName) {
		String strLocal = "";

		// Every failure path of this method returns the empty string, never null.
		if (null == mContext || TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileName)) {
			return strLocal;
		}

		// With the loader ready, the lookup is delegated to it; otherwise only the app's own lib
		// directory is searched.
		if (loadSuccess && soLoad) {
			strLocal = SystemLoadFactory.getSystemLoad().GetLocalFilePath(moduleName, fileName);
		} else {
			File filePath = FileSystem.getInternalDirectory(mContext);

			if (null == filePath) {
				return "";
			}

			// Swaps the last path component of the internal directory for "lib"; for example,
			// "/x/y/files" becomes "/x/y/lib", giving the candidate "/x/y/lib/libp2pproxy.so",
			// which is returned only if that file exists.
			String libFilePath = filePath.getPath().substring(0, filePath.getPath().lastIndexOf("/")) + "/"
					+ "lib";
			String localLibFileName = libFilePath + "/" + fileName;
			File libFile = new File(localLibFileName);
			if (!libFile.exists()) {
				return "";
			} else {
				strLocal = localLibFileName;
			}
		}

		return strLocal;
	}

	/**
	 * 模块/库文件的加载信息上报，并检测该模块是否需要升级
	 * 
	 * @param moduleName
	 * @param libName
	 */
	private static void updateIfModuleDelegate(String moduleName, String libName) {
		// 根据模块名和lib名获取对应库文件的版本号
		if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(libName)) {
			return;
		}

		// Stays empty for any module and library pair not matched below, and in that case nothing
		// is reported or checked.
		String version = "";
		String methodName = "";
		Class<?> clas = null;
		IDownloadFacade nonP2pDacade = null;
		// Both proxy facades are fetched by reflection through their static instance method on
		// every call; if a class is absent or the call fails, that facade stays null.
		try {
			methodName = "com.tencent.nonp2pproxy.DownloadFacade";
			clas = Class.forName(methodName);
			Method method = clas.getMethod("instance");
			nonP2pDacade = (IDownloadFacade) method.invoke(null);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		IDownloadFacade p2pDacade = null;
		try {
			methodName = "com.tencent.p2pproxy.DownloadFacade";
			clas = Class.forName(methodName);
			Method method = clas.getMethod("instance");
			p2pDacade = (IDownloadFacade) method.invoke(null);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		// Each matched pair reads its version from a facade or the native player and falls back to
		// a default version when the result is empty; a null facade leaves the version empty.
		try {
			// 代理层的升级则需要进行版本号的获取和上报
			if (MODULE_NON_P2P.equals(moduleName) && LIB_NON_P2P_PROXY.equals(libName)) {
				if (nonP2pDacade != null) {
					version = nonP2pDacade.getVersion();
					if (TextUtils.isEmpty(version)) {
						version = MODULE_DEFAULT_VERSION;
					}
				}
			} else if (MODULE_P2P.equals(moduleName) && LIB_P2P_PROXY.equals(libName)) {
				if (p2pDacade != null) {
					version = p2pDacade.getVersion();
					if (TextUtils.isEmpty(version)) {
						version = MODULE_DEFAULT_VERSION;
					}
				}
			} else if (MODULE_OMX_HW_DEC_9.equals(moduleName) && LIB_PLAYER_HW_DEC_9.equals(libName)) {
				version = PlayerNative.getPlayerHWDecVersion();
				if (TextUtils.isEmpty(version)) {
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_OMX_HW_DEC_14.equals(moduleName) && LIB_PLAYER_HW_DEC_14.equals(libName)) {
				version = PlayerNative.getPlayerHWDecVersion();
				if (TextUtils.isEmpty(version)) {
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_OMX_HW_DEC_16.equals(moduleName) && LIB_PLAYER_HW_DEC_16.equals(libName)) {
				version = PlayerNative.getPlayerHWDecVersion();
				if (TextUtils.isEmpty(version)) {
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_OMX_HW_DEC_17.equals(moduleName) && LIB_PLAYER_HW_DEC_17.equals(libName)) {
				version = PlayerNative.getPlayerHWDecVersion();
				if (TextUtils.isEmpty(version)) {
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_PLAYER_CORE_C.equals(moduleName) && LIB_PlAYER_CORE.equals(libName)) {
				version = PlayerNative.getPlayerVersion();
				if (TextUtils.isEmpty(version)) {
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_PLAYER_CORE_NENO.equals(moduleName)
					&& (LIB_PLAYER_CORE_NEON.equals(libName))) {
				version = PlayerNative.getPlayerVersion();
				if (TextUtils.isEmpty(version)) {
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_PLAYER_CORE_X86.equals(moduleName) && LIB_PLAYER_CORE_X86.equals(libName)) {
				version = PlayerNative.getPlayerVersion();
				if (TextUtils.isEmpty(version)) {
					version = MODULE_DEFAULT_VERSION_X86;
				}
			} else if (MODULE_PLAYER_CORE_MIPS.equals(moduleName) && LIB_PLAYER_CORE_MIPS.equals(libName)) {
				version = PlayerNative.getPlayerVersion();
				if (TextUtils.isEmpty(version)) {
					version = MODULE_DEFAULT_VERSION_MIPS;
				}
			}
		} catch (Throwable t) {
			// Any failure while reading a version ends the method without reporting anything.
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
					"[updateIfModuleDelegate] moduleName =" + moduleName + ", 错误：" + t.toString());
			return;
		}

		// Code 20480 reports the version of the library just loaded, and the update check then
		// sends that real version instead of a default.
		if (!TextUtils.isEmpty(version)) {
			// 20480:本地SO库文件的加载情况上报
			ReportInfoFactory.getReportInfo().Report(20480, 2, 3, 0, version, "", moduleName, 0);

			// 如果满足条件，则会进行升级操作
			moduleUpdateIfExistence(moduleName, version);
		}

	}

	/**
	 * 模块升级
	 * 
	 * @param module
	 *            模块名称
	 * @param version
	 *            模块版本号 （默认为V0.0.0.0）
	 */
	private static void moduleUpdateIfInExistence(String module, String version) {
		// Checks the loader result and the update switch itself rather than relying on its caller.
		if (!loadSuccess || !checkUpdate) {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
					"[initUpdateLib] loadSuccess is false");
			return;
		}

		if (null == mContext || TextUtils.isEmpty(module) || TextUtils.isEmpty(version)) {
			return;
		}

		int net = VcSystemInfo.getNetWorkType(mContext);
		if (1 == net) {
			List<String> libArryaList = getModuleList(module);
			// Modules without a mapped lib list are skipped. A non-empty local path means an
			// updated copy is already stored, so no check is requested.
			if (null != libArryaList && !libArryaList.isEmpty()) {
				// 先从本地取，如果取出不为空，则代表本地已经存在更新的库文件
				String updateFile = SystemLoadFactory.getSystemLoad().GetLocalModulePath(mContext, module,
						libArryaList);
				// 如果本地不存在更新的库文件，则检测升级
				if (TextUtils.isEmpty(updateFile) && libArryaList != null) {
					LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
							"[moduleUpdateIfInExistence] 检测升级 module = " + module + "version = " + version);
					// The list is copied into an array in map order; for example, the C core sends
					// libTxCodec.so before libPlayerCore.so.
					String[] libs = libArryaList.toArray(new String[0]);
					SystemLoadFactory.getSystemLoad().CheckModuleIsUpdate(module, version, libs);
				}
			}
		}
	}

	/**
	 * 模块升级
	 * 
	 * @param module
	 *            模块名称
	 * @param version
	 *            模块版本号 （设备上加载的库文件对应版本号）
	 */
	private static void moduleUpdateIfExistence(String module, String version) {
		// Unlike moduleUpdateIfInExistence, this method does not look for a stored updated copy;
		// it always requests a check with the loaded version while on Wi-Fi, provided the module
		// is mapped.
		if (!loadSuccess || !checkUpdate) {
			LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
					"[initUpdateLib] loadSuccess is false");
			return;
		}

		if (null == mContext || TextUtils.isEmpty(module) || TextUtils.isEmpty(version)) {
			return;
		}

		int net = VcSystemInfo.getNetWorkType(mContext);
		if (1 == net) {
			List<String> libArryaList = getModuleList(module);
			if (null != libArryaList) {
				LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate",
						"[moduleUpdateIfExistence] 检测升级 module = " + module + " version = " + version);
				String[] libs = libArryaList.toArray(new String[0]);
				SystemLoadFactory.getSystemLoad().CheckModuleIsUpdate(module, version, libs);
			}
		}
	}

	/**
	 * Builds one lib list per module. Eleven modules are mapped, each to one library, except the
	 * four player-core variants, which each list a core and a codec.
	 */
	private static void initModuleMap() {
		List<String> nonP2pArray = new ArrayList<String>();
		nonP2pArray.add(LIB_NON_P2P_PROXY);

		List<String> p2pArray = new ArrayList<String>();
		p2pArray.add(LIB_P2P_PROXY);

		List<String> OMX_HW_DEC_MODULE_9 = new ArrayList<String>();
		OMX_HW_DEC_MODULE_9.add(LIB_PLAYER_HW_DEC_9);
		List<String> OMX_HW_DEC_MODULE_14 = new ArrayList<String>();
		OMX_HW_DEC_MODULE_14.add(LIB_PLAYER_HW_DEC_14);
		List<String> OMX_HW_DEC_MODULE_16 = new ArrayList<String>();
		OMX_HW_DEC_MODULE_16.add(LIB_PLAYER_HW_DEC_16);
		List<String> OMX_HW_DEC_MODULE_17 = new ArrayList<String>();
		OMX_HW_DEC_MODULE_17.add(LIB_PLAYER_HW_DEC_17);

		List<String> PLAYER_CORE_ARM_VFPV4_ARRY = new ArrayList<String>();
		PLAYER_CORE_ARM_VFPV4_ARRY.add(LIB_PLAYER_CORE_NEON);
		PLAYER_CORE_ARM_VFPV4_ARRY.add(LIB_TX_CODEC_NEON);

		List<String> PLAYER_CORE_ARRY = new ArrayList<String>();
		// The C core lists the codec first, while the NEON, x86 and MIPS lists put the core first.
		PLAYER_CORE_ARRY.add(LIB_TX_CODEC);
		PLAYER_CORE_ARRY.add(LIB_PlAYER_CORE);

		List<String> WASABI_ARRY = new ArrayList<String>();
		WASABI_ARRY.add(LIB_WASABI_JNI);

		List<String> PLAYER_CORE_X86_ARRY = new ArrayList<String>();
		PLAYER_CORE_X86_ARRY.add(LIB_PLAYER_CORE_X86);
		PLAYER_CORE_X86_ARRY.add(LIB_TX_CODEC_X86);

		List<String> PLAYER_CORE_MIPS_ARRY = new ArrayList<String>();
		PLAYER_CORE_MIPS_ARRY.add(LIB_PLAYER_CORE_MIPS);
		PLAYER_CORE_MIPS_ARRY.add(LIB_TX_CODEC_MIPS);

		mModuleMap.put(MODULE_NON_P2P, nonP2pArray);
		mModuleMap.put(MODULE_P2P, p2pArray);
		mModuleMap.put(MODULE_OMX_HW_DEC_9, OMX_HW_DEC_MODULE_9);
		mModuleMap.put(MODULE_OMX_HW_DEC_14, OMX_HW_DEC_MODULE_14);
		mModuleMap.put(MODULE_OMX_HW_DEC_16, OMX_HW_DEC_MODULE_16);
		mModuleMap.put(MODULE_OMX_HW_DEC_17, OMX_HW_DEC_MODULE_17);
		mModuleMap.put(MODULE_PLAYER_CORE_NENO, PLAYER_CORE_ARM_VFPV4_ARRY);
		mModuleMap.put(MODULE_PLAYER_CORE_C, PLAYER_CORE_ARRY);
		mModuleMap.put(MODULE_WASABI, WASABI_ARRY);
		mModuleMap.put(MODULE_PLAYER_CORE_X86, PLAYER_CORE_X86_ARRY);
		mModuleMap.put(MODULE_PLAYER_CORE_MIPS, PLAYER_CORE_MIPS_ARRY);
	}

	/**
	 * Returns null for an empty name or an unmapped module, and both update helpers then skip that
	 * module.
	 */
	private static List<String> getModuleList(String module) {
		if (TextUtils.isEmpty(module)) {
			return null;
		}

		return mModuleMap.get(module);
	}
}
