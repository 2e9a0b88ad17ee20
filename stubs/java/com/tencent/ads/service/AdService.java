// Stand-in for the outside ad SDK (com.tencent.ads): the ad service; this stand-in keeps no ads ahead of time.
package com.tencent.ads.service;

import android.content.Context;

import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;

public class AdService {
	private static final AdService INSTANCE = new AdService();

	public static AdService getInstance() {
		return INSTANCE;
	}

	/** Preloading is not done: the next ad is requested when it is due. */
	public void preLoadAd(Context context, AdListener listener, AdRequest request) {
	}
}
