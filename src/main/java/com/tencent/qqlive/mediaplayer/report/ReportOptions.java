/*
 * Starts report setup: the MTA configuration runs on the shared thread pool with the application
 * context, while Statistic and PlayerQualityReport record the app start on the calling thread.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.logic.PlayerQualityReport;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

public class ReportOptions {
	public static void init(final Context context) {
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {

				MtaOptions.initMTAConfig(context.getApplicationContext(), TVK_SDKMgr.isDebugMode());
			}
		});
		Statistic.AppStartTime();
		PlayerQualityReport.appStart();
	}

}
