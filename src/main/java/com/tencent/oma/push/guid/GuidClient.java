/*
 * Gets, caches, stores and reports a per-app device identifier (guid) for an Android app. A single
 * shared instance is set up lazily by every public entry point through init, which fixes the app
 * id, running mode and server domain and rebuilds Logger. In POSITIVE mode a guid is read from
 * memory, then from SharedPreferences and a storage file, and a background GuidApplyTask requests
 * one from the server when none is a 32-character value. In PASSIVE mode the app registers a guid
 * itself. Reports run on a GuidReportTask thread at most once per 24 hours, and the guidApplying
 * and reporting flags allow only one apply thread and one report thread at a time.
 */
package com.tencent.oma.push.guid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.oma.report.LogReporter;
import com.tencent.oma.report.log.LogLevel;
import com.tencent.oma.report.log.LogLevelConfig;
import com.tencent.oma.report.log.Logger;
import com.tencent.oma.report.log.LoggerConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * guid sdk 服务代理，网络请求，信息上报，日志等相关操作在这里实现
 */
public class GuidClient {

    /**
     * guid 服务sdk版本号
     */
    public static final String VERSION = "1.0";
    /**
     * guid 服务记录log所用tag
     */
    public static final String LOG_TAG = "push_guid";

    /**
     * 配置的guid 域名
     */
    private volatile String guidDomain = "test.guid.example";
    /**
     * 初始化是否完成
     */
    private volatile boolean initialized = false;
    /**
     * 用来从本地存储读取SharePreference 相关数据
     */
    private static final String PREFS_NAME = "__push.guid.file.name__";
    /**
     * 保存guid 到SharedPreference使用的key值
     */
    private static final String GUID_PREF_KEY = "push_guid";
    /**
     * 保存上次上报时间到SharedPreference使用的key值
     */
    private static final String REPORT_TIME_PREF_KEY = "push_report_time";
    /**
     * 从本地读取上次上报时间
     */
    private long lastReportTime = -1;
    /**
     * 一天的秒数
     */
    private static final long ONE_DAY_SECONDS = 24 * 3600l;
    /**
     * appid 字段
     */
    private String appId = null;
    /**
     * 正常guid 需要是32个字节
     */
    private static final long GUID_MD5_LENGTH = 32l;
    /**
     * android os类型
     */
    private static final String OS_TYPE_ANDROID = "1";
    /**
     * 是否使用 appkey 作为 appid
     */
    public static volatile boolean useAppKey = false;
    /**
     * 用来保存guid的目录
     */
    private static final String IDS_DIR = ".ids";
    /**
     * 默认日志模块日志中心地址
     */
    private static final String DEFAULT_LOG_HOST = "log.report.example";
    /**
     * 日志上报域名，可通过 setLogReportDomain 修改
     */
    private static String logReportDomain = DEFAULT_LOG_HOST;
    /**
     * 日志等级
     */
    private static volatile String logLevel = "ERROR";
    /**
     * guid 服务使用的log reporter
     */
    private LogReporter logReporter;
    /**
     * app context
     */
    private Context appContext;

    /**
     * guid 服务运行模式，默认为被动模式
     */
    private Mode runningMode = Mode.PASSIVE;
    /**
     * guid 是否正在申请
     */
    volatile boolean guidApplying = false;
    /**
     * 标记是否正在上报
     */
    volatile boolean reporting = false;
    /**
     * 当前的guid
     */
    private volatile String guid = null;

    //===================================================
    // 初始化
    //===================================================
    private GuidClient() {
    }

    // 供 GuidClientHolder 创建单例
    GuidClient(byte ignored) {
        // Delegates to the private constructor and does nothing with its argument; the byte
        // parameter only gives GuidClientHolder a package-visible overload to call.
        this();
    }

    /**
     * Callers get the object held in GuidClientHolder.INSTANCE, so the cached guid, the in-flight
     * flags and lastReportTime are shared by everyone who goes through this accessor.
     */
    public static GuidClient getInstance() {
        return GuidClientHolder.INSTANCE;
    }

    /**
     * 用来初始化GuidClient 对象
     *
     * @param context ：application 的context
     */
    public synchronized void init(Context context, String appid) throws GuidSdkException {
        // Only the application context is kept, so an Activity passed in is not held by this
        // long-lived instance.
        Context appContext = context.getApplicationContext();
        // Runs once. After initialized is set, later calls return at once and their appid argument
        // is ignored. Every public entry point calls init(context, null), which can only succeed
        // on its own when useAppKey is set; otherwise it throws "appid can't be null".
        if (!initialized) {
            this.appContext = appContext.getApplicationContext();
            // 读取配置信息
            runningMode = GuidConfig.getRunningMode();
            Logger.info("Running in " + runningMode.toString() + " mode");
            // The app id comes from the explicit argument first, then from the reflected app key
            // when useAppKey is set, and otherwise init fails. A throw here leaves initialized
            // false, so the next call tries again.
            if (appid != null) {
                this.appId = appid;
                Logger.info("appid is " + appid);
            } else if (useAppKey) {
                try {
                    // The class and method are looked up by name at run time, so this code builds
                    // and loads without that class. A missing class, a missing method or a failed
                    // invoke all end up in the catch below.
                    Class wdkConfigClazz = Class.forName("com.tencent.stat.StatConfig");
                    String key = (String) wdkConfigClazz.getMethod("getAppKey", Context.class).invoke(wdkConfigClazz, appContext);
                    if (key == null) {
                        Logger.warn("Get appkey from wdk failed");
                        throw new GuidSdkException("Get appkey from wdk failed");
                    } else {
                        Logger.info("Get appkey " + key + " from wdk");
                        this.appId = key;
                    }
                } catch (Exception e) {
                    Logger.error("Get appkey error from wdk when using reflection " + e.toString(), e);
                    throw new GuidSdkException("get appkey error" + e.toString(),
                            e.getCause());
                }
            } else {
                throw new GuidSdkException("appid can't be null");
            }
            // The domain is read during init, so the apply and report URLs use the domain
            // configured when the first entry point ran.
            this.guidDomain = GuidConfig.getGuidDomain();
            Logger.info("Using guid domain name : " + this.guidDomain);
            // Logger is rebuilt before the flag is set. A failure above skips this, so the client
            // stays uninitialised.
            configureLog(appContext);
            // Set last so that only a fully completed setup marks the client as ready.
            initialized = true;
            Logger.info("guid initialized");
        }
    }

    /**
     * Re-reads the domain from GuidConfig. Apply and report URLs built after this use the new
     * value, because getApplyUrl and getReportUrl read guidDomain each time.
     */
    private void updateGuidDomain() {
        this.guidDomain = GuidConfig.getGuidDomain();
        Logger.info("Using guid domain name : " + this.guidDomain);
    }

    /**
     * Looks up this package's ApplicationInfo with meta-data included. The checked
     * NameNotFoundException is logged and rethrown as GuidSdkException carrying the original.
     */
    private static ApplicationInfo getApplicationInfo(Context context) throws GuidSdkException {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e.toString(), e);
            throw new GuidSdkException(e.toString(), e);
        }
    }

    //===================================================
    // 初始化log模块
    //===================================================

    /**
     * 下面是对guid 服务日志系统的初始化操作
     * <p>
     * 支持分级的日志打印策略
     */
    public void configureLog(Context context) {
        // Both branches rebuild Logger in the same order: reset, tag, initialize, log dir, config,
        // level. They differ only in the debug flag and in that only the non-debug branch caps the
        // log file size from GuidConfig.
        if (GuidConfig.isDebugEnable()) {
            // Reset comes first so that every call, including a reconfiguration triggered by a
            // server log level, starts from a fresh Logger state.
            Logger.reset();
            Logger.setTag(LOG_TAG);
            // 调试接口打开时，开启debug 模式
            Logger.setDebugEnabled(true);
            Logger.initialize();
            // getLogDir also creates the directory, so the logger always gets an existing path
            // when creation succeeds.
            Logger.setLogDir(getLogDir(context));
            LoggerConfig loggerConfig = new LoggerConfig(context);
            Logger.setConfig(loggerConfig);
            // 获取调试日志等级
            LogLevel logLevel = GuidUtils.isEmpty(GuidClient.logLevel) ? LogLevel.DEBUG
                    : parseLogLevel(GuidClient.logLevel);
            // An empty static logLevel falls back to DEBUG; any other value goes through
            // parseLogLevel. The default "ERROR" therefore gives LogLevel.ERROR.
            LogLevelConfig logLevelConfig = new LogLevelConfig(logLevel);
            Logger.setLevelConfig(logLevelConfig);
        } else {
            // The non-debug branch follows the same sequence with debug output turned off.
            Logger.reset();
            Logger.setTag(LOG_TAG);
            Logger.setDebugEnabled(false);
            Logger.initialize();
            Logger.setLogDir(getLogDir(context));
            LoggerConfig loggerConfig = new LoggerConfig(context);
            Logger.setConfig(loggerConfig);
            // 获取调试日志等级
            LogLevel logLevel = GuidUtils.isEmpty(GuidClient.logLevel) ? LogLevel.DEBUG
                    : parseLogLevel(GuidClient.logLevel);
            LogLevelConfig logLevelConfig = new LogLevelConfig(logLevel);
            Logger.setLevelConfig(logLevelConfig);
            // The size limit comes from GuidConfig and is set after the level, so it applies to
            // the logger just built.
            Logger.setMaxLogFileSize(GuidConfig.getMaxLogFileSize());
        }
    }

    /**
     * Matching is exact and case-sensitive. TRACE maps to VERBOSE and FATAL to ASSERT. Any unknown
     * string, for example "error" in lower case, also falls through to ASSERT.
     */
    private static LogLevel parseLogLevel(String lvl) {
        if (lvl.equals("TRACE")) {
            return LogLevel.VERBOSE;
        } else if (lvl.equals("DEBUG")) {
            return LogLevel.DEBUG;
        } else if (lvl.equals("INFO")) {
            return LogLevel.INFO;
        } else if (lvl.equals("WARN")) {
            return LogLevel.WARN;
        } else if (lvl.equals("ERROR")) {
            return LogLevel.ERROR;
        } else if (lvl.equals("FATAL")) {
            return LogLevel.ASSERT;
        }
        return LogLevel.ASSERT;
    }

    /**
     * Logs go to a ".plogs" folder under the app's internal files directory. The mkdirs result is
     * ignored: an existing folder is fine, and the path is returned even if it could not be
     * created.
     */
    private static String getLogDir(Context ctx) {
        String logDir = ctx.getFilesDir().getAbsolutePath() + File.separator + ".plogs";
        File logDirFile = new File(logDir);
        logDirFile.mkdirs();
        return logDir;
    }

    /**
     * Sends files from the log directory to the log report URL. appId must already be resolved,
     * since it is handed over as either an app key or an app id depending on useAppKey.
     */
    private void initLogReporter(Context context) {
        File logDirFile = new File(getLogDir(context));
        logReporter = new LogReporter(context, logDirFile.getAbsolutePath(),
                getLogReportUrl());
        if (isAppKeyInUse()) {
            logReporter.setAppKey(appId);
        } else {
            logReporter.setAppId(appId);
        }
        logReporter.setProduct("GUIDSDK");
        logReporter.setOsType(OS_TYPE_ANDROID);
        logReporter.setSdkVersion(VERSION);
        logReporter.start();
        Logger.info("Start log reporter");
    }

    /**
     * Built from the static logReportDomain when called, so setLogReportDomain only affects
     * reporters created afterwards.
     */
    private static String getLogReportUrl() {
        return "http://" + logReportDomain + "/log/report";
    }

    /**
     * For appId "a1" this gives ".ids/.a1.logs/plog".
     */
    private static String getPlogPath(String appId) {
        return getLogsPath(appId) + "/plog";
    }

    /**
     * For appId "a1" this gives ".ids/.a1.flogs/.plog${n}". The "${n}" is literal text in the
     * returned string.
     */
    private static String getFlogPath(String appId) {
        return IDS_DIR + "/." + appId + ".flogs" + "/.plog${n}";
    }

    /**
     * Uses the same log domain as getLogReportUrl, with a different path.
     */
    private static String getFlowReportUrl() {
        return "http://" + logReportDomain + "/flow/report";
    }

    // ===================================================
    // guid 相关操作，先本地，失败之后远程请求
    // ===================================================

    /**
     * 同步方式获取guid 先从share preference 或者datafile中读取，这个要注意读取耗时。
     * 确定没有存储的情况下，会主动申请
     */
    public String getGuid(Context context) throws GuidSdkException {
        // Returns the cached guid, then a stored one. If neither is valid, it starts an async
        // apply with no callback and returns "0" at once. Callers must treat "0" as "not yet
        // available" and ask again later. If an apply is already running, the new request is
        // simply dropped.
        init(context, null);
        if (runningMode != Mode.POSITIVE) {
            throw new GuidSdkException(
                    "Can't call this method in current running mode");
        }
        if (isValidGuid(guid)) {
            return guid;
        } else {
            try {
                this.guid = loadGuid(context);
                boolean guidValid = isValidGuid(this.guid);
                if (!guidValid) {
                    applyGuidAsync(context, null);
                }
                return guidValid ? this.guid : "0";
            } catch (NoSuchAlgorithmException e) {
                Logger.error("Get guid error " + e.toString(), e);
                throw new GuidSdkException(e.toString(), e.getCause());
            } catch (UnsupportedEncodingException e) {
                Logger.error(e.toString(), e);
                throw new GuidSdkException(e.toString(), e.getCause());
            }
        }
    }

    /**
     * 异步回调方式获取guid
     *
     * @param context
     * @throws GuidSdkException
     */
    public void getGuid(Context context, final GuidCallBack cb)
            throws GuidSdkException {
        // The callback runs on the caller's thread when a cached or stored guid exists. Otherwise
        // it is handed to the apply thread. If an apply is already running, applyGuidAsync calls
        // onError(-1) right away. A null cb is allowed everywhere.
        init(context, null);
        if (runningMode != Mode.POSITIVE) {
            throw new GuidSdkException("Can't return guid in current running name");
        }
        try {
            if (isValidGuid(guid)) {
                if (cb != null) {
                    cb.onSuccess(guid);
                }
            } else {
                this.guid = loadGuid(context);
                if (!isValidGuid(this.guid)) {
                    applyGuidAsync(context, cb);
                } else if (cb != null) {
                    cb.onSuccess(this.guid);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error("Get guid error with callback error " + e.toString(), e);
            throw new GuidSdkException(e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.toString(), e);
            throw new GuidSdkException(e.toString(), e.getCause());
        }
    }

    /**
     * Reads the static flag. It decides whether appId is sent as an app key or an app id, both in
     * the log reporter and in the request's "isappkey" field.
     */
    public static boolean isAppKeyInUse() {
        return useAppKey;
    }

    /**
     * 设置使用appkey 作为 appid
     */
    public static void useAppKey() {
        // Only has an effect if called before the first successful init, because init resolves
        // appId just once.
        useAppKey = true;
    }

    /**
     * Changes the domain used by getLogReportUrl and getFlowReportUrl for URLs built after this
     * call.
     */
    public static synchronized void setLogReportDomain(String domain) {
        logReportDomain = domain;
    }

    /**
     * 设置指定的appid
     *
     * @param context
     * @param appid
     * @throws GuidSdkException
     */
    private void setAppId(Context context, String appid) throws GuidSdkException {
        // Resolves the app id in the same order as init, but does not touch initialized. The
        // reflected call receives the context exactly as passed, not its application context.
        if (appid != null) {
            this.appId = appid;
            Logger.info("appid is " + appid);
        } else if (useAppKey) {
            try {
                Class wdkConfigClazz = Class.forName("com.tencent.stat.StatConfig");
                String key = (String) wdkConfigClazz.getMethod("getAppKey", Context.class).invoke(wdkConfigClazz, context);
                if (key == null) {
                    Logger.warn("Get appkey from wdk failed");
                    throw new GuidSdkException("Get appkey from wdk failed");
                } else {
                    Logger.info("Get appkey " + key + " from wdk");
                    this.appId = key;
                }
            } catch (Exception e) {
                Logger.error("Get appkey error from wdk when using reflection " + e.toString(), e);
                throw new GuidSdkException("get appkey error" + e.toString(), e.getCause());
            }
        } else {
            throw new GuidSdkException("appid can't be null");
        }
    }

    // guid 相关的操作，存储，获取和申请
    private boolean saveGuid(Context context) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        // this.guid must already hold the new value. It is encoded once and written to
        // preferences, then to the file. Only the file write's result is returned.
        String guidHashed = GuidCipher.encode(guid);
        saveGuidToPrefs(context, guidHashed);
        return saveGuidToFile(guidHashed);
    }

    /**
     * For appId "a1" this gives "guid_a1".
     */
    private String getGuidKey() {
        return "guid_" + appId;
    }

    /**
     * A guid is valid when it is non-empty and exactly 32 characters long. Its characters are not
     * checked.
     */
    private static boolean isValidGuid(String guid) {
        return !GuidUtils.isEmpty(guid)
                && guid.length() == GUID_MD5_LENGTH;
    }

    /**
     * A mid counts as valid when it is non-empty and exactly 40 characters long. Only such mids
     * open the report gate or trigger a report in registerGuid.
     */
    private static boolean isValidSha1(String guid) {
        return !GuidUtils.isEmpty(guid)
                && guid.length() == 40;
    }

    /**
     * Uses the fixed key GUID_PREF_KEY, not a per-app key, while the file copy is per appId.
     * commit writes synchronously on the calling thread.
     */
    private static void saveGuidToPrefs(Context context, String guidHash) {
        Logger.debug("store guid in share preference");
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GUID_PREF_KEY, guidHash);
        editor.commit();
    }

    /**
     * Writes to ".ids/.<appId>.data" through GuidUtils and returns whether that write succeeded.
     */
    private boolean saveGuidToFile(String guidHash) {
        Logger.debug("store guid in external storage");
        return GuidUtils.writeToStorage(getGuidDataPath(appId), guidHash);
    }

    private String loadGuid(Context context)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Reads both copies. An empty preferences string counts as absent. A null file read counts
        // as absent, but any other file content is decoded. Decoding errors propagate as checked
        // exceptions.
        String guidHashShare = null;
        String guidRaw = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
                .getString(GUID_PREF_KEY, "");
        if (!guidRaw.isEmpty()) {
            guidHashShare = GuidCipher.decode(guidRaw);
        }
        // 再从外部存储中读取guid
        String guidHashFile = null;
        String guidStr = GuidUtils
                .readFile(GuidUtils.getStorageFile(getGuidDataPath(appId)));
        if (guidStr != null) {
            guidHashFile = GuidCipher.decode(guidStr);
        }
        // Also assigns this.guid, so a failed lookup clears the in-memory guid to null.
        guid = resolveGuid(context, guidHashShare, guidHashFile);
        return guid;
    }

    /**
     * 返回最有可能用到的guid 同时也存储之到shared preference 和file 上
     */
    private String resolveGuid(Context context, String guidPrefs,
                               String guidFile) {
        // The preferences copy wins over the file copy. If neither is valid, null is returned and
        // nothing is written.
        String toReturnGuid = null;
        if (isValidGuid(guidPrefs)) {
            toReturnGuid = guidPrefs;
        } else if (isValidGuid(guidFile)) {
            toReturnGuid = guidFile;
        } else {
            return null;
        }
        try {
            String guidHash = GuidCipher.encode(toReturnGuid);
            // Repairs whichever copy is missing or different. For example, if preferences are
            // invalid and the file holds a valid guid, only preferences are rewritten. If
            // preferences hold A and the file holds B, the file is overwritten with A.
            if (!isValidGuid(guidPrefs) || !toReturnGuid.equals(guidPrefs)) {
                saveGuidToPrefs(context, guidHash);
            }
            if (!isValidGuid(guidFile) || !toReturnGuid.equals(guidFile)) {
                saveGuidToFile(guidHash);
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error(
                    "store guid in external storage failed " + e.toString(), e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.toString(), e.getCause());
        }
        return toReturnGuid;
    }

    /**
     * For appId "a1" this gives ".ids/.a1.data", the file read by loadGuid and written by
     * saveGuidToFile.
     */
    private static String getGuidDataPath(String appid) {
        return IDS_DIR + "/." + appid + ".data";
    }

    private static String getLogsPath(String appid) {
        return IDS_DIR + "/." + appid + ".logs";
    }

    private String fetchGuid(Context context) throws IOException, NetworkUnavailableException,
            GuidResponseException {
        // The local guid shadows the field and is returned at the end. It stays "" unless the
        // request succeeds.
        String guid = "";

        // A valid cached guid is returned without any network use, so repeated apply tasks cost
        // nothing once a guid exists.
        if (isValidGuid(this.guid)) {
            return this.guid;
        }
        // 网络状况监测
        if (!GuidUtils.isNetworkAvailable(context)) {
            throw new NetworkUnavailableException("network isn't available");
        }

        try {

            // The request body is the base params only: device ids, appid, os type and the app-key
            // flag. It is encoded with MessageCodec, posted, decoded, and then parseResponse
            // requires code 0.
            JSONObject guidRequestJson = buildBaseParams();
            Logger.debug("guid apply request:"
                    + guidRequestJson.toString());
            // 请求远程服务器 http://guid_domain/guid/fe/apply
            JSONObject response = parseResponse(MessageCodec.decode(
                    HttpHelper.post(getApplyUrl(),
                            MessageCodec.encode(guidRequestJson.toString()))));
            this.guid = response.getString("guid");
            if (!isValidGuid(this.guid)) {
                throw new GuidResponseException(0, "guid format err");
            }
            // Save failures other than NoSuchAlgorithmException reach the Throwable catch.
            saveGuid(context);
            guid = this.guid;
        } catch (JSONException e) {
            throw new IOException(
                    "json parse err", e);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("md5 algorithm is not available "
                    + e.toString(), e);

        } catch (Throwable e) {
            Logger.error("throwable:" + e.toString(), e);
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            if (e instanceof GuidResponseException) {
                throw (GuidResponseException) e;
            }
            if (e instanceof NetworkUnavailableException) {
                throw (NetworkUnavailableException) e;
            }
            throw new IOException("guid apply err " + e.toString(), e);
        }
        return guid;
    }

    private JSONObject buildBaseParams() throws JSONException {
        // 先取出与imei 和imsi
        String imei = "";
        String imsi = "";
        // Any failure reading telephony, such as a missing permission or no service, is swallowed
        // and leaves both values as empty strings. A null from a getter leaves that key out,
        // because JSONObject.put removes the name when the value is null.
        try {
            TelephonyManager tm = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();
        } catch (Throwable t) {
        }
        // 构造请求数据包
        JSONObject obj = new JSONObject();
        obj.put("imei", imei);
        obj.put("imsi", imsi);
        obj.put("appid", appId);
        obj.put("ostype", OS_TYPE_ANDROID);
        // "1" tells the server that the appid field holds an app key rather than an app id.
        obj.put("isappkey", isAppKeyInUse() ? "1" : "0");
        return obj;
    }

    private static JSONObject fillDeviceInfo(JSONObject obj)
            throws JSONException {
        // Adds build and device fields plus the wlan0 MAC to the given object and returns that
        // same object.
        obj.put("andver", Build.VERSION.RELEASE);
        obj.put("addsdkver", Build.VERSION.SDK);
        obj.put("mode", Build.MODEL);
        obj.put("brand", Build.BRAND);
        obj.put("manufacturer", Build.MANUFACTURER);
        obj.put("mac", GuidUtils.getMacAddress("wlan0"));
        return obj;
    }

    private JSONObject buildGuidParams(String guid) throws JSONException {
        // Combines base params and device info, and adds "guid" only when the given value passes
        // the 32-character check.
        JSONObject obj = buildBaseParams();
        fillDeviceInfo(obj);
        if (isValidGuid(guid)) {
            obj.put("guid", guid);
        }
        return obj;
    }

    /**
     * 解析服务器返回，code 不为0 时抛出异常
     *
     * @param json
     * @return
     * @throws JSONException
     * @throws GuidResponseException
     */
    private static JSONObject parseResponse(String json)
            throws JSONException, GuidResponseException {
        // A missing "code" field throws JSONException. A non-zero code throws
        // GuidResponseException carrying the server's code and "msg".
        JSONObject obj = new JSONObject(json);
        int errCode = obj.getInt("code");
        if (errCode != 0) {
            String errMsg = obj.getString("msg");
            throw new GuidResponseException(errCode, errMsg);
        }
        return obj;
    }

    /**
     * Built from guidDomain each time, so a domain change affects the next request.
     */
    private String getApplyUrl() {
        return "http://" + guidDomain + "/guid/fe/apply";
    }

    private String getReportUrl() {
        return "http://" + guidDomain + "/guid/fe/report";
    }

    // ===================================================
    // 下面实现异步的申请与上报逻辑
    // ===================================================

    /**
     * 异步申请guid
     *
     * @param context
     */
    public synchronized void applyGuidAsync(Context context, GuidCallBack cb)
            throws GuidSdkException {
        // The method is synchronized, so checking and setting guidApplying cannot interleave
        // between callers. The flag is cleared only through clearApplying, so until then every
        // further call is refused with onError(-1).
        init(context, null);
        if (runningMode != Mode.POSITIVE) {
            throw new GuidSdkException(
                    "Can't call this method in current running name");
        }
        if (guidApplying) {
            if (cb != null) {
                cb.onError(-1, "guid apply is running");
            }
        } else {
            // 标记为正在请求
            guidApplying = true;
            // 启动线程申请
            Thread applyThread = new Thread(new GuidApplyTask(this, context, cb));
            applyThread.start();
        }
    }

    /**
     * 异步上报函数
     *
     * @param context
     * @param mid
     * @param params
     * @param cb
     */
    public synchronized void reportAsync(final Context context, final String mid,
                                         final Map params, final GuidReportCallBack cb) {
        // An init failure is reported through the callback instead of being thrown. The report is
        // not forced, so the daily gate in needReport applies.
        try {
            init(context, null);
        } catch (GuidSdkException e) {
            Logger.warn(" init error in report async");
            if (cb != null) {
                cb.onError(-1, "don't initialize guid service or appkey is null");
            }
            return;
        }
        startReport(context, mid, params, cb, false);
    }

    private synchronized void startReport(final Context context, final String mid,
                                          final Map params, final GuidReportCallBack cb, boolean needReport) {
        // When a report is already running, the caller gets onError(-1). When the gate says no,
        // nothing happens and cb is never called. registerGuid passes needReport true to skip the
        // gate.
        if (reporting) {
            if (cb != null) {
                cb.onError(-1, "guid report is running");
            }
        } else {
            if (needReport || needReport(context, mid)) {
                // 标记为正在上报
                reporting = true;
                // 启动线程上报
                Thread reportThread = new Thread(
                        new GuidReportTask(this, context, mid, params, cb));
                reportThread.start();
            }
        }
    }

    /**
     * 是否需要上报呢
     *
     * @return
     */
    private boolean needReport(Context context, String mid) {
        // mid 有效时检测上一次上报时间
        if (isValidSha1(mid)) {
            // Times are in seconds. lastReportTime is loaded from preferences on first use, and -1
            // means never reported. A report is due when none is recorded or when more than 86400
            // seconds have passed. For example, last report at 1000: at 87401 the gap is 86401 and
            // a report is due; at 87400 it is not. An invalid mid always returns false.
            long now = System.currentTimeMillis() / 1000;
            if (lastReportTime <= 0) {
                lastReportTime = getLastReportTime(context);
            }
            // 判断时间间隔
            if (lastReportTime <= 0 || now - lastReportTime > ONE_DAY_SECONDS) {
                return true;
            }
        }
        return false;
    }

    /**
     * 实际进行上报
     *
     * @return
     */
    private boolean doReport(Context context, String mid, Map params)
            throws NetworkUnavailableException, GuidResponseException, IOException {
        // Network is checked first. The body is the base params, device fields, the guid when
        // valid, and the mid. Request failures from HttpHelper or parseResponse propagate to the
        // task.
        if (GuidUtils.isNetworkAvailable(context)) {
            Logger.info("guid report starting ...");
            try {
                // The guid is read once into a local, so a concurrent change cannot make the check
                // and the put disagree.
                String _guid = guid;
                JSONObject json = buildBaseParams();
                // 添加额外上报数据
                json.put("andver", Build.VERSION.RELEASE);
                json.put("addsdkver", Build.VERSION.SDK);
                json.put("mode", Build.MODEL);
                json.put("brand", Build.BRAND);
                json.put("manufacturer", Build.MANUFACTURER);
                // 需要上传mac
                json.put("mac", GuidUtils.getMacAddress("wlan0"));
                if (isValidGuid(_guid)) {
                    json.put("guid", _guid);
                }
                json.put("mid", mid);
                if (params != null) {
                    // Entries are cast to String pairs, so every key and value must be a String.
                    // Entries with an empty value are skipped. Caller params are put last and can
                    // overwrite built-in keys such as "mac".
                    for (Object o : params.entrySet()) {
                        Map.Entry<String, String> item = (Map.Entry<String, String>) o;
                        if (!item.getValue().isEmpty())
                            json.put(item.getKey(), item.getValue());
                    }
                }
                Logger.debug("guid report msg :" + json.toString());

                // 发起上报请求
                // 请求远程服务器 http://guid_domain/guid/fe/report
                JSONObject respJson = parseResponse(MessageCodec.decode(
                        HttpHelper.post(getReportUrl(),
                                MessageCodec.encode(json.toString()))));
                // The server may return a "loglevel". Changing the static level and rebuilding
                // Logger happen together under the class lock, so concurrent level changes cannot
                // interleave.
                String nextLogLevel = respJson.optString("loglevel", "");
                if (!nextLogLevel.isEmpty()) {
                    synchronized (GuidClient.class) {
                        logLevel = nextLogLevel;
                        // 重新配置LOG
                        configureLog(appContext);
                    }
                }
                // 上报时间
                updateReportTime();
                // Reaching here means the server answered with code 0, and the report time has
                // just been stored, which starts the next 24-hour window.
                Logger.info("guid report end");
                return true;
            } catch (JSONException e) {
                throw new IOException("parse json err", e);
            }
        } else {
            throw new NetworkUnavailableException("network isn't available");
        }
    }

    private void updateReportTime() {
        // The time is cached in memory for needReport and persisted so the gate holds across
        // restarts.
        this.lastReportTime = System.currentTimeMillis() / 1000;
        saveReportTime(this.lastReportTime);
    }

    private static long getLastReportTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns -1 when no report has ever been stored, which needReport treats as "report now".
        return prefs.getLong(REPORT_TIME_PREF_KEY, -1);
    }

    private void saveReportTime(long time) {
        // Uses appContext, so init must have run first.
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(REPORT_TIME_PREF_KEY, time);
        editor.commit();
    }

    /**
     * 需要是被动模式才可以注册guid
     *
     * @param guid
     */
    public synchronized void registerGuid(Context context, String guid, String sha1)
            throws GuidSdkException {
        // Only PASSIVE mode is allowed. The wrong mode throws an unchecked RuntimeException
        // instead of GuidSdkException. The guid must pass the 32-character check.
        init(context, null);
        if (runningMode != Mode.PASSIVE) {
            throw new RuntimeException("can't call this method in current running mode");
        }
        if (!isValidGuid(guid)) {
            throw new GuidSdkException("guid format error");
        }
        String _guid = null;
        try {
            // loadGuid also repairs the stored copies. Only when the stored guid is missing or
            // different is the new one cached, saved and reported. Registering the same guid again
            // does nothing.
            _guid = this.loadGuid(context);
            if (!isValidGuid(_guid) || !_guid.equals(guid)) {
                this.guid = guid;
                this.saveGuid(context);
                // 立即触发上报
                if (isValidSha1(sha1)) {
                    // Forces a report and skips the daily gate. It passes no callback, so a report
                    // already in flight makes this one silently skipped.
                    startReport(context, sha1, null, null, true);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e.toString(), e);
            throw new GuidSdkException(e.toString(), e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.toString(), e);
            throw new GuidSdkException(e.toString(), e);
        }
    }

    //===================================================
    // 补充，动态调整日志等级
    //===================================================

    private void updateLogLevel(JSONObject json) {
        // Same handling as in doReport: a non-empty "loglevel" replaces the static level and
        // rebuilds Logger under the class lock.
        String nextLogLevel = json.optString("loglevel", "");
        if (!nextLogLevel.isEmpty()) {
            synchronized (GuidClient.class) {
                logLevel = nextLogLevel;
                // 重新配置LOG
                configureLog(appContext);
            }
        }
    }

    /**
     * Any string is accepted. Unknown values end up as ASSERT through parseLogLevel, and an empty
     * one as DEBUG.
     */
    private void setLogLevel(String level) {
        synchronized (GuidClient.class) {
            logLevel = level;
            // 重新配置LOG
            configureLog(appContext);
        }
    }

    //===================================================
    // 供 GuidApplyTask 与 GuidReportTask 调用
    //===================================================

    static String requestGuid(GuidClient client, Context context)
            throws IOException, NetworkUnavailableException, GuidResponseException {
        // This static bridge lets the task classes in the package call the private fetchGuid.
        return client.fetchGuid(context);
    }

    // 清除正在申请标记
    static boolean clearApplying(GuidClient client) {
        // The next applyGuidAsync can start a thread only after this runs. It always returns
        // false.
        client.guidApplying = false;
        return false;
    }

    static boolean report(GuidClient client, Context context, String mid, Map params)
            throws NetworkUnavailableException, GuidResponseException, IOException {
        // This static bridge lets the report task call the private doReport.
        return client.doReport(context, mid, params);
    }

    static boolean checkGuid(String guid) {
        // Exposes the same 32-character rule used inside this class.
        return isValidGuid(guid);
    }

    // 清除正在上报标记
    static boolean clearReporting(GuidClient client) {
        // The next reportAsync or startReport can start a thread only after this runs. It always
        // returns false.
        client.reporting = false;
        return false;
    }

}
