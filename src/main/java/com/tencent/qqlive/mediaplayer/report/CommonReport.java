package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.os.Build;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.Properties;

/**
 * The device, app and user fields every stats-SDK event carries (ReportKeys.common).
 */
public class CommonReport {
	private static final String FILE_NAME = "CommonReport.java";
	private static final String TAG = "CommonReport";

	private static final int DEVTYPE_ANDROID_PHONE = 2;

	/**
	 * Builds a new set on every call, so the time and network fields are current. The device
	 * fields are left out while the SDK has no application context yet.
	 */
	public static ReportProperties getRequiredReportValue() {
		// A new Properties on every call, so nothing is shared between reports.
		ReportProperties props = new ReportProperties(new Properties());

		props.put(ReportKeys.common.COMMON_DEVTYPE, DEVTYPE_ANDROID_PHONE);
		// Milliseconds since the epoch, taken when the set is built.
		props.put(ReportKeys.common.COMMON_CURRENT_TIME, System.currentTimeMillis());
		// The Build fields need no context, so they are present even when the device fields are
		// left out.
		props.put(ReportKeys.common.COMMON_DEVMODEL, Build.MODEL);
		props.put(ReportKeys.common.COMMON_OSVER, Build.VERSION.RELEASE);
		props.put(ReportKeys.common.COMMON_OSVER_INT, Build.VERSION.SDK_INT);
		props.put(ReportKeys.common.COMMON_BIZ_TYPE, PlayerStrategy.getPlayerChannelId());
		props.put(ReportKeys.common.COMMON_PLAYER_VER, PlayerStrategy.getPlayerVersion());
		props.put(ReportKeys.common.COMMON_QQ, TencentVideo.getQQ());
		props.put(ReportKeys.common.COMMON_OPEN_ID, TencentVideo.getWxOpenID());
		props.put(ReportKeys.common.COMMON_GUID, TencentVideo.getStaGuid());
		props.put(ReportKeys.common.COMMON_VUSER_ID, TencentVideo.getVuserId());
		props.put(ReportKeys.common.COMMON_APP_PACKAGE, TencentVideo.getPackageName());
		props.put(ReportKeys.common.COMMON_EXTRAINFO, TencentVideo.getExtraInfo());

		Context context = TencentVideo.getApplicationContext();
		// Callers get this partial set rather than null.
		if (context == null) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "no application context, device fields left out");
			return props;
		}
		props.put(ReportKeys.common.COMMON_IMEI, VcSystemInfo.getDeviceIMEI(context));
		props.put(ReportKeys.common.COMMON_IMSI, VcSystemInfo.getDeviceIMSI(context));
		props.put(ReportKeys.common.COMMON_MAC, VcSystemInfo.getDeviceMacAddr(context));
		props.put(ReportKeys.common.COMMON_DEVICEID, VcSystemInfo.getDeviceID(context));
		props.put(ReportKeys.common.COMMON_NETTYPE, VcSystemInfo.getNetWorkType(context));
		props.put(ReportKeys.common.COMMON_MOBILE_NETWORK_TYPE, VcSystemInfo.getNetworkClass(context));
		props.put(ReportKeys.common.COMMON_NETMCC, VcSystemInfo.getMCC(context));
		props.put(ReportKeys.common.COMMON_NETMNC, VcSystemInfo.getMNC(context));
		// Sent as "width*height", e.g. "1080*1920".
		props.put(ReportKeys.common.COMMON_RESOLUTION, VcSystemInfo.getScreenWidth(context) + "*"
				+ VcSystemInfo.getScreenHeight(context));
		props.put(ReportKeys.common.COMMON_MARKETID, VcSystemInfo.getMarketId(context));
		props.put(ReportKeys.common.COMMON_APPVER, VcSystemInfo.getAppVersionName(context));
		props.put(ReportKeys.common.COMMON_INSTALLTIME, VcSystemInfo.getAppInstallTime(context));
		return props;
	}
}
