/*
 * Keeps the player's server-tunable settings in static fields with built-in defaults, and fills
 * them from two JSON documents fetched over HTTP. asynGetPlayerConfig and asynGetAdConfig each
 * start a background fetch at most once per 8000 ms on ThreadUtil's executor. The sync halves
 * fetch the text, save any non-empty response through ConfigStorage, and then parse it. Player
 * settings go through setPlayerConfig into parsePlayerConfig, which overwrites PlayerConfig fields
 * key by key. Ad settings go through parseAdConfig, which validates the text, resets the ad state,
 * and sends each "adver_list" entry either to the shared global AdConfig or to the per-cid list
 * that getAdConfig searches.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.text.TextUtils;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.report.HttpReporter;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一的02D动态配置文件管理类
 */
public class MediaPlayerConfig {
    /**
     * Passed as the first argument to every LogUtil.printTag call in the class, next to TAG.
     */
    private static final String FILE_NAME = "MediaPlayerConfig.java";

    /**
     * Process-wide player settings held as static fields. The initializers are the values in force
     * until parsePlayerConfig overwrites them. A key missing from the server's "player_config"
     * object leaves its field unchanged. Most fields are read from a JSON key with exactly the
     * same name.
     */
    public static class PlayerConfig {
        public static String live_fmt = "hls";//默认live是hls
        public static String vod_fmt = "auto";
        public static String live_player = "self";
        public static String vod_player = "auto";
        public static String hot_point_fmt = "5min_mp4";
        public static String hot_point_def = "sd";
        public static boolean player_use_C_Version = false;
        public static int  vod_device_level = 0;
        public static int  buffer_pool_avgSize = 100;
        public static int  buffer_pool_higSize = 3000;
        public static int  buffer_pool_liveStreaming = 250;
        public static int  buffer_pool_ad = 600;
        public static int  post_seek_search_range = 12;
        public static boolean  is_allow_seek_report = false;
        public static int  max_retry_times = 5;
        public static int  max_play_timeout = 5;
        public static boolean  is_force_ha = false;
        public static String  ha_test_list = "ha_auto";
        public static String  ha_omx_blacklist = "";
        public static String  ha_stagefright_blacklist = "";
        public static String  ha_mediacodec_blacklist = "";
        public static int ha_crash_retry_interval = 12;
        public static int ha_crash_retry_count = 3;
        public static boolean is_livestreaming_use_ha = true;
        public static boolean is_ad_use_ha = true;
        public static boolean is_mid_ad_use_ha = true;
        public static int min_buffering_time = 0;
        public static int max_buffering_time = 8000;
        public static int encrypt_ver = 20739;
        public static int mediacodec_inputbuffer_timeout = 20; //ms
        public static int mediacodec_outputbuffer_timeout = 40; //ms
        public static int ha_max_err = 30;
        public static String telcom_free_code = "cdncode=/18907E7BE0798990/";
        public static int report_db_max_store_num = 1000;
        /**
         * Retry counts for the main video. The ad_ variants below are separate fields, read from
         * their own keys, and they default to 0 instead of 1, 1 and 2.
         */
        public static int primary_url_retry_times = 1; //an url from config, but not backup url
        public static int bak_url_retry_times = 1;
        public static int max_retry_times_once = 2;
        //ad: an ad video for a whole webpage
        public static int ad_primary_url_retry_times = 0; //an url from config, but not backup url
        public static int ad_bak_url_retry_times = 0;
        public static int ad_max_retry_times_once = 0;
        public static boolean is_allow_new_report = false; //是否允许使用新的HTTP上报系统
        public static boolean is_allow_preload_video = true; //是否允许VID预缓存(特指单视频)
        public static boolean is_allow_preload_postrollad = true; //是否允许片尾广告预缓存(当单视频预缓存未完成时，此参数无效)
        public static int preload_buffer_size_livestreaming = 20;          // KB
        public static boolean is_allow_system_2_self = true; //是否允许从系统播放器切换到移动端自研播放器
        public static boolean is_allow_self_2_system = false; //是否允许从移动端自研播放器切换到系统播放器
        public static int mta_report_strategy = 1;//0：每分钟1次；1: 实时。
        public static int live_process_report_sample = 100;
        public static int log_auto_upload_sample = 0;
        public static int download_type = 1; //1: brust download; 2 : serial download.
        public static String live_url = ""; //默认为空，使用"http://127.0.0.1:8080/"
        public static String live_bakurl = ""; //默认为空，使用"http://127.0.0.1:8080/"
        public static boolean is_dolby_on = true; //是否支持杜比
        public static int least_buffer_size_for_seeking = 0;
        public static boolean is_use_aac_ha = false;
        public static boolean use_proxy = true;
        public static boolean pre_check_time = false;//use for local controller
        public static int start_delay_time = 400;

        /**
         * Builds one multi-line string from the current static values and logs it in a single
         * printTag call. parsePlayerConfig calls it after every parse attempt, so the log shows
         * the state after any partial update.
         */
        public static void printPlayerConfig() {
            String logStr = "PlayerConfig, " +
                    "live_fmt: " + live_fmt +
                    "\n vod_fmt: " + vod_fmt +
                    "\n live_player: " + live_player +
                    "\n vod_player: " + vod_player +
                    "\n player_use_C_Version: " + player_use_C_Version +
                    "\n vod_device_level: " + vod_device_level +
                    "\n buffer_pool_avgSize: " + buffer_pool_avgSize +
                    "\n buffer_pool_higSize: " + buffer_pool_higSize +
                    "\n buffer_pool_liveStreaming: " + buffer_pool_liveStreaming +
                    "\n buffer_pool_ad: " + buffer_pool_ad +
                    "\n post_seek_search_range: " + post_seek_search_range +
                    "\n max_retry_times: " + max_retry_times +
                    "\n max_play_timeout: " + max_play_timeout +
                    "\n is_allow_seek_report: " + is_allow_seek_report +
                    "\n is_force_ha: " + is_force_ha +
                    "\n ha_test_list: " + ha_test_list +
                    "\n ha_omx_blacklist: " + ha_omx_blacklist +
                    "\n ha_stagefright_blacklist: " + ha_stagefright_blacklist +
                    "\n ha_mediacodec_blacklist: " + ha_mediacodec_blacklist +
                    "\n ha_crash_retry_interval: " + ha_crash_retry_interval +
                    "\n ha_crash_retry_count: " + ha_crash_retry_count +
                    "\n is_livestreaming_use_ha:" + is_livestreaming_use_ha +
                    "\n min_buffering_time: " + min_buffering_time +
                    "\n max_buffering_time: " + max_buffering_time +
                    "\n encrypt_ver: " + encrypt_ver +
                    "\n mediacodec_inputbuffer_timeout: " + mediacodec_inputbuffer_timeout +
                    "\n mediacodec_outputbuffer_timeout: " + mediacodec_outputbuffer_timeout +
                    "\n ha_max_err: " + ha_max_err +
                    "\n telcom_free_code" + telcom_free_code +
                    "\n primary_url_retry_times: " + primary_url_retry_times +
                    "\n bak_url_retry_times: " + bak_url_retry_times +
                    "\n max_retry_times_once: " + max_retry_times_once +
                    "\n ad_primary_url_retry_times: " + ad_primary_url_retry_times +
                    "\n ad_bak_url_retry_times: " + ad_bak_url_retry_times +
                    "\n ad_max_retry_times_once: " + ad_max_retry_times_once +
                    "\n is_allow_new_report: " + is_allow_new_report +
                    "\n is_allow_preload_video: " + is_allow_preload_video +
                    "\n is_allow_preload_postrollad: " + is_allow_preload_postrollad +
                    "\n preload_buffer_size_livestreaming" + preload_buffer_size_livestreaming +
                    "\n mta_report_strategy" + mta_report_strategy +
                    "\n live_process_report_sample" + live_process_report_sample +
                    "\n log_auto_upload_sample" + log_auto_upload_sample +
                    "\n download_type" + download_type +
                    "\n get_live_url" + live_url +
                    "\n get_live_bakurl" + live_bakurl +
                    "\n use_proxy" + use_proxy +
                    "\n pre_check_time" + pre_check_time;
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, logStr);
        }
    }

    /**
     * Static holders with no initializers, so sRandKey starts as null and both longs start at 0.
     * No method of this class reads or assigns them.
     */
    public static class PreFetchedParams {
        public static String sRandKey;
        public static long sServerTime;
        public static long sElapsedRealTime;
    }

    /**
     * One set of ad settings. An instance whose cid stays null serves as the global config, and
     * addAdSingleConfig builds one instance per non-empty cid. Each parse starts from a new
     * AdConfig, so these initializers are the values for any key an entry leaves out.
     */
    public static class AdConfig {
        /**
         * Assigned only by addAdSingleConfig and stays null in globalConfig. getAdConfig compares
         * it ignoring case.
         */
        public String cid;
        public boolean use_ad = true; //广告总控，son中第一个广告开关
        public boolean pre_ad_on = true; //前贴广告总控开关
        public boolean offline_video_use_ad = true;
        public boolean pause_use_ad = true;
        public boolean postroll_use_ad = true;
        public boolean mid_ad_on = true; //中插广告总控开关
        public boolean use_self_player = true; //广告是否使用自研移动端播放器
        public boolean use_joint_play = true; //是否允许移动端播放器和pc端播放器联动

        public int get_ad_timeout = 4;
        public int num_of_ad_for_one_video = -1;
        public int ad_times_one_day = -1;
        public int min_interval_ad = 0;
        public int min_interval_thesame_ad = 0;
        /**
         * Filled from the key "min_videosize_for_skip_button", not from a key that matches the
         * field name. Renaming either side breaks the mapping without any error.
         */
        public int min_videosize_for_show_skip_button = 36000;
        public boolean is_show_ad_detail = true; //(deprecated)点击广告后是否跳转至广告详情页
        public int show_ad_detail_time = 0; //(deprecated) 点击广告播放一定时间后才能进入广告详情页
        public int show_ad_mode = 1; //广告显示类型 0: 什么都不显示 1: 显示跳过按钮
        public int min_videosize_for_play_ad = 0; //点播视频才能播放广告，直播不播放广告
        public int min_videosize_for_can_skip_video = 0; //点播视频才能执行广告逻辑，直播不执行广告逻辑
        public boolean full_screen_can_click = true; //全屏状态点击进入广告详情页
        public boolean is_use_mma = true;
        public boolean isSpecielDealForSkipWarner = true;
        public int max_adplay_timeout = 3;//单个视频卡顿次数超出这个次数的，在下次切换视频时强制下载
        public int max_adretry_times = 1;
        public boolean is_use_download = true;
        public int get_postroll_ad_time = 3;//seconds 看正片剩多长时间时去请求片尾广告
        public int preload_nextad_beforetimes = 120;//seconds  预缓冲正片剩多长时间时下载片尾广告
        public int get_mid_ad_active_time = 15;//seconds 看正片多长时间后开始请求中插广告
        public int play_mid_ad_countdown_time = 10;//seconds  多长时间后中插广告出现跳过按钮，否则广告还会继续播
        public int get_ivb_ad_active_time = 10; //开始插入视频的广告时机
        public String skip_ad_text = ""; //与跳过按钮放一起,用来表达逻辑：跳过广告,重新点击一次跳过广告会有一个textview提示，提示跳过广告
        public boolean show_return = true; //控制是否显示返回按钮
        public boolean show_countdown = true; //控制是否显示广告倒计时
        public boolean show_skip = true; //控制是否显示跳过广告
        public boolean show_outputmute = true; //控制是否显示消音按钮
        public boolean show_detail = true; //控制是否显示详情页按钮
        public boolean show_fullscreen = true; //控制是否显示全屏按钮
        public boolean use_fullscreen_click_detail = false; //控制全屏状态是否使用点击进入详情页
        /**
         * url_list_type and url_list come from the "gDL" object's "type" and "regexList". The
         * parse code appends to url_list, so a fresh AdConfig starts with an empty list and later
         * entries add to it.
         */
        public int url_list_type = 0;
        public List<String> url_list = new ArrayList<String>();

        public void printAdConfig() {
        }
    }

    /**
     * Current ad state. The static block creates globalConfig, so getAdConfig has a non-null
     * global object before the first parse, and parseAdConfig swaps in a new instance for each
     * accepted response. singleConfigs stays null until addAdSingleConfig stores the first per-cid
     * entry, which is why every user checks it for null.
     */
    public static class AdPlayerConfig {
        public static AdConfig globalConfig;
        public static List<AdConfig> singleConfigs;
        static {
            globalConfig = new AdConfig();

        }
    }

    private static final String TAG = "MediaPlayerMgr";

    /**
     * Minimum gap in milliseconds between two player-config fetch launches, checked in
     * asynGetPlayerConfig.
     */
    private static final long playerConfigUpdateInterval = 8000;
    /**
     * The same 8000 ms gap for ad-config fetch launches, used by asynGetAdConfig with its own
     * timestamp.
     */
    private static final long internal = 8000;

    /**
     * Wall-clock time of the last ad-config launch. Because it starts at 0 and currentTimeMillis
     * is far above 8000, the first call always passes the gap check.
     */
    private static long lastGetRemoteConfigTime = 0;
    /**
     * Becomes true the first time synGetADConfig runs with an application context, whether or not
     * a cached ad config was found or parsed. After that, only remote fetches happen.
     */
    private static boolean isAdConfigInit = false;
    /**
     * Wall-clock time of the last player-config launch. It starts at 0 for the same first-call
     * reason as the ad timestamp.
     */
    private static long lastGetPlayerConfigTime = 0;


    /**
     * Copies each recognized key of the nested "player_config" object into the matching
     * PlayerConfig field, and leaves fields with absent keys untouched. All keys share one try
     * block. If a value has the wrong type, getInt or getBoolean throws, fields assigned before it
     * keep their new values, and every later key is skipped. Example:
     * {"player_config":{"max_retry_times":"x","max_play_timeout":9}} throws at max_retry_times, so
     * max_play_timeout stays 5. Without "player_config" nothing changes, and the values are logged
     * either way.
     */
    public static void parsePlayerConfig(JSONObject jsonResult) {
        LogUtil.printTag(FILE_NAME, 0, 50, TAG, "ParsePlayerConfig ");

        // Dereferences jsonResult outside the try, so it must be non-null. setPlayerConfig always
        // passes an object it has just parsed.
        if (jsonResult.has("player_config")) {
            try {
                if(jsonResult.getJSONObject("player_config").has("live_fmt")) {
                    PlayerConfig.live_fmt = jsonResult.getJSONObject("player_config").getString("live_fmt"); //0 hls, 1 mp4, 2 flv
                }

                if(jsonResult.getJSONObject("player_config").has("vod_fmt")){
                    PlayerConfig.vod_fmt = jsonResult.getJSONObject("player_config").getString("vod_fmt"); //0 hls, 1 mp4, 2 adp, 3 auto
                }

                if(jsonResult.getJSONObject("player_config").has("live_player")) {
                    PlayerConfig.live_player = jsonResult.getJSONObject("player_config").getString("live_player");
                }
                if(jsonResult.getJSONObject("player_config").has("vod_player")) {
                    PlayerConfig.vod_player = jsonResult.getJSONObject("player_config").getString("vod_player");
                }
                if(jsonResult.getJSONObject("player_config").has("hot_point_fmt")) {
                    PlayerConfig.hot_point_fmt = jsonResult.getJSONObject("player_config").getString("hot_point_fmt");
                }
                if(jsonResult.getJSONObject("player_config").has("hot_point_def")) {
                    PlayerConfig.hot_point_def = jsonResult.getJSONObject("player_config").getString("hot_point_def");
                }
                //是否使用C++版本的解码器
                if(jsonResult.getJSONObject("player_config").has("use_c_version")) {
                    // Under org.json, getBoolean also accepts the strings "true" and "false" in
                    // any case. Any other value throws into the catch below and ends the parse.
                    PlayerConfig.player_use_C_Version = jsonResult.getJSONObject("player_config").getBoolean("use_c_version");
                }
                //机器的等级，！0表示可以播放1080p，0的话表示等级最低，只能播放480p或更低，，启播的时候会检查的
                if(jsonResult.getJSONObject("player_config").has("vod_device_level")) {
                    PlayerConfig.vod_device_level = jsonResult.getJSONObject("player_config").getInt("vod_device_level");
                }
                //对这个buffer_pool的说明：定义了几个大小用于记录分配的FRAME_BUFFER的大小，通过这些大小控制整个尺寸的增长，以免分配过多的空间控制占用的内存
                //平均大小，也是所有视频默认情况下平均值buffer_size
                if(jsonResult.getJSONObject("player_config").has("buffer_pool_avgSize")) {
                    PlayerConfig.buffer_pool_avgSize = jsonResult.getJSONObject("player_config").getInt("buffer_pool_avgSize");
                }
                //比较大的大小buffer_size
                if(jsonResult.getJSONObject("player_config").has("buffer_pool_higSize")) {
                    PlayerConfig.buffer_pool_higSize = jsonResult.getJSONObject("player_config").getInt("buffer_pool_higSize");
                }
                //直播buffer的大小
                if(jsonResult.getJSONObject("player_config").has("buffer_pool_livestreaming")) {
                    // The JSON key is all lowercase while the field has a capital S, so the key
                    // cannot be derived from the field name here.
                    PlayerConfig.buffer_pool_liveStreaming = jsonResult.getJSONObject("player_config").getInt("buffer_pool_livestreaming");
                }
                if (jsonResult.getJSONObject("player_config").has("max_retry_times")) {
                    // Under org.json, getInt accepts numbers and numeric strings, so "7" works but
                    // "seven" throws. A double such as 7.9 is truncated to 7.
                    PlayerConfig.max_retry_times = jsonResult.getJSONObject("player_config").getInt("max_retry_times");
                }

                if(jsonResult.getJSONObject("player_config").has("max_play_timeout")) {
                    PlayerConfig.max_play_timeout = jsonResult.getJSONObject("player_config").getInt("max_play_timeout");
                }

                if(jsonResult.getJSONObject("player_config").has("post_seek_search_range")) {
                    PlayerConfig.post_seek_search_range = jsonResult.getJSONObject("player_config").getInt("post_seek_search_range");
                }

                if(jsonResult.getJSONObject("player_config").has("is_allow_seek_report")) {
                    PlayerConfig.is_allow_seek_report = jsonResult.getJSONObject("player_config").getBoolean("is_allow_seek_report");
                }

                if(jsonResult.getJSONObject("player_config").has("is_force_ha")) {
                    PlayerConfig.is_force_ha = jsonResult.getJSONObject("player_config").getBoolean("is_force_ha");
                }

                if(jsonResult.getJSONObject("player_config").has("ha_test_list")) {
                    PlayerConfig.ha_test_list = jsonResult.getJSONObject("player_config").getString("ha_test_list");
                }

                if(jsonResult.getJSONObject("player_config").has("ha_omx_blacklist")) {
                    PlayerConfig.ha_omx_blacklist = jsonResult.getJSONObject("player_config").getString("ha_omx_blacklist");
                }

                if(jsonResult.getJSONObject("player_config").has("ha_stagefright_blacklist")) {
                    PlayerConfig.ha_stagefright_blacklist = jsonResult.getJSONObject("player_config").getString("ha_stagefright_blacklist");
                }

                if(jsonResult.getJSONObject("player_config").has("ha_mediacodec_blacklist")) {
                    PlayerConfig.ha_mediacodec_blacklist = jsonResult.getJSONObject("player_config").getString("ha_mediacodec_blacklist");
                }

                if(jsonResult.getJSONObject("player_config").has("ha_crash_retry_interval")) {
                    PlayerConfig.ha_crash_retry_interval = jsonResult.getJSONObject("player_config").getInt("ha_crash_retry_interval");
                }

                if(jsonResult.getJSONObject("player_config").has("ha_crash_retry_count")) {
                    PlayerConfig.ha_crash_retry_count = jsonResult.getJSONObject("player_config").getInt("ha_crash_retry_count");
                }

                if(jsonResult.getJSONObject("player_config").has("is_livestreaming_use_ha")) {
                    PlayerConfig.is_livestreaming_use_ha = jsonResult.getJSONObject("player_config").getBoolean("is_livestreaming_use_ha");
                }

                if(jsonResult.getJSONObject("player_config").has("is_ad_use_ha")) {
                    PlayerConfig.is_ad_use_ha = jsonResult.getJSONObject("player_config").getBoolean("is_ad_use_ha");
                }

                if(jsonResult.getJSONObject("player_config").has("is_mid_ad_use_ha")) {
                    PlayerConfig.is_mid_ad_use_ha = jsonResult.getJSONObject("player_config").getBoolean("is_mid_ad_use_ha");
                }

                if(jsonResult.getJSONObject("player_config").has("encrypt_ver")) {
                    PlayerConfig.encrypt_ver = jsonResult.getJSONObject("player_config").getInt("encrypt_ver");
                }

                if(jsonResult.getJSONObject("player_config").has("min_buffering_time")) {
                    PlayerConfig.min_buffering_time = jsonResult.getJSONObject("player_config").getInt("min_buffering_time");
                }

                if(jsonResult.getJSONObject("player_config").has("max_buffering_time")) {
                    PlayerConfig.max_buffering_time = jsonResult.getJSONObject("player_config").getInt("max_buffering_time");
                }

                if(jsonResult.getJSONObject("player_config").has("mediacodec_inputbuffer_timeout")) {
                    PlayerConfig.mediacodec_inputbuffer_timeout = jsonResult.getJSONObject("player_config").getInt("mediacodec_inputbuffer_timeout");
                }

                if(jsonResult.getJSONObject("player_config").has("mediacodec_outputbuffer_timeout")) {
                    PlayerConfig.mediacodec_outputbuffer_timeout = jsonResult.getJSONObject("player_config").getInt("mediacodec_outputbuffer_timeout");
                }

                if(jsonResult.getJSONObject("player_config").has("ha_max_err")) {
                    PlayerConfig.ha_max_err = jsonResult.getJSONObject("player_config").getInt("ha_max_err");
                }

                if(jsonResult.getJSONObject("player_config").has("telcom_free_code")) {
                    PlayerConfig.telcom_free_code = jsonResult.getJSONObject("player_config").getString("telcom_free_code");
                }

                if(jsonResult.getJSONObject("player_config").has("report_db_max_store_num")) {
                    PlayerConfig.report_db_max_store_num = jsonResult.getJSONObject("player_config").getInt("report_db_max_store_num");
                }

                if(jsonResult.getJSONObject("player_config").has("primary_url_retry_times")) {
                    PlayerConfig.primary_url_retry_times = jsonResult.getJSONObject("player_config").getInt("primary_url_retry_times");
                }

                if(jsonResult.getJSONObject("player_config").has("bak_url_retry_times")) {
                    PlayerConfig.bak_url_retry_times = jsonResult.getJSONObject("player_config").getInt("bak_url_retry_times");
                }

                if(jsonResult.getJSONObject("player_config").has("max_retry_times_once")) {
                    PlayerConfig.max_retry_times_once = jsonResult.getJSONObject("player_config").getInt("max_retry_times_once");
                }

                if(jsonResult.getJSONObject("player_config").has("ad_primary_url_retry_times")) {
                    PlayerConfig.ad_primary_url_retry_times = jsonResult.getJSONObject("player_config").getInt("ad_primary_url_retry_times");
                }

                if(jsonResult.getJSONObject("player_config").has("ad_bak_url_retry_times")) {
                    PlayerConfig.ad_bak_url_retry_times = jsonResult.getJSONObject("player_config").getInt("ad_bak_url_retry_times");
                }

                if(jsonResult.getJSONObject("player_config").has("ad_max_retry_times_once")) {
                    PlayerConfig.ad_max_retry_times_once = jsonResult.getJSONObject("player_config").getInt("ad_max_retry_times_once");
                }

                if(jsonResult.getJSONObject("player_config").has("buffer_pool_ad")){
                    PlayerConfig.buffer_pool_ad = jsonResult.getJSONObject("player_config").getInt("buffer_pool_ad");
                }

                if(jsonResult.getJSONObject("player_config").has("is_allow_new_report")){
                    PlayerConfig.is_allow_new_report = jsonResult.getJSONObject("player_config").getBoolean("is_allow_new_report");
                }

                if(jsonResult.getJSONObject("player_config").has("is_allow_preload_video")){
                    PlayerConfig.is_allow_preload_video = jsonResult.getJSONObject("player_config").getBoolean("is_allow_preload_video");
                }

                if(jsonResult.getJSONObject("player_config").has("is_allow_preload_postrollad")){
                    PlayerConfig.is_allow_preload_postrollad = jsonResult.getJSONObject("player_config").getBoolean("is_allow_preload_postrollad");
                }

                if(jsonResult.getJSONObject("player_config").has("preload_buffer_size_livestreaming")){
                    PlayerConfig.preload_buffer_size_livestreaming = jsonResult.getJSONObject("player_config").getInt("preload_buffer_size_livestreaming");
                }

                if(jsonResult.getJSONObject("player_config").has("is_allow_system_2_self")){
                    PlayerConfig.is_allow_system_2_self = jsonResult.getJSONObject("player_config").getBoolean("is_allow_system_2_self");
                }
                if(jsonResult.getJSONObject("player_config").has("is_allow_self_2_system")){
                    PlayerConfig.is_allow_self_2_system = jsonResult.getJSONObject("player_config").getBoolean("is_allow_self_2_system");
                }
                if(jsonResult.getJSONObject("player_config").has("mta_report_strategy")){
                    PlayerConfig.mta_report_strategy = jsonResult.getJSONObject("player_config").getInt("mta_report_strategy");
                }
                if(jsonResult.getJSONObject("player_config").has("live_process_report_sample")){
                    PlayerConfig.live_process_report_sample = jsonResult.getJSONObject("player_config").getInt("live_process_report_sample");
                }
                if(jsonResult.getJSONObject("player_config").has("log_auto_upload_sample")){
                    PlayerConfig.log_auto_upload_sample = jsonResult.getJSONObject("player_config").getInt("log_auto_upload_sample");
                }
                if(jsonResult.getJSONObject("player_config").has("download_type")){
                    PlayerConfig.download_type = jsonResult.getJSONObject("player_config").getInt("download_type");
                }
                if(jsonResult.getJSONObject("player_config").has("live_url")) {
                    PlayerConfig.live_url = jsonResult.getJSONObject("player_config").getString("live_url");
                }
                if(jsonResult.getJSONObject("player_config").has("live_bakurl")) {
                    PlayerConfig.live_bakurl = jsonResult.getJSONObject("player_config").getString("live_bakurl");
                }
                if(jsonResult.getJSONObject("player_config").has("is_dolby_on")){
                    PlayerConfig.is_dolby_on = jsonResult.getJSONObject("player_config").getBoolean("is_dolby_on");
                }
                if(jsonResult.getJSONObject("player_config").has("least_buffer_size_for_seeking")){
                    PlayerConfig.least_buffer_size_for_seeking = jsonResult.getJSONObject("player_config").getInt("least_buffer_size_for_seeking");
                }
                if(jsonResult.getJSONObject("player_config").has("is_use_aac_ha")){
                    PlayerConfig.is_use_aac_ha = jsonResult.getJSONObject("player_config").getBoolean("is_use_aac_ha");
                }

                if(jsonResult.getJSONObject("player_config").has("use_proxy")) {
                    PlayerConfig.use_proxy = jsonResult.getJSONObject("player_config").getBoolean("use_proxy");
                }

                if(jsonResult.getJSONObject("player_config").has("pre_check_time")) {
                    PlayerConfig.pre_check_time = jsonResult.getJSONObject("player_config").getBoolean("pre_check_time");
                }

                if(jsonResult.getJSONObject("player_config").has("start_delay_time")) {
                    PlayerConfig.start_delay_time = jsonResult.getJSONObject("player_config").getInt("start_delay_time");
                }

            } catch (Exception e) {
                // Catching here lets setPlayerConfig go on to its update, download and host steps
                // even when a player_config value is malformed.
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "ParsePlayerConfig exception: " + e.toString());
                LogUtil.e(TAG, e);
            }
        }
        // Runs even when "player_config" is missing or the parse stopped early, so it logs
        // whatever mix of new and default values resulted.
        PlayerConfig.printPlayerConfig();
    }

    /**
     * Replaces the ad state from a response that may be wrapped as QZOutputJson=. isValidJsonData
     * runs first, so text it rejects (unparsable, null, or with a non-zero "ret") leaves the
     * previous globalConfig and singleConfigs in place. Once the text is accepted, the state is
     * reset before "adver_list" is checked. As a result, a valid response with no such array still
     * drops earlier per-cid configs and restores the global defaults. It is called for both the
     * cached text and freshly fetched text.
     */
    public static void parseAdConfig(String result) {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "ParseAdConfig : " + result);
        try {
            if(!isValidJsonData(result)){
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "ParseAdConfig not valid: ");
                return;
            }
            JSONObject jsonResult;

            // isValidJsonData stripped only its own local copy, so the wrapper must be removed
            // again before this second parse.
            if(result != null && result.startsWith("QZOutputJson=")){
                result = result.replace("QZOutputJson=", "");
            }

            jsonResult = new JSONObject(result);
            // Uses a new instance rather than updating the old one, so every global key missing
            // from this response falls back to its initializer default.
            AdPlayerConfig.globalConfig = new AdConfig();
            // The list is null until a per-cid entry has ever arrived, so it is cleared only when
            // it exists. The same list instance is then reused.
            if(AdPlayerConfig.singleConfigs != null)
                AdPlayerConfig.singleConfigs.clear();
            // Reached after the reset, so returning here leaves default settings and no per-cid
            // configs.
            if(!jsonResult.has("adver_list")) {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "ParseAdConfig not adver list ");
                return;
            }
            // getJSONArray throws JSONException if "adver_list" is not an array. The catch below
            // logs it, and the reset above has already taken effect.
            JSONArray jsonObjs = jsonResult.getJSONArray("adver_list");
            JSONObject jsonObj;
            String cid;

            // Handles entries in array order. An entry with a "cid" key goes to exactly one
            // target: an empty cid merges into globalConfig, and a non-empty cid becomes a new
            // per-cid AdConfig. Entries without "cid" are skipped. Example:
            // [{cid:""},{cid:"a"},{cid:"a"}] updates the global config once and stores two configs
            // for "a". getAdConfig returns the first of those two.
            for (int i = 0; i < jsonObjs.length(); i++) {
                jsonObj = (JSONObject) jsonObjs.opt(i);
                if (null == jsonObj) {
                    continue;
                }
                if (jsonObj.has("cid")) {
                    cid = jsonObj.getString("cid");    //cid为空表示全局的广告配置
                    if (TextUtils.isEmpty(cid)) {
                        addAdGlobalConfig(jsonObj);
                    } else {
                        addAdSingleConfig(jsonObj);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "ParseAdConfig exception: " + e.toString());
        }
    }

    /**
     * Starts a background ad-config fetch only when more than 8000 ms have passed since the last
     * launch. The time is recorded before the task runs, so a slow or failed fetch still blocks
     * new launches for the full gap. Example: after a launch at 100000 ms, a call at 105000 sees
     * 5000 and does nothing, while a call at 108001 sees 8001 and launches. Scheduling errors are
     * logged and not passed on to the caller.
     */
    public static void asynGetAdConfig() {
        try {
            final long curTime = System.currentTimeMillis();

            if (curTime - lastGetRemoteConfigTime > internal) {
                lastGetRemoteConfigTime = curTime;

                // The caller returns at once. The network request and all parsing happen on
                // ThreadUtil's shared executor.
                ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        synGetADConfig();
                    }

                });
            }
        } catch (Throwable t) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                    "throw exception while asyn update ad config, " + t.toString());
        }
    }

    /**
     * Runs on the pool thread. On its first run with an application context, it parses the ad
     * config saved earlier by ConfigStorage, so ad settings exist before the network answers. It
     * then fetches the remote text, saves it if non-empty, and parses it. Because parseAdConfig
     * validates and resets, an accepted remote text replaces the cached result, while a rejected
     * one leaves the cached result in effect.
     */
    private static void synGetADConfig() {
        if (!isAdConfigInit && TencentVideo.getApplicationContext() != null) {
            String localAdConfig = ConfigStorage.getAdConfig(TencentVideo.getApplicationContext());

            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getAdConfig]localAdConfig = " + localAdConfig);

            if (!TextUtils.isEmpty(localAdConfig)) {
                try {
                    // Catching Throwable here means a bad cached text cannot stop the remote fetch
                    // that follows. parseAdConfig itself catches only JSONException.
                    parseAdConfig(localAdConfig);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Set only inside the context check. When no context is available, the cache load is
            // tried again on the next run.
            isAdConfigInit = true;
        }

        String adConfigUrl;
        String result;

        adConfigUrl = TencentVideo.UrlBuilder.makeGetAdConfigUrl();
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "adConfigUrl = " + adConfigUrl);

        try {
            // The 309 passed here is the same value that HttpReporter.reportException receives
            // below when a JSONException occurs.
            result = HttpApi.fetchTextFromUrl(309, adConfigUrl, 0L);
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "adConfigUrl result= " + result);

            // Saving happens before parseAdConfig checks the text, so the stored copy is the
            // latest non-empty response whether or not it passes validation.
            if (!TextUtils.isEmpty(result) && TencentVideo.getApplicationContext() != null) {
                ConfigStorage.setAdConfig(TencentVideo.getApplicationContext(), result);
            }

            // Called even for a null or empty result. isValidJsonData rejects both, so the current
            // ad state stays.
            parseAdConfig(result);
        } catch (Throwable t) {
            // Only JSONException is reported to HttpReporter, with the URL. Any other Throwable is
            // only logged.
            if (t instanceof JSONException) {
                HttpReporter.reportException(309, adConfigUrl, t, true);
            }

            LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                    "throw exception while update ad config. adConfigUrl = " + adConfigUrl);
        }
    }


    /**
     * Uses the same throttle as asynGetAdConfig but with its own timestamp and interval, so a
     * recent ad fetch never delays a player fetch, and the reverse.
     */
    public static void asynGetPlayerConfig() {
        try {
            final long curTime = System.currentTimeMillis();

            if(curTime - lastGetPlayerConfigTime > playerConfigUpdateInterval) {
                lastGetPlayerConfigTime = curTime;

                ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        synGetPlayerConfig();
                    }
                });
            }
        } catch (Throwable t) {
            LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                    "throw exception while asyn update player config, " + t.toString());
        }

    }

    /**
     * Fetches the player config, saves any non-empty text through ConfigStorage, then applies it
     * with setPlayerConfig. Unlike the ad path, it reads no local cache here and checks no "ret"
     * field. An empty or non-JSON result makes setPlayerConfig throw JSONException, which is
     * reported with 243 and the URL.
     */
    private static void synGetPlayerConfig() {
        String playerConfigUrl;
        String result;

        //获取配置信息，包括guid和playerconfid
        playerConfigUrl = TencentVideo.UrlBuilder.makeGetPlayerConfigUrl();
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "playerConfigUrl = " + playerConfigUrl);

        try {
            result = HttpApi.fetchTextFromUrl(243, playerConfigUrl, 0L);

            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "playerConfigUrl result= " + result);

            if (!TextUtils.isEmpty(result) && TencentVideo.getApplicationContext() != null) {

                // As on the ad path, the text is saved before setPlayerConfig parses it.
                ConfigStorage.setPlayerConfig(TencentVideo.getApplicationContext(), result);
            }

            setPlayerConfig(result);


        } catch (Exception e) {
            // Only JSONException reaches HttpReporter. Other exceptions are only logged, and none
            // reach the pool thread.
            if (e instanceof JSONException) {
                HttpReporter.reportException(243, playerConfigUrl, e, true);
            }

            LogUtil.printTag(FILE_NAME, 0, 20, TAG,
                    "throw exception while update player config. playerConfigUrl = " + playerConfigUrl);
        }
    }

    /**
     * 解析播放器播放器配置文件，更新本地的默认配置信息
     *
     * @param result :配置信息的字符串文档
     * @throws JSONException
     */
    public static void setPlayerConfig(String result) throws JSONException {
        // Throws JSONException to the caller for text that is not a JSON object. In that case
        // nothing below runs and no setting changes.
        JSONObject jsonResult = new JSONObject(result);

        // The guid is written to TencentVideo and to storage only when it differs from the current
        // value, so an unchanged guid causes no storage write.
        if (jsonResult.has("guid")) {
            String guid = jsonResult.getString("guid");    //更新guid
            if (!guid.equals(TencentVideo.getStaGuid())) {
                TencentVideo.setStaGuid(guid, false);
                VcSystemInfo.writeGuidToStorage(TencentVideo.getApplicationContext(), guid);
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[synGetPlayerConfig] guid = " + guid);
            }
        }

        if (jsonResult.has("player_confid")) {
            // getInt throws if "player_confid" is not numeric. The exception escapes before
            // parsePlayerConfig and the update, download and host steps can run.
            int playerConfId = jsonResult.getInt("player_confid");
            TencentVideo.setPlayerConfId(playerConfId);
        }

        // parsePlayerConfig catches its own errors, so the steps after it always run once the guid
        // and confid reads succeed. UpdateLibHelper and DownloadConfig receive the same raw
        // response text, and ConfigUrl receives the parsed object.
        parsePlayerConfig(jsonResult);

        /**
         * 更新升级信息
         */
        UpdateLibHelper.setServerConfig(result);

        /**
         * 更新下载信息
         */
        DownloadConfig.setServerConfig(result, TencentVideo.getApplicationContext());

        /**
         * 更新服务器地址信息
         */
        ConfigUrl.parseHostConfig(jsonResult);
    }

    /**
     * Merges one global "adver_list" entry into the existing globalConfig instead of a new object.
     * If several entries have empty cids, they apply in order, later values win, and regexList
     * items accumulate. The entry must contain a "gController" object: without it, the first
     * getJSONObject throws, the catch logs it, and "gDL" is skipped as well. A wrong-typed value
     * stops the merge at that key, and assignments made before it remain.
     */
    private static void addAdGlobalConfig(JSONObject jsonResult){
        try{
            if (jsonResult.getJSONObject("gController").has("use_ad")) {
                AdPlayerConfig.globalConfig.use_ad = jsonResult.getJSONObject("gController").getBoolean("use_ad");
            }

            if (jsonResult.getJSONObject("gController").has("pre_ad_on")) {
                AdPlayerConfig.globalConfig.pre_ad_on = jsonResult.getJSONObject("gController").getBoolean("pre_ad_on");
            }

            if (jsonResult.getJSONObject("gController").has("offline_video_use_ad")) {
                AdPlayerConfig.globalConfig.offline_video_use_ad = jsonResult.getJSONObject("gController").getBoolean("offline_video_use_ad");
            }

            if (jsonResult.getJSONObject("gController").has("pause_use_ad")) {
                AdPlayerConfig.globalConfig.pause_use_ad = jsonResult.getJSONObject("gController").getBoolean("pause_use_ad");
            }

            if (jsonResult.getJSONObject("gController").has("postroll_use_ad")) {
                AdPlayerConfig.globalConfig.postroll_use_ad = jsonResult.getJSONObject("gController").getBoolean("postroll_use_ad");
            }

            if (jsonResult.getJSONObject("gController").has("use_self_player")) {
                AdPlayerConfig.globalConfig.use_self_player = jsonResult.getJSONObject("gController").getBoolean("use_self_player");
            }

            if (jsonResult.getJSONObject("gController").has("use_joint_play")) {
                AdPlayerConfig.globalConfig.use_joint_play = jsonResult.getJSONObject("gController").getBoolean("use_joint_play");
            }

            if (jsonResult.getJSONObject("gController").has("mid_ad_on")) {
                AdPlayerConfig.globalConfig.mid_ad_on = jsonResult.getJSONObject("gController").getBoolean("mid_ad_on");
            }

            if (jsonResult.getJSONObject("gController").has("get_ad_timeout")) {
                AdPlayerConfig.globalConfig.get_ad_timeout = jsonResult.getJSONObject("gController").getInt("get_ad_timeout");
            }

            if (jsonResult.getJSONObject("gController").has("num_of_ad_for_one_video")) {
                AdPlayerConfig.globalConfig.num_of_ad_for_one_video = jsonResult.getJSONObject("gController").getInt("num_of_ad_for_one_video");
            }

            if (jsonResult.getJSONObject("gController").has("ad_times_one_day")) {
                AdPlayerConfig.globalConfig.ad_times_one_day = jsonResult.getJSONObject("gController").getInt("ad_times_one_day");
            }

            if (jsonResult.getJSONObject("gController").has("min_interval_ad")) {
                AdPlayerConfig.globalConfig.min_interval_ad = jsonResult.getJSONObject("gController").getInt("min_interval_ad");
            }

            if (jsonResult.getJSONObject("gController").has("min_interval_thesame_ad")) {
                AdPlayerConfig.globalConfig.min_interval_thesame_ad = jsonResult.getJSONObject("gController").getInt("min_interval_thesame_ad");
            }

            if (jsonResult.getJSONObject("gController").has("min_videosize_for_skip_button")) {
                AdPlayerConfig.globalConfig.min_videosize_for_show_skip_button = jsonResult.getJSONObject("gController").getInt("min_videosize_for_skip_button");
            }

            if (jsonResult.getJSONObject("gController").has("is_show_ad_detail")) {
                AdPlayerConfig.globalConfig.is_show_ad_detail = jsonResult.getJSONObject("gController").getBoolean("is_show_ad_detail");
            }

            if (jsonResult.getJSONObject("gController").has("show_ad_detail_time")) {
                AdPlayerConfig.globalConfig.show_ad_detail_time = jsonResult.getJSONObject("gController").getInt("show_ad_detail_time");
            }

            if (jsonResult.getJSONObject("gController").has("show_ad_mode")) {
                AdPlayerConfig.globalConfig.show_ad_mode = jsonResult.getJSONObject("gController").getInt("show_ad_mode");
            }

            if (jsonResult.getJSONObject("gController").has("min_videosize_for_play_ad")) {
                AdPlayerConfig.globalConfig.min_videosize_for_play_ad = jsonResult.getJSONObject("gController").getInt("min_videosize_for_play_ad");
            }

            if (jsonResult.getJSONObject("gController").has("full_screen_can_click")) {
                AdPlayerConfig.globalConfig.full_screen_can_click = jsonResult.getJSONObject("gController").getBoolean("full_screen_can_click");
            }

            if (jsonResult.getJSONObject("gController").has("is_use_mma")) {
                AdPlayerConfig.globalConfig.is_use_mma = jsonResult.getJSONObject("gController").getBoolean("is_use_mma");
            }

            if (jsonResult.getJSONObject("gController").has("isSpecielDealForSkipWarner")) {
                AdPlayerConfig.globalConfig.isSpecielDealForSkipWarner = jsonResult.getJSONObject("gController").getBoolean("isSpecielDealForSkipWarner");
            }

            if (jsonResult.getJSONObject("gController").has("min_videosize_for_can_skip_video")) {
                AdPlayerConfig.globalConfig.min_videosize_for_can_skip_video = jsonResult.getJSONObject("gController").getInt("min_videosize_for_can_skip_video");
            }

            if (jsonResult.getJSONObject("gController").has("max_adplay_timeout")) {
                AdPlayerConfig.globalConfig.max_adplay_timeout = jsonResult.getJSONObject("gController").getInt("max_adplay_timeout");
            }

            if (jsonResult.getJSONObject("gController").has("max_adretry_times")) {
                AdPlayerConfig.globalConfig.max_adretry_times = jsonResult.getJSONObject("gController").getInt("max_adretry_times");
            }

            if (jsonResult.getJSONObject("gController").has("is_use_download")) {
                AdPlayerConfig.globalConfig.is_use_download = jsonResult.getJSONObject("gController").getBoolean("is_use_download");
            }

            if (jsonResult.getJSONObject("gController").has("get_postroll_ad_time")) {
                AdPlayerConfig.globalConfig.get_postroll_ad_time = jsonResult.getJSONObject("gController").getInt("get_postroll_ad_time");
            }

            if (jsonResult.getJSONObject("gController").has("preload_nextad_beforetimes")) {
                AdPlayerConfig.globalConfig.preload_nextad_beforetimes = jsonResult.getJSONObject("gController").getInt("preload_nextad_beforetimes");
            }

            if (jsonResult.getJSONObject("gController").has("get_mid_ad_active_time")) {
                AdPlayerConfig.globalConfig.get_mid_ad_active_time = jsonResult.getJSONObject("gController").getInt("get_mid_ad_active_time");
            }

            if (jsonResult.getJSONObject("gController").has("get_ivb_ad_active_time")) {
                AdPlayerConfig.globalConfig.get_ivb_ad_active_time = jsonResult.getJSONObject("gController").getInt("get_ivb_ad_active_time");
            }

            if (jsonResult.getJSONObject("gController").has("skip_ad_text")) {
                AdPlayerConfig.globalConfig.skip_ad_text = jsonResult.getJSONObject("gController").getString("skip_ad_text");
            }

            if (jsonResult.getJSONObject("gController").has("play_mid_ad_countdown_time")) {
                AdPlayerConfig.globalConfig.play_mid_ad_countdown_time = jsonResult.getJSONObject("gController").getInt("play_mid_ad_countdown_time");
            }

            if (jsonResult.getJSONObject("gController").has("show_return")) {
                AdPlayerConfig.globalConfig.show_return = jsonResult.getJSONObject("gController").getBoolean("show_return");
            }

            if (jsonResult.getJSONObject("gController").has("show_countdown")) {
                AdPlayerConfig.globalConfig.show_countdown = jsonResult.getJSONObject("gController").getBoolean("show_countdown");
            }

            if (jsonResult.getJSONObject("gController").has("show_skip")) {
                AdPlayerConfig.globalConfig.show_skip = jsonResult.getJSONObject("gController").getBoolean("show_skip");
            }

            if (jsonResult.getJSONObject("gController").has("show_outputmute")) {
                AdPlayerConfig.globalConfig.show_outputmute = jsonResult.getJSONObject("gController").getBoolean("show_outputmute");
            }

            if (jsonResult.getJSONObject("gController").has("show_detail")) {
                AdPlayerConfig.globalConfig.show_detail = jsonResult.getJSONObject("gController").getBoolean("show_detail");
            }

            if (jsonResult.getJSONObject("gController").has("show_fullscreen")) {
                AdPlayerConfig.globalConfig.show_fullscreen = jsonResult.getJSONObject("gController").getBoolean("show_fullscreen");
            }

            if (jsonResult.getJSONObject("gController").has("use_fullscreen_click_detail")) {
                AdPlayerConfig.globalConfig.use_fullscreen_click_detail = jsonResult.getJSONObject("gController").getBoolean("use_fullscreen_click_detail");
            }

            //urllist adt
            if(jsonResult.has("gDL")) {
                // "gDL" is a sibling of "gController" within the entry. It is read only after
                // every gController key has been read without error.
                if (jsonResult.getJSONObject("gDL").has("type")) {
                    AdPlayerConfig.globalConfig.url_list_type = jsonResult.getJSONObject("gDL").getInt("type");
                }
                if (jsonResult.getJSONObject("gDL").has("regexList")) {
                    JSONArray array = jsonResult.getJSONObject("gDL").getJSONArray("regexList");
                    // Appends in array order. Example: regexList ["a","b"] on a freshly reset
                    // globalConfig gives url_list [a, b], and a second global entry with ["c"]
                    // makes it [a, b, c].
                    for (int i = 0; i < array.length(); i++) {
                        AdPlayerConfig.globalConfig.url_list.add(array.getString(i));
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "addAdGlobalConfig exception: " + e.toString());
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Builds a new AdConfig for one non-empty cid, starting from the class defaults rather than
     * from globalConfig. Keys the entry omits therefore take the initializer values, not the
     * global ones. Unlike the global path, a missing "gController" is allowed and yields a default
     * config that carries only the cid. "gDL" is read only inside that block. The config is stored
     * only after every read succeeds, so any exception discards the whole entry.
     */
    private static void addAdSingleConfig(JSONObject jsonResult){
        try{
            AdConfig adConfig = new AdConfig();

            if (jsonResult.has("cid")) {
                adConfig.cid = jsonResult.getString("cid");    //cid为非空表示单个的配置
            }

            if(jsonResult.has("gController")) {
                if (jsonResult.getJSONObject("gController").has("use_ad")) {
                    adConfig.use_ad = jsonResult.getJSONObject("gController").getBoolean("use_ad");
                }

                if (jsonResult.getJSONObject("gController").has("pre_ad_on")) {
                    adConfig.pre_ad_on = jsonResult.getJSONObject("gController").getBoolean("pre_ad_on");
                }

                if (jsonResult.getJSONObject("gController").has("offline_video_use_ad")) {
                    adConfig.offline_video_use_ad = jsonResult.getJSONObject("gController").getBoolean("offline_video_use_ad");
                }

                if (jsonResult.getJSONObject("gController").has("pause_use_ad")) {
                    adConfig.pause_use_ad = jsonResult.getJSONObject("gController").getBoolean("pause_use_ad");
                }

                if (jsonResult.getJSONObject("gController").has("postroll_use_ad")) {
                    adConfig.postroll_use_ad = jsonResult.getJSONObject("gController").getBoolean("postroll_use_ad");
                }

                if (jsonResult.getJSONObject("gController").has("use_self_player")) {
                    adConfig.use_self_player = jsonResult.getJSONObject("gController").getBoolean("use_self_player");
                }

                if (jsonResult.getJSONObject("gController").has("use_joint_play")) {
                    adConfig.use_joint_play = jsonResult.getJSONObject("gController").getBoolean("use_joint_play");
                }

                if (jsonResult.getJSONObject("gController").has("mid_ad_on")) {
                    adConfig.mid_ad_on = jsonResult.getJSONObject("gController").getBoolean("mid_ad_on");
                }

                if (jsonResult.getJSONObject("gController").has("get_ad_timeout")) {
                    adConfig.get_ad_timeout = jsonResult.getJSONObject("gController").getInt("get_ad_timeout");
                }

                if (jsonResult.getJSONObject("gController").has("num_of_ad_for_one_video")) {
                    adConfig.num_of_ad_for_one_video = jsonResult.getJSONObject("gController").getInt("num_of_ad_for_one_video");
                }

                if (jsonResult.getJSONObject("gController").has("ad_times_one_day")) {
                    adConfig.ad_times_one_day = jsonResult.getJSONObject("gController").getInt("ad_times_one_day");
                }

                if (jsonResult.getJSONObject("gController").has("min_interval_ad")) {
                    adConfig.min_interval_ad = jsonResult.getJSONObject("gController").getInt("min_interval_ad");
                }

                if (jsonResult.getJSONObject("gController").has("min_interval_thesame_ad")) {
                    adConfig.min_interval_thesame_ad = jsonResult.getJSONObject("gController").getInt("min_interval_thesame_ad");
                }

                if (jsonResult.getJSONObject("gController").has("min_videosize_for_skip_button")) {
                    adConfig.min_videosize_for_show_skip_button = jsonResult.getJSONObject("gController").getInt("min_videosize_for_skip_button");
                }

                if (jsonResult.getJSONObject("gController").has("is_show_ad_detail")) {
                    adConfig.is_show_ad_detail = jsonResult.getJSONObject("gController").getBoolean("is_show_ad_detail");
                }

                if (jsonResult.getJSONObject("gController").has("show_ad_detail_time")) {
                    adConfig.show_ad_detail_time = jsonResult.getJSONObject("gController").getInt("show_ad_detail_time");
                }

                if (jsonResult.getJSONObject("gController").has("show_ad_mode")) {
                    adConfig.show_ad_mode = jsonResult.getJSONObject("gController").getInt("show_ad_mode");
                }

                if (jsonResult.getJSONObject("gController").has("min_videosize_for_play_ad")) {
                    adConfig.min_videosize_for_play_ad = jsonResult.getJSONObject("gController").getInt("min_videosize_for_play_ad");
                }

                if (jsonResult.getJSONObject("gController").has("full_screen_can_click")) {
                    adConfig.full_screen_can_click = jsonResult.getJSONObject("gController").getBoolean("full_screen_can_click");
                }
                if (jsonResult.getJSONObject("gController").has("is_use_mma")) {
                    adConfig.is_use_mma = jsonResult.getJSONObject("gController").getBoolean("is_use_mma");
                }
                if (jsonResult.getJSONObject("gController").has("isSpecielDealForSkipWarner")) {
                    adConfig.isSpecielDealForSkipWarner = jsonResult.getJSONObject("gController").getBoolean("isSpecielDealForSkipWarner");
                }

                if (jsonResult.getJSONObject("gController").has("min_videosize_for_can_skip_video")) {
                    adConfig.min_videosize_for_can_skip_video = jsonResult.getJSONObject("gController").getInt("min_videosize_for_can_skip_video");
                }

                if (jsonResult.getJSONObject("gController").has("max_adplay_timeout")) {
                    adConfig.max_adplay_timeout = jsonResult.getJSONObject("gController").getInt("max_adplay_timeout");
                }

                if (jsonResult.getJSONObject("gController").has("max_adretry_times")) {
                    adConfig.max_adretry_times = jsonResult.getJSONObject("gController").getInt("max_adretry_times");
                }

                if (jsonResult.getJSONObject("gController").has("is_use_download")) {
                    adConfig.is_use_download = jsonResult.getJSONObject("gController").getBoolean("is_use_download");
                }

                if (jsonResult.getJSONObject("gController").has("get_postroll_ad_time")) {
                    adConfig.get_postroll_ad_time = jsonResult.getJSONObject("gController").getInt("get_postroll_ad_time");
                }

                if (jsonResult.getJSONObject("gController").has("preload_nextad_beforetimes")) {
                    adConfig.preload_nextad_beforetimes = jsonResult.getJSONObject("gController").getInt("preload_nextad_beforetimes");
                }

                if (jsonResult.getJSONObject("gController").has("get_mid_ad_active_time")) {
                    adConfig.get_mid_ad_active_time = jsonResult.getJSONObject("gController").getInt("get_mid_ad_active_time");
                }

                if (jsonResult.getJSONObject("gController").has("get_ivb_ad_active_time")) {
                    adConfig.get_ivb_ad_active_time = jsonResult.getJSONObject("gController").getInt("get_ivb_ad_active_time");
                }

                if (jsonResult.getJSONObject("gController").has("play_mid_ad_countdown_time")) {
                    adConfig.play_mid_ad_countdown_time = jsonResult.getJSONObject("gController").getInt("play_mid_ad_countdown_time");
                }

                if (jsonResult.getJSONObject("gController").has("skip_ad_text")) {
                    adConfig.skip_ad_text = jsonResult.getJSONObject("gController").getString("skip_ad_text");
                }

                if (jsonResult.getJSONObject("gController").has("show_return")) {
                    adConfig.show_return = jsonResult.getJSONObject("gController").getBoolean("show_return");
                }

                if (jsonResult.getJSONObject("gController").has("show_countdown")) {
                    adConfig.show_countdown = jsonResult.getJSONObject("gController").getBoolean("show_countdown");
                }

                if (jsonResult.getJSONObject("gController").has("show_skip")) {
                    adConfig.show_skip = jsonResult.getJSONObject("gController").getBoolean("show_skip");
                }

                if (jsonResult.getJSONObject("gController").has("show_outputmute")) {
                    adConfig.show_outputmute = jsonResult.getJSONObject("gController").getBoolean("show_outputmute");
                }
                if (jsonResult.getJSONObject("gController").has("show_detail")) {
                    adConfig.show_detail = jsonResult.getJSONObject("gController").getBoolean("show_detail");
                }
                if (jsonResult.getJSONObject("gController").has("show_fullscreen")) {
                    adConfig.show_fullscreen = jsonResult.getJSONObject("gController").getBoolean("show_fullscreen");
                }

                if (jsonResult.getJSONObject("gController").has("use_fullscreen_click_detail")) {
                    adConfig.use_fullscreen_click_detail = jsonResult.getJSONObject("gController").getBoolean("use_fullscreen_click_detail");
                }
                //urllist adt
                if(jsonResult.has("gDL")) {
                    if (jsonResult.getJSONObject("gDL").has("type")) {
                        adConfig.url_list_type = jsonResult.getJSONObject("gDL").getInt("type");
                    }
                    if (jsonResult.getJSONObject("gDL").has("regexList")) {
                        JSONArray array = jsonResult.getJSONObject("gDL").getJSONArray("regexList");
                        for (int i = 0; i < array.length(); i++) {
                            adConfig.url_list.add(array.getString(i));
                        }
                    }
                }
            }

            // Creates the list lazily on first use. After that, parseAdConfig only clears it, so
            // this same list lives across parses.
            if(AdPlayerConfig.singleConfigs == null)
                AdPlayerConfig.singleConfigs = new ArrayList<>();
            AdPlayerConfig.singleConfigs.add(adConfig);
        } catch (Exception e) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "addAdSingleConfig exception: " + e.toString());
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Returns true for text that parses as a JSON object after the QZOutputJson= wrapper is
     * removed and whose "ret", if present, equals 0. Examples: {"ret":0} is true, {"ret":-1} is
     * false, {"adver_list":[]} with no ret is true, and null or non-JSON text is false through the
     * catch. The wrapper is removed from a local copy only, so the caller has to strip it again.
     */
    private static boolean isValidJsonData(String result){
        boolean ret = true;
        try {

            if(result != null && result.startsWith("QZOutputJson=")){
                result = result.replace("QZOutputJson=", "");
            }
            // Parsed only to inspect "ret". The caller builds its own JSONObject from the text
            // afterwards.
            JSONObject mJsonObject = new JSONObject(result);
            if(mJsonObject.has("ret")){
                // A non-numeric "ret" makes getInt throw, and the catch turns that into false.
                int returnCode = mJsonObject.getInt("ret");
                if(returnCode != 0)
                    ret = false;
            }
        } catch (Exception e) {
            ret = false;
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "isValidJsonData json exception: " + e.toString());
            LogUtil.e(TAG, e);
        }
        return ret;
    }

    /**
     * Returns the first per-cid config whose cid equals the argument ignoring case, and otherwise
     * returns globalConfig. A null or empty cid, or a list that has never been created, goes
     * straight to the global config. Example: with configs for "A1" and "b2", getAdConfig("a1")
     * returns the A1 entry and getAdConfig("c3") returns the global one. The result is the shared
     * live instance, so caller changes persist until the next accepted parse replaces or clears
     * it.
     */
    public static AdConfig getAdConfig(String cid) {
        if(TextUtils.isEmpty(cid) || AdPlayerConfig.singleConfigs == null){
            return AdPlayerConfig.globalConfig;
        }

        for(int i  = 0; i < AdPlayerConfig.singleConfigs.size(); i++){
            AdConfig config = AdPlayerConfig.singleConfigs.get(i);
            // Per-cid configs always carry the non-empty cid they were routed by, so each stored
            // entry has a value to compare against.
            if(cid.equalsIgnoreCase(config.cid)){
                return config;
            }
        }
        return AdPlayerConfig.globalConfig;
    }
}
