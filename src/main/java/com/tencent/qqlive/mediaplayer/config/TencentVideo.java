/*
 * Keeps process-wide player settings in static fields: application context, package name, login
 * identifiers, the statistics guid, report tuning values, config ids and pass-through strings.
 * init must run first, because UrlBuilder and the common CGI parameters pass
 * getApplicationContext() to VcSystemInfo, and that stays null until init has a non-null context.
 * init also queues a background task that loads the stored guid into mStaGuid, and setStaGuid
 * decides when an existing guid may be replaced. UrlBuilder joins these fields with device values
 * into query strings for two config CGIs and a shared suffix. getCommonCgiParams builds the
 * sysver/device/lang part once and caches it.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TencentVideo {
    /**
     * FILE_NAME and TAG are the first and fourth arguments of every LogUtil.printTag call in this
     * file.
     */
    private static final String FILE_NAME = "SdkConfigHelper.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * Starts as "" and only ever gets non-null values, because init stores "" for an empty QQ and
     * setQQ ignores empty input.
     */
    private static String mQQ = "";
    private static String mStaGuid = "";
    private static Context mApplicationContext = null;
    private static String mPackageName = "";
    /**
     * Stays null until the first getCommonCgiParams call, and is cached after that.
     */
    private static String mCommonCgiParams;
    private static final int DEFAULT_REPORT_TIMEOUT = 3000;
    private static final short DEFAULT_STATISTIC_PORT = 1863;
    /**
     * Changed only through setStaPort and setStaTimeout, which do no range checking.
     */
    private static short mStaPort = DEFAULT_STATISTIC_PORT;
    private static int mStaTimeout = DEFAULT_REPORT_TIMEOUT;
    private static int mConfId = 0;// 点播
    private static int mPlayerConfId = 0;
    private static String extraInfo = "";//外部透传信息
    
    private static String wxOpenID = "" ;
    private static int mMainLoginType = 0;//主登录类型
    private static String vuserId = ""; // 加密后的用户身份标识信息，由外部透传。

    /**
     * The null-context case logs and returns, leaving every field unchanged. Here an empty QQ
     * resets mQQ to "", which setQQ cannot do. The application context is kept, not the context
     * that was passed in.
     */
    public static synchronized void init(Context context, String QQ) {
        if (context == null) {
            LogUtil.printTag(FILE_NAME, 0,
    				20, TAG,"context is null");

            return;
        }

        mApplicationContext = context.getApplicationContext();
        mPackageName = context.getPackageName();
        
        if (TextUtils.isEmpty(QQ)) {
            mQQ = "";
        } else {
            mQQ = QQ;
        }

        // The guid loads on a pool thread, so getStaGuid can still return "" just after init
        // returns. Passing false means a guid already set with fromSdk=true is not overwritten.
        ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
               setStaGuid(VcSystemInfo.getGuidFromStorage(getApplicationContext()), false);
            }
        });
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    public static String getQQ() {
        return mQQ;
    }

    /**
     * Null or empty input is ignored, so this cannot clear the QQ; only init can.
     */
    public static void setQQ(String QQ) {
        if (!TextUtils.isEmpty(QQ)) {
            mQQ = QQ;
        }
    }

    /**
     * With fromSdk=true any non-empty guid replaces the current one, while fromSdk=false only
     * fills an empty slot. For example, with mStaGuid "A", setStaGuid("B", false) keeps "A" and
     * setStaGuid("B", true) stores "B". An empty guid is never stored.
     */
    public static void setStaGuid(String guid, boolean fromSdk) {
        if (fromSdk || mStaGuid == null || TextUtils.isEmpty(mStaGuid)) {
            if (!TextUtils.isEmpty(guid)) {				
                mStaGuid = guid;
            }
        }
    }

    /**
     * Gives callers "" instead of null, so URL concatenation never yields "null".
     */
    public static String getStaGuid() {
        if (!TextUtils.isEmpty(mStaGuid)) {
            return mStaGuid;
        } else {
            return "";
        }
    }

    public static String getPackageName() {
        return mPackageName;
    }
    
    private static int IfRetryVodReport = 0;     //sdk请求点播上报时,sdk_config返回的域名是否重试  ==1重试，其他不重试;
    public static int getIfRetryVodReport() {
		return IfRetryVodReport;
	}
	public static void setIfRetryVodReport(int ifRetryVodReport) {
		IfRetryVodReport = ifRetryVodReport;
	}
	public static short getStaPort() {
        return mStaPort;
    }

    public static void setStaPort(short staPort) {
        mStaPort = staPort;
    }

    public static int getStaTimeout() {
        return mStaTimeout;
    }

    public static void setStaTimeout(int timeout) {
        mStaTimeout = timeout;
    }

    private static int randomReportDuration = 1; // 上报随机数上报间隔(min)
    public static int getRandomReportDuration() {
        return randomReportDuration;
    }

    public static void setRandomReportDuration(int randomDuration) {
        randomReportDuration = randomDuration;
    }

    private static int reportLog = 0;
    public static int getReportLog() {
        return reportLog;
    }
    public static void setReportLog(int reportLogRemote) {
        reportLog = reportLogRemote;
    }

    private static int reprotLogFirstLoadingTimeMAX = 30000;
    public static int getReprotLogFirstLoadingTimeMAX() {
        return reprotLogFirstLoadingTimeMAX;
    }
    public static void setReprotLogFirstLoadingTimeMAX(
                    int reprotLogFirstLoadingTimeMAX) {
        TencentVideo.reprotLogFirstLoadingTimeMAX = reprotLogFirstLoadingTimeMAX;
    }

    private static int reprotLogSecondBuffingTimesMAX = 1;
    public static int getReprotLogSecondBuffingTimesMAX() {
        return reprotLogSecondBuffingTimesMAX;
    }

    public static void setReprotLogSecondBuffingTimesMAX(
                    int reprotLogSecondBuffingTimesMAX) {
        TencentVideo.reprotLogSecondBuffingTimesMAX = reprotLogSecondBuffingTimesMAX;
    }

    public static void setConfid(int confId) {
        mConfId = confId;
    }
    public static int getConfid() {
        return mConfId;
    }
    
    /*
     * 设置本地配置的confId到全局
     */
    public static void setPlayerConfId(int confId){
    	mPlayerConfId = confId;
    }
    public static int getPlayerConfId(){
    	return mPlayerConfId;
    }
    
    
    public static int getMainLoginType() {
        return mMainLoginType;
    }
    public static void setMainLoginType(int mainLoginType) {
    	TencentVideo.mMainLoginType = mainLoginType;
    }

    public static String getVuserId() {
		return vuserId;
	}
	/**
	 * Unlike setQQ, null or empty input clears the stored value to "".
	 */
	public static void setVuserId(String vuserId) {
		if(!TextUtils.isEmpty(vuserId)){
			TencentVideo.vuserId = vuserId;
		}else{
			TencentVideo.vuserId = "";
		}
	}

    /**
     * Null or empty input is ignored and the previous value stays. Longer input keeps only its
     * first 1024 characters, so a 1500-character string is stored as characters 0..1023.
     */
    public static void setExtraInfo(String extra){
    	if (!TextUtils.isEmpty(extra)){
    		if (extra.length()>1024){
    			try {
					extra = extra.substring(0, 1024);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		extraInfo = extra;
    	}
    }
    public static String getExtraInfo() {
		return extraInfo;
	}

    /**
     * The setter stores its argument as given, including null, so this maps null or empty to "".
     */
    public static String getWxOpenID(){
    	if(TextUtils.isEmpty(wxOpenID)){
    		return "" ;
    	}
    	return wxOpenID ;
    }
    
    public static void setWxOpenID(String id){
    	wxOpenID = id ;
    }
    
    /**
     * Null until setReportInfoMap runs. The setter keeps the caller's map object itself, so later
     * changes the caller makes to it show up here.
     */
    private static Map<String, String> reportInfoMap;

	public static void setReportInfoMap(Map<String, String> map) {
		reportInfoMap = map;
	}

	public static Map<String, String> getReportInfoMap() {
		return reportInfoMap;
	}

	/**
	 * Returns something like "&sysver=..&device=..&lang=..&platform=2". The leading '&' lets it
	 * follow other parameters. If the cached value is still empty, for instance because the first
	 * encode failed, it is rebuilt on the next call.
	 */
	public static String getCommonCgiParams(int platform) {
        if (TextUtils.isEmpty(mCommonCgiParams)) {
            initCommonCgiParams();
        }

        return mCommonCgiParams + "&platform=" + platform ;
    }
    
    /**
     * The field is reset first, so if an encode throws, the cache holds only the parameters
     * appended before the failure. Each value is URL-encoded as UTF-8.
     */
    private static void initCommonCgiParams() {
        mCommonCgiParams = "";

        try {
              String sysver = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
              mCommonCgiParams += "&sysver=" + sysver ;

              String device = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
              mCommonCgiParams += "&device=" + device ;

            String lang = URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");
            mCommonCgiParams += "&lang=" + lang;

        } catch (UnsupportedEncodingException e){
            LogUtil.printTag(FILE_NAME, 0,
                             20, TAG," [initCommonCgiParams] throw exception " + e.toString());
        }
    }

    /** 非独立配置非配置用 */
    public static class Module {
    	/** 点播获取配置，业务用(无效) */
    	public static final int GET_PLAYER_CONFIG = 243;
    	
    	/** 点播获取广告配置，SDK用 **/
    	public static final int GET_AD_CONFIG = 309 ;
    }
    
    /**
     * Static helpers that build config-request URLs from the settings above and from VcSystemInfo
     * device values.
     */
    public static class UrlBuilder {
    	public static final String OS_CGI_AD_CONFIG = "2";
    	public static final String CMD_CGI_AD_CONFIG = "36";
    	
    	/**
    	 * Sent as "cmd" by makeGetAdConfigUrl, together with OS_CGI_AD_CONFIG as "os".
    	 */
    	public static final String CMD_CGI_AD_CONFIG_SDK = "50" ;
    	
        /**
         * Each key carries its leading '&' and trailing '=', so commonSuffix can put it right
         * before a value.
         */
        public static final String QQLOG_KEY = "&qqlog=";
        public static final String APPVER_KEY = "&appver=";
        public static final String MARKET_ID_KEY = "&market_id=";

        public static final String ANDROID_PLATFORM = "2";
        public static final String CMD_ANDROID_FOMAT = "get_android_fomat";

        /** 获取视频广告配置 */
        public static String makeGetAdConfigUrl() {
            // Because this is a HashMap, the pairs appear in hash iteration order, not in the
            // order of the put calls below.
            Map<String, String> params=new HashMap<String, String>();

            params.put("cmd", CMD_CGI_AD_CONFIG_SDK);
            params.put("playerver", PlayerStrategy.getPlayerVersion());
            params.put("player_channel_id", PlayerStrategy.getPlayerChannelId());
            params.put("os", OS_CGI_AD_CONFIG);
            params.put("os_version", "" + Build.VERSION.SDK_INT);
            params.put("device_id", VcSystemInfo.getDeviceIMEI(getApplicationContext()));
            params.put("device_type", Build.MODEL);
            params.put("qqlog", TencentVideo.getQQ());
            params.put("appver", VcSystemInfo.getAppVersionName(getApplicationContext()));
            params.put("market_id", "" + VcSystemInfo.getMarketId(getApplicationContext()));
            params.put("install_time", "" + VcSystemInfo.getAppInstallTime(getApplicationContext()));
            params.put("guid", VcSystemInfo.getDeviceID(getApplicationContext()));
            params.put("selfguid", getStaGuid());

            params.put("sysver", android.os.Build.VERSION.RELEASE);
            params.put("device", android.os.Build.MODEL);
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("platform", ANDROID_PLATFORM);
            
            // A random double such as "0.7341" makes every generated URL distinct.
            params.put("randnum", String.valueOf(Math.random()));
            
            // The encoded pairs are appended after '?' on the host string from ConfigUrl.
            String url = ConfigUrl.ad_config_cgi_host;
            url += "?";

            StringBuilder dataBfr = new StringBuilder();
            // A separator is added only when pairs already exist, so the query has no leading '&'.
            // A null value becomes "". Keys and values are UTF-8 URL-encoded, so a model "Model X"
            // is sent as device_type=Model+X.
            for (Object key : params.keySet()) {

                if (dataBfr.length() != 0)
                    dataBfr.append('&');
                Object value = params.get(key);
                if (value == null)
                    value = "";
                try {
                    dataBfr.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(value.toString(), "UTF-8"));

                } catch (UnsupportedEncodingException e){
                    LogUtil.printTag(FILE_NAME, 0,
    				40, TAG,"[makeGetPlayerConfigUrl] " + e.toString()); 
                }
            }
            url += dataBfr.toString();

            return url;
       }
        
        /**
         * Loads the stored guid before reading it. fromSdk=false fills only an empty mStaGuid, so
         * the guid parameter does not depend on whether init's background task has finished.
         */
        public static String makeGetPlayerConfigUrl() {

            String guid = VcSystemInfo.getGuidFromStorage(getApplicationContext());
             setStaGuid(guid, false);

            Map<String, String> params = new HashMap<String, String>();

            params.put("appver", PlayerStrategy.getPlayerVersion());
            // Uses the literal "aphone", not ANDROID_PLATFORM, which the ad config URL uses.
            params.put("platform", "aphone");
            params.put("cmd", CMD_ANDROID_FOMAT);
            params.put("uin", getQQ());

            params.put("model", android.os.Build.MODEL);
            // sysver and osver are both sent with the same release string.
            params.put("sysver", android.os.Build.VERSION.RELEASE);
            params.put("osver", android.os.Build.VERSION.RELEASE);

            params.put("otype", "json");

            params.put("width", Integer.toString(VcSystemInfo.getScreenWidth(getApplicationContext())));
            params.put("height",Integer.toString(VcSystemInfo.getScreenHeight(getApplicationContext())));
            params.put("guid", TencentVideo.getStaGuid());
            params.put("qqlog", TencentVideo.getQQ());
            params.put("install_time", "" + VcSystemInfo.getAppInstallTime(getApplicationContext()));
            params.put("market_id", String.valueOf(VcSystemInfo.getMarketId(getApplicationContext())));
            params.put("network_type", Integer.toString(VcSystemInfo.getNetWorkType(getApplicationContext())));

            params.put("device_id", VcSystemInfo.getDeviceID(getApplicationContext()));
            params.put("imei", VcSystemInfo.getDeviceIMEI(getApplicationContext()));
            params.put("imsi", VcSystemInfo.getDeviceIMSI(getApplicationContext()));
            params.put("mac", VcSystemInfo.getDeviceMacAddr(getApplicationContext()));
            params.put("numofcpucore", String.valueOf(VcSystemInfo.getNumCores()));
            // Integer division by 1000, so a reading of 1800000 is sent as "1800".
            params.put("cpufreq", String.valueOf(VcSystemInfo.getCurrentCpuFreq() / 1000L));
            params.put("cpuarch", String.valueOf(VcSystemInfo.getCpuArchitecture()));
            params.put("player_channel_id", PlayerStrategy.getPlayerChannelId());
            params.put("cpuname", VcSystemInfo.getCpuHarewareName());
            
            params.put("randnum", String.valueOf(Math.random()));

            // native_version is added only when a component manager exists and reports P2P. Any
            // Throwable from the version lookup is logged, and the parameter is then left out.
            if (FactoryManager.getComponentManager() != null && FactoryManager.getComponentManager().isExistP2P()) {
                try {
                    params.put("native_version", FactoryManager.getComponentManager().getCurrentP2PProxyVersion());
                } catch (Throwable e) {
                	LogUtil.printTag(FILE_NAME, 0,
    						10, TAG, e.toString());
                }
            }

            String url = ConfigUrl.sdk_config_cgi_host;
            url += "?";

            StringBuilder dataBfr = new StringBuilder();
            for (Object key : params.keySet()) {

                if (dataBfr.length() != 0)
                    dataBfr.append('&');
                Object value = params.get(key);
                if (value == null)
                    value = "";
                try {
                    dataBfr.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(value.toString(), "UTF-8"));

                } catch (UnsupportedEncodingException e){
                    LogUtil.printTag(FILE_NAME, 0,
    				40, TAG,"[makeGetPlayerConfigUrl] " + e.toString()); 
                }
            }
            url += dataBfr.toString();

            return url;
       }
        
        
        /**
         * Currently gives exactly the same result as commonSuffix.
         */
        public static String specialSuffix(int platform) {
        	
        	return commonSuffix(platform);
        }
        
        /**
         * Meant to be appended to an existing query, since it starts with "&qqlog=". The QQ, app
         * version, market id and guids are concatenated as returned. Only the sysver/device/lang
         * block from getCommonCgiParams is URL-encoded, and platform comes before guid.
         */
        public static String commonSuffix(int platform) {
            return ( QQLOG_KEY + getQQ() +
                  APPVER_KEY + VcSystemInfo.getAppVersionName(getApplicationContext())+
                  MARKET_ID_KEY + VcSystemInfo.getMarketId(getApplicationContext())+
                  "&install_time=" + VcSystemInfo.getAppInstallTime(getApplicationContext())+
                  getCommonCgiParams(platform) +
                  "&guid=" + VcSystemInfo.getDeviceID(getApplicationContext())+
                  "&selfguid=" + getStaGuid() );

        }
    }
    /** playerplatform */
    public static class PlatformForPlayer {
        /**
         * Numeric platform codes. 7 and 8 are not defined here.
         */
        public final static int IPAD_HTML5 = 0;
        public final static int PC_FLASH = 1;
        public final static int ANDROID_PHONE_APP = 2;
        public final static int IPAD_APP = 3;
        public final static int IPHONE_APP = 4;
        public final static int ANDROID_PAD_APP = 5;
        public final static int QQLIVE_PC_CLIENT = 6;
        public final static int TV = 9;
    }
        
    /** vp platform */
    public static class PlatformForOZ {
        /**
         * A separate numbering from PlatformForPlayer, so the same device type has different
         * values in each, for example an Android phone is 2 there and 3 here.
         */
        public final static int OTHER = 0 ;
        public final static int IPAD_APP = 1;
        public final static int ANDROID_PAD = 2;
        public final static int ANDROID_PHONE = 3;
        public final static int IPHONE_APP = 4;
        public final static int WINDOWS_PHONE = 5;
        
        public final static int TV_TCL = 11;
        public final static int TV_KONKA= 12;
        public final static int TV_SKYWORTH = 13;
        public final static int TV_HISENSE = 14;
        public final static int TV_QQHD = 101 ;
    }
}
