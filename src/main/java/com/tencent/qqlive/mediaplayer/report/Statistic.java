/*
 * Collects player statistics into a native report and sends them to a statistics server, with a
 * retry, a backup address and a cache for failed sends. Callers build a String map whose cmd entry
 * picks the report type and pass it to postHttpRequestThread, which runs postHttpRequest on the
 * singleton's looper thread, or on a fresh thread before that looper exists. postHttpRequest calls
 * reportGeneralStatistic, which writes a device header and the command's own fields into the
 * singleton's one JniReport, sends it, then clears it. Failed cmd 13 reports, and cmd 8 when the
 * retry flag is set, go to ReportLogDB; reportCaches resends them after a cmd 8 or 9 succeeds.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * One lazily created instance owns the JniReport and the handler thread. The context, the app
 * start time and the instance itself are static, so the static report methods
 * (reportGeneralStatistic, postHttpRequest, reportCaches) reach them without holding a reference.
 * Every value written for a report builds up in that one JniReport until the send and clear(), so
 * reports must not be built at the same time.
 */
public class Statistic implements Serializable {

    /**
     * Passed as the file argument to LogUtil.printTag throughout the report code; it is a fixed
     * string, not taken from the runtime class.
     */
    private static final String FILE_NAME = "Statistic.java";
    private static final long serialVersionUID = 1L;
    public static final String TAG_STA = "STEP_STAT";

    /**
     * Values returned by getNetworkType. Any raw value from VcSystemInfo other than 0 or 1 is
     * folded into NETWORK_3G, so these three are the only results.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_3G = 2;

    /**
     * Key that every report map must carry. reportGeneralStatistic parses it with Integer.parseInt
     * before it writes anything, so a missing value (HashMap.get gives null) or a non-numeric one
     * throws and nothing is sent. The parsed number picks the switch branch and also decides the
     * retry, caching and cache-resend rules.
     */
    public static final String KEY_CMD = "cmd";

    /**
     * Request URL, start/exit, total duration and external app are read by the cmd 6 branch only
     * when present in the map. Of these, the reportDuration overloads in this class put only the
     * URL, so the other blocks run only for maps built elsewhere.
     */
    public static final String KEY_REQUEST_URL = "requestUrl";
    public static final String KEY_BEHAVE_ACTION = "behave_action";
    public static final String KEY_START_EXIT = "startOrExit";
    public static final String KEY_TOTAL_DURATION = "totalDuration";
    public static final String KEY_EXTERNAL_APP = "externApp";

    /**
     * Keys filled by the reportDuration overloads for cmd 6. Module id and connection duration are
     * parsed there without a presence check, so any cmd 6 map that lacks them throws before the
     * send.
     */
    public static final String KEY_RETRY_TIMES = "retryTimes";
    public static final String KEY_MODULE_ID = "moduleId";
    public static final String KEY_CONNECTION_DURATION = "connectionDuration";
    public static final String KEY_READDATA_DURATION = "readDataDuration";
    public static final String KEY_LAUNCH_TIME = "launchTime";
    public static final String KEY_APP_DURATION = "app_duration";
    public static final String KEY_APP_ACTIVATE_DURATION = "appDuration";

    public static final String KEY_REQUEST_IP = "requestIp";

    // 请求异常上报
    public static final String KEY_EXCEPTION_MODULE_ID = "ExceptionModuleId";
    /**
     * Keys filled by reportException for cmd 7. The cmd 7 branch parses module id and error number
     * without a presence check, while URL, description and is-last are skipped when empty or
     * missing.
     */
    public static final String KEY_EXCEPTION_ERROR_NO = "ExcptionErrorno";
    public static final String KEY_EXCEPTION_REQUEST_URL = "ExceptionRequestUrl";
    public static final String KEY_EXCEPTION_DESCRIPTION = "ExceptionDescription";
    public static final String KEY_EXCEPTION_IS_LAST = "ExceptionIsLast";

    /* end of 异常上报 */
    public static final String LINE = "\r\n";

    /**
     * Tag used for this class's own LogUtil lines, as opposed to FILE_NAME, which names the file.
     */
    private static final String TAG = "Statistic";
    /**
     * Created under the class lock by either getInstance overload and set back to null by quit.
     * After quit, the next getInstance builds a new instance, a new JniReport and a new looper
     * thread.
     */
    private static Statistic _instance;

    private String mDebugEnaled;
    private String mModel;
    private String mAndroidVersion;
    private String mResolution;
    /**
     * Static copy of the application context, written by the constructor. postHttpRequest and
     * reportCaches pass it to ReportLogDB.getInstance. Any report reaches them through an instance
     * method or a posted task, so an instance, and with it this context, exists by then.
     */
    private static Context mContext = null;
    /**
     * Wall-clock milliseconds recorded by AppStartTime. It stays 0 until that method runs, and the
     * header then logs 0 as the start time.
     */
    private static long mAppStartTime = 0;
    /**
     * mAppStartTime split into whole seconds (index 0) and leftover microseconds (index 1), the
     * pair that JniReport.setTimeVal takes for key 12.
     */
    private static long mAppStartTimeVal[] = new long[2];
    private static int mAppId = 0;

    /**
     * Holds the result of the last getNetworkType call. Each call queries VcSystemInfo again, and
     * the field is read only in the return that follows its assignment.
     */
    private int mNetworkType;

    private String mQQLiveVersion;
    /**
     * Bound to the singleton's looper thread and assigned by that thread after it starts. It can
     * therefore still be null just after getInstance returns, and postHttpRequestThread checks for
     * that case.
     */
    public Handler mHandler = null;

    /**
     * The single native report object behind every report. reportGeneralStatistic sets keys on it,
     * sends it with reportWithoutPrint and then calls clear(). The cmd 8 and 9 branches also read
     * stored event times back from it (click, buffering, drag, exit).
     */
    private JniReport mJniReport = null;
    public int playerDltype;

    /**
     * Sent through setDeviceType and logged as platform in every report header; nothing in this
     * class changes it after construction.
     */
    public int mPlayerPlatform = 2;

    /**
     * Queries VcSystemInfo on every call and maps 1 to NETWORK_WIFI, 0 to NETWORK_NONE and
     * anything else to NETWORK_3G. A raw value of 3, for example, is reported as 2.
     * reportGeneralStatistic calls it twice, once for the log and once for the report, so the two
     * can differ if the network changes in between.
     */
    public int getNetworkType() {
        int network_type = VcSystemInfo.getNetWorkType(TencentVideo.getApplicationContext());
        if (1 == network_type) {
            mNetworkType = Statistic.NETWORK_WIFI;
        } else if (network_type == 0) {
            mNetworkType = Statistic.NETWORK_NONE;
        } else {
            mNetworkType = Statistic.NETWORK_3G;
        }
        return mNetworkType;
    }

    /**
     * Returns the string built once in init; it is never recomputed, so it reflects the screen
     * when the singleton was created.
     */
    public String getResolution() {
        return mResolution;
    }

    private void init() {

        // The + operators concatenate before String.valueOf sees the value, giving width*height;
        // for example, 1080 and 1920 produce 1080*1920.
        mResolution = String.valueOf(VcSystemInfo.getScreenWidth(TencentVideo.getApplicationContext())
                + "*" + VcSystemInfo.getScreenHeight(TencentVideo.getApplicationContext()));

    }

    /**
     * Every header and branch write in reportGeneralStatistic goes through this getter to the same
     * JniReport instance.
     */
    public JniReport getJniReport() {
        return mJniReport;
    }

    /**
     * 上报Cgi异常
     */
    public void reportCgiException(int moduleId, String requestUrl, String desc) {
        // An exception report with error number 0 and the is-last flag fixed at 1; it reaches the
        // server through the same cmd 7 path as reportException.
        reportException(moduleId, 0, requestUrl, desc, 1);
    }

    /**
     * 上报异常
     */
    public void reportException(int moduleId, int errorno, String requestUrl, String desc) {
        // Same as the five-argument form with isLast passed as 1.
        reportException(moduleId, errorno, requestUrl, desc, 1);
    }

    /**
     * 上报异常
     */
    public void reportException(int moduleId, int errorno, String requestUrl, String desc,
            int isLast) {
        // Builds a cmd 7 map, then queues it. biz_type and extraInfo are added only when
        // non-empty, so the branch's containsKey checks skip them; confid and player_confid are
        // always present as decimal strings of TencentVideo's integers. A null requestUrl or desc
        // is stored as null and later skipped by the branch's TextUtils.isEmpty checks.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Statistic.KEY_CMD, Integer.toString(7));

        params.put(Statistic.KEY_EXCEPTION_MODULE_ID, Integer.toString(moduleId));
        params.put(Statistic.KEY_EXCEPTION_ERROR_NO, Integer.toString(errorno));
        params.put(Statistic.KEY_EXCEPTION_REQUEST_URL, requestUrl);
        params.put(Statistic.KEY_EXCEPTION_DESCRIPTION, desc);
        params.put(Statistic.KEY_EXCEPTION_IS_LAST, Integer.toString(isLast));
        // PlayerStrategy.getPlayerChannelId is read twice, once for the check and once for the
        // value. If it is empty, biz_type is absent and the branch sends no key 80.
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put("biz_type", PlayerStrategy.getPlayerChannelId());
        }

        params.put("confid", Integer.toString(TencentVideo.getConfid()));
        params.put("player_confid",
                String.valueOf(TencentVideo.getPlayerConfId()));
        if (!TextUtils.isEmpty(TencentVideo.getExtraInfo())) {
            params.put("extraInfo", TencentVideo.getExtraInfo());
        }

        // Hands off to the looper thread or a fresh thread. The report is sent later, so this
        // method returns before the outcome is known and reports no result.
        postHttpRequestThread(params, JniReport.REPORT_SERVER);
    }

    /**
     * 上报异常
     */
    public void reportException(int moduleId, int errorCode, String requestUrl, String requestIp,
            String desc) {
        // Builds the same cmd 7 map but never puts KEY_EXCEPTION_IS_LAST. In the branch,
        // params.get then returns null, TextUtils.isEmpty(null) is true, and key 4101 is left out
        // rather than given a default.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Statistic.KEY_CMD, Integer.toString(7));
        params.put(Statistic.KEY_EXCEPTION_MODULE_ID, Integer.toString(moduleId));
        params.put(Statistic.KEY_EXCEPTION_ERROR_NO, Integer.toString(errorCode));
        params.put(Statistic.KEY_EXCEPTION_REQUEST_URL, requestUrl);
        params.put(Statistic.KEY_EXCEPTION_DESCRIPTION, desc);
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put("biz_type", PlayerStrategy.getPlayerChannelId());
        }

        params.put("confid", Integer.toString(TencentVideo.getConfid()));
        params.put("player_confid",
                String.valueOf(TencentVideo.getPlayerConfId()));
        if (!TextUtils.isEmpty(TencentVideo.getExtraInfo())) {
            params.put("extraInfo", TencentVideo.getExtraInfo());
        }

        postHttpRequestThread(params, JniReport.REPORT_SERVER);
    }

    /**
     * Records the start time as milliseconds and as a seconds/microseconds pair. For example,
     * 1500000001234 ms gives 1500000001 seconds and 234 * 1000 = 234000 microseconds. Every report
     * header sends this pair, so a report made before this call carries 0 and 0.
     */
    public static void AppStartTime() {
        mAppStartTime = System.currentTimeMillis();
        mAppStartTimeVal[0] = mAppStartTime / 1000;
        mAppStartTimeVal[1] = (mAppStartTime % 1000) * 1000;
    }

    /**
     * Queues a cmd 6 report without KEY_RETRY_TIMES; the branch then reports the retry count as
     * its fallback of 0. URL, channel id, confid and extraInfo follow the same rules as in
     * reportException.
     */
    public void reportDuration(int moduleId, String requestUrl, int connectionDuration,
            int readDataDuration) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Statistic.KEY_CMD, Integer.toString(6));
        params.put(Statistic.KEY_MODULE_ID, Integer.toString(moduleId));
        params.put(Statistic.KEY_CONNECTION_DURATION, Integer.toString(connectionDuration));
        params.put(Statistic.KEY_READDATA_DURATION, Integer.toString(readDataDuration));
        params.put(Statistic.KEY_REQUEST_URL, requestUrl);
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put("biz_type", PlayerStrategy.getPlayerChannelId());
        }

        params.put("confid", Integer.toString(TencentVideo.getConfid()));
        params.put("player_confid",
                String.valueOf(TencentVideo.getPlayerConfId()));
        if (!TextUtils.isEmpty(TencentVideo.getExtraInfo())) {
            params.put("extraInfo", TencentVideo.getExtraInfo());
        }

        postHttpRequestThread(params, JniReport.REPORT_SERVER);
    }

    /**
     * The same cmd 6 map as the other overload plus the retry count. The branch reads that count
     * with Utils.optInt rather than Integer.parseInt.
     */
    public void reportDuration(int moduleId, int connectionDuration, int readDataDuration,
            int retryTimes, String requestUrl) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Statistic.KEY_CMD, Integer.toString(6));
        params.put(Statistic.KEY_RETRY_TIMES, Integer.toString(retryTimes));
        params.put(Statistic.KEY_MODULE_ID, Integer.toString(moduleId));
        params.put(Statistic.KEY_CONNECTION_DURATION, Integer.toString(connectionDuration));
        params.put(Statistic.KEY_READDATA_DURATION, Integer.toString(readDataDuration));
        params.put(Statistic.KEY_REQUEST_URL, requestUrl);
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put("biz_type", PlayerStrategy.getPlayerChannelId());
        }
        params.put("confid", Integer.toString(TencentVideo.getConfid()));
        params.put("player_confid",
                String.valueOf(TencentVideo.getPlayerConfId()));
        if (!TextUtils.isEmpty(TencentVideo.getExtraInfo())) {
            params.put("extraInfo", TencentVideo.getExtraInfo());
        }

        postHttpRequestThread(params, JniReport.REPORT_SERVER);
    }

    /**
     * Creates the singleton on the first call from the argument's application context. It also
     * starts a thread that prepares a Looper, creates mHandler on it and then blocks in
     * Looper.loop, running posted StatCmd tasks until quit stops the looper. Later calls ignore
     * the argument and return the existing instance; the class lock stops two callers from
     * creating two instances and two threads.
     */
    public static synchronized Statistic getInstance(Context act) {
        if (_instance == null) {
            // Only the application context is kept, so the static mContext does not hold on to the
            // caller's object, for example an Activity.
            _instance = new Statistic(act.getApplicationContext());

            /* 启动统计数据 */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // prepare must come before new Handler() on this thread, because a Handler
                    // built without an explicit Looper binds to the current thread's Looper.
                    Looper.prepare();
                    _instance.mHandler = new Handler();
                    // Blocks this thread until quit calls Looper.quit. Reports posted through
                    // mHandler run here one at a time, in posting order.
                    Looper.loop();
                }
            }).start();

        }
        return _instance;
    }

    /**
     * Same lazy creation as the Context overload, but with TencentVideo's application context.
     * reportGeneralStatistic calls this overload, so a report can itself create the singleton and
     * start its looper thread.
     */
    public static synchronized Statistic getInstance() {
        if (_instance == null) {
            _instance = new Statistic(TencentVideo.getApplicationContext());

            /* 启动统计数据 */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    _instance.mHandler = new Handler();
                    Looper.loop();
                }
            }).start();

        }
        return _instance;
    }

    /**
     * Private, so instances come only from getInstance. It overwrites the static mContext and
     * creates the JniReport before init reads the screen size.
     */
    private Statistic(Context context) {
        mContext = context;
        mJniReport = new JniReport();

        init();
    }

    public static synchronized void quit() {
        if (_instance != null) {
            // Stops the looper so the handler thread leaves Looper.loop and ends; Looper.quit
            // drops messages still queued, so reports posted but not yet run are not sent.
            // Clearing _instance afterwards makes the next getInstance start over.
            _instance.mHandler.getLooper().quit();
            _instance = null;
        }
    }

    /**
     * Task posted to the looper thread. It keeps the map and host given at posting time and passes
     * them to postHttpRequest when the looper reaches it, so posted reports run one after another
     * against the shared JniReport.
     */
    static class StatCmd implements Runnable {
        public final HashMap<String, String> mParams;
        public final String mHost;

        public StatCmd(HashMap<String, String> params, String host) {
            mParams = params;
            mHost = host;
        }

        public void run() {
            // The boolean result of postHttpRequest is dropped; caching and cache resends happen
            // inside that call.
            postHttpRequest(mParams, mHost);
        }
    }

    /**
     * Moves the report off the caller's thread. If the looper thread has not yet created mHandler,
     * a new thread is started for this report alone, and it can overlap with other reports.
     * Otherwise the report is queued on the looper and runs after any reports already queued.
     */
    public void postHttpRequestThread(final HashMap<String, String> params, final String host) {
        if (mHandler == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postHttpRequest(params, host);
                }
            }).start();
        } else {
            mHandler.post(new StatCmd(params, host));
        }
    }

    /**
     * 通用统计函数，根据命令字决定走哪种上报流程，各命令的参数都以hash表传入
     */
    public static boolean reportGeneralStatistic(HashMap<String, String> params) throws Exception {
        // Returns true only when one of the sends returns 0. The order of steps is: stop if native
        // reporting is off, parse cmd, write the device header, write the matching branch's
        // fields, add the upc fields, stamp key 29, send with retries for some commands, clear the
        // JniReport, then print the collected log. A field parsed without try that is present but
        // not a number throws before the send.
        boolean ret = false;
        // When JniReport reports native reporting as unavailable, nothing is written or sent and
        // false comes back. postHttpRequest treats this like a failed send, so a cmd 13 map is
        // added to ReportLogDB, and so is a cmd 8 map when the retry flag is set.
        if (!JniReport.getJniReportEnable()) {
            LogUtil.printTag(FILE_NAME, 906, 40,
                    Statistic.TAG, "failed to load jniSta.so");
            ret = false;
            return false;
        }

        // Parsed before getInstance and before any key is written, so a missing or malformed cmd
        // throws while the JniReport is still untouched.
        int resultCMD = Integer.parseInt(params.get(Statistic.KEY_CMD));

        // Can create the singleton and its looper thread if no getInstance ran before; every write
        // below goes to that instance's JniReport.
        Statistic sta = Statistic.getInstance();

        // Collects a readable copy of the values written and is printed in one LogUtil call after
        // the send. It has no effect on what is reported, and several keys below are sent without
        // a log line.
        StringBuilder logbf = new StringBuilder();
        logbf.append("===============Statistic Report============" + LINE);

        // From here on, each header value is read from VcSystemInfo, Build, TencentVideo or
        // PlayerStrategy at report time, usually twice (once for the log, once for the report),
        // and is not cached between reports. The header is written for every cmd, including
        // unknown ones that fall to default.
        logbf.append("IMEI=" + VcSystemInfo.getDeviceIMEI(TencentVideo.getApplicationContext()) + LINE);
        sta.getJniReport().setIMEI(VcSystemInfo.getDeviceIMEI(TencentVideo.getApplicationContext()));

        logbf.append("IMSI=" + VcSystemInfo.getDeviceIMSI(TencentVideo.getApplicationContext()) + LINE);

        sta.getJniReport().setIMSI(VcSystemInfo.getDeviceIMSI(TencentVideo.getApplicationContext()));

        // The MAC address, MCC and MNC are sent without a log line.
        sta.getJniReport().setMAC(VcSystemInfo.getDeviceMacAddr(TencentVideo.getApplicationContext()));

        // 设备id
        logbf.append("deviceId=" + VcSystemInfo.getDeviceID(TencentVideo.getApplicationContext()) + LINE);
        sta.getJniReport().setDeviceId(VcSystemInfo.getDeviceID(TencentVideo.getApplicationContext()));
        // MCC
        sta.getJniReport().setMcc(VcSystemInfo.getMCC(TencentVideo.getApplicationContext()));
        // MNC
        sta.getJniReport().setMnc(VcSystemInfo.getMNC(TencentVideo.getApplicationContext()));

        // getNetworkType runs separately for the log and for the report, and each run queries
        // VcSystemInfo again.
        logbf.append("network=" + sta.getNetworkType() + LINE);
        sta.getJniReport().setNetworkType(sta.getNetworkType());

        // Uses the width*height string computed once in init, not the current screen size.
        sta.getJniReport().setDeviceResolution(sta.getResolution());

        logbf.append("Model=" + android.os.Build.MODEL + LINE);
        sta.getJniReport().setDeviceModel(android.os.Build.MODEL);

        logbf.append("QQ=" + TencentVideo.getQQ() + LINE);
        sta.getJniReport().setQQ(TencentVideo.getQQ());

        logbf.append("platform=" + sta.mPlayerPlatform + LINE);
        sta.getJniReport().setDeviceType(sta.mPlayerPlatform);
        // The install time is sent as a decimal string under a string key. The empty-string prefix
        // turns the number into text.
        sta.getJniReport().setStringKV((short) 234,
                "" + VcSystemInfo.getAppInstallTime(TencentVideo.getApplicationContext()));

        logbf.append("vuserid=" + TencentVideo.getVuserId() + LINE);
        // vuserid, the install time and the host app version use the generic setStringKV with
        // numeric keys; the other header values use named setters.
        sta.getJniReport().setStringKV((short) 77, TencentVideo.getVuserId());
        logbf.append("Statistic GUID=" + TencentVideo.getStaGuid() + LINE);
        sta.getJniReport().setStaGuid(TencentVideo.getStaGuid());
        logbf.append("MarketId=" + VcSystemInfo.getMarketId(TencentVideo.getApplicationContext()) + LINE);
        sta.getJniReport().setAppChannelId(VcSystemInfo.getMarketId(TencentVideo.getApplicationContext()));
        logbf.append("player sdk Version=" + PlayerStrategy.getPlayerVersion() + LINE);
        sta.getJniReport().setAppVer(PlayerStrategy.getPlayerVersion());
        logbf.append("th3 app Version=" + VcSystemInfo.getAppVersionName(TencentVideo.getApplicationContext())
                + LINE);
        sta.getJniReport().setStringKV((short) 1050,
                VcSystemInfo.getAppVersionName(TencentVideo.getApplicationContext()));
        logbf.append("AndroidVersion=" + android.os.Build.VERSION.RELEASE + LINE);
        sta.getJniReport().setOsVersion(android.os.Build.VERSION.RELEASE);
        logbf.append("程序启动时间=" + Statistic.mAppStartTime + LINE);
        // Static call on JniReport, not on sta's instance. It sends the pair recorded by
        // AppStartTime, or 0 and 0 if that was never called.
        JniReport.setTimeVal((short) 12, Statistic.mAppStartTimeVal[0],
                Statistic.mAppStartTimeVal[1]);

        logbf.append("cmd=" + resultCMD + LINE);
        // The command is narrowed to short for the report; every command handled below, from 6 to
        // 32, fits without change.
        sta.getJniReport().setCommand((short) resultCMD);

        // Each case copies one command's fields from params into numeric JniReport keys. Most
        // fields use containsKey followed by an unguarded Integer.parseInt, so a value that is
        // present but not numeric throws out of the method. Fields wrapped in try fall back
        // instead: -1 for biz_type, 0 for most others, -1 for several cmd 9 fields. They still set
        // their key.
        switch (resultCMD) {
            // Exception report built by reportException. Module id and error number are required
            // here; the other fields depend on what the builder put.
            case 7: {
                /** 异常上报 */
                Properties proException = new Properties();

                logbf.append("模块异常" + LINE);

                int nValue = 0;

                // Neither parseInt has a presence check. reportException always puts both keys,
                // but a cmd 7 map built elsewhere without them throws here.
                nValue = Integer.parseInt(params.get(Statistic.KEY_EXCEPTION_MODULE_ID));
                logbf.append("ExceptionMoudleId=" + nValue + LINE);
                sta.getJniReport().setIntKV((short) 300, nValue);
                proException.put("module_id", nValue);

                nValue = Integer.parseInt(params.get(Statistic.KEY_EXCEPTION_ERROR_NO));
                logbf.append("ExceptionErrorNo=" + nValue + LINE);
                sta.getJniReport().setIntKV((short) 299, nValue);
                proException.put("err_code", nValue);

                String strValue = null;

                strValue = params.get(Statistic.KEY_EXCEPTION_REQUEST_URL);
                // An empty or missing URL skips keys 301 and 143 together, because the address is
                // only derived from a non-empty URL.
                if (!TextUtils.isEmpty(strValue)) {
                    logbf.append("ExceptionRequestUrl=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 301, strValue);

                    // Derives an address from the URL through HttpUtils.changeDomainToIp. An empty
                    // result leaves key 143 unset rather than sending an empty address.
                    String requestIp = HttpUtils.changeDomainToIp(strValue);
                    proException.put("req_url",
                            TextUtils.isEmpty(strValue) ? "" : strValue);
                    if (!TextUtils.isEmpty(requestIp)) {
                        logbf.append("RequestIp=" + requestIp + LINE);
                        sta.getJniReport().setStringKV((short) 143, requestIp);
                        proException.put("svr_ip",
                                TextUtils.isEmpty(requestIp) ? "" : requestIp);
                    }
                }

                // Empty descriptions are not sent, so key 302 appears only for a real description.
                strValue = params.get(Statistic.KEY_EXCEPTION_DESCRIPTION);
                if (!TextUtils.isEmpty(strValue)) {
                    logbf.append("ExceptionDesc=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 302, strValue);
                    proException.put("exception_desc",
                            TextUtils.isEmpty(strValue) ? "" : strValue);
                }

                // Missing whenever the requestIp overload of reportException built the map, so key
                // 4101 is then absent from the report.
                strValue = params.get(Statistic.KEY_EXCEPTION_IS_LAST);
                if (!TextUtils.isEmpty(strValue)) {
                    logbf.append("ExceptionIsLast=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 4101, strValue);
                }

                // Present only when PlayerStrategy had a non-empty channel id. A non-numeric id is
                // logged and sent as -1 under key 80 instead of stopping the report.
                if (params.containsKey("biz_type")) {
                    nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("biz_type"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "请求异常上报",
                                " throws exception in parsing player channel id");
                    }
                    sta.getJniReport().setIntKV((short) 80, nValue);
                    proException.put("biz_type", nValue);
                }

                // confid and player_confid come from TencentVideo integers in the builders, so the
                // parse normally succeeds; on failure 0 is sent and the exception is only logged.
                if (params.containsKey("confid")) {
                    nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("confid"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "请求异常上报",
                                " throws exception in parsing player channel id");
                    }

                    logbf.append("[请求异常上报][getmfomt配置id]=" + nValue
                            + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 73, nValue);
                }

                if (params.containsKey("player_confid")) {
                    nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("player_confid"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "请求异常上报",
                                " throws exception in parsing KEY_PLAYER_CONF_ID");
                    }

                    logbf.append("[请求异常上报][播放器配置id]=" + nValue
                            + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 75, nValue);
                }
                // Present only when TencentVideo.getExtraInfo was non-empty, so the builders never
                // set key 76 to an empty string.
                if (params.containsKey("extraInfo")) {
                    strValue = params.get("extraInfo");
                    logbf.append("[请求异常上报][播放器额外信息]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 76, strValue);
                }

                // The mobile network class is read at report time and sent under key 72,
                // separately from the header's network value from getNetworkType.
                int nNetType = VcSystemInfo.getNetworkClass(TencentVideo.getApplicationContext());
                logbf.append("移动网络类型=" + nNetType + LINE);
                sta.getJniReport().setIntKV((short) 72, nNetType);
                proException.put("mobile_network_type", nNetType);
            }
                break;

            // Duration report from reportDuration. Module id and connection duration are parsed
            // without a presence check; the rest is optional.
            case 6: {
                /** 耗时上报 */
                Properties proDuration = new Properties();

                logbf.append("模块耗时" + LINE);

                int nValue = 0;

                nValue = Integer.parseInt(params.get(Statistic.KEY_MODULE_ID));
                logbf.append("moduleId=" + nValue + LINE);
                sta.getJniReport().setIntKV((short) 140, nValue);
                proDuration.put("module_id", nValue);

                nValue = Integer.parseInt(params.get(Statistic.KEY_CONNECTION_DURATION));
                logbf.append("ConnectionDuration=" + nValue + LINE);
                sta.getJniReport().setIntKV((short) 144, nValue);
                proDuration.put("conn_time", nValue);

                String strValue = null;

                // Both reportDuration overloads put the read duration and the URL, so these two
                // blocks normally run. Other callers may leave them out.
                if (params.containsKey(Statistic.KEY_READDATA_DURATION)) {
                    nValue = Integer.parseInt(params.get(Statistic.KEY_READDATA_DURATION));
                    logbf.append("ReadDataDuration=" + nValue + "" + LINE);
                    sta.getJniReport().setIntKV((short) 141, nValue);
                    proDuration.put("req_duration", nValue);
                }

                if (params.containsKey(Statistic.KEY_REQUEST_URL)) {
                    strValue = params.get(Statistic.KEY_REQUEST_URL);
                    logbf.append("RequestUrl=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 142, strValue);
                    proDuration.put("req_url",
                            TextUtils.isEmpty(strValue) ? "" : strValue);

                    // strValue is overwritten with the converted address, so key 142 holds the URL
                    // and key 143 holds the result of changeDomainToIp. Unlike cmd 7, the
                    // converted value is written and logged even when it is empty.
                    if (!TextUtils.isEmpty(strValue)) {
                        strValue = HttpUtils.changeDomainToIp(strValue);
                        logbf.append("RequestIp=" + strValue + LINE);
                        sta.getJniReport().setStringKV((short) 143, strValue);
                        proDuration.put("svr_ip",
                                TextUtils.isEmpty(strValue) ? "" : strValue);
                    }
                }

                // The value goes to key 8 unchanged. Only the log text tells 1 (a fresh launch)
                // apart from any other value (a return from background).
                if (params.containsKey(Statistic.KEY_START_EXIT)) {
                    nValue = Integer.parseInt(params.get(Statistic.KEY_START_EXIT));
                    sta.getJniReport().setIntKV((short) 8, nValue);
                    if (1 == nValue) {
                        logbf.append("全新启动" + LINE);
                    } else {
                        logbf.append("后台切换到前台" + LINE);
                    }
                    proDuration.put("action_type", nValue);
                }

                // The external-app value is written even when it is empty.
                if (params.containsKey(KEY_EXTERNAL_APP)) {
                    strValue = params.get(Statistic.KEY_EXTERNAL_APP);
                    logbf.append("external APP=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 451, strValue);
                    proDuration.put("call_type",
                            TextUtils.isEmpty(strValue) ? "" : strValue);
                }

                // Read through Utils.optInt with a fallback of 0 instead of Integer.parseInt,
                // because the four-argument reportDuration never puts this key.
                nValue = Utils.optInt(params.get(Statistic.KEY_RETRY_TIMES), 0);
                logbf.append("RetryTimes=" + nValue + LINE);
                sta.getJniReport().setIntKV((short) 698, nValue);
                proDuration.put("video_type", nValue);

                // Optional, and parsed without try, so a non-numeric total duration throws.
                if (params.containsKey(KEY_TOTAL_DURATION)) {
                    nValue = Integer.parseInt(params.get(Statistic.KEY_TOTAL_DURATION));
                    logbf.append("totalDuration=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 146, nValue);
                    proDuration.put("active_time", nValue);
                }
                // Same fallbacks as cmd 7: -1 for an unparsable biz_type, 0 for confid and
                // player_confid. Here confid is sent without a log line.
                if (params.containsKey("biz_type")) {
                    nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("biz_type"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "请求耗时上报",
                                " throws exception in parsing player channel id");
                    }

                    logbf.append("[请求耗时上报][业务类型]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 80, nValue);
                    proDuration.put("biz_type", nValue);
                }

                if (params.containsKey("confid")) {
                    nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("confid"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "请求耗时上报",
                                " throws exception in parsing player channel id");
                    }

                    sta.getJniReport().setIntKV((short) 73, nValue);
                }

                if (params.containsKey("player_confid")) {
                    nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("player_confid"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "请求耗时上报",
                                " throws exception in parsing KEY_PLAYER_CONF_ID");
                    }

                    logbf.append("[请求耗时上报][播放器配置id]=" + nValue
                            + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 75, nValue);
                }
                if (params.containsKey("extraInfo")) {
                    strValue = params.get("extraInfo");
                    logbf.append("[请求耗时上报][播放器额外信息]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 76, strValue);
                }

                // The mobile network class is always sent for cmd 6, whatever the map contains.
                int nNetType = VcSystemInfo.getNetworkClass(TencentVideo.getApplicationContext());
                logbf.append("移动网络类型=" + nNetType + LINE);
                sta.getJniReport().setIntKV((short) 72, nNetType);
                proDuration.put("mobile_network_type", nNetType);
            }

                break;

            // VOD play-quality report. Almost every field is optional and parsed only when
            // present. The branch also sends values that are not in params: the event times stored
            // in the JniReport, the main login type and the mobile network class.
            case 8: {
                LogUtil.printTag(FILE_NAME, 1404, 40,
                        Statistic.TAG, "点播播放质量上报");
                logbf.append("点播上报具体值" + LINE);

                // Parsed without try. -1 is logged as leaving before playback succeeded and any
                // other value as the play duration; either way it goes to key 209.
                if (params.containsKey("play")) {
                    int nValue = Integer.parseInt(params.get("play"));
                    if (nValue == -1) {
                        LogUtil.printTag(FILE_NAME, 0,
                                40, Statistic.TAG, "playintDuration=" + nValue);
                        logbf.append("[播放时长]没有播放成功就退出" + LINE);
                        LogUtil.printTag(FILE_NAME, 0,
                                40, Statistic.TAG, "播放时长=-1,没有成功播放就退出播放器");
                    } else {
                        LogUtil.printTag(FILE_NAME, 0,
                                40, Statistic.TAG, "播放时长=" + nValue);
                        logbf.append("[播放时长]playDuration=" + nValue + LINE);
                    }
                    sta.getJniReport().setIntKV((short) 209, nValue);
                }

                if (params.containsKey("seek_count")) {
                    int nValue = Integer.parseInt(params.get("seek_count"));
                    logbf.append("[拖动缓冲次数]totalBuffertingNumAfterDrag=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 205, nValue);
                }

                if (params.containsKey("seek_time")) {
                    int nValue = Integer.parseInt(params.get("seek_time"));
                    logbf.append("[拖动缓冲时长]totalBuffertingDurationAfterDrag=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 206, nValue);
                }

                // An empty block_d is skipped so that key 225 is never set to an empty list.
                if (params.containsKey("block_d")) {
                    String strValue = params.get("block_d");
                    if (!TextUtils.isEmpty(strValue)) {
                        logbf.append("[缓冲列表信息]bufferintgList=" + strValue + LINE);
                        sta.getJniReport().setStringKV((short) 225, strValue);
                    }
                }

                if (params.containsKey("play_source")) {
                    int nValue = Integer.parseInt(params.get("play_source"));
                    logbf.append("[观看模式:在线/离线]playMode=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 21, nValue);
                }

                if (params.containsKey("play_url")) {
                    String strValue = params.get("play_url");
                    logbf.append("[播放地址]playUrl=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 215, strValue);
                }

                if (params.containsKey("vid")) {
                    String strValue = params.get("vid");
                    logbf.append("[视频vid]vid=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 19, strValue);
                }

                // Buffer count and time here exclude buffering caused by dragging, which
                // seek_count and seek_time above carry under keys 205 and 206.
                if (params.containsKey("block_count")) {
                    int nValue = Integer.parseInt(params.get("block_count"));
                    logbf.append("[总的缓冲次数，不包含拖动造成的缓冲]totalBufferingNum=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 200, nValue);
                }

                if (params.containsKey("block_time")) {
                    int nValue = Integer.parseInt(params.get("block_time"));
                    logbf.append("[总的缓冲缓冲时长]totalBufferingDuration=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 202, nValue);
                }

                // ptick
                if (params.containsKey("ptick")) {
                    int nValue = Integer.parseInt(params.get("ptick"));
                    logbf.append("[首次缓冲时长]firstLoadingDuration=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 15, nValue);
                }
                // 耗时信息

                if (params.containsKey("get_vinfo_t")) {
                    int nValue = Integer.parseInt(params.get("get_vinfo_t"));
                    logbf.append("[getVInfo耗时]getInfoCgiDuration=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 223, nValue);
                }

                if (params.containsKey("get_vkey_t")) {
                    int nValue = Integer.parseInt(params.get("get_vkey_t"));
                    logbf.append("[getUrl耗时]getUrlDuration=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 224, nValue);
                }
                // 视频总时长
                if (params.containsKey("vtime")) {
                    int nValue = Integer.parseInt(params.get("vtime"));
                    logbf.append("[视频总时长]mediaDuration=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 226, nValue);
                }

                // 视频格式
                if (params.containsKey("vodf")) {
                    int nValue = Integer.parseInt(params.get("vodf"));
                    logbf.append("[视频格式]VideoFormate=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 20, nValue);
                }

                if (params.containsKey("video_type")) {
                    int nValue = Integer.parseInt(params.get("video_type"));
                    logbf.append("[视频格式（区分mp4和hls）]VideoDlType=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 530, nValue);
                }

                // 点击播放按钮时间
                long nTime = sta.getJniReport().getClickPlayButtonTime();
                // The times below come from the JniReport's own getters, not from params. Each is
                // sent as its seconds/microseconds pair only when its millisecond value is
                // positive, so an event still at 0 is left out of the report.
                if (nTime > 0) {
                    logbf.append("[点击播放按钮时间]=" + nTime + LINE);
                    long[] clickPlayButuonVal = sta.getJniReport().getClickPlayButtonTimeVal();
                    JniReport.setTimeVal((short) 14,
                            clickPlayButuonVal[0], clickPlayButuonVal[1]);
                }

                // 最后一次卡的开始时间点
                nTime = sta.getJniReport().getBufferingStartTime();
                if (nTime > 0) {
                    logbf.append("[最后一次卡的开始时间点]=" + nTime + LINE);
                    long[] bufferingStartVal = sta.getJniReport().getBufferingStartTimeVal();
                    JniReport.setTimeVal((short) 203,
                            bufferingStartVal[0], bufferingStartVal[1]);
                }
                // 最后一次卡的结束时间点
                nTime = sta.getJniReport().getBufferingEndTime();
                if (nTime > 0) {
                    logbf.append("[最后一次卡的结束时间点]=" + nTime + LINE);
                    long[] bufferingEndVal = sta.getJniReport().getBufferingEndTimeVal();
                    JniReport.setTimeVal((short) 204,
                            bufferingEndVal[0], bufferingEndVal[1]);
                }

                // 最后一次拖动播放进度条的开始时间点
                nTime = sta.getJniReport().getDragStartTime();
                if (nTime > 0) {
                    logbf.append("[最后一次拖动播放进度条的开始时间点]=" + nTime + LINE);
                    long[] dragStartVal = sta.getJniReport().getDragStartTimeVal();
                    JniReport.setTimeVal((short) 207,
                            dragStartVal[0], dragStartVal[1]);
                }

                // 最后一次拖动播放进度条结束的时间点
                nTime = sta.getJniReport().getDragReleaseTime();
                if (nTime > 0) {
                    logbf.append("[最后一次拖动播放进度条结束的时间点]=" + nTime + LINE);
                    long[] dragEndVal = sta.getJniReport().getDragReleaseTimeVal();
                    JniReport.setTimeVal((short) 27,
                            dragEndVal[0], dragEndVal[1]);
                }

                // 最后一次拖动播放造成卡的缓冲结束时间点
                nTime = sta.getJniReport().getDragEndTime();
                if (nTime > 0) {
                    logbf.append("[最后一次拖动播放造成卡的缓冲结束时间点]=" + nTime + LINE);
                    long[] bufferingEndValbyDrag = sta.getJniReport().getDragEndTimeVal();
                    JniReport.setTimeVal((short) 208,
                            bufferingEndValbyDrag[0], bufferingEndValbyDrag[1]);
                }

                // 退出播放器的时间点
                nTime = sta.getJniReport().getExitPlayerTime();
                if (nTime > 0) {
                    logbf.append("[退出播放器的时间点]=" + nTime + LINE);
                    long[] exitPlayerVal = sta.getJniReport().getExitPlayerTimeVal();
                    JniReport.setTimeVal((short) 232,
                            exitPlayerVal[0], exitPlayerVal[1]);
                }

                // Runs only after all seven stored times above have been read. Moving it earlier
                // would send whatever the getters return after the reset.
                sta.getJniReport().resetTime();

                // media_size, cdnid, d_data_size, vod_type and sd_card are sent without a log
                // line, so their absence from the printed text does not mean they were not
                // reported.
                if (params.containsKey("media_size")) {
                    int nValue = Integer.parseInt(params.get("media_size"));
                    sta.getJniReport().setIntKV((short) 233, nValue);
                }

                if (params.containsKey("use_dlna")) {
                    int nValue = Integer.parseInt(params.get("use_dlna"));
                    logbf.append("[是否使用dlna播放]usingDlna=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 216, nValue);
                }

                if (params.containsKey("cdnid")) {
                    int nValue = Integer.parseInt(params.get("cdnid"));
                    sta.getJniReport().setIntKV((short) 16, nValue);
                }
                if (params.containsKey("err_code")) {
                    int nValue = Integer.parseInt(params.get("err_code"));
                    logbf.append("[播放错误码]playerErrorCode=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 210, nValue);
                }

                if (params.containsKey("def_switch")) {
                    int nValue = Integer.parseInt(params.get("def_switch"));
                    logbf.append("[切换清晰度次数]switchDefinitionNum=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 227, nValue);
                }

                if (params.containsKey("def_switch_seq")) {
                    String strValue = params.get("def_switch_seq");
                    logbf.append("[切换清晰度顺序标记]definitionFlag=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 228, strValue);
                }

                if (params.containsKey("d_data_size")) {
                    int nValue = Integer.parseInt(params.get("d_data_size"));
                    sta.getJniReport().setIntKV((short) 229, nValue);
                }

                if (params.containsKey("vod_type")) {
                    int nValue = Integer.parseInt(params.get("vod_type"));
                    sta.getJniReport().setIntKV((short) 17, nValue);
                }

                if (params.containsKey("sd_card")) {
                    int nValue = Integer.parseInt(params.get("sd_card"));
                    sta.getJniReport().setIntKV((short) 28, nValue);
                }

                if (params.containsKey("pay_status")) {
                    int nValue = Integer.parseInt(params.get("pay_status"));
                    logbf.append("[付费类型]pay=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 30, nValue);
                }

                if (params.containsKey("skip")) {
                    int nValue = Integer.parseInt(params.get("skip"));
                    logbf.append("[跳过片头片尾]skipStartEnd=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 230, nValue);
                }

                if (params.containsKey("pre_load")) {
                    int nValue = Integer.parseInt(params.get("pre_load"));
                    logbf.append("[是否预下载]usingPreload=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 231, nValue);
                }

                if (params.containsKey("down")) {
                    int nValue = Integer.parseInt(params.get("down"));
                    logbf.append("[上报时平均速度]averSpeed=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 508, nValue);
                }

                if (params.containsKey("net_ok")) {
                    int nValue = Integer.parseInt(params.get("net_ok"));
                    logbf.append("[是否有网络]hasNetwork=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 23, nValue);
                }

                if (params.containsKey("playno")) {
                    int nValue = Integer.parseInt(params.get("playno"));
                    logbf.append("vidNum=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 18, nValue);
                }

                if (params.containsKey("net_strength")) {
                    int nValue = Integer.parseInt(params.get("net_strength"));
                    logbf.append("WifiSignalStrength=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 212, nValue);
                }

                if (params.containsKey("net_type")) {
                    int nValue = Integer.parseInt(params.get("net_type"));
                    logbf.append("networkType=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 211, nValue);
                }

                if (params.containsKey("ablum")) {
                    String strValue = params.get("ablum");
                    logbf.append("[当前播放专辑id]coverId=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 31, strValue);
                }

                if (params.containsKey("player_type")) {
                    int nValue = Integer.parseInt(params.get("player_type"));
                    logbf.append("[播放器类型:系统播放器/自研播放器]playType=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 531, nValue);
                }

                if (params.containsKey("getvinfo_errcode")) {
                    int nValue = Integer.parseInt(params.get("getvinfo_errcode"));
                    logbf.append("[geturl状态]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1304, nValue);
                }

                if (params.containsKey("play_status")) {
                    int nValue = Integer.parseInt(params.get("play_status"));
                    logbf.append("[播放状态]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10001, nValue);
                }

                if (params.containsKey("adcall")) {
                    int nValue = Integer.parseInt(params.get("adcall"));
                    logbf.append("[是否发起广告请求]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10002, nValue);
                }

                if (params.containsKey("ad_play_step")) {
                    int nValue = Integer.parseInt(params.get("ad_play_step"));
                    logbf.append("[广告是否播放完成]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1303, nValue);
                }

                if (params.containsKey("ad_time")) {
                    int nValue = Integer.parseInt(params.get("ad_time"));
                    logbf.append("[广告总时长]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10003, nValue);
                }

                if (params.containsKey("ad_play_time")) {
                    int nValue = Integer.parseInt(params.get("ad_play_time"));
                    logbf.append("[广告实际播放时长]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10004, nValue);
                }

                if (params.containsKey("skip_ad_flag")) {
                    int nValue = Integer.parseInt(params.get("skip_ad_flag"));
                    logbf.append("[是否点击跳过]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5101, nValue);
                }

                if (params.containsKey("click_ad_detail_flag")) {
                    int nValue = Integer.parseInt(params.get("click_ad_detail_flag"));
                    logbf.append("[是否点击广告详情]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5102, nValue);
                }

                if (params.containsKey("player_inner_error")) {
                    int nValue = Integer.parseInt(params.get("player_inner_error"));
                    logbf.append("[播放器内部错误码]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5103, nValue);
                }

                if (params.containsKey("down_last_error")) {
                    int nValue = Integer.parseInt(params.get("down_last_error"));
                    logbf.append("[下载组件错误码]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5104, nValue);
                }

                if (params.containsKey("proxy_ver")) {
                    String strValue = params.get("proxy_ver");
                    logbf.append("[下载组件版本号]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 5105, strValue);
                }

                if (params.containsKey("use_p2p")) {
                    int nValue = Integer.parseInt(params.get("use_p2p"));
                    logbf.append("[是否使用P2P]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5106, nValue);
                }

                if (params.containsKey("cpu")) {
                    String strValue = params.get("cpu");
                    logbf.append("[CPU名称]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 5109, strValue);
                }

                if (params.containsKey("battery_start")) {
                    int nValue = Integer.parseInt(params.get("battery_start"));
                    logbf.append("[开始播放时电量]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5116, nValue);
                }

                if (params.containsKey("battery_stop")) {
                    int nValue = Integer.parseInt(params.get("battery_stop"));
                    logbf.append("[结束播放时电量]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5117, nValue);
                }

                if (params.containsKey("mma")) {
                    int nValue = Integer.parseInt(params.get("mma"));
                    logbf.append("[是否开启MMA]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5118, nValue);
                }

                if (params.containsKey("hot_play_flag")) {
                    int nValue = Integer.parseInt(params.get("hot_play_flag"));
                    logbf.append("[是否热点播放]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1307, nValue);
                }

                if (params.containsKey("source_type")) {
                    int nValue = Integer.parseInt(params.get("source_type"));
                    logbf.append("[上级页面来源]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1313, nValue);
                }
                if (params.containsKey("ckey_ver")) {
                    int nValue = Integer.parseInt(params.get("ckey_ver"));
                    logbf.append("[ckey版本号]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1314, nValue);
                }
                // Most fields from here on are parsed inside try and fall back (-1 for biz_type, 0
                // for the others) instead of stopping the report. play_serial_number is copied as
                // a string, and retry_type is parsed without try.
                if (params.containsKey("biz_type")) {
                    int nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("biz_type"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing player channel id");
                    }

                    logbf.append("[点播上报][业务类型]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 80, nValue);
                }

                if (params.containsKey("confid")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("confid"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing player channel id");
                    }

                    sta.getJniReport().setIntKV((short) 73, nValue);
                }

                if (params.containsKey("player_confid")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("player_confid"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_PLAYER_CONF_ID");
                    }

                    logbf.append("[点播上报][播放器配置id]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 75, nValue);
                }

                // The package name is copied as given and sent under key 74 with no empty check.
                if (params.containsKey("sdk_package")) {
                    String strValue = params.get("sdk_package");
                    logbf.append("[点播上报][app包名]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 74, strValue);
                }

                if (params.containsKey("use_omx")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("use_omx"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_USEOMX");
                    }

                    logbf.append("[点播上报][首次尝试的解码模式]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 5107, nValue);
                }
                if (params.containsKey("use_omx_ret")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("use_omx_ret"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_USEOMXSUCCESS");
                    }

                    logbf.append("[点播上报][最终成功的解码模式]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 5108, nValue);
                }
                if (params.containsKey("blocktime_1")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("blocktime_1"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_PLAYER_CONF_ID");
                    }

                    logbf.append("[点播上报][硬件加速解码模式策略码]=" + nValue + Statistic.LINE);

                    sta.getJniReport().setIntKV((short) 201, nValue);
                }

                if (params.containsKey("HaPlayerErrorCode")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("HaPlayerErrorCode"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_PLAYER_HA_ERROR_CODE");
                    }

                    logbf.append("[点播上报][播放器硬件加速错误码]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 5119, nValue);
                }
                // The one long field in this branch: it is parsed with Long.parseLong and sent
                // through setLongKV, and a parse failure sends 0.
                if (params.containsKey("averageCpuUsage")) {
                    long lValue = 0;
                    try {
                        lValue = Long.parseLong(params.get("averageCpuUsage"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_AVERAGE_CPU_FREQ");
                    }
                    logbf.append("[点播上报][cpu的平均使用率]=" + lValue + Statistic.LINE);
                    sta.getJniReport().setLongKV((short) 5120, lValue);
                }
                if (params.containsKey("extraInfo")) {
                    String strValue = params.get("extraInfo");
                    logbf.append("[点播上报][播放器额外信息]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 76, strValue);
                }

                if (params.containsKey("phone_player_level")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("phone_player_level"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_PLAYER_LEVEL");
                    }

                    logbf.append("[点播上报][手机能力level]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 81, nValue);
                }

                if (params.containsKey("phone_dolby_level")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("phone_dolby_level"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_PHONE_DOLBY_LEVEL");
                    }

                    logbf.append("[点播上报][ Dobly音效能力级别]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 82, nValue);
                }
                // is vip

                if (params.containsKey("is_vip")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("is_vip"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "点播上报",
                                " throws exception in parsing KEY_IS_VIP");
                    }

                    logbf.append("[点播上报][是否是会员]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 5121, nValue);
                }

                // play_serial_number
                if (params.containsKey("play_serial_number")) {
                    final String strValue = params.get("play_serial_number");
                    logbf.append("[点播上报]play_serial_number="
                            + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 1318,
                            strValue);
                }

                // retry_type
                if (params.containsKey("retry_type")) {
                    final int nValue = Integer.parseInt(params.get("retry_type"));
                    logbf.append("[点播上报][重试类型]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 1319, nValue);
                }

                // 主登录类型
                final int nMainLoginType = TencentVideo.getMainLoginType();
                // The login type is not taken from params; it is read from TencentVideo at report
                // time and always sent for cmd 8, together with the mobile network class below.
                logbf.append("[点播上报]主登录类型=" + nMainLoginType
                        + Statistic.LINE);
                sta.getJniReport().setIntKV((short) 1320, nMainLoginType);

                int nNetType = VcSystemInfo.getNetworkClass(TencentVideo.getApplicationContext());
                logbf.append("[点播上报]移动网络类型=" + nNetType + LINE);
                sta.getJniReport().setIntKV((short) 72, nNetType);
            }

                break;

            // Snapshot report. Every field is optional, and the integer fields are parsed without
            // try, so a present but non-numeric value throws before the send.
            case 14: {
                /** 截图质量上报 */
                LogUtil.printTag("", 0, 40, "截图质量上报(P2P)", "开始P2P上报");

                int nValue;
                String strValue = null;

                if (params.containsKey("snap_format")) {
                    strValue = params.get("snap_format");
                    logbf.append("[截图质量上报]截图格式=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 1, strValue);
                }

                if (params.containsKey("snap_width")) {
                    nValue = Integer.parseInt(params.get("snap_width"));
                    logbf.append("[截图质量上报]截图宽度=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 2, nValue);
                }

                // Matched literally as snap_heigth, so a caller has to put exactly that key for
                // key 3 to be sent.
                if (params.containsKey("snap_heigth")) {
                    nValue = Integer.parseInt(params.get("snap_heigth"));
                    logbf.append("[截图质量上报]截图高度=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 3, nValue);
                }

                if (params.containsKey("snap_errcode")) {
                    nValue = Integer.parseInt(params.get("snap_errcode"));
                    logbf.append("[截图质量上报]截图错误码=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 4, nValue);
                }

                if (params.containsKey("snap_duration")) {
                    nValue = Integer.parseInt(params.get("snap_duration"));
                    logbf.append("[截图质量上报]截图耗时=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5, nValue);
                }

                if (params.containsKey("snap_filesize")) {
                    nValue = Integer.parseInt(params.get("snap_filesize"));
                    logbf.append("[截图质量上报]截图文件大小=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 6, nValue);
                }

                if (params.containsKey("snap_source")) {
                    nValue = Integer.parseInt(params.get("snap_source"));
                    logbf.append("[截图质量上报]截图来源=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 7, nValue);
                }

                // biz_type falls back to -1 and is still sent when unparsable; there is no confid
                // or player_confid handling in this branch.
                if (params.containsKey("biz_type")) {
                    nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("biz_type"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "截图质量上报",
                                " throws exception in parsing player channel id");
                    }

                    logbf.append("[[截图质量上报][业务类型]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 80, nValue);
                }

                if (params.containsKey("extraInfo")) {
                    strValue = params.get("extraInfo");
                    logbf.append("[截图质量上报][播放器额外信息]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 76, strValue);
                }

                // play_serial_number
                if (params.containsKey("play_serial_number")) {
                    final String playSerialNumber = params
                            .get("play_serial_number");
                    logbf.append("[截图质量上报]play_serial_number="
                            + playSerialNumber + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 1318,
                            playSerialNumber);
                }

                // The mobile network class is always sent, as in every handled branch.
                int nNetType = VcSystemInfo.getNetworkClass(TencentVideo.getApplicationContext());
                logbf.append("[截图质量上报]移动网络类型=" + nNetType + LINE);
                sta.getJniReport().setIntKV((short) 72, nNetType);
            }
                break;

            // Ad event report. The fields are all optional, each integer parsed without try,
            // followed by the shared biz_type, package, extraInfo and serial-number fields and the
            // mobile network class.
            case 32: {
                /** 广告事件上报 */
                LogUtil.printTag("", 0, 40, "广告事件上报(P2P)", "开始P2P上报");

                int nValue = 0;
                String strValue = null;

                // report_type, duration and errcode go to keys 3201 to 3203 here, while the same
                // names in cmd 9 and 13 map to other keys.
                if (params.containsKey("report_type")) {
                    nValue = Integer.parseInt(params.get("report_type"));
                    logbf.append("[广告事件上报]事件ID=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 3201, nValue);
                }

                if (params.containsKey("duration")) {
                    nValue = Integer.parseInt(params.get("duration"));
                    logbf.append("[广告事件上报]耗时=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 3202, nValue);
                }

                if (params.containsKey("play_source")) {
                    nValue = Integer.parseInt(params.get("play_source"));
                    logbf.append("[广告事件上报]观看模式:在线/离线=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 21, nValue);
                }

                if (params.containsKey("video_type")) {
                    nValue = Integer.parseInt(params.get("video_type"));
                    logbf.append("[广告事件上报]视频格式:整段1,5分钟5=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 530, nValue);
                }

                if (params.containsKey("errcode")) {
                    nValue = Integer.parseInt(params.get("errcode"));
                    logbf.append("[广告事件上报]错误码=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 3203, nValue);
                }

                if (params.containsKey("serial_number")) {
                    nValue = Integer.parseInt(params.get("serial_number"));
                    logbf.append("[广告事件上报]序号=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1308, nValue);
                }

                if (params.containsKey("play_url")) {
                    strValue = params.get("play_url");
                    logbf.append("[广告事件上报]播放地址=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 215, strValue);
                }

                if (params.containsKey("ad_time")) {
                    nValue = Integer.parseInt(params.get("ad_time"));
                    logbf.append("[广告事件上报]广告总时长=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10003, nValue);
                }

                if (params.containsKey("ad_play_time")) {
                    nValue = Integer.parseInt(params.get("ad_play_time"));
                    logbf.append("[广告事件上报]广告实际播放时长=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10004, nValue);
                }

                if (params.containsKey("vid")) {
                    strValue = params.get("vid");
                    logbf.append("[广告事件上报]视频vid]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 19, strValue);
                }

                // The flag is logged twice, once into logbf and once directly through LogUtil,
                // before it is sent.
                if (params.containsKey("ad_use_p2p")) {
                    nValue = Integer.parseInt(params.get("ad_use_p2p"));
                    logbf.append("[广告事件上报]使用下载组件]=" + nValue + LINE);
                    LogUtil.printTag("", 0, 40,
                            "[广告事件上报(p2p)]", "是否使用下载组件=" + nValue);
                    sta.getJniReport().setIntKV((short) 3204, nValue);
                }

                if (params.containsKey("ad_type")) {
                    nValue = Integer.parseInt(params.get("ad_type"));
                    logbf.append("[广告事件上报]广告类型]=" + nValue + LINE);
                    LogUtil.printTag("", 0, 40,
                            "[广告事件上报(p2p)]", "广告类型:1  片头广告  2：片末广告=" + nValue);
                    sta.getJniReport().setIntKV((short) 3205, nValue);
                }

                if (params.containsKey("biz_type")) {
                    nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("biz_type"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "广告事件上报",
                                " throws exception in parsing player channel id");
                    }

                    logbf.append("[广告事件上报][业务类型]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 80, nValue);
                }

                if (params.containsKey("sdk_package")) {
                    strValue = params.get("sdk_package");
                    logbf.append("[广告事件上报][app包名]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 74, strValue);
                }

                if (params.containsKey("extraInfo")) {
                    strValue = params.get("extraInfo");
                    logbf.append("[广告事件上报][播放器额外信息]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 76, strValue);
                }

                // play_serial_number
                if (params.containsKey("play_serial_number")) {
                    final String strPlaySerialNumber = params
                            .get("play_serial_number");
                    logbf.append("[广告事件上报]play_serial_number="
                            + strPlaySerialNumber + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 1318,
                            strPlaySerialNumber);
                }

                int nNetType = VcSystemInfo.getNetworkClass(TencentVideo.getApplicationContext());
                logbf.append("[广告事件上报]移动网络类型=" + nNetType + LINE);
                sta.getJniReport().setIntKV((short) 72, nNetType);
            }
                break;

            // Live play-quality report. Unlike cmd 8, play, block_count, block_time, net_strength
            // and report_type are parsed inside try, so a bad value becomes -1 instead of stopping
            // the report.
            case 9: {

                LogUtil.printTag(FILE_NAME, 0, 40,
                        Statistic.TAG, "直播播放质量上报");
                logbf.append("直播上报" + LINE);

                if (params.containsKey("play")) {
                    // -1 is both the parse fallback and the value for leaving before playback, so
                    // a malformed play string is logged and reported exactly like an early exit.
                    int nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("play"));
                    } catch (Exception e) {
                        logbf.append("[播放时长]解析播放时长出现异常" + LINE);
                        LogUtil.printTag(FILE_NAME, 1820,
                                40, Statistic.TAG, "解析播放时长出现异常");
                    }
                    if (nValue == -1) {
                        LogUtil.printTag(FILE_NAME, 1824,
                                40, Statistic.TAG, "playintDuration=" + nValue);
                        logbf.append("[播放时长]没有播放成功就退出" + LINE);
                        LogUtil.printTag(FILE_NAME, 1826,
                                40, Statistic.TAG, "播放时长=-1,没有成功播放就退出播放器");
                    } else {
                        LogUtil.printTag(FILE_NAME, 1830,
                                40, Statistic.TAG, "播放时长=" + nValue);
                        logbf.append("[播放时长]playDuration=" + nValue + LINE);
                    }
                    sta.getJniReport().setIntKV((short) 209, nValue);
                }

                // 点击播放按钮时间
                long clickPlayButtonTime = sta.getJniReport().getClickPlayButtonTime();
                // Only the click time is read from the JniReport in this branch, and resetTime is
                // not called here.
                if (clickPlayButtonTime > 0) {
                    logbf.append("[点击播放按钮时间]=" + clickPlayButtonTime + LINE);
                    long[] clickPlayButuonVal = sta.getJniReport().getClickPlayButtonTimeVal();
                    JniReport.setTimeVal((short) 14,
                            clickPlayButuonVal[0], clickPlayButuonVal[1]);
                }

                // 当前播放最大下载速度
                if (params.containsKey("max")) {
                    // In cmd 9 the average speed goes to key 305 and get_vinfo_t to key 308, not
                    // to the keys that cmd 8 uses for the same names.
                    int nValue = Integer.parseInt(params.get("max"));
                    logbf.append("[最大下载速度]maxSpeed=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 307, nValue);
                }
                // 平均下载速度
                if (params.containsKey("down")) {
                    int nValue = Integer.parseInt(params.get("down"));
                    logbf.append("[平均下载速度]averSpeed=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 305, nValue);
                }
                // 首次缓冲耗时
                if (params.containsKey("ptick")) {
                    int nValue = Integer.parseInt(params.get("ptick"));
                    logbf.append("[首次缓冲耗时]firstLoadingDuration=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 15, nValue);
                }

                // 连接服务器时间
                if (params.containsKey("get_vinfo_t")) {
                    int nValue = Integer.parseInt(params.get("get_vinfo_t"));
                    logbf.append("[连接服务器时间]fetchUrlDuration=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 308, nValue);
                }

                // 节目ID
                if (params.containsKey("prog")) {
                    String strValue = params.get("prog");
                    logbf.append("[节目ID]programId=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 303, strValue);
                }
                // 是否播放广告
                if (params.containsKey("ad")) {
                    int nValue = Integer.parseInt(params.get("ad"));
                    logbf.append("[是否播放广告]isPlayAd=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 306, nValue);
                }
                // 重连次数
                if (params.containsKey("recnn")) {
                    int nValue = Integer.parseInt(params.get("recnn"));
                    logbf.append("[重连次数]liveReconnectTimes=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 309, nValue);
                }
                // 是否一直缓冲
                if (params.containsKey("blocking")) {
                    int nValue = Integer.parseInt(params.get("blocking"));
                    logbf.append("[是否一直缓冲]liveBlocking=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 310, nValue);
                }

                // 播放错误码
                if (params.containsKey("err_code")) {
                    int nValue = Integer.parseInt(params.get("err_code"));
                    logbf.append("[播放错误码]palyerErrCode=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 304, nValue);
                }

                // cdnid
                if (params.containsKey("cdnid")) {
                    int nValue = Integer.parseInt(params.get("cdnid"));
                    logbf.append("[cdn标识符]cdnId=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 16, nValue);
                }

                if (params.containsKey("getvinfo_errcode")) {
                    int nValue = Integer.parseInt(params.get("getvinfo_errcode"));
                    logbf.append("[geturl状态]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1304, nValue);
                }

                if (params.containsKey("play_status")) {
                    int nValue = Integer.parseInt(params.get("play_status"));
                    logbf.append("[播放状态]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10001, nValue);
                }

                if (params.containsKey("adcall")) {
                    int nValue = Integer.parseInt(params.get("adcall"));
                    logbf.append("[是否发起广告请求]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10002, nValue);
                }

                if (params.containsKey("ad_time")) {
                    int nValue = Integer.parseInt(params.get("ad_time"));
                    logbf.append("[广告总时长]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10003, nValue);
                }

                if (params.containsKey("ad_play_time")) {
                    int nValue = Integer.parseInt(params.get("ad_play_time"));
                    logbf.append("[广告实际播放时长]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10004, nValue);
                }

                if (params.containsKey("skip_ad_flag")) {
                    int nValue = Integer.parseInt(params.get("skip_ad_flag"));
                    logbf.append("[是否点击跳过]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5101, nValue);
                }

                if (params.containsKey("click_ad_detail_flag")) {
                    int nValue = Integer.parseInt(params.get("click_ad_detail_flag"));
                    logbf.append("[是否点击广告详情]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5102, nValue);
                }

                if (params.containsKey("player_inner_error")) {
                    int nValue = Integer.parseInt(params.get("player_inner_error"));
                    logbf.append("[播放器内部错误码]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5103, nValue);
                }

                if (params.containsKey("down_last_error")) {
                    int nValue = Integer.parseInt(params.get("down_last_error"));
                    logbf.append("[下载组件错误码]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5104, nValue);
                }

                if (params.containsKey("proxy_ver")) {
                    String strValue = params.get("proxy_ver");
                    logbf.append("[下载组件版本号]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 5105, strValue);
                }

                if (params.containsKey("use_p2p")) {
                    int nValue = Integer.parseInt(params.get("use_p2p"));
                    logbf.append("[是否使用P2P]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5106, nValue);
                }

                if (params.containsKey("cpu")) {
                    String strValue = params.get("cpu");
                    logbf.append("[CPU名称]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 5109, strValue);
                }

                if (params.containsKey("mma")) {
                    int nValue = Integer.parseInt(params.get("mma"));
                    logbf.append("[是否开启MMA]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5118, nValue);
                }

                // block_count
                if (params.containsKey("block_count")) {
                    // The log line is added only after a successful parse. On failure a separate
                    // line is logged, and -1 is still written to key 200.
                    int nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("block_count"));
                        logbf.append("[总的缓冲次数，不包含首次缓冲]totalBufferNumForLive=" + nValue + LINE);
                    } catch (Exception e) {
                        logbf.append("[总的缓冲次数]解析时出现异常" + LINE);
                        LogUtil.printTag(FILE_NAME, 1986,
                                40, Statistic.TAG, "[总的缓冲次数]解析时出现异常" + e.toString());
                    }
                    sta.getJniReport().setIntKV((short) 200, nValue);
                }
                if (params.containsKey("block_time")) {
                    int nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("block_time"));
                        logbf.append("[总的缓冲缓冲时长]totalBufferDurationForLive=" + nValue + LINE);
                    } catch (Exception e) {
                        logbf.append("[总的缓冲缓冲时长]解析时出现异常" + LINE);
                        LogUtil.printTag(FILE_NAME, 1999,
                                40, Statistic.TAG, "[总的缓冲缓冲时长]解析时出现异常" + e.toString());
                    }
                    sta.getJniReport().setIntKV((short) 202, nValue);
                }

                // Parse failure sends -1 under key 212; cmd 8 parses the same field without try.
                if (params.containsKey("net_strength")) {
                    int nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("net_strength"));
                        logbf.append("WifiSignalStrength=" + nValue + LINE);
                    } catch (Exception e) {
                        logbf.append("[网络信号强度]解析时出现异常" + LINE);
                        LogUtil.printTag(FILE_NAME, 2012,
                                40, Statistic.TAG, "[网络信号强度]解析时出现异常" + e.toString());
                    }
                    sta.getJniReport().setIntKV((short) 212, nValue);
                }

                // 设备当前网络连接类型
                if (params.containsKey("net_type")) {
                    int nValue = Integer.parseInt(params.get("net_type"));
                    logbf.append("networkType=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 211, nValue);
                }

                // 播放地址
                if (params.containsKey("play_url")) {
                    String strValue = params.get("play_url");
                    logbf.append("[直播上报]播放地址=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 215, strValue);
                }

                // The server address is taken from params as given; unlike cmd 6 and 7, it is not
                // derived from the URL here.
                if (params.containsKey("svr_ip")) {
                    String strValue = params.get("svr_ip");
                    logbf.append("[直播上报]服务器Ip=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 143, strValue);
                }

                // A parse failure and a literal -1 are treated the same: key 1301 is set only for
                // values other than -1.
                if (params.containsKey("report_type")) {
                    int nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("report_type"));
                    } catch (Exception e) {
                        logbf.append("[直播上报]上报类型 解析出现异常" + LINE);
                        LogUtil.printTag(FILE_NAME, 1820,
                                40, Statistic.TAG, "解析上报类型时出现异常");
                    }
                    if (-1 != nValue) {
                        LogUtil.printTag(FILE_NAME, 1830,
                                40, Statistic.TAG, "[直播上报]上报类型=" + nValue);
                        logbf.append("[直播上报]上报类型=" + nValue + LINE);
                        // Key 1301, the report type's key in the play report; 143 holds svr_ip.
                        sta.getJniReport().setIntKV((short) 1301, nValue);
                    }
                }

                // Same fallbacks as the other branches. Here confid is also logged, unlike in cmd
                // 6 and 8.
                if (params.containsKey("biz_type")) {
                    int nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("biz_type"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "直播上报",
                                " throws exception in parsing KEY_BIZ_TYPE");
                    }

                    logbf.append("[直播上报][业务类型]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 80, nValue);
                }

                if (params.containsKey("confid")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("confid"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "直播上报",
                                " throws exception in parsing KEY_CONF_ID");
                    }

                    logbf.append("[直播上报][getmfomt配置id]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 73, nValue);
                }

                if (params.containsKey("player_confid")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("player_confid"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "直播上报",
                                " throws exception in parsing KEY_PLAYER_CONF_ID");
                    }

                    logbf.append("[直播上报][播放器配置id]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 75, nValue);
                }

                if (params.containsKey("sdk_package")) {
                    String strValue = params.get("sdk_package");
                    logbf.append("[直播上报][app包名]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 74, strValue);
                }
                if (params.containsKey("extraInfo")) {
                    String strValue = params.get("extraInfo");
                    logbf.append("[直播上报][播放器额外信息]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 76, strValue);
                }

                // player level
                if (params.containsKey("phone_player_level")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("phone_player_level"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "直播上报",
                                " throws exception in parsing KEY_PLAYER_LEVEL");
                    }

                    logbf.append("[直播上报][手机能力level]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 81, nValue);
                }

                // phone_dolby_level
                if (params.containsKey("phone_dolby_level")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("phone_dolby_level"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "直播上报",
                                " throws exception in parsing KEY_PHONE_DOLBY_LEVEL");
                    }

                    logbf.append("[直播上报][ Dobly音效能力级别]=" + nValue + Statistic.LINE);

                    sta.getJniReport().setIntKV((short) 82, nValue);
                }

                // play_serial_number
                if (params.containsKey("play_serial_number")) {
                    final String strValue = params.get("play_serial_number");
                    logbf.append("[直播上报]play_serial_number="
                            + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 1318,
                            strValue);
                }

                // retry_type
                if (params.containsKey("retry_type")) {
                    final int nValue = Integer.parseInt(params.get("retry_type"));
                    logbf.append("[直播上报][重试类型]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 1319, nValue);
                }

                // is vip

                if (params.containsKey("is_vip")) {
                    int nValue = 0;
                    try {
                        nValue = Integer.parseInt(params.get("is_vip"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "直播上报",
                                " throws exception in parsing KEY_IS_VIP");
                    }

                    logbf.append("[直播上报][是否是会员]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 5121, nValue);
                }

                // 主登录类型
                final int nMainLoginType = TencentVideo.getMainLoginType();
                logbf.append("[直播上报]主登录类型=" + nMainLoginType
                        + Statistic.LINE);
                sta.getJniReport().setIntKV((short) 1320, nMainLoginType);

                int nNetType = VcSystemInfo.getNetworkClass(TencentVideo.getApplicationContext());
                logbf.append("[直播上报]移动网络类型=" + nNetType + LINE);
                sta.getJniReport().setIntKV((short) 72, nNetType);
            }

                break;
            // Play-count report, the only command that is always retried on the primary and backup
            // addresses and added to ReportLogDB after a final failure. vodf is sent as a string
            // key here, while cmd 8 parses it as an int.
            case 13: {

                LogUtil.printTag("", 0, 40, "播放量上报(P2P)", "开始P2P上报");

                int nValue = 0;
                String strValue = null;

                if (params.containsKey("net_type")) {
                    nValue = Integer.parseInt(params.get("net_type"));
                    logbf.append("[播放量上报]网络类型=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 211, nValue);
                }

                if (params.containsKey("play_url")) {
                    strValue = params.get("play_url");
                    logbf.append("[播放量上报]播放地址=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 215, strValue);
                }

                if (params.containsKey("vod_type")) {
                    nValue = Integer.parseInt(params.get("vod_type"));
                    logbf.append("[播放量上报]节目类型=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 17, nValue);
                }

                if (params.containsKey("video_type")) {
                    nValue = Integer.parseInt(params.get("video_type"));
                    sta.getJniReport().setIntKV((short) 530, nValue);
                }

                if (params.containsKey("play_source")) {
                    nValue = Integer.parseInt(params.get("play_source"));
                    logbf.append("[播放量上报]观看模式:在线/离线=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 21, nValue);
                }

                if (params.containsKey("vodf")) {
                    strValue = params.get("vodf");
                    logbf.append("[播放量上报]视频格式=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 20, strValue);
                }

                if (params.containsKey("ablum")) {
                    strValue = params.get("ablum");
                    logbf.append("[播放量上报]当前播放专辑id=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 31, strValue);
                }

                if (params.containsKey("vid")) {
                    strValue = params.get("vid");
                    logbf.append("[播放量上报]视频vid=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 19, strValue);
                }

                if (params.containsKey("cdnid")) {
                    nValue = Integer.parseInt(params.get("cdnid"));
                    logbf.append("[播放量上报]cdnId=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 16, nValue);
                }

                if (params.containsKey("report_type")) {
                    nValue = Integer.parseInt(params.get("report_type"));
                    logbf.append("[播放量上报]上报类型=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1301, nValue);
                }

                // Each integer field in this branch reuses nValue; it is parsed without try, so a
                // non-numeric value stops the report.
                if (params.containsKey("ad_report_status")) {
                    nValue = Integer.parseInt(params.get("ad_report_status"));
                    logbf.append("[播放量上报]广告上报状态=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1306, nValue);
                }

                if (params.containsKey("getvinfo_errcode")) {
                    nValue = Integer.parseInt(params.get("getvinfo_errcode"));
                    logbf.append("[播放量上报]geturl状态码=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1304, nValue);
                }

                if (params.containsKey("play_status")) {
                    nValue = Integer.parseInt(params.get("play_status"));
                    logbf.append("[播放量上报][播放状态]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10001, nValue);
                }

                if (params.containsKey("adcall")) {
                    nValue = Integer.parseInt(params.get("adcall"));
                    logbf.append("[播放量上报][是否发起广告请求]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10002, nValue);
                }

                if (params.containsKey("ad_time")) {
                    nValue = Integer.parseInt(params.get("ad_time"));
                    logbf.append("[播放量上报][广告总时长]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10003, nValue);
                }

                if (params.containsKey("ad_play_time")) {
                    nValue = Integer.parseInt(params.get("ad_play_time"));
                    logbf.append("[播放量上报][广告实际播放时长]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 10004, nValue);
                }

                if (params.containsKey("skip_ad_flag")) {
                    nValue = Integer.parseInt(params.get("skip_ad_flag"));
                    logbf.append("[播放量上报][是否点击跳过]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5101, nValue);
                }

                if (params.containsKey("click_ad_detail_flag")) {
                    nValue = Integer.parseInt(params.get("click_ad_detail_flag"));
                    logbf.append("[播放量上报][是否点击广告详情]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 5102, nValue);
                }

                if (params.containsKey("serial_number")) {
                    nValue = Integer.parseInt(params.get("serial_number"));
                    logbf.append("[播放量上报][上报序列号]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1308, nValue);
                }

                if (params.containsKey("hot_play_flag")) {
                    nValue = Integer.parseInt(params.get("hot_play_flag"));
                    logbf.append("[播放量上报][是否热点播放]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1307, nValue);
                }

                if (params.containsKey("th3_client_id")) {
                    strValue = params.get("th3_client_id");
                    logbf.append("[播放量上报][第三方渠道ID]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 1309, strValue);
                }

                if (params.containsKey("th3_netid")) {
                    strValue = params.get("th3_netid");
                    logbf.append("[播放量上报][第三方网络ID]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 1310, strValue);
                }

                if (params.containsKey("th3_devid")) {
                    strValue = params.get("th3_devid");
                    logbf.append("[播放量上报][第三方设备ID]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 1311, strValue);
                }

                if (params.containsKey("th3_vid")) {
                    strValue = params.get("th3_vid");
                    logbf.append("[播放量上报][第三方视频ID]=" + strValue + LINE);
                    sta.getJniReport().setStringKV((short) 1312, strValue);
                }

                if (params.containsKey("source_type")) {
                    nValue = Integer.parseInt(params.get("source_type"));
                    logbf.append("[播放量上报][上级页面来源]=" + nValue + LINE);
                    sta.getJniReport().setIntKV((short) 1313, nValue);
                }

                if (params.containsKey("biz_type")) {
                    nValue = -1;
                    try {
                        nValue = Integer.parseInt(params.get("biz_type"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "播放量上报",
                                " throws exception in parsing player channel id");
                    }

                    logbf.append("[播放量上报][业务类型]=" + nValue + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 80, nValue);
                }

                if (params.containsKey("sdk_package")) {
                    strValue = params.get("sdk_package");
                    logbf.append("[播放量上报][app包名]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 74, strValue);
                }
                // ssid and bssid are sent without a log line.
                if (params.containsKey("ssid")) {
                    strValue = params.get("ssid");
                    sta.getJniReport().setStringKV((short) 1316, strValue);
                }

                if (params.containsKey("bssid")) {
                    strValue = params.get("bssid");
                    sta.getJniReport().setStringKV((short) 1317, strValue);
                }

                if (params.containsKey("requestid")) {
                    strValue = params.get("requestid");
                    logbf.append("[播放量上报][requestid]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 1315, strValue);
                }

                if (params.containsKey("extraInfo")) {
                    strValue = params.get("extraInfo");
                    logbf.append("[播放量上报][播放器额外信息]=" + strValue + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 76, strValue);
                }

                // play_serial_number
                if (params.containsKey("play_serial_number")) {
                    final String strPlaySerialNumber = params
                            .get("play_serial_number");
                    logbf.append("[播放量上报]play_serial_number="
                            + strPlaySerialNumber + Statistic.LINE);
                    sta.getJniReport().setStringKV((short) 1318,
                            strPlaySerialNumber);
                }

                // retry_type
                if (params.containsKey("retry_type")) {
                    // Parsed without try, so a non-numeric retry_type throws, while is_vip below
                    // falls back to 0.
                    final int nVPlayReportRetrytype = Integer.parseInt(params
                            .get("retry_type"));
                    logbf.append("[播放量上报][重试类型]="
                            + nVPlayReportRetrytype + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 1319,
                            nVPlayReportRetrytype);
                }

                // is vip

                if (params.containsKey("is_vip")) {
                    int nIsVip = 0;
                    try {
                        nIsVip = Integer.parseInt(params.get("is_vip"));
                    } catch (Exception e) {
                        LogUtil.printTag("", 1264, 10, "播放量上报",
                                " throws exception in parsing KEY_IS_VIP");
                    }

                    logbf.append("[播放量上报][是否是会员]=" + nIsVip
                            + Statistic.LINE);
                    sta.getJniReport().setIntKV((short) 5121, nIsVip);
                }

                // 是否有网络：有为1，无为2
                final boolean bOPens = VcSystemInfo
                        .isNetworkAvailable(TencentVideo.getApplicationContext());
                // With VcSystemInfo.isNetworkAvailable true this sends 1, otherwise 2; the value
                // is always present for cmd 13.
                final int nHasNetwork = (bOPens) ? 1 : 2;
                logbf.append("[播放量上报]是否有网络=" + nHasNetwork
                        + Statistic.LINE);
                sta.getJniReport().setIntKV((short) 23, nHasNetwork);

                // 主登录类型
                final int nMainLoginType = TencentVideo.getMainLoginType();
                logbf.append("[播放量上报]主登录类型=" + nMainLoginType
                        + Statistic.LINE);
                sta.getJniReport().setIntKV((short) 1320, nMainLoginType);

                int nNetType = VcSystemInfo.getNetworkClass(TencentVideo.getApplicationContext());
                logbf.append("[播放量上报]移动网络类型=" + nNetType + LINE);
                sta.getJniReport().setIntKV((short) 72, nNetType);
            }
                break;

            // An unknown cmd, including 4, which the retry rule below names, still gets the
            // header, the upc fields, key 29 and the send; only branch fields are missing.
            default: {
                logbf.append("无此上报命令，不上报" + LINE);
            }

                break;
        }

        {
            // Applies to every command. upc is parsed without try, and upc_desc is read with no
            // presence check, so a map with upc but no upc_desc passes null to setStringKV.
            if (params.containsKey("upc")) {
                int nValue = Integer.parseInt(params.get("upc"));
                String strValue = params.get("upc_desc");
                logbf.append("免流量标志=" + nValue + LINE);
                logbf.append("免流量伪码值=" + strValue + LINE);
                LogUtil.printTag("", 0, 40, "[cmd =" + resultCMD + "]免流量上报",
                        "免流量标志upc =" + nValue + ", 免流量伪码值upc_desc = " + strValue);
                sta.getJniReport().setIntKV((short) 2001, nValue);
                sta.getJniReport().setStringKV((short) 2002, strValue);
            }

        }

        logbf.append("ReportTimeStamp=" + System.currentTimeMillis() + LINE);
        // Stamps key 29 through the static JniReport.setTime just before the send. The logged
        // ReportTimeStamp is read separately and can differ by a few milliseconds.
        JniReport.setTime((short) 29);

        int result = 0;

        // A return of 0 means success; any other value is treated as an error number, logged, and
        // used to decide on the retry.
        result = sta.getJniReport().reportWithoutPrint(ConfigUrl.mdevstat_address,
                ConfigUrl.mdevstat_address_port);
        // 失败时对部分命令进行重试，再失败则使用备份域名

        if (0 != result) {
            //是否使用重试统计
            int iRetryVodReport = TencentVideo.getIfRetryVodReport();

            // Only cmd 4, cmd 13, and cmd 8 with a non-zero TencentVideo.getIfRetryVodReport() get
            // a second send to the primary address and then one to the backup. For example, cmd 8
            // with the flag at 0 fails once and returns false. clear() runs only after all
            // attempts, so each retry is made from the same written keys.
            if (4 == resultCMD
                    || 13 == resultCMD
                    || ((8 == resultCMD) && (iRetryVodReport != 0))) {
                result = sta.getJniReport().reportWithoutPrint(ConfigUrl.mdevstat_address,
                        ConfigUrl.mdevstat_address_port);// 再重试一次
                // Success on the second primary attempt sets ret and skips the backup address.
                if (0 == result) {
                    ret = true;
                    logbf.append(Utils.getCurrentDate() + " resultCMD=" + resultCMD
                            + " p2p last report again succesfully" + "=" + result + LINE);
                    LogUtil.printTag(FILE_NAME, 0, 40,
                            Statistic.TAG, "p2p last report again succesfully");
                } else {
                    ret = false;
                    logbf.append(Utils.getCurrentDate() + " resultCMD=" + resultCMD
                            + " try again,report again Error,errno=" + result + LINE);
                    LogUtil.printTag(FILE_NAME, 0, 40,
                            Statistic.TAG, "p2p last report again Error,errno=" + result + ",使用备份域名重试");

                    // Third and last attempt, on the backup address. If it also fails, ret stays
                    // false, and postHttpRequest then adds a cmd 13 map, or a cmd 8 map when the
                    // flag is set, to ReportLogDB.
                    result = sta.getJniReport().reportWithoutPrint(ConfigUrl.mdevstat_address_bk,
                            ConfigUrl.mdevstat_address_port_bk);
                    if (0 != result) {
                        logbf.append(Utils.getCurrentDate()
                                + " resultCMD="
                                + resultCMD
                                + " report with backupdomain Error,errno="
                                + result + LINE);
                        LogUtil.printTag(FILE_NAME, 0,
                                40, Statistic.TAG,
                                "report with backupdomain Error,errno=" + result + ",缓存起来");
                    } else {
                        ret = true;
                        logbf.append(Utils.getCurrentDate() + " resultCMD=" + resultCMD
                                + " p2p last report again succesfully" + "=" + result + LINE);
                        LogUtil.printTag(FILE_NAME, 0,
                                40, Statistic.TAG,
                                "p2p report with backupdomain succesfully。");
                    }
                }
            } else {
                // Commands without a retry fail after one attempt; of the handled ones, only cmd 8
                // with the retry flag ends up cached.
                ret = false;
                logbf.append(Utils.getCurrentDate() + " resultCMD=" + resultCMD
                        + " p2p last report Error,errno=" + result + LINE);
                LogUtil.printTag(FILE_NAME, 0, 40,
                        Statistic.TAG, "p2p last report Error,errno=" + result);
            }
        } else {
            ret = true;
            logbf.append(Utils.getCurrentDate() + " resultCMD=" + resultCMD + " report succesfully"
                    + LINE);
            LogUtil.printTag(FILE_NAME, 0, 40,
                    Statistic.TAG, "p2p last report succesfully");
        }

        // Runs after every send path, success or failure, so the next report starts without this
        // one's keys.
        sta.getJniReport().clear();

        // Only the log tag depends on cmd; play-count reports get their own tag, and every other
        // command shares one.
        String tag = "P2P report";
        if (resultCMD == 13) {
            tag = "播放量上报(P2P)";
        }

        // Takes a frame from Thread.getStackTrace() for the file and line attached to the log
        // entry, then prints everything collected in logbf as one entry.
        LogUtil.printTag(Thread.currentThread().getStackTrace()[2].getFileName(),
                Thread.currentThread().getStackTrace()[2].getLineNumber(), 40, tag,
                logbf.toString());

        return ret;
    }

    /**
     * Runs a report and then acts on its outcome. Exceptions from reportGeneralStatistic count as
     * failure, some failures are added to ReportLogDB, and a successful cmd 8 or 9 triggers
     * reportCaches. The final assignment makes it return true for every non-null map and false
     * only for null, whatever the send did.
     */
    public static boolean postHttpRequest(HashMap<String, String> params, String host) {
        boolean ret = false;

        // 请求统计
        if (params != null) {
            try {
                // Any Exception, such as a NumberFormatException from a malformed field, is caught
                // below and becomes a failed send.
                ret = reportGeneralStatistic(params);

            } catch (Exception e) {
                ret = false;
                LogUtil.printTag(FILE_NAME, 0, 10,
                        Statistic.TAG, "failed to report general statistic!");
            }

            // cmd is parsed a second time here, and the retry flag is read again, so caching
            // follows the flag's value at this moment.
            if (params != null && params.containsKey(Statistic.KEY_CMD)) {
                int cmd = Integer.parseInt(params.get(Statistic.KEY_CMD));
                int iRetryVodReport = TencentVideo.getIfRetryVodReport();

                // With && binding tighter than ||, this reads as: failed and cmd 13, or failed and
                // cmd 8 with a non-zero retry flag. Failed cmd 6, 7, 9, 14 and 32 reports are
                // never cached.
                if (((false == ret) && (cmd == 13))
                        || (false == ret)
                        && (cmd == 8 && (iRetryVodReport != 0))) {
                    // ReportLogDB.getInstance is called once for the check and again for
                    // addRecord. A false return is only logged, and the report is then dropped.
                    if (ReportLogDB.getInstance(mContext) != null) {
                        boolean bRet = ReportLogDB.getInstance(mContext).addRecord(params);
                        if (!bRet) {
                            LogUtil.printTag(FILE_NAME, 0, 10, Statistic.TAG,
                                    "failed to cache report data!");
                        }
                    } else {
                        LogUtil.printTag(FILE_NAME, 0, 10, Statistic.TAG,
                                "ReportLogDB.getInstance is null !");
                    }

                }
                // 点播/直播上报成功后重发缓存的记录
                if (true == ret) {
                    // Cached records are resent only right after a VOD or live report succeeded.
                    // cmd 9 itself is never cached, but its success still triggers the resend.
                    if (8 == cmd
                            || 9 == cmd) {
                        reportCaches();
                    }

                }

            }

            ret = true;
        }

        return ret;
    }

    /**
     * Resends every record from getAllRecord by calling reportGeneralStatistic directly, not
     * postHttpRequest. A record that fails again is therefore neither added a second time nor the
     * cause of another reportCaches call; it keeps its id for the next run. This runs on the
     * thread of the report that succeeded, so the thread handles the whole cache before its next
     * queued report.
     */
    private static void reportCaches() {

        if (ReportLogDB.getInstance(mContext) != null) {
            HashMap<Integer, HashMap<String, String>> cacheReportLogs = ReportLogDB
                    .getInstance(mContext).getAllRecord();

            Iterator<Map.Entry<Integer, HashMap<String, String>>> iter = cacheReportLogs.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, HashMap<String, String>> entry = iter.next();
                int nRecordId = entry.getKey();
                HashMap<String, String> reportParams = entry.getValue();
                boolean bRet = false;
                try {
                    LogUtil.printTag(FILE_NAME, 0, 40, Statistic.TAG, "retry send report,id="
                            + nRecordId);
                    // Each cached map goes through the same header, branch fields and retry rules
                    // as a new report, because reportGeneralStatistic decides them from the stored
                    // cmd.
                    bRet = reportGeneralStatistic(reportParams);
                } catch (Exception e) {
                    bRet = false;
                    e.printStackTrace();
                }
                // Only a send that returned true removes the record, by the id it was read with.
                // Failures and exceptions leave it in place.
                if (true == bRet) {
                    ReportLogDB.getInstance(mContext).removeRecord(nRecordId);
                }

            }
        } else {
            // Without a ReportLogDB instance nothing is resent, and the failure shows only in this
            // log line.
            LogUtil.printTag(FILE_NAME, 0, 10, Statistic.TAG,
                    "[reportCaches] ReportLogDB.getInstance(mContext) is null !");
        }
    }
}
