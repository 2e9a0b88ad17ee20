package com.tencent.odk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.repository.ClientInfoRepository;
import com.tencent.odk.client.repository.ReportStrategyRepository;
import com.tencent.odk.client.repository.TimingCounterRepository;
import com.tencent.odk.client.repository.TimingEventRepository;
import com.tencent.odk.client.repository.vo.ReportStrategy;
import com.tencent.odk.client.utils.LogUtil;
import com.tencent.oma.push.guid.GuidClient;
import com.tencent.oma.push.guid.GuidConfig;
import com.tencent.oma.push.guid.Mode;

import java.net.MalformedURLException;
import java.net.URL;

public class StatConfig {

    private static String statReportUrl = "http://mtrace.qq.com/mkvcollect";
    /**
     * This field is volatile, so a URL set by one thread is seen by reporter threads. The other
     * settings here are plain statics with no such guarantee.
     */
    private static volatile String bossReportUrl = "http://btrace.qq.com/kvcollect";

    private static int sessionTimeoutMillis = 30 * 1000;
    private static boolean autoExceptionCaught = true;
    private static boolean enableSmartReporting = true;
    private static int maxStoreEventCount = 100000;
    private static int maxBatchReportCount = 30;
    private static int sendPeriodMinutes = 3 * 60;
    private static boolean debugEnable = false;
    private static int maxSendRetryCount = 10;
    private static boolean enableStatService = true;
    //最大的SessionStatReport条数，默认为0
    private static int maxSessionStatReportCount = 0;
    private static int maxDaySessionNumbers = 20;
    private static int maxReportEventLength = 4096;
    private static boolean enableConcurrentProcess = false;
    /**
     * Becomes true after setGuidDomain and is never cleared. It records that a domain was set
     * explicitly, not what the domain is.
     */
    private static volatile boolean guidDomainSet=false;


    /**
     * Delegates to StatService.init, so the return value is whatever that reports.
     */
    public static boolean init(Context ctx) {
        return StatService.init(ctx);
    }

    public static String getStatReportUrl() {
        return statReportUrl;
    }

    public static void setStatReportUrl(String statRptUrl) {
        if (TextUtils.isEmpty(statRptUrl)) {
            LogUtil.error("statReportUrl cannot be null or empty.");
        } else {
            try {
                // The URL is constructed only to check its syntax, and the result is discarded.
                // Unlike the other setters, any exception is caught here, not only
                // MalformedURLException. On failure, the previous URL is kept.
                new URL(statRptUrl);
            } catch (Exception e) {
                LogUtil.error("setStatReportUrl " + statRptUrl + " " + e.toString());
                return;
            }
            StatConfig.statReportUrl = statRptUrl;
            LogUtil.debug("setStatReportUrl:" + StatConfig.statReportUrl);
        }
    }

    public static void setStatReportHost(String host) {
        if (TextUtils.isEmpty(host)) {
            LogUtil.error("setStatReportHost host cannot be null or empty.");
        } else {
            // The path segment is fixed, so only the host part is configurable through this
            // setter.
            String url = buildUrl(host, "mkvcollect");
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                LogUtil.error("setStatReportHost " + host + " " + e.toString());
                return;
            }
            statReportUrl = url;
            LogUtil.debug("setStatReportHost url:" + statReportUrl + ", host:" + host);
        }
    }

    public static void setBossReportUrl(String bossRptUrl) {
        if (TextUtils.isEmpty(bossRptUrl)) {
            LogUtil.error("setBossReportUrl host cannot be null or empty.");
        } else {
            // A single trailing slash is trimmed before storing, so "host/kvcollect/" is kept as
            // "host/kvcollect". Only one slash is removed, and the trimmed string is what gets
            // validated.
            if (bossRptUrl.endsWith("/")) {
                bossRptUrl = bossRptUrl.substring(0, bossRptUrl.length() - 1);
            }
            // 校验URL合法性
            try {
                new URL(bossRptUrl);
            } catch (MalformedURLException e) {
                LogUtil.error("setBossReportUrl " + bossRptUrl + e);
                return;
            }
            StatConfig.bossReportUrl = bossRptUrl;
            LogUtil.debug("setBossReportHost url:" + StatConfig.bossReportUrl);
        }
    }

    public static void setBossReportHost(String host) {
        if (TextUtils.isEmpty(host)) {
            LogUtil.error("setBossReportUrl host cannot be null or empty.");
        } else {
            // This shares buildUrl with the stat host but appends a different path segment.
            String url = buildUrl(host, "kvcollect");
            // 校验URL合法性
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                LogUtil.error("setBossReportUrl setBossReportHost " + e);
                return;
            }
            bossReportUrl = url;
            LogUtil.debug("setBossReportUrl url:" + bossReportUrl + ", host:" + host);
        }
    }

    public static String getBossReportUrl(){
        return bossReportUrl;
    }

    private static String buildUrl(String host, String endSegment) {
        StringBuilder build = new StringBuilder(host.length() + endSegment.length() + 10);
        if (!host.startsWith("http")) {
            build.append("http://");
        }
        build.append(host);
        if (!host.endsWith("/") && !endSegment.startsWith("/")) {
            build.append("/");
        }
        build.append(endSegment);

        return build.toString();
    }

    public static String getAppKey(Context ctx) {
        return ClientInfoRepository.getAppKey(ctx);
    }

    public static void setAppKey(String appKey) {
        // Null, empty, or longer than 256 chars is rejected with a log, and the stored key is left
        // as it was. The limit counts chars, not encoded bytes.
        if (TextUtils.isEmpty(appKey) || appKey.length() > 256) {
            LogUtil.error("appkey in StatConfig.setAppKey() is null or exceed 256 bytes");
        } else {
            ClientInfoRepository.setAppKey(appKey);
        }
    }


    public static int getSessionTimoutMillis() {
        return sessionTimeoutMillis;
    }

    public static void setSessionTimoutMillis(int timoutMillis) {
        // The accepted range is 1 second to 24 hours (86,400,000 ms), inclusive. Out-of-range
        // values are logged and ignored, keeping the 30 s default or the last valid value.
        if (timoutMillis < 1000 || timoutMillis > 24 * 60 * 60 * 1000) {
            LogUtil.error("setSessionTimoutMillis can not exceed the range of [1000, 24 * 60 * 60 * 1000].");
        } else {
            sessionTimeoutMillis = timoutMillis;
        }
    }

    public static boolean isAutoExceptionCaught() {
        return autoExceptionCaught;
    }

    public static void setAutoExceptionCaught(boolean isCaught) {
        autoExceptionCaught = isCaught;
    }

    public static boolean isEnableSmartReporting() {
        return enableSmartReporting;
    }

    public static void setEnableSmartReporting(boolean enable) {
        enableSmartReporting = enable;
    }

    public static int getMaxStoreEventCount() {
        return maxStoreEventCount;
    }

    public static void setMaxStoreEventCount(int maxStoreEvtCount) {
        // The accepted range is 5000 to 100000 inclusive. The default of 100000 is the upper
        // bound.
        if (maxStoreEvtCount < 1000 * 5 || maxStoreEvtCount > 1000 * 100) {
            LogUtil.error("setMaxStoreEventCount can not exceed the range of [5000, 100000].");
        } else {
            maxStoreEventCount = maxStoreEvtCount;
        }
    }

    public static int getMaxBatchReportCount() {
        return maxBatchReportCount;
    }

    public static void setMaxBatchReportCount(int maxBatchCount) {
        // The accepted range is 2 to 100. Unlike the other setters, a rejection is logged as a
        // warning, not an error.
        if (maxBatchCount < 2 || maxBatchCount > 100) {
            LogUtil.warn("setMaxBatchReportCount can not exceed the range of [2,100].");
        } else {
            maxBatchReportCount = maxBatchCount;
        }
    }

    public static int getSendPeriodMinutes() {
        return sendPeriodMinutes;
    }

    public static void setSendPeriodMinutes(int sendPeriodMin) {
        // The accepted range is 1 minute to one week (10080 minutes). The default is 180 minutes.
        if (sendPeriodMin < 1 || sendPeriodMin > 7 * 24 * 60) {
            LogUtil.error("setSendPeriodMinutes can not exceed the range of [1, 7*24*60] minutes.");
        } else {
            sendPeriodMinutes = sendPeriodMin;
        }
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
        // The same flag is forwarded to the GUID client, so both components change logging mode
        // together.
        GuidConfig.setDebugEnable(enable);
    }

    public static void setMaxSendRetryCount(int count) {
        // The accepted range is 1 to 1000 retries. The default is 10.
        if (count < 1 || count > 1000) {
            LogUtil.error("setMaxSendRetryCount can not exceed the range of [1,1000].");
        } else {
            maxSendRetryCount = count;
        }
    }

    public static int getMaxSendRetryCount() {
        return maxSendRetryCount;
    }

    public static void setMaxParallelTimmingEvents(int maxParallelTimmingEvents) {
        // The same limit is applied to both the timing event and timing counter repositories,
        // keeping them in step. Values outside 1 to 4096 change neither.
        if ((maxParallelTimmingEvents < 1 || maxParallelTimmingEvents > 4096)) {
            LogUtil.error("setMaxParallelTimmingEvents can not exceed the range of [1, 4096].");
        } else {
            TimingEventRepository.setMaxParallelTimingEvents(maxParallelTimmingEvents);
            TimingCounterRepository.setMaxParallelTimingEvents(maxParallelTimmingEvents);
        }
    }

    public static String getInstallchannel(Context ctx) {
        return ClientInfoRepository.getInstallChannel(ctx);
    }

    public static void setInstallChannel(String channel) {
        // An empty or null channel is ignored without logging. Channels over 128 chars are
        // rejected with an error. In both cases the stored channel stays unchanged.
        if (TextUtils.isEmpty(channel)) {
        } else if (channel.length() > 128) {
            LogUtil.error("the length of installChannel can not exceed the range of 128 bytes.");
        } else {
            ClientInfoRepository.setInstallChannel(channel);
        }
    }

    public static boolean isEnableStatService() {
        return enableStatService;
    }

    public static void setEnableStatService(boolean enable) {
        enableStatService = enable;
        if (!enable) {
            LogUtil.warn("!!!!!!MTA StatService has been disabled!!!!!!");
        }
    }

    public static int getMaxSessionStatReportCount() {
        return maxSessionStatReportCount;
    }

    public static void setMaxSessionStatReportCount(int maxSessionStatCount) {
        // Zero is allowed here and is the default. Only negative values are rejected.
        if (maxSessionStatCount < 0) {
            LogUtil.error("maxSessionStatReportCount cannot be less than 0.");
        } else {
            maxSessionStatReportCount = maxSessionStatCount;
        }
    }

    public static int getMaxDaySessionNumbers() {
        return maxDaySessionNumbers;
    }

    public static void setMaxDaySessionNumbers(int maxDaySessionNumbers) {
        // Zero and negative values are rejected. The default is 20.
        if (maxDaySessionNumbers <= 0) {
            LogUtil.error("maxDaySessionNumbers must be greater than 0.");
        } else {
            StatConfig.maxDaySessionNumbers = maxDaySessionNumbers;
        }
    }

    public static int getMaxReportEventLength() {
        return maxReportEventLength;
    }

    public static void setMaxReportEventLength(int maxReportEventLength) {
        // Must be positive. The default is 4096.
        if (maxReportEventLength <= 0) {
            LogUtil.error("maxReportEventLength on setMaxReportEventLength() must greater than 0.");
        } else {
            StatConfig.maxReportEventLength = maxReportEventLength;
        }
    }

    public static boolean isEnableConcurrentProcess() {
        return enableConcurrentProcess;
    }

    public static void setEnableConcurrentProcess(boolean enableConcurrentProcess) {
        StatConfig.enableConcurrentProcess = enableConcurrentProcess;
    }

    public static String getCustomUserId(Context context) {
        return ClientInfoRepository.getCustomUserId(context);
    }

    public static void setCustomUserId(Context context, String customUserId) {
        ClientInfoRepository.setCustomUserId(customUserId);
    }

    public static String getMid(Context context) {
        return ClientInfoRepository.getMid(context);
    }

    public static ReportStrategy getReportStrategy(Context ctx) {
        return ReportStrategyRepository.getReportStrategy(ctx);
    }

    public static void setReportStrategy(Context ctx, int reportStrategyId) {
        // The integer is mapped through ReportStrategy.fromValue before it is persisted per
        // context.
        ReportStrategyRepository.setReportStrategy(ctx, ReportStrategy.fromValue(reportStrategyId));
    }

    public static String getCustomProperty(String key) {
        return null;
    }

    public static String getCustomProperty(String key, String defaultValue) {
        return defaultValue;
    }

    public static Mode getRunningMode() {
        return GuidConfig.getRunningMode();
    }

    public static void setRunningMode(Mode runningMode) {
        GuidConfig.setRunningMode(runningMode);
    }

    /**
     * The flag is set after delegating to GuidConfig. isGuidDomainSet therefore turns true only
     * once the call has returned without throwing.
     */
    public static void setGuidDomain(String domain) {
        GuidConfig.setGuidDomain(domain);
        guidDomainSet=true;
    }

    static boolean isGuidDomainSet(){
        return guidDomainSet;

    }

    public static String getGuidDomain() {
        return GuidConfig.getGuidDomain();
    }

    public static void setLogReportDomain(String logDomain) {
        GuidClient.setLogReportDomain(logDomain);
    }
}
