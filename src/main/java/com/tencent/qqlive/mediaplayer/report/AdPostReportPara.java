package com.tencent.qqlive.mediaplayer.report;

import com.tencent.qqlive.mediaplayer.logic.AdReportPara;

/**
 * Parameters of one post-roll ad event (PlayerQualityReport.ReportPostAdEvent); the same fields
 * as the pre-roll AdReportPara.
 */
public class AdPostReportPara extends AdReportPara {
}
