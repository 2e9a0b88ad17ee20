package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Build constants of the SDK and the play-time decisions taken from them, the server player
 * config (MediaPlayerConfig.PlayerConfig) and the device: player/core version match, decoder
 * try order, first download format and definition.
 */
public class PlayerStrategy {
	private static final String FILE_NAME = "PlayerStrategy.java";
	private static final String TAG = "MediaPlayerMgr";

	/** Danmaku is not part of this build. */
	public static boolean BULLET_ENABLE = false;
	/** Ads (videoad) are on; AdConfig switches each kind. */
	public static boolean IS_USE_AD = true;

	/**
	 * major.minor.patch.build; the native core must carry the same major.minor.patch.
	 */
	private static final String PLAYER_VERSION = "4.2.0.211";
	private static final String PLATFORM = "10";
	private static final String SDTFROM = "1000";
	private static final String PLAYER_CHANNEL_ID = "1";
	private static final String AD_CH_ID = "0";

	// decoder types of SelfMediaPlayerBase.createSelfMediaPlayer
	private static final int DECODER_SOFTWARE = 1;
	private static final int DECODER_OMX = 2;
	private static final int DECODER_STAGEFRIGHT = 3;
	private static final int DECODER_MEDIACODEC = 4;

	// getHaStrategyCode values (SelfMediaPlayerAdapter itself uses 3, 6 and 8)
	private static final int HA_CODE_AUTO = 0;
	private static final int HA_CODE_FORCED = 1;
	private static final int HA_CODE_NOT_ALLOWED = 2;
	private static final int HA_CODE_CONFIG_LIST = 4;
	private static final int HA_CODE_NO_HW_DECODER = 5;

	private static final String PREFS_SUFFIX = "_PlayerStrategy";
	private static final String KEY_HA_TOTAL_ERR = "ha_total_err_count";

	private static final String[] DEFINITIONS = { "msd", "sd", "hd", "shd", "fhd" };

	/**
	 * Written by every getHarewareAccelerationStrategy call and read from other threads, so it
	 * reflects only the most recent call.
	 */
	private static volatile int sHaStrategyCode = HA_CODE_AUTO;
	private static Boolean sDDPlusSupported = null;
	private static Boolean sDolbyDSSupported = null;

	public static String getPlayerVersion() {
		return PLAYER_VERSION;
	}

	public static String getPlatform() {
		return PLATFORM;
	}

	public static String getSdtfrom() {
		return SDTFROM;
	}

	public static String getPlayerChannelId() {
		return PLAYER_CHANNEL_ID;
	}

	public static String getAdChId() {
		return AD_CH_ID;
	}

	/**
	 * The key given to TVK_SDKMgr.initSdk; "" before that.
	 */
	public static String getAppKey() {
		String key = TVK_SDKMgr.getAppKey();
		return key == null ? "" : key;
	}

	/**
	 * True when the core version has the same leading fields (all but the trailing build number
	 * of javaVer) as javaVer; a leading non-digit prefix such as "V" is ignored on both. For
	 * example "4.2.0.211" matches "V4.2.0.1030" but not "4.3.0.211"; an empty core version never
	 * matches.
	 */
	public static boolean isMatchJavaAndPlayerCore(String javaVer, String coreVer) {
		String[] java = splitVersion(javaVer);
		String[] core = splitVersion(coreVer);
		if (java == null || core == null) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "isMatchJavaAndPlayerCore, bad version, java: " + javaVer
					+ ", core: " + coreVer);
			return false;
		}
		int leading = java.length > 1 ? java.length - 1 : 1;
		// A core with fewer fields than needed cannot match, and this check also keeps core[i] in
		// range in the loop below.
		if (core.length < leading) {
			return false;
		}
		for (int i = 0; i < leading; i++) {
			if (!java[i].equals(core[i])) {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, "isMatchJavaAndPlayerCore, not match, java: " + javaVer
						+ ", core: " + coreVer);
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when the native player core is loaded and matches this version, i.e. when
	 * PlayerNative can give an instance.
	 */
	public static boolean isSelfPlayerAvailable(Context context) {
		if (context == null) {
			return false;
		}
		try {
			// Catching Throwable also turns errors from the native library into "not available".
			return PlayerNative.GetPlayerInstance(context) != null;
		} catch (Throwable t) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "isSelfPlayerAvailable, failed: " + t.toString());
			return false;
		}
	}

	/**
	 * Download type for the first try of a VOD play: the hot-point format for hot-point videos,
	 * else the configured vod format. "hls" gives TYPE_HLS, "mp4" TYPE_HTTP, "5min_mp4" 5, and
	 * "auto"/"adp"/unknown TYPE_AUTO (the type returned by getvinfo). The config may also carry
	 * the numeric form 0 hls, 1 mp4, 2 adp, 3 auto.
	 */
	public static int getFirstTryFormatForVOD(Context context, TVK_PlayerVideoInfo videoInfo) {
		String fmt = (videoInfo != null && videoInfo.isHotPointVideo()) ? PlayerConfig.hot_point_fmt
				: PlayerConfig.vod_fmt;
		// Locale.US keeps lowercasing independent of the device language.
		fmt = fmt == null ? "" : fmt.trim().toLowerCase(Locale.US);
		if ("hls".equals(fmt) || "0".equals(fmt)) {
			return IPlayManager.TYPE_HLS;
		} else if ("mp4".equals(fmt) || "1".equals(fmt)) {
			return IPlayManager.TYPE_HTTP;
		} else if ("5min_mp4".equals(fmt)) {
			return 5;
		}
		return IPlayManager.TYPE_AUTO;
	}

	/**
	 * Definition to request: the hot-point definition for hot-point videos, else def; capped to
	 * what the device can decode (VcSystemInfo.getPlayerLevel(): 1 hd, 2 shd, 3 fhd) unless the
	 * server config vouches for the device (vod_device_level > 0). Unknown names pass unchanged.
	 */
	public static String getPlayerDef(Context context, TVK_PlayerVideoInfo videoInfo, String def) {
		String result = def;
		// An empty hot_point_def falls back to def.
		if (videoInfo != null && videoInfo.isHotPointVideo() && !TextUtils.isEmpty(PlayerConfig.hot_point_def)) {
			result = PlayerConfig.hot_point_def;
		}
		if (TextUtils.isEmpty(result)) {
			// A null def comes back as "" rather than null.
			return result == null ? "" : result;
		}
		// A positive vod_device_level skips the device cap entirely.
		if (PlayerConfig.vod_device_level <= 0) {
			int level = VcSystemInfo.getPlayerLevel();
			// Levels of 1 or less, including 0, cap to hd. For example, at level 2 a request for
			// "fhd" (rank 4) is cut to "shd" (rank 3).
			String max = level >= 3 ? "fhd" : (level == 2 ? "shd" : "hd");
			if (definitionRank(result) > definitionRank(max)) {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "getPlayerDef, " + result + " capped to " + max
						+ " for player level " + level);
				result = max;
			}
		}
		return result;
	}

	public static int getHATotalErrCount(Context context) {
		try {
			// Any failure here, including a null context in getPrefs, reads as 0.
			return getPrefs(context).getInt(KEY_HA_TOTAL_ERR, 0);
		} catch (Throwable t) {
			return 0;
		}
	}

	public static void setHATotalErrCount(Context context, int count) {
		try {
			// Negative counts are stored as 0. commit() writes synchronously.
			getPrefs(context).edit().putInt(KEY_HA_TOTAL_ERR, count < 0 ? 0 : count).commit();
		} catch (Throwable t) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "setHATotalErrCount, failed: " + t.toString());
		}
	}

	/**
	 * Decoder try order (1 software, 2 OMX, 3 StageFright, 4 MediaCodec), ending with software
	 * unless the configured order places it earlier. Hardware is left out for live formats (1, 2)
	 * unless is_livestreaming_use_ha, for ads (99) unless is_ad_use_ha, for devices named in the
	 * per-decoder blacklists, and where the decoder cannot work (MediaCodec before API 16, native
	 * hardware decoding without its library); is_force_ha lifts the config limits but not the
	 * missing-support ones. ha_test_list "ha_auto" gives MediaCodec, OMX, StageFright; otherwise
	 * it is a list of names or numbers (e.g. "mediacodec,omx"). The reason is kept for
	 * getHaStrategyCode().
	 */
	public static ArrayList<Integer> getHarewareAccelerationStrategy(Context context, int avFormat) {
		ArrayList<Integer> tryList = new ArrayList<Integer>();
		boolean forced = PlayerConfig.is_force_ha;

		boolean allowed = true;
		if (avFormat == 1 || avFormat == 2) {
			allowed = PlayerConfig.is_livestreaming_use_ha;
		} else if (avFormat == 99) {
			allowed = PlayerConfig.is_ad_use_ha;
		}
		// is_force_ha overrides the per-format ban, so a forced live or ad play still gets the
		// full order.
		if (!allowed && !forced) {
			tryList.add(DECODER_SOFTWARE);
			sHaStrategyCode = HA_CODE_NOT_ALLOWED;
			return tryList;
		}

		int code = HA_CODE_AUTO;
		ArrayList<Integer> order = parseTestList(PlayerConfig.ha_test_list);
		if (order == null) {
			order = new ArrayList<Integer>();
			order.add(DECODER_MEDIACODEC);
			order.add(DECODER_OMX);
			order.add(DECODER_STAGEFRIGHT);
		} else {
			code = HA_CODE_CONFIG_LIST;
		}

		boolean hasHw = false;
		for (int i = 0; i < order.size(); i++) {
			int decoder = order.get(i);
			if (decoder == DECODER_SOFTWARE) {
				tryList.add(decoder);
			} else if (isDecoderSupported(decoder) && (forced || !isBlacklisted(decoder))) {
				tryList.add(decoder);
				hasHw = true;
			}
		}
		// Software goes last unless ha_test_list already placed it, in which case it keeps that
		// position and is not added twice.
		if (!tryList.contains(DECODER_SOFTWARE)) {
			tryList.add(DECODER_SOFTWARE);
		}

		// Precedence of the reason code: no hardware decoder beats forced, and forced beats the
		// config-list or automatic code.
		if (!hasHw) {
			code = HA_CODE_NO_HW_DECODER;
		} else if (forced) {
			code = HA_CODE_FORCED;
		}
		sHaStrategyCode = code;
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "getHarewareAccelerationStrategy, avFormat: " + avFormat
				+ ", list: " + tryList + ", code: " + code);
		return tryList;
	}

	/**
	 * Why the last getHarewareAccelerationStrategy() list looks as it does: 0 automatic order,
	 * 1 forced by is_force_ha, 2 hardware not allowed for that format, 4 order from ha_test_list,
	 * 5 no usable hardware decoder.
	 */
	public static int getHaStrategyCode() {
		return sHaStrategyCode;
	}

	/**
	 * Dolby Digital Plus decoding: allowed by is_dolby_on and an E-AC-3 decoder is present.
	 */
	public static boolean isDDPlusSupported() {
		if (!PlayerConfig.is_dolby_on) {
			return false;
		}
		// The device probe runs once and is cached under the class lock. is_dolby_on is checked on
		// every call, so turning it off takes effect without a new probe.
		synchronized (PlayerStrategy.class) {
			if (sDDPlusSupported == null) {
				sDDPlusSupported = Boolean.valueOf(hasDecoder("audio/eac3"));
			}
			return sDDPlusSupported.booleanValue();
		}
	}

	/**
	 * Dolby audio processing: allowed by is_dolby_on and the system offers a Dolby audio effect.
	 */
	public static boolean isDolbyDSSupported() {
		if (!PlayerConfig.is_dolby_on) {
			return false;
		}
		synchronized (PlayerStrategy.class) {
			if (sDolbyDSSupported == null) {
				sDolbyDSSupported = Boolean.valueOf(hasDolbyEffect());
			}
			return sDolbyDSSupported.booleanValue();
		}
	}

	private static SharedPreferences getPrefs(Context context) {
		// One preferences file per host package.
		return ConfigStorage.getSharedPreferences(context, context.getPackageName() + PREFS_SUFFIX,
				Context.MODE_PRIVATE);
	}

	/**
	 * Leading non-digits are dropped, then the fields are split at '.'; null when nothing is left.
	 */
	private static String[] splitVersion(String version) {
		if (version == null) {
			return null;
		}
		String v = version.trim();
		int start = 0;
		// Strips a prefix such as "V" after trimming, so "V4.2" becomes "4.2".
		while (start < v.length() && !Character.isDigit(v.charAt(start))) {
			start++;
		}
		v = v.substring(start);
		if (v.length() == 0) {
			return null;
		}
		// Splits on a literal dot. Trailing empty fields are dropped by String.split, so "4.2."
		// gives two fields.
		return v.split("\\.");
	}

	private static int definitionRank(String def) {
		String d = def.toLowerCase(Locale.US);
		// "mp4" is treated as "hd" for capping.
		if ("mp4".equals(d)) {
			d = "hd";
		}
		for (int i = 0; i < DEFINITIONS.length; i++) {
			if (DEFINITIONS[i].equals(d)) {
				return i;
			}
		}
		// Unknown names rank -1, which is never above the cap, so they pass through getPlayerDef
		// unchanged.
		return -1;
	}

	/**
	 * null for "ha_auto", an empty value or a list without any known decoder name.
	 */
	private static ArrayList<Integer> parseTestList(String testList) {
		if (TextUtils.isEmpty(testList)) {
			return null;
		}
		// Names may be separated by commas, semicolons, pipes or whitespace, and they are compared
		// in lower case.
		String[] tokens = testList.trim().toLowerCase(Locale.US).split("[,;|\\s]+");
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < tokens.length; i++) {
			String t = tokens[i];
			int decoder = 0;
			// "ha_auto" or "auto" anywhere in the list discards all names before it and selects
			// the default order.
			if ("ha_auto".equals(t) || "auto".equals(t)) {
				return null;
			} else if ("1".equals(t) || "sw".equals(t) || "soft".equals(t) || "software".equals(t)) {
				decoder = DECODER_SOFTWARE;
			} else if ("2".equals(t) || "omx".equals(t)) {
				decoder = DECODER_OMX;
			} else if ("3".equals(t) || "sf".equals(t) || "stagefright".equals(t)) {
				decoder = DECODER_STAGEFRIGHT;
			} else if ("4".equals(t) || "mc".equals(t) || "mediacodec".equals(t)) {
				decoder = DECODER_MEDIACODEC;
			}
			// Unknown tokens (decoder 0) are skipped and repeats keep their first position. For
			// example "omx,mc,omx" gives 2, 4.
			if (decoder != 0 && !order.contains(decoder)) {
				order.add(decoder);
			}
		}
		return order.isEmpty() ? null : order;
	}

	private static boolean isDecoderSupported(int decoder) {
		if (decoder == DECODER_MEDIACODEC) {
			return Build.VERSION.SDK_INT >= 16;
		}
		if (decoder == DECODER_OMX || decoder == DECODER_STAGEFRIGHT) {
			try {
				// Errors from the native check count as unsupported.
				return PlayerNative.isCanTryHwDec();
			} catch (Throwable t) {
				return false;
			}
		}
		return false;
	}

	/**
	 * The blacklists hold device models (Build.MODEL) separated by ',', ';' or '|', compared
	 * without case.
	 */
	private static boolean isBlacklisted(int decoder) {
		String list;
		if (decoder == DECODER_OMX) {
			list = PlayerConfig.ha_omx_blacklist;
		} else if (decoder == DECODER_STAGEFRIGHT) {
			list = PlayerConfig.ha_stagefright_blacklist;
		} else {
			list = PlayerConfig.ha_mediacodec_blacklist;
		}
		// An empty blacklist or an empty device model never matches.
		if (TextUtils.isEmpty(list) || TextUtils.isEmpty(Build.MODEL)) {
			return false;
		}
		String[] models = list.split("[,;|]");
		for (int i = 0; i < models.length; i++) {
			// Entries are trimmed, so "A, B" still matches "B".
			if (models[i].trim().equalsIgnoreCase(Build.MODEL.trim())) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasDecoder(String mime) {
		try {
			// MediaCodecList needs API 16. On older devices the failure is caught and the result
			// is false.
			int count = MediaCodecList.getCodecCount();
			for (int i = 0; i < count; i++) {
				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
				// Only decoders count, so encoders are skipped.
				if (info == null || info.isEncoder()) {
					continue;
				}
				String[] types = info.getSupportedTypes();
				for (int j = 0; types != null && j < types.length; j++) {
					if (mime.equalsIgnoreCase(types[j])) {
						return true;
					}
				}
			}
		} catch (Throwable t) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "hasDecoder " + mime + ", failed: " + t.toString());
		}
		return false;
	}

	private static boolean hasDolbyEffect() {
		try {
			AudioEffect.Descriptor[] effects = AudioEffect.queryEffects();
			for (int i = 0; effects != null && i < effects.length; i++) {
				String name = effects[i].name == null ? "" : effects[i].name.toLowerCase(Locale.US);
				String implementor = effects[i].implementor == null ? "" : effects[i].implementor.toLowerCase(Locale.US);
				// A substring match on either the name or the implementor is enough.
				if (name.contains("dolby") || implementor.contains("dolby")) {
					return true;
				}
			}
		} catch (Throwable t) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "hasDolbyEffect, failed: " + t.toString());
		}
		return false;
	}
}
