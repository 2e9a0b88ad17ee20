/*
 * Collects playback-quality metrics for one player session in a lazily created singleton and sends
 * them as key-value events through the stat service. Player lifecycle callbacks (enterPlayer,
 * finishGetVInfo, onPrepared, start, buffering, clip connect and download, seek, stop, completion,
 * error) update shared timing and state fields. Each one fills the generic val, val1, val2 and bi
 * slots with step-specific numbers, then calls vodPlayerProcessReport with a step code, which
 * copies every field into one event; canReport filters steps by media format and caps some
 * per-step counts. For play type 1, a Timer-driven path also sends periodic live reports whose
 * counters are drained on each send. init resets the session and supplies the MediaPlayerManager;
 * without it the clip connect and download callbacks do nothing.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.logic.MediaPlayerManager;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.SystemClockUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewPlayerQualityReport {
	private static final String FILE_NAME = "NewPlayerQualityReport.java";
	/**
	 * Sent as BossId in every on-demand event, alongside REPORT_CHECKSUM sent as CheckSum.
	 */
	private static final int BOSS_ID_PLAYER_QUALITY = 2626;		//boss项目编号
	private static final int REPORT_CHECKSUM = 681551751;
	/**
	 * Codes written to mNetwork by reSetNetwork and sent as network in on-demand events and as
	 * nettype in live events.
	 */
	private static final int NETWORK_TYPE_UNKNOW = 0;//网络类型
	private static final int NETWORK_TYPE_WIFI = 1;
	private static final int NETWORK_TYPE_3G = 2;
	private static final int NETWORK_TYPE_2G = 3;
	private static final int NETWORK_TYPE_GPRS = 4;
	private static final int NETWORK_TYPE_LINE = 5;
	private static final int PLATFORM_ANDROID_PHONE = 2;
	/**
	 * Threshold in milliseconds above which a load, connect or buffer is flagged as slow with val1
	 * = 1; buffer costs above it are also clamped to it before sending.
	 */
	private static final long TIME_30S = 30 * 1000;
	/**
	 * Cap checked by canReport for steps 31, 51 and 61; the check is times > 10 before the
	 * increment, so counts 0 through 10 pass and each of those steps can be sent 11 times per
	 * counter map.
	 */
	private static final int MAX_REPORT_NUM = 10;
	
	/**
	 * Event name for on-demand process reports; the periodic live reports use
	 * CMD_LIVE_PLAYER_PROCESS instead.
	 */
	private static final String CMD_VOD_PLAYER_PROCESS = "boss_cmd_player_process";	//点播
	private static final String CMD_LIVE_PLAYER_PROCESS = "boss_cmd_player_hit_tap_process";	//直播
	private static final String TAG = "NewPlayerQualityReport";	//日志tag

	// 单例
	private static NewPlayerQualityReport sInstance = null;

	/**
	 * step取值
	 */
	public static final int STEP_AFTER_FINISH_PLAY = 5; // 播放完成时上报
	public static final int STEP_AFTER_GET_URL = 4; // 请求url(getvinfo)返回时
	public static final int STEP_AFTER_FIRST_BUFFER = 30; // 首次缓冲完成
	public static final int STEP_AFTER_FIRST_CLIP_END_BUFFER = 31; // 第一个片段的缓冲结果，无论时长有没有超
	public static final int STEP_FIRST_CLIP_DOWNLOAD_FINISH = 32; // 第一个片段下载完成
	public static final int STEP_AFTER_FIRST_LOADING_AD = 7; // 广告开始播放
	public static final int STEP_ENTER_PLAYER_BEFORE_AD= 3; // 进入播放面板
	public static final int STEP_AFTER_FIRST_LOADING_2 = 70; // 上报首包速度
	public static final int STEP_CALL_ON_ERROR = 1008; //OnPlayerError
	public static final int STEP_AFTER_PREPARED_ERROR = 34; // prepared阶段出错
	public static final int STEP_START_FIRST_CLIP = 35; // 开始播放正片		
	public static final int STEP_AFTER_FIRST_BUFFER_2 = 36; // 从连接到首次缓冲完成的耗时
	public static final int STEP_NOT_FIRST_CLIP_DOWNLOAD_FINISH_52 = 52; // 非第一个片段文件下载完成
	public static final int STEP_SEEK_CLIP_DOWNLOAD_FINISH = 62; // Seek片段下载完成，注意多次Seek在同一片段会多次上报
	public static final int STEP_AFTER_SEEK_FIRST_BUFFER_66 = 66; // Seek后从连接到播放的耗时
	public static final int STEP_AFTER_SEEK_FIRST_BUFFER = 60; // Seek耗时
	public static final int STEP_AFTER_SEEK_CLIP_END_BUFFER = 61; // Seek所在clip的缓冲结果
	
	public static final int STEP_AFTER_FIRST_LOADING_1 = 6; //播放器初始化成功
	public static final int STEP_AFTER_NOT_FIRST_BUFFER_50 = 50; //第1+片段缓冲结束
	public static final int STEP_AFTER_NOT_FIRST_CLIP_END_BUFFER_51 = 51; //非第一个片段的缓冲结果，无论时长有没有超
	public static final int STEP_AFTER_NOT_FIRST_CLIP_FIRST_BUFFER_56 = 56; // 非第一个片段的第一次缓冲
	
	public static final int DOWNLOAD_TYPE_HTTP = 1;
	public static final int DOWNLOAD_TYPE_P2P = 2;
	public static final int DOWNLOAD_TYPE_HLS = 3;
	public static final int DOWNLOAD_TYPE_LOCAL_OFFLINE = 4; //下载的离线
	
	//请求类型
	public static final int REQUEST_TYPE_WHOLE_FILE_HTTP = 0; // 拉完整文件
	/**
	 * Report-side request kinds; setRequestVodType maps player request types 5 to 8 onto HLS,
	 * RANGE and P2P, and mReportRequestVodType starts at RANGE.
	 */
	public static final int REQUEST_TYPE_LOGIC_CLIP_HTTP = 1; // 分片拉取
	public static final int REQUEST_TYPE_RANGE = 2;
	public static final int REQUEST_TYPE_HLS = 3;
	public static final int REQUEST_TYPE_P2P = 4;
	
	
	/**
	 * MediaPlayer 状态
	 */
	public static final int STATE_ERROR = -1;
	/**
	 * Values held in mCurrentPlayState and mPlayTargetState; the pair decides which branch
	 * onPrepared takes and whether buffering callbacks return the state to PLAYING.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;
	public static final int STATE_BUFFERING = 6;
	
	//播放器出错原因码
	public static final int PLAYER_ERROR_CODE_PLAYER_TIME_OUT  = 1;//播放器请求超时
	public static final int PLAYER_ERROR_CODE_CONNECT_FAILED = 2;//播放器连接失败
	public static final int PLAYER_ERROR_CODE_CONNECT_REFUSED = 3;//播放器连接被拒绝
	public static final int PLAYER_ERROR_CODE_SERVER_CLOSED_CONNECTION = 4;//播放器连接被服务器关闭
	public static final int PLAYER_ERROR_CODE_SERVER_UNAVAILABLE = 5;//服务器不可用
	public static final int PLAYER_ERROR_CODE_CGI_FORE_ZORO_FORE = 6;//cgi返回的错误码为-4，-5
	public static final int PLAYER_ERROR_CODE_CGI_SECURE_ERROR = 7;//cgi返回的错误码为-2，-3
	public static final int PLAYER_ERROR_CODE_CGI_OTHER = 8;//其余错误

	/**
	 * 参数
	 */
	private String mUin; // 用户id
	private String mVid; // video id
	private int mVt; // cdn ID
	private int mType;
	private int mVal; // 上报值
	private int mBi;
	private int mBt;
	private String mVurl; // url
	private String mPid;
	private String mRid; // 流水号
	private String mVersion; // 播放器版本
	private int mClspeed; // 首包速度
	private int mMaxSpeed; // 最大下载速度
	private int mFormat; // 播放的格式
	private int mIdx;
	private int mAutoformat; // 1为自动，0为手动
	private String mCtime; // 上报时间 yyyy-MM-dd HH:mm:ss
	private int mDefn; // 清晰度 1=msd 2=sd 3=hd 4=shd 5=fhd
	private int mDltype; // 下载方式
	private String mEmsg; // 错误信息
	private String mGuid; // 用户终端id
	private int mLevel; // 会员等级
	private String mLongitude; // 经度
	private String mLatitude; // 维度
	private int mMcc; // 国家码
	private String mMdversion; // 广告sdk版本号
	private int mMnc; // 运行商代码
	private int mNetwork; // 0=unknow 1=wifi 2=3g 3=2g 4=gprs 5=line
	private String mPfversion; // 系统版本
	private String mPlatform; // 平台
	private int mPredefn; // 上次播放的清晰度
	private int mPreformat; // 上次播放格式
	private String mPtag; // 来源类型
	private int mPtime; // 开始播放时间单位millisec
	private String mPversion; // 下载组件版本
	private int mRnum; // 请求次数
	private int mSstrength; // 信号强度
	private int mTpay;
	private int mVal1; // 上报值1
	private int mVal2; // 上报值2
	private String mLiveUrl;
	private String mWxOpenId;
	
	/**
	 * Set by init and cleared by reset; while null, clip connect and download callbacks are
	 * ignored and onPrepared's ad branch sends val1 = 3.
	 */
	private MediaPlayerManager mMediaPlayerMgr = null;

	// 播放时长的开始时间与结束时间
	private long mStartTime = 0;
	private long mStopTime = 0;

	// 暂停时长统计
	private long mTatolPauseTime = 0;
	/**
	 * Start of the open pause interval, meaningful only while isPauseStatus is true; resume or
	 * stop adds the elapsed span to mTatolPauseTime.
	 */
	private long mPauseStartTime = 0;
	private boolean isPauseStatus = false;

	/**
	 * Stamped by playWithGetVinfoRet; onPrepared and onPreparedIgnoreSwitchDefinition measure
	 * first-loading time from it.
	 */
	private long mAfterFetchPlayUrlTime = 0;
	/**
	 * Zero means onPrepared has not yet done its one-time work; once it holds a non-zero cost the
	 * body of onPrepared is skipped. preADfinishPlay can also set it to 100000000, which skips
	 * that work as well.
	 */
	private long mFirstLoadingDuration = 0;
	private long mStartGetVinfoTime = 0;
	private long mFinishGetVInfoTime = 0;
	private TVK_PlayerVideoInfo mVideoInfo = null;
	private TVK_UserInfo mUserInfo = null;
	private long mAdPlayFinishTime = 0;
	/**
	 * While true, clip callbacks are counted even when the manager reports an ad playing; set by
	 * onAdFinish and cleared by start and reset.
	 */
	private boolean mIsPrepareLoad = false;
	private long mPreADAfterFetchPlayUrlTime = 0;
	private long mPreADTotalPlayTime = 0;
	private TVK_NetVideoInfo mNetVideoInfo = null;
	private LiveProgInfo mLiveProgInfo = null;
	private String mLiveDsip = "";// live ip

	public long mPreADLoadStartTime = 0;
	private final int FORMAT_SELECTION_MANUAL = 0;
	private final int FORMAT_SELECTION_AUTO = 1;

	// 清晰度标识
	private final int UNKNOWN_FLAG = 0;
	private final int MSD_FLAG = 1;
	private final int SD_FLAG = 2;
	private final int HD_FLAG = 3;
	private final int SHD_FLAG = 4;
	private final int FHD_FLAG = 5;

	private boolean mIsFirstClip = false;	//是否是首个片段
	/**
	 * -1 until the first qualifying clip callback fixes it; later clip numbers are compared with
	 * it to choose steps 31 and 32 over 51, 52 and 56.
	 */
	private int mFirstClipNo = -1;			//首个片段编号
	private int mCurrentPlayClip = -1;		//当前播放的片段
	private int mMediaFormat = 7;	//点播格式
	
	// 每个step值每个视频上报次数配置
	private HashMap<Integer, Integer> limitStepReportNumMap = null;

	/**
	 * 流水号, 首次prepared和每次seek完成后更新
	 */
	private long mLRid = 0;
	private boolean mIsPlayAd = false; // 是否播放广告
	private int mRequestVodType = 0;
	/**
	 * Sent as val2 of step 30 and set as val2 after start; stays at RANGE unless setRequestVodType
	 * receives 5, 6, 7 or 8.
	 */
	private int mReportRequestVodType = REQUEST_TYPE_RANGE;
	/**
	 * Prepared cost that is also measured during definition switches; sent once as loadingtime in
	 * the next live report and then zeroed.
	 */
	private long mFirstLoadingIgnoreSwitch = 0;
	private long mPreADToStartCost = 0;
	private boolean mPreAdDownLoadBeforeOnPrepared = false;
	/**
	 * True between seek and onSeekCompleted; buffer-end timing and the seek-clip buffer counter
	 * are skipped while it is set.
	 */
	private boolean mIsSeeking = false;
	private long mSeekBeginTime = 0;
	/**
	 * Clip that was current when the last seek completed; it starts at 0, which no accepted clip
	 * number (all above 0) matches, so steps 61 and 62 stay silent until a seek completes.
	 */
	private int mSeekClipNum = 0;
	/**
	 * Buffer starts counted on the seek clip after the seek; sent as val with step 62.
	 */
	private int mSeekClipBufferTimes = 0;
	private boolean mIsNeedPlayAd = false; //用来判断流程中是否需要播放广告
	private int preAdPlayTime = 0; //播放广告时长
	private long mPreADOnPreparedTime = 0;
	private long mPreAdfinishTime = 0;
	private long mPreLoadCost = 0;
	private long mPreAdDownloadDoneTime = 0;
	private int  mPreAdDownloadDoneTimeToAdPlayFinish = 0;
	private boolean mIsFirstStartBuffering = true; //首次缓冲,用于计算每次缓冲时间
	private long mStartBufferingTime = 0;			//开始缓冲时间
	private HashMap<Integer,Integer> mClipBufferTimesMap;	//每个Clip缓冲次数
	private long mPeriodBufferTimesForLive = 0;			//直播播放过程中缓冲次数
	private long mPeriodBufferDurationForLive = 0;		//直播播放过程中缓冲时长
	/**
	 * Last clip number and speed seen by onCurrentPlayClipDownLoadFinish; a call repeating both
	 * exactly is dropped.
	 */
	private int mLastDownLoadClipNo = -1;
	private int mLastDownLoadClipVelocity = -1;
	
	private boolean mCurrentPlayClipConnectOk = false;	//当前片段是否连接成功
	private long mConnectTime = 0;	//记录连接时间用于计算seek耗时和clip播放耗时

	//直播上报开关
	private static final int LIVE_REPORT_NO_INIT = 0;
	/**
	 * Sampling decision made once per session and restored to NO_INIT by reset; NO_INIT and ALLOW
	 * both let live reports through, only FORBID blocks them.
	 */
	private static final int LIVE_REPORT_ALLOW = 1;
	private static final int LIVE_REPORT_FORBID = 2;

	/**
	 * One minute in milliseconds, used both as the first delay and as the repeat interval of the
	 * live timer.
	 */
	private static long LIVE_REPORT_PERIOD = 1 * 60 * 1000; 
	
	/**
	 * Created on demand by startPeriodLiveProcessReport and cancelled and nulled by
	 * destroyPeriodLiveProcessReport, which runs before every restart and before the final live
	 * report.
	 */
	private Timer mLiveProcessReportTimer = null;
	/**
	 * Measures the span each live report covers (prdlength); it is restarted after every live
	 * send.
	 */
	private SystemClockUtil mLiveClock = null;
	private long mPrdlength = 0;	
	private int mAllowLiveProcessReport = LIVE_REPORT_NO_INIT;

	private long mFetchUrlCost = 0;
	/**
	 * Index of the live URL last connected, -1 meaning the primary URL; retryConnect compares the
	 * new index with it to count same-address retries.
	 */
	private int mLastLiveUrlIndex = -1;
	private int mRetryConnectTimes = 0;
	private int mLastErrCode = 0;
	private String mLivePlayUrl = "";
	private int mCnnTime = 0;
	/**
	 * Lets setCnnTime keep only the first connect time; reset clears it, so after a live report
	 * zeroes mCnnTime later live reports send 0 until the next session.
	 */
	private boolean mIsCnnTimeSet = false;
	private String mCdn = "";
	private String mLiveSdtFrom = "";
	/**
	 * Sent as retry_type in both on-demand and live events by addCommonReportInfo.
	 */
	private int mRetryType = 0;
	/**
	 * Set by enterPlayer; while true, step 3, the getvinfo start stamp, the getvinfo report and
	 * first-clip detection are skipped.
	 */
	private boolean mIsSwitchDef = false;

	/**
	 * 构造函数
	 */
	private NewPlayerQualityReport(Context context) {
		/**
		 * 对参数进行初始化
		 */
		mVid = "";
		mVt = 0;
		mType = 0;
		mVal = 0;
		mBi = 0;
		mBt = 0;
		mVurl = "";
		mPid = "";
		mRid = "";
		mVersion = "";
		mClspeed = 0;
		mMaxSpeed = 0;
		mFormat = 0;
		mIdx = 0;
		mAutoformat = 0;
		mCtime = "";
		mDefn = 0;
		mDltype = 0;
		mEmsg = "";
		mGuid = "";
		mLevel = 0;
		mLongitude = "";
		mLatitude = "";
		mMcc = 0;
		mMdversion = "";
		mMnc = 0;
		mNetwork = 0;
		mPfversion = "";
		mPlatform = "";
		mPredefn = 0;
		mPreformat = 0;
		mPtag = "";
		mPtime = 0;
		mPversion = "";
		mRnum = 0;
		mSstrength = 0;
		mTpay = 0;
		mVal1 = 0;
		mVal2 = 0;
		mLiveUrl = "";
		mWxOpenId = "";

		// Platform, MCC, MNC, ad SDK version and OS release are read once here; reset does not
		// touch them, so they carry across sessions.
		initInvariableParams();
		mLiveClock = new SystemClockUtil();
	}

	/**
	 * Starts a session: reset clears per-session fields and nulls both maps and the manager, so
	 * the maps are recreated and the manager stored only after it.
	 */
	public void init(MediaPlayerManager mediaPlayerMgr) {
		reset();

		mClipBufferTimesMap = new HashMap<>();
		initLimitStepReportNum();
		mMediaPlayerMgr = mediaPlayerMgr;
	}
	
	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static synchronized NewPlayerQualityReport getInstance() {
		// Synchronized on the class so concurrent first calls build a single instance.
		if (null == sInstance) {
			sInstance = new NewPlayerQualityReport(
					TencentVideo.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Same as getInstance but builds with the given context when it is non-null; a null context
	 * delegates to getInstance, which re-enters the same class lock.
	 */
	public static synchronized NewPlayerQualityReport getInsgtance(Context context) {
		if (null == sInstance) {
			if (null == context)
				return getInstance();
			sInstance = new NewPlayerQualityReport(context);
		}
		return sInstance;
	}

	/**
	 * Sends one on-demand event for step after three filters: the global switch, the play type and
	 * canReport. It refreshes time and network fields, then copies the common required values and
	 * every current field into a new property set. The val, val1, val2 and bi values are whatever
	 * the caller set just before, so callers set them first.
	 */
	public void vodPlayerProcessReport(int step) {
		long startTime, endTime;
		startTime = System.currentTimeMillis();
		
		// Checked before canReport so a disabled config does not consume any per-step quota.
		if (!MediaPlayerConfig.PlayerConfig.is_allow_new_report) {
			return;
		}
		
		// 只上报播放类型为2和3的视频
		if (null != mVideoInfo
				&& 2 != mVideoInfo.getPlayType()
				&& 3 != mVideoInfo.getPlayType())
		{

			return;
		}
		
		// canReport increments the step's counter, so it runs after the cheaper filters that
		// return without counting.
		if (!canReport(step)) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[vodPlayerProcessReport] canReport return");
			return;
		}

		// Refreshes ctime, download component version, signal strength and network right before
		// the fields are copied.
		InitMutableSystemParmas();

		ReportProperties requiredValue = CommonReport.getRequiredReportValue();
		// Seeded with the common required values from CommonReport; the per-event keys are added
		// on top.
		ReportProperties params = new ReportProperties(requiredValue.getProperties());
		// 此处是固定值
		params.put("BossId", BOSS_ID_PLAYER_QUALITY);
		// 此处是固定值
		params.put("CheckSum", REPORT_CHECKSUM);
		// 可变数据
		params.put("uin", getUin());
		params.put("autoformat", getAutoformat());
		params.put("bi", getBi());
		params.put("bt", getBt());
		params.put("clspeed", getClspeed());
		params.put("ctime", getCtime());
		params.put("defn", getDefn());
		params.put("dltype", getDltype());
		params.put("emsg", getEmsg());
		params.put("vformat", getFormat());
		// getGuid, getVersion and getVurl re-read their sources on each call, so these keys
		// reflect the moment of sending.
		params.put("guid", getGuid());
		params.put("idx", getIdx());
		params.put("level", getLevel());
		params.put("longitude", getLongitude());
		params.put("latitude", getLatitude());
		params.put("mcc", getMcc());
		params.put("mdversion", getMdversion());
		params.put("mnc", getMnc());
		params.put("network", getNetwork());
		params.put("pfversion", getPfversion());
		params.put("pid", getPid());
		params.put("platform", getPlatform());
		params.put("predefn", getPredefn());
		params.put("preformat", getPreformat());
		params.put("ptag", getPtag());
		params.put("ptime", getPtime());
		params.put("pversion", getPversion());
		params.put("rid", getRid());
		params.put("rnum", getRnum());
		params.put("sstrength", getSstrenth());
		params.put("step", step);
		params.put("tpay", getTpay());
		params.put("type", getType());
		params.put("val", getVal());
		params.put("val1", getVal1());
		params.put("val2", getVal2());
		params.put("version", getVersion());
		params.put("vid", getVid());
		params.put("vt", getVt());
		params.put("vurl", getVurl());
		params.put("openid", mWxOpenId);

		// Adds retry_type and every entry of the global report-info map whose key and value are
		// both non-null.
		addCommonReportInfo(params);
		LogUtil.printTag(FILE_NAME, 0, 30, TAG, "播放流水上报: step = " + step
				+ "; vodPlayerProcessReport parmas: " + params);

		Properties p = params.getProperties();
		// Delivered as a custom key-value event under the on-demand command name.
		StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), CMD_VOD_PLAYER_PROCESS, p, MtaOptions.getMtaSpecifInfo());
		
		endTime = System.currentTimeMillis();
		LogUtil.printTag(FILE_NAME, 0, 30, TAG, "report cost = " + (endTime-startTime));
	}

	/**
	 * 变量赋值操作
	 */
	public void setUin(String mUin) {
		this.mUin = mUin;
	}

	public String getUin() {
		return this.mUin;
	}

	public void setVid(String mVid) {
		this.mVid = mVid;
	}

	public String getVid() {
		return this.mVid;
	}

	public void setAutoformat(int mAutoformat) {
		this.mAutoformat = mAutoformat;
	}

	public int getAutoformat() {
		return this.mAutoformat;
	}

	public void setBi(int mBi) {
		this.mBi = mBi;
	}

	public int getBi() {
		return this.mBi;
	}

	public void setBt(int mBt) {
		this.mBt = mBt;
	}

	public int getBt() {
		return this.mBt;
	}

	public void setClspeed(int mClspeed) {
		this.mClspeed = mClspeed;
	}

	public int getClspeed() {
		return this.mClspeed;
	}
	
	public void setMaxSpeed(int maxSpeed) {
		// Keeps a running maximum: a lower speed is ignored, and reset does not clear it, so the
		// value carries across sessions.
		if(maxSpeed > mMaxSpeed) {
			mMaxSpeed = maxSpeed;
		}
	}
	
	public int getMaxSpeed() {
		return mMaxSpeed;
	}

	public void setCtime(String mCtime) {
		this.mCtime = mCtime;
	}

	public String getCtime() {
		return this.mCtime;
	}

	public void setDefn(int mDefn) {
		this.mDefn = mDefn;
	}

	public int getDefn() {
		return this.mDefn;
	}

	public void setDltype(int mDltype) {
		this.mDltype = mDltype;
	}

	public int getDltype() {
		return this.mDltype;
	}

	public void setEmsg(String mEmsg) {
		this.mEmsg = mEmsg;
	}

	public String getEmsg() {
		return this.mEmsg;
	}

	public void setFormat(int mFormat) {
		this.mFormat = mFormat;
	}

	public int getFormat() {
		return this.mFormat;
	}

	public void setGuid(String mGuid) {
		this.mGuid = mGuid;
	}

	public String getGuid() {
		// Overwrites mGuid from the global guid on every read, so a value stored by setGuid is
		// replaced at report time.
		this.mGuid = TencentVideo.getStaGuid();
		return this.mGuid;
	}

	public void setIdx(int mIdx) {
		this.mIdx = mIdx;
	}

	public int getIdx() {
		return this.mIdx;
	}

	public void setLevel(int mLevel) {
		this.mLevel = mLevel;
	}

	public int getLevel() {
		return this.mLevel;
	}

	public void setLongitude(String mLongitude) {
		this.mLongitude = mLongitude;
	}

	public String getLongitude() {
		return this.mLongitude;
	}

	public void setLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}

	public String getLatitude() {
		return this.mLatitude;
	}

	public void setMcc(int mMcc) {
		this.mMcc = mMcc;
	}

	public int getMcc() {
		return this.mMcc;
	}

	public void setMdversion(String mMdversion) {
		this.mMdversion = mMdversion;
	}

	public String getMdversion() {
		return this.mMdversion;
	}

	public void setMnc(int mMnc) {
		this.mMnc = mMnc;
	}

	public int getMnc() {
		return this.mMnc;
	}

	public void setNetwork(int mNetwork) {
		this.mNetwork = mNetwork;
	}

	public int getNetwork() {
		return this.mNetwork;
	}

	public void setPfversion(String mPfversion) {
		this.mPfversion = mPfversion;
	}

	public String getPfversion() {
		return this.mPfversion;
	}

	public void setPid(String mPid) {
		this.mPid = mPid;
	}

	public String getPid() {
		return this.mPid;
	}

	public void setPlatform(String mPlatform) {
		this.mPlatform = mPlatform;
	}

	public String getPlatform() {
		return this.mPlatform;
	}

	public void setPredefn(int mPredefn) {
		this.mPredefn = mPredefn;
	}

	public int getPredefn() {
		return this.mPredefn;
	}

	public void setPreformat(int mPreformat) {
		this.mPreformat = mPreformat;
	}

	public int getPreformat() {
		return this.mPreformat;
	}

	public void setPtag(String mPtag) {
		this.mPtag = mPtag;
	}

	public String getPtag() {
		return this.mPtag;
	}

	public void setPtime(int mPtime) {
		this.mPtime = mPtime;
	}

	public int getPtime() {
		return this.mPtime;
	}

	public void setPversion(String mPversion) {
		this.mPversion = mPversion;
	}

	public String getPversion() {
		return this.mPversion;
	}

	public void setRid(String mRid) {
		this.mRid = mRid;
	}

	public String getRid() {
		return this.mRid;
	}

	public void setRnum(int mRnum) {
		this.mRnum = mRnum;
	}

	public int getRnum() {
		return this.mRnum;
	}

	public void setSstrenth(int mSstrength) {
		this.mSstrength = mSstrength;
	}

	public int getSstrenth() {
		return this.mSstrength;
	}

	public void setTpay(int mTpay) {
		this.mTpay = mTpay;
	}

	public int getTpay() {
		return this.mTpay;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getType() {
		return this.mType;
	}

	public void setVal(int mVal) {
		this.mVal = mVal;
	}

	public int getVal() {
		return this.mVal;
	}

	public void setVal1(int mVal1) {
		this.mVal1 = mVal1;
	}

	public int getVal1() {
		return this.mVal1;
	}

	public void setVal2(int mVal2) {
		this.mVal2 = mVal2;
	}

	public int getVal2() {
		return this.mVal2;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getVersion() {
		// Like getGuid, the stored value is replaced by the current player version on every read.
		this.mVersion = PlayerStrategy.getPlayerVersion();
		return this.mVersion;
	}

	public void setVt(int mVt) {
		this.mVt = mVt;
	}

	public int getVt() {
		return this.mVt;
	}

	public void setVurl(String mVurl) {
		this.mVurl = mVurl;
	}

	public String getVurl() {
		// The current play URL from the proxy facade wins when non-empty; otherwise the last
		// stored URL is returned.
		String big = FacadeFactory.getCurrentPlayURL();
		if (null != big && !TextUtils.isEmpty(big)) {
			this.mVurl = big;
		}
		return this.mVurl;
	}

	public void setLiveUrl(String mLiveUrl) {
		this.mLiveUrl = mLiveUrl;
	}

	public String getLiveUrl() {
		return this.mLiveUrl;
	}
	
	public void setRetryType(int type) {
		this.mRetryType = type;
	}
	
	public int getRetryType() {
		return this.mRetryType;
	}

	/**
	 * Returns per-session fields, counters, clip tracking, state pair and the manager reference to
	 * their defaults. Fields set once in the constructor, and others such as mPid, mGuid,
	 * mMaxSpeed, mVideoInfo and the live URL, CDN and sdtfrom values, keep their values.
	 */
	public void reset() {

		mUin = "";
		mVid = "";
		mVt = 0;
		mType = 0;
		mVal = 0;
		mBi = 0;
		mBt = 0;
		mVurl = "";
		mRid = "";
		mVersion = "";
		mClspeed = 0;
		mFormat = 0;
		mIdx = 0;
		mAutoformat = 0;
		mCtime = "";
		mDefn = 0;
		mDltype = 0;
		mEmsg = "";
		mLevel = 0;
		mLongitude = "";
		mLatitude = "";
		mNetwork = 0;
		mPredefn = 0;
		mPreformat = 0;
		mPtag = "";
		mPtime = 0;
		mPversion = "";
		mRnum = 0;
		mSstrength = 0;
		mTpay = 0;
		mVal1 = 0;
		mVal2 = 0;
		mLiveProgInfo = null;
		mLiveDsip = "";

		mStartTime = 0;
		mStopTime = 0;

		mTatolPauseTime = 0;
		mPauseStartTime = 0;
		isPauseStatus = false;
		
		mSeekClipBufferTimes = 0;
		mSeekClipNum = 0;
		
		mLRid = 0;
		mRid = "";
		
		mIsFirstClip = false;
		
		mWxOpenId = "";
		
		// Nulled here; init recreates it, and the buffering and download paths recreate it lazily
		// if reset runs alone.
		if (mClipBufferTimesMap != null) {
			mClipBufferTimesMap.clear();
			mClipBufferTimesMap = null;
		}
		
		// canReport recreates this map lazily, so all step counters restart from 0 after reset.
		if (limitStepReportNumMap != null) {
			limitStepReportNumMap.clear();
			limitStepReportNumMap = null;
		}
		
		mPreLoadCost = 0;
		mPreADToStartCost = 0;
		mPreAdDownLoadBeforeOnPrepared = false;
		mAdPlayFinishTime = 0;
		mIsPrepareLoad = false;
		mPreADTotalPlayTime = 0;
		mFirstLoadingDuration = 0;
		
		mCurrentPlayState = STATE_IDLE;
		mPlayTargetState = STATE_IDLE;
		mMediaPlayerMgr = null;
		
		mConnectTime = 0;
		
		mLastDownLoadClipNo = -1;
		mLastDownLoadClipVelocity = -1;
		mCurrentPlayClip = -1;
		
		mLastLiveUrlIndex = -1;
		mLastErrCode = 0;
		mAllowLiveProcessReport = LIVE_REPORT_NO_INIT;
		
		mIsCnnTimeSet = false;
		mRetryType = 0;
	}
	
	/*
	 * (brief 点播的格式)
	 * @param
	 * @return
	 */
	public void setVodFormat(int format){
		// Formats 5 and 6 make canReport drop steps 50, 51, 52 and 56; the default is 7.
		mMediaFormat = format;
	}
	
	public int getVodFormat(){
		return mMediaFormat;
	}
	
	/*
	 * (brief 点播的总播放时长)
	 * @param
	 * @return
	 */
	public int getTotalPlayTime() {
		int playTime = 0;
		// Zero when start has not run in this session.
		if (mStartTime <= 0) {
			playTime = 0;
		} else {
			// Whole seconds from start to the last stop stamp, e.g. start at 10000 ms and stop at
			// 75500 ms gives 65500 / 1000 = 65.
			playTime = (int) (mStopTime - mStartTime) / 1000;
		}

		return playTime;
	}

	/*
	 * (brief 点播的真实播放时长剔除了暂停的时间)
	 * @param
	 * @return
	 */
	public int getRealPlayTime() {
		int realPlayTime = 0;
		if (getTotalPlayTime() <= 0) {
			realPlayTime = 0;
		} else {
			// Subtracts whole paused seconds: 65 s total with 12500 ms paused gives 65 - 12 = 53.
			realPlayTime = (int) (getTotalPlayTime() - mTatolPauseTime / 1000);
		}

		return realPlayTime;
	}
	
	/**
	 * 首次缓冲完成时长
	 */
	public int getFistLoadingCost() {
		return (int) this.mFirstLoadingDuration;
	}
	
	/**
	 * 视频时长
	 */
	private int mDuration;
	public void setDuration(int duration) {
		this.mDuration = duration;
	}
	public int getDuration() {
		return this.mDuration;
	}
	
	public int getPreADToStartCost() {
		return (int) this.mPreADToStartCost;
	}
	
	public int getPreLoadCost() {
		return (int) this.mPreLoadCost;
	}
	
	public int getReportRequestVodType() {
		return this.mReportRequestVodType;
	}
	/**
	 * 当获取到视频信息时调用
	 */
	public void setNetVInfo(TVK_NetVideoInfo videoInfo) {
		mNetVideoInfo = videoInfo;
	}

	/**
	 * 设置直播节目信息,并在后台解析播放地址的ip、cdn、sdtfrom和节目id
	 * 
	 * @param liveProgInfo
	 */
	public void setLiveProgInfo(final LiveProgInfo liveProgInfo) {
		// Resets to the primary URL index before anything else, so a following retryConnect with a
		// negative index counts as a same-address retry.
		mLastLiveUrlIndex = -1;
		if (null != liveProgInfo) {
			mLiveProgInfo = liveProgInfo;
			mLivePlayUrl = mLiveProgInfo.getPlayUrl();
			
			// Host-to-IP resolution and URL parsing run on the shared thread pool, so reports sent
			// before the task finishes carry the previous dsip, cdn, sdtfrom and vid.
			ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				
				@Override
				public void run() {
						if(!TextUtils.isEmpty(mLivePlayUrl)){
							mLiveDsip = HttpUtils.changeDomainToIp(mLivePlayUrl);
							mCdn = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "cdn");
							mLiveSdtFrom = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "sdtfrom");
							try {
								// Takes the digits right before .m3u8? in the path as the program
								// id and stores it as vid, e.g. a path ending /123.m3u8?cdn=x
								// yields 123.
								Pattern p = Pattern.compile("/([0-9]+).m3u8\\?"); 
								Matcher m = p.matcher(mLivePlayUrl);	
						        if (m.find()) {
						        	setVid(m.group(1));
						        }
							} catch (Exception e) {
								LogUtil.printTag("", 0, 20, TAG, "setLiveProgInfo" + e.toString());
							}
						}
				}
			});
		}
	}

	/**
	 * 当enterPlayer播放时调用
	 * 
	 * @param userInfo
	 * @param videoInfo
	 */
	public void enterPlayer(TVK_UserInfo userInfo,
			TVK_PlayerVideoInfo videoInfo, String lastDefinition,
			long startPostionMilsec, long skipEndMilsec, boolean isSwitchDef) {
		
		// Stored first because setReportUserAndVideoInfo reads it to move the old definition into
		// predefn.
		mIsSwitchDef = isSwitchDef;
		
		// 获取上报时需要用到的各种参数
		setReportUserAndVideoInfo(userInfo, videoInfo, lastDefinition,
				startPostionMilsec, skipEndMilsec);

		// Step 3 is sent only on a real entry, not a definition switch, with val reset to 0; the
		// live clock restarts at the same moment.
		if (videoInfo != null && !mIsSwitchDef) {
			setVal(0);
			vodPlayerProcessReport(STEP_ENTER_PLAYER_BEFORE_AD);
			mLiveClock.reStart();
		}
	}
	
	/**
	 * 设置是否播放广告
	 */
	public void setIsPlayAd(boolean force) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "isPlayAd");
		mIsPlayAd = force;
	}

	public boolean isPlayAd() {
		return mIsPlayAd;
	}

	/*
	 * 广告已经完成, 非预加载时记录广告结束时间
	 */
	public void onAdFinish(boolean isPrepareLoad) {
		mIsPrepareLoad = isPrepareLoad;
		// Only a non-preload ad end is stamped; the preload flag stays set until start clears it.
		if (!isPrepareLoad) {
			mAdPlayFinishTime = System.currentTimeMillis();
		}
	}

	/**
	 * 设置点播请求类型,并转换为上报的请求类型
	 * 
	 * @param requestVodType
	 */
	public void setRequestVodType(int requestVodType) {

		mRequestVodType = requestVodType;

		// Maps player request types to report types: 6 to RANGE, 5 to HLS, 7 or 8 to P2P; any
		// other value leaves the previous report type unchanged.
		if (6 == mRequestVodType) {
			mReportRequestVodType = REQUEST_TYPE_RANGE;
		} else if (5 == mRequestVodType) {
			mReportRequestVodType = REQUEST_TYPE_HLS;
		} else if (7 == mRequestVodType || 8 == mRequestVodType) {
			mReportRequestVodType = REQUEST_TYPE_P2P;
		}

	}

	/**
	 * 调用SDK调用该方法,开始请求视频信息
	 */
	public void startGetVinfo() {
		// 保存请求videoinfo的起始时间
		if (null != mVideoInfo && !mIsSwitchDef) {
			// Not stamped during a definition switch, so start keeps measuring preload cost from
			// the original request.
			mStartGetVinfoTime = System.currentTimeMillis();
		}
	}

	/**
	 * 调用SDK调用该方法,当获取到视频信息后
	 */
	public void finishGetVInfo(int retCode,IGetvinfoResult data) {

		if(null != mVideoInfo && mIsSwitchDef){
			// 切换清晰度时不上报
			return;
		}
		
		mFinishGetVInfoTime = System.currentTimeMillis();

		// val1 encodes the result: 0 for a non-zero return code, 2 for a zero code with no data, 1
		// for success, in which case the CDN id from the result becomes vt with 0 as the fallback
		// passed to optInt.
		if (retCode != 0) {
			setVal1(0);

		} else if (null == data) {
			setVal1(2); // 获取videoinfo失败
		} else {
			setVal1(1); // 成功
			// 获取url成功,更新cdnid
			int cdnid = Utils.optInt(data.getCDNID(), 0);
			setVt(cdnid);
		}
		
		if (3 == mVideoInfo.getPlayType()
			|| 4 == mVideoInfo.getPlayType()) {
					setVal(3);
		}
			setVal(1);
			setVal2(1);
	
			// bi is 2 when ads are enabled globally, no switch is in progress and the video is not
			// a screenshot page; otherwise 1.
			if (PlayerStrategy.IS_USE_AD && !mIsSwitchDef && !mVideoInfo.isScreenShotPage()) {
				setBi(2);
			}else{
				setBi(1);
			}
			
			vodPlayerProcessReport(STEP_AFTER_GET_URL);

	}
	
	/**
	 * 当获取到视频信息后,请求成功,准备开始播放
	 */
	public void playWithGetVinfoRet() {
		// Stamps the start of first loading and sets the state pair to PREPARING with target
		// PREPARED, the condition onPrepared and onPreparedIgnoreSwitchDefinition look for.
		mAfterFetchPlayUrlTime = System.currentTimeMillis();
	
        LogUtil.printTag("", 0, 40, TAG, "[playWithGetVinfoRet]");
		mCurrentPlayState = STATE_PREPARING;
		mPlayTargetState = STATE_PREPARED;
	}

	/**
	 * 记录不区分切换清晰度的首次加载耗时
	 */
	public void onPreparedIgnoreSwitchDefinition() {
		long now =  System.currentTimeMillis();
		// Measured on every prepare with that state pair, including definition switches, unlike
		// mFirstLoadingDuration which is set once per session.
		if(STATE_PREPARING == mCurrentPlayState && STATE_PREPARED == mPlayTargetState) {
			mFirstLoadingIgnoreSwitch = now - mAfterFetchPlayUrlTime;	
		}
	}

	/*
	 * (brief 当播放器初始化已经完成) dwErrorCode 错误码 extra 保留字节 other 错误详情
	 * @param
	 * @return
	 */
	public void onPrepared(int model, int what, int dwErrorCode, int extra,
			String other) {
		
		LogUtil.printTag("", 0, 40, TAG, "[onPrepared] mCurrentPlayState = " + mCurrentPlayState);
		
		// The success reports run at most once per session; callOnError also routes through here
		// after setting the target to ERROR, which is how the error branch below is reached.
		if (0 == mFirstLoadingDuration) { //只有第一次prepared才处理
			// A new rid is taken on each entry into this block, even if neither branch below
			// matches.
			reNewRid();				//生成新的rid
			
			long now =  System.currentTimeMillis();
			
			if (1 == mCurrentPlayState && STATE_PREPARED == mPlayTargetState) {
				// Cost from URL fetch to prepared, e.g. fetched at 1000 ms and prepared at 3400 ms
				// gives 2400, sent as val of steps 6 and 30.
				mFirstLoadingDuration = now - mAfterFetchPlayUrlTime;
				LogUtil.printTag("", 0, 30, TAG, "首次缓冲时长mFirstLoadingDuration=" + mFirstLoadingDuration );

				//广告下载完成到播放完成这一个阶段耗时
				mPreAdDownloadDoneTimeToAdPlayFinish = (int) (getADPlayTime() - getAdDownloadDoneTime());
				setVal((int) mFirstLoadingDuration);
				
				// Step 6 is sent only for play types other than 3 and 4; val1 gives the ad
				// situation: 1 no ad, 2 ad still playing at prepare time (ad download done first),
				// 3 ad expected but not playing or no manager.
				if(null != mVideoInfo 
						&& 3 != mVideoInfo.getPlayType()
						&& 4 != mVideoInfo.getPlayType()){
					
					setVal1(0);
					if (isPlayAd()) {
						if (null != mMediaPlayerMgr && mMediaPlayerMgr.isPlayingAD()) {
							setVal1(2);
							// 广告已下完
							mPreAdDownLoadBeforeOnPrepared = true;
						} else {
							setVal1(3);
						}

					} else{
						setVal1(1);
					}
					
					setBi(getAdDownloadDoneToAdPlayFinish());
					
					vodPlayerProcessReport(STEP_AFTER_FIRST_LOADING_1);
				}
					
				// val1 of step 30 flags a first load over 30 s; val2 carries the report request
				// type.
				if (mFirstLoadingDuration > TIME_30S) {
					setVal1(1); // 大于30秒
				} else {
					setVal1(0); // 默认
				}
				
				setVal2(getReportRequestVodType());

				vodPlayerProcessReport(STEP_AFTER_FIRST_BUFFER);
				
				// Step 36 measures from the last clip connect, e.g. connect at 2000 ms and
				// prepared at 3400 ms gives 1400; with no connect seen yet, mConnectTime is 0 and
				// the difference is the whole clock value.
				long costTime = now - mConnectTime;
				setVal((int)costTime);

				// A connect-to-prepared time over 30 s marks the clip connect as not ok, which
				// makes val1 read 1.
				if(costTime > TIME_30S || -1 == mCurrentPlayState){
					setCurrentPlayClipConnectOk(false);
				}
				
				setVal1(getCurrentPlayClipConnectOk());
				
				vodPlayerProcessReport(STEP_AFTER_FIRST_BUFFER_2);
				
				// The state pair now waits for start to move it to PLAYING.
				mCurrentPlayState = STATE_PREPARED;
				mPlayTargetState = STATE_PLAYING;
			} else if(STATE_PREPARED == mCurrentPlayState && STATE_ERROR == mPlayTargetState){
				setVal((int) mFirstLoadingDuration);
				setVal1(1);
				vodPlayerProcessReport(STEP_AFTER_FIRST_BUFFER);
				
				setVal(what);
				vodPlayerProcessReport(STEP_AFTER_PREPARED_ERROR);
			} 

		}

	}

	/**
	 * 播放
	 */
	public void start() {

		// Start of the play-time window used by getTotalPlayTime; mStopTime closes it in stop,
		// completion or error.
		mStartTime = System.currentTimeMillis();

		/**
		 * 真正播放开始的时间
		 */
		mCurrentPlayState = STATE_PLAYING;
		mPlayTargetState = STATE_PLAYING;
		
		// Clears the preload flag, so clip callbacks stop counting while an ad is reported as
		// playing.
		mIsPrepareLoad = false;
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "start");
		if (isPlayAd()) {
			// If the ad finished downloading before prepare, preload cost runs from the getvinfo
			// request to ad download done and no gap is charged; otherwise it runs to ad finish
			// and the gap to start is sent, e.g. request at 0, ad finish at 15000, start at 15800
			// gives val 800 and val1 15000.
			if (mPreAdDownLoadBeforeOnPrepared) {
				mPreADToStartCost = 0;
				mPreLoadCost = getAdDownloadDoneTime() - mStartGetVinfoTime;
			} else {
				mPreADToStartCost = (mStartTime - mPreAdfinishTime);
				mPreLoadCost = (mPreAdfinishTime - mStartGetVinfoTime);
			}
		} else {
			// 没广告,广告相关数据都为0
			mPreLoadCost = 0;
			mPreADToStartCost = 0;
		}

		setVal(getPreADToStartCost());
		setVal1(getPreLoadCost());
		setVal2(getADPlayTime() / 1000); //广告播放时长
		vodPlayerProcessReport(STEP_START_FIRST_CLIP);
		
		// 首包
		setVal(getClspeed());
		vodPlayerProcessReport(STEP_AFTER_FIRST_LOADING_2);
		
		// Set after the last send here, so it applies to whichever step is sent next.
		setVal2(getReportRequestVodType());
		// Does nothing unless the video's play type is 1.
		startLiveProcessReport();
	}

	/*
	 * (brief 暂停播放器)
	 * @param
	 * @return
	 */
	public void pause() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "pause");
		// Only the first pause while playing opens an interval; a repeated pause, or a pause while
		// buffering, is ignored.
		if (STATE_PLAYING == getPlayState() && !isPauseStatus) {
			isPauseStatus = true;
			mPauseStartTime = System.currentTimeMillis();
		}
	}

	/*
	 * (brief 跳转)
	 * @param
	 * @return
	 */
	public void seek() {
		// Only marks the seek; rid renewal, costs and the seek clip are settled in
		// onSeekCompleted.
		mIsSeeking = true;
		mSeekBeginTime = System.currentTimeMillis();
	}

	/*
	 * (brief 跳转完成)
	 * @param
	 * @return
	 */
	public void onSeekCompleted() {
		// Acts once per seek, which lets stop and callOnError call it unconditionally to flush a
		// seek still in progress.
		if (mIsSeeking) {
			reNewRid();	//重新生成新的rid
			mIsSeeking = false;
			// The clip current at completion becomes the seek clip for steps 61 and 62.
			mSeekClipNum = mCurrentPlayClip;
			long costTime = System.currentTimeMillis() - mSeekBeginTime;
			long connectToPlayTime = System.currentTimeMillis() - mConnectTime;
			setVal((int)connectToPlayTime);
			//根据连接时间是否超过30秒以及之前有连接错误来决定val1
			if ((1 == getCurrentPlayClipConnectOk() || connectToPlayTime > TIME_30S) 
					|| -1 == mPlayTargetState) {
				// Flagged case (connect not ok, connect-to-play over 30 s, or an error target):
				// val1 is 1 and val becomes the whole seek cost instead of the connect-to-play
				// time.
				setVal1(1);
				setVal((int)costTime);
			} else {
				setVal1(0);
			}
			vodPlayerProcessReport(STEP_AFTER_SEEK_FIRST_BUFFER_66);
			
			// Step 60 carries the seek cost, e.g. seek at 5000 ms and completion at 6200 ms gives
			// 1200.
			setVal((int)costTime);
			vodPlayerProcessReport(STEP_AFTER_SEEK_FIRST_BUFFER);
		}
	}

	/*
	 * (brief 恢复播放, 累计暂停时长)
	 * @param
	 * @return
	 */
	public void resume() {
		// Adds the open pause span once; a second resume without a new pause adds nothing.
		if (this.isPauseStatus) {
			long currentTime = System.currentTimeMillis();
			mTatolPauseTime += (currentTime - mPauseStartTime);
			this.isPauseStatus = false;
		}

	}

	/*
	 * (brief 停止播放) @param @return
	 */
	public void stop(boolean ifSwitchDefinition) {
		// The target goes idle in both cases; a definition switch skips the finish report and only
		// resets the current state.
		mPlayTargetState = STATE_IDLE;
		if(!ifSwitchDefinition){
			mStopTime = System.currentTimeMillis();
			// Closes an open pause so paused time is counted up to the stop moment before bi is
			// computed.
			if (this.isPauseStatus) {
				long currentTime = System.currentTimeMillis();
				mTatolPauseTime += (currentTime - mPauseStartTime);
				this.isPauseStatus = false;
			}
			
			// Flushes a seek still in progress before the finish report so steps 66 and 60 are
			// still sent.
			onSeekCompleted();

			setVal(getTotalPlayTime());
			setBi(getRealPlayTime());

			setVal1(2); // 外部stop
			vodPlayerProcessReport(STEP_AFTER_FINISH_PLAY);
			// Sends the final live report and cancels the live timer when the play type is 1.
			LastLiveProcessReport();
		}
		mCurrentPlayState = STATE_IDLE;
	}

	/*
	 * (brief 播放完成) @param @return
	 */
	public void onPlayCompletion() {
		mCurrentPlayState = STATE_IDLE;
		mCurrentPlayState = STATE_IDLE;
		mStopTime = System.currentTimeMillis();
		// val is the total seconds and bi the seconds excluding pauses, e.g. 65 and 53 for the
		// numbers in getRealPlayTime.
		setVal(getTotalPlayTime());
		setBi(getRealPlayTime());

		setVal1(1); // 成功结束
		vodPlayerProcessReport(STEP_AFTER_FINISH_PLAY);
		LastLiveProcessReport();
	}

	/*
	 * (brief 播放出错) @param @return
	 */
	public void callOnError(int model, int what, int dwErrorCode, int extra,
			String detail) {
		
		// Set first: onPrepared and the buffering code read the ERROR target to pick their error
		// branches and to keep the state from returning to PLAYING.
		mPlayTargetState = STATE_ERROR;
		
		setEmsg("model = " + model + ";what = " + what + ";dwErrorCode = "
				+ dwErrorCode + "; extra = " + extra + "; detailInfo = "
				+ detail);
		// Flushes any open seek, buffering and first-prepare reports before the error itself is
		// sent as step 1008 with model, what and dwErrorCode.
		onSeekCompleted();
		onPlayEndOfBuffering();
		onPrepared(model, what, dwErrorCode, extra, detail);

		setVal(model);
		setVal1(what);
		setVal2(dwErrorCode);
		vodPlayerProcessReport(STEP_CALL_ON_ERROR);

		// 播放出错,播放时长调整
		mStopTime = System.currentTimeMillis();
		setVal(getTotalPlayTime());
		setBi(getRealPlayTime());

		setVal1(3); // 播放出错
		vodPlayerProcessReport(STEP_AFTER_FINISH_PLAY);
		// Only the first error since the last live report is kept; getLivePeriodReportProperties
		// zeroes it after sending.
		if (mLastErrCode == 0) {
			mLastErrCode = what;
		}
		LastLiveProcessReport();
		mCurrentPlayState = STATE_ERROR;
	}

	/*
	 * (brief) @param @return
	 */
	private int mCurrentPlayState = 0;

	public int getPlayState() {
		return mCurrentPlayState;
	}

	/**
	 * Expected next state; STATE_ERROR here, set by callOnError, stops buffering code from
	 * resuming PLAYING and switches seek and clip reports to their flagged values.
	 */
	private int mPlayTargetState = 0;

	/*
	 * (brief广告) @param @return
	 */
	public void setNeedPlayAd(boolean isNeedPlayAd) {
		mIsNeedPlayAd = isNeedPlayAd;
	}

	public boolean isNeedPlayAD() {
		return mIsNeedPlayAd;
	}

	public void loadAD() {
		mPreADLoadStartTime = System.currentTimeMillis(); // 标记加载广告开始时间
	}

	public void preADAfterFetchPlayUrl() {
		mPreADAfterFetchPlayUrlTime = System.currentTimeMillis();
		LogUtil.printTag("", 0, 40, TAG, "loadingUrlStartTime:"
				+ mPreADAfterFetchPlayUrlTime);
	}

	public void setADPlayTime(int playTime) {
		preAdPlayTime = playTime;
	}

	public int getADPlayTime() {
		return this.preAdPlayTime;
	}

	public void preADOnprepared() {
		// Only the first ad prepare is stamped; reset does not clear this stamp.
		if (0 == mPreADOnPreparedTime) {
			mPreADOnPreparedTime = System.currentTimeMillis();
		}

	}
	public void preADStart() {
		vodPlayerProcessReport(STEP_AFTER_FIRST_LOADING_AD);
	}

	public void preADfinishPlay(int playTime) {
		// A non-zero playTime is stored as given; with 0, the time since preADAfterFetchPlayUrl is
		// measured once, while mPreADTotalPlayTime is still 0, and stored instead.
		if (0 != playTime) {
			setADPlayTime(playTime);
		} else {
			if (0 == mPreADTotalPlayTime) {
				// 只在第一次计算
				mPreADTotalPlayTime  = System.currentTimeMillis() - mPreADAfterFetchPlayUrlTime;
				LogUtil.printTag("", 0, 30, TAG, "广告播放时长mPreADTotalPlayTime =" + mPreADTotalPlayTime);
				// A negative measurement or one above 100000000 ms makes mFirstLoadingDuration
				// non-zero, which makes onPrepared skip its first-load reports.
				if (mPreADTotalPlayTime > 100000000 || mPreADTotalPlayTime < 0) {
					mFirstLoadingDuration = 100000000;// 异常
				}
				setADPlayTime((int)mPreADTotalPlayTime);
			}

		}
		
		// Ad finish stamp used by start to split the preload cost from the ad-to-start gap.
		mPreAdfinishTime = System.currentTimeMillis();
	}
	
	public void onAdDownloadDone() {
		mPreAdDownloadDoneTime = System.currentTimeMillis();
	}
	
	public long getAdDownloadDoneTime() {
		return mPreAdDownloadDoneTime;
	}

	public int getAdDownloadDoneToAdPlayFinish() {
		return mPreAdDownloadDoneTimeToAdPlayFinish;
	}

	public int getPreADTotalPlayTime() {
		return (int) mPreADTotalPlayTime;
	}

	/*
	 * 当enterPlayer播放时调用
	 */
	private void setReportUserAndVideoInfo(final TVK_UserInfo userInfo,
			TVK_PlayerVideoInfo videoInfo, String lastDefinition,
			long startPostionMilsec, long skipEndMilsec) {
		
		// Stored even when null; a null video makes vodPlayerProcessReport skip its play-type
		// filter.
		mUserInfo = userInfo;
		mVideoInfo = videoInfo;

		if (null != mUserInfo) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "userInfo.getLoginCookie isEmpty:"
					+ TextUtils.isEmpty(userInfo.getLoginCookie()));
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "userInfo.getUin:"
					+ userInfo.getUin());
			// uin comes from the login cookie's uin, then its luin, then the user info's uin
			// field; the first non-empty one wins.
			String uin = Utils.getValFromCookie(mUserInfo.getLoginCookie(),
					"uin");
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "Utils.getValFromCookie" + uin);
			if (TextUtils.isEmpty(uin)) { 
				uin = Utils.getValFromCookie(userInfo.getLoginCookie(), "luin");
				if (TextUtils.isEmpty(uin)) {
					uin = userInfo.getUin();
				}
			}

			String uinRes = uin;
			if (!TextUtils.isEmpty(uin)) {
				try {
					// Strips a leading o and the zeros after it, e.g. o0012345 becomes 12345; a
					// value without a leading o is kept as is.
					uinRes = uin.replaceFirst("^o0*", "");
				} catch (Exception e) {
					LogUtil.printTag(FILE_NAME, 0, 20, TAG, e.toString());
				}
			}
			setUin(uinRes);
			mWxOpenId = userInfo.getWx_openID();
		}

		if (null != videoInfo) {
			setVid(videoInfo.getVid());

			// During a switch the previous definition becomes predefn before the new one is
			// written below.
			if(mIsSwitchDef){
				setPredefn(getDefn());
			}

			int sourceType = videoInfo.getSourceType();
			setPtag(String.valueOf(sourceType));
		}

		// A named definition counts as manual selection; an empty one leaves defn unchanged and
		// marks the choice as automatic.
		if (!TextUtils.isEmpty(lastDefinition)) {
			setDefn(defTransformation(lastDefinition));
			// 手动选择
			setAutoformat(0);
		} else {
			// 自动选择
			setAutoformat(1);
		}
		
		// Start position in milliseconds, cast to int for the ptime field.
		setPtime((int) startPostionMilsec);

	}
	
	public void onPlayStartBuffering() {
		// Only counts from PLAYING, so buffering before start, or a second start while already
		// BUFFERING, is ignored.
		if (STATE_PLAYING == mCurrentPlayState) {
			
				// mIsFirstStartBuffering pairs start and end: cleared here and set again in
				// onPlayEndOfBuffering, so a buffer period is timed from its first start.
				if (mIsFirstStartBuffering) {
					mIsFirstStartBuffering = false;
					mStartBufferingTime = System.currentTimeMillis();
					// Buffer starts on the seek clip after the seek completed feed the count sent
					// with step 62.
					if (!mIsSeeking && mCurrentPlayClip == mSeekClipNum && mCurrentPlayClip >= 0) {
						mSeekClipBufferTimes++;
					}
				}
			
			mCurrentPlayState = STATE_BUFFERING;
		}
	}
	
	public void onPlayEndOfBuffering() {
		if (STATE_BUFFERING == mCurrentPlayState) {
			// Timing is skipped when no start was recorded or a seek is in flight; the state still
			// returns to PLAYING below unless the target is ERROR.
			if (!mIsFirstStartBuffering && !mIsSeeking) {
				long now = System.currentTimeMillis();
				mIsFirstStartBuffering = true;
				
				long costTime = now - mStartBufferingTime;
				// The live counters take the uncapped cost; only the reported val is capped at 30
				// s.
				mPeriodBufferTimesForLive++;
				mPeriodBufferDurationForLive += costTime;
				
				
				// e.g. a 42000 ms stall is reported as 30000 with val1 = 1.
				if(costTime > TIME_30S) {
					costTime = TIME_30S;	//超过30秒按30秒上报
					setVal1(1);
				} else {
					setVal1(0);
				}
				
				if (null == mClipBufferTimesMap) {
					mClipBufferTimesMap = new HashMap<>();
				}
				
				//当前片段无效时不处理
				if (mCurrentPlayClip < 0) {
					// With no valid clip, PLAYING is restored unless in error and no per-clip
					// report is sent.
					if (-1 != mPlayTargetState) {
						mCurrentPlayState = STATE_PLAYING;
					}
					return;
				}
				// Counts buffer ends per clip; the count decides between step 56 for a clip's
				// first buffer and step 51 afterwards.
				Integer times = mClipBufferTimesMap.get(mCurrentPlayClip);
				if (times == null) {
					times = 0;
				}
				mClipBufferTimesMap.put(mCurrentPlayClip, times + 1);
				
				// Buffers of the first clip go to step 31 unless in error; otherwise a clip's
				// first buffer goes to step 56 and later ones to step 51.
				if (mCurrentPlayClip == mFirstClipNo && -1 != mPlayTargetState) { //首个片段的缓冲
					setVal((int)costTime);
					vodPlayerProcessReport(STEP_AFTER_FIRST_CLIP_END_BUFFER);
				} else if (1 == mClipBufferTimesMap.get(mCurrentPlayClip)) {//非首个片段的第一次缓冲
					long connectToPlayTime = now - mConnectTime;
					if ((connectToPlayTime > TIME_30S) || (-1 == mPlayTargetState)) {
						setVal((int)connectToPlayTime);
						setVal1(1);
					} else {
						setVal(0);
					}

					setVal((int)connectToPlayTime);
					vodPlayerProcessReport(STEP_AFTER_NOT_FIRST_CLIP_FIRST_BUFFER_56);
				} else {
					setVal((int)costTime);
					vodPlayerProcessReport(STEP_AFTER_NOT_FIRST_CLIP_END_BUFFER_51);
				}
				
				// The seek clip also sends step 61 with the capped cost, in addition to the step
				// chosen above.
				if ((mCurrentPlayClip == mSeekClipNum) && (-1 != mPlayTargetState)) {
					setVal((int)costTime);
					vodPlayerProcessReport(STEP_AFTER_SEEK_CLIP_END_BUFFER);
				}
			}
			
			//出错时不再恢复播放状态
			if (-1 != mPlayTargetState) {
				mCurrentPlayState = STATE_PLAYING;
			}
		}
	}

	public void onCurrentPlayClipDownLoadFinish(int currentPlayClipNo, int velocity) {
		// Ignored until init supplies the manager.
		if (null != mMediaPlayerMgr) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[onCurrentPlayClipDownLoadFinish]" 
					+ "mMediaPlayerMgr.isPlayingAD() = " + mMediaPlayerMgr.isPlayingAD()
					+ "; currentPlayClipNo = " + currentPlayClipNo
					+ "; velocity = " + velocity);
			//过滤贴片广告的片段下载
			if ((mMediaPlayerMgr != null && !mMediaPlayerMgr.isPlayingAD() || mIsPrepareLoad)&& currentPlayClipNo > 0) {
				// Only main-content clips numbered above 0 count (no ad playing, or ad preload);
				// an exact repeat of the previous clip number and speed is dropped.
				if (mLastDownLoadClipNo == currentPlayClipNo 
					&& mLastDownLoadClipVelocity == velocity) {
					return;
				}
				mLastDownLoadClipNo = currentPlayClipNo;
				mLastDownLoadClipVelocity = velocity;
				// The first accepted clip of a fresh entry becomes the first clip; the connect
				// callbacks share this rule and definition switches never set it.
				if (null != mVideoInfo && !mIsSwitchDef && !mIsFirstClip) {
					mIsFirstClip = true;
					mFirstClipNo = currentPlayClipNo;
					LogUtil.printTag(FILE_NAME, 0, 40, TAG, "first clip Num = " + mFirstClipNo);
				}
				
				if (null == mClipBufferTimesMap) {
					mClipBufferTimesMap = new HashMap<>();
				}
				
				// val is the clip's buffer count so far and val1 its download speed; step 32 for
				// the first clip, step 52 for the others.
				if (currentPlayClipNo == mFirstClipNo) {
					Integer times = mClipBufferTimesMap.get(currentPlayClipNo);
					if (null == times) {
						times = 0;
					}
					
					setVal(times);
					setVal1(velocity);
					vodPlayerProcessReport(STEP_FIRST_CLIP_DOWNLOAD_FINISH);
				} else {
					Integer times = mClipBufferTimesMap.get(currentPlayClipNo);
					if (null == times) {
						times = 0;
					}
					
					setVal(times);
					setVal1(velocity);
					vodPlayerProcessReport(STEP_NOT_FIRST_CLIP_DOWNLOAD_FINISH_52);
				}
				
				// The seek clip also sends step 62 with its buffer count since the seek.
				if (currentPlayClipNo == mSeekClipNum) {
					setVal(mSeekClipBufferTimes);
					setVal1(velocity);
					vodPlayerProcessReport(STEP_SEEK_CLIP_DOWNLOAD_FINISH);
				}
			}
		}
	}
	
	private void setCurrentPlayClipConnectOk(boolean ok) {
		mCurrentPlayClipConnectOk = ok;
	}

	private int getCurrentPlayClipConnectOk() {
		// Encoded for the report as 0 for connected and 1 for not connected.
		return mCurrentPlayClipConnectOk ? 0 : 1;
	}
	
	public void onCurrentPlayClipConnectFailed(int currentPlayClipNo) {
		// Same filter as download finish; a failed connect still becomes the current clip and
		// restarts the connect timer, marked not ok.
		if (null != mMediaPlayerMgr && (mMediaPlayerMgr != null && !mMediaPlayerMgr.isPlayingAD() || mIsPrepareLoad)&& currentPlayClipNo > 0) {
			if (null != mVideoInfo && !mIsSwitchDef && !mIsFirstClip) {
				mIsFirstClip = true;
				mFirstClipNo = currentPlayClipNo;
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "first clip Num = " + mFirstClipNo);
			}
			mConnectTime = System.currentTimeMillis();
			//记录被播放的片段号
			mCurrentPlayClip = currentPlayClipNo;
			setCurrentPlayClipConnectOk(false);
		}
	}
	
	public void onCurrentPlayClipConnectSuccess(int currentPlayClipNo) {
		// mConnectTime set here is the base for steps 36, 56 and 66.
		if (null != mMediaPlayerMgr && (mMediaPlayerMgr != null && !mMediaPlayerMgr.isPlayingAD() || mIsPrepareLoad)&& currentPlayClipNo > 0) {
			if (null != mVideoInfo && !mIsSwitchDef && !mIsFirstClip) {
				mIsFirstClip = true;
				mFirstClipNo = currentPlayClipNo;
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "first clip Num = " + mFirstClipNo);
			}
			mCurrentPlayClip = currentPlayClipNo;
			mConnectTime = System.currentTimeMillis();
			setCurrentPlayClipConnectOk(true);
		}
	}

	/*
	 * 每次上报前更新可变的系统参数
	 * 
	 * @param
	 * @return
	 */
	private void InitMutableSystemParmas() {
		// 注意:Ctime 必须针对每一次提交. 而不是生命周期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setCtime(sdf.format(new Date()));

		// Component version is best effort: any Throwable is logged and the previous pversion
		// kept.
		if (FactoryManager.getComponentManager() != null) {
			try {
				setPversion(FactoryManager.getComponentManager().getCurrentVersion());
			} catch (Throwable e) {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, e.toString());
			}
		}
		setSstrenth(VcSystemInfo.getWifiNetStrength(TencentVideo
				.getApplicationContext()));

		reSetNetwork();
	}

	/*
	 * (brief:初始化写死的值) @param @return
	 */
	private void initInvariableParams() {

		setPlatform(PlayerStrategy.getPlatform());

		setMcc(VcSystemInfo.getMCC(TencentVideo.getApplicationContext()));
		setMnc(VcSystemInfo.getMNC(TencentVideo.getApplicationContext()));

		// Reads the ad SDK's SDK_VERSION static by reflection; if the class or field is absent,
		// mdversion stays empty.
		try {
			String version = Class.forName("com.tencent.ads.utility.AdSetting").
				getField("SDK_VERSION").get(null).toString();
			setMdversion(version);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "ad version" + e.toString());
		}

		setPfversion(Build.VERSION.RELEASE);
	}

	/*
	 * (brief 重新设置网络)
	 * @param
	 * @return
	 */
	private void reSetNetwork() {
		int netClass = VcSystemInfo.getNetworkClass(TencentVideo
				.getApplicationContext());
		int netType = VcSystemInfo.getNetWorkType(TencentVideo
				.getApplicationContext());
		// Class 4 gives line, 3 gives 3G, 2 gives GPRS for types 2 or 3 and 2G otherwise; only
		// when no class matches does type 1 give Wi-Fi, anything else unknown.
		if (4 == netClass) {
			setNetwork(NETWORK_TYPE_LINE);
		} else if (3 == netClass) {
			setNetwork(NETWORK_TYPE_3G);
		} else if (2 == netClass) {
			if (2 == netType
					|| 3 == netType) {
				setNetwork(NETWORK_TYPE_GPRS);
			} else {
				setNetwork(NETWORK_TYPE_2G);
			}
		} else if (NETWORK_TYPE_WIFI == netType) {
			setNetwork(NETWORK_TYPE_WIFI);
		} else {
			setNetwork(NETWORK_TYPE_UNKNOW);
		}
	}

	/*
	 * (brief:清晰度转换)
	 * @param defn 清晰度
	 * @return
	 */
	private int defTransformation(String defn) {
		// Case-insensitive: msd 1, sd 2, hd or mp4 3, shd 4, fhd 5, anything else 0; the caller
		// passes only non-empty strings.
		int ret = 0;
		if (defn.equalsIgnoreCase("msd")) {
			ret = 1;
		} else if (defn.equalsIgnoreCase("sd")) {
			ret = 2;
		} else if (defn.equalsIgnoreCase("hd")
				|| defn.equalsIgnoreCase("mp4")) {
			ret = 3;
		} else if (defn.equalsIgnoreCase("shd")) {
			ret = 4;
		} else if (defn.equalsIgnoreCase("fhd")) {
			ret = 5;
		}

		return ret;
	}

	private void reNewRid() {
		// rid counts 1, 2, 3 within a session because reset zeroes mLRid.
		mLRid++;
		setRid(String.valueOf(mLRid));
	}
	
	private void initLimitStepReportNum() {
		limitStepReportNumMap = new HashMap<>();
	}
	

	private boolean canReport(int step) {
		
		// Formats 5 and 6 drop the per-clip steps 50, 51, 52 and 56 without touching the counter.
		if ((5 == getVodFormat() || 6 == getVodFormat())
			&& (50 == step || 51 == step 
				|| 52 == step || 56 == step)) {	//这两种格式不上报step：50, 51, 52, 56
			return false;
		}
		
		if (limitStepReportNumMap == null) {
			limitStepReportNumMap= new HashMap<>();
		}
		
		Integer times = limitStepReportNumMap.get(step);
		if (times == null) {
			times = 0;
		}
		
		if ((STEP_AFTER_FIRST_CLIP_END_BUFFER == step 				//31
			|| STEP_AFTER_NOT_FIRST_CLIP_END_BUFFER_51 == step 		//51
			|| STEP_AFTER_SEEK_CLIP_END_BUFFER == step)				//61
			&& times > MAX_REPORT_NUM) { //这三种step上报次数有上限
			return false;
		}
		// Every allowed call counts, including steps with no cap.
		limitStepReportNumMap.put(step, ++times);
		return true;
	}
	
	public void startFectchUrl() {
		// Stores a start stamp that finishFectchUrl turns into a duration in the same field; the
		// duration is sent once as geturltime and zeroed.
		mFetchUrlCost = System.currentTimeMillis();
	}
	
	public void finishFectchUrl() {
		mFetchUrlCost = System.currentTimeMillis() - mFetchUrlCost;
	}
	
	public void setLastErrCode(int code) {
		mLastErrCode = code;
	}
	
	public void setCnnTime(int cnnTime) {
		// Only the first connect time per session is kept.
		if (!mIsCnnTimeSet) {
			mCnnTime = cnnTime;
			mIsCnnTimeSet = true;
		}
	}

	public void retryConnect(int index) {
		// Live play type only; the work runs on the thread pool.
		if(null == mVideoInfo || 1 != mVideoInfo.getPlayType())
			return;
		
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
		
			@Override
			public void run() {
					if(null != mLiveProgInfo){
						if (index < 0) {
							mLivePlayUrl = mLiveProgInfo.getPlayUrl();
						} else {
							String[] backUrls = mLiveProgInfo.getBackPlayUrl();
							if (null != backUrls && index < backUrls.length) {
								mLivePlayUrl = backUrls[index];
							} else {
								// An out-of-range index records this marker text as the live URL.
								mLivePlayUrl = "wrong index";
							}
						}
					}
					// Same address means both indexes negative or equal, e.g. -1 then -1 counts
					// one retry, while -1 then 0 switches address, zeroes the count and re-derives
					// IP, CDN and program id.
					if (( index < 0 && mLastLiveUrlIndex < 0 )
							|| index == mLastLiveUrlIndex) { //同一地址重连
						mRetryConnectTimes++;
					} else {
						mLastLiveUrlIndex = index;
						mRetryConnectTimes = 0;
						if(!TextUtils.isEmpty(mLivePlayUrl)){
							mLiveDsip = HttpUtils.changeDomainToIp(mLivePlayUrl);
							mCdn = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "cdn");
							try {
								Pattern p = Pattern.compile("/([0-9]+).m3u8\\?"); 
								Matcher m = p.matcher(mLivePlayUrl);	
						        if (m.find()) {
						        	setVid(m.group(1));
						        }
							} catch (Exception e) {
								LogUtil.printTag("", 0, 20, TAG, "setLiveProgInfo" + e.toString());
							}
						}
					}
		
					middleLiveProcessReport();
			}
		});
	}
	

	private void startLiveProcessReport() {
		
		if(1 != mVideoInfo.getPlayType())
			return;
		
		// Sampling: 100 always allows, 0 always forbids, otherwise a random 0 to 99 below the
		// percentage allows, e.g. 30 admits draws 0 to 29; decided once until reset.
		if (LIVE_REPORT_NO_INIT == mAllowLiveProcessReport) {
			if (100 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
				mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
			} else if (0 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
				mAllowLiveProcessReport = LIVE_REPORT_FORBID;
			} else {
				int randomNum = (int)(Math.random() * 100);
				LogUtil.printTag(FILE_NAME, 0, 50, TAG, "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " 
						+ MediaPlayerConfig.PlayerConfig.live_process_report_sample + 
						"randomNum = " + randomNum);
				if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
					mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
				} else {
					mAllowLiveProcessReport = LIVE_REPORT_FORBID;
				}
			}
		}
		LogUtil.printTag(FILE_NAME, 0, 50, TAG, "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " 
				+ MediaPlayerConfig.PlayerConfig.live_process_report_sample + 
				"mAllowLiveProcessReport = " + mAllowLiveProcessReport);
		
		// Sends an immediate report, then schedules the periodic ones.
		if (LIVE_REPORT_FORBID != mAllowLiveProcessReport) {
			firsPeriodLiveProcessReport();
			startPeriodLiveProcessReport();
		}
	}

	private void firsPeriodLiveProcessReport() {

		// Does not read the live clock, so prdlength is the leftover mPrdlength, which each live
		// send zeroes.
		ReportProperties params = getLivePeriodReportProperties();
		
		StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), CMD_LIVE_PLAYER_PROCESS, params.getProperties(), MtaOptions.getMtaSpecifInfo());
	}
	
	private void middleLiveProcessReport() {
		
		if(1 != mVideoInfo.getPlayType())
			return;
		
		if (LIVE_REPORT_FORBID == mAllowLiveProcessReport) {
			return;
		}
		
		// Cancels the timer before sending, then restarts the clock and a fresh timer so the next
		// period counts from this report.
		destroyPeriodLiveProcessReport();
		
		mPrdlength = mLiveClock.getTimeInMs();
		
		ReportProperties params = getLivePeriodReportProperties();
		
		StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), CMD_LIVE_PLAYER_PROCESS, params.getProperties(), MtaOptions.getMtaSpecifInfo());
		mLiveClock.reStart();
		startPeriodLiveProcessReport();
	}
	
	private void LastLiveProcessReport() {
		
		if (null == mVideoInfo || 1 != mVideoInfo.getPlayType()) {
			return;
		}
		
		// Repeats the sampling decision in case start never ran for this session.
		if (LIVE_REPORT_NO_INIT == mAllowLiveProcessReport) {
			if (100 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
				mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
			} else if (0 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
				mAllowLiveProcessReport = LIVE_REPORT_FORBID;
			} else {
				int randomNum = (int)(Math.random() * 100);
				LogUtil.printTag(FILE_NAME, 0, 50, TAG, "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " 
						+ MediaPlayerConfig.PlayerConfig.live_process_report_sample + 
						"randomNum = " + randomNum);
				if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
					mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
				} else {
					mAllowLiveProcessReport = LIVE_REPORT_FORBID;
				}
			}
		}
		
		if(LIVE_REPORT_FORBID == mAllowLiveProcessReport){
			return;
		}

		// The timer is cancelled and no new period is scheduled after this final report.
		destroyPeriodLiveProcessReport();

		mPrdlength = mLiveClock.getTimeInMs();

		ReportProperties params = getLivePeriodReportProperties();

		StatServiceImpl.trackCustomKVEvent(
				TencentVideo.getApplicationContext(),
				CMD_LIVE_PLAYER_PROCESS, params.getProperties(),
				MtaOptions.getMtaSpecifInfo());
		mLiveClock.reStart();
	}

	private void startPeriodLiveProcessReport() {
		
		if(1 != mVideoInfo.getPlayType())
			return;
		
		if (LIVE_REPORT_FORBID == mAllowLiveProcessReport) {
			return;
		}
		
		destroyPeriodLiveProcessReport();
		if(mLiveProcessReportTimer == null){
			mLiveProcessReportTimer = new Timer("NewPlayerQualityReport.mLiveProcessReportTimer");
		}
		
		// Each tick measures the span since the last clock restart, sends it and restarts the
		// clock; it runs on the Timer's own thread.
		TimerTask LiveProcessReportTask = new TimerTask() {
			@Override
			public void run() {
				
				mPrdlength = mLiveClock.getTimeInMs();
				
				ReportProperties params = getLivePeriodReportProperties();
				
				StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), CMD_LIVE_PLAYER_PROCESS, params.getProperties(), MtaOptions.getMtaSpecifInfo());
				mLiveClock.reStart();
			}
		};
		
		mLiveClock.reStart();
		// First tick after one minute, then every minute.
		mLiveProcessReportTimer.schedule(LiveProcessReportTask, LIVE_REPORT_PERIOD, LIVE_REPORT_PERIOD);
	}

	private void destroyPeriodLiveProcessReport() {
		
		if(1 != mVideoInfo.getPlayType())
			return;
		
		if (mLiveProcessReportTimer != null) {
			// cancel discards the scheduled task and ends the timer thread; purge drops cancelled
			// tasks from its queue.
			mLiveProcessReportTimer.cancel();
			mLiveProcessReportTimer.purge();
			mLiveProcessReportTimer = null;
		}
	}
	
	/**
	 * Counters are read and zeroed in the same call, so each value covers only the span since the
	 * previous live report, e.g. three stalls totalling 4500 ms give blockcount 3 and blocktime
	 * 4500, then both return to 0.
	 */
	private ReportProperties getLivePeriodReportProperties() {

		ReportProperties requiredValue = CommonReport
				.getRequiredReportValue();
		ReportProperties params = new ReportProperties(requiredValue.getProperties());
		addLiveCommonParams(params);
		params.put("blockcount",
				mPeriodBufferTimesForLive);
		params.put("blocktime",
				mPeriodBufferDurationForLive);
		mPeriodBufferTimesForLive = 0;
		mPeriodBufferDurationForLive = 0;

		params.put("errorcode", mLastErrCode);
		mLastErrCode = 0;

		params.put("recnncount", mRetryConnectTimes);
		mRetryConnectTimes = 0;

		params.put("cnntime", mCnnTime);
		mCnnTime = 0;

		// 单位是s
		params.put("prdlength", Math.round(mPrdlength / 1000.0));
		mPrdlength = 0;

		params.put("downspeed", getClspeed());

		params.put("loadingtime", mFirstLoadingIgnoreSwitch);
		mFirstLoadingIgnoreSwitch = 0;

		params.put("playad", getADPlayTime());
		// playad is sent once, then the ad play time is cleared.
		preAdPlayTime = 0;

		params.put("geturltime", mFetchUrlCost);
		mFetchUrlCost = 0;

		return params;
	}
	
	private void addLiveCommonParams(ReportProperties params) {

		// Refreshes the network class before nettype is read.
		reSetNetwork();
		
		params.put("devtype", PLATFORM_ANDROID_PHONE);
		params.put("nettype", getNetwork());
		params.put("fplayerver", getVersion());
		params.put("guid", getGuid());
		params.put("playno", getPid());
		params.put("progid", getVid());
		params.put("iqq", getUin());
		params.put("maxspeed", getMaxSpeed());
		params.put("wx_openid", mWxOpenId);
		
		params.put("sdtfrom", mLiveSdtFrom);
		
		params.put("cdn", mCdn);
		params.put("dsip", mLiveDsip);

		params.put("durl", mLivePlayUrl);
		params.put("appver", VcSystemInfo.getAppVersionName(TencentVideo.getApplicationContext()));
		
		params.put(
				"biz",
				PlayerStrategy
						.getPlayerChannelId());
		// extraInfo is added only when the global value is non-empty.
		if (!TextUtils.isEmpty(TencentVideo.getExtraInfo())) {
			
			params.put("extraInfo", TencentVideo.getExtraInfo());
		}
		params.put("app_package", TencentVideo.getPackageName());
		
		addCommonReportInfo(params);
	}
	
	public void addCommonReportInfo(ReportProperties params) {
		// Shared by on-demand and live events, so both carry retry_type and the global report-info
		// entries.
		params.put("retry_type", mRetryType);
		if (null != TencentVideo.getReportInfoMap()) {
			Map<String, String> map = TencentVideo.getReportInfoMap();
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String val = entry.getValue();
				if (null != key && null != val) {
					params.put(key, val);
				}
			}
		}
	}
}
