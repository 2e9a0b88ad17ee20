package com.tencent.qqlive.mediaplayer.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

/**
 * Reads the active network from Android's connectivity service.
 */
public class NetworkUtil {

	public static boolean isNetworkActive() {
		return VcSystemInfo.isNetworkAvailable(TencentVideo.getApplicationContext());
	}

	public static APN getApn() {
		NetworkInfo info = VcSystemInfo.getActiveNetworkInfo(TencentVideo.getApplicationContext());
		// A network that exists but is not connected counts as no network.
		if (info == null || !info.isConnected()) {
			return APN.NO_NETWORK;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return APN.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return APN.MOBILE;
		// Every other type, such as Ethernet or Bluetooth, is OTHER.
		default:
			return APN.OTHER;
		}
	}

	/** The group of the network for the request head: the APN's value. */
	public static int getGroupNetType() {
		return getApn().getIntValue();
	}

	public static NetInfo getNetInfo() {
		NetInfo netInfo = new NetInfo();
		netInfo.apn = getApn();
		Context context = TencentVideo.getApplicationContext();
		// With no context the operator keeps its default "".
		TelephonyManager tm = context == null ? null
				: (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null operator also keeps the default, so networkOperator is never null.
		if (tm != null && tm.getNetworkOperator() != null) {
			netInfo.networkOperator = tm.getNetworkOperator();
		}
		return netInfo;
	}
}
