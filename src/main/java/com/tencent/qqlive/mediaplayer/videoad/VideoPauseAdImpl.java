/*
 * Wraps an ad SDK AdView to request and show a pause ad over a player view, with the class itself
 * acting as the SDK's AdListener. Construction and loadAd follow the same steps as the in-video ad
 * wrapper, but the request uses type 2 and carries no index. When an ad arrives, onReceiveAd asks
 * the player listener whether it still wants one; it attaches the ad and notifies the listener
 * only if so, and otherwise closes the ad. Most other SDK callbacks only log, and failures are not
 * forwarded to the player.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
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

public class VideoPauseAdImpl implements IVideoPauseAdBase, AdListener 
{
	private final static String FILE_NAME = "VideoPauseAdImpl.java";
	private final static String TAG = "MediaPlayerMgr";
	
	private Context mContext = null;
	private AdView mAdView = null; 
	private IVideoViewBase mDispView = null;
	
	/**
	 * Only isNeedPlayAd and onReceivedPauseAd are called on this listener; a null listener makes
	 * every received ad close at once.
	 */
	private IVideoPauseAdBase.VideoPauseAdListener mAdListener = null;
	
	/**
	 * A non-null dispView must also be a ViewGroup; this object registers itself as the AdView's
	 * listener.
	 */
	public VideoPauseAdImpl(Context context, IVideoViewBase dispView, Object adServiceHandler) {
		mContext = context;
		mDispView = dispView;
		Context acitvityContext = mContext;
		if (mDispView != null) {
			acitvityContext = ((ViewGroup)mDispView).getRootView().getContext();
		}
		
		mAdView = new AdView(acitvityContext);
		mAdView.setAdListener(this);
		
		try {
			mAdView.setAdServieHandler((AdServiceHandler) adServiceHandler);
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAdServerHandler, error,: " + e.toString());
		}
	}
	
	@Override
	public void setVideoPauseAdLisntener(IVideoPauseAdBase.VideoPauseAdListener lis) {
		mAdListener = lis;
	}
	
	@Override
	public void loadAd(TVK_PlayerVideoInfo videoInfo,
			String definition, TVK_UserInfo userInfo) {
		String vid = videoInfo.getVid();
		String cid = videoInfo.getCid();
		// Clears cid when it equals vid; the config lookup below still uses the original cid.
		if (vid != null && vid.equals(cid)) {
			cid = "";
		}
		MediaPlayerConfig.AdConfig tmpAD = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		tmpAD.printAdConfig();
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "load pause Ad, vid: " + vid + " cid: " + cid + ", uin: " + userInfo.getUin() + ", isVip: " + userInfo.isVip());
		VideoAdUtils.setAdConfig(videoInfo);
		// Type 2 marks this as a pause ad request.
		AdRequest adRequest = new AdRequest(vid, cid, 2);
		
		adRequest.setUin(userInfo.getUin());
		adRequest.setLoginCookie(userInfo.getLoginCookie());
		adRequest.setFmt(definition);
		adRequest.setTypeId(videoInfo.getTypeID());
		adRequest.setMid(StatConfig.getMid(mContext));
		adRequest.setSdtfrom(PlayerStrategy.getSdtfrom());
		adRequest.setPlatform(PlayerStrategy.getPlatform());
		
		// Play type 1 sets live, types 3 and 4 give mode 2, others mode 1, hot-point videos mode
		// 4; with either config flag off the mode is 3.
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
		
		// Rebuilds the AdView if release dropped it, then re-registers this object because release
		// cleared the listener.
		if (mAdView == null) {
			Context acitvityContext = mContext;
			if (mDispView != null) {
				acitvityContext = ((ViewGroup)mDispView).getRootView().getContext();
			}
			
			mAdView = new AdView(acitvityContext);
		}
		
		mAdView.setAdListener(this);
		if (videoInfo.isMiniWindow()) {
			mAdView.setMiniView(true);
		} else {
			mAdView.setMiniView(false);
		}

		mAdView.loadAd(adRequest);
	}

	@Override
	public void closeAd() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "CloseVideo");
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
	public void updateUserInfo(TVK_UserInfo userInfo) {
		
	}
	
	public int getDevice() {
		// Reports the player level as the device value to the SDK.
		return VcSystemInfo.getPlayerLevel();
	}

	public int reportPlayPosition() {
		return 0;
	}

	/**
	 * Failures are only logged; the player listener is never told a pause ad failed.
	 */
	public void onFailed(ErrorCode errorCode) {
		LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onFailed, errcode: " + errorCode.getCode() + " msg: " + errorCode.getMsg());
	}

	@Override
	public void onWarnerTipClick() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onWarnerTipClick ");
	}

	@Override
	public void onGetBreaktime(List<Integer> breaktime) {

	}

	@Override
	public void onReceiveAd(AdVideoItem[] adItemArray, int type) {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onReceiveAd, pausetype ad");
		// The listener is notified before the AdView is attached; a refusal or missing listener
		// closes the received ad instead.
		if (mAdListener != null && mAdListener.isNeedPlayAd()) {
			if (mAdListener != null) {
				mAdListener.onReceivedPauseAd();
			}
			
			if (mDispView instanceof TVK_PlayerVideoView) {
				mAdView.attachTo((TVK_PlayerVideoView) mDispView);
			} else if (mDispView instanceof TVK_PlayerVideoView_Scroll) {
				mAdView.attachTo((TVK_PlayerVideoView_Scroll) mDispView);
			}
		} else {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onReceiveAd, pausetype ad need not play");
			if (mAdView != null) {
				mAdView.close();
			}
		}
	}

	@Override
	public void onLandingViewWillPresent() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onLandingViewWillPresent,");
	}

	@Override
	public void onLandingViewPresented() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onLandingViewPresented,");
	}

	@Override
	public void onLandingViewClosed() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onLandingViewClosed,");
	}

	@Override
	public void onFullScreenClicked() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onFullScreenClicked");
	}

	@Override
	public void onReturnClicked() {
		// Closes the ad before telling the SDK it was skipped because the user returned.
		if (mAdView != null) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onReturnClicked, ");
			mAdView.close();
			mAdView.informAdSkipped(AdView.SkipCause.USER_RETURN);
		}
	}

	@Override
	public void onSkipAdClicked() {
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSkipAdClicked, ");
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

	@Override
	public void setAdUiMin(boolean isMin) {
		if (mAdView != null) {
			mAdView.setMiniView(isMin);
		}
	}

	/**
	 * These in-video ad callbacks are ignored for a pause ad.
	 */
	@Override
	public void onGetIvbBreaktime(List<Integer> breaktime) {
		
	}

	@Override
	public void onPauseAdApplied() {
		
	}

	@Override
	public void onResumeAdApplied() {
		
	}

	@Override
	public void onIvbDestoryed() {
		
	}

}
