/*
 * Sends a custom key/value user event through StatServiceImpl. The event starts from the common
 * required report values plus the ad config id, and the caller's key/value pairs are added after
 * those.
 */
package com.tencent.qqlive.mediaplayer.report;

import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;

public class UserEventReport {

	public static final String TAG = "UserEventReport";

	public static synchronized void reportUserEvent(String event, String... dataString) {
		ReportProperties requiredReportProperties = CommonReport.getRequiredReportValue();
		ReportProperties properties = new ReportProperties(requiredReportProperties.getProperties());
		properties.put(ReportKeys.recommend.CONFIG_ID, PlayerStrategy.getAdChId());
		if (null != dataString && dataString.length >= 2) {
			// Items are read as key, value pairs and an odd trailing item is dropped, so five
			// items give a length of 4 and two pairs; pairs with a null key or a null value are
			// skipped.
			int length = dataString.length / 2 * 2;
			for (int i = 0; i < length; i += 2) {
				String key = dataString[i];
				String value = dataString[i + 1];
				if (key != null && value != null) {
					properties.put(key, value);
				}
			}
		}
		StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), event, properties.getProperties(), MtaOptions.getMtaSpecifInfo());
	}
}
