/*
 * Manages the player's overlay as a FrameLayout whose children are swapped as playback moves
 * between states: the media controller, the loading view, the error panel, the limit-play view and
 * the two kinds of completion view. The constructor copies the current scheme and builds the
 * controller. startPlay re-attaches the controller and starts its timer. stopPlay stops the timer
 * and, depending on the scheme, shows a completion view, shows a limit view or asks the listener
 * to fetch recommendations. Views come from ViewFactoryCreate and attach or detach themselves
 * through addViewTo and removeViewFrom. Almost every method rereads
 * UIconfig.mCurrentConfig.mHaveController live instead of using the copied mConfig.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.config.UIconfig.CONFIG;
import com.tencent.qqlive.mediaplayer.config.UIconfig.SCHEME;
import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener.RECOMMANDSTATE;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.ILimitPlayView;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.ILoading;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.IMediaControllerView;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.IVideoCompleteView;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.IVideoCompleteViewNew;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.ViewFactoryCreate;

public class UIManager extends FrameLayout {
	private IMediaControllerView mMediaControllerView;
	private ILimitPlayView mLimitPlayView;
	private IVideoCompleteView mVideoCompleteView;
	private IVideoCompleteViewNew mVideoCompleteViewNew;
	private ILoading mLoading;
	private Playerror mPlayerror;
	private Context mActivityContext;
	private CONFIG mConfig;
	/**
	 * Copied once from UIconfig.mScheme in the constructor, so a later change to the global scheme
	 * does not reach an existing instance.
	 */
	private SCHEME mStyle;
	/**
	 * While true, ShowLoading and HideLoading do nothing; removeDlnaFlag sets it back to false.
	 */
	private Boolean mIsDlnaShowing = false;

	private Context mContext;
	public UIManager(Context context, UIControllerListener l) {
		super(context);
		mContext=context;
		 mConfig =UIconfig.mCurrentConfig;
		 mStyle=UIconfig.mScheme;
		 mPlayerLis=l;
        initView(l);
	}
    private UIControllerListener mPlayerLis;
	
	/**
	 * Builds the controller for COMMON_STYLE and RECOMMAND_STYLE with the limit flag false.
	 * LIMIT_STYPE builds none here because startPlay creates it with the flag true. With
	 * mHaveController false, mMediaControllerView stays null.
	 */
	private void initView(final UIControllerListener l) {
		if(UIconfig.mCurrentConfig.mHaveController){
		if(mStyle==SCHEME.COMMON_STYLE){
			mMediaControllerView=(IMediaControllerView) ViewFactoryCreate.createMediaControllerView(mContext,l,false);
			if (mMediaControllerView != null) {
				mMediaControllerView.addViewTo(this);
			}
		}
		if(mStyle==SCHEME.RECOMMAND_STYLE){
			mMediaControllerView=(IMediaControllerView) ViewFactoryCreate.createMediaControllerView(mContext,l,false);
			if (mMediaControllerView != null) {
				mMediaControllerView.addViewTo(this);
			}
		}
		if(mStyle==SCHEME.LIMIT_STYPE){
		}
		
		}
	}
	/**
	 * Each branch first clears every child, so loading, error and completion views are dropped and
	 * only the controller is re-added. startInit receives mActivityContext, which is null unless
	 * setmActivityContext was called first.
	 */
	public void startPlay(){
		if(mStyle==SCHEME.COMMON_STYLE){
			removeAllViews();
			if (mMediaControllerView != null&&UIconfig.mCurrentConfig.mHaveController) {
				mMediaControllerView.addViewTo(this);
				// With play type 1 the timer is not started; stopPlay and tryPlayComplete skip
				// stopTimer under the same test, keeping start and stop paired.
				if(mPlayerLis!=null&&mPlayerLis.getVideoInfoUI()!=null&&mPlayerLis.getVideoInfoUI().getmPlayType()==1){	
				}else{
				mMediaControllerView.playTimer();
				}
				mMediaControllerView.startInit(mActivityContext);
			}
	}
	if(mStyle==SCHEME.RECOMMAND_STYLE){
		removeAllViews();
		if (mMediaControllerView != null&&UIconfig.mCurrentConfig.mHaveController) {
			mMediaControllerView.addViewTo(this);
				if(mPlayerLis!=null&&mPlayerLis.getVideoInfoUI()!=null&&mPlayerLis.getVideoInfoUI().getmPlayType()==1){	
				}else{
				mMediaControllerView.playTimer();
				}
				mMediaControllerView.startInit(mActivityContext);
		}
	}
	if(mStyle==SCHEME.LIMIT_STYPE){
		removeAllViews();
		if(UIconfig.mCurrentConfig.mHaveController){
		// The limit scheme builds a new controller on every start, replacing the previous
		// instance, even though that one was never added back.
		mMediaControllerView=(IMediaControllerView) ViewFactoryCreate.createMediaControllerView(mContext,mPlayerLis,true);
		if (mMediaControllerView != null) {
			mMediaControllerView.addViewTo(this);
		}
		if(mPlayerLis!=null&&mPlayerLis.getVideoInfoUI()!=null&&mPlayerLis.getVideoInfoUI().getmPlayType()==1){	
		
		}else if(mMediaControllerView!=null){
			mMediaControllerView.playTimer();	
		}
		if(mMediaControllerView!=null){
			mMediaControllerView.startInit(mActivityContext);
		}
		
		}
	}
	}
	/**
	 * isChangeDefn is tested before the scheme, so a definition change only stops the timer and
	 * leaves every view in place, whatever the scheme. limitFinish is read only under LIMIT_STYPE.
	 */
	public void stopPlay(boolean isChangeDefn,boolean limitFinish) {//isChangeDefn清晰度切 或者播放结束
		if(isChangeDefn){
			if (mMediaControllerView!=null&&UIconfig.mCurrentConfig.mHaveController&&!(mPlayerLis!=null&&mPlayerLis.getVideoInfoUI()!=null&&mPlayerLis.getVideoInfoUI().getmPlayType()==1)) {
				if(mMediaControllerView!=null)
				mMediaControllerView.stopTimer();
			}
		}else if(mStyle==SCHEME.COMMON_STYLE){
			if (mMediaControllerView!=null&&UIconfig.mCurrentConfig.mHaveController&&!(mPlayerLis!=null&&mPlayerLis.getVideoInfoUI()!=null&&mPlayerLis.getVideoInfoUI().getmPlayType()==1)) {
				if(mMediaControllerView!=null)
				mMediaControllerView.stopTimer();
			}
		}else if(mStyle==SCHEME.RECOMMAND_STYLE){
			if (mMediaControllerView != null&&UIconfig.mCurrentConfig.mHaveController && mMediaControllerView != null) {
				mMediaControllerView.stopTimer();//不隐藏  在下面的removeAllviews中会被移除
				this.removeAllViews();
			}	
			// With recommendation data ready, a completion view is built, new or old style per
			// mUseNewRecommend; otherwise the listener's request state decides.
			if(mPlayerLis!=null){
			RecommendInfo mRecommendInfo=mPlayerLis.getRecommendInfo();
			if(mRecommendInfo!=null){
				if(UIconfig.mCurrentConfig.mUseNewRecommend){
					mVideoCompleteViewNew=(IVideoCompleteViewNew) ViewFactoryCreate.createVideoCompleteViewNew(mContext, mRecommendInfo, mPlayerLis);
					if (mVideoCompleteViewNew != null) {
					 mVideoCompleteViewNew.addViewTo(this);
					}
				}else{
				mVideoCompleteView=(IVideoCompleteView) ViewFactoryCreate.createVideoCompleteView(mContext, mRecommendInfo, mPlayerLis);
				if (mVideoCompleteView != null) {
					 mVideoCompleteView.addViewTo(this);
				}
				}
			}else{
				// NO_REQUEST starts a fetch and marks NEED_REQUEST; REQUESTING only marks
				// JUST_NEED_SHOW. Any other state leaves things as they are.
				RECOMMANDSTATE mState=mPlayerLis.getRecommandState();
				if(mState==RECOMMANDSTATE.NO_REQUEST){
					mPlayerLis.preLoading();
					mPlayerLis.setNeedShow(RECOMMANDSTATE.NEED_REQUEST);	
				}else if(mState==RECOMMANDSTATE.REQUESTING){
					mPlayerLis.setNeedShow(RECOMMANDSTATE.JUST_NEED_SHOW);	
				}
			}
			}
		}else if(mStyle==SCHEME.LIMIT_STYPE){
			// The finished case matches tryPlayComplete: stop the timer, clear, then add a limit
			// view built with the flag true.
			if(limitFinish){
			if (mMediaControllerView!=null&&UIconfig.mCurrentConfig.mHaveController) {
				if(!(mPlayerLis!=null&&mPlayerLis.getVideoInfoUI()!=null&&mPlayerLis.getVideoInfoUI().getmPlayType()==1)&&mMediaControllerView!=null){
					mMediaControllerView.stopTimer();
				}
				// Views are cleared only when a controller exists under mHaveController; otherwise
				// the limit view is stacked on whatever children remain.
				this.removeAllViews();
			}	
				mLimitPlayView=(ILimitPlayView) ViewFactoryCreate.createLimitPlayView(mContext,mPlayerLis,true);
					if (mLimitPlayView != null) {
					 mLimitPlayView.addViewTo(this);
				}
			}else{
				if (mMediaControllerView!=null&&UIconfig.mCurrentConfig.mHaveController) {
					if(!(mPlayerLis!=null&&mPlayerLis.getVideoInfoUI()!=null&&mPlayerLis.getVideoInfoUI().getmPlayType()==1)&&mMediaControllerView!=null){
						mMediaControllerView.stopTimer();
					}
					this.removeAllViews();
				}	
				if(mPlayerLis!=null){
					RecommendInfo mRecommendInfo=mPlayerLis.getRecommendInfo();
					if(mRecommendInfo!=null){
						if(UIconfig.mCurrentConfig.mUseNewRecommend){
							mVideoCompleteViewNew=(IVideoCompleteViewNew) ViewFactoryCreate.createVideoCompleteViewNew(mContext, mRecommendInfo, mPlayerLis);
							if (mVideoCompleteViewNew != null) {
							 mVideoCompleteViewNew.addViewTo(this);
							}					
						}else{
							mVideoCompleteView=(IVideoCompleteView) ViewFactoryCreate.createVideoCompleteView(mContext, mRecommendInfo, mPlayerLis);
							if (mVideoCompleteView != null) {
								 mVideoCompleteView.addViewTo(this);
							}
						}
					}else{
						RECOMMANDSTATE mState=mPlayerLis.getRecommandState();
						if(mState==RECOMMANDSTATE.NO_REQUEST){
							mPlayerLis.preLoading();
							mPlayerLis.setNeedShow(RECOMMANDSTATE.NEED_REQUEST);	
						}else if(mState==RECOMMANDSTATE.REQUESTING){
							mPlayerLis.setNeedShow(RECOMMANDSTATE.JUST_NEED_SHOW);	
						}
					}
				}
			}
		}
	}
	
	/**
	 * Replaces every child with a new Playerror panel built from the error codes; when
	 * mHaveController is false the error shows nothing.
	 */
	public void playerror(int model, int what, int extra,
			String detailInfo, Object Info) {
		if(UIconfig.mCurrentConfig.mHaveController){
		this.removeAllViews();
		mPlayerror = new Playerror(mContext, model, what, extra,detailInfo, Info,
				mPlayerLis);
		this.addView(mPlayerror);
		}
	}
    
    public void showDlnaView(ViewGroup vg){
    }

	public void removeDlnaFlag() {
		mIsDlnaShowing=false;
		// Does nothing to the controller if none was ever created.
		if (mMediaControllerView != null) {
			mMediaControllerView.preparedDlna(false);
		}
	}

	/**
	 * Unlike stopPlay, this adds the completion view on top of the current children without
	 * clearing them; null info is ignored.
	 */
	public void showRecommand(RecommendInfo mRecommendInfo){
        if(mRecommendInfo!=null){
			if(UIconfig.mCurrentConfig.mUseNewRecommend){
				mVideoCompleteViewNew=(IVideoCompleteViewNew) ViewFactoryCreate.createVideoCompleteViewNew(mContext, mRecommendInfo, mPlayerLis);
				if (mVideoCompleteViewNew != null) {
				 mVideoCompleteViewNew.addViewTo(this);
				}
			}else{
			mVideoCompleteView=(IVideoCompleteView) ViewFactoryCreate.createVideoCompleteView(mContext, mRecommendInfo, mPlayerLis);
			if (mVideoCompleteView != null) {
				 mVideoCompleteView.addViewTo(this);
			}
			}
		}
	}
	public boolean onTouchEvent(MotionEvent event){
		return super.onTouchEvent(event);	
	}
	
	public void tryPlay() {
		
			// The limit view offers the try (its time); the loading view is re-added only if it
			// already exists.
			mLimitPlayView=(ILimitPlayView) ViewFactoryCreate.createLimitPlayView(mContext,mPlayerLis,false);;
			if (mLimitPlayView != null) {
				 mLimitPlayView.addViewTo(this);
			}
			
			// HideLoading detaches an existing loading view first, so the following addViewTo
			// places it after the limit view in child order instead of adding it twice.
			HideLoading();
			if(mLoading!=null){
				mLoading.addViewTo(this);
			}
			
	}
	/**
	 * Clears the overlay only when a controller exists, then adds a limit view built with the flag
	 * true.
	 */
	public void tryPlayComplete() {
		if (mMediaControllerView!=null&&UIconfig.mCurrentConfig.mHaveController) {
			if(!(mPlayerLis!=null&&mPlayerLis.getVideoInfoUI()!=null&&mPlayerLis.getVideoInfoUI().getmPlayType()==1)&&mMediaControllerView!=null)
			mMediaControllerView.stopTimer();
			this.removeAllViews();
			}
		mLimitPlayView=(ILimitPlayView) ViewFactoryCreate.createLimitPlayView(mContext,mPlayerLis,true);
		if (mLimitPlayView != null) {
			 mLimitPlayView.addViewTo(this);
		}
	}
	/**
	 * The loading view is created once and reused. Removing and re-adding makes it the last child,
	 * drawn above the rest, with a single copy.
	 */
	public void ShowLoading() {
		
		if(UIconfig.mCurrentConfig.mHaveController&&!mIsDlnaShowing){
		if(mLoading==null){
			 mLoading=(ILoading)ViewFactoryCreate.createLoading(mContext);
		}
		if(mLoading!=null){
			mLoading.removeViewFrom(this);
			mLoading.addViewTo(this);
			mLoading.setViewVisibility(VISIBLE);
			mLoading.start();
		}
	  }
	}
	  public void HideLoading() {
		  
		// mLoading is kept after hiding so the next ShowLoading reuses it.
		if(UIconfig.mCurrentConfig.mHaveController&&!mIsDlnaShowing&&mLoading!=null){
			mLoading.setViewVisibility(GONE);
			mLoading.stop();
			mLoading.removeViewFrom(this);	
			}
		
	  }
	  
	  public void setDlnaState(int i){
	  }
	  
	/**
	 * 跳过鉴权广告设置 隐藏
	 */
	public void reMoveLimitView() {
		if(mLimitPlayView!=null){
			mLimitPlayView.removeViewFrom(this);
		   }
	}
    
	/**
	 * Only hides the controller; it stays attached, so showController can make it visible again.
	 */
	public void hideController() {
		if (UIconfig.mCurrentConfig.mHaveController) {
			if (mMediaControllerView != null) {
				mMediaControllerView.setViewVisibility(GONE);
			}
		}
	}

	/**
	 * Creates and attaches the controller lazily with the limit flag false if none exists;
	 * otherwise makes it visible and calls Adcomplete.
	 */
	public void showController() {
		if (UIconfig.mCurrentConfig.mHaveController) {
			if(mMediaControllerView==null){
				mMediaControllerView=(IMediaControllerView) ViewFactoryCreate.createMediaControllerView(mContext,mPlayerLis,false);
				if (mMediaControllerView != null) {
					mMediaControllerView.addViewTo(this);
				}
			}else{
			mMediaControllerView.setViewVisibility(VISIBLE);
			mMediaControllerView.Adcomplete();
			}
		}
	}

	public void preparedDanmu(boolean isHaveDanmu) {
		if (mMediaControllerView != null) {
			mMediaControllerView.preparedDanmu(isHaveDanmu);
		}
	}
	/**
	 * The listener field is always updated; the controller is updated only if it exists.
	 */
	public void setListener(UIControllerListener lis) {
		mPlayerLis=lis;
		if (mMediaControllerView != null) {
			mMediaControllerView.setListener(lis);
		}
		
	}
	/**
	 * playTimer and stopTimer call the controller without a null check, so it must already exist;
	 * otherwise a NullPointerException is thrown.
	 */
	public void playTimer() {
		mMediaControllerView.playTimer();
	}
	public void stopTimer() {
		mMediaControllerView.stopTimer();
	}
	public void setmActivityContext(Context mActivityContext) {
		this.mActivityContext = mActivityContext;
	}
	 
   	/**
   	 * Only the new-style completion view receives touches; returns false when none was ever
   	 * created, even if an old-style view is showing.
   	 */
   	public boolean dealOntouch(MotionEvent event){
   		if(mVideoCompleteViewNew!=null){
   			return mVideoCompleteViewNew.dealTouch(event);
   		}else{
   		return false;
   		}
	}

}
