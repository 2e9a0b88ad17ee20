/*
 * Wraps an ad SDK AdView to request and show an in-video ad over a player view, and forwards the
 * SDK's AdListener callbacks to an IIvbAdBase.VideoIvbAdListener. The constructor builds the
 * AdView on the display view's root context. loadAd turns video and user info into an AdRequest,
 * recreating the AdView if release dropped it. The inner listener attaches the AdView to the
 * display view once an ad arrives. The other public methods act on the current AdView and do
 * nothing, or return false, when it is null.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.omg.stat.StatConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import java.util.List;

public class VideoIvbAdImpl implements IIvbAdBase 
{
	private final static String FILE_NAME = "VideoIvbAdImpl.java";
	private final static String TAG = "MediaPlayerMgr";
	
	private Context mContext = null;
	private AdView mAdView = null; 
	private IVideoViewBase mDispView = null;
	/**
	 * Set through setVideoIvbAdLisntener and checked for null in every forwarding callback, so
	 * loading an ad before it is set is allowed.
	 */
	private IIvbAdBase.VideoIvbAdListener mIvbAdListener = null;

	/**
	 * Kept in a field so the same listener instance can be handed again to an AdView recreated in
	 * loadAd.
	 */
	private AdListener mAdListener = new AdListener() {

		@Override
		public void onReceiveAd(AdVideoItem[] adItemArray, int type) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onReceiveAd, ivb ad: " + type);
			// Only the two concrete view classes are attached; any other display view leaves the
			// ad unattached, but the listener is still told an ad was received.
			if (mDispView instanceof TVK_PlayerVideoView) {
				mAdView.attachTo((TVK_PlayerVideoView) mDispView);
			} else if (mDispView instanceof TVK_PlayerVideoView_Scroll) {
				mAdView.attachTo((TVK_PlayerVideoView_Scroll) mDispView);
			}
			
			if (mIvbAdListener != null) {
				mIvbAdListener.onReceivedAd();
			}
		}
		
		@Override
		public void onLandingViewWillPresent() {
			if (mIvbAdListener != null) {
				mIvbAdListener.onLandingViewWillPresent();
			}
		}
		
		@Override
		public void onLandingViewPresented() {

		}
		
		@Override
		public void onLandingViewClosed() {
			if (mIvbAdListener != null) {
				mIvbAdListener.onLandingViewClosed();
			}
		}
		
		@Override
		public void onSkipAdClicked() {

		}
		
		@Override
		public void onReturnClicked() {
			
		}
		
		@Override
		public void onGetBreaktime(List<Integer> breaktime) {

		}
		
		@Override
		public void onFullScreenClicked() {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onFullScreenClicked");
		}
		
		@Override
		public void onFailed(ErrorCode errorCode) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onFailed, errcode: " + errorCode.getCode() + " msg: " + errorCode.getMsg());
			if (mIvbAdListener != null) {
				// The flag is true only for SDK code 200, so a 200 error becomes onGetAdError(200,
				// true) and code 101 becomes onGetAdError(101, false).
				mIvbAdListener.onGetAdError(errorCode.getCode(), errorCode.getCode() == 200 ? true : false);
			}
		}
		
		@Override
		public int reportPlayPosition() {

			// The SDK is always told the play position is 0.
			return 0;
		}
		
		@Override
		public int getDevice() {
		
			return VcSystemInfo.getPlayerLevel();
		}

		@Override
		public void onWarnerTipClick() {
			
		}

		@Override
		public void onGetIvbBreaktime(List<Integer> breaktime) {
			
		}
		
		@Override
		public void onPauseAdApplied() {
			if (mIvbAdListener != null) {
				mIvbAdListener.onPauseAdApplied();
			}
		}
		
		@Override
		public void onResumeAdApplied() {
			if (mIvbAdListener != null) {
				mIvbAdListener.onResumeAdApplied();
			}
		}
		
		@Override
		public void onIvbDestoryed() {
			if (mIvbAdListener != null) {
				// Destruction of the ad is reported to the player as ad completion.
				mIvbAdListener.onAdCompletion();
			}
		}

	};
	
	/**
	 * A non-null dispView must also be a ViewGroup or the cast throws; its root view's context is
	 * preferred over the passed context for building the AdView.
	 */
	public VideoIvbAdImpl(Context context, IVideoViewBase dispView, Object adServiceHandler) {
		mContext = context;
		mDispView = dispView;
		Context acitvityContext = mContext;
		if (mDispView != null) {
			acitvityContext = ((ViewGroup)mDispView).getRootView().getContext();
		}
		
		mAdView = new AdView(acitvityContext);
		mAdView.setAdListener(mAdListener);
		
		try {
			// A handler of the wrong type throws ClassCastException here, which is only logged, so
			// the AdView is left without a service handler.
			mAdView.setAdServieHandler((AdServiceHandler) adServiceHandler);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAdServerHandler, error,: " + e.toString());
		}
	}
	
	@Override
	public void setVideoIvbAdLisntener(IIvbAdBase.VideoIvbAdListener lis) {
		mIvbAdListener = lis;
	}
	
	@Override
	public void loadAd(int index, TVK_PlayerVideoInfo videoInfo,
			String definition, TVK_UserInfo userInfo) {
		
		String vid = videoInfo.getVid();
		String cid = videoInfo.getCid();
		// Clears cid when it equals vid, e.g. vid "abc" and cid "abc" send cid "", while the
		// config lookup below still uses the unmodified cid.
		if (vid != null && vid.equals(cid)) {
			cid = "";
		}
		MediaPlayerConfig.AdConfig tmpAD = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		tmpAD.printAdConfig();
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "load ivb Ad, vid: " + vid + " cid: " + cid + ", uin: " + userInfo.getUin() + ", isVip: " + userInfo.isVip() + ", index: " + index);
		VideoAdUtils.setAdConfig(videoInfo);
		// Type 5 marks this request apart from the pause ad, which uses type 2.
		AdRequest adRequest = new AdRequest(vid, cid, 5);
		
		adRequest.setZCIndex(index);
		adRequest.setUin(userInfo.getUin());
		adRequest.setLoginCookie(userInfo.getLoginCookie());
		adRequest.setFmt(definition);
		adRequest.setTypeId(videoInfo.getTypeID());
		adRequest.setMid(StatConfig.getMid(mContext));
		adRequest.setSdtfrom(PlayerStrategy.getSdtfrom());
		adRequest.setPlatform(PlayerStrategy.getPlatform());
		
		// Both config flags must be on; play type 1 sets live with no play mode, types 3 and 4
		// give mode 2, other types give mode 1, and a hot-point video gives mode 4 in either
		// non-live branch; config off gives mode 3.
		if (tmpAD.use_ad && tmpAD.pause_use_ad) {
			if (1 == videoInfo.getPlayType()) {
				adRequest.setLive(1);
			} else if (3 != videoInfo.getPlayType() && 4 != videoInfo.getPlayType()) {
				if (videoInfo.isHotPointVideo()) {
					adRequest.setPlayMode(4);
				} else {
					adRequest.setPlayMode(1);
				}
			} else {
				if (videoInfo.isHotPointVideo()) {
					adRequest.setPlayMode(4);
				} else {
					adRequest.setPlayMode(2);
				}
			}
		} else {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "load pause Ad, config closed");
			adRequest.setPlayMode(3);
		}
		
		// pu: 0 not logged in, 1 logged in, 2 logged in as vip
		if (TextUtils.isEmpty(userInfo.getAccessToken())
			&& TextUtils.isEmpty(userInfo.getLoginCookie())) {
			adRequest.setPu(0);
		} else {
			if (userInfo.isVip()) {
				adRequest.setPu(2);
			} else {
				adRequest.setPu(1);
			}
		}
		
		// Rebuilds the AdView after release nulled it, using the same context choice as the
		// constructor.
		if (mAdView == null) {
			Context acitvityContext = mContext;
			if (mDispView != null) {
				acitvityContext = ((ViewGroup)mDispView).getRootView().getContext();
			}
			
			mAdView = new AdView(acitvityContext);
		}
		
		// Re-set on every load because release clears the listener on the AdView.
		mAdView.setAdListener(mAdListener);
		if (videoInfo.isMiniWindow()) {
			mAdView.setMiniView(true);
		} else {
			mAdView.setMiniView(false);
		}
		
		// The outcome arrives asynchronously through mAdListener's onReceiveAd or onFailed.
		mAdView.loadAd(adRequest);
	}

	@Override
	public void closeAd() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "closeAd");
		if (mAdView != null) {
			mAdView.close();
		}
	}
	
	@Override
	public void release() {
		if (mAdView != null) {
			mAdView.setAdListener(null);
			mAdView = null;
		}
	}

	@Override
	public void setAdUiMin(boolean isMin) {
		if (mAdView != null) {
			mAdView.setMiniView(isMin);
		}
	}
	
	@Override
	public boolean onTouchEvent(View v, MotionEvent event) {
		if (mAdView != null) {
			// Lets the SDK consume the touch; returns false once released.
			return mAdView.onTouchEvent(v, event);
		}
		
		return false;
	}

	@Override
	public boolean isAdMidPagePresent() {
		boolean isPresent = false;
		
		if (mAdView == null) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "Ad IsAdMidPagePresent adview is null");
		} else {
			isPresent = mAdView.hasLandingView();
		}
		
		return isPresent;
	}
	
	@Override
	public void removeAdMidPage() {
		if (mAdView == null) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "Ad RemoveAdMidPage adview is null");
		} else if (mAdView.hasLandingView()) {
			mAdView.closeLandingView();
		}
	}

}
