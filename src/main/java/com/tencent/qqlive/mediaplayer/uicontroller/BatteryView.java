/*
 * Shows a battery icon that follows the system battery broadcast: a receiver registered on
 * construction turns each battery-changed intent into a status and a percentage, and updateBattery
 * picks the matching asset. The receiver is removed when the view leaves its window.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BatteryView extends ImageView {
	private int status = -1;
	private int level = -1;
	private Context mContext;
	private BroadcastReceiver receiver;

	public BatteryView(Context context) {
		super(context);
		initView(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void updateBattery(int status, int level) {
		// Nothing is drawn while the view is not visible; the fields still hold the latest values,
		// but the icon only changes on the next broadcast.
		if (getVisibility() == View.VISIBLE) {
			if (BatteryManager.BATTERY_STATUS_CHARGING == status) {
				setImageDrawable(Utils
						.DRAWABLEFROMASSETS(
								"battery_charging.png",
								Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2f / 3f
								));
			} else if (BatteryManager.BATTERY_STATUS_FULL == status) {
				setImageDrawable(Utils
						.DRAWABLEFROMASSETS(
								"battery_full.png",
								Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2f / 3f));
			} else if (level >= 90) {
				setImageDrawable(Utils
						.DRAWABLEFROMASSETS(
								"battery_100.png",
								Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2f / 3f));
			} else if (level >= 65) {
				setImageDrawable(Utils
						.DRAWABLEFROMASSETS(
								"battery_80.png",
								Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2f / 3f));
			} else if (level >= 35) {
				setImageDrawable(Utils
						.DRAWABLEFROMASSETS(
								"battery_50.png",
								Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2f / 3f));
			} else if (level >= 15) {
				setImageDrawable(Utils
						.DRAWABLEFROMASSETS(
								"battery_20.png",
								Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2f / 3f));
			} else {
				setImageDrawable(Utils
						.DRAWABLEFROMASSETS(
								"battery_10.png",
								Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2f / 3f));
			}
		}
	}

	private void initView(Context context) {
		mContext = context;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// Reset before each read so a missing level or a non-positive scale leaves -1
				// instead of the previous value; e.g. level 45 with scale 50 gives 45*100/50 = 90.
				level = -1;
				if (rawLevel >= 0 && scale > 0) {
					level = (rawLevel * 100) / scale;
				}
				updateBattery(status, level);
			}
		};
		// Battery-changed is a sticky broadcast, so the current state arrives right after
		// registering, not only on the next change.
		mContext.registerReceiver(receiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDetachedFromWindow();
	}
}
