package com.tencent.qqlive.mediaplayer.bullet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The danmaku module's device, file and unit helpers. init() must run before the configuration
 * (data.Config) is first read: its sizes come from the density and screen size kept here.
 */
public class utils {
	/**
	 * These defaults hold until init(): density 1, screen 0 x 0, no version.
	 */
	public static float currentDensity = 1.0f;
	public static int currentDeviceWidth = 0;
	public static int currentDeviceHeight = 0;
	public static String platformVersion = "";
	public static int appVersionbuildCode = 0;
	public static String appVersionName = "";

	public static void init(Context context) {
		DisplayMetrics metrics = getDeviceDisplayMetrics(context);
		currentDensity = metrics.density;
		currentDeviceWidth = metrics.widthPixels;
		currentDeviceHeight = metrics.heightPixels;
		platformVersion = "Android " + Build.VERSION.RELEASE;
		// A package lookup that fails leaves the version at 0 and "".
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionbuildCode = info.versionCode;
			appVersionName = info.versionName;
		} catch (Exception e) {
			// not installed as a package: no version
		}
	}

	public static DisplayMetrics getDeviceDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dpToPx(Context context, int dp) {
		// The density comes from the context's resources, not from the values init() keeps.
		return dip2px(getDeviceDisplayMetrics(context).density, dp);
	}

	public static int dip2px(float density, float dp) {
		// Positive values round to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5; 1
		// dp gives 2.
		return (int) (dp * density + 0.5f);
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** Seconds as m:ss. */
	public static String string2Time(long sec) {
		// Minutes do not wrap into hours: 125 gives "2:05", 3725 gives "62:05". Locale.US keeps
		// the digits ASCII.
		return String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
	}

	/** In KB. */
	public static long getMaxHeapSize() {
		return Runtime.getRuntime().maxMemory() / 1024;
	}

	/** The heap against a 64 MB one, between 0.5 and 2: scales the image caches. */
	public static float getHeapModulus() {
		// 128 MB of heap gives 2; 256 MB gives 4, clamped to 2; 24 MB gives 0.375, raised to 0.5.
		float modulus = Runtime.getRuntime().maxMemory() / (64f * 1024 * 1024);
		return Math.max(0.5f, Math.min(2f, modulus));
	}

	/** Download threads per processor. */
	public static int getProcessExcutorSizeByDevice() {
		// The same 2 on every device.
		return 2;
	}

	public static int getAppVersionCode() {
		return appVersionbuildCode;
	}

	private static Context context() {
		return TencentVideo.getApplicationContext();
	}

	public static SharedPreferences getAppSharedPreferences() {
		Context context = context();
		// Null while there is no application context.
		return context == null ? null : context.getSharedPreferences("bullet", Context.MODE_PRIVATE);
	}

	/** The folder, made if asked, with a separator at the end. */
	public static String getPath(String path, boolean create) {
		File dir = new File(path);
		// The path is returned whether or not the folder could be made.
		if (create && !dir.exists()) {
			dir.mkdirs();
		}
		// The separator is added only when missing: "a/b" and "a/b/" both give "a/b/".
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	public static String getInternalCachePath() {
		return context().getCacheDir().getAbsolutePath() + File.separator;
	}

	public static String getCommonRootDir() {
		return context().getFilesDir().getAbsolutePath();
	}

	public static long getFileSize(String path) {
		// File.length gives 0 for a missing file, lastModified gives 0, and delete gives false.
		return new File(path).length();
	}

	public static long getFileLastModified(String path) {
		return new File(path).lastModified();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Appends to out; a failed read can leave part of the file in it.
	 */
	public static boolean readFile(String path, ByteArrayOutputStream out) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
		}
	}

	public static boolean write2File(byte[] data, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			// Parent folders come first; a bare file name has no parent.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// An existing file is truncated and overwritten.
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// An error while closing is swallowed; the result stays that of the write.
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	public static Bitmap getBitmap(byte[] data) {
		// Null data gives null, as does data that is no picture.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** A local picture, halved until neither side is over the screen's longer side. */
	public static Bitmap decodeSampleFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, not the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// At least 1, so the loop ends even before init() has stored a screen size. Example: a
		// 4000 x 3000 picture on a 1920-wide screen goes 4000 > 1920, 2000 > 1920, 1000, giving
		// inSampleSize 4.
		int limit = Math.max(Math.max(currentDeviceWidth, currentDeviceHeight), 1);
		options.inSampleSize = 1;
		// Powers of two only, as the decoder keeps only powers of two. An unreadable file leaves
		// the size at -1, so the loop does not run and the second decode gives null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > limit) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** "" where the device withholds it (no phone, or no permission to read it). */
	public static String getDeviceIMEI() {
		// Without the phone permission or a context, the call throws a RuntimeException
		// (SecurityException, NullPointerException), which gives "".
		try {
			String imei = telephony().getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getDeviceIMSI() {
		try {
			String imsi = telephony().getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (RuntimeException e) {
			return "";
		}
	}
}
