// Stand-in for the outside ad SDK (com.tencent.ads): the callbacks its ad views give their listener, as the player's ad code implements them.
package com.tencent.ads.view;

import com.tencent.ads.data.AdVideoItem;

import java.util.List;

public interface AdListener {
	/** items null: no ad of the type. */
	void onReceiveAd(AdVideoItem[] items, int type);

	void onFailed(ErrorCode errorCode);

	void onLandingViewPresented();

	void onLandingViewWillPresent();

	void onLandingViewClosed();

	void onReturnClicked();

	void onSkipAdClicked();

	void onFullScreenClicked();

	void onWarnerTipClick();

	/** The ad's play position in ms. */
	int reportPlayPosition();

	int getDevice();

	void onIvbDestoryed();

	void onPauseAdApplied();

	void onResumeAdApplied();

	void onGetBreaktime(List<Integer> breaktime);

	void onGetIvbBreaktime(List<Integer> breaktime);
}
