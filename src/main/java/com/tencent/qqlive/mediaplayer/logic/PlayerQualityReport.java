/*
 * Collects quality measurements for one player instance and sends them as flat key-value reports.
 * Player callbacks such as startPlay, onPrepared, the buffering start/finish pairs, pause/resume,
 * drag, definition switch and getvinfo timing update instance fields. The report methods
 * (finishPlay, reportVV, the ad, seek and snapshot reports) copy those fields into a HashMap of
 * wire keys. The map is posted to JniReport.REPORT_SERVER through Statistic, except for seek
 * reports, and is also sent as a StatServiceImpl custom event whose Properties add
 * addGeneralPara's device and user fields. finishPlay ends a playback by calling reset(), so each
 * timed pair must be opened and closed before it runs.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.report.AdPostReportPara;
import com.tencent.qqlive.mediaplayer.report.JniReport;
import com.tencent.qqlive.mediaplayer.report.MtaOptions;
import com.tencent.qqlive.mediaplayer.report.Statistic;
import com.tencent.qqlive.mediaplayer.utils.BatteryUiHelper;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the state of one playback at a time in plain instance fields and has no synchronized
 * members. reportVV reads several of these fields later on a pool thread through addGeneralPara,
 * so a value changed after reportVV returns, or cleared by reset(), can show up in that event.
 */
public class PlayerQualityReport {

    /**
     * Tag passed to LogUtil.printTag by most log calls in this class.
     */
    private static final String TAG = "PlayerQualityReport";
    /**
     * Passed as the file argument only by the log lines that catch reflection failures in
     * finishPlay.
     */
    private static final String FILE_NAME = "PlayerQualityReport.java";

    // 直播上报类型
    public static final int LIVE_REPORT_TYPE_FINISH_PLAY = 0; // 播放结束后上报
    public static final int LIVE_REPORT_TYPE_EVERY_FIVE = 1;

    /**
     * Wire key names for the report maps. The Java name and the sent string often differ
     * (KEY_PLAYER_ID sends "vid", KEY_HA_STRATEGY_RETURN_CODE sends "blocktime_1",
     * KEY_CURRENT_PLAY_COVER_ID sends "ablum"), so match server fields by the string, not the
     * constant name.
     */
    public static final String KEY_PLAYER_TYPE = "player_type";
    public static final String KEY_PLAYER_HA_ERROR_CODE = "HaPlayerErrorCode";
    public static final String KEY_USEOMX = "use_omx";
    public static final String KEY_USEOMXSUCCESS = "use_omx_ret";
    public static final String KEY_HA_STRATEGY_RETURN_CODE = "blocktime_1";
    public static final String KEY_CURRENT_PLAY_COVER_ID = "ablum";
    public static final String KEY_HAS_SDCARD = "sd_card";
    public static final String KEY_MOBLIE_NETWORK_TYPE = "network_type";
    public static final String KEY_WIFI_SIGNAL = "net_strength";
    public static final String KEY_CDN_ID = "cdnid";
    public static final String KEY_BUFFERING_DETAILS = "block_d";
    public static final String KEY_BSSID = "bssid";
    public static final String KEY_SSID = "ssid";
    public static final String KEY_START_POS = "play_start_place";
    public static final String KEY_SEEK_DETAIL = "seek_detail";
    public static final String KEY_SEEK_PLAYER_STATE = "seek_player_state";
    public static final String KEY_SEEK_END = "seek_end";
    public static final String KEY_SEEK_START = "seek_start";
    public static final String KEY_SDK_PACKAGE = "sdk_package";
    public static final String KEY_REQUEST_ID = "requestid";
    public static final String KEY_EXTRA_INFO = "extraInfo";
    public static final String KEY_MEDIA_SIZE = "media_size";
    public static final String KEY_MEDIA_DURATION = "vtime";
    public static final String KEY_DEFINITION_FLAG = "def_switch_seq";
    public static final String KEY_AVERAGE_CPU_USAGE = "averageCpuUsage";
    public static final String KEY_PHONE_DOLBY_LEVEL = "phone_dolby_level";
    public static final String KEY_PLAYER_LEVEL = "phone_player_level";
    public static final String KEY_IS_VIP = "is_vip";
    public static final String KEY_AD_CALL = "adcall";
    public static final String KEY_AD_COMPLETE = "ad_play_step";
    public static final String KEY_AD_DETAIL = "click_ad_detail_flag";
    public static final String KEY_AD_SKIP = "skip_ad_flag";
    public static final String KEY_AD_REPORT_STATUS = "ad_report_status";
    public static final String KEY_AD_TIME = "ad_time";
    public static final String KEY_AD_USE_P2P = "ad_use_p2p";
    public static final String KEY_AD_USE_MMA = "mma";
    public static final String KEY_PAY_STATUS = "pay_status";
    public static final String KEY_RSLT = "rslt";
    public static final String KEY_AD_PLAY_TIME = "ad_play_time";
    public static final String KEY_CPUNAME = "cpu";
    public static final String KEY_BEHAVE_ACTION = "behave_action";
    public static final String KEY_SERVER_IP = "svr_ip";
    public static final String KEY_LIVE_PROGID = "prog";
    public static final String KEY_THRID_PARTY_APP_VERSION = "th3_app";
    public static final String KEY_AD_EVENT_ERRCODE = "errcode";
    public static final String KEY_APP_VERSION = "app_ver";
    public static final String KEY_CKEY_VERSION = "ckey_ver";
    public static final String KEY_AD_TYPE = "ad_type";
    /**
     * Shares the string "report_type" with KEY_FIRST_FRAME_OR_URL. Ad reports fill it with the ad
     * event id, and reportVV and the live branch of finishPlay fill it with their own report type.
     */
    public static final String KEY_AD_EVENT_EVENTID = "report_type";
    public static final String KEY_AD_EVENT_DURATION = "duration";
    public static final String KEY_IS_AD_ONPREPARED = "is_ad_prepared";
    public static final String KEY_IS_HOT_PLAY = "hot_play_flag";
    public static final String KEY_PLAYER_CONF_ID = "player_confid";
    public static final String KEY_CONF_ID = "confid";
    public static final String KEY_ENTER_PREPARED_TIME = "enter_prepared_t";
    public static final String KEY_DEVMODEL = "dev_model";
    public static final String KEY_DEVTYPE = "devtype";
    public static final String KEY_TOTAL_BUFFERING_DURATION = "block_time";
    public static final String KEY_TOTAL_BUFFERING_NUM = "block_count";
    public static final String KEY_UPC = "upc";
    public static final String KEY_SOURCE_TYPE = "source_type";
    public static final String KEY_UPC_DESC = "upc_desc";
    public static final String KEY_CMD = "cmd";
    public static final String KEY_MARKET_ID = "market_id";
    public static final String KEY_OS_VERSION = "os_ver";
    public static final String KEY_STAGUID = "sta_guid";
    public static final String KEY_APP_TYPE = "biz_type_desc";
    public static final String KEY_BIZ_TYPE = "biz_type";
    public static final String KEY_PROGRAM_TYPE = "vod_type";
    public static final String KEY_TOTAL_BUFFERING_DURATION_AFTER_DRAG = "seek_time";
    public static final String KEY_TOTAL_BUFFERING_NUM_AFTER_DRAG = "seek_count";
    public static final String KEY_NETWORK_TYPE = "net_type";
    public static final String KEY_VID_NUM = "playno";
    public static final String KEY_MAC = "mac";
    public static final String KEY_PLAY_DURATION = "play";
    public static final String KEY_QQ = "qq";
    public static final String KEY_WX_OPENID = "openid";
    public static final String KEY_PLAY_TYPE = "play_type";
    public static final String KEY_PLAYER_ID = "vid";
    public static final String KEY_PLAYER_INNERERROR = "player_inner_error";
    public static final String KEY_PLAY_MODE = "play_source";
    public static final String KEY_PLAY_STATUS = "play_status";
    public static final String KEY_PLAY_URL = "play_url";
    public static final String KEY_USING_DLNA = "use_dlna";
    public static final String KEY_USING_PRELOAD = "pre_load";
    public static final String KEY_PLAYER_ERROR_CODE = "err_code";
    public static final String KEY_SKIP_START_END = "skip";
    public static final String KEY_GUID = "guid";
    public static final String KEY_SNAP_FORMAT = "snap_format";
    public static final String KEY_SNAP_WIDTH = "snap_width";
    public static final String KEY_SNAP_HEIGTH = "snap_heigth";
    public static final String KEY_SNAP_ERRCODE = "snap_errcode";
    public static final String KEY_SNAP_DURATION = "snap_duration";
    public static final String KEY_SNAP_FILESIZE = "snap_filesize";
    public static final String KEY_SNAP_QUALITY = "snap_quality";
    public static final String KEY_SNAP_SOURCE = "snap_source";
    public static final String KEY_DEVID = "devid";
    public static final String KEY_DOWNLIBVER = "proxy_ver";
    public static final String KEY_DOWNUSEP2P = "use_p2p";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_MCC = "mcc";
    public static final String KEY_MNC = "mnc";
    public static final String KEY_STICK = "stick";
    public static final String KEY_HAS_NETWORK = "net_ok";
    public static final String KEY_SWITCH_DENITION_NUM = "def_switch";
    public static final String KEY_GETVINFO_ERRCODE = "getvinfo_errcode";
    public static final String KEY_GETVINFO_DURATION = "get_vinfo_t";
    public static final String KEY_DOWNLOADED_SIZIE = "d_data_size";
    public static final String KEY_AVER_SPEED = "down";
    public static final String KEY_MAX_SPEED = "max";
    /**
     * Same wire key as KEY_AD_EVENT_EVENTID. reportVV puts its reportType argument here, and the
     * live branch of finishPlay puts LIVE_REPORT_TYPE_FINISH_PLAY (0).
     */
    public static final String KEY_FIRST_FRAME_OR_URL = "report_type";
    public static final String KEY_FIRST_LOADING_DURATION = "ptick";
    public static final String KEY_CLICK_PLAY_BUTTON_TIME = "ctick";
    public static final String KEY_GETVKEY_DURATION = "get_vkey_t";
    public static final String KEY_EXTERN_CHANNEL_ID = "th3_client_id"; // 第三方合作使用的渠道ID
    public static final String KEY_EXTERN_NETWORK_ID = "th3_netid"; // 第三方合作使用的网络ID
    public static final String KEY_EXTERN_DEVICE_ID = "th3_devid"; // 第三方合作使用的设备ID
    public static final String KEY_EXTERN_VIDEO_ID = "th3_vid"; // 第三方合作使用的vid
    public static final String KEY_SEEK_TYPE = "seek_type";
    public static final String KEY_SEEK_TO_POSITION = "seek_to_position";
    public static final String KEY_SEEK_BUFFER_TIME = "seek_buffer_time";
    public static final String KEY_SEEK_START_POSITION = "seek_start_position";
    public static final String KEY_SERIAL_NUM = "serial_number";
    public static final String KEY_VIDEO_FORMAT = "vodf";
    public static final String KEY_PAY_STATUS_DUMMY_UNUSED = null;

    // 直播
    public static final String KEY_LIVE_PLAY_AD = "ad";
    public static final String KEY_LIVE_RECONNECT_TIMES = "recnn";
    public static final String KEY_LIVE_BLOCKING = "blocking";

    public static final String KEY_VIDEO_DLTYPE = "video_type";

    // 缓存信息列表
    public static final String KEY_BLOCK_START = "block_start"; // 开始缓冲的绝对时间
    public static final String KEY_BLOCK_END = "block_end"; // 结束缓冲的绝对时间

    // 下载器错误信息
    public static final String KEY_DOWN_LASTERROR = "down_last_error";

    public static final String KEY_BATTERY_STOP = "battery_stop";
    public static final String KEY_BATTERY_START = "battery_start";
    public static final String KEY_APP_DURATION = "app_duration";

    /**
     * Each numeric CMD_* value is written under KEY_CMD in the server map. The matching BOSS_CMD_*
     * string is used as the StatServiceImpl event id for the same report.
     */
    public static final int CMD_ADEVENT = 32;
    public static final String BOSS_CMD_ADEVENT = "boss_cmd_adevent";

    public static final int AD_TYPE_PRE = 1; // 前贴片
    public static final int AD_TYPE_POST = 2; // 后贴片

    /**
     * CMD_VOD (8) is used both for VOD/local/bus-wifi/extra-url playback and for offline playback.
     * The two are told apart by the play_source value written next to it.
     */
    public static final int CMD_LIVE = 9;
    public static final int CMD_SNAP = 14;
    public static final int CMD_VV = 13;
    public static final int CMD_VOD = 8;

    public static final String BOSS_CMD_LIVE = "boss_cmd_live";
    public static final String BOSS_CMD_SNAP = "boss_cmd_snapshot";
    public static final String BOSS_CMD_VV = "boss_cmd_vv";
    public static final String BOSS_CMD_VOD = "boss_cmd_vod";
    /**
     * Seek events are tracked only as a StatServiceImpl event, so there is no numeric command for
     * them: ReportSeekEvent never posts to the server.
     */
    public static final String BOSS_CMD_SEEK = "boss_cmd_seek";

    /**
     * A compile-time true, so every if (UDP_REPORT) guard in ReportSnap, finishPlay and reportVV
     * is taken. Setting it to false would stop the server post only in those three. The ad reports
     * post without checking it.
     */
    public static final boolean UDP_REPORT = true; // 是否udp上报
    public static final int PAY_TYPE_NO_NEED_PAY = 0; // 不需要充值或者免费
    public static final int PAY_TYPE_UNPAYED = 1; // 需要付钱而且未付款
    public static final int PAY_TYPE_PAYED = 2; // 付过款

    // 视频下载类型
    public static final int DLTYPE_AD = -1; // 播放广告
    public static final int DLTYPE_UNKNOW = 0; // 默认类型
    public static final int DLTYPE_MP4 = 1;
    public static final int DLTYPE_P2P = 2;
    public static final int DLTYPE_HLS = 3;
    public static final int DLTYPE_OFFLINE = 4;
    public static final int DLTYPE_5minMP4 = 5;
    public static final int DLTYPE_20minMP4 = 6;

    // 播放模式
    public static final int MODE_VOD = 1;
    public static final int MODE_LIVE = 2;
    public static final int MODE_OFFLINE = 3;
    public static final int MODE_LOCAL = 4;
    public static final int MODE_BUSWIFI = 5;
    public static final int MODE_EXTRA_URL = 6;

    // 上报给后台的播放模式
    public static final int SERVER_MODE_VOD = 1;
    public static final int SERVER_MODE_OFFLINE = 2;
    public static final int SERVER_MODE_LIVE = 3;
    public static final int SERVER_MODE_LOCAL = 4;
    public static final int SERVER_MODE_BUSWIFI = 5;
    public static final int SERVER_MODE_EXTRA_URL = 6;

    /**
     * playerType starts as SYSTEM_PLAYER and is sent unchanged as player_type. reset() does not
     * touch it.
     */
    public static final int SYSTEM_PLAYER = 1;
    public static final int TENCENT_PLAYER = 2;

    public static final int MAX_BUFFERING_REPORT_NUM = 10;
    /**
     * Upper bound in milliseconds for one first-loading or buffering measurement. A measured span
     * above 30000 or below zero (the clock moved backwards) is replaced by 30000 before it is
     * added to any total.
     */
    public static final long MAX_LOADING_TIME = 30000L;
    public static final int TIME_30S = 30000;

    public static final int NO_BLOCKING = 0;
    public static final int LIVE_BLOCKING = 1;
    public static final int NO_ERROR = 0;
    public static final int UPC_UNICOM = 1;

    public static final int OMX_ERR_NOT_USE = -1;
    public static final int OMX_ERR_SUCCESS = 0;
    public static final int OMX_ERR_REMOTE_CONFIG_CLOSED = 1;
    public static final int OMX_ERR_BLACKLIST = 2;
    public static final int OMX_ERR_LOAD_FAIL = 3;
    public static final int OMX_ERR_VER_FAIL = 4;
    public static final int OMX_ERR_USER_SETUP_CLOSED = 5;
    public static final int OMX_ERR_INIT_FAIL = 6;
    public static final int OMX_ERR_SET_SURFACE_WIDTH_HEIGHT_FAIL = 7;
    public static final int OMX_ERR_FAULT_TOLERANT = 8;

    /**
     * REPORT_TYPE_* and REPORT_TYPE_STATUS_* both reuse the values 1 to 3, so a received number
     * alone does not say which family it came from.
     */
    public static final int REPORT_TYPE_GETVINFO_FAILED = 1;
    public static final int REPORT_TYPE_GETVINFO_SUCESS = 2;
    public static final int REPORT_TYPE_DEFAULT_URL = 3;
    public static final int REPORT_TYPE_OFFLINE = 4;
    public static final int REPORT_TYPE_STATUS_NORMAL_AUTOPLAY = 1;
    public static final int REPORT_TYPE_STATUS_SMALLWINDOW_STARTPLAY = 2;
    public static final int REPORT_TYPE_STATUS_SMALLWINDOW_NOTSTARTPLAY = 3;
    /**
     * Odd values are the ad stage and the following even value is the matching main-video stage,
     * e.g. 7 for the ad getvinfo completing and 8 for the main video.
     */
    public static final int REPORT_VV_TYPE_AD_GETVINFO_START = 5;
    public static final int REPORT_VV_TYPE_NORMAL_GETVINFO_START = 6;
    public static final int REPORT_VV_TYPE_AD_GETVINFO_COMPLETE = 7;
    public static final int REPORT_VV_TYPE_NORMAL_GETVINFO_COMPLETE = 8;
    public static final int REPORT_VV_TYPE_AD_ONPREPARE = 9;
    public static final int REPORT_VV_TYPE_NORMAL_ONPREPARE = 10;
    public static final int REPORT_VV_TYPE_AD_ONPREPARE_START_PLAY = 11;
    public static final int REPORT_VV_TYPE_NORMAL_ONPREPARE_START_PLAY = 12;

    // 日志上报开关位
    private static final int LOG_REPORT_TYPE_ERROR_SWITCH_POS = 0;
    private static final int LOG_REPORT_TYPE_FIRSTLOADING_SWITCH_POS = 1;
    private static final int LOG_REPORT_TYPE_SECONDBUFFING_SWITCH_POS = 2;
    private static final int LOG_REPORT_PLAYMODE_VOD_SWITCH_POS = 4;
    private static final int LOG_REPORT_PLAYMODE_OFFLINE_SWITCH_POS = 5;
    private static final int LOG_REPORT_PLAYMODE_LIVE_SWITCH_POS = 6;
    private static final int LOG_REPORT_PLAYMODE_LOCAL_SWITCH_POS = 7;
    private static final int LOG_REPORT_DLTYPE_MP4_SWITCH_POS = 8;
    private static final int LOG_REPORT_DLTYPE_P2P_SWITCH_POS = 9;
    private static final int LOG_REPORT_DLTYPE_HLS_SWITCH_POS = 10;
    private static final int LOG_REPORT_DLTYPE_OFFLINE_SWITCH_POS = 11;
    private static final int LOG_REPORT_DLTYPE_5MIN_SWITCH_POS = 12;
    private static final int LOG_REPORT_DLTYPE_20MIN_SWITCH_POS = 13;
    private static final int LOG_REPORT_P2P_SWITCH_POS = 14;
    private static final int LOG_REPORT_HA_SUCCESS_SWITCH_POS = 15;
    private static final int LOG_REPORT_DOWNLOAD_ERROR_SWITCH_POS = 16;
    private static final int LOG_REPORT_HA_FAILED_SWITCH_POS = 17;

    /**
     * Static, so it is shared by every instance. It is set only by appStart() and sent as "stick"
     * in finishPlay, and stays 0 if appStart was never called.
     */
    private static long sAppStartTime = 0L; // app启动的时间

    /**
     * Counted up in finishBuffering. It is cleared by createRequestId (through
     * resetBufferingTimes) and by reset(), while totalBufferingNum is cleared only by reset().
     */
    private int bufferingAgainNum; // 二次缓冲次数
    private int bufferingAgainNumAfterDrag; // 拖动后的二次缓冲次数
    /**
     * bufferingStartTime and bufferingEndTime are shared by the normal and the after-drag
     * buffering pairs, so whichever pair ran last decides the block_start/block_end values in the
     * VOD report.
     */
    private long bufferingEndTime;
    private long bufferingStartTime; // 缓冲开始时间点
    private int cdnId;
    private String cpuName;
    private int curPosition;
    /**
     * Holds the clamped length of the last normal buffering span, 0 to 30000 ms, once
     * finishBuffering has run.
     */
    private long currentBufferingDuration; // 当前缓冲时间
    private long currentBufferingDurationAfterDrag; // 拖动后的当前缓冲时间
    private String currentPlayCoverId; // 当前播放视频的cover ID
    private int downloadedSize;
    private String episodeId;
    private int fetchPlayUrlErrCode; // 获取播放列表错误码
    private int fetchPlayUrlStatusCode;
    private long fetchUrlDuration; // 获取播放地址时间
    /**
     * 0 means "not measured yet". onPrepared fills it only while it is 0, so only the first
     * prepare after a reset() counts.
     */
    private long fistLoadingDuration; // 首次缓冲时间
    /**
     * Used for two things: startGetVinfo stores a start timestamp here, and finishGetVInfo
     * replaces it with the elapsed milliseconds. Read it as a duration only after finishGetVInfo
     * has run.
     */
    private long getVInfoDuration; // 获取播放列表时间
    private boolean hasSdcard;
    private int httpErrNo;
    private boolean isComplete; // 是否播放完成
    private boolean isDraged; // 是否拖动
    private int liveBlocking;
    private int liveReconnectTimes;
    private boolean mIsVip; // 是否是vip
    private int mPayType;
    private long mSeekStartTime; // seek行为的开始时间
    private long mSeekStopTime;
    /**
     * Unlike totalBufferingDuration, this total grows only in finishBuffering and leaves out
     * after-drag buffering. The VOD report sends it as block_time.
     */
    private long mStaTotalBufferingDuration; // 总的缓冲时长(对于一次播放)
    /**
     * Grows only in the VOD branch of finishBufferingAfterDrag, and only for spans over 800 ms
     * that follow a drag or a definition switch.
     */
    private long mStaTotalBufferingDurationBecauseDrag; // 用户拖动造成的缓冲时长(对于一次播放)
    private int mStaTotalBufferingTimesBecauseDrag; // 用户拖动造成的缓冲次数(对于一次播放)
    private String mUuid;
    private String mWxOpenId; // 微信登陆的openid
    private long maxSpeed;
    private float mediaDuration;
    private int mediaSize;
    private int networkType; // 联网类型
    private int payCh;
    private int payStatus;
    private String playSerialNum;
    private int playStartBattery; // 播放前电量记录
    /**
     * Set by startPlay. onPrepared measures first loading from it, so startPlay must come first.
     */
    private long playStartTime; // 起始时间
    private int playStatus;
    private String playUrl; // 播放url
    private int playUsingDlna;
    private int playerClspeed; // 播放器下载速度
    private int playerErrCode; // 播放错误号
    private int playerTotalDuration; // 视频总时长(毫秒)
    /**
     * Set by startPlaySucess. getPlayingDuration returns 0 while it is still 0.
     */
    private long playingStartTime;
    private int playmode; // 播放模式, 见MODE_*
    private String progId; // 节目ID,用于直播
    private int progType;
    private String rid;
    /**
     * Only stored and returned here. ReportSeekEvent works on the SeekReportPara passed to it, not
     * on this field.
     */
    private SeekReportPara seekReportPara; // seek相关上报参数
    private int singalStrenth; // wifi信号强度
    private int skipStartOrEnd; // 片头片尾是否跳过
    private long startDataQuantity; // 起始数据量
    private int switchDefinitionNum; // 切换画质的次数
    private long totalBufferingDuration;
    private long totalBufferingDurationAfterDrag; // 拖动后的缓冲总时间
    private int totalBufferingNum; // 缓冲总次数
    private int totalDragNum; // 拖动总次数
    private int totalPausedNum; // 暂停总次数
    private int typeID;
    private String uin;
    private int usePreLoad;
    private int vidSeq;
    private int videoFormat; // 视频格式ID(区分多码率)

    private String mSeekStartPosSeq = "";
    private String mSeekToPosSeq = "";
    private String mSeekBufferTimeSeq = "";
    private String mSeekDetail = ""; // seek事件的完整信息
    /**
     * Decoder modes from setFirstTryDecoderMode/setLastTryDecoderMode, with -1 for unset. The HA
     * switch checks compare them, and finishPlay sends them as use_omx and use_omx_ret.
     */
    private int firstTryDecoderMode = -1;
    private int lastTryDecoderMode = -1;
    private int haStrategyReturnCode = -1; // ha策略
    private int playerHaErrorCode = -1; // ha错误码
    private int playerType = SYSTEM_PLAYER; // 播放器类型,1是系统播放器,2是自研播放器
    private int dlType = DLTYPE_UNKNOW; // 0:默认 1:MP4 2:P2P 3:HLS
    private boolean useOmx = false; // 是否使用omx
    private int useOmxRet = -1;
    private String packageName = ""; // SDK上报加上包名
    /**
     * Milliseconds of VOD/offline playback. accumulateLastDuration adds to it and
     * setTotalPlayingDuration overwrites it. The live report uses wall-clock time instead.
     */
    private long totalPlayingDuration = 0L; // 点播播放时间累加
    /**
     * Two snapshots handed to VcSystemInfo.getSystemCpuUsage by averageCpuUsage. reset() does not
     * clear them.
     */
    private String mStartSystemStat = null;
    private String mEndSystemStat = null;
    private boolean isPauseStatus = false; // 是否当前是暂停状态
    /**
     * Definition history as a string of flag digits, with "-" between changes, e.g. "3-4-3" for
     * hd, then shd, then hd again. Sent as def_switch_seq.
     */
    private String strDefinitionFlag = ""; // 画质切换的历程
    /**
     * The flags must stay single digits, because isNewDefintion reads the current definition from
     * the last character of strDefinitionFlag. A two-digit flag would be read back as its last
     * digit only.
     */
    private final int MSD_FLAG = 1; // 标示当前VID码率是msd
    private final int SD_FLAG = 2; // 标示当前VID码率是sd
    private final int HD_FLAG = 3; // 标示当前VID码率是hd
    private final int SHD_FLAG = 4; // 标示当前VID码率是shd
    private final int FHD_FLAG = 5; // 标示当前VID码率是fhd
    private int cKeyVersion = -1;
    private String serverIp = ""; // 获取url的服务器地址
    private String ssid = ""; // wifi名称
    private String bSsid = ""; // wifi名称对应的mac地址
    /**
     * Filled once by initInvariableParams in the constructor: tens digit 1 when isDolbyDSSupported
     * is true, ones digit 1 when isDDPlusSupported is true. reset() puts it back to -1 and does
     * not recompute it.
     */
    private int mDolbyLevel = -1; // 手机的dolby等级,0:都不支持 1:支持DD+ 10:支持杜比音效 11:都支持
    /**
     * Public and set by setStartPos. reset() does not clear it.
     */
    public long mStartPos = -1L;
    /**
     * Becomes 1 only when onPreAdOnPrepared makes the first enter-to-prepared measurement. Sent as
     * is_ad_prepared.
     */
    private int mIsPreAdPrepared = 0; // 是否有前贴片，有则为1
    /**
     * Set by enterPlayer. Both enter-to-prepared measurements subtract it.
     */
    private long mEnterPlayerTime = 0L; // 进入播放器的时间
    /**
     * 0 means "not measured yet". The first of onPreAdOnPrepared or onPrepared fills it, capped at
     * 60000 ms, and finishPlay sends it only when it is positive.
     */
    private long mEnter2PlayCost = 0L; // 从进入播放器到onPrepared之间的时间长度
    private int ad_IsNeedPlay = 0; // 是否请求广告 1是 0否
    /**
     * Starts at 50 and reset() restores 50, so a playback without an ad result still reports 50 as
     * ad_play_step.
     */
    private int ad_PlayComplete = 50; // 广告播放结束的状态
    private int ad_getUrlStatus = 0; // 广告请求url状态
    private int ad_duration = 0; // 广告时长
    private int ad_playDuration = 0; // 广告播放时间
    private int ad_isClickDetail = 0; // 查看详情 1是 0否
    private int ad_isClickSkip = 0; // 是否点击跳过
    private int ad_isClickStop = 0; // 暂停广告按钮被点击 1是 0否
    private int playerInnerError = 0; // 是否发生内部错误
    private int download_PrepareTime = 0;
    private int download_FirstArrivalTime = 0;
    private int download_CGINetErrors = 0;
    private int download_CGIHTTPErrors = 0;
    private int download_CGIServerErrors = 0;
    private int download_CDNNetErrors = 0;
    private int download_CDNHTTPErrors = 0;
    private int download_CDNSPeed = 0; // 下载速度
    /**
     * Sent in the seek report and in every finishPlay branch, and tested by
     * getDownloadErrorReportLogSwitch.
     */
    private int download_LastError = 0; // 最后的错误码
    private int bUseMMA = 0; // 是否使用MMA
    private String upc = "";
    private int sourceType = -1;
    /**
     * Live-only buffering state, kept apart from the VOD counters. finishBufferForLive clears the
     * flag and adds to the two totals below.
     */
    private boolean isLiveBufferStatus = false; // 是否当前是缓冲状态，用于统计直播时的缓冲次数与缓冲时间
    private int totalbufferNumForLive = 0; // 直播总缓冲次数
    private long totalbufferDurationForLive = 0L; // 直播总缓冲时长
    private long bufferStartTimeforLive = 0L; // 直播缓冲开始时间
    /**
     * Added to by onResume and stopPauseTime, and subtracted from wall-clock play time in the live
     * report.
     */
    private long totalPauseDuration = 0L; // 暂停总时间
    private long pauseStartTime = 0L; // 暂停开始时间
    private long startVideoTime = 0L; // 视频开始时间
    /**
     * Capped at 1024 characters by setExtraInfo. reset() does not clear it, so it is carried into
     * every later report.
     */
    private String extraInfo = ""; // 上报额外信息
    private String mProxyVersion = ""; // 下载库sdk版本号
    private int mPlayerLevel = -1; // 手机的播放等级
    private String mRequestId = ""; // 合作方传过来的id
    /**
     * Sent as retry_type both in addGeneralPara and in the maps built by finishPlay and reportVV.
     */
    private int mRetryType = 0; // 是否为多码率重试 0：否 1：是
    /**
     * When true, the ad reports, finishPlay and reportVV return at once without sending.
     * ReportSnap and ReportSeekEvent do not check it.
     */
    private boolean isScreenShotPage = false;
    /**
     * Set by startSwitchDefinition. It makes the next VOD finishBufferingAfterDrag treat the
     * buffering like a drag, and is cleared there or by finishedSwitchDefinition.
     */
    private boolean mSwitchAction = false;

    /**
     * Used by addGeneralPara for the mobile network class. The other system lookups there use
     * TencentVideo's application context.
     */
    Context mContext;
    /**
     * Statistic singleton. Its JniReport collects buffering start/end times and the per-buffering
     * list that the VOD report reads and then clears.
     */
    private Statistic sta;
    /**
     * Read from ANDROID_ID at construction and replaceable through setGUID. It feeds the guid and
     * devid properties and the createRequestId hash. When it is null, addGeneralPara logs and
     * leaves both keys out.
     */
    private String guid;
    private String staGuid;
    /**
     * How the play URL is fetched. The constructor and reset() restore defaultUrl, and no report
     * in this class sends it.
     */
    private FetchUrlMode urlMode; // 当前的URL获取方式

    /**
     * Registers the battery receiver when needed, the same check startPlay and finishPlay repeat
     * before reading BatteryUiHelper.getCurrentLevel(). Then it computes the device-level values
     * that stay fixed.
     */
    public PlayerQualityReport(Context context) {
        mContext = context;
        sta = Statistic.getInstance(context);
        // The value may be null. addGeneralPara checks for null because Properties, a Hashtable,
        // throws on null values.
        guid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        staGuid = TencentVideo.getStaGuid();
        packageName = context.getPackageName();
        urlMode = FetchUrlMode.defaultUrl;
        // The registration is guarded so repeated instances do not register the receiver again
        // while it is registered.
        if (!BatteryUiHelper.isRegisterStatus()) {
            BatteryUiHelper.toRegisterBatteryReceiver();
        }
        initInvariableParams();
    }

    /**
     * Sends one snapshot result. With a null para only dlType, command, upc, channel, extra info
     * and serial number are sent. Unlike the other report methods it does not check
     * isScreenShotPage.
     */
    public void ReportSnap(Context context, SnapshotReport para) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put(KEY_VIDEO_DLTYPE, Integer.toString(dlType));
        params.put(KEY_CMD, Integer.toString(CMD_SNAP));

        // Same pattern in every report: a non-empty upc sends the fixed code 1 as upc plus the raw
        // string as upc_desc.
        if (!TextUtils.isEmpty(getUpc())) {
            params.put(KEY_UPC, Integer.toString(UPC_UNICOM)); // 1代表联通
            params.put(KEY_UPC_DESC, getUpc());
        }
        // biz_type is added only when the player channel id is non-empty, so an empty id leaves
        // the key out instead of sending "".
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put(KEY_BIZ_TYPE, PlayerStrategy.getPlayerChannelId());
        }

        if (!TextUtils.isEmpty(extraInfo)) {
            params.put(KEY_EXTRA_INFO, extraInfo);
        }
        if (!TextUtils.isEmpty(getPlaySerialNum())) {
            params.put("play_serial_number", getPlaySerialNum());
        }
        // getFormat() is put as-is and may be null. The copy loop below drops null values before
        // they reach Properties.
        if (null != para) {
            params.put(KEY_SNAP_FORMAT, para.getFormat());
            params.put(KEY_SNAP_WIDTH, Integer.toString(para.getWidth()));
            params.put(KEY_SNAP_HEIGTH, Integer.toString(para.getHeight()));
            params.put(KEY_SNAP_ERRCODE, Integer.toString(para.getErrCode()));
            params.put(KEY_SNAP_DURATION, Integer.toString(para.getDuration()));
            params.put(KEY_SNAP_FILESIZE, Integer.toString(para.getFileSize()));
            params.put(KEY_SNAP_QUALITY, Integer.toString(para.getQuality()));
            params.put(KEY_SNAP_SOURCE, Integer.toString(para.getSource()));
        }

        // Posts the server map first. The Properties copy below is built separately from the same
        // map.
        if (UDP_REPORT) {
            // 发数据到服务器
            sta.postHttpRequestThread(params, JniReport.REPORT_SERVER);
        }

        // General device fields go in first and the params entries are copied over them, so on a
        // shared key the report-specific value wins.
        Properties proVV = new Properties();
        // mta上报
        addGeneralPara(proVV);

        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            // Hashtable-backed Properties throws NullPointerException on a null key or value, so
            // null entries are skipped here instead of failing the whole report.
            if (key != null && val != null) {
                LogUtil.printTag("", 0, 40, "截图质量(MTA)", key + "=" + val);
                proVV.put(key, val);
            }
        }

        // The StatServiceImpl event id is BOSS_CMD_SNAP, and MtaOptions supplies the extra options
        // object.
        StatServiceImpl.trackCustomKVEvent(context,
                BOSS_CMD_SNAP, proVV, MtaOptions.getMtaSpecifInfo());
    }

    /**
     * Adds device, account and app fields shared by every StatServiceImpl event. Entries from
     * TencentVideo.getReportInfoMap() are added last and so replace any general key of the same
     * name.
     */
    private void addGeneralPara(Properties props) {
        props.put(KEY_DEVTYPE, Integer.toString(2));
        // Null checks before each put keep Properties from throwing. reset() sets uin back to
        // null, so the qq key is missing until setQQ is called again.
        if (uin != null) {
            props.put(KEY_QQ, uin);
        }
        // getWxOpenId() returns "0" when unset, so this put never receives null.
        props.put(KEY_WX_OPENID, getWxOpenId());
        if (null != TencentVideo.getVuserId()) {
            props.put("vuserid", TencentVideo.getVuserId());
        }
        // The same guid value is sent under both guid and devid.
        if (null != guid) {
            props.put(KEY_GUID, guid);
            props.put(KEY_DEVID, guid);
        } else {
            LogUtil.printTag("", 0, 10, TAG, "guid is empty");
        }
        if (!TextUtils.isEmpty(String.valueOf(VcSystemInfo.getMarketId(TencentVideo.getApplicationContext())))) {
            props.put(KEY_MARKET_ID, String.valueOf(VcSystemInfo.getMarketId(TencentVideo.getApplicationContext())));
        }
        props.put(KEY_OS_VERSION, Build.VERSION.RELEASE);
        props.put(KEY_DEVMODEL, Build.MODEL);
        if (!TextUtils.isEmpty(staGuid)) {
            props.put(KEY_STAGUID, staGuid);
        } else {
            LogUtil.printTag("", 0, 10, TAG, "staguid is empty");
        }
        if (!TextUtils.isEmpty(VcSystemInfo.getDeviceIMEI(TencentVideo.getApplicationContext()))) {
            props.put(KEY_IMEI, VcSystemInfo.getDeviceIMEI(TencentVideo.getApplicationContext()));
        }
        if (!TextUtils.isEmpty(VcSystemInfo.getDeviceIMSI(TencentVideo.getApplicationContext()))) {
            props.put(KEY_IMSI, VcSystemInfo.getDeviceIMSI(TencentVideo.getApplicationContext()));
        }
        if (!TextUtils.isEmpty(VcSystemInfo.getDeviceMacAddr(TencentVideo.getApplicationContext()))) {
            props.put(KEY_MAC, VcSystemInfo.getDeviceMacAddr(TencentVideo.getApplicationContext()));
        }
        if (!TextUtils.isEmpty(String.valueOf(VcSystemInfo.getMCC(TencentVideo.getApplicationContext())))) {
            props.put(KEY_MCC, String.valueOf(VcSystemInfo.getMCC(TencentVideo.getApplicationContext())));
        }
        if (!TextUtils.isEmpty(String.valueOf(VcSystemInfo.getMNC(TencentVideo.getApplicationContext())))) {
            props.put(KEY_MNC, String.valueOf(VcSystemInfo.getMNC(TencentVideo.getApplicationContext())));
        }
        // Builds "width*height" from the two VcSystemInfo lookups, e.g. "1080*1920".
        String mResolution = VcSystemInfo.getScreenWidth(TencentVideo
                .getApplicationContext())
                + "*" + VcSystemInfo.getScreenHeight(TencentVideo.getApplicationContext());
        props.put(KEY_RSLT, mResolution);
        props.put(KEY_APP_VERSION, PlayerStrategy.getPlayerVersion());
        props.put(KEY_THRID_PARTY_APP_VERSION, VcSystemInfo.getAppVersionName(TencentVideo.getApplicationContext()));
        props.put(KEY_MOBLIE_NETWORK_TYPE, String.valueOf(VcSystemInfo.getNetworkClass(mContext)));
        // Stored as a boxed long, not a String like the other entries. It is the send time in
        // milliseconds since the epoch.
        props.put("current_time", System.currentTimeMillis());
        props.put("play_ver", PlayerStrategy.getPlayerVersion());
        props.put("retry_type", String.valueOf(mRetryType));
        props.put("pay_type", String.valueOf(mPayType));

        // getReportInfoMap() is called twice, so a map replaced between the two calls would be the
        // one iterated.
        if (null != TencentVideo.getReportInfoMap()) {
            Map<String, String> reportInfoMap = TencentVideo.getReportInfoMap();
            Iterator iter = reportInfoMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                if (key != null && val != null) {
                    LogUtil.printTag("", 0, 50, TAG, "app report info:" + key + "=" + val);
                    props.put(key, val);
                }
            }
        }
    }

    /**
     * Reports one pre-roll ad event. It returns early when ads are disabled by
     * PlayerStrategy.IS_USE_AD, on a screenshot page, or when para is null.
     */
    public void ReportAdEvent(Context context, AdReportPara para, int serialNo) {
        if (false == PlayerStrategy.IS_USE_AD) {
            return;
        }

        if ((true == isScreenShotPage)) {
            LogUtil.printTag("", 0, 40, "广告事件", "截图直接返回不上报");
            return;
        }
        if (para == null) {
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put(KEY_VIDEO_DLTYPE, Integer.toString(dlType));
        params.put(KEY_PLAYER_ID, getEpisodeId());
        params.put(KEY_CMD, Integer.toString(CMD_ADEVENT));
        params.put(KEY_SERIAL_NUM, Integer.toString(serialNo)); // 传递过来的上报序号
        // Always AD_TYPE_PRE here. ReportPostAdEvent builds the same map with AD_TYPE_POST.
        params.put(KEY_AD_TYPE, Integer.toString(AD_TYPE_PRE));
        if (!TextUtils.isEmpty(getUpc())) {
            params.put(KEY_UPC, Integer.toString(UPC_UNICOM)); // 1代表联通
            params.put(KEY_UPC_DESC, getUpc());
        }
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put(KEY_BIZ_TYPE, PlayerStrategy.getPlayerChannelId());
        }
        params.put(KEY_SDK_PACKAGE, packageName);
        // isUseDownload() true is sent as 1, otherwise 0.
        params.put(KEY_AD_USE_P2P, Integer.toString(para.isUseDownload() ? 1 : 0));
        if (!TextUtils.isEmpty(extraInfo)) {
            params.put(KEY_EXTRA_INFO, extraInfo);
        }
        if (!TextUtils.isEmpty(getPlaySerialNum())) {
            params.put("play_serial_number", getPlaySerialNum());
        }
        // mode starts as SERVER_MODE_VOD, so MODE_EXTRA_URL and any unmatched mode are reported as
        // 1.
        int mode = SERVER_MODE_VOD;
        switch (para.getPlayMode()) {
            case MODE_VOD:
                mode = SERVER_MODE_VOD;
                break;
            case MODE_LIVE:
                mode = SERVER_MODE_LIVE;
                break;
            case MODE_OFFLINE:
                mode = SERVER_MODE_OFFLINE;
                break;
            case MODE_LOCAL:
                mode = SERVER_MODE_LOCAL;
                break;
            case MODE_BUSWIFI:
                mode = SERVER_MODE_BUSWIFI;
                break;
        }
        params.put(KEY_PLAY_MODE, Integer.toString(mode));
        // 广告事件描述,仅用于日志
        int i = para.getEventID();
        final String[] adEventsDesc = {"1进入播放器", "2开始获取广告前返回", "3获取广告开始", "4获取广告成功", "5获取广告失败", "6获取中返回",
                "7开始缓冲广告", "8广告缓冲就绪", "9广告缓冲失败", "10缓冲中返回", "11缓冲完返回", "12点击开始播放", "13广告播放结束", "14播放中失败", "15播放中返回"};

        // Event ids are 1-based and the table is 0-based. For example, event id 4 reads
        // adEventsDesc[3], "4获取广告成功". The text is only logged and is not sent.
        String desc = adEventsDesc[i - 1];
        LogUtil.printTag("", 0, 30, "广告事件上报(MTA)", desc);

        params.put(KEY_AD_EVENT_EVENTID, Integer.toString(para.getEventID()));
        params.put(KEY_AD_EVENT_DURATION, Integer.toString(para.getDuration()));
        params.put(KEY_SERIAL_NUM, Integer.toString(serialNo));
        params.put(KEY_PLAY_URL, para.getUrl());
        params.put(KEY_AD_TIME, Integer.toString(para.getAd_time()));
        params.put(KEY_AD_PLAY_TIME, Integer.toString(para.getAd_play_time()));
        params.put(KEY_AD_EVENT_ERRCODE, Integer.toString(para.getErrcode()));
        LogUtil.printTag("", 0, 40, "广告事件", "开始上报");
        // Posted without the UDP_REPORT check that ReportSnap, finishPlay and reportVV use.
        sta.postHttpRequestThread(params, JniReport.REPORT_SERVER);
        Properties proVV = new Properties();
        // As in ReportSnap, the event-specific entries are copied after the general ones and
        // replace them on a shared key.
        addGeneralPara(proVV);

        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            if (key != null && val != null) {
                LogUtil.printTag("", 0, 40, "广告事件上报(MTA)", key + "=" + val);
                proVV.put(key, val);
            }
        }

        StatServiceImpl.trackCustomKVEvent(context,
                BOSS_CMD_ADEVENT, proVV, MtaOptions.getMtaSpecifInfo());
    }

    /**
     * 后贴片广告上报
     *
     * @param context
     * @param para
     * @param serialNo
     */
    public void ReportPostAdEvent(Context context, AdPostReportPara para, int serialNo) {
        // Same flow as ReportAdEvent, for post-roll ads: the same guards, the same keys and the
        // same StatServiceImpl event id, with ad_type set to AD_TYPE_POST.
        if (false == PlayerStrategy.IS_USE_AD) {
            return;
        }

        if ((true == isScreenShotPage)) {
            LogUtil.printTag("", 0, 40, "广告事件", "截图直接返回不上报");
            return;
        }
        if (para == null) {
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put(KEY_VIDEO_DLTYPE, Integer.toString(dlType));
        params.put(KEY_PLAYER_ID, getEpisodeId());
        params.put(KEY_CMD, Integer.toString(CMD_ADEVENT));
        params.put(KEY_SERIAL_NUM, Integer.toString(serialNo)); // 传递过来的上报序号
        params.put(KEY_AD_TYPE, Integer.toString(AD_TYPE_POST));
        if (!TextUtils.isEmpty(getUpc())) {
            params.put(KEY_UPC, Integer.toString(UPC_UNICOM)); // 1代表联通
            params.put(KEY_UPC_DESC, getUpc());
        }
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put(KEY_BIZ_TYPE, PlayerStrategy.getPlayerChannelId());
        }
        params.put(KEY_SDK_PACKAGE, packageName);
        params.put(KEY_AD_USE_P2P, Integer.toString(para.isUseDownload() ? 1 : 0));
        if (!TextUtils.isEmpty(extraInfo)) {
            params.put(KEY_EXTRA_INFO, extraInfo);
        }
        if (!TextUtils.isEmpty(getPlaySerialNum())) {
            params.put("play_serial_number", getPlaySerialNum());
        }
        // Same mapping as the pre-roll report. MODE_EXTRA_URL and unknown modes fall back to
        // SERVER_MODE_VOD.
        int mode = SERVER_MODE_VOD;
        switch (para.getPlayMode()) {
            case MODE_VOD:
                mode = SERVER_MODE_VOD;
                break;
            case MODE_LIVE:
                mode = SERVER_MODE_LIVE;
                break;
            case MODE_OFFLINE:
                mode = SERVER_MODE_OFFLINE;
                break;
            case MODE_LOCAL:
                mode = SERVER_MODE_LOCAL;
                break;
            case MODE_BUSWIFI:
                mode = SERVER_MODE_BUSWIFI;
                break;
        }
        params.put(KEY_PLAY_MODE, Integer.toString(mode));
        // 广告事件描述,仅用于日志
        int i = para.getEventID();
        final String[] adEventsDesc = {"1[后贴片]进入播放器", "2[后贴片]开始获取广告前返回", "3[后贴片]获取广告开始",
                "4[后贴片]获取广告成功", "5[后贴片]获取广告失败", "6[后贴片]获取中返回", "7[后贴片]开始缓冲广告",
                "8[后贴片]广告缓冲就绪", "9[后贴片]广告缓冲失败", "10[后贴片]缓冲中返回", "11[后贴片]缓冲完返回", "12[后贴片]点击开始播放",
                "13[后贴片]广告播放结束", "14[后贴片]播放中失败", "15[后贴片]播放中返回"};
        // The description lookup is wrapped in try, so an event id outside 1 to 15 only logs an
        // exception and the report is still sent.
        try {
            String desc = adEventsDesc[i - 1];
            LogUtil.printTag("", 0, 30, "后贴片广告事件上报(MTA)", desc);
        } catch (Exception e) {
            LogUtil.printTag("", 0, 20, "后贴片广告事件", "异常:" + e.toString());
        }

        params.put(KEY_AD_EVENT_EVENTID, Integer.toString(para.getEventID()));
        params.put(KEY_AD_EVENT_DURATION, Integer.toString(para.getDuration()));
        params.put(KEY_SERIAL_NUM, Integer.toString(serialNo));
        params.put(KEY_PLAY_URL, para.getUrl());
        params.put(KEY_AD_TIME, Integer.toString(para.getAd_time()));
        params.put(KEY_AD_PLAY_TIME, Integer.toString(para.getAd_play_time()));
        params.put(KEY_AD_EVENT_ERRCODE, Integer.toString(para.getErrcode()));
        LogUtil.printTag("", 0, 40, "后贴片广告事件", "开始上报");
        // Posted without the UDP_REPORT check, like the pre-roll report.
        sta.postHttpRequestThread(params, JniReport.REPORT_SERVER);
        Properties proVV = new Properties();
        addGeneralPara(proVV);

        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            if (key != null && val != null) {
                LogUtil.printTag("", 0, 40, "后贴片广告事件上报(MTA)", key + "=" + val);
                proVV.put(key, val);
            }
        }

        StatServiceImpl.trackCustomKVEvent(context,
                BOSS_CMD_ADEVENT, proVV, MtaOptions.getMtaSpecifInfo());
    }

    /**
     * Sends one seek event, only as a StatServiceImpl event. Five gates run in order: the config
     * switch, a null para, at most 10 reports per playback, a non-negative buffer time, and at
     * least 200 ms since this para's last report.
     */
    public void ReportSeekEvent(Context context, SeekReportPara para, int serialNo) {
        if (!MediaPlayerConfig.PlayerConfig.is_allow_seek_report) {
            return;
        }
        if (null == para) {
            return;
        }
        // The counter is kept inside the SeekReportPara, so the limit of 10 applies per para
        // object rather than per PlayerQualityReport.
        int seekReportTimesInOne = para.getSeekReportTimesInOne();
        if (seekReportTimesInOne >= 10) {
            LogUtil.printTag("", 0, 40, TAG, "一次播放的拖拉上限上报次数超过设定值" + seekReportTimesInOne);
            return;
        }
        // 拖动缓冲时长
        int bufferTime = (int) (para.getSeekStopTime() - para.getSeekStartTime());
        // bufferTime is stop minus start from the para, e.g. 5300 - 4100 = 1200 ms. A stop time
        // earlier than the start time makes it negative, and the event is dropped.
        if (bufferTime < 0) {
            LogUtil.printTag("", 0, 40, TAG, "拖动缓冲时长" + bufferTime);
            return;
        }
        // 上一次上报时间
        long lastReportTime = para.getLastReportTime();
        // 这一次上报时间
        long thisReportTime = System.currentTimeMillis();
        // Drops a report that comes less than 200 ms after the previous accepted one, e.g. 10150 -
        // 10000 = 150 is rejected.
        if (thisReportTime - lastReportTime < 200) {
            LogUtil.printTag("", 0, 40, TAG, "上报的时间间隔过小" + (thisReportTime - lastReportTime));
            return;
        }
        // The timestamp and the counter are updated only after every gate has passed, so rejected
        // calls neither use up one of the 10 reports nor restart the 200 ms window.
        para.setLastReportTime(thisReportTime);
        para.addSeekReportTimesInOne();

        final HashMap<String, String> params = new HashMap<String, String>();

        // Positions are cast from long to int before conversion.
        params.put(KEY_SEEK_BUFFER_TIME, Integer.toString(bufferTime));
        params.put(KEY_SEEK_START_POSITION, Integer.toString((int) para.getSeekStartPosition()));
        params.put(KEY_SEEK_TO_POSITION, Integer.toString((int) para.getSeekToPosition()));
        params.put(KEY_SEEK_TYPE, Integer.toString(para.getSeekType()));
        params.put(KEY_DOWN_LASTERROR, Integer.toString(download_LastError));

        // err_code is sent only when non-zero. The seek report gives no default.
        if (playerErrCode != 0) {
            params.put(KEY_PLAYER_ERROR_CODE, Integer.toString(playerErrCode));
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            params.put(KEY_EXTRA_INFO, extraInfo);
        }
        // 上报序号
        params.put(KEY_SERIAL_NUM, Integer.toString(serialNo));

        if (!TextUtils.isEmpty(getUpc())) {
            params.put(KEY_UPC, Integer.toString(UPC_UNICOM)); // 1代表联通
            params.put(KEY_UPC_DESC, getUpc());
        }
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put(KEY_BIZ_TYPE, PlayerStrategy.getPlayerChannelId());
        }
        if (!TextUtils.isEmpty(getPlaySerialNum())) {
            params.put("play_serial_number", getPlaySerialNum());
        }
        // Uses this instance's playmode, not a para value. MODE_EXTRA_URL and unknown modes fall
        // back to SERVER_MODE_VOD.
        int mode = SERVER_MODE_VOD;
        switch (getPlayMode()) {
            case MODE_VOD:
                mode = SERVER_MODE_VOD;
                break;
            case MODE_LIVE:
                mode = SERVER_MODE_LIVE;
                break;
            case MODE_OFFLINE:
                mode = SERVER_MODE_OFFLINE;
                break;
            case MODE_LOCAL:
                mode = SERVER_MODE_LOCAL;
                break;
            case MODE_BUSWIFI:
                mode = SERVER_MODE_BUSWIFI;
                break;
        }
        params.put(KEY_PLAY_MODE, Integer.toString(mode));
        params.put(KEY_VIDEO_FORMAT, Integer.toString(videoFormat));
        params.put(KEY_VIDEO_DLTYPE, Integer.toString(dlType));
        // playerTotalDuration is in milliseconds and vtime in whole seconds, e.g. 125400 / 1000 =
        // 125.
        if (playerTotalDuration > 0) {
            params.put(KEY_MEDIA_DURATION, Integer.toString(playerTotalDuration / 1000));
        }
        if (!TextUtils.isEmpty(getEpisodeId())) {
            params.put(KEY_PLAYER_ID, getEpisodeId());
        }
        if (!TextUtils.isEmpty(playUrl)) {
            params.put(KEY_PLAY_URL, playUrl);
        }
        if (cdnId > 0) {
            params.put(KEY_CDN_ID, Integer.toString(cdnId));
        }
        params.put(KEY_WIFI_SIGNAL, Integer.toString(singalStrenth));
        params.put(KEY_NETWORK_TYPE, Integer.toString(networkType));
        // Network availability is encoded as 1 for yes and 2 for no, the same encoding finishPlay
        // and reportVV use.
        params.put(KEY_HAS_NETWORK, Integer.toString(VcSystemInfo.isNetworkAvailable(context) ? 1 : 2));
        // 下载速度
        params.put(KEY_AVER_SPEED, Integer.toString(playerClspeed));
        params.put(KEY_PLAYER_TYPE, Integer.toString(getPlayerType()));
        // 下载库版本
        params.put(KEY_DOWNLIBVER, getProxyVersion());
        // 播放状态
        params.put(KEY_PLAY_STATUS, Integer.toString(playStatus));
        // 拖动时播放器的状态
        params.put(KEY_SEEK_PLAYER_STATE, Integer.toString(para.getPlayState()));
        LogUtil.printTag("", 0, 40, "拖动事件", "开始上报");

        // The only sink for seek events. There is no sta.postHttpRequestThread call here.
        Properties proVV = new Properties();
        addGeneralPara(proVV);

        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            if (key != null && val != null) {
                LogUtil.printTag("", 0, 40, "拖动事件上报(MTA)", key + "=" + val);
                proVV.put(key, val);
            }
        }

        // Sent with the BOSS_CMD_SEEK event id.
        StatServiceImpl.trackCustomKVEvent(context,
                BOSS_CMD_SEEK, proVV, MtaOptions.getMtaSpecifInfo());
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getPayCh() {
        return payCh;
    }

    public void setPayCh(int payCh) {
        this.payCh = payCh;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * Puts per-playback counters, timers, ad state and decoder state back to their defaults.
     * finishPlay calls it after sending. Fields it does not touch, such as episodeId, videoFormat,
     * playmode, dlType, cdnId, extraInfo, upc, currentPlayCoverId, isDraged and the seek
     * timestamps, carry over to the next playback unless the caller sets them again.
     */
    public void reset() {
        mStaTotalBufferingDurationBecauseDrag = 0;
        mStaTotalBufferingTimesBecauseDrag = 0;
        mStaTotalBufferingDuration = 0;
        playUrl = null;
        playSerialNum = null;
        maxSpeed = 0;
        playStartTime = 0;
        playingStartTime = 0;
        totalPlayingDuration = 0;
        bufferingStartTime = 0;
        bufferingAgainNum = 0;
        bufferingAgainNumAfterDrag = 0;
        totalBufferingDuration = 0;
        totalBufferingDurationAfterDrag = 0;
        totalDragNum = 0; // 拖动总次数
        totalPausedNum = 0; // 暂停总次数
        totalBufferingNum = 0; // 缓冲总次数
        urlMode = FetchUrlMode.defaultUrl; // 用默认方式取URL
        startDataQuantity = 0;
        fistLoadingDuration = 0;
        playUsingDlna = 0;
        playerErrCode = 0;
        strDefinitionFlag = "";
        switchDefinitionNum = 0;
        downloadedSize = 0; // 下载大小
        playerClspeed = 0; // 播放器下载速度
        maxSpeed = 0; // 最大下载速度
        fetchPlayUrlErrCode = 0; // 获取播放列表错误码
        mediaDuration = 0.0F;
        playerTotalDuration = 0;
        liveReconnectTimes = 0;
        liveBlocking = 0;
        progType = 0;
        mediaSize = 0;
        skipStartOrEnd = 0;
        usePreLoad = 0;
        isComplete = false;
        getVInfoDuration = 0;

        playerInnerError = 0;
        download_PrepareTime = 0;
        download_FirstArrivalTime = 0;
        download_CGINetErrors = 0;
        download_CGIHTTPErrors = 0;
        download_CGIServerErrors = 0;
        download_CDNNetErrors = 0;
        download_CDNHTTPErrors = 0;
        download_CDNSPeed = 0; // 下载速度
        download_LastError = 0; // 最后的错误码
        // Goes through the setter, so bUseMMA is also 0 after a reset.
        setbUseMMA(0);

        ad_IsNeedPlay = 0; // 是否请求广告
        ad_PlayComplete = 50; // 广告播放结束的状态
        ad_getUrlStatus = 0;
        ad_duration = 0; // 广告时长
        ad_playDuration = 0; // 广告播放时间
        ad_isClickDetail = 0; // 是否点击详情
        ad_isClickSkip = 0; // 是否点击跳过
        ad_isClickStop = 0; // 是否点击暂停
        playerInnerError = 0; // 是否发生内部错误

        // uin is cleared here while mWxOpenId is not, so only the qq value has to be set again for
        // each playback.
        uin = null;

        // useOmx goes back to false and useOmxRet to -1. These are separate from the decoder-mode
        // fields reset below.
        this.setUseOmx(false);
        useOmxRet = -1;
        isScreenShotPage = false;

        totalbufferDurationForLive = 0;
        totalbufferNumForLive = 0;

        totalPausedNum = 0;
        totalPauseDuration = 0;
        bufferStartTimeforLive = 0;
        pauseStartTime = 0;
        isPauseStatus = false;
        isLiveBufferStatus = false;
        cKeyVersion = -1;
        // The seek and definition history strings return to empty, so the next playback starts a
        // new def_switch_seq.
        mSeekDetail = "";

        ssid = "";
        bSsid = "";
        mRequestId = "";
        firstTryDecoderMode = -1;
        lastTryDecoderMode = -1;
        haStrategyReturnCode = -1;
        playerHaErrorCode = -1;
        // Both values were computed only in the constructor, and after this line they stay -1
        // until set again. finishPlay leaves out phone_player_level while it is negative.
        mDolbyLevel = -1;
        mPlayerLevel = -1;
        mIsPreAdPrepared = 0;
        mEnter2PlayCost = 0;
        mIsVip = false; // 是否是vip
        mRetryType = 0;
        mPayType = 0;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    /**
     * Joins episode id and format with a dot, e.g. "abc" and 2 give "abc.2". A null episodeId
     * becomes "null.2" through string concatenation.
     */
    public String getTaskId() {
        return getEpisodeId() + "." + videoFormat;
    }

    // 设置QQ
    public void setQQ(String qq) {
        uin = qq;
    }

    // 获取QQ
    public String getQQ() {
        // Returns "0" in place of null.
        return uin == null ? "0" : uin;
    }

    // 设置微信openID
    public void setWxOpenId(String wxOpenId) {
        mWxOpenId = wxOpenId;
    }

    // 获取微信openID
    public String getWxOpenId() {
        // Returns "0" in place of null, which lets addGeneralPara put it without a null check.
        return mWxOpenId == null ? "0" : mWxOpenId;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getPlaySerialNum() {
        return playSerialNum;
    }

    public void setPlaySerialNum(String playSerialNum) {
        this.playSerialNum = playSerialNum;
    }

    /**
     * Keeps a running maximum and ignores zero and negative samples. For example, samples 300, 800
     * and 500 leave 800. Only the live report sends it, and only when it is positive.
     */
    public void setMaxSpeed(long clspeed) {
        if (clspeed > 0 && clspeed > maxSpeed) {
            maxSpeed = clspeed;
        }
    }

    /**
     * Keeps only the latest sample, narrowed from long to int. It is sent as "down" in the seek
     * and live reports.
     */
    public void setNetworkSpeed(long clspeed) {
        playerClspeed = (int) clspeed;
    }

    public void setPlayMode(int mode) {
        playmode = mode;
    }

    public int getPlayMode() {
        return playmode;
    }

    /**
     * Builds a new SimpleDateFormat on each call. Instances of that class are not thread-safe, so
     * none is shared. The pattern includes milliseconds.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        String date = sDateFormat.format(new Date());
        return date;
    }

    /**
     * Hashes vid, the current time to the millisecond, and guid into rid. Integer.toHexString
     * prints the int as unsigned, so a negative hash such as -1 becomes "ffffffff". The two
     * per-request buffering counters are also cleared.
     */
    public void createRequestId(String vid) {
        String hashKey = vid + getCurrentDate() + guid;
        rid = Integer.toHexString(hashKey.hashCode());
        resetBufferingTimes();
    }

    /**
     * Records the battery level and the start time at the request to play. onPrepared later
     * subtracts this time to get first loading, so this call must come first.
     */
    public void startPlay(int type, int vtype) {
        if (!BatteryUiHelper.isRegisterStatus()) {
            BatteryUiHelper.toRegisterBatteryReceiver();
        }
        playStartBattery = BatteryUiHelper.getCurrentLevel();
        playStartTime = System.currentTimeMillis();
        LogUtil.printTag("", 0, 40, TAG, "loadingUrlStartTime:" + playStartTime);
    }

    /**
     * Empty or null URLs are only logged and the previous URL is kept. Only reset() sets it back
     * to null.
     */
    public void setPlayUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            playUrl = url;
        } else {
            LogUtil.printTag("", 0, 40, TAG, "url is empty,url=" + url);
        }
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * Only the flag matters: while it is set, the next VOD finishBufferingAfterDrag counts its
     * buffering as if a drag caused it.
     */
    public void startSwitchDefinition() {
        System.currentTimeMillis();
        mSwitchAction = true;
    }

    /**
     * Clears the flag whatever the result, so buffering after a finished switch no longer counts
     * as drag-caused.
     */
    public void finishedSwitchDefinition(boolean result) {
        mSwitchAction = false;
    }

    /**
     * 获取错误上报的开关
     *
     * @return
     */
    private boolean getErrorReportLogSwitch() {
        // True when bit 0 of the remote switch is set and a player error has been recorded.
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_TYPE_ERROR_SWITCH_POS)) != 0)) && playerErrCode != 0;
    }

    private boolean getFirstLoadingReportLogSwitch() {
        // Side effect: a first-loading time at or above the threshold is lowered to the threshold.
        // For example, with a threshold of 5000 a 8000 ms value becomes 5000, and the check 5000
        // >= 5000 still returns true when bit 1 is set.
        int para = TencentVideo.getReportLog();
        int iFirstLoadingTimeMAX = TencentVideo.getReprotLogFirstLoadingTimeMAX();
        LogUtil.printTag("", 0, 30, TAG, "首次缓冲时长：" + fistLoadingDuration + "bufferingStartTime=" + playStartTime);
        if (fistLoadingDuration >= iFirstLoadingTimeMAX) {
            fistLoadingDuration = TencentVideo.getReprotLogFirstLoadingTimeMAX();
        }
        return (((para & (1 << LOG_REPORT_TYPE_FIRSTLOADING_SWITCH_POS)) != 0)) && fistLoadingDuration >= iFirstLoadingTimeMAX;
    }

    private boolean getSecondBuffingReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        // Compares the whole-playback buffering count with the remote threshold, so after-drag
        // buffering, which does not increase totalBufferingNum, is not counted.
        return (((para & (1 << LOG_REPORT_TYPE_SECONDBUFFING_SWITCH_POS)) != 0)) && totalBufferingNum >= TencentVideo.getReprotLogSecondBuffingTimesMAX();
    }

    private boolean getVodReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        // The play-mode switches pair one bit with one MODE_* value, so at most one of them is
        // true for a given playmode.
        return (((para & (1 << LOG_REPORT_PLAYMODE_VOD_SWITCH_POS)) != 0)) && MODE_VOD == playmode;
    }

    private boolean getOfflineReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_PLAYMODE_OFFLINE_SWITCH_POS)) != 0)) && MODE_OFFLINE == playmode;
    }

    private boolean getLiveReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_PLAYMODE_LIVE_SWITCH_POS)) != 0)) && MODE_LIVE == playmode;
    }

    private boolean getLocalReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_PLAYMODE_LOCAL_SWITCH_POS)) != 0)) && MODE_LOCAL == playmode;
    }

    private boolean getDltypeMp4ReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        // The download-type switches likewise pair one bit with one DLTYPE_* value.
        return (((para & (1 << LOG_REPORT_DLTYPE_MP4_SWITCH_POS)) != 0)) && DLTYPE_MP4 == dlType;
    }

    private boolean getDltypeP2PReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_DLTYPE_P2P_SWITCH_POS)) != 0)) && DLTYPE_P2P == dlType;
    }

    private boolean getDltypeHlsReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_DLTYPE_HLS_SWITCH_POS)) != 0)) && DLTYPE_HLS == dlType;
    }

    private boolean getDltypeOfflineReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_DLTYPE_OFFLINE_SWITCH_POS)) != 0)) && DLTYPE_OFFLINE == dlType;
    }

    private boolean getDltype5MinReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_DLTYPE_5MIN_SWITCH_POS)) != 0)) && DLTYPE_5minMP4 == dlType;
    }

    private boolean getDltype20MinReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_DLTYPE_20MIN_SWITCH_POS)) != 0)) && DLTYPE_20minMP4 == dlType;
    }

    private boolean getP2PReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        // Uses the downloader's current P2P preference, not a value stored in this report.
        return (((para & (1 << LOG_REPORT_P2P_SWITCH_POS)) != 0)) && FactoryManager.getComponentManager().getMPreferP2P();
    }

    private boolean getHaSuccessReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        // Success means the first decoder mode tried was 2, 3 or 4 and the last one is the same.
        // For example, first 3 and last 3 give true, and first 3 and last 1 give false.
        boolean firstHaSuccess = false;
        if (firstTryDecoderMode == 2 ||
                firstTryDecoderMode == 3 ||
                firstTryDecoderMode == 4) {
            if (firstTryDecoderMode == lastTryDecoderMode) {
                firstHaSuccess = true;
            }
        }
        return (((para & (1 << LOG_REPORT_HA_SUCCESS_SWITCH_POS)) != 0)) && firstHaSuccess;
    }

    private boolean getDownloadErrorReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        return (((para & (1 << LOG_REPORT_DOWNLOAD_ERROR_SWITCH_POS)) != 0)) && download_LastError != 0;
    }

    private boolean getHaFailedReportLogSwitch() {
        int para = TencentVideo.getReportLog();
        boolean firstHaFailed = false;
        // Trace: first 1 gives false; first -1 or 0 gives true; first 2 and last 1 gives true;
        // first 2 and last 2 gives false.
        if (firstTryDecoderMode != 1 && (firstTryDecoderMode != lastTryDecoderMode || firstTryDecoderMode == -1 || firstTryDecoderMode == 0)) {
            firstHaFailed = true;
        }
        return (((para & (1 << LOG_REPORT_HA_FAILED_SWITCH_POS)) != 0)) && firstHaFailed;
    }

    /**
     * Fills first loading and, if onPreAdOnPrepared has not already done so, the enter-to-prepared
     * time. Both are measured only once per playback because each is taken only while it is still
     * 0.
     */
    public void onPrepared() {
        if (fistLoadingDuration == 0) {
            long period = System.currentTimeMillis() - playStartTime;
            fistLoadingDuration = period;
            LogUtil.printTag("", 0, 30, TAG, "首次缓冲时长fistLoadingDuration=" + fistLoadingDuration);
            // Without a prior startPlay, playStartTime is 0 and the difference is the whole epoch
            // time, so this clamp turns it into 30000.
            if (fistLoadingDuration > MAX_LOADING_TIME || fistLoadingDuration < 0) {
                fistLoadingDuration = MAX_LOADING_TIME;
            }
            // A pre-roll prepare sets mEnter2PlayCost first, so the main video's prepare leaves it
            // unchanged.
            if (0 == mEnter2PlayCost) {
                mEnter2PlayCost = System.currentTimeMillis() - mEnterPlayerTime;
                if (mEnter2PlayCost > 60000 || mEnter2PlayCost < 0) { // 超过1分钟或者为负数，都置为1分钟
                    mEnter2PlayCost = 60000;
                }
                LogUtil.printTag("", 0, 50, TAG, "从进入播放器到正片准备好的时长是" + mEnter2PlayCost);
            }
        }
    }

    /**
     * Starts the wall clock used by getPlayingDuration and stores the starting byte count.
     */
    public void startPlaySucess(long startBytes, Context context) {
        startCalculateDataQuantity(startBytes);
        playingStartTime = System.currentTimeMillis();
    }

    public void startPlayFailed() {
        long duration = System.currentTimeMillis() - playStartTime;
        switch (playmode) {
            default:
                return;
        }
    }

    public int getUsePreLoad() {
        return usePreLoad;
    }

    public void setUsePreLoad(int usePreLoad) {
        this.usePreLoad = usePreLoad;
    }

    public int getSkipStartOrEnd() {
        return skipStartOrEnd;
    }

    public void setSkipStartOrEnd(int skipStartOrEnd) {
        this.skipStartOrEnd = skipStartOrEnd;
    }

    /**
     * Opens a normal buffering span. finishBuffering measures from the same bufferingStartTime,
     * and the start time is also handed to JniReport for its own records.
     */
    public void startBuffering(int position) {
        LogUtil.printTag("", 0, 40, TAG, "开始缓冲时间点(startBuffering)=" + position);
        setCurPosition(position);
        bufferingStartTime = System.currentTimeMillis();
        LogUtil.printTag("", 0, 30, TAG, "开始缓冲时间bufferingStartTime=" + bufferingStartTime);
        sta.getJniReport().setBufferingStartTime(bufferingStartTime);
    }

    public Long getmStaTotalBufferingDuration() {
        return mStaTotalBufferingDuration;
    }

    /**
     * Closes a normal buffering span. Both counters go up before the clamp, so an oversized span
     * still counts once. For example, start 10000 and end 12500 add 2500 ms, while a 45000 ms span
     * adds 30000.
     */
    public void finishBuffering(int position, int playerCacheSize, int dowloadCacheSize, int totalVideoSize, int signalStrength) {
        bufferingEndTime = System.currentTimeMillis();
        sta.getJniReport().setBufferingEndTime(bufferingEndTime);
        currentBufferingDuration = (bufferingEndTime - bufferingStartTime);
        LogUtil.printTag("", 0, 30, TAG, "缓冲结束时间currentBufferingDuration=" + currentBufferingDuration);

        totalBufferingNum++;
        bufferingAgainNum++;
        LogUtil.printTag("", 0, 30, TAG, "缓冲耗时finishBuffering=" + currentBufferingDuration);
        if (currentBufferingDuration > MAX_LOADING_TIME || currentBufferingDuration < 0) {
            currentBufferingDuration = MAX_LOADING_TIME;
        }
        totalBufferingDuration += currentBufferingDuration;
        // After the clamp the value is between 0 and 30000, so the int cast cannot overflow. The
        // entry joins the list sent as block_d.
        sta.getJniReport().addBufferInfo(position, (int) currentBufferingDuration,
                playerCacheSize, dowloadCacheSize, totalVideoSize, signalStrength);

        // Only here does mStaTotalBufferingDuration grow, which keeps block_time free of
        // after-drag buffering.
        mStaTotalBufferingDuration += currentBufferingDuration;
    }

    /**
     * Shares bufferingStartTime with startBuffering, so opening one kind of span while the other
     * is open replaces its start. JniReport gets the start only when no drag is flagged.
     */
    public void startBufferingAfterDrag(int position) {
        setCurPosition(position);
        bufferingStartTime = System.currentTimeMillis();
        LogUtil.printTag("", 0, 30, TAG, "拖动缓冲开始时间bufferingStartTime=" + bufferingStartTime);
        if (false == isDraged) {
            sta.getJniReport().setBufferingStartTime(bufferingStartTime);
        }
    }

    public int getmStaTotalBufferingTimesBecauseDrag() {
        return mStaTotalBufferingTimesBecauseDrag;
    }

    public Long getmStaTotalBufferingDurationBecauseDrag() {
        return mStaTotalBufferingDurationBecauseDrag;
    }

    /**
     * Closes an after-drag span. It adds to both buffering totals but does not raise
     * totalBufferingNum. In VOD mode it then decides whether the span counts as drag-caused.
     */
    public void finishBufferingAfterDrag(int position, int playerCacheSize, int dowloadCacheSize, int totalVideoSize, int signalStrength) {
        bufferingEndTime = System.currentTimeMillis();
        LogUtil.printTag("", 0, 30, "统计值", "拖动缓冲结束时间bufferingEndTime=" + bufferingEndTime);
        currentBufferingDurationAfterDrag = (bufferingEndTime - bufferingStartTime);
        LogUtil.printTag("", 0, 30, "统计值",
                "拖动缓冲耗时finishBufferingAfterDrag=" + currentBufferingDurationAfterDrag + " isDraged=" + isDraged);
        // Same 30000 ms clamp as normal buffering, applied before the value reaches any total.
        if (currentBufferingDurationAfterDrag > MAX_LOADING_TIME || currentBufferingDurationAfterDrag < 0) {
            currentBufferingDurationAfterDrag = MAX_LOADING_TIME;
        }
        totalBufferingDurationAfterDrag += currentBufferingDurationAfterDrag;
        totalBufferingDuration += currentBufferingDurationAfterDrag;

        switch (playmode) {
            case MODE_VOD:
                // Spans that follow neither dragComplete nor startSwitchDefinition leave the drag
                // counters and the flags unchanged.
                if (false == isDraged && false == mSwitchAction) {
                    // 本次缓冲不是由拖动或切换清晰度引起的
                    break;
                }
                // 本次缓冲由拖动或切换清晰度引起,超过0.8秒才计入
                if (currentBufferingDurationAfterDrag > 800) {
                    // Only spans over 800 ms count. For example, 1500 ms adds one to the drag
                    // count and 1500 to its total, and 600 ms adds nothing.
                    long dragEndTime = System.currentTimeMillis();
                    // An end time earlier than JniReport's drag release time is replaced by 0
                    // before it is stored.
                    if (dragEndTime < sta.getJniReport().getDragReleaseTime()) {
                        dragEndTime = 0;
                    }
                    sta.getJniReport().setDragEndTime(dragEndTime);
                    mStaTotalBufferingDurationBecauseDrag += currentBufferingDurationAfterDrag;
                    mStaTotalBufferingTimesBecauseDrag++;
                    LogUtil.printTag("", 0, 30, TAG, "duration=" + currentBufferingDurationAfterDrag + "ms,拖拽卡的总时长="
                            + mStaTotalBufferingDurationBecauseDrag + "ms,拖拽造成卡的次数=" + mStaTotalBufferingTimesBecauseDrag);
                }
                // Reached for every flagged VOD span, counted or not, so one drag or switch
                // affects at most one buffering span. Other play modes keep the flags set.
                isDraged = false;
                mSwitchAction = false;
                break;
            default:
                break;
        }
    }

    /**
     * Pair with onResume or stopPauseTime, which add the time since this call to
     * totalPauseDuration.
     */
    public void onPause() {
        pauseStartTime = System.currentTimeMillis();
        isPauseStatus = true;
    }

    public boolean isPause() {
        return isPauseStatus;
    }

    /**
     * Adds now minus pauseStartTime to the pause total, e.g. a pause at 20000 resumed at 26000
     * adds 6000 ms.
     */
    public void onResume() {
        long pauseEndTime = System.currentTimeMillis();
        long currentPauseDuration = pauseEndTime - pauseStartTime;
        totalPauseDuration += currentPauseDuration;
        isPauseStatus = false;
    }

    /**
     * Does the same as onResume. It is a second entry point for closing a pause.
     */
    public void stopPauseTime() {
        long pauseEndTime = System.currentTimeMillis();
        long currentPauseDuration = pauseEndTime - pauseStartTime;
        totalPauseDuration += currentPauseDuration;
        isPauseStatus = false;
    }

    /**
     * Records the click-to-play time only for a fresh start, not a resume or a restart of a video
     * that has already started.
     */
    public void onStart(boolean isResume, boolean hasStarted) {
        if (!isResume && !hasStarted) {
            this.startVideoTime = System.currentTimeMillis();
            sta.getJniReport().setClickPlayButtonTime(startVideoTime);
        }
    }

    /**
     * Replaces the accumulated total with the given value instead of adding to it.
     */
    public void setTotalPlayingDuration(int lastdur) {
        this.totalPlayingDuration = lastdur;
    }

    public long getTotalPlayingDuration() {
        return totalPlayingDuration;
    }

    /**
     * Sends the end-of-playback quality report, chosen by playmode, to the server and as a
     * StatServiceImpl event, then calls reset(). On a screenshot page, or for a playmode no case
     * matches, it returns before sending and before reset(), so the counters stay for the next
     * call.
     */
    public void finishPlay(final Context context, boolean hasNetwork, boolean bBuffered, int isHotPlay) {
        if ((true == isScreenShotPage)) {
            LogUtil.printTag("", 0, 40, TAG, "finishPlay() 截图直接返回不上报");
            return;
        }

        // Filled first with fields shared by every mode, then the mode-specific fields, then a
        // shared tail after the switch.
        final HashMap<String, String> params = new HashMap<String, String>();
        // 开始时的电量
        params.put(KEY_BATTERY_START, Integer.toString(playStartBattery));

        // Registers the battery receiver before reading the end level, as startPlay does for the
        // start level.
        if (!BatteryUiHelper.isRegisterStatus()) {
            BatteryUiHelper.toRegisterBatteryReceiver();
        }

        // 结束时的电量
        params.put(KEY_BATTERY_STOP, Integer.toString(BatteryUiHelper.getCurrentLevel()));

        // bUseMMA is sent as "mma" in every mode.
        params.put(KEY_AD_USE_MMA, Integer.toString(bUseMMA));

        params.put(KEY_IS_HOT_PLAY, Integer.toString(isHotPlay));

        if (!TextUtils.isEmpty(getUpc())) {
            params.put(KEY_UPC, Integer.toString(UPC_UNICOM)); // 1代表联通
            params.put(KEY_UPC_DESC, getUpc());
        }

        // -1 means the source type was never set, and the key is then left out.
        if (-1 != getSourceType()) {
            params.put(KEY_SOURCE_TYPE, Integer.toString(getSourceType()));
        }

        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put(KEY_BIZ_TYPE, PlayerStrategy.getPlayerChannelId());
        }
        if (!TextUtils.isEmpty(getPlaySerialNum())) {
            params.put("play_serial_number", getPlaySerialNum());
        }
        params.put(KEY_SDK_PACKAGE, packageName);
        // Both configuration ids are sent on every finish report whatever the mode.
        params.put(KEY_CONF_ID, String.valueOf(TencentVideo.getConfid())); // 配置版本号上报
        params.put(KEY_PLAYER_CONF_ID, String.valueOf(TencentVideo.getPlayerConfId()));

        if (!TextUtils.isEmpty(extraInfo)) {
            params.put(KEY_EXTRA_INFO, extraInfo);
        }
        // mEnter2PlayCost is sent only when positive, i.e. after a prepare was seen.
        params.put(KEY_IS_AD_ONPREPARED, String.valueOf(mIsPreAdPrepared));
        if (mEnter2PlayCost > 0) {
            params.put(KEY_ENTER_PREPARED_TIME, String.valueOf(mEnter2PlayCost));
        }

        // 是否为多码率重试 0：否 1：是
        params.put("retry_type", String.valueOf(mRetryType));

        String cmd;
        // VOD, local, bus-wifi and extra-url share one branch with command 8. Live uses command 9,
        // offline uses command 8 with the offline server mode, and the default case sends nothing.
        switch (playmode) {
            case MODE_VOD:
            case MODE_LOCAL:
            case MODE_BUSWIFI:
            case MODE_EXTRA_URL: {
                params.put(KEY_CMD, Integer.toString(CMD_VOD));
                cmd = BOSS_CMD_VOD;
                LogUtil.printTag("", 0, 40, TAG, "播放时长=" + totalPlayingDuration);
                // AppLaunchReporter.increaseAppPlayTime(long) is looked up by reflection and
                // called as a static method. Any Throwable, including the class being absent, is
                // logged and the report goes on.
                if (totalPlayingDuration > 0) {
                    params.put(KEY_PLAY_DURATION, Integer.toString((int) totalPlayingDuration));
                    try {
                        Class applicationClass = Class.forName("com.tencent.qqlive.ona.base.AppLaunchReporter");
                        Class[] parTypes = { // 方法参数类型
                                long.class
                        };
                        Method versionFiled = applicationClass.getMethod("increaseAppPlayTime", parTypes);
                        Object[] val = { // 方法参数
                                totalPlayingDuration
                        };
                        versionFiled.invoke(null, val);
                    } catch (Throwable ex) {
                        LogUtil.printTag(FILE_NAME, 0, 20, TAG, "increaseAppPlayTime :" + ex.toString());
                    }
                }
                LogUtil.printTag("", 0, 40, TAG, "拖动缓冲次数=" + mStaTotalBufferingTimesBecauseDrag);
                params.put(KEY_TOTAL_BUFFERING_NUM_AFTER_DRAG, Integer.toString(mStaTotalBufferingTimesBecauseDrag));
                LogUtil.printTag("", 0, 40, TAG, "拖动造成卡的总时长=" + mStaTotalBufferingDurationBecauseDrag);
                params.put(KEY_TOTAL_BUFFERING_DURATION_AFTER_DRAG,
                        Integer.toString((int) mStaTotalBufferingDurationBecauseDrag));
                // converBufferInfo() is read before clearBufferingList(), since the list is
                // emptied right after this line. Swapping the order would send an empty block_d.
                LogUtil.printTag("", 0, 40, TAG, "缓冲信息列表=" + sta.getJniReport().converBufferInfo());
                params.put(KEY_BUFFERING_DETAILS, sta.getJniReport().converBufferInfo());
                sta.getJniReport().clearBufferingList();
                // Within this branch local and extra-url keep their own server modes, 4 and 6,
                // while VOD and bus-wifi are both sent as SERVER_MODE_VOD (1). The ad, seek and VV
                // reports send bus-wifi as 5.
                if (playmode != MODE_VOD && playmode != MODE_BUSWIFI) {
                    LogUtil.printTag("", 0, 40, TAG, "观看模式=非vid视频");
                    int Mode = playmode;
                    if (playmode == MODE_EXTRA_URL) {
                        Mode = SERVER_MODE_EXTRA_URL;
                    } else if (playmode == MODE_LOCAL) {
                        Mode = SERVER_MODE_LOCAL;
                    }
                    params.put(KEY_PLAY_MODE, String.valueOf(Mode));
                } else {
                    LogUtil.printTag("", 0, 40, TAG, "观看模式=在线");
                    params.put(KEY_PLAY_MODE, Integer.toString(SERVER_MODE_VOD));
                }
                LogUtil.printTag("", 0, 40, TAG, "播放地址 =" + playUrl);
                // Put even when null. The copy loop below leaves a null URL out of the Properties.
                params.put(KEY_PLAY_URL, playUrl);

                if (!TextUtils.isEmpty(getEpisodeId())) {
                    LogUtil.printTag("", 0, 40, TAG, "vid =" + getEpisodeId());
                    params.put(KEY_PLAYER_ID, getEpisodeId());
                } else {
                    LogUtil.printTag("", 0, 10, TAG, "vid =无此项数据");
                }
                LogUtil.printTag("", 0, 40, TAG, "总缓冲次数 =" + totalBufferingNum);
                params.put(KEY_TOTAL_BUFFERING_NUM, Integer.toString(totalBufferingNum));
                LogUtil.printTag("", 0, 40, TAG, "总缓冲时长 =" + mStaTotalBufferingDuration);
                // Only non-drag buffering time is sent as block_time, while block_count uses
                // totalBufferingNum.
                params.put(KEY_TOTAL_BUFFERING_DURATION, Integer.toString((int) mStaTotalBufferingDuration));
                // A first-loading time of 0 means onPrepared never ran, and the key is then left
                // out.
                if (fistLoadingDuration > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "首次缓冲耗时 =" + fistLoadingDuration);
                    params.put(KEY_FIRST_LOADING_DURATION, Integer.toString((int) fistLoadingDuration));
                } else {
                    LogUtil.printTag("", 0, 40, TAG, "首次缓冲耗时  =无此项数据");
                }
                if (getVInfoDuration > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "getVinfo耗时 =" + getVInfoDuration);
                    params.put(KEY_GETVINFO_DURATION, Integer.toString((int) getVInfoDuration));
                } else {
                    LogUtil.printTag("", 0, 40, TAG, "getVinfo耗时  =无此项数据");
                }

                // The video length in milliseconds is sent as whole seconds.
                if (playerTotalDuration > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "视频时长 =" + playerTotalDuration / 1000
                            + "秒");
                    params.put(KEY_MEDIA_DURATION, Integer.toString(playerTotalDuration / 1000));
                } else {
                    LogUtil.printTag("", 0, 40, TAG, "视频时长  =无此项数据");
                }
                if (videoFormat > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "视频格式ID(区分多码率) =" + videoFormat);
                    params.put(KEY_VIDEO_FORMAT, Integer.toString(videoFormat));
                }
                // Only positive download types are sent here.
                if (dlType > 0) {
                    params.put(KEY_VIDEO_DLTYPE, Integer.toString(dlType));
                }
                LogUtil.printTag("", 0, 40, TAG, "是否是使用DLNA播放 =" + playUsingDlna);
                params.put(KEY_USING_DLNA, Integer.toString(playUsingDlna));
                if (cdnId > 0) {
                    params.put(KEY_CDN_ID, Integer.toString(cdnId));
                }
                LogUtil.printTag("", 0, 40, TAG, "播放错误码 =" + playerErrCode);
                params.put(KEY_PLAYER_ERROR_CODE, Integer.toString(playerErrCode));
                if (!TextUtils.isEmpty(strDefinitionFlag)) {
                    LogUtil.printTag("", 0, 40, TAG, "definitionFlag =" + strDefinitionFlag);
                    params.put(KEY_DEFINITION_FLAG, strDefinitionFlag);
                }
                // switchDefinitionNum starts at 0 and only increases, so this branch always sends
                // def_switch.
                if (switchDefinitionNum >= 0) {
                    LogUtil.printTag("", 0, 40, TAG, "switchDefinitionNum =" + switchDefinitionNum);
                    params.put(KEY_SWITCH_DENITION_NUM, Integer.toString(switchDefinitionNum));
                }
                if (downloadedSize >= 0) {
                    params.put(KEY_DOWNLOADED_SIZIE, Integer.toString(downloadedSize));
                }
                if (progType > 0) {
                    params.put(KEY_PROGRAM_TYPE, Integer.toString(progType));
                }
                params.put(KEY_MEDIA_SIZE, Integer.toString(mediaSize));
                LogUtil.printTag("", 0, 40, TAG, "vidSeq=" + vidSeq);
                params.put(KEY_VID_NUM, Integer.toString(vidSeq));

                params.put(KEY_WIFI_SIGNAL, Integer.toString(singalStrenth));
                LogUtil.printTag("", 0, 40, TAG, "networkType=" + networkType);
                params.put(KEY_NETWORK_TYPE, Integer.toString(networkType));
                params.put(KEY_HAS_SDCARD, Integer.toString(hasSdcard ? 1 : 0));
                params.put(KEY_PAY_STATUS, Integer.toString(payStatus));

                LogUtil.printTag("", 0, 40, TAG, "skipStartOrEnd=" + skipStartOrEnd);
                params.put(KEY_SKIP_START_END, Integer.toString(skipStartOrEnd));
                LogUtil.printTag("", 0, 40, TAG, "usePreLoad=" + usePreLoad);
                params.put(KEY_USING_PRELOAD, Integer.toString(usePreLoad));

                if (!TextUtils.isEmpty(currentPlayCoverId)) {
                    LogUtil.printTag("", 0, 40, TAG, "专辑ID=" + currentPlayCoverId);
                    params.put(KEY_CURRENT_PLAY_COVER_ID, currentPlayCoverId);
                } else {
                    LogUtil.printTag("", 0, 20, TAG, "专辑ID  =无此项数据");
                }

                // getvinfo_errcode carries fetchPlayUrlStatusCode, set through
                // setFetchPlayUrlStatusCode, not fetchPlayUrlErrCode.
                params.put(KEY_GETVINFO_ERRCODE, Integer.toString(fetchPlayUrlStatusCode));
                params.put(KEY_PLAY_STATUS, Integer.toString(playStatus));

                // 手机的播放等级
                if (getPlayerLevel() >= 0) {
                    params.put(KEY_PLAYER_LEVEL, Integer.toString(getPlayerLevel()));
                }

                // 广告相关信息
                params.put(KEY_AD_CALL, Integer.toString(ad_IsNeedPlay));
                params.put(KEY_AD_COMPLETE, Integer.toString(ad_PlayComplete));
                params.put(KEY_AD_TIME, Integer.toString(ad_duration));
                params.put(KEY_AD_PLAY_TIME, Integer.toString(ad_playDuration));
                params.put(KEY_AD_SKIP, Integer.toString(ad_isClickSkip));
                params.put(KEY_AD_DETAIL, Integer.toString(ad_isClickDetail));
                params.put(KEY_PLAYER_INNERERROR, Integer.toString(playerInnerError));

                // These are the timestamps of the last buffering span of either kind, not totals.
                params.put(KEY_BLOCK_START, String.valueOf(bufferingStartTime));
                params.put(KEY_BLOCK_END, String.valueOf(bufferingEndTime));
                // Drag and seek-complete timestamps, which reset() does not clear.
                params.put(KEY_SEEK_START, String.valueOf(mSeekStartTime));
                params.put(KEY_SEEK_END, String.valueOf(mSeekStopTime));

                params.put(KEY_DOWN_LASTERROR, Integer.toString(download_LastError));
                if (-1 != cKeyVersion) {
                    params.put(KEY_CKEY_VERSION, Integer.toString(cKeyVersion));
                }
                // The decoder modes are sent as-is, -1 included.
                params.put(KEY_USEOMX, String.valueOf(firstTryDecoderMode));
                params.put(KEY_USEOMXSUCCESS, String.valueOf(lastTryDecoderMode));
                params.put(KEY_HA_STRATEGY_RETURN_CODE, String.valueOf(haStrategyReturnCode));
                params.put(KEY_PLAYER_HA_ERROR_CODE, String.valueOf(playerHaErrorCode));
                // Computed from the start and end system snapshots stored through
                // setStartSystemStat and setEndSystemStat.
                params.put(KEY_AVERAGE_CPU_USAGE, String.valueOf(averageCpuUsage()));
                params.put(KEY_PHONE_DOLBY_LEVEL, String.valueOf(getDolbyLevel()));
                params.put(KEY_IS_VIP, String.valueOf(isVip() ? 1 : 0));
                break;
            }

            // Live reports use the live-only buffering counters and wall-clock play time instead
            // of the VOD fields.
            case MODE_LIVE: {
                LogUtil.printTag("", 0, 40, TAG, "上报命令字=" + CMD_LIVE + "(直播)");
                params.put(KEY_CMD, Integer.toString(CMD_LIVE));
                cmd = BOSS_CMD_LIVE;

                LogUtil.printTag("", 0, 40, TAG, "上报类型=" + LIVE_REPORT_TYPE_FINISH_PLAY
                        + ":播放结束后上报播放质量");

                // Marks this event as the finish-of-play report through
                // LIVE_REPORT_TYPE_FINISH_PLAY.
                params.put(KEY_FIRST_FRAME_OR_URL, String.valueOf(LIVE_REPORT_TYPE_FINISH_PLAY));

                // Speeds are sent only when some sample was recorded.
                if (maxSpeed > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "maxSpeed =" + maxSpeed);
                    params.put(KEY_MAX_SPEED, Integer.toString((int) maxSpeed));
                }
                if (playerClspeed > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "playerClspeed =" + playerClspeed);
                    params.put(KEY_AVER_SPEED, Integer.toString(playerClspeed));
                }
                if (fistLoadingDuration > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "首次缓冲耗时 =" + fistLoadingDuration);
                    params.put(KEY_FIRST_LOADING_DURATION, Integer.toString((int) fistLoadingDuration));
                }
                // fetchUrlDuration is set from outside through setFetchUrlDuration. It is not
                // measured here.
                if (fetchUrlDuration > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "连接服务器时间 =" + fetchUrlDuration);
                    params.put(KEY_GETVKEY_DURATION, Integer.toString((int) fetchUrlDuration));
                }
                if (!TextUtils.isEmpty(progId)) {
                    LogUtil.printTag("", 0, 40, TAG, "programId =" + progId);
                    params.put(KEY_LIVE_PROGID, progId);
                }
                if (!TextUtils.isEmpty(currentPlayCoverId)) {
                    LogUtil.printTag("", 0, 40, TAG, "专辑ID=" + currentPlayCoverId);
                    params.put(KEY_CURRENT_PLAY_COVER_ID, currentPlayCoverId);
                } else {
                    LogUtil.printTag("", 0, 20, TAG, "专辑ID  =无此项数据");
                }

                // The same ad-request flag is sent both as "ad" and as adcall further down.
                params.put(KEY_LIVE_PLAY_AD, String.valueOf(ad_IsNeedPlay));
                if (liveReconnectTimes > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "重连次数=" + liveReconnectTimes);
                    params.put(KEY_LIVE_RECONNECT_TIMES, Integer.toString(liveReconnectTimes));
                }
                if (liveBlocking > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "重连次数=" + liveBlocking);
                    params.put(KEY_LIVE_BLOCKING, Integer.toString(liveBlocking));
                }
                if (playerErrCode != 0) {
                    LogUtil.printTag("", 0, 40, TAG, "播放错误码 =" + playerErrCode);
                    params.put(KEY_PLAYER_ERROR_CODE, Integer.toString(playerErrCode));
                }
                if (cdnId > 0) {
                    params.put(KEY_CDN_ID, Integer.toString(cdnId));
                }
                if (!TextUtils.isEmpty(serverIp)) {
                    LogUtil.printTag("", 0, 40, TAG, "服务器Ip=" + serverIp);
                    params.put(KEY_SERVER_IP, serverIp);
                }
                if (!TextUtils.isEmpty(playUrl)) {
                    LogUtil.printTag("", 0, 40, TAG, "播放地址=" + playUrl);
                    params.put(KEY_PLAY_URL, playUrl);
                }
                // Live play time is the wall-clock time since startPlaySucess minus pauses and
                // live buffering, e.g. 600000 - 60000 - 15000 = 525000 ms.
                long playingDuration = getPlayingDuration();
                // 减去暂停时长和缓冲时长
                playingDuration = playingDuration - totalPauseDuration - totalbufferDurationForLive;
                LogUtil.printTag("", 0, 40, TAG, "播放时长=" + playingDuration);
                // A result of 0 or below, for example when startPlaySucess was never called,
                // leaves out the play key and skips the reflective call.
                if (playingDuration > 0) {
                    params.put(KEY_PLAY_DURATION, Integer.toString((int) playingDuration));
                    try {
                        Class applicationClass = Class.forName("com.tencent.qqlive.ona.base.AppLaunchReporter");
                        Class[] parTypes = { // 方法参数类型
                                long.class
                        };
                        Method versionFiled = applicationClass.getMethod("increaseAppPlayTime", parTypes);
                        Object[] val = { // 方法参数
                                playingDuration
                        };
                        versionFiled.invoke(null, val);
                    } catch (Throwable ex) {
                        LogUtil.printTag(FILE_NAME, 0, 20, TAG, "increaseAppPlayTime :" + ex.toString());
                    }
                }
                if (getVInfoDuration > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "getVinfo耗时 =" + getVInfoDuration);
                    params.put(KEY_GETVINFO_DURATION, Integer.toString((int) getVInfoDuration));
                }
                // 手机的播放等级
                if (getPlayerLevel() >= 0) {
                    params.put(KEY_PLAYER_LEVEL, Integer.toString(getPlayerLevel()));
                }

                // The live counts come from startBufferForLive/finishBufferForLive, not from
                // startBuffering/finishBuffering.
                LogUtil.printTag("", 0, 40, TAG, "总缓冲次数 =" + totalbufferNumForLive);
                params.put(KEY_TOTAL_BUFFERING_NUM, Integer.toString(totalbufferNumForLive));

                LogUtil.printTag("", 0, 40, TAG, "总缓冲时长 =" + totalbufferDurationForLive);
                params.put(KEY_TOTAL_BUFFERING_DURATION, Integer.toString((int) totalbufferDurationForLive));

                LogUtil.printTag("", 0, 40, TAG, "networkType=" + networkType);
                params.put(KEY_NETWORK_TYPE, Integer.toString(networkType));
                params.put(KEY_WIFI_SIGNAL, Integer.toString(singalStrenth));
                params.put(KEY_GETVINFO_ERRCODE, Integer.toString(fetchPlayUrlStatusCode));

                params.put(KEY_PLAY_STATUS, Integer.toString(playStatus));
                params.put(KEY_AD_CALL, Integer.toString(ad_IsNeedPlay));
                params.put(KEY_AD_TIME, Integer.toString(ad_duration));
                params.put(KEY_AD_PLAY_TIME, Integer.toString(ad_playDuration));
                params.put(KEY_AD_SKIP, Integer.toString(ad_isClickSkip));
                params.put(KEY_AD_DETAIL, Integer.toString(ad_isClickDetail));
                params.put(KEY_PLAYER_INNERERROR, Integer.toString(playerInnerError));
                params.put(KEY_DOWN_LASTERROR, Integer.toString(download_LastError));

                params.put(KEY_PHONE_DOLBY_LEVEL, String.valueOf(getDolbyLevel()));
                params.put(KEY_IS_VIP, String.valueOf(isVip() ? 1 : 0));
                break;
            }

            // Offline playback uses the VOD command with SERVER_MODE_OFFLINE and the accumulated
            // totalPlayingDuration.
            case MODE_OFFLINE: {
                LogUtil.printTag("", 0, 40, TAG, "上报命令字=" + CMD_VOD + "(点播)");
                params.put(KEY_CMD, Integer.toString(CMD_VOD));
                cmd = BOSS_CMD_VOD;
                if (totalPlayingDuration > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "播放总时长=" + totalPlayingDuration + "ms");
                    params.put(KEY_PLAY_DURATION, Integer.toString((int) totalPlayingDuration));
                    try {
                        Class applicationClass = Class.forName("com.tencent.qqlive.ona.base.AppLaunchReporter");
                        Class[] parTypes = { // 方法参数类型
                                long.class
                        };
                        Method versionFiled = applicationClass.getMethod("increaseAppPlayTime", parTypes);
                        Object[] val = { // 方法参数
                                totalPlayingDuration
                        };
                        versionFiled.invoke(null, val);
                    } catch (Throwable ex) {
                        LogUtil.printTag(FILE_NAME, 0, 20, TAG, "increaseAppPlayTime :" + ex.toString());
                    }
                }

                if (totalDragNum > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "totalDragNum=" + totalDragNum);
                    params.put(KEY_TOTAL_BUFFERING_DURATION_AFTER_DRAG, Integer.toString(totalDragNum));
                }
                if (playerTotalDuration > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "视频时长 =" + playerTotalDuration / 1000
                            + "秒");
                    params.put(KEY_MEDIA_DURATION, Integer.toString(playerTotalDuration / 1000));
                } else {
                    LogUtil.printTag("", 0, 40, TAG, "视频时长  =无此项数据");
                }
                if (playerErrCode != 0) {
                    LogUtil.printTag("", 0, 40, TAG, "错误码=" + playerErrCode);
                    params.put(KEY_PLAYER_ERROR_CODE, Integer.toString(playerErrCode));
                }
                // Always SERVER_MODE_OFFLINE (2), whatever mode number MODE_OFFLINE has locally.
                params.put(KEY_PLAY_MODE, Integer.toString(SERVER_MODE_OFFLINE));

                if (!TextUtils.isEmpty(playUrl)) {
                    LogUtil.printTag("", 0, 40, TAG, "播放地址=" + playUrl);
                    params.put(KEY_PLAY_URL, playUrl);
                }
                if (videoFormat > 0) {
                    LogUtil.printTag("", 0, 40, TAG, "视频格式ID(区分多码率) =" + videoFormat);
                    params.put(KEY_VIDEO_FORMAT, Integer.toString(videoFormat));
                }
                int isVipInt = 0;
                if (isVip()) {
                    isVipInt = 1;
                }
                params.put(KEY_IS_VIP, String.valueOf(isVipInt));
                params.put(KEY_HAS_SDCARD, Integer.toString(hasSdcard ? 1 : 0));
                params.put(KEY_GETVINFO_ERRCODE, Integer.toString(fetchPlayUrlStatusCode));

                params.put(KEY_PLAY_STATUS, Integer.toString(playStatus));
                params.put(KEY_AD_CALL, Integer.toString(ad_IsNeedPlay));
                params.put(KEY_AD_TIME, Integer.toString(ad_duration));
                params.put(KEY_AD_PLAY_TIME, Integer.toString(ad_playDuration));
                params.put(KEY_AD_SKIP, Integer.toString(ad_isClickSkip));
                params.put(KEY_AD_DETAIL, Integer.toString(ad_isClickDetail));
                params.put(KEY_PLAYER_INNERERROR, Integer.toString(playerInnerError));

                if (!TextUtils.isEmpty(getEpisodeId())) {
                    params.put(KEY_PLAYER_ID, getEpisodeId());
                } else {
                    LogUtil.printTag("", 0, 20, TAG, "vid =无此项数据");
                }
                if (!TextUtils.isEmpty(currentPlayCoverId)) {
                    LogUtil.printTag("", 0, 40, TAG, "专辑ID=" + currentPlayCoverId);
                    params.put(KEY_CURRENT_PLAY_COVER_ID, currentPlayCoverId);
                } else {
                    LogUtil.printTag("", 0, 40, TAG, "专辑ID  =无此项数据");
                }

                params.put(KEY_DOWN_LASTERROR, Integer.toString(download_LastError));

                if (-1 != cKeyVersion) {
                    params.put(KEY_CKEY_VERSION, Integer.toString(cKeyVersion));
                }
                params.put(KEY_USEOMX, String.valueOf(firstTryDecoderMode));
                params.put(KEY_USEOMXSUCCESS, String.valueOf(lastTryDecoderMode));
                params.put(KEY_HA_STRATEGY_RETURN_CODE, String.valueOf(haStrategyReturnCode));
                params.put(KEY_PLAYER_HA_ERROR_CODE, String.valueOf(playerHaErrorCode));
                params.put(KEY_AVERAGE_CPU_USAGE, String.valueOf(averageCpuUsage()));
                params.put(KEY_PHONE_DOLBY_LEVEL, String.valueOf(getDolbyLevel()));
                break;
            }

            // No report and no reset() for an unset or unknown playmode.
            default:
                return;
        }

        // Common tail for the three sending branches. Network availability is 1 for yes and 2 for
        // no.
        params.put(KEY_HAS_NETWORK, Integer.toString(hasNetwork ? 1 : 2));
        params.put(KEY_PLAYER_TYPE, Integer.toString(playerType));
        // Reads the downloader's current P2P preference at send time.
        params.put(KEY_DOWNUSEP2P, Integer.toString(FactoryManager.getComponentManager().getMPreferP2P() ? 1 : 0));
        params.put(KEY_CPUNAME, getCpuName());
        params.put(KEY_DOWNLIBVER, getProxyVersion());
        // App start timestamp from the static appStart(), or 0 if it was never called.
        params.put(KEY_STICK, String.valueOf(sAppStartTime));

        // Server post of the finished map before it is copied into Properties.
        if (UDP_REPORT) {
            // 发数据到服务器
            sta.postHttpRequestThread(params, JniReport.REPORT_SERVER);
        }

        // General fields go in first, and the report's own entries replace any general key of the
        // same name.
        Properties proVod = new Properties();
        addGeneralPara(proVod);

        LogUtil.printTag("", 0, 30, TAG, "finishPlay()");
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            if (key != null && val != null) {
                LogUtil.printTag("", 0, 30, TAG, "finishPlay() " + key + "=" + val);
                proVod.put(key, val);
            }
        }

        // cmd is BOSS_CMD_VOD or BOSS_CMD_LIVE, set in the branch taken above.
        StatServiceImpl.trackCustomKVEvent(context, cmd, proVod, MtaOptions.getMtaSpecifInfo());

        // Runs only after both sends, so everything above read the values of the playback that
        // just ended.
        reset();
    }

    /**
     * Clears only the per-request counters. The whole-playback totals are kept.
     */
    private void resetBufferingTimes() {
        bufferingAgainNum = 0;
        bufferingAgainNumAfterDrag = 0;
    }

    /**
     * Widens the stored int to long.
     */
    public long getHttpErrNo() {
        return httpErrNo;
    }

    public void setHttpErrNo(int httpErrNo) {
        this.httpErrNo = httpErrNo;
    }

    /**
     * Marks the next after-drag buffering span as drag-caused and records the seek start time sent
     * as seek_start.
     */
    public void dragComplete() {
        // 设置拖动标志
        totalDragNum++;
        LogUtil.printTag("", 0, 40, "@@@-P2P统计-@@@", "拖动播放的次数=" + totalDragNum + "次");
        // Cleared only by the VOD branch of finishBufferingAfterDrag, not by reset().
        isDraged = true;

        mSeekStartTime = System.currentTimeMillis();
    }

    /**
     * Records the time sent as seek_end in the VOD report.
     */
    public void onSeekCompleted() {
        mSeekStopTime = System.currentTimeMillis();
    }

    /**
     * Counts pauses only. The pause duration is tracked separately by onPause and onResume.
     */
    public void pauseComplete() {
        // 暂停
        totalPausedNum++;
    }

    public void stopPlaying(int position, int playingSize) {
    }

    public long getFistLoadingDuration() {
        return fistLoadingDuration;
    }

    /**
     * Writing a non-zero value here stops onPrepared from measuring first loading, because
     * onPrepared only fills a value of 0.
     */
    public void setFistLoadingDuration(long duration) {
        fistLoadingDuration = duration;
    }

    public void setNetworkType(int netType) {
        this.networkType = netType;
    }

    public void setSignalStrength(int singalStrenth) {
        this.singalStrenth = singalStrenth;
    }

    public void setPlayerErrorNo(int errorNo) {
        this.playerErrCode = errorNo;
    }

    public int getPlayErrCode() {
        return this.playerErrCode;
    }

    public FetchUrlMode getFetchUrlMode() {
        return urlMode;
    }

    public void setFetchUrlMode(FetchUrlMode mode) {
        urlMode = mode;
    }

    public boolean isDraged() {
        return isDraged;
    }

    public long getCurrentBufferingDuration() {
        return currentBufferingDuration;
    }

    public void setCurrentBufferingDuration(long time) {
        currentBufferingDuration = time;
    }

    public long getCurrentBufferingDurationAfterDrag() {
        return currentBufferingDurationAfterDrag;
    }

    public void setCurrentBufferingDurationAfterDrag(long time) {
        currentBufferingDurationAfterDrag = time;
    }

    public int getBufferingAgainNum() {
        return bufferingAgainNum;
    }

    public int getBufferingAgainNumAfterDrag() {
        return bufferingAgainNumAfterDrag;
    }

    public long getTotalBufferingDuration() {
        return totalBufferingDuration;
    }

    public void setTotalBufferingDuration(long duration) {
        totalBufferingDuration = duration;
    }

    public long getTotalBufferingDurationAfterDrag() {
        return totalBufferingDurationAfterDrag;
    }

    public void setTotalBufferingDurationAfterDrag(long time) {
        totalBufferingDurationAfterDrag = time;
    }

    public int getTotalPausedNum() {
        return totalPausedNum;
    }

    public void setTotalPausedNum(int num) {
        this.totalPausedNum = num;
    }

    public int getTotalDragNum() {
        return totalDragNum;
    }

    public void setTotalDragNum(int num) {
        totalDragNum = num;
    }

    public long getFetchUrlDuration() {
        return fetchUrlDuration;
    }

    public void setFetchUrlDuration(long duration) {
        fetchUrlDuration = duration;
    }

    /**
     * Time since startPlaySucess, or 0 when it was never called. Pauses and buffering are not
     * subtracted here.
     */
    public long getPlayingDuration() {
        if (0 != playingStartTime) {
            return System.currentTimeMillis() - playingStartTime;
        } else {
            return 0;
        }
    }

    // 计算直播时长，减去暂停和缓冲时间
    public long getLivePlayingDuration() {
        // Same subtraction as the live report, but a non-positive result is returned as 0 instead
        // of being left out.
        long liveplayingDuration = getPlayingDuration() - totalPauseDuration - totalbufferDurationForLive;
        if (liveplayingDuration <= 0) {
            liveplayingDuration = 0;
        }
        return liveplayingDuration;
    }

    // 累加点播时间
    public void accumulateLastDuration(long lastdur) {
        // Adds one segment of play time. Unlike setTotalPlayingDuration it keeps what was there.
        this.totalPlayingDuration += lastdur;
    }

    public void startGetVinfo() {
        // Stores a timestamp in the duration field until finishGetVInfo converts it.
        getVInfoDuration = System.currentTimeMillis();
    }

    public long finishGetVInfo(int dnsTime, int dnsErrNo, int connectTime,
                               int connectErrNo, int responseTime, int responseErrNo) {
        // Converts only when a start time is stored. For example, a start at T and a finish at T +
        // 350 store and return 350. Without a prior startGetVinfo the field stays 0 and 0 is
        // returned. The timing arguments are not used in the result.
        if (0 < getVInfoDuration)
            getVInfoDuration = System.currentTimeMillis() - getVInfoDuration;
        return getVInfoDuration;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public int getVideoFormat() {
        return videoFormat;
    }

    public void setLiveConnectionCount(int count) {
        liveReconnectTimes = count;
    }

    public int getCdnId() {
        return cdnId;
    }

    public void setCdnId(int cdnId) {
        this.cdnId = cdnId;
    }

    public void setProgType(int type) {
        progType = type;
    }

    public int getProgType() {
        return progType;
    }

    public int getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(int position) {
        curPosition = position;
    }

    /**
     * Total video length in milliseconds. Reports divide it by 1000.
     */
    public void setDuration(int duration) {
        playerTotalDuration = duration;
    }

    public void setMediaSize(int size) {
        mediaSize = size;
    }

    public String getLiveProgId() {
        return progId;
    }

    public void setLiveProgId(String progid) {
        progId = progid;
    }

    public void setLivePlayBlocking(int value) {
        liveBlocking = value;
    }

    /**
     * Stores the byte count at play start. No report in this class sends it.
     */
    public void startCalculateDataQuantity(long startBytes) {
        startDataQuantity = startBytes;
    }

    public void setPlaySequence(int sequence) {
        vidSeq = sequence;
    }

    /**
     * Reports one playback stage (VV). The server map is posted right away, and the network check
     * plus the StatServiceImpl event run later on ThreadUtil.THREAD_POOL_EXECUTOR. A screenshot
     * page makes it return before anything is sent.
     */
    public void reportVV(Context context, String InnerPlayUrl, int statusCode,
                         final int reportType, int adReportStatus, int playStatus, final int serialNO, int isHotPlay, Map<String, String> extraParamsMap) {
        // Returns before the map is built, so nothing is posted for a screenshot page.
        if ((true == isScreenShotPage)) {
            LogUtil.printTag("", 0, 40, TAG, "reportVV() 截图直接返回不上报");
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(getUpc())) {
            params.put(KEY_UPC, Integer.toString(UPC_UNICOM)); // 1代表联通
            params.put(KEY_UPC_DESC, getUpc());
        }

        if (-1 != getSourceType()) {
            params.put(KEY_SOURCE_TYPE, Integer.toString(getSourceType()));
        }
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId())) {
            params.put(KEY_BIZ_TYPE, PlayerStrategy.getPlayerChannelId());
        }
        params.put(KEY_SDK_PACKAGE, packageName);

        if (!TextUtils.isEmpty(extraInfo)) {
            params.put(KEY_EXTRA_INFO, extraInfo);
        }
        if (!TextUtils.isEmpty(getSsid())) {
            params.put(KEY_SSID, getSsid());
        }
        if (!TextUtils.isEmpty(getBSsid())) {
            params.put(KEY_BSSID, getBSsid());
        }
        if (!TextUtils.isEmpty(getRequestId())) {
            params.put(KEY_REQUEST_ID, getRequestId());
        }
        if (!TextUtils.isEmpty(getPlaySerialNum())) {
            params.put("play_serial_number", getPlaySerialNum());
        }

        // 是否为多码率重试 0：否 1：是
        params.put("retry_type", String.valueOf(mRetryType));

        // Always sends dlType here, including -1 and 0, unlike the VOD finish report.
        params.put(KEY_VIDEO_DLTYPE, Integer.toString(dlType)); // 视频下载方式 0:默认 1:MP4 2:P2P 3:HLS

        // The URL fetch time is sent only when it was set to a positive value.
        if (fetchUrlDuration > 0) {
            LogUtil.printTag("", 0, 40, TAG, "reportVV() geturl cost =" + fetchUrlDuration);
            params.put(KEY_GETVKEY_DURATION, Integer.toString((int) fetchUrlDuration));
        }
        if (!TextUtils.isEmpty(playUrl)) {
            params.put(KEY_PLAY_URL, playUrl);
        }

        int mode;
        // The only mapping here that handles MODE_EXTRA_URL explicitly. Any other unknown mode is
        // sent with its raw number.
        switch (playmode) {
            case MODE_VOD:
                mode = SERVER_MODE_VOD;
                break;
            case MODE_LIVE:
                mode = SERVER_MODE_LIVE;
                break;
            case MODE_OFFLINE:
                mode = SERVER_MODE_OFFLINE;
                break;
            case MODE_LOCAL:
                mode = SERVER_MODE_LOCAL;
                break;
            case MODE_BUSWIFI:
                mode = SERVER_MODE_BUSWIFI;
                break;
            case MODE_EXTRA_URL:
                mode = SERVER_MODE_EXTRA_URL;
                break;
            default:
                mode = playmode;
        }
        params.put(KEY_PLAY_MODE, Integer.toString(mode));
        if (!TextUtils.isEmpty(getEpisodeId())) {
            params.put(KEY_PLAYER_ID, getEpisodeId());
        }
        if (cdnId > 0) {
            params.put(KEY_CDN_ID, Integer.toString(cdnId));
        }
        if (progType > 0) {
            params.put(KEY_PROGRAM_TYPE, Integer.toString(progType));
        }
        if (!TextUtils.isEmpty(currentPlayCoverId)) {
            params.put(KEY_CURRENT_PLAY_COVER_ID, currentPlayCoverId);
        }
        // reportType goes under "report_type" and statusCode under getvinfo_errcode. Both come
        // from the caller, not from fields.
        params.put(KEY_FIRST_FRAME_OR_URL, Integer.toString(reportType));
        params.put(KEY_GETVINFO_ERRCODE, Integer.toString(statusCode));
        params.put(KEY_AD_REPORT_STATUS, Integer.toString(adReportStatus));
        params.put(KEY_PLAY_STATUS, Integer.toString(playStatus)); // 播放状态
        int isVipInt = 0;
        if (isVip()) {
            isVipInt = 1;
        }
        params.put(KEY_IS_VIP, String.valueOf(isVipInt));
        // Both branches put the same value and differ only in the log text.
        if (playerType == TENCENT_PLAYER) {
            LogUtil.printTag(Utils.FILE_NAME(), Utils.LINE_NO(), 40, TAG, "播放器类型=2(自研播放器)");
            params.put(KEY_PLAYER_TYPE, Integer.toString(playerType));
        } else {
            LogUtil.printTag(Utils.FILE_NAME(), Utils.LINE_NO(), 40, TAG, "播放器类型=1(系统播放器)");
            params.put(KEY_PLAYER_TYPE, Integer.toString(playerType));
        }

        params.put(KEY_SERIAL_NUM, Integer.toString(serialNO)); // 传递过来的上报序号
        params.put(KEY_NETWORK_TYPE, Integer.toString(networkType));
        // Partner values are copied only when the caller gives a map, and each key is copied only
        // when present, e.g. "channelid" goes out as th3_client_id.
        if (extraParamsMap != null) { // 第三方合作的额外数据
            if (extraParamsMap.get("channelid") != null) {
                params.put(KEY_EXTERN_CHANNEL_ID, extraParamsMap.get("channelid"));
            }
            if (extraParamsMap.get("networkid") != null) {
                params.put(KEY_EXTERN_NETWORK_ID, extraParamsMap.get("networkid"));
            }
            if (extraParamsMap.get("deviceid") != null) {
                params.put(KEY_EXTERN_DEVICE_ID, extraParamsMap.get("deviceid"));
            }
            if (extraParamsMap.get("videoid") != null) {
                params.put(KEY_EXTERN_VIDEO_ID, extraParamsMap.get("videoid"));
            }
        }

        params.put(KEY_IS_HOT_PLAY, Integer.toString(isHotPlay));
        params.put(KEY_CMD, Integer.toString(CMD_VV)); // 上报命令

        // Posted before the pool task runs, so this post happens before net_ok is added to the
        // map.
        if (UDP_REPORT) {
            // 发数据到服务器
            sta.postHttpRequestThread(params, JniReport.REPORT_SERVER);
        }

        // params is captured by the task and gets net_ok added on the pool thread after the server
        // post.
        final Context finalContext = context;
        // 网络状态检测和MTA上报放到线程池中执行
        ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Properties proVV = new Properties();

                // Network availability is checked on the pool thread, off the caller's thread.
                boolean hasNetwork = VcSystemInfo.isNetworkAvailable(finalContext);
                params.put(KEY_HAS_NETWORK, String.valueOf(hasNetwork ? 1 : 2));
                Iterator iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();
                    if (key != null && val != null) {
                        LogUtil.printTag("", 0, 40, TAG, "reportVV() " + key + "=" + val);
                        proVV.put(key, val);
                    }
                }

                // Called after the copy loop, so here the general fields replace report entries
                // with the same key. This is the reverse of the other reports. It also reads
                // instance fields at the time the task runs.
                addGeneralPara(proVV);
                StatServiceImpl.trackCustomKVEvent(finalContext,
                        BOSS_CMD_VV, proVV, MtaOptions.getMtaSpecifInfo());
            }
        });
    }

    public long getBufferStartTime() {
        return bufferingStartTime;
    }

    public long getBufferEndTime() {
        return bufferingEndTime;
    }

    /**
     * Returns the whole-playback buffering count widened to long.
     */
    public long getTotalBufferTimes() {
        return totalBufferingNum;
    }

    public void setPlayWithDlna(int useDLNA) {
        playUsingDlna = useDLNA;
    }

    public void setDownloadedSize(int dataSize) {
        downloadedSize = dataSize;
    }

    public int getDownloadSize() {
        return downloadedSize;
    }

    /**
     * Side effect: when the flag string is not empty and the new value differs from its last
     * digit, a "-" is appended before returning true, so the caller only needs to append the
     * digit. For example, "3" checked against 4 becomes "3-" and returns true, while "3" checked
     * against 3 returns false.
     */
    private boolean isNewDefintion(int nDefintionValue) {
        boolean bIsNewDefintion = false;
        int currentDefintion = 0;

        // An empty history counts as a new definition and gets no separator, so the first flag
        // starts the string.
        if (TextUtils.isEmpty(strDefinitionFlag)) {
            bIsNewDefintion = true;
        } else {
            try {
                char[] arrDef = strDefinitionFlag.toCharArray();
                // The last character is turned back into a number by subtracting '0', which works
                // only for the single-digit flags.
                currentDefintion = arrDef[strDefinitionFlag.length() - 1] - '0';
                if (currentDefintion != nDefintionValue) {
                    // Any exception is swallowed, and the method then returns whatever was decided
                    // before the failure.
                    strDefinitionFlag = strDefinitionFlag + "-";
                    bIsNewDefintion = true;
                }
            } catch (Exception e) {
            }
        }

        return bIsNewDefintion;
    }

    /**
     * Appends the flag with no separator and no count. It records the starting definition, e.g. ""
     * plus "hd" gives "3". Unknown names are ignored.
     */
    public void setDefinition(String strDefinition) {
        if ("msd".equalsIgnoreCase(strDefinition)) {
            strDefinitionFlag = strDefinitionFlag + MSD_FLAG;
        } else if ("sd".equalsIgnoreCase(strDefinition)) {
            strDefinitionFlag = strDefinitionFlag + SD_FLAG;
        } else if ("mp4".equalsIgnoreCase(strDefinition) || "hd".equalsIgnoreCase(strDefinition)) {
            strDefinitionFlag = strDefinitionFlag + HD_FLAG;
        } else if ("shd".equalsIgnoreCase(strDefinition)) {
            strDefinitionFlag = strDefinitionFlag + SHD_FLAG;
        } else if ("fhd".equalsIgnoreCase(strDefinition)) {
            strDefinitionFlag = strDefinitionFlag + FHD_FLAG;
        }
    }

    /**
     * Records a switch only when the definition changes. For example, with history "3", "hd"
     * changes nothing, while "shd" gives "3-4" and adds one to switchDefinitionNum. Unknown names
     * are ignored.
     */
    public void switchDefinition(String strDefinition) {
        if ("msd".equalsIgnoreCase(strDefinition)) {
            // Each branch relies on isNewDefintion to add the "-" first, so the order of the two
            // calls cannot be swapped.
            if (isNewDefintion(MSD_FLAG)) {
                strDefinitionFlag = strDefinitionFlag + MSD_FLAG;
                switchDefinitionNum++;
            }
        } else if ("sd".equalsIgnoreCase(strDefinition)) {
            if (isNewDefintion(SD_FLAG)) {
                strDefinitionFlag = strDefinitionFlag + SD_FLAG;
                switchDefinitionNum++;
            }
        } else if ("mp4".equalsIgnoreCase(strDefinition) || "hd".equalsIgnoreCase(strDefinition)) {
            if (isNewDefintion(HD_FLAG)) {
                strDefinitionFlag = strDefinitionFlag + HD_FLAG;
                switchDefinitionNum++;
            }
        } else if ("shd".equalsIgnoreCase(strDefinition)) {
            if (isNewDefintion(SHD_FLAG)) {
                strDefinitionFlag = strDefinitionFlag + SHD_FLAG;
                switchDefinitionNum++;
            }
        } else if ("fhd".equalsIgnoreCase(strDefinition)) {
            if (isNewDefintion(FHD_FLAG)) {
                strDefinitionFlag = strDefinitionFlag + FHD_FLAG;
                switchDefinitionNum++;
            }
        }
    }

    public String getDefinitionFlag() {
        return strDefinitionFlag;
    }

    public int getSwitchDefinitonNum() {
        return switchDefinitionNum;
    }

    public boolean hasSdcard() {
        return hasSdcard;
    }

    public void setHasSdcard(boolean hasSdcard) {
        this.hasSdcard = hasSdcard;
    }

    public void setCurrentPlayCoverId(String currentPlayCoverId) {
        this.currentPlayCoverId = currentPlayCoverId;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getPlayerType() {
        return this.playerType;
    }

    public void setDlType(int dlType) {
        this.dlType = dlType;
    }

    public int getDlType() {
        return this.dlType;
    }

    public void setFetchPlayUrlStatusCode(int fetchPlayUrlStatusCode) {
        this.fetchPlayUrlStatusCode = fetchPlayUrlStatusCode;
    }

    public int getFetchPlayUrlStatusCode() {
        return fetchPlayUrlStatusCode;
    }

    public int getAd_IsNeedPlay() {
        return ad_IsNeedPlay;
    }

    public void setAd_IsNeedPlay(int ad_IsNeedPlay) {
        this.ad_IsNeedPlay = ad_IsNeedPlay;
    }

    public int getAd_getUrlStatus() {
        return ad_getUrlStatus;
    }

    public void setAd_getUrlStatus(int ad_getUrlStatus) {
        this.ad_getUrlStatus = ad_getUrlStatus;
    }

    public int getAd_duration() {
        return ad_duration;
    }

    public void setAd_duration(int ad_duration) {
        this.ad_duration = ad_duration;
    }

    public int getAd_playDuration() {
        return ad_playDuration;
    }

    public void setAd_playDuration(int ad_playDuration) {
        this.ad_playDuration = ad_playDuration;
    }

    public int getAd_isClickSkip() {
        return ad_isClickSkip;
    }

    public void setAd_isClickSkip(int ad_isClickSkip) {
        this.ad_isClickSkip = ad_isClickSkip;
    }

    public int getAd_isClickDetail() {
        return ad_isClickDetail;
    }

    public void setAd_isClickDetail(int ad_isClickDetail) {
        this.ad_isClickDetail = ad_isClickDetail;
    }

    public int getAd_isClickStop() {
        return ad_isClickStop;
    }

    public void setAd_isClickStop(int ad_isClickStop) {
        this.ad_isClickStop = ad_isClickStop;
    }

    public int getDownload_PrepareTime() {
        return download_PrepareTime;
    }

    public void setDownload_PrepareTime(int download_PrepareTime) {
        this.download_PrepareTime = download_PrepareTime;
    }

    public int getDownload_FirstArrivalTime() {
        return download_FirstArrivalTime;
    }

    public void setDownload_FirstArrivalTime(int download_FirstArrivalTime) {
        this.download_FirstArrivalTime = download_FirstArrivalTime;
    }

    public int getDownload_CGINetErrors() {
        return download_CGINetErrors;
    }

    public void setDownload_CGINetErrors(int download_CGINetErrors) {
        this.download_CGINetErrors = download_CGINetErrors;
    }

    public int getDownload_CGIServerErrors() {
        return download_CGIServerErrors;
    }

    public void setDownload_CGIServerErrors(int download_CGIServerErrors) {
        this.download_CGIServerErrors = download_CGIServerErrors;
    }

    public int getDownload_CGIHTTPErrors() {
        return download_CGIHTTPErrors;
    }

    public void setDownload_CGIHTTPErrors(int download_CGIHTTPErrors) {
        this.download_CGIHTTPErrors = download_CGIHTTPErrors;
    }

    public int getDownload_CDNNetErrors() {
        return download_CDNNetErrors;
    }

    public void setDownload_CDNNetErrors(int download_CDNNetErrors) {
        this.download_CDNNetErrors = download_CDNNetErrors;
    }

    public int getDownload_CDNHTTPErrors() {
        return download_CDNHTTPErrors;
    }

    public void setDownload_CDNHTTPErrors(int download_CDNHTTPErrors) {
        this.download_CDNHTTPErrors = download_CDNHTTPErrors;
    }

    public int getDownload_CDNSPeed() {
        return download_CDNSPeed;
    }

    public void setDownload_CDNSPeed(int download_CDNSPeed) {
        this.download_CDNSPeed = download_CDNSPeed;
    }

    public int getDownload_LastError() {
        return download_LastError;
    }

    public void setDownload_LastError(int download_LastError) {
        this.download_LastError = download_LastError;
    }

    public int getInner_error() {
        return playerInnerError;
    }

    public void setInner_error(int inner_error) {
        playerInnerError = inner_error;
    }

    public int getAd_PlayComplete() {
        return ad_PlayComplete;
    }

    public void setAd_PlayComplete(int ad_PlayComplete) {
        this.ad_PlayComplete = ad_PlayComplete;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public boolean isUseOmx() {
        return useOmx;
    }

    public void setUseOmx(boolean useOmx) {
        this.useOmx = useOmx;
    }

    public void setUseOmxRet(int omxRet) {
        useOmxRet = omxRet;
    }

    public int getUseOmxRet() {
        return useOmxRet;
    }

    public String getCpuName() {
        return cpuName;
    }

    public void setCpuName(String cpuName) {
        this.cpuName = cpuName;
    }

    public int getbUseMMA() {
        return bUseMMA;
    }

    public void setbUseMMA(int bUseMMA) {
        this.bUseMMA = bUseMMA;
    }

    /**
     * Read by the report methods that return early on a screenshot page. reset() sets it back to
     * false.
     */
    public boolean isScreenShotPage() {
        return isScreenShotPage;
    }

    public void setScreenShotPage(boolean isScreenShotPage) {
        this.isScreenShotPage = isScreenShotPage;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getUpc() {
        return upc;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getCKeyVersion() {
        return cKeyVersion;
    }

    public void setCKeyVersion(int value) {
        cKeyVersion = value;
    }

    public void setServerIp(String value) {
        serverIp = value;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Opens a live buffering span and sets the flag read by isLiveBufferingStatus.
     */
    public void startBufferForLive() {
        bufferStartTimeforLive = System.currentTimeMillis();
        isLiveBufferStatus = true;
    }

    /**
     * Closes a live buffering span with the same 30000 ms clamp as VOD buffering, e.g. 4200 ms
     * adds 4200 and 50000 ms adds 30000.
     */
    public void finishBufferForLive() {
        long bufferEndTimeForLive = System.currentTimeMillis();
        long currentBufferingDurationForLive = bufferEndTimeForLive - bufferStartTimeforLive;
        LogUtil.printTag("", 0, 30, TAG, "缓冲耗时finishBuffering=" + currentBufferingDurationForLive);
        if (currentBufferingDurationForLive > MAX_LOADING_TIME || currentBufferingDurationForLive < 0) {
            currentBufferingDurationForLive = MAX_LOADING_TIME;
        }
        totalbufferDurationForLive += currentBufferingDurationForLive;
        totalbufferNumForLive++;
        isLiveBufferStatus = false;
    }

    public boolean isLiveBufferingStatus() {
        return isLiveBufferStatus;
    }

    public void setFirstTryDecoderMode(int mode) {
        firstTryDecoderMode = mode;
    }

    public int getFirstTryDecoderMode() {
        return firstTryDecoderMode;
    }

    public void setLastTryDecoderMode(int mode) {
        lastTryDecoderMode = mode;
    }

    public int getLastTryDecoderMode() {
        return lastTryDecoderMode;
    }

    public void setHaStrategyReturnCode(int code) {
        haStrategyReturnCode = code;
    }

    public int getHaStrategyReturnCode() {
        return haStrategyReturnCode;
    }

    public void setPlayerHaErrorCode(int code) {
        playerHaErrorCode = code;
    }

    public int getPlayerHaErrorCode() {
        return playerHaErrorCode;
    }

    /**
     * Returns "" instead of null.
     */
    public String getSsid() {
        return TextUtils.isEmpty(ssid) ? "" : ssid;
    }

    /**
     * Null or empty input is ignored and the old value is kept. Longer values are cut to 64
     * characters, e.g. 70 characters become the first 64.
     */
    public void setSsid(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            if (ssid.length() > 64) {
                try {
                    ssid = ssid.substring(0, 64);
                } catch (Exception e) {
                    ssid = "";
                }
            }
            this.ssid = ssid;
        }
    }

    public String getBSsid() {
        return TextUtils.isEmpty(bSsid) ? "" : bSsid;
    }

    /**
     * Same rules as setSsid with a 32-character limit. The parameter name is reused for the BSSID
     * value.
     */
    public void setBSsid(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            if (ssid.length() > 32) {
                try {
                    ssid = ssid.substring(0, 32);
                } catch (Exception e) {
                    ssid = "";
                }
            }
            this.bSsid = ssid;
        }
    }

    /**
     * Stored in the public mStartPos. No report in this class sends it.
     */
    public void setStartPos(long pos) {
        mStartPos = pos;
    }

    public long getStartPos() {
        return mStartPos;
    }

    /**
     * Returns the last stored para. ReportSeekEvent does not read this field.
     */
    public SeekReportPara getSeekParam() {
        return seekReportPara;
    }

    public void setSeekParam(SeekReportPara seekReportPara) {
        this.seekReportPara = seekReportPara;
    }

    /**
     * Snapshot strings for averageCpuUsage. Both should be set before finishPlay so that the usage
     * is computed from one playback.
     */
    public void setStartSystemStat(String systemStat) {
        mStartSystemStat = systemStat;
    }

    public String getStartSystemStat() {
        return mStartSystemStat;
    }

    public void setEndSystemStat(String systemStat) {
        mEndSystemStat = systemStat;
    }

    public String getEndSystemStat() {
        return mEndSystemStat;
    }

    /**
     * Null or empty input is ignored. Longer values are cut to 1024 characters before being
     * stored.
     */
    public void setExtraInfo(String extraInfo) {
        if (!TextUtils.isEmpty(extraInfo)) {
            if (extraInfo.length() > 1024) {
                try {
                    extraInfo = extraInfo.substring(0, 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.extraInfo = extraInfo;
        }
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setPlayerLevel(int level) {
        mPlayerLevel = level;
    }

    public int getPlayerLevel() {
        return mPlayerLevel;
    }

    public void setRetryType(int retryType) {
        mRetryType = retryType;
    }

    public int getRetryType() {
        return mRetryType;
    }

    public void setProxyVersion(String proxyVersion) {
        mProxyVersion = proxyVersion;
    }

    public String getProxyVersion() {
        return mProxyVersion;
    }

    public boolean isVip() {
        return mIsVip;
    }

    public void setIsVip(boolean isVip) {
        mIsVip = isVip;
    }

    public int getPayType() {
        return mPayType;
    }

    public void setPayType(int payType) {
        mPayType = payType;
    }

    /**
     * Records the time that both enter-to-prepared measurements subtract.
     */
    public void enterPlayer() {
        mEnterPlayerTime = System.currentTimeMillis();
    }

    /**
     * Measures from enterPlayer to the pre-roll prepare and marks mIsPreAdPrepared. Because it
     * runs only while the cost is 0, the first prepare decides the value.
     */
    public void onPreAdOnPrepared() {
        // Once this sets a non-zero cost, onPrepared skips its own measurement, so the reported
        // time ends at the ad's prepare.
        if (0 == mEnter2PlayCost) { // 只在第一次prepare时计算
            mIsPreAdPrepared = 1;
            mEnter2PlayCost = System.currentTimeMillis() - mEnterPlayerTime;
            if (mEnter2PlayCost > 60000 || mEnter2PlayCost < 0) { // 超过1分钟或者为负数，都置为1分钟
                mEnter2PlayCost = 60000;
            }
        }
    }

    /**
     * Runs once from the constructor. The level is 0 when neither check is supported, 1 for
     * isDDPlusSupported only, 10 for isDolbyDSSupported only and 11 for both. The player level is
     * also read here.
     */
    private void initInvariableParams() {
        boolean dolbyDDPlusSup = PlayerStrategy.isDDPlusSupported();
        boolean dolbyDsSup = PlayerStrategy.isDolbyDSSupported();
        // 杜比音效支持检测
        if (!dolbyDsSup && !dolbyDDPlusSup) {
            mDolbyLevel = 0;
        } else if (dolbyDDPlusSup && !dolbyDsSup) {
            mDolbyLevel = 1;
        } else if (!dolbyDDPlusSup && dolbyDsSup) {
            mDolbyLevel = 10;
        } else if (dolbyDsSup && dolbyDDPlusSup) {
            mDolbyLevel = 11;
        }
        // 播放器支持等级
        setPlayerLevel(VcSystemInfo.getPlayerLevel());
    }

    private int getDolbyLevel() {
        return mDolbyLevel;
    }

    /**
     * Passes the two stored snapshots, unchanged, to VcSystemInfo.getSystemCpuUsage.
     */
    private long averageCpuUsage() {
        return VcSystemInfo.getSystemCpuUsage(mStartSystemStat, mEndSystemStat);
    }

    /**
     * Static: one timestamp for all instances, sent as "stick".
     */
    public static void appStart() {
        sAppStartTime = System.currentTimeMillis();
    }

    /**
     * Definition names. The reports in this class encode definitions as the digit flags of
     * strDefinitionFlag instead.
     */
    public enum ReportDefinition {
        MSD, SD, HD, HD540P, SHD, BD
    }

    /**
     * Values for urlMode. defaultUrl is restored by the constructor and by reset().
     */
    public enum FetchUrlMode {
        defaultUrl, switchKey, switchUrl
    }

    /**
     * Numeric platform ids, with 7 and 8 unassigned. The literal 2 that addGeneralPara sends as
     * devtype equals ANDROID_PHONE_APP.
     */
    public static class PlatformForPlayer {
        public static final int IPAD_HTML5 = 0;
        public static final int PC_FLASH = 1;
        public static final int ANDROID_PHONE_APP = 2;
        public static final int IPAD_APP = 3;
        public static final int IPHONE_APP = 4;
        public static final int ANDROID_PAD_APP = 5;
        public static final int QQLIVE_PC_CLIENT = 6;
        public static final int TV = 9;
        public static final int ANDROID_PHONE_SDK = 10;
    }
}
