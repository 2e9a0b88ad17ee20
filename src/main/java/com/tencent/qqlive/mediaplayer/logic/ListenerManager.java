/*
 * Routes media player events to any number of registered callbacks, with one separate listener
 * list for each of the sixteen callback interfaces. Each group follows the same cycle: an add
 * method creates its list on first use and skips nulls and duplicates, one or more dispatch
 * methods walk that list in registration order and pass their arguments straight through, and a
 * delete method removes a single entry. Some groups share one list across several events, such as
 * the ad-click group with six dispatchers and the play-URL, capture and logo groups with two each.
 * release empties every list that exists but keeps the list objects, so registration keeps working
 * afterwards.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnAdClickedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnCaptureImageListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnCompletionListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnErrorListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnGetVideoPlayUrlListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnLogoPositonlistener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnMidAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnNetVideoInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPermissionTimeoutListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPostrollAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPreAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnSeekCompleteListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoPreparedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoPreparingListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoSizeChangedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no reference to a player of its own; every dispatcher gets the player as mpImpl and passes
 * that same reference to each listener, so listeners can tell which player raised the event.
 */
public class ListenerManager {
	/**
	 * Every list stays null until its first successful add, so each dispatcher, delete, query and
	 * release checks for null first and treats it as "no listeners"; a list can also exist and be
	 * empty after delete or release.
	 */
	private List<OnPreAdListener> mOnPreAdListenerList		     			= null;
	private List<OnMidAdListener> mOnMidAdListenerList						= null;
	private List<OnPostrollAdListener> mOnPostrollAdListenerList			= null;
	private List<OnVideoPreparingListener> mOnVideoPreparingListenerList    = null;
	private List<OnVideoPreparedListener> mOnVideoPreparedListenerList		= null;
	private List<OnNetVideoInfoListener> mOnNetVideoInfoListenerList        = null;
	private List<OnCompletionListener> mOnCompletionListenerList        	= null;
	private List<OnPermissionTimeoutListener> mOnPermissionTimeoutListenerList  = null;
	private List<OnSeekCompleteListener> mOnSeekCompleteListenerList 			= null; 
	private List<OnGetVideoPlayUrlListener> mOnGetVideoPlayUrlListenerList      = null;
	private List<OnCaptureImageListener> mOnCaptureImageListenerList			= null;
	private List<OnErrorListener> mOnErrorListenerList                          = null;
	private List<OnInfoListener> mOnInfoListenerList                            = null;
	private List<OnAdClickedListener> mOnAdClickedListenerList                  = null;
	private List<OnLogoPositonlistener> mOnLogoPositonlistenerList				= null; 
	private List<OnVideoSizeChangedListener> mOnVideoSizeChangedListenerList    = null;

	
	/**
	 * Nulls are dropped here, so no list ever holds a null entry and dispatch loops never call a
	 * method on null; the list is allocated only when the first real listener arrives.
	 */
	public void addOnPreAdListener(OnPreAdListener lis) {
		if (lis != null) {
			if (mOnPreAdListenerList == null) {
				mOnPreAdListenerList = new ArrayList<OnPreAdListener>();
			}
			// contains relies on equals, so adding the same listener twice leaves one entry: add
			// A, add A, add B gives [A, B], and each event reaches A exactly once.
			if (!mOnPreAdListenerList.contains(lis)) {
				mOnPreAdListenerList.add(lis);
			}
		}
	}

	/**
	 * Listeners run one after another on the caller's thread in the order they were added; nothing
	 * is caught, so an exception from one listener skips the rest and reaches the caller.
	 */
	public void onPreAdPreparing(TVK_IMediaPlayer mpImpl) {
		if (mOnPreAdListenerList != null) {
			// The for-each uses the ArrayList iterator, so a listener that adds or removes a
			// listener of this same kind during the callback makes the next iteration step throw
			// ConcurrentModificationException; changes should be made outside dispatch.
			for (OnPreAdListener preAd : mOnPreAdListenerList) {
				preAd.onPreAdPreparing(mpImpl);
			}
		}
	}

	/**
	 * adDuration is forwarded as given, with no unit change or range check, so every listener sees
	 * the same value the caller passed.
	 */
	public void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration) {
		if (mOnPreAdListenerList != null) {
			for (OnPreAdListener preAd : mOnPreAdListenerList) {
				preAd.onPreAdPrepared(mpImpl, adDuration);
			}
		}
	}

	/**
	 * A null, never-added or already-removed listener is a no-op: add never stores null, so
	 * contains(null) is false, and absent listeners fail contains.
	 */
	public void deleteOnPreAdListener(OnPreAdListener lis) {
		if (mOnPreAdListenerList != null && mOnPreAdListenerList.contains(lis)) {
			// This picks the remove(Object) overload; because add rejects duplicates, removing the
			// first equal entry removes the only copy.
			mOnPreAdListenerList.remove(lis);
		}
	}

	public void addOnMidAdListener(OnMidAdListener lis) {
		if (lis != null) {
			if (mOnMidAdListenerList == null) {
				mOnMidAdListenerList = new ArrayList<OnMidAdListener>();
			}
			if (!mOnMidAdListenerList.contains(lis)) {
				mOnMidAdListenerList.add(lis);
			}
		}
	}

	/**
	 * Both long values go to every mid-ad listener unchanged and in the same order, countdown
	 * first and duration second, matching the listener call below.
	 */
	public void onMidAdStartCountdown(TVK_IMediaPlayer mpImpl, long countDownMilsec,
			long adDuration) {
		if (mOnMidAdListenerList != null) {
			for (OnMidAdListener midAd : mOnMidAdListenerList) {
				midAd.onMidAdStartCountdown(mpImpl, countDownMilsec, adDuration);
			}
		}
	}

	public void onMidAdEndCountdown(TVK_IMediaPlayer mpImpl, long adDuration) {
		if (mOnMidAdListenerList != null) {
			for (OnMidAdListener midAd : mOnMidAdListenerList) {
				midAd.onMidAdEndCountdown(mpImpl, adDuration);
			}
		}
	}

	/**
	 * Shares its list with the two countdown dispatchers, so a listener added once gets all three
	 * mid-ad events.
	 */
	public void onMidAdPlayCompleted(TVK_IMediaPlayer mpImpl) {
		if (mOnMidAdListenerList != null) {
			for (OnMidAdListener midAd : mOnMidAdListenerList) {
				midAd.onMidAdPlayCompleted(mpImpl);
			}
		}
	}

	public void deleteOnMidAdListener(OnMidAdListener lis) {
		if (mOnMidAdListenerList != null && mOnMidAdListenerList.contains(lis)) {
			mOnMidAdListenerList.remove(lis);
		}
	}

	public void addOnPostrollAdListener(OnPostrollAdListener lis) {
		if (lis != null) {
			if (mOnPostrollAdListenerList == null) {
				mOnPostrollAdListenerList = new ArrayList<OnPostrollAdListener>();
			}
			if (!mOnPostrollAdListenerList.contains(lis)) {
				mOnPostrollAdListenerList.add(lis);
			}
		}
	}

	/**
	 * Post-roll events have their own list, kept apart from the pre-roll list, so a listener
	 * registered for one ad phase does not receive the other's callbacks.
	 */
	public void onPostrollAdPreparing(TVK_IMediaPlayer mpImpl) {
		if (mOnPostrollAdListenerList != null) {
			for (OnPostrollAdListener postrollAd : mOnPostrollAdListenerList) {
				postrollAd.onPostrollAdPreparing(mpImpl);
			}
		}
	}

	public void onPostrollAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration) {
		if (mOnPostrollAdListenerList != null) {
			for (OnPostrollAdListener postrollAd : mOnPostrollAdListenerList) {
				postrollAd.onPostrollAdPrepared(mpImpl, adDuration);
			}
		}
	}

	public void deleteOnPostrollAdListener(OnPostrollAdListener lis) {
		if (mOnPostrollAdListenerList != null && mOnPostrollAdListenerList.contains(lis)) {
			mOnPostrollAdListenerList.remove(lis);
		}
	}

	/**
	 * This single list backs six dispatchers below (return, skip, full screen, exit full screen,
	 * warner tip and landing view closed), so one registration gets all six events.
	 */
	public void addOnAdClickedListener(OnAdClickedListener lis) {
		if (lis != null) {
			if (mOnAdClickedListenerList == null) {
				mOnAdClickedListenerList = new ArrayList<OnAdClickedListener>();
			}
			if (!mOnAdClickedListenerList.contains(lis)) {
				mOnAdClickedListenerList.add(lis);
			}
		}
	}

	public void onAdReturnClick(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdReturnClick(mpImpl);
			}
		}
	}

	/**
	 * The boolean flag is forwarded as given; this layer makes no decision based on it.
	 */
	public void onAdSkipClick(TVK_IMediaPlayer mpImpl, boolean isCopyRightForWarner) {
		if (mOnAdClickedListenerList != null) {
			for (OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdSkipClick(mpImpl, isCopyRightForWarner);
			}
		}
	}

	public void onAdFullScreenClick(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdFullScreenClick(mpImpl);
			}
		}

	}

	public void onAdExitFullScreenClick(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdExitFullScreenClick(mpImpl);
			}
		}
	}

	public void onAdWarnerTipClick(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdWarnerTipClick(mpImpl);
			}
		}
	}

	/**
	 * Even though it is not a click, this event goes through the ad-click list, so removing an
	 * ad-click listener also stops it getting this call.
	 */
	public void onLandingViewClosed(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onLandingViewClosed(mpImpl);
			}
		}
	}

	/**
	 * Removing here stops all six ad-click events for this listener at once, since they share one
	 * list.
	 */
	public void deleteOnAdClickedListener(OnAdClickedListener lis) {
		if (mOnAdClickedListenerList != null && mOnAdClickedListenerList.contains(lis)) {
			mOnAdClickedListenerList.remove(lis);
		}
	}

	public void addOnVideoPreparingListener(OnVideoPreparingListener lis) {
		if (lis != null) {
			if (mOnVideoPreparingListenerList == null) {
				mOnVideoPreparingListenerList = new ArrayList<OnVideoPreparingListener>();
			}
			if (!mOnVideoPreparingListenerList.contains(lis)) {
				mOnVideoPreparingListenerList.add(lis);
			}
		}
	}

	/**
	 * Preparing and prepared listeners sit in separate lists, so a listener must be added through
	 * both add methods to get both events.
	 */
	public void onVideoPreparing(TVK_IMediaPlayer mpImpl) {
		if (mOnVideoPreparingListenerList != null) {
			for (OnVideoPreparingListener lis : mOnVideoPreparingListenerList) {
				lis.onVideoPreparing(mpImpl);
			}
		}
	}

	public void deleteOnVideoPreparingListener(OnVideoPreparingListener lis) {
		if (mOnVideoPreparingListenerList != null && mOnVideoPreparingListenerList.contains(lis)) {
			mOnVideoPreparingListenerList.remove(lis);
		}
	}

	public void addOnVideoPreparedListener(OnVideoPreparedListener lis) {
		if (lis != null) {
			if (mOnVideoPreparedListenerList == null) {
				mOnVideoPreparedListenerList = new ArrayList<OnVideoPreparedListener>();
			}
			if (!mOnVideoPreparedListenerList.contains(lis)) {
				mOnVideoPreparedListenerList.add(lis);
			}
		}
	}

	/**
	 * True only when at least one listener is registered: after add then delete the list exists
	 * but is empty, so this returns false, the same as when nothing was ever added.
	 */
	public boolean isHaveOnVideoPreparedListener(){
		if(mOnVideoPreparedListenerList != null && !mOnVideoPreparedListenerList.isEmpty()){
			return true;
		}
		return false;
	}
	/**
	 * Dispatch follows list order, so the first listener added is called first; an empty or null
	 * list makes this a no-op.
	 */
	public void onVideoPrepared(TVK_IMediaPlayer mpImpl) {
		if (mOnVideoPreparedListenerList != null) {
			for (OnVideoPreparedListener lis : mOnVideoPreparedListenerList) {
				lis.onVideoPrepared(mpImpl);
			}
		}
	}

	public void deleteOnVideoPreparedListener(OnVideoPreparedListener lis) {
		if (mOnVideoPreparedListenerList != null && mOnVideoPreparedListenerList.contains(lis)) {
			mOnVideoPreparedListenerList.remove(lis);
		}
	}
		

	public void addOnNetVideoInfoListener(OnNetVideoInfoListener lis) {
		if (lis != null) {
			if (mOnNetVideoInfoListenerList == null) {
				mOnNetVideoInfoListenerList = new ArrayList<OnNetVideoInfoListener>();
			}
			if (!mOnNetVideoInfoListenerList.contains(lis)) {
				mOnNetVideoInfoListenerList.add(lis);
			}
		}
	}

	/**
	 * The same videoInfo reference goes to each listener in turn, so later listeners receive
	 * whatever object earlier listeners were given.
	 */
	public void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo videoInfo) {
		if (mOnNetVideoInfoListenerList != null) {
			for (OnNetVideoInfoListener lis : mOnNetVideoInfoListenerList) {
				lis.onNetVideoInfo(mpImpl, videoInfo);
			}
		}
	}

	public void deleteOnNetVideoInfoListener(OnNetVideoInfoListener lis) {
		if (mOnNetVideoInfoListenerList != null && mOnNetVideoInfoListenerList.contains(lis)) {
			mOnNetVideoInfoListenerList.remove(lis);
		}
	}
	

	public void addOnCompletionListener(OnCompletionListener lis) {
		if (lis != null) {
			if (mOnCompletionListenerList == null) {
				mOnCompletionListenerList = new ArrayList<OnCompletionListener>();
			}
			if (!mOnCompletionListenerList.contains(lis)) {
				mOnCompletionListenerList.add(lis);
			}
		}
	}

	/**
	 * A null list means no completion listener was ever added, and the call returns without doing
	 * anything.
	 */
	public void onCompletion(TVK_IMediaPlayer mpImpl) {
		if (mOnCompletionListenerList != null) {
			for (OnCompletionListener lis : mOnCompletionListenerList) {
				lis.onCompletion(mpImpl);
			}
		}
	}

	public void deleteOnCompletionListener(OnCompletionListener lis) {
		if (mOnCompletionListenerList != null && mOnCompletionListenerList.contains(lis)) {
			mOnCompletionListenerList.remove(lis);
		}
	}
	
	public void addOnPermissionTimeoutListener(
			OnPermissionTimeoutListener lis) {
		if (lis != null) {
			if (mOnPermissionTimeoutListenerList == null) {
				mOnPermissionTimeoutListenerList = new ArrayList<OnPermissionTimeoutListener>();
			}
			if (!mOnPermissionTimeoutListenerList.contains(lis)) {
				mOnPermissionTimeoutListenerList.add(lis);
			}
		}
	}

	/**
	 * Like the others, this only fans out; it does not record that the timeout happened, so a
	 * listener added later does not hear about earlier timeouts.
	 */
	public void onPermissionTimeout(TVK_IMediaPlayer mpImpl) {
		if (mOnPermissionTimeoutListenerList != null) {
			for (OnPermissionTimeoutListener lis : mOnPermissionTimeoutListenerList) {
				lis.onPermissionTimeout(mpImpl);
			}
		}
	}

	public void deleteOnPermissionTimeoutListener(
			OnPermissionTimeoutListener lis) {
		if (mOnPermissionTimeoutListenerList != null && mOnPermissionTimeoutListenerList.contains(lis)) {
			mOnPermissionTimeoutListenerList.remove(lis);
		}
	}
	
	/**
	 * Same null-check, lazy creation and duplicate skip as the other add methods, applied to seek
	 * listeners.
	 */
	public void addOnSeekCompleteListener(OnSeekCompleteListener lis) {
		if (lis != null) {
			if (mOnSeekCompleteListenerList == null) {
				mOnSeekCompleteListenerList = new ArrayList<OnSeekCompleteListener>();
			}
			
			if (!mOnSeekCompleteListenerList.contains(lis)) {
				mOnSeekCompleteListenerList.add(lis);
			}
		}
	}

	public void onSeekComplete(TVK_IMediaPlayer mpImpl) {
		if (mOnSeekCompleteListenerList != null) {
			for (OnSeekCompleteListener lis : mOnSeekCompleteListenerList) {
				lis.onSeekComplete(mpImpl);
			}
		}
	}

	public void deleteOnSeekCompleteListener(OnSeekCompleteListener lis) {
		if (mOnSeekCompleteListenerList != null && mOnSeekCompleteListenerList.contains(lis)) {
			mOnSeekCompleteListenerList.remove(lis);
		}
	}
	
	
	
	public void addOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener lis) {
		if (lis != null) {
			if (mOnGetVideoPlayUrlListenerList == null) {
				mOnGetVideoPlayUrlListenerList = new ArrayList<OnGetVideoPlayUrlListener>();
			}
			
			if (!mOnGetVideoPlayUrlListenerList.contains(lis)) {
				mOnGetVideoPlayUrlListenerList.add(lis);
			}
		}
	}

	/**
	 * Returns false both before any add and after every listener has been deleted or release has
	 * run; only a non-empty list gives true.
	 */
	public boolean isHaveOnGetVideoPlayUrlListener(){
		if(mOnGetVideoPlayUrlListenerList != null  && !mOnGetVideoPlayUrlListenerList.isEmpty()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * playUrl is passed to each listener untouched, including null or an empty string, since no
	 * check is made here.
	 */
	public void onGetVideoPlayUrl(TVK_IMediaPlayer mpImpl, String playUrl) {
		if (mOnGetVideoPlayUrlListenerList != null) {
			for (OnGetVideoPlayUrlListener lis : mOnGetVideoPlayUrlListenerList) {
				lis.onGetVideoPlayUrl(mpImpl, playUrl);
			}
		}
	}
	
	/**
	 * Uses the same list as the success dispatcher, so every play-URL listener is expected to
	 * handle both outcomes.
	 */
	public void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mpImpl) {
		if (mOnGetVideoPlayUrlListenerList != null) {
			for (OnGetVideoPlayUrlListener lis : mOnGetVideoPlayUrlListenerList) {
				lis.onGetVideoPlayUrlFailed(mpImpl);
			}
		}
	}

	public void deleteOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener lis) {
		if (mOnGetVideoPlayUrlListenerList != null && mOnGetVideoPlayUrlListenerList.contains(lis)) {
			mOnGetVideoPlayUrlListenerList.remove(lis);
		}
	}

	public void addOnCaptureImageListener(OnCaptureImageListener lis) {
		if (lis != null) {
			if (mOnCaptureImageListenerList == null) {
				mOnCaptureImageListenerList = new ArrayList<OnCaptureImageListener>();
			}
			
			if (!mOnCaptureImageListenerList.contains(lis)) {
				mOnCaptureImageListenerList.add(lis);
			}
		}
	}
	
	/**
	 * Same rule as the other queries: false for a null list or an empty one.
	 */
	public boolean isHaveOnCaptureImageListener(){
		if(mOnCaptureImageListenerList != null  && !mOnCaptureImageListenerList.isEmpty()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * id, width and height are forwarded as given, and one Bitmap reference is shared by all
	 * listeners rather than one per listener.
	 */
	public void onCaptureImageSucceed(TVK_IMediaPlayer mpImpl, int id, int width, int height, Bitmap bitmap) {
		if (mOnCaptureImageListenerList != null) {
			for (OnCaptureImageListener lis : mOnCaptureImageListenerList) {
				lis.onCaptureImageSucceed(mpImpl, id, width, height, bitmap);
			}
		}
	}
	
	/**
	 * Shares the capture list with the success dispatcher; id and errCode are forwarded unchanged.
	 */
	public void onCaptureImageFailed(TVK_IMediaPlayer mpImpl, int id, int errCode) {
		if (mOnCaptureImageListenerList != null) {
			for (OnCaptureImageListener lis : mOnCaptureImageListenerList) {
				lis.onCaptureImageFailed(mpImpl, id, errCode);
			}
		}
	}
	
	public void deleteOnCaptureImageListener(OnCaptureImageListener lis) {
		if (mOnCaptureImageListenerList != null && mOnCaptureImageListenerList.contains(lis)) {
			mOnCaptureImageListenerList.remove(lis);
		}
	}
	
	public void addOnErrorListener(OnErrorListener lis) {
		if (lis != null) {
			if (mOnErrorListenerList == null) {
				mOnErrorListenerList = new ArrayList<OnErrorListener>();
			}
			if (!mOnErrorListenerList.contains(lis)) {
				mOnErrorListenerList.add(lis);
			}
		}
	}

	/**
	 * Always returns true, whether zero or many listeners are registered; for example, with no
	 * listener added it still returns true once the null check fails.
	 */
	public boolean onError(TVK_IMediaPlayer mpImpl,  int Errormodel , int Error_code, int Error_type, String p_strExeID, Object obj) {
		if (mOnErrorListenerList != null) {
			for (OnErrorListener lis : mOnErrorListenerList) {
				// Listener calls are made as statements, so whatever they produce does not affect
				// the value returned above.
				lis.onError(mpImpl,Errormodel ,Error_code,  Error_type,  p_strExeID, obj);
			}
		}
		
		return true;
	}

	public void deleteOnErrorListener(OnErrorListener lis) {
		if (mOnErrorListenerList != null &&  mOnErrorListenerList.contains(lis)) {
			mOnErrorListenerList.remove(lis);
		}
	}

	public void addOnInfoListener(OnInfoListener lis) {
		if (lis != null) {
			if (mOnInfoListenerList == null) {
				mOnInfoListenerList = new ArrayList<OnInfoListener>();
			}
			
			if (!mOnInfoListenerList.contains(lis)) {
				mOnInfoListenerList.add(lis);
			}
		}
	}

	/**
	 * Like onError, the result is fixed at true regardless of listeners; infoType and p_object are
	 * forwarded as given.
	 */
	public boolean onInfo(TVK_IMediaPlayer mpImpl, int infoType, Object p_object) {
		if (mOnInfoListenerList != null) {
			for (OnInfoListener lis : mOnInfoListenerList) {
				lis.onInfo(mpImpl, infoType, p_object);
			}
		}
		
		return true;
	}

	public void deleteOnInfoListener(OnInfoListener lis) {
		if (mOnInfoListenerList != null &&  mOnInfoListenerList.contains(lis)) {
			mOnInfoListenerList.remove(lis);
		}
	}
	
	public void addOnLogoPositonlistener(OnLogoPositonlistener lis) {
		if (lis != null){
			if (mOnLogoPositonlistenerList == null) {
				mOnLogoPositonlistenerList = new ArrayList<OnLogoPositonlistener>();
			}
			if (!mOnLogoPositonlistenerList.contains(lis)) {
				mOnLogoPositonlistenerList.add(lis);
			}
		}
	}
	
	/**
	 * Argument order here is Xaxis, Yaxis, heigth, width, with height before width, unlike
	 * onVideoSizeChanged, which takes width then height, so callers must match each signature.
	 */
	public void onLogoPosition(TVK_IMediaPlayer mpImpl, int Xaxis, int Yaxis, int heigth, int width, boolean isShow) {
		if (mOnLogoPositonlistenerList != null){
			for (OnLogoPositonlistener lis : mOnLogoPositonlistenerList) {
				lis.onLogoPosition(mpImpl, Xaxis, Yaxis, heigth, width, isShow);
			}
		}
	}
	
	/**
	 * Shares the logo list with onLogoPosition, so every logo listener gets both position events
	 * in the same argument order.
	 */
	public void onOriginalLogoPosition(TVK_IMediaPlayer mpImpl, int Xaxis, int Yaxis, int heigth, int width, boolean isShow) {
		if (mOnLogoPositonlistenerList != null) {
			for (OnLogoPositonlistener lis : mOnLogoPositonlistenerList) {
				lis.onOriginalLogoPosition(mpImpl, Xaxis, Yaxis, heigth, width, isShow);
			}
		}
	}
	
	public void deleteOnLogoPositonlistener(OnLogoPositonlistener lis){
		if (mOnLogoPositonlistenerList != null && mOnLogoPositonlistenerList.contains(lis)) {
			mOnLogoPositonlistenerList.remove(lis);
		}
	}
	
	public void addOnVideoSizeChangedListener(OnVideoSizeChangedListener lis){
		if(lis != null){
			if(mOnVideoSizeChangedListenerList == null){
				mOnVideoSizeChangedListenerList = new ArrayList<OnVideoSizeChangedListener>();
			}
			if(!mOnVideoSizeChangedListenerList.contains(lis)){
				mOnVideoSizeChangedListenerList.add(lis);
			}
		}
	}
	
	/**
	 * width comes before height here, the opposite of the logo dispatchers; both are forwarded as
	 * given.
	 */
	public void onVideoSizeChanged(TVK_IMediaPlayer mpImpl, int width, int height){
		if(mOnVideoSizeChangedListenerList != null){
			for(OnVideoSizeChangedListener lis : mOnVideoSizeChangedListenerList){
				lis.onVideoSizeChanged(mpImpl, width, height);
			}
		}
	}
	
	/**
	 * Deleting the last size listener leaves an empty list, which later dispatches walk without
	 * calling anything.
	 */
	public void deleteOnVideoSizeChangedListener(OnVideoSizeChangedListener lis){
		if(mOnVideoSizeChangedListenerList != null && mOnVideoSizeChangedListenerList.contains(lis)){
			mOnVideoSizeChangedListenerList.remove(lis);
		}
	}
	


	/**
	 * Clears entries without setting lists back to null, so after release dispatchers call
	 * nothing, the query methods return false, and add methods reuse the existing lists.
	 */
	public void release() {
		// Each clear is guarded because a list that never received an add is still null at this
		// point.
		if (mOnPreAdListenerList != null) {
			mOnPreAdListenerList.clear();
		}

		if (mOnMidAdListenerList != null) {
			mOnMidAdListenerList.clear();
		}

		if (mOnPostrollAdListenerList != null) {
			mOnPostrollAdListenerList.clear();
		}

		if (mOnVideoPreparingListenerList != null) {
			mOnVideoPreparingListenerList.clear();

		}

		if (mOnVideoPreparedListenerList != null) {
			mOnVideoPreparedListenerList.clear();
		}
		
		if (mOnNetVideoInfoListenerList != null) {
			mOnNetVideoInfoListenerList.clear();
		}

		if (mOnCompletionListenerList != null) {
			mOnCompletionListenerList.clear();
		}

		if (mOnPermissionTimeoutListenerList != null) {
			mOnPermissionTimeoutListenerList.clear();
		}

		if (mOnSeekCompleteListenerList != null) {
			mOnSeekCompleteListenerList.clear();
		}
		
		if (mOnGetVideoPlayUrlListenerList != null){
			mOnGetVideoPlayUrlListenerList.clear();
		}
		
		if(mOnCaptureImageListenerList != null){
			mOnCaptureImageListenerList.clear();
		}

		if(mOnErrorListenerList != null){
			mOnErrorListenerList.clear();
		}
		
		if(mOnInfoListenerList != null){
			mOnInfoListenerList.clear();
		}
		
		if(mOnAdClickedListenerList != null){
			mOnAdClickedListenerList.clear();
		}
		
		if(mOnLogoPositonlistenerList != null){
			mOnLogoPositonlistenerList.clear();
		}
		
		// The size-change list is the last of the sixteen; a new listener list would need its own
		// clear here for release to empty it.
		if(mOnVideoSizeChangedListenerList != null){
			mOnVideoSizeChangedListenerList.clear();
		}
	}

}
