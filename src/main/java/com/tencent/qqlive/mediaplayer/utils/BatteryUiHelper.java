package com.tencent.qqlive.mediaplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;

/**
 * Keeps the battery level (percent) up to date from the sticky ACTION_BATTERY_CHANGED broadcast,
 * registered on the SDK's application context.
 */
public class BatteryUiHelper {
	private static final String FILE_NAME = "BatteryUiHelper.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * sRegistered is guarded by the class lock. sCurrentLevel is volatile because getCurrentLevel
	 * reads it without the lock.
	 */
	private static boolean sRegistered = false;
	private static volatile int sCurrentLevel = 0;

	private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateLevel(intent);
		}
	};

	public static synchronized boolean isRegisterStatus() {
		return sRegistered;
	}

	/**
	 * Does nothing before TencentVideo has an application context, so a later call can still
	 * register. The sticky intent returned by registerReceiver sets the level at once.
	 */
	public static synchronized void toRegisterBatteryReceiver() {
		if (sRegistered) {
			return;
		}
		Context context = TencentVideo.getApplicationContext();
		if (context == null) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "toRegisterBatteryReceiver, no application context");
			return;
		}
		try {
			Intent sticky = context.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Set only after registration succeeded, so a failure leaves it false and a later call
			// retries.
			sRegistered = true;
			// The sticky intent may be null when no battery broadcast has been sent yet;
			// updateLevel ignores it then.
			updateLevel(sticky);
		} catch (Throwable t) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "toRegisterBatteryReceiver failed: " + t.toString());
		}
	}

	/**
	 * Battery level in percent (0-100); 0 while unknown.
	 */
	public static int getCurrentLevel() {
		return sCurrentLevel;
	}

	private static void updateLevel(Intent intent) {
		if (intent == null) {
			return;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Intents without both extras keep the previous level, and scale > 0 avoids a division by
		// zero. Level 45 on scale 50 gives 90.
		if (level >= 0 && scale > 0) {
			sCurrentLevel = level * 100 / scale;
		}
	}
}
