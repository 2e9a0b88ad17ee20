/*
 * Reads and writes single configuration strings in Android SharedPreferences files, one file for
 * each kind of config, each named from the app's package name. Every access goes through
 * getSharedPreferences, which combines a fixed base mode with the caller's mode. Getters return
 * null when nothing is stored, and setters save with commit, which writes synchronously.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@SuppressWarnings("deprecation")
public class ConfigStorage {

	// config file
	public static final String PREF_DOWNPROXY_CONFIG = "DOWNPROXY_CONFIG";
	public static final String DOWBLOAD_CONFIG = "DOWBLOAD_CONFIG";
	public static final String PLAYER_CONFIG = "PLAYER_CONFIG";
	public static final String AD_CONFIG = "AD_CONFIG";
	
	private static final String PREFERENCE = "_preferences";
	// prev DOWNPROXY handling
	private static String sharedPreferencesName;
	
	/**
	 * On SDK versions 10 and below the base mode is MODE_PRIVATE; above that, a fixed flag value
	 * is ORed with the caller's mode.
	 */
	private static final int MODE_SPEC = (Build.VERSION.SDK_INT <= 10) ? Context.MODE_PRIVATE :
			0x0004;
	
	public static SharedPreferences getSharedPreferences(Context ctx, String name, int mode) {
		return ctx.getSharedPreferences(name, MODE_SPEC | mode);
	}
	
	/**
	 * The file name, which is the package name plus "_preferences", is built on the first call and
	 * cached, so later calls reuse it even when given another context.
	 */
	public static SharedPreferences getAppSharedPreferences(Context ctx) {
		if (sharedPreferencesName == null) {
			sharedPreferencesName = ctx.getPackageName() + PREFERENCE;
		}
		return getSharedPreferences(ctx, sharedPreferencesName, Context.MODE_PRIVATE);
	}
	
	public static String getDownProxyConfig(Context ctx) {
		return getAppSharedPreferences(ctx).getString(PREF_DOWNPROXY_CONFIG, null);
	}
	
	public static void setDownProxyConfig(Context ctx, String config) {
		getAppSharedPreferences(ctx).edit().putString(PREF_DOWNPROXY_CONFIG, config).commit();
	}
	
	
	// download config
	public static String getDownloadConfig(Context ctx) {
		// Download, player and ad configs each live in their own file, named from the package name
		// plus "_DownCfg", "_PlayerCfg" or "_AdCfg", so clearing or replacing one file leaves the
		// others untouched.
		return getSharedPreferences(ctx, ctx.getPackageName() + "_DownCfg", Context.MODE_PRIVATE).getString(DOWBLOAD_CONFIG, null);
	}
	
	public static void setDownloadConfig(Context ctx, String config) {
		getSharedPreferences(ctx, ctx.getPackageName() + "_DownCfg", Context.MODE_PRIVATE).edit().putString(DOWBLOAD_CONFIG, config).commit();
	}

	
	// general config
	public static String getPlayerConfig(Context ctx) {
		return getSharedPreferences(ctx, ctx.getPackageName() + "_PlayerCfg", Context.MODE_PRIVATE).getString(PLAYER_CONFIG, null);
	}
	
	public static void setPlayerConfig(Context ctx, String config) {
		getSharedPreferences(ctx, ctx.getPackageName() + "_PlayerCfg", Context.MODE_PRIVATE).edit().putString(PLAYER_CONFIG, config).commit();
	}
	
	
	// ad config
	public static String getAdConfig(Context ctx) {
		return getSharedPreferences(ctx, ctx.getPackageName() + "_AdCfg", Context.MODE_PRIVATE).getString(AD_CONFIG, null);
	}
	
	public static void setAdConfig(Context ctx, String config) {
		getSharedPreferences(ctx, ctx.getPackageName() + "_AdCfg", Context.MODE_PRIVATE).edit().putString(AD_CONFIG, config).commit();
	}
}
