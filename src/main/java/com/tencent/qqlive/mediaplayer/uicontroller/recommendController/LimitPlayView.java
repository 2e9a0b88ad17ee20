/*
 * Shows the overlay for a video that may only be partly watched: a pill that starts the trial or
 * replay, and below it a banner that downloads, installs or opens the full app, chosen by
 * BannarState. The state is read from the package manager and the downloaded file, and is advanced
 * by the click listener, the download thread and progress messages. Every change reaches the
 * screen through mHandler, whose messages rebuild both the centred box and the title bar on the
 * thread that created the view. After the user leaves to install or open the app, onMeasure and a
 * 200 ms timer poll the state until it changes.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.uicontroller.Download;
import com.tencent.qqlive.mediaplayer.uicontroller.DownloadObserver;
import com.tencent.qqlive.mediaplayer.uicontroller.HttpDownload;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.ILimitPlayView;

import java.io.File;

import pi.android.FileSystem;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LimitPlayView extends FrameLayout implements ILimitPlayView{
	/**
	 * NODOWNLOAD, DOWNLOADED and INSTALLED are worked out from the device by getBannarState.
	 * DOWNLOADING is only ever set by the two code paths that start a download.
	 */
	public enum BannarState{
		NODOWNLOAD,DOWNLOADING,DOWNLOADED,INSTALLED
	}
	private BannarState mBannarState = BannarState.NODOWNLOAD;
	/**
	 * True while a download started here is running. It makes banner clicks do nothing, and it is
	 * cleared only when progress reaches 100.
	 */
	private boolean mDownloadState = false;
	
	private Context mContext;
	private LinearLayout mBeforePlayLayout;
	private LinearLayout.LayoutParams lp;
	private UIControllerListener mLis;
	private int mTryPlayTime;
	/**
	 * When true, the pill shows the replay icon and label instead of the trial length.
	 */
	private Boolean mTryPlayState = false;
	/**
	 * Banner click handler. It launches the app when it is installed, starts a download when
	 * nothing is downloaded, and opens the installer when a file is waiting. A click in the
	 * DOWNLOADING state falls through every branch.
	 */
	View.OnClickListener mDownloadOrLauch = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mDownloadState){
				return;
			}
			if(mBannarState == BannarState.INSTALLED){
				String mVid = "";
				String mCid = "";
				// Without a listener, vid and cid stay empty strings and the app is opened without
				// them.
				if(null != mLis){
					mVid = mLis.getVideoInfoUI().getmVid();
					mCid = mLis.getVideoInfoUI().getmCid();	
				}
				Utils.openApp("", "com.tencent.qqlive", mContext, mVid, mCid);
				// Tells onMeasure to re-read the state when the view is measured again, so the
				// banner is rebuilt once the state differs.
				mIsNeedUpdate = true;
				return;
			}
			if (mBannarState == BannarState.NODOWNLOAD) {
				mDownloadState = true;
				// The only query parameter is the config id, appended to the base request URL.
				HashMap<String , String> params = new HashMap<String, String>();
				params.put("confid", AppKeyManager.getConfigId());
				String urlResult = "http://mcgi.media-portal.example/commdatav2?cmd=4&platform=aphone";
				Uri.Builder ub = Uri.parse(urlResult).buildUpon();
				for(String key : params.keySet()){
					ub.appendQueryParameter(key, params.get(key));
				}
				
				String mDownloadUrl = ub.toString();
				// Package manager values 2, 3 and 4 are the disabled states (disabled, disabled by
				// user, disabled until used). Any other value goes through Download.
				int mstate =mContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
				// The system download manager is disabled, fall back to a plain HTTP download
				if(2==mstate||3==mstate||4==mstate){
					// The thread sets DOWNLOADING and posts UPDATEMORE itself, so this branch does
					// neither.
					mDownloadThread.start();
				}
				else{
				Download mDownload = new Download( mContext, mDownloadUrl,
						mHandler);
				mDownload.startQuery();
				// The state is set and the UI rebuilt before any progress arrives.
				// updateBANNARDownload writes to mProgressBar, which only the DOWNLOADING layout
				// creates.
				mBannarState = BannarState.DOWNLOADING;
				mHandler.sendEmptyMessage(UPDATEMORE);
				DownloadObserver mDownloadObserver = new DownloadObserver(
						mHandler, mContext, mDownload.getmDownloadId());
				mContext.getContentResolver().registerContentObserver(
						Uri.parse("content://downloads/"), true, mDownloadObserver);
			    }
			} else if (mBannarState == BannarState.DOWNLOADED) {
				// Opens the same file that getBannarState checks, handing it to the system
				// installer as an APK.
				String fileName = FileSystem.getProperFile(mContext, "download", Download.DOWNLOADFILENAME).getPath();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(fileName)),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
				mIsNeedUpdate = true;
				// Asks for the downloaded file to be deleted once the package shows up as
				// installed.
				mIsNeedDelete = true;
				if (mTimer != null) {
					mTimer.cancel();
				}
				// Any earlier timer is cancelled first. The new one calls dealStartApp every 200
				// ms, starting after 200 ms, on the timer's own thread.
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						dealStartApp();
					}
				},200, 200);
			}
		}
	};
	
	/**
	 * Runs on the timer thread and acts only while the banner is visible. With a deletion pending,
	 * it re-reads the state and, once the package is installed, clears the flag, asks for a
	 * rebuild and stops polling. With no deletion pending, it stops straight away.
	 */
	private void dealStartApp() {
		if(mLimitMoreLayout.getVisibility() == View.VISIBLE){
			if(mIsNeedDelete){
				getBannarState();	
				if(BannarState.INSTALLED == mBannarState){
					mIsNeedDelete = false;
					File file = FileSystem.getProperFile(mContext, "download", Download.DOWNLOADFILENAME);
					if(file.exists()){	
					}
					// The rebuild is posted through mHandler because this method is not running on
					// the UI thread.
					mHandler.sendEmptyMessage(UPDATEMORE);
					mTimer.cancel();
				}
			}else{
				mTimer.cancel();
			}
		}
	}

	/**
	 * Fallback download used when the system download manager is disabled. It builds the same URL
	 * as the click handler and passes mHandler to HttpDownload.
	 */
	private Thread mDownloadThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			HashMap<String , String> params = new HashMap<String, String>();
			params.put("confid", AppKeyManager.getConfigId());
			String urlResult = "http://mcgi.media-portal.example/commdatav2?cmd=4&platform=aphone";
			Uri.Builder ub = Uri.parse(urlResult).buildUpon();
			for(String key : params.keySet()){
				ub.appendQueryParameter(key, params.get(key));
			}
			
			String mDownloadUrl = ub.toString();
			HttpDownload mdDownload = new HttpDownload();
			// The state is set and the rebuild posted before the download, so the progress bar
			// exists when progress messages arrive.
			mBannarState = BannarState.DOWNLOADING;
			mHandler.sendEmptyMessage(UPDATEMORE);
			mdDownload.download(mContext, mDownloadUrl,mHandler);
		}
	});
	
	/**
	 * UPDATEUI and UPDATEMORE both rebuild everything. UPDATEDOWNLOAD carries a percentage in
	 * arg1.
	 */
	private static final int UPDATEUI = 1;
	private static final int UPDATEMORE = 2;
	private static final int UPDATEDOWNLOAD = 7;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(null != msg){
				switch (msg.what) {
				case UPDATEUI:
					updateUI();
					break;
				case UPDATEMORE:
					updateUI();
					break;
				case UPDATEDOWNLOAD:
					updateBANNARDownload(msg.arg1);
					break;
				default:
					break;
				}
			}
		}
	};

	private LinearLayout mLimitMoreLayout;
	private TextView mProcessText;
	private ProgressBar mProgressBar;
	private ImageView mBack;
	private LinearLayout mTitleLayout;
	
	/**
	 * Acts only outside portrait. The flag is cleared before exitFullScreen, so the next
	 * onSizeChanged in portrait does not call it again.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Utils.getScreenOrientation(mContext) != Configuration.ORIENTATION_PORTRAIT){
					if(mLis != null){
						mIsfullScreen = false;
						mLis.exitFullScreen();
					}
				
				}
			}
	};
	
	/**
	 * Reads the trial length from lis, so lis must not be null here. The initial banner state and
	 * full-screen flag are computed, but nothing is built yet; the first layout comes from the
	 * UPDATEUI that onSizeChanged posts.
	 */
	public LimitPlayView(Context context, UIControllerListener lis,Boolean playState) {
		super(context);
		mLis = lis;
		mTryPlayTime = lis.getTryTime();
		mContext = context;
		mTryPlayState = playState;
		getBannarState();
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
			mIsfullScreen = false;
		}else{
			mIsfullScreen = true;
		}
		// Consume clicks so they don't reach the views underneath
		this.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
	
	@SuppressLint("DefaultLocale")
	private void createLimitUI() {
		mBeforePlayLayout = new LinearLayout(mContext);
		mBeforePlayLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout mLimitTimelLayout = new LinearLayout(mContext);
		mLimitTimelLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLimitTimelLayout.setGravity(Gravity.CENTER);
		GradientDrawable gd = new GradientDrawable();
		// A 50 dp radius on a short bar gives fully rounded ends. Alpha 242 out of 255 leaves it
		// slightly see-through.
		gd.setCornerRadius((int)(50*Utils.sDensity));
		gd.setColor(Color.rgb(34, 35, 36));//设置背景颜色
		gd.setAlpha(242);
		mLimitTimelLayout.setBackgroundDrawable(gd);	
		
		ImageView mIcon = new ImageView(mContext);
		if(mTryPlayState){
				if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
					// Icons are scaled to half the density in portrait and two thirds in
					// landscape.
					mIcon.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_replay.png", Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity / 2));
				}else{
					mIcon.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_replay.png", Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity *2  / 3));
				}
		}else{
				if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
					mIcon.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_play.png", Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity / 2));
				}else{
					mIcon.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_play.png", Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity * 2 / 3));
				}
		}
		
		TextView mLimitTime = new TextView(mContext);
		String mTime = ""; 
		if(mTryPlayState){
			mTime = "重新播放";
		}else{
			// The trial length in seconds is split into minutes and seconds. For example, 90 gives
			// 1 and 30 (minutes and seconds), 120 gives minutes only, 45 gives seconds only, and 0
			// gives the "not supported" label.
			int fen = mTryPlayTime / 60;
			int miao = mTryPlayTime % 60;
			if (fen == 0&&miao!=0) {
				mTime = String.format("试看%d秒", miao);
			} else if (fen != 0&&miao==0) {
				mTime = String.format("试看%d分", fen);
			} else if (fen != 0&&miao!=0) {
				mTime = String.format("试看%d分%d秒", fen,miao);
			} else {
				mTime = "暂不支持试看";
			}
		
		}
		mLimitTime.setText(mTime);
		mLimitTime.setTextColor(Color.WHITE);
		mLimitTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
		mLimitTime.setGravity(Gravity.CENTER);
		// lp is a shared field, so a new instance is assigned before each addView rather than
		// changing one that is already attached.
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity=Gravity.CENTER;
		mLimitTimelLayout.addView(mIcon,lp);
		mLimitTimelLayout.addView(mLimitTime,lp);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.45f);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		mLimitTimelLayout.setOnClickListener(mTryPlayLis);
		mBeforePlayLayout.addView(mLimitTimelLayout, lp);
		
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
		mBeforePlayLayout.addView(new TextView(mContext), lp);
		
		mLimitMoreLayout = new LinearLayout(mContext);
		mLimitMoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		String mText =null;
		// Download layout: a label with a percentage text starting at "00%", above a 0 to 100
		// progress bar.
		if(mBannarState == BannarState.DOWNLOADING){
			mLimitMoreLayout.setOrientation(LinearLayout.VERTICAL);
			mLimitMoreLayout.setGravity(Gravity.CENTER_VERTICAL);
			String mRecommandText = "下载中...";
			LinearLayout mProgressBarLayout = new LinearLayout(mContext);
			mProgressBarLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView mInfo = new TextView(mContext);
			mInfo.setText(mRecommandText);
			mInfo.setTextColor(Color.WHITE);
			mInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			mProcessText = new TextView(mContext);
			mProcessText.setText("00%");	
			mProcessText.setTextColor(Color.WHITE);
			mProcessText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			mProgressBarLayout.addView(mInfo);
			mProgressBarLayout.addView(mProcessText);
			mProgressBar = new ProgressBar(mContext,null,android.R.attr.progressBarStyleHorizontal);
			mProgressBar.setIndeterminate(false);
			mProgressBar.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("progress_bg.9.png", Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity));
			mProgressBar.setMax(100);
		    mProgressBar.setProgress(0);
		    mProgressBar.setMinimumHeight(1);
			// Each layer of the default horizontal drawable is replaced by asset images chosen by
			// layer id. The progress image is wrapped in a left-anchored horizontal ClipDrawable,
			// so its level sets how much is filled; the original level is copied across.
			LayerDrawable progressDrawable = (LayerDrawable) mProgressBar.getProgressDrawable();
			Drawable[] outDrawables = new Drawable[progressDrawable.getNumberOfLayers()];
			for (int i = 0; i < progressDrawable.getNumberOfLayers(); i++) {
				switch (progressDrawable.getId(i)) {
				case android.R.id.background:
					outDrawables[i] = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_background_1.9.png",
							Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 3 / 2);
					break;
				case android.R.id.secondaryProgress:
					outDrawables[i] = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_background_1.9.png",
							Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 3 / 2);
					break;
				case android.R.id.progress:
					Drawable originalDrawable = progressDrawable.getDrawable(i);
					Drawable drawable = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_progress.9.png",
							Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 3 / 2);
					ClipDrawable proDrawable = new ClipDrawable(drawable,
							Gravity.LEFT, ClipDrawable.HORIZONTAL);
					proDrawable.setLevel(originalDrawable.getLevel());
					outDrawables[i] = proDrawable;
					break;
				}
			}
			LayerDrawable progressDrawable1 = new LayerDrawable(outDrawables);
			mProgressBar.setProgressDrawable(progressDrawable1);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity =Gravity.CENTER; 
			lp.bottomMargin = (int) (2 * Utils.sDensity);
			mLimitMoreLayout.addView(mProgressBarLayout,lp);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 8);
			lp.gravity =Gravity.CENTER; 
			lp.leftMargin=  (int) (30 * Utils.sDensity);
			lp.rightMargin =(int) (30 * Utils.sDensity);
			lp.topMargin = (int) (2 * Utils.sDensity);
			mLimitMoreLayout.addView(mProgressBar,lp);
			GradientDrawable gd1 = new GradientDrawable();
			gd1.setCornerRadius((int)(50*Utils.sDensity));
			gd1.setColor(Color.rgb(255, 112, 0));//设置背景颜色
			gd1.setAlpha(242);
			mLimitMoreLayout.setBackgroundDrawable(gd1);
		}else {
			mTime = ""; 
			// The full video length is formatted the same way as the trial length. A missing
			// listener, missing info or zero duration gives the plain "watch" word.
			if(null != mLis && null != mLis.getVideoInfoUI()&&mLis.getVideoInfoUI().getmDuration()!=0){
				int fen = mLis.getVideoInfoUI().getmDuration() / 60;
				int miao = mLis.getVideoInfoUI().getmDuration() % 60;
				if (fen == 0&&miao!=0) {
					mTime = String.format("看%d秒", miao);
				} else if (fen != 0&&miao==0) {
					mTime = String.format("看%d分", fen);
				} else if (fen != 0&&miao!=0) {
					mTime = String.format("看%d分%d秒", fen,miao);
				} else {
					mTime = "观看";
				}
			}else{
				mTime = "观看";
			}
			if(mBannarState == BannarState.INSTALLED){
				 mText = "完整版，打开腾讯视频";
				 // Portrait always uses the plain prefix. Landscape puts the duration label in
				 // front of the app text.
				 if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
					 mText = "观看"+mText;
				 }else{
					 mText = mTime+mText; 
				 }
				GradientDrawable gd1 = new GradientDrawable();
				gd1.setCornerRadius((int)(50*Utils.sDensity));
				// Background colour marks the state: green for installed, blue for downloaded,
				// orange for not yet downloaded, the same as while downloading.
				gd1.setColor(Color.rgb(90, 186, 74));//设置背景颜色
				gd1.setAlpha(242);
				mLimitMoreLayout.setBackgroundDrawable(gd1);
			}else if(mBannarState == BannarState.DOWNLOADED){
				mText = "完整版，安装腾讯视频";
				 if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
					 mText = "观看"+mText;
				 }else{
					 mText = mTime+mText; 
				 }
				GradientDrawable gd1 = new GradientDrawable();
				gd1.setCornerRadius((int)(50*Utils.sDensity));
				gd1.setColor(Color.rgb(80, 177, 233));//设置背景颜色
				gd1.setAlpha(242);
				mLimitMoreLayout.setBackgroundDrawable(gd1);
			}else{
				mText = "完整版，下载腾讯视频";
				 if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
					 mText = "观看"+mText;
				 }else{
					 mText = mTime+mText; 
				 }
				GradientDrawable gd1 = new GradientDrawable();
				gd1.setCornerRadius((int)(50*Utils.sDensity));
				gd1.setColor(Color.rgb(255, 112, 0));//设置背景颜色
				gd1.setAlpha(242);
				mLimitMoreLayout.setBackgroundDrawable(gd1);
			}
			TextView mRecommandText = new TextView(mContext);
			mRecommandText.setGravity(Gravity.CENTER);
			mRecommandText.setText(mText);
			mRecommandText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			mRecommandText.setTextColor(Color.WHITE);
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.CENTER;
				mLimitMoreLayout.addView(mRecommandText,lp);
		}
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.45f);
		lp.gravity = Gravity.CENTER;
		mBeforePlayLayout.addView(mLimitMoreLayout, lp);
		mLimitMoreLayout.setOnClickListener(mDownloadOrLauch);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				getCurrentWidth(), getCurrentHeigth());
		params.gravity = Gravity.CENTER;
		this.addView(mBeforePlayLayout, params);
	}

		/**
		 * Returns a dip text size: 15 in portrait, 20 in landscape.
		 */
		private int getTextSize() {
		int mControllerHeight =0;
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
			mControllerHeight = 15;
		}else{
			mControllerHeight = 20;
		}
		return mControllerHeight;
	}

	private int getCurrentHeigth() {
		int mControllerHeight =0;
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
			mControllerHeight = (int) (100 * Utils.sDensity);
		}else{
			mControllerHeight = (int) (130 * Utils.sDensity);
		}
		return mControllerHeight;
	}

	private int getCurrentWidth() {
		int mControllerHeight =0;
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
			mControllerHeight = (int) (200 * Utils.sDensity);
		}else{
			mControllerHeight = (int) (350 * Utils.sDensity);
		}
		return mControllerHeight;
	}

	/**
	 * Title bar height: 40 dp in portrait, 52 dp in landscape.
	 */
	private int getTitleHeigth() {
		int mControllerHeight =0;
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
			mControllerHeight = (int) (40 * Utils.sDensity);
		}else{
			mControllerHeight = (int) (52 * Utils.sDensity);
		}
		return mControllerHeight;
	}
		/**
		 * Both parts are removed and rebuilt from the current state and orientation. The title is
		 * added last, so it is drawn above the box.
		 */
		private void updateUI(){
			this.removeView(mBeforePlayLayout);
			createLimitUI();
			this.removeView(mTitleLayout);
			createTitleUI();
		}

		/**
		 * The back-button bar is hidden in portrait, so the back button can only be used in
		 * landscape, which matches mBackListener's check.
		 */
		private void createTitleUI() {
			   mTitleLayout = new LinearLayout(mContext);
			   mTitleLayout.setGravity(Gravity.TOP);
			   mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
			   mTitleLayout.setBackgroundColor(Color.TRANSPARENT);
				mBack = new ImageView(mContext);
				int leftMarginBack = (int)(16*Utils.sDensity) ;
				mBack.setPadding(leftMarginBack, 0, 0, 0);
				mBack.setImageDrawable(Utils.DRAWABLEFROMASSETS("ic_back_bg_player.png", Utils.DIRECTORY.COMMON ,
						mContext, Utils.sDensity / 2));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
				mBack.setScaleType(ScaleType.CENTER);
				mTitleLayout.addView(mBack, lp);
				mBack.setVisibility(View.VISIBLE);
		    	mBack.setOnClickListener(mBackListener);
			   FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, getTitleHeigth());
				params.gravity = Gravity.TOP;
				this.addView(mTitleLayout,params);
				if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT){
					mTitleLayout.setVisibility(View.GONE);
				}
		}
		View.OnClickListener mTryPlayLis = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != mLis){
					// Asks the listener to reopen playback, passing 0 and nulls.
					mLis.reOpen(0, null,null,null);
				}
			}
		};
		/**
		 * Records whether the listener was last told to enter full screen, so each orientation
		 * change triggers at most one call.
		 */
		private boolean mIsfullScreen = false;
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT ){					
					if(mIsfullScreen){	
						if(null != mLis){
							mIsfullScreen = false;
							mLis.exitFullScreen();
						}
					}
				}else{
					if(!mIsfullScreen){
						if(null != mLis){
							mIsfullScreen = true;
							mLis.fullScreenOnClick();
						}
					}
			}
			mHandler.sendEmptyMessage(UPDATEUI);
			super.onSizeChanged(w, h, oldw, oldh);
		}
        private Timer mTimer;
		@SuppressLint("DefaultLocale")
		private void updateBANNARDownload(int progress) {
			if(progress == 100){
				mBannarState = BannarState.DOWNLOADED;
				mDownloadState = false;
				updateUI();
			}else{
			mProgressBar.setProgress(progress);
			String mFormat = null;
			// Pads to two digits: 5 gives "05", 42 gives "42", and 0 or less gives "00".
			if(progress<10&&progress>0){
				mFormat = String.format("0%d", progress);
			}else if(progress>=10){
				mFormat = String.format("%d",progress);
			}else{
				mFormat = "00";
			}
			mProcessText.setText(mFormat+"%");
			}
		}
		/**
		 * mIsNeedUpdate is set after opening the app or the installer. mIsNeedDelete is set only
		 * after opening the installer.
		 */
		private boolean mIsNeedUpdate = false;
		private boolean mIsNeedDelete = false;
		@SuppressLint("DrawAllocation")
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if(mIsNeedDelete){
			getBannarState();
			if(BannarState.INSTALLED == mBannarState){
				mIsNeedDelete = false;
				File file = FileSystem.getProperFile(mContext, "download", Download.DOWNLOADFILENAME);
				if(file.exists()){	
				file.delete();
				}
		    }
			}
			if(mIsNeedUpdate){
				mLastState = mBannarState;
				getBannarState();
				if(mLastState != mBannarState){
					updateUI();
					mIsNeedUpdate= false;
				}
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		private BannarState mLastState;
		/**
		 * A missing package throws NameNotFoundException, which is caught and leaves packageInfo
		 * null. An installed package wins over a downloaded file, and with neither the state is
		 * NODOWNLOAD.
		 */
		private void getBannarState() {
			PackageInfo packageInfo = null;
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo("com.tencent.qqlive", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if(packageInfo != null){
				mBannarState = BannarState.INSTALLED;
			}else{
				File file = FileSystem.getProperFile(mContext, "download", Download.DOWNLOADFILENAME);
				if(file.exists()){
					mBannarState = BannarState.DOWNLOADED;
				}else{
					mBannarState = BannarState.NODOWNLOAD;
					}
				}
			}

		@Override
		public void addViewTo(ViewGroup viewGroup) {
			viewGroup.addView(this);
		}

		@Override
		public void removeViewFrom(ViewGroup viewGroup) {
			viewGroup.removeView(this);
}	
}
