package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.qqlive.mediaplayer.config.ConfigStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Locale;

/**
 * Device, network and app facts for the player, the reports and the config requests. Every
 * getter is guarded: a missing permission, file or service gives a neutral value ("", 0 or
 * false) instead of an exception. Values that cannot change while the process runs (CPU facts,
 * player level) are read once and cached.
 */
@SuppressWarnings("deprecation")
public class VcSystemInfo {
	private static final String FILE_NAME = "VcSystemInfo.java";
	private static final String TAG = "MediaPlayerMgr";

	// getCpuArchitecture values
	private static final int CPU_UNKNOWN = 0;
	private static final int CPU_X86 = 1;
	private static final int CPU_MIPS = 2;
	private static final int CPU_ARMV5 = 3;
	private static final int CPU_ARMV6 = 4;
	private static final int CPU_ARMV7 = 5;
	private static final int CPU_ARMV7_NEON = 6;
	private static final int CPU_ARM64 = 7;

	// getNetWorkType values
	private static final int NET_NONE = 0;
	private static final int NET_WIFI = 1;
	private static final int NET_MOBILE_GPRS = 2;
	private static final int NET_MOBILE_EDGE = 3;
	private static final int NET_MOBILE_OTHER = 4;
	private static final int NET_OTHER = 5;

	// getNetworkClass values
	private static final int NET_CLASS_UNKNOWN = 0;
	private static final int NET_CLASS_WIFI = 1;
	private static final int NET_CLASS_2G = 2;
	private static final int NET_CLASS_3G = 3;
	private static final int NET_CLASS_4G = 4;

	private static final String CPU_DIR = "/sys/devices/system/cpu/";
	private static final String GUID_PREFS = "_SysInfo";
	private static final String GUID_KEY = "guid";
	private static final String MARKET_ID_META = "market_id";

	/**
	 * -1 means not computed yet. These caches are read and written only in synchronized static
	 * getters, under the class lock.
	 */
	private static int sCpuArch = -1;
	private static int sNumCores = -1;
	private static long sMaxCpuFreq = -1;
	private static String sCpuHardwareName = null;
	private static int sPlayerLevel = -1;

	// readUsage state: the previous /proc/stat sample of this instance
	private long mLastTotal = 0;
	private long mLastIdle = 0;
	private boolean mHasLast = false;

	public VcSystemInfo() {
		// If /proc/stat is unreadable here, the first successful readUsage returns 0 and only
		// stores its sample.
		long[] times = parseCpuTimes(readCpuStatLine());
		if (times != null) {
			mLastTotal = times[0];
			mLastIdle = times[1];
			mHasLast = true;
		}
	}

	/**
	 * Whole-system CPU usage in percent (0-100) since the previous call, or since construction
	 * for the first call. 0 when /proc/stat cannot be read.
	 */
	public synchronized float readUsage() {
		long[] times = parseCpuTimes(readCpuStatLine());
		if (times == null) {
			return 0f;
		}
		float usage = 0f;
		if (mHasLast) {
			long total = times[0] - mLastTotal;
			long idle = times[1] - mLastIdle;
			// Rejects samples with no elapsed time or inconsistent counters. A total delta of 400
			// with idle 300 gives 25%.
			if (total > 0 && idle >= 0 && idle <= total) {
				usage = (total - idle) * 100f / total;
			}
		}
		// The baseline moves even when 0 was returned, so the next call measures from this sample.
		mLastTotal = times[0];
		mLastIdle = times[1];
		mHasLast = true;
		return usage;
	}

	/**
	 * CPU usage in percent between two samples of the aggregate "cpu" line of /proc/stat
	 * (e.g. "cpu  4705 356 584 3699 23 23 0 0 0 0"). 0 when either sample is missing or
	 * malformed, or when no time passed between them.
	 */
	public static long getSystemCpuUsage(String startStat, String endStat) {
		long[] start = parseCpuTimes(startStat);
		long[] end = parseCpuTimes(endStat);
		if (start == null || end == null) {
			return 0;
		}
		// "cpu 100 0 100 800" then "cpu 200 0 200 1400" gives total 800, idle 600, usage 25.
		// Integer division truncates.
		long total = end[0] - start[0];
		long idle = end[1] - start[1];
		if (total <= 0 || idle < 0 || idle > total) {
			return 0;
		}
		return (total - idle) * 100 / total;
	}

	/**
	 * 1 x86 (32 or 64 bit), 2 MIPS, 3 ARMv5, 4 ARMv6, 5 ARMv7 without NEON, 6 ARMv7 with NEON,
	 * 7 ARM64 (always has NEON/ASIMD), 0 unknown. Taken from the primary ABI of the device, refined
	 * with /proc/cpuinfo for 32-bit ARM.
	 */
	public static synchronized int getCpuArchitecture() {
		// Cached once computed, including CPU_UNKNOWN after a failure.
		if (sCpuArch >= 0) {
			return sCpuArch;
		}
		int arch = CPU_UNKNOWN;
		try {
			// Prefix tests: "x86" also covers x86_64. arm64 and armeabi-v7a must be tested before
			// the plain "arm" prefix.
			String abi = getPrimaryAbi().toLowerCase(Locale.US);
			if (abi.startsWith("x86")) {
				arch = CPU_X86;
			} else if (abi.startsWith("mips")) {
				arch = CPU_MIPS;
			} else if (abi.startsWith("arm64") || abi.startsWith("aarch64")) {
				arch = CPU_ARM64;
			} else if (abi.startsWith("armeabi-v7a")) {
				// A v7a ABI assumes NEON when the Features line is unreadable. The older ABIs
				// assume it is absent.
				arch = hasNeon(true) ? CPU_ARMV7_NEON : CPU_ARMV7;
			} else if (abi.startsWith("arm")) {
				String cpuArch = readCpuInfoValue("CPU architecture");
				// "8" (a 64-bit core running a 32-bit ABI) is treated as ARMv7. An empty or
				// unreadable value ends as ARMv5.
				if (cpuArch.startsWith("8") || cpuArch.startsWith("7")) {
					arch = hasNeon(false) ? CPU_ARMV7_NEON : CPU_ARMV7;
				} else if (cpuArch.startsWith("6")) {
					arch = CPU_ARMV6;
				} else {
					arch = CPU_ARMV5;
				}
			}
		} catch (Throwable t) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "getCpuArchitecture failed: " + t.toString());
		}
		sCpuArch = arch;
		return arch;
	}

	public static int getOsVerInt() {
		return Build.VERSION.SDK_INT;
	}

	public static String getOsVersion() {
		return nonNull(Build.VERSION.RELEASE);
	}

	public static String getDeviceNameForConfigSystem() {
		return nonNull(Build.MODEL);
	}

	/**
	 * The build id of the installed ROM (Build.DISPLAY).
	 */
	public static String getRomInfo() {
		return nonNull(Build.DISPLAY);
	}

	/**
	 * The "Hardware" line of /proc/cpuinfo (falling back to "model name", "Processor" and then
	 * Build.HARDWARE).
	 */
	public static synchronized String getCpuHarewareName() {
		if (sCpuHardwareName != null) {
			return sCpuHardwareName;
		}
		String name = readCpuInfoValue("Hardware");
		if (TextUtils.isEmpty(name)) {
			name = readCpuInfoValue("model name");
		}
		if (TextUtils.isEmpty(name)) {
			name = readCpuInfoValue("Processor");
		}
		if (TextUtils.isEmpty(name)) {
			name = nonNull(Build.HARDWARE);
		}
		// An empty result is cached too, so /proc/cpuinfo is read once.
		sCpuHardwareName = name;
		return name;
	}

	/**
	 * Number of CPU cores present, online or not (cpuN entries under /sys/devices/system/cpu),
	 * falling back to the processors available to the VM.
	 */
	public static synchronized int getNumCores() {
		// After the fallback the count is at least 1, so the result is always cached.
		if (sNumCores > 0) {
			return sNumCores;
		}
		int cores = 0;
		try {
			File[] files = new File(CPU_DIR).listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Matches cpu0, cpu12 and so on, but not the cpufreq or cpuidle entries in the
					// same directory.
					if (files[i].getName().matches("cpu[0-9]+")) {
						cores++;
					}
				}
			}
		} catch (Throwable t) {
			cores = 0;
		}
		if (cores <= 0) {
			cores = Runtime.getRuntime().availableProcessors();
		}
		sNumCores = cores;
		return cores;
	}

	/**
	 * Highest cpuinfo_max_freq among the cores, in kHz; 0 when not readable.
	 */
	public static synchronized long getMaxCpuFreq() {
		// 0 is cached too, so unreadable frequency files are not retried.
		if (sMaxCpuFreq >= 0) {
			return sMaxCpuFreq;
		}
		long max = 0;
		int cores = getNumCores();
		for (int i = 0; i < cores; i++) {
			// Assumes cores numbered cpu0..cpuN-1. A core whose file is missing or unreadable
			// reads 0 and does not raise the maximum.
			long freq = readLongFromFile(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq");
			if (freq > max) {
				max = freq;
			}
		}
		sMaxCpuFreq = max;
		return max;
	}

	/**
	 * Current frequency of the first core that reports one, in kHz; 0 when not readable.
	 */
	public static long getCurrentCpuFreq() {
		// Not cached, since the current frequency changes.
		int cores = getNumCores();
		for (int i = 0; i < cores; i++) {
			long freq = readLongFromFile(CPU_DIR + "cpu" + i + "/cpufreq/scaling_cur_freq");
			if (freq > 0) {
				return freq;
			}
		}
		return 0;
	}

	/**
	 * Decoding capability of the device: 3 up to 1080p, 2 up to 720p, 1 up to 480p. Derived from
	 * the CPU (NEON, core count, maximum frequency).
	 */
	public static synchronized int getPlayerLevel() {
		// The level is always 1 to 3, so this check keeps the first result.
		if (sPlayerLevel > 0) {
			return sPlayerLevel;
		}
		int level;
		int arch = getCpuArchitecture();
		int cores = getNumCores();
		long maxFreq = getMaxCpuFreq();
		// ARMv5, ARMv6 and ARMv7 without NEON get 1 whatever the cores and clock. Other
		// architectures, unknown included, are judged by cores and frequency.
		if (arch >= CPU_ARMV5 && arch < CPU_ARMV7_NEON) {
			level = 1;
		} else if (maxFreq <= 0) {
			// Without a frequency, only cores count: 4 or more give 3, 2 or 3 give 2.
			level = cores >= 4 ? 3 : (cores >= 2 ? 2 : 1);
		} else if (cores >= 4 && maxFreq >= 1500000L) {
			level = 3;
		} else if (cores >= 2 && maxFreq >= 1000000L) {
			level = 2;
		} else {
			level = 1;
		}
		sPlayerLevel = level;
		return level;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 0 no connection, 1 Wi-Fi, 2 mobile GPRS, 3 mobile EDGE, 4 other mobile, 5 other connection
	 * (e.g. Ethernet).
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A connection still being set up counts as none.
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI) {
			return NET_WIFI;
		}
		if (isMobileType(type)) {
			int subtype = info.getSubtype();
			if (subtype == TelephonyManager.NETWORK_TYPE_GPRS) {
				return NET_MOBILE_GPRS;
			} else if (subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
				return NET_MOBILE_EDGE;
			}
			// Every other mobile subtype, unknown included, gives 4.
			return NET_MOBILE_OTHER;
		}
		return NET_OTHER;
	}

	/**
	 * 1 Wi-Fi, 2 2G, 3 3G, 4 4G or newer, 0 no connection or unknown.
	 */
	public static int getNetworkClass(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NET_CLASS_UNKNOWN;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI) {
			return NET_CLASS_WIFI;
		}
		// Unlike getNetWorkType, which gives 5, other connection types such as Ethernet are
		// unknown here.
		if (!isMobileType(type)) {
			return NET_CLASS_UNKNOWN;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return NET_CLASS_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return NET_CLASS_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		// IWLAN is counted with 4G, and NR falls in the same "4G or newer" class.
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case TelephonyManager.NETWORK_TYPE_NR:
			return NET_CLASS_4G;
		default:
			return NET_CLASS_UNKNOWN;
		}
	}

	/**
	 * Access point of the active connection: "wifi", the APN name for mobile data (e.g. "cmnet"),
	 * the connection type name otherwise, "" without a connection.
	 */
	public static String GetNetAP(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		try {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			String ap = null;
			if (isMobileType(info.getType())) {
				// For mobile data the extra info holds the APN name. Otherwise the subtype name
				// ("LTE") and then the type name ("MOBILE") are used, lowercased.
				ap = info.getExtraInfo();
				if (TextUtils.isEmpty(ap)) {
					ap = info.getSubtypeName();
				}
			}
			if (TextUtils.isEmpty(ap)) {
				ap = info.getTypeName();
			}
			return nonNull(ap).toLowerCase(Locale.US);
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * Signal strength of the connected Wi-Fi in percent (0-100); 0 when not on Wi-Fi.
	 */
	public static int getWifiNetStrength(Context context) {
		// Only the active Wi-Fi connection counts; a Wi-Fi radio that is on but not active gives
		// 0.
		if (getNetWorkType(context) != NET_WIFI) {
			return 0;
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi == null) {
				return 0;
			}
			WifiInfo info = wifi.getConnectionInfo();
			if (info == null) {
				return 0;
			}
			// Splitting the RSSI range into 101 levels yields 0-100 directly.
			return WifiManager.calculateSignalLevel(info.getRssi(), 101);
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * Needs READ_PHONE_STATE; on recent systems the IMEI is not readable by apps and "" results.
	 */
	public static String getDeviceIMEI(Context context) {
		try {
			TelephonyManager tm = getTelephonyManager(context);
			return tm == null ? "" : nonNull(tm.getDeviceId());
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * Needs READ_PHONE_STATE; "" when not permitted or no SIM.
	 */
	public static String getDeviceIMSI(Context context) {
		try {
			TelephonyManager tm = getTelephonyManager(context);
			return tm == null ? "" : nonNull(tm.getSubscriberId());
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * Wi-Fi MAC address as "xx:xx:xx:xx:xx:xx"; "" when the system hides it.
	 */
	public static String getDeviceMacAddr(Context context) {
		try {
			// wlan0 is read first. Its address may be null when the interface is down or hidden.
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			if (wlan != null) {
				byte[] addr = wlan.getHardwareAddress();
				if (addr != null && addr.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < addr.length; i++) {
						if (i > 0) {
							sb.append(':');
						}
						// The mask gives 0-255, so each byte prints as exactly two hex digits.
						sb.append(String.format(Locale.US, "%02x", addr[i] & 0xff));
					}
					return sb.toString();
				}
			}
		} catch (Throwable t) {
			// fall back to WifiManager
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			// This fixed value is treated like no address.
			if (mac == null || "02:00:00:00:00:00".equals(mac)) {
				return "";
			}
			// Lowercased to match the format of the wlan0 branch.
			return mac.toLowerCase(Locale.US);
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * Settings.Secure.ANDROID_ID; "" when unavailable.
	 */
	public static String getDeviceID(Context context) {
		try {
			return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * Mobile country code of the registered network (or SIM, or configuration); 0 when unknown.
	 */
	public static int getMCC(Context context) {
		String operator = getOperator(context);
		// The operator is MCC followed by MNC: "310260" gives MCC 310.
		if (operator.length() >= 3) {
			try {
				return Integer.parseInt(operator.substring(0, 3));
			} catch (NumberFormatException e) {
				// fall through to the configuration
			}
		}
		// Configuration.mcc is 0 when undefined.
		Configuration config = getConfiguration(context);
		return config == null ? 0 : config.mcc;
	}

	/**
	 * Mobile network code of the registered network (or SIM, or configuration); 0 when unknown.
	 */
	public static int getMNC(Context context) {
		String operator = getOperator(context);
		// At least one MNC digit must follow the MCC. Leading zeros are lost: "20801" gives 1.
		if (operator.length() > 3) {
			try {
				return Integer.parseInt(operator.substring(3));
			} catch (NumberFormatException e) {
				// fall through to the configuration
			}
		}
		Configuration config = getConfiguration(context);
		return config == null ? 0 : config.mnc;
	}

	public static int getScreenWidth(Context context) {
		// widthPixels and heightPixels follow the current orientation, so they swap on rotation.
		DisplayMetrics dm = getDisplayMetrics(context);
		return dm == null ? 0 : dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		return dm == null ? 0 : dm.heightPixels;
	}

	/**
	 * Distribution market of the host app: the integer meta-data "market_id" of its
	 * &lt;application&gt; element (an int or a numeric string); 0 when not set.
	 */
	public static int getMarketId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta == null || !meta.containsKey(MARKET_ID_META)) {
				return 0;
			}
			Object value = meta.get(MARKET_ID_META);
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
			// A numeric string such as " 12 " gives 12. A non-numeric value throws and yields 0,
			// and a float value is truncated.
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * First install time of the host app in ms since the epoch; 0 when unknown.
	 */
	public static long getAppInstallTime(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Stays the same across app updates.
			return pi.firstInstallTime;
		} catch (Throwable t) {
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return nonNull(pi.versionName);
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * versionCode of an installed package; 0 when it is not installed or not visible.
	 */
	public static int getAppVersionCode(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			return pi.versionCode;
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * The guid last given by the config server (see writeGuidToStorage); "" when none is stored.
	 */
	public static String getGuidFromStorage(Context context) {
		try {
			return nonNull(getGuidPrefs(context).getString(GUID_KEY, ""));
		} catch (Throwable t) {
			return "";
		}
	}

	public static void writeGuidToStorage(Context context, String guid) {
		try {
			// commit() writes to disk synchronously. A null guid is stored as "".
			getGuidPrefs(context).edit().putString(GUID_KEY, nonNull(guid)).commit();
		} catch (Throwable t) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "writeGuidToStorage failed: " + t.toString());
		}
	}

	private static SharedPreferences getGuidPrefs(Context context) {
		// The file name is derived from the package name. Changing GUID_PREFS loses every stored
		// guid.
		return ConfigStorage.getSharedPreferences(context, context.getPackageName() + GUID_PREFS,
				Context.MODE_PRIVATE);
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// null without a network or without ACCESS_NETWORK_STATE, so callers must handle null.
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Throwable t) {
			return null;
		}
	}

	private static boolean isMobileType(int type) {
		return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN
				|| type == ConnectivityManager.TYPE_MOBILE_HIPRI || type == ConnectivityManager.TYPE_MOBILE_MMS
				|| type == ConnectivityManager.TYPE_MOBILE_SUPL;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String getOperator(Context context) {
		try {
			TelephonyManager tm = getTelephonyManager(context);
			if (tm == null) {
				return "";
			}
			// Empty while not registered on a network, for example in airplane mode. The SIM's
			// operator is used then.
			String operator = tm.getNetworkOperator();
			if (TextUtils.isEmpty(operator)) {
				operator = tm.getSimOperator();
			}
			return nonNull(operator);
		} catch (Throwable t) {
			return "";
		}
	}

	private static Configuration getConfiguration(Context context) {
		try {
			return context.getResources().getConfiguration();
		} catch (Throwable t) {
			return null;
		}
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		try {
			return context.getResources().getDisplayMetrics();
		} catch (Throwable t) {
			return null;
		}
	}

	private static String getPrimaryAbi() {
		try {
			// The first supported ABI is the one the device prefers.
			String[] abis = Build.SUPPORTED_ABIS;
			if (abis != null && abis.length > 0 && abis[0] != null) {
				return abis[0];
			}
		} catch (Throwable t) {
			// field missing before API 21
		}
		return nonNull(Build.CPU_ABI);
	}

	/**
	 * NEON per the "Features" line of /proc/cpuinfo (arm64 kernels list it as "asimd"); when that
	 * line cannot be read, assumeIfUnknown is returned.
	 */
	private static boolean hasNeon(boolean assumeIfUnknown) {
		String features = readCpuInfoValue("Features");
		if (TextUtils.isEmpty(features)) {
			return assumeIfUnknown;
		}
		// Flags are matched as whole words, as in "vfpv3 neon vfpv4".
		String[] flags = features.toLowerCase(Locale.US).split("\\s+");
		for (int i = 0; i < flags.length; i++) {
			if ("neon".equals(flags[i]) || "asimd".equals(flags[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Value of the first "key : value" line of /proc/cpuinfo whose key matches (ignoring case);
	 * "" when absent or unreadable.
	 */
	private static String readCpuInfoValue(String key) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				// The first matching line wins. Entries repeated for later cores are not seen.
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
					return line.substring(colon + 1).trim();
				}
			}
		} catch (Throwable t) {
			// unreadable: neutral value
		} finally {
			closeQuietly(reader);
		}
		return "";
	}

	/**
	 * The aggregate "cpu" line of /proc/stat; null when unreadable (apps are denied access on
	 * Android 8 and later).
	 */
	private static String readCpuStatLine() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/stat"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The trailing space selects the aggregate line and skips the per-core lines
				// "cpu0", "cpu1", and so on.
				if (line.startsWith("cpu ")) {
					return line;
				}
			}
		} catch (Throwable t) {
			// unreadable: neutral value
		} finally {
			closeQuietly(reader);
		}
		return null;
	}

	/**
	 * {total, idle} jiffies of a /proc/stat cpu line (user nice system idle iowait irq softirq
	 * steal ...; idle includes iowait, guest time is already part of user); null if malformed.
	 */
	private static long[] parseCpuTimes(String statLine) {
		if (TextUtils.isEmpty(statLine)) {
			return null;
		}
		String[] tokens = statLine.trim().split("\\s+");
		// Lines with or without the leading "cpu" label are accepted.
		int first = tokens.length > 0 && tokens[0].startsWith("cpu") ? 1 : 0;
		// At least user, nice, system and idle are needed.
		if (tokens.length - first < 4) {
			return null;
		}
		long total = 0;
		long idle = 0;
		try {
			// At most eight fields, through steal, are summed. The guest fields after them are
			// already inside user. "cpu 4705 356 584 3699 23 23 0 0 0 0" gives total 9390 and idle
			// 3722.
			for (int i = first; i < tokens.length && i - first < 8; i++) {
				long value = Long.parseLong(tokens[i]);
				total += value;
				// Fields 3 and 4 are idle and iowait.
				if (i - first == 3 || i - first == 4) {
					idle += value;
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new long[] { total, idle };
	}

	private static long readLongFromFile(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			// An empty file gives 0, the same as an unreadable one.
			return line == null ? 0 : Long.parseLong(line.trim());
		} catch (Throwable t) {
			return 0;
		} finally {
			closeQuietly(reader);
		}
	}

	private static void closeQuietly(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
