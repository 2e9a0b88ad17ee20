/*
 * Builds a full-frame error screen: a back button pinned top-left and a centered column holding
 * the error text and an orange feedback label. The constructor stores the error type and module,
 * then initView builds every child at once, so text sizes and icon scale follow the orientation at
 * construction time. The back button's action also depends on orientation, checked at click time,
 * and is forwarded to the UIControllerListener. setbg turns two asset image names into a state
 * drawable scaled for the current orientation.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.config.UIconfig;

public class Playerror extends FrameLayout {

	private Context mContext;
	private int mWhat;
	private int mModel;
	private UIControllerListener mPlayerLis;

	public Playerror(Context context, int errortype
			, int module, int error, String errorMaessage, Object obj, UIControllerListener lis) {
		super(context);
		// The names cross over: mModel holds errortype and mWhat holds module; both are appended
		// to the message as "(errortype,module)".
		this.mModel = errortype;
		this.mWhat = module;
		mContext = context;
		mPlayerLis = lis;
		initView();
	}

	private void initView() {

		LinearLayout mErrorLayout = new LinearLayout(mContext);
		mErrorLayout.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		
		mErrorLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView mErrorTextView = new TextView(mContext);
		mErrorTextView.setTextColor(Color.WHITE);
		//返回
		ImageView mBack = new ImageView(mContext);
		// 16 dp turned into pixels, with the top padding at 65% of it; with density 2 this is 32
		// px left and 20 px top (20.8 truncated).
		int marginBack =  (int) (16 * Utils.sDensity);
		mBack.setPadding(marginBack, (int) (marginBack * 0.65), 0, 0);
		mBack.setImageDrawable(setbg("ic_back_bg_player.png", "ic_back_bg_player_s.png", Utils.DIRECTORY.COMMON));
		LinearLayout.LayoutParams lpBack = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBack.gravity = Gravity.TOP | Gravity.LEFT;
		mBack.setScaleType(ImageView.ScaleType.CENTER);
		addView(mBack, lpBack);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(mBackListener);
		
		String mErrorInfo;
		// Code 101 and any unknown code show the same load-failed text; only 102 shows the
		// not-offered-for-playback text.
		if (mModel == 101) {
			
			mErrorInfo = "视频加载失败,请稍后重试";
		} else if (mModel == 102) {
			
			mErrorInfo = "节目暂时不提供播放";
		} else {
			mErrorInfo = "视频加载失败,请稍后重试";
		}
		mErrorTextView.setText(mErrorInfo+"("+mModel+","+mWhat+")");
		mErrorLayout.addView(mErrorTextView, lp);
		TextView mErrorDetail = new TextView(mContext);
		mErrorDetail.setTextColor(Color.rgb(0xff, 0x70, 0x00));
		mErrorDetail.setText("反馈问题");

		// The feedback label is always one dip larger than the error text: 14/13 in portrait,
		// 15/14 in landscape.
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mErrorDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mErrorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			


		} else {
			mErrorDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mErrorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);


		}
		// lp is the same object used for the error text above; this 5 dp gap is set before the
		// feedback label is added.
		lp.topMargin = (int) (5 * Utils.sDensity);

		mErrorLayout.addView(mErrorDetail, lp);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp1.gravity = Gravity.CENTER;
		addView(mErrorLayout, lp1);
	}
	
	/**
	 * In portrait a back tap is reported as BACK_CLICK; in landscape it asks the listener to leave
	 * full screen; with no listener it does nothing.
	 */
	OnClickListener mBackListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
				if(mPlayerLis != null){
					mPlayerLis.UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK);
				}
			} else {
				if(mPlayerLis != null){
					mPlayerLis.exitFullScreen();
				}
			}	
		}
	};

	/**
	 * Scale is density * 2/5 in portrait and density * 9/20 in landscape, so density 3 gives 1.2
	 * or 1.35.
	 */
	public StateListDrawable setbg(String mNormalName, String mSelectName, Utils.DIRECTORY mPath){
		StateListDrawable bg = new StateListDrawable();   
		float scale = Utils.sDensity;
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			scale = scale * 2 / 5;
		} else {
			scale = scale * 9 / 20;
		}
		
		Drawable mNormalDrawable = Utils.DRAWABLEFROMASSETS(mNormalName, mPath, mContext, scale);
		Drawable mSelectDrawable = Utils.DRAWABLEFROMASSETS(mSelectName, mPath, mContext, scale);
		Drawable mdrawablePressed = Utils.DRAWABLEFROMASSETS(mSelectName, mPath, mContext, scale);

		// StateListDrawable uses the first state set that matches, so pressed is checked before
		// focus, and EMPTY_STATE_SET last catches any remaining state with the normal image.
		bg.addState(View.PRESSED_ENABLED_STATE_SET, mdrawablePressed);   
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, mSelectDrawable);   
		bg.addState(View.ENABLED_STATE_SET, mNormalDrawable);   
		bg.addState(View.FOCUSED_STATE_SET, mSelectDrawable);   
		bg.addState(View.EMPTY_STATE_SET, mNormalDrawable); 
		return bg;
	}
}
