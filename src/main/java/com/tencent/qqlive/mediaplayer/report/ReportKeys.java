/*
 * Holds the string keys written into report property maps, grouped by report kind in nested
 * constant-only classes: common device, app and user fields, CGI request timing and errors,
 * recommendation, on-demand and live playback process fields, and user events. Callers pick a key
 * from the group that matches the report they build. The value strings, not the constant names,
 * are what end up in a report, so two constants with the same value address the same map entry.
 */
package com.tencent.qqlive.mediaplayer.report;

public class ReportKeys {
	/**
	 * Keys for device, network, time, account and app fields that are shared across report kinds.
	 */
	public static final class common {
		public static final String COMMON_MAC = "mac";
		public static final String COMMON_IMSI = "imsi";
		public static final String COMMON_IMEI = "imei";
		public static final String COMMON_DEVTYPE = "devtype";
		public static final String COMMON_DEVICEID = "devid";
		public static final String COMMON_NETTYPE = "net_type";
		public static final String COMMON_EVENT_TIME = "event_time";
		public static final String COMMON_ACTIVATETIME = "activate_time";
		public static final String COMMON_ACTIVATETIME_JNI = "activate_time_jni";
		public static final String COMMON_CURRENT_TIME = "current_time";
		/**
		 * The start time is written under the key "stick" and its JNI variant under "stick_jni";
		 * match these exact strings, not the constant names, when reading reports.
		 */
		public static final String COMMON_STARTTIME = "stick";
		public static final String COMMON_STARTTIME_JNI = "stick_jni";
		public static final String COMMON_RESOLUTION = "rslt";
		public static final String COMMON_NETMCC = "mcc";
		public static final String COMMON_NETMNC = "mnc";
		public static final String COMMON_BIZ_TYPE = "biz_type";
		public static final String COMMON_MARKETID = "market_id";
		public static final String COMMON_SEQUENCE = "report_sequence";
		public static final String COMMON_PAY_TYPE = "pay_type";
		public static final String COMMON_DEVMODEL = "dev_model";
		public static final String COMMON_OSVER = "os_ver";
		public static final String COMMON_OSVER_INT = "os_ver_int";
		public static final String COMMON_MOBILE_NETWORK_TYPE = "mobile_network_type";
		
		public static final String COMMON_USER_IP = "user_ip";
		public static final String COMMON_QQ = "qq";
		public static final String COMMON_OPEN_ID = "openid";
		public static final String COMMON_GUID = "guid";
		public static final String COMMON_VUSER_ID = "vuserid";
		public static final String COMMON_APP_PACKAGE = "app_package";
		public static final String COMMON_APPVER = "app_ver";
		
		public static final String COMMON_PLAYER_VER = "play_ver";
		public static final String COMMON_INSTALLTIME = "install_time";
		/**
		 * COMMON_EXTRA_INFO and COMMON_EXTRAINFO both resolve to "extraInfo", so in one map a put
		 * through either constant replaces the other; player_live_process.KEY_EXTRA_INFO has the
		 * same value.
		 */
		public static final String COMMON_EXTRA_INFO = "extraInfo";
		
		public static final String COMMON_EXTRAINFO = "extraInfo";
		public static final String COMMON_PLAY_SERIAL_NUM = "play_serial_number";
		public static final String COMMON_RETRY_TYPE = "retry_type";
	}
	
	/**
	 * Keys for CGI request reports: the DURATION keys describe the timing of a request and the
	 * EXCEPTION keys describe a failed request.
	 */
	public static final class cgi {
		public static final String CGI_DURATION_START_EXIT = "action_type";
		public static final String CGI_DURATION_REQUESTURL = "req_url";
		public static final String CGI_DURATION_REQUESTIP = "svr_ip";
		public static final String CGI_DURATION_TOTALDURATION = "active_time";
		public static final String CGI_DURATION_CONNECTION_DURATION = "conn_time";
		public static final String CGI_DURATION_READDATA_DURATION = "req_duration";
		/**
		 * This constant writes the key "video_type" whatever its name says, and
		 * CGI_DURATION_TOTALDURATION writes "active_time"; a consumer of the report sees only
		 * these strings.
		 */
		public static final String CGI_DURATION_RETRYTIMES = "video_type";
		public static final String CGI_DURATION_EXTERNAL_APP = "call_type";
		public static final String CGI_DURATION_MODULEID = "module_id";
		/**
		 * The exception URL and module keys share the values "req_url" and "module_id" with their
		 * DURATION counterparts, so both name the same map entries.
		 */
		public static final String CGI_EXCEPTION_REQUESTURL = "req_url";
		public static final String CGI_EXCEPTION_MODULEID = "module_id";
		public static final String CGI_EXCEPTION_ERRORNO = "err_code";
		public static final String CGI_EXCEPTION_DESC = "exception_desc";
		
		/**
		 * Same string as common.COMMON_BIZ_TYPE.
		 */
		public static final String BIZ_TYPE = "biz_type";
	}
	
	/**
	 * Keys for recommendation reports.
	 */
	public static final class recommend {
		public static final String PAGE = "page";
		public static final String VID = "vid";
		public static final String RLIST = "rlist";
		/**
		 * UserEventReport adds this key to every user event, with the value returned by
		 * PlayerStrategy.getAdChId().
		 */
		public static final String CONFIG_ID = "config_id";
		
		public static final String RTYPE = "rtype";
	}	

	/**
	 * Keys for on-demand playback process reports; the trailing notes give each field's meaning,
	 * and several of them are marked optional.
	 */
	public static final class player_vod_process {
		public static final String KEY_BT = "bt"; // 请求类型
		public static final String KEY_STEP = "step"; // 点播步骤
		public static final String KEY_TYPE = "type"; // 不同种的failedreason号
		public static final String KEY_PLATFORM = "platform"; // 平台号
		public static final String KEY_VID = "vid"; // 视频id 
		public static final String KEY_PID = "pid"; // 视频PID
		public static final String KEY_VAL = "val"; // 错误码
		public static final String KEY_VAL1 = "val1"; // QQLive错误码, 有错误码的非零, 不用判断 type
		public static final String KEY_VAL2 = "val2"; // 扩展字段, 如播放器类型
		public static final String KEY_DEFN = "defn"; // 请求的 defn 是什么
		public static final String KEY_VT = "vt"; // 不同播放类型
		public static final String KEY_VERSION = "version"; // 播放器的版本
		public static final String KEY_UIN = "uin"; // qq号
		public static final String KEY_VURL = "vurl"; // 视频的url，UTF8格式
		public static final String KEY_IDX = "idx"; // 点播请求的CDNLevel
		public static final String KEY_PREDEFN = "predefn"; // 选择播放时的格式,有时候可能不等于请求格式
		public static final String KEY_PTAG = "ptag"; // 标记
		public static final String KEY_LATITUDE = "latitude"; // 网络信息-纬度
		public static final String KEY_LONGITUDE = "longitude"; // 网络信息-经度
		public static final String KEY_GUID = "guid"; // 手机guid
		public static final String KEY_MCC = "mcc"; // 国家代号
		public static final String KEY_MNC = "mnc"; // 移动网络号码
		public static final String KEY_NETWORK = "network"; // 网络类型
		public static final String KEY_PFVERSION = "pfversion"; // 操作系统版本号
		public static final String KEY_MDVERSION = "mdversion"; // 手机型号
		public static final String KEY_FORMAT = "vformat"; // 视频编码格式，如3gp, mp4，UTF8格式
		public static final String KEY_LEVEL = "level"; // 分辨率class号，如0=标清，1=高清，2=全高清
		public static final String KEY_PVERSION = "pversion"; // 播放器版本，UTF8格式
		/**
		 * Example: a value of 3 connections means 2 retries, because the count includes the first
		 * attempt.
		 */
		public static final String KEY_RNUM = "rnum"; // 连接次数，减掉一次就是重试次数
		public static final String KEY_CTIME = "ctime"; // 连接耗时
		public static final String KEY_PTIME = "ptime"; // 下载耗时
		public static final String KEY_CLSPEED = "clspeed"; // 下载码率
		public static final String KEY_EMSG = "emsg"; // 错误信息，UTF8格式
		public static final String KEY_RID = "rid"; // 用户匿名，可有可无，用于给CDN标记用户
		/**
		 * BossId and CheckSum are the only mixed-case keys in this group, so keep their exact case
		 * when matching them.
		 */
		public static final String KEY_BOSS_ID = "BossId"; // 连接ID，可有可无，用于定位问题
		public static final String KEY_CHECK_SUM = "CheckSum"; // 检查值，可有可无，用于定位问题
		public static final String KEY_SSTRENGTH = "sstrength"; // 信号强度，可有可无
		public static final String KEY_BI = "bi"; // 可有可无，用于定位问题
		public static final String KEY_DLTYPE = "dltype"; // 视频格式，可有可无
		public static final String KEY_AUTOFORMAT = "autoformat"; // 如果当前请求参数为AUTO，自动格式时的格式选择，可有可无
		public static final String KEY_PREFORMAT = "preformat"; // 如果当前请求参数为点播时的格式(fhd, hd, msd等)选择，可有可无
		/**
		 * Written as "openid", the same string as common.COMMON_OPEN_ID, whereas the live group
		 * uses "wx_openid".
		 */
		public static final String KEY_WX_OPENID = "openid"; // 微信openid
		public static final String KEY_TPAY = "tpay"; // tpay反馈
	}

	
	/**
	 * Keys for live playback process reports; several repeat common fields under different
	 * strings, such as "appver" against "app_ver" and "biz" against "biz_type", so live reports
	 * are not keyed like the common group.
	 */
	public static final class player_live_process {
		public static final String KEY_GUID = "guid";
		public static final String KEY_PROGID = "progid";
		public static final String KEY_CDN = "cdn";
		public static final String KEY_ERRORCODE = "errorcode";
		public static final String KEY_GETURLTIME = "geturltime";
		public static final String KEY_DOWNSPEED = "downspeed";
		public static final String KEY_MAXSPEED = "maxspeed";
		public static final String KEY_BLOCKTIME = "blocktime";
		public static final String KEY_BLOCKCOUNT = "blockcount";
		public static final String KEY_DSIP = "dsip";
		public static final String KEY_DURL = "durl";
		public static final String KEY_CNNTIME = "cnntime";
		public static final String KEY_NETTYPE = "nettype";
		public static final String KEY_PROGURL = "progurl";
		public static final String KEY_LOADING = "loadingtime";
		public static final String KEY_DEVTYPE = "devtype";
		public static final String KEY_APPVER = "appver";
		public static final String KEY_FPLAYERVER = "fplayerver"; // 播放器版本号
		public static final String KEY_PRDLENGTH = "prdlength";
		public static final String KEY_PLAYAD = "playad"; // 是否播放广告
		public static final String KEY_EXTRA_INFO = "extraInfo"; // 附加信息
		public static final String KEY_PLAYNO = "playno";
		/**
		 * The constant is named SDTFORM but the key it writes is "sdtfrom".
		 */
		public static final String KEY_SDTFORM = "sdtfrom";
		public static final String KEY_RECNNCOUNT = "recnncount";
		public static final String KEY_IQQ = "iqq";
		public static final String KEY_WX_OPEN_ID = "wx_openid";
		public static final String KEY_APP_PACKAGE = "app_package";
		public static final String KEY_BIZ_TYPE = "biz";
	}

	/**
	 * Keys for user event reports.
	 */
	public static final class userEvent {
		public static final String BANNER_STATE = "banner_state";
	}
}
