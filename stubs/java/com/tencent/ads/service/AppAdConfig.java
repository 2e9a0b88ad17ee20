// Stand-in for the outside ad SDK (com.tencent.ads): the app's ad settings. The ad server's domain and the request timeout are used by AdView; the other settings are the real SDK's own rules (frequency, skip button, landing page...) and are only accepted here.
package com.tencent.ads.service;

import java.util.List;

public class AppAdConfig {
	private static final AppAdConfig INSTANCE = new AppAdConfig();

	private volatile String mDomain = "";
	private volatile int mAdRequestTimeout = 4;
	private volatile String mChid = "";

	/** Reached by reflection too: public, by this name. */
	public static AppAdConfig getInstance() {
		return INSTANCE;
	}

	/** host[:port] of the ad server. */
	public void setDomain(String domain) {
		mDomain = domain;
	}

	public String getDomain() {
		return mDomain;
	}

	/** In seconds. */
	public void setAdRequestTimeout(int seconds) {
		mAdRequestTimeout = seconds;
	}

	public int getAdRequestTimeout() {
		return mAdRequestTimeout;
	}

	public void setChid(String chid) {
		mChid = chid;
	}

	public String getChid() {
		return mChid;
	}

	public void setMaxAdFrequencyPerDay(int times) {
	}

	public void setMaxAdAmount(int amount) {
	}

	public void setSkipAdText(String text) {
	}

	public void setEnableAdForCacheVideo(boolean enable) {
	}

	public void setMinAdInterval(int interval) {
	}

	public void setMaxSameAdInterval(int interval) {
	}

	public void setSkipAdThreshold(int threshold) {
	}

	public void setIsShowAdDetailButton(boolean show) {
	}

	public void setAdDetailShowTime(int time) {
	}

	public void setOpenLandingPageWay(int way) {
	}

	public void setMinVideoDurationForAd(int duration) {
	}

	public void setSupportFullscreenClick(boolean support) {
	}

	public void setUseMma(boolean use) {
	}

	public void setInterceptList(List<String> list, boolean isWhiteList) {
	}

	public void setEnableWarnerHaveAd(boolean enable) {
	}

	public void setAppUI(boolean showReturn, boolean showCountdown, boolean showSkip, boolean showMute,
			boolean showDetail, boolean showFullscreen) {
	}

	public void setUseFullScreenClick(boolean use) {
	}
}
