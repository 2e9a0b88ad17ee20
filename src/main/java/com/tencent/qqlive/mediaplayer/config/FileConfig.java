/*
 * Reads a key/value file bundled in the app's assets and turns its host entries into endpoint URLs
 * stored in ConfigUrl's static fields, using a built-in host for any key the file lacks.
 * setAllConfigFromFile gets the loaded properties from getProperties, then builds primary and
 * backup URLs from the video host, ad and update addresses from the second host, and two live-info
 * URLs. When an ad domain is set, it is passed by reflection to an ad configuration singleton, so
 * that class is only looked up at run time.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 *
 * 配置文件导入配置
 */
public class FileConfig {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "FileConfig.java";

    /**
     * Keys read from the asset file; each one that is used has a DEFAULT_ value that applies when
     * the key is absent.
     */
    private static final String VIDEO_HOST = "VIDEO_HOST";
    private static final String V_HOST = "V_HOST";
    private static final String INFO_ZB_HOST = "INFO_ZB_HOST";
    private static final String INFO_ZB_BK_HOST = "INFO_ZB_BK_HOST";
    private static final String AD_CHID = "AD_CHID";
    private static final String AD_DOMAIN = "AD_DOMAIN";

    private static final String CHECK_TIME_SUB = "/checktime";
    private static final String V_INFO_SUB = "/getvinfo";
    private static final String V_KEY_SUB = "/getvkey";
    private static final String V_SDK_CONFIG_SUB = "/getmfomat";
    private static final String V_AD_CONFIG_SUB = "/commdatav2";

    private static final String DEFAULT_VIDEO_HOST = "video.qq.com";
    private static final String DEFAULT_VIDEO_HOST_PRE = "http://vv.";
    private static final String DEFAULT_VIDEO_BK_HOST_PRE = "http://bkvv.";
    private static final String DEFAULT_V_HOST = "v.qq.com";
    private static final String DEFAULT_V_HOST_PRE = "http://mcgi.";
    /**
     * This prefix has no scheme, so update_host ends up as a bare host such as "mcgi.v.qq.com",
     * unlike the other URLs.
     */
    private static final String DEFAULT_UPDATE_HOST_PRE = "mcgi.";
    private static final String DEFAULT_SDK_COFIG_HOST_PRE = "http://sdkconfig.";
    private static final String DEFAULT_INFO_ZB_HOST = "info.zb.qq.com";
    private static final String DEFAULT_INFO_ZB_BK_HOST = "bk.info.zb.qq.com";
    private static final String DEFAULT_AD_CHID = "";
    private static final String DEFAULT_AD_DOMAIN = "";

    /**
     * VIDEO_HOST:来自配置项
     * V_HOST:来自配置项
     * INFO_ZB_HOST：来自配置项
     *
     * @param context
     */
    public static void setAllConfigFromFile(Context context) {

        // getProperties always returns an object, even when the asset could not be read, so every
        // lookup below falls back to its default in that case.
        Properties properties = getProperties(context);
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[FileConfig] " + properties.toString());

        String videoHost;
        String vHostStr = null;
        String vInfoServer = null;

        String adConfigServer = null;
        String updateServer = null;

        String zbHost = null;
        String zbServer = null;
        String zbBkHost = null;
        String zbBkServer = null;

        // One video host feeds four endpoints; time, vinfo and vkey each get a "vv." primary and a
        // "bkvv." backup, while the SDK config gets only a primary.
        videoHost = properties.getProperty(VIDEO_HOST,DEFAULT_VIDEO_HOST);
        //time_cgi_host
        vHostStr = DEFAULT_VIDEO_HOST_PRE + videoHost + CHECK_TIME_SUB;
        vInfoServer = DEFAULT_VIDEO_BK_HOST_PRE + videoHost + CHECK_TIME_SUB;
        ConfigUrl.time_cgi_host = vHostStr;
        ConfigUrl.time_cgi_host_bk = vInfoServer;

        //vinfo_cgi_host
        vHostStr = DEFAULT_VIDEO_HOST_PRE + videoHost + V_INFO_SUB;
        vInfoServer = DEFAULT_VIDEO_BK_HOST_PRE + videoHost + V_INFO_SUB;
        ConfigUrl.vinfo_cgi_host = vHostStr;
        ConfigUrl.vinfo_cgi_host_bk = vInfoServer;

        //vkey_cgi_host
        vHostStr = DEFAULT_VIDEO_HOST_PRE + videoHost + V_KEY_SUB;
        vInfoServer = DEFAULT_VIDEO_BK_HOST_PRE + videoHost + V_KEY_SUB;
        ConfigUrl.vkey_cgi_host = vHostStr;
        ConfigUrl.vkey_cgi_host_bk = vInfoServer;

        //sdk_config_cgi_host
        vHostStr = DEFAULT_SDK_COFIG_HOST_PRE + videoHost + V_SDK_CONFIG_SUB;
        ConfigUrl.sdk_config_cgi_host = vHostStr;

        // vHostStr now holds the raw V_HOST value rather than a URL.
        vHostStr = properties.getProperty(V_HOST, DEFAULT_V_HOST);
        adConfigServer = DEFAULT_V_HOST_PRE + vHostStr + V_AD_CONFIG_SUB;
        ConfigUrl.ad_config_cgi_host = adConfigServer;
        updateServer = DEFAULT_UPDATE_HOST_PRE + vHostStr;
        ConfigUrl.update_host = updateServer;

        //info_zb
        zbHost = properties.getProperty(INFO_ZB_HOST, DEFAULT_INFO_ZB_HOST);
        zbServer = "http://" + zbHost + "/";
        ConfigUrl.zb_cgi_host = zbServer;
        zbBkHost = properties.getProperty(INFO_ZB_BK_HOST, DEFAULT_INFO_ZB_BK_HOST);
        zbBkServer = "http://" + zbBkHost + "/";
        ConfigUrl.zb_cgi_host_bk = zbBkServer;

        // With the default empty domain, the reflective call is skipped entirely.
        String domain = properties.getProperty(AD_DOMAIN, DEFAULT_AD_DOMAIN);
        if(!TextUtils.isEmpty(domain)){
            try {
                // The class is found by name at run time, so if it is not on the classpath the
                // lookup throws and only the ad domain step is lost; the ConfigUrl fields above
                // are already set.
                Class appAdConfig = Class.forName("com.tencent.ads.service.AppAdConfig");
                Method getInstance = appAdConfig.getMethod("getInstance");
                Object appAdConfigService = getInstance.invoke(null);
                Class[] parTypes = new Class[1];
                parTypes[0] = String.class;
                Method setDomainMethod = appAdConfig.getMethod("setDomain", parTypes);
                setDomainMethod.invoke(appAdConfigService, domain);
            } catch (Throwable e) {
                LogUtil.printTag(FILE_NAME, 0, 20, TAG, "reflection:" + e.toString());
            }
        }
    }

    /**
     *
     * VIDEO_HOST
     * V_HOST
     * INFO_ZB_HOST
     * @param context
     * @return
     */
	private static Properties getProperties(Context context) {
		Properties properties = new Properties();
		try {
            String name = "player_sdk_config.ini";
            InputStream inputStream = context.getAssets().open(name);
            // If loading fails partway, the entries read before the failure stay in the returned
            // object; a missing file leaves it empty.
            properties.load(inputStream);
		} catch (Exception e) {
            //如果没有打包对应的配置文件不抛出异常
            LogUtil.printTag(FILE_NAME, 0, 20, TAG, "");
        }
        return properties;
    }
}
