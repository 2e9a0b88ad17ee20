package com.tencent.moduleupdate;

/**
 * Holds the one ReportInfo that all module-update classes report through.
 */
public class ReportInfoFactory {
	private static ReportInfo mReportInfo = null;

	/**
	 * Synchronized so that callers arriving at once on first use share one instance.
	 */
	public static synchronized ReportInfo getReportInfo() {
		if (mReportInfo == null) {
			mReportInfo = new ReportInfo();
		}
		return mReportInfo;
	}
}
