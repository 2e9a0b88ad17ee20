/*
 * Shows the end-of-playback screen: a swipeable gallery of recommended videos, a replay button and
 * a landscape-only title bar, stacked in one FrameLayout. Gallery pages and the download code post
 * messages to the shared mHandler. That handler records which item was picked, reports the click
 * and reopens the player on it, and also turns download progress into UI updates. mBannarState
 * tracks whether the package looked up in getBannarState is installed, downloading or downloaded,
 * and dealDownload drives it forward. dealTouch sorts raw touches into vertical or horizontal
 * gestures for the gallery.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.RecommadInfo;
import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.report.UserEventReport;
import com.tencent.qqlive.mediaplayer.uicontroller.BatteryView;
import com.tencent.qqlive.mediaplayer.uicontroller.DigitalClock;
import com.tencent.qqlive.mediaplayer.uicontroller.Download;
import com.tencent.qqlive.mediaplayer.uicontroller.DownloadObserver;
import com.tencent.qqlive.mediaplayer.uicontroller.HttpDownload;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.IVideoCompleteViewNew;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import pi.android.FileSystem;
import pi.android.IOUtil;

public class VideoCompleteViewNew extends FrameLayout implements IVideoCompleteViewNew {
	private LinearLayout mFinishedShowLayout;
	private LinearLayout mViewPaperLayout;
	private FlingGallery mGallery;
	private LinearLayout mTitleLayout;
	private TextView mTitle;
	private ImageView mBack;
	private TextView mDanmu;
	private ImageView mMore;
	private BatteryView mPower;
	private TextView mProcessText;
	private ProgressBar mProgressBar;
	private LinearLayout mRePlayLayout;
	private LinearLayout mFillTitle;
	private LinearLayout mPowerLayout;
	public static final int DEFAULT_VIEWPAGER_NUM = 3;
	public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_PORTRAIT = 4;
	public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_LADNSCAPE = 6;

	private static final int UPDATEUI = 1;
	private static final int UPDATEBANNAR_DOWNLOAD = 7;
	private static final int UPDATEMORE = 3;
	private static final int RECOMMAND_CLICK = 10;
	private static final int GETRECOMMANDVID = 11;
	/**
	 * Stays 0 until the first onSizeChanged, so the size change from the first layout does not
	 * trigger a rebuild; after that every size change rebuilds the UI.
	 */
	private int mstate = 0;
	/**
	 * Index into getCoverItemsList() of the last chosen item; -1 means nothing has been chosen
	 * yet.
	 */
	private int mCurrentId = -1;

	/**
	 * Only the length of this array matters: it gives the adapter four positions, and each
	 * position becomes its own ShowView.
	 */
	private final String[] mLabelArray = new String[] { "View1", "View2", "View3", "View4" };

	public static enum BannarState {
		NODOWNLOAD, DOWNLOADING, DOWNLOADED, INSTALLED
	}

	/**
	 * Refreshed by getBannarState, and set to DOWNLOADING or DOWNLOADED by the download paths.
	 */
	BannarState mBannarState = BannarState.NODOWNLOAD;

	/**
	 * Runs on the thread that created the view, so view updates from download callbacks are safe
	 * here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case UPDATEUI:
					updateUI();
					break;
				case UPDATEBANNAR_DOWNLOAD:
					updateBANNARDownload(msg.arg1);
					break;
				case RECOMMAND_CLICK:
					String alginfo = "";
					// Reads the alginfo of the selected item only when an index has been recorded
					// and is inside the list; otherwise an empty string is reported.
					if (mRecommendInfo != null && mCurrentId != -1 && mCurrentId < mRecommendInfo.getCoverItemsList().size()) {
						if (mRecommendInfo.getCoverItemsList().get(mCurrentId) != null) {
							alginfo = mRecommendInfo.getCoverItemsList().get(mCurrentId).getAlginfo();
						}
					}

					if (mRecommendInfo != null) {
						UserEventReport.reportUserEvent("finish_recommend_click", "vid", mRecommendInfo.getRequestVid(),
								"rlist", alginfo, "rtype", mRecommendInfo.getRtype());

					}
					// mCurrentClickVid comes from an earlier GETRECOMMANDVID message, so that
					// message must arrive before RECOMMAND_CLICK or the previous (or empty) vid is
					// used.
					dealDownloadForNewVideo(mCurrentClickVid);
					break;
				// Records the chosen item: arg1 is its list index and obj its vid, for the
				// RECOMMAND_CLICK that follows.
				case GETRECOMMANDVID:
					mCurrentId = msg.arg1;
					mCurrentClickVid = (String) msg.obj;

					break;
				default:
					break;
				}

			}
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	public VideoCompleteViewNew(Context context, RecommendInfo recommendInfo, UIControllerListener lis) {
		super(context);

		mLis = lis;
		mContext = context;
		mRecommendInfo = recommendInfo;
		// The state is read before the views are built so that the first screen reflects whether
		// the package is already installed.
		getBannarState();
		// FrameLayout draws later children on top, so this order leaves the title bar above the
		// replay button, and both above the gallery.
		createViewUI();
		CreateRePlayUI();
		createTitleUI();
		mstate = 0;

		// The 1x1 surface is used only for its callbacks. surfaceCreated fires again whenever the
		// surface is recreated, for example when the window becomes visible again, and that
		// re-checks the install state.
		SurfaceView mSurfaceView = new SurfaceView(mContext);
		mSurfaceView.getHolder().addCallback(new Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				getBannarState();
				if (mBannarState == BannarState.INSTALLED) {
					// Once the package is found installed, the downloaded installer file in the
					// "download" directory is removed.
					File file = FileSystem.getProperFile(mContext, "download", Download.DOWNLOADFILENAME);
					if (file.exists()) {
						file.delete();
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

			}
		});
		// At 1x1 pixel the surface is effectively invisible but still gets a real surface and its
		// lifecycle callbacks.
		addView(mSurfaceView, new FrameLayout.LayoutParams(1, 1));

	}

	private void createViewUI() {
		mFinishedShowLayout = new LinearLayout(mContext);
		mFinishedShowLayout.setGravity(Gravity.TOP);
		mFinishedShowLayout.setOrientation(LinearLayout.VERTICAL);
		mFinishedShowLayout.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS(
				"ic_player_controller_bg_new.9.png", Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mFillTitle = new LinearLayout(mContext);
		// Spacer as tall as the title bar, so in landscape the gallery starts below the overlaid
		// title; it is hidden in portrait, where the title bar is GONE.
		android.widget.LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getCurrentHeigth());
		mFillTitle.setOnClickListener(mLisTodo);
		mFinishedShowLayout.addView(mFillTitle, lp1);

		mViewPaperLayout = new LinearLayout(mContext);
		mViewPaperLayout.setOrientation(LinearLayout.VERTICAL);

		// The gallery gets the shared handler so its pages can post GETRECOMMANDVID and
		// RECOMMAND_CLICK.
		mGallery = new FlingGallery(mContext, mHandler, mRecommendInfo);

		mGallery.setPaddingWidth(5);
		mGallery.setAdapter(
				new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mLabelArray) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// convertView is ignored, so every call builds a fresh ShowView for that
						// position.
						ShowView sv = new ShowView(mContext, mRecommendInfo, position, mLis, mHandler, true);
						return sv;
					}
				});
		LinearLayout mViewLayout = new LinearLayout(mContext);
		mViewLayout.setOrientation(LinearLayout.VERTICAL);
		android.widget.LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mViewLayout.addView(mGallery, lp6);
		
		LinearLayout mIncLayout = new LinearLayout(mContext);

		CircleFlowIndicator mInCircleFlowIndicator = new CircleFlowIndicator(mContext);
		mGallery.setFlowIndicator(mInCircleFlowIndicator);
		
		mIncLayout.setGravity(Gravity.CENTER);
		mIncLayout.addView(mInCircleFlowIndicator);
		mIncLayout.setOnClickListener(mLisTodo);

		// Both children are MATCH_PARENT with weights, so LinearLayout shares out the negative
		// excess and the split is inverted. With height H, the gallery gets H − 0.2·H = 0.8·H and
		// the indicator 0.2·H.
		android.widget.LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f);
		mViewPaperLayout.addView(mViewLayout, lp2);

		android.widget.LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f);

		lp3.gravity = Gravity.CENTER;
		mViewPaperLayout.addView(mIncLayout, lp3);
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mFillTitle.setVisibility(View.GONE);
		}
		android.widget.LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mFinishedShowLayout.addView(mViewPaperLayout, lp4);
		android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;

		addView(mFinishedShowLayout, params);
	}

	/**
	 * Checks three cases in order: the package is found, then INSTALLED; else the installer file
	 * exists in the "download" directory, then DOWNLOADED; else NODOWNLOAD. NameNotFoundException
	 * just leaves packageInfo null.
	 */
	private void getBannarState() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager()
					.getPackageInfo("com.tencent.qqlive", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			mBannarState = BannarState.INSTALLED;
		} else {
			File file = FileSystem.getProperFile(TencentVideo.getApplicationContext(),
					"download", "TencentVideo.apk");
			if (file.exists()) {
				mBannarState = BannarState.DOWNLOADED;
			} else {
				mBannarState = BannarState.NODOWNLOAD;
			}
		}
	}

	@SuppressLint("NewApi")
	private void CreateRePlayUI() {
		mRePlayLayout = new LinearLayout(mContext);
		mRePlayLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView mRePlayImageView = new ImageView(mContext);
		// The portrait icon is scaled with sDensity·9/20 instead of sDensity/2, so it comes out
		// slightly smaller.
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mRePlayImageView.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_replay.png",
					Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity * 9 / 20));
		} else {
			mRePlayImageView.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_replay.png",
					Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity / 2));
		}
		mRePlayImageView.setScaleType(ScaleType.CENTER);
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		mRePlayLayout.addView(mRePlayImageView, lp);

		TextView mRePlay = new TextView(mContext);
		mRePlay.setText(" 重新播放");
		mRePlay.setTextColor(Color.WHITE);
		mRePlay.setGravity(Gravity.CENTER);
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mRePlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		} else {
			mRePlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			mRePlay.setAlpha(255);
		}
		mRePlay.setBackgroundColor(0);

		android.widget.LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mRePlayLayout.addView(mRePlay, lp1);

		// Replay closes this screen and asks the listener to reopen with no vid and no
		// recommendation info.
		mRePlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The view detaches itself before reOpen so the player surface is no longer
				// covered.
				if (getParent() != null) {
					removeAllViews();
					((ViewGroup) getParent()).removeView(VideoCompleteViewNew.this);

				}

				if (mLis != null) {
					mLis.reOpen(0, null, null, null);
					Log.i("vcv_debug", "reopen in reopen");
				}
			}
		});
		android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		// Margins are density-scaled; at sDensity 2.0 portrait gives 30 px right and 24 px bottom,
		// landscape 40 px and 48 px.
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {

			params.rightMargin = (int) (15 * Utils.sDensity);
			params.bottomMargin = (int) (12 * Utils.sDensity);
		} else {
			params.rightMargin = (int) (20 * Utils.sDensity);
			params.bottomMargin = (int) (24 * Utils.sDensity);
		}

		addView(mRePlayLayout, params);
	}

	/**
	 * Called through UPDATEUI after a size change such as rotation. Every layer is rebuilt because
	 * sizes, text sizes and visibility are chosen only at build time from the current orientation.
	 */
	private void updateUI() {
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mTitleLayout.setVisibility(View.GONE);
			mFillTitle.setVisibility(View.GONE);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
			mBack.setVisibility(View.INVISIBLE);
			mFillTitle.setVisibility(View.INVISIBLE);
		}
		// Each layer is removed and re-added in the same order as in the constructor, which keeps
		// the title bar on top.
		removeView(mFinishedShowLayout);
		createViewUI();
		removeView(mRePlayLayout);
		CreateRePlayUI();
		removeView(mTitleLayout);
		createTitleUI();

	}

	/**
	 * Fetches a bitmap for an ImageButton off the UI thread. It looks in the memory cache first,
	 * then in a file cache under "recommend", and downloads into that file only when it is
	 * missing.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageButton mImageButton;
		private String mImageUrl = "";

		public LoadImageTask() {
		}

		public LoadImageTask(ImageButton imageButton) {
			this.mImageButton = imageButton;
		}

		protected Bitmap doInBackground(String... params) {
			// It is very important to pass the url param to this function
			mImageUrl = params[0];

			// A memory hit skips the disk and the network entirely.
			Bitmap imageBitmap = ImageLoader.getInstance().getBitmapFromMemoryCache(mImageUrl);

			if (imageBitmap == null) {
				imageBitmap = loadImage(mImageUrl);
			}
			return imageBitmap;
		}

		/**
		 * Runs on the UI thread, so setting the bitmap here is allowed; a null result leaves the
		 * button unchanged.
		 */
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				addImage(bitmap);
			}
		}

		private Bitmap loadImage(String imageUrl) {
			// The cache file is named after the text after the last '/'. A URL ending in
			// "/img/p1.jpg" maps to "p1.jpg", and a URL with no '/' uses the whole string. URLs
			// ending in the same segment share one file.
			int idx = imageUrl.lastIndexOf("/");
			String s = imageUrl.substring(idx + 1);
			File cache = FileSystem.getProperFile(mContext, "recommend", s);
			Bitmap bitmap = null;

			// After a failed download the file is absent, so decodeFile returns null and no image
			// is cached or shown.
			if (!cache.exists()) {
				downloadImage(imageUrl);
			}
			if (imageUrl != null) {
				bitmap = BitmapFactory.decodeFile(cache.getAbsolutePath());
				if (null != bitmap) {
					ImageLoader.getInstance().addBitmapToMemoryCache(imageUrl, bitmap);
				}
			}
			return bitmap;
		}

		private void addImage(Bitmap bitmap) {
			if (mImageButton != null) {
				mImageButton.setImageBitmap(bitmap);
			}
		}

		private void downloadImage(String imageUrl) {
			HttpURLConnection con = null;
			URL url = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			File cache = null;

			try {
				int idx = imageUrl.lastIndexOf("/");
				String s = imageUrl.substring(idx + 1);
				cache = FileSystem.getProperFile(mContext, "recommend", s);
				// The cache file must be created first; if creation fails the method returns and
				// nothing is fetched.
				if (true != IOUtil.createFile(cache)) {
					return;
				}
				url = new URL(imageUrl);
				con = (HttpURLConnection) url.openConnection();
				// Connect times out after 5 s and reads after 15 s; either one throws into the
				// catch below.
				con.setConnectTimeout(5000);
				con.setReadTimeout(15000);
				con.setDoInput(true);
				con.setDoOutput(true);

				bis = new BufferedInputStream(con.getInputStream());
				bos = new BufferedOutputStream(new FileOutputStream(cache));

				byte[] buffer = new byte[1024];
				int len;

				while ((len = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
					bos.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cache != null) {
					cache.delete();
				}
			} finally {
				// The input is closed before the output, and a failure on the first close skips
				// the remaining closes.
				try {
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
					if (con != null) {
						con.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private UIControllerListener mLis;
	private Context mContext;
	private RecommendInfo mRecommendInfo;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mstate != 0) {
			mHandler.sendEmptyMessage(UPDATEUI);
		} else {
			mstate = 1;
		}

		super.onSizeChanged(w, h, oldw, oldh);

	}

	@SuppressLint("DefaultLocale")
	private void updateBANNARDownload(int cursize) {
		if (cursize == 100) {
			mBannarState = BannarState.DOWNLOADED;

			mDownloadState = false;
			dealDownload(null);
		} else {
			// Pads to two digits: 5 gives "05%", 42 gives "42%", and 0 or negative values give
			// "00%".
			String s = "00";
			if (cursize < 10 && cursize > 0) {
				s = String.format("0%d", cursize);
			} else if (cursize >= 10) {
				s = String.format("%d", cursize);
			}

			if (mProcessText != null && mProgressBar != null) {
				mProgressBar.setProgress(cursize);
				mProcessText.setText(s + "%");
			}
		}
	}

	/**
	 * Builds the landscape title bar: back arrow, video title, danmu toggle, more button, and
	 * battery with clock. In portrait it is added but GONE.
	 */
	private void createTitleUI() {
		mTitleLayout = new LinearLayout(mContext);
		mTitleLayout.setGravity(Gravity.TOP);
		mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);

		mTitleLayout.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS(
				"ic_player_controller_bg_new.9.png", Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));

		mBack = new ImageView(mContext);
		int leftMarginBack = (int) (Utils.sDensity * 16);
		mBack.setPadding(leftMarginBack, 0, 0, 0);
		mBack.setImageDrawable(Utils.DRAWABLEFROMASSETS("ic_back_bg_player.png", Utils.DIRECTORY.COMMON,
				mContext, Utils.sDensity / 2));
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mBack.setScaleType(ScaleType.CENTER);
		mTitleLayout.addView(mBack, lp);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(mBackListener);

		mTitle = new TextView(mContext);
		// The title comes from the listener's video info, with an empty string when any link in
		// that chain is null.
		if ((mLis != null) && (mLis.getVideoInfoUI() != null) && (mLis.getVideoInfoUI().getmTitle() != null)) {
			mTitle.setText(mLis.getVideoInfoUI().getmTitle());
		} else {
			mTitle.setText("");
		}
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} else {
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		mTitle.setOnClickListener(mLisTodo);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);

		mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		android.widget.LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);

		mTitleLayout.addView(mTitle, lp1);
		mDanmu = new TextView(mContext);
		android.widget.LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = (int) (Utils.sDensity * 12);
		lp2.rightMargin = (int) (Utils.sDensity * 12);
		lp2.gravity = Gravity.CENTER;

		mDanmu.setGravity(Gravity.CENTER);

		mDanmu.setText("     弹幕");
		mDanmu.setTextSize(14);
		mDanmu.setTextColor(Color.rgb(255, 112, 0));
		mDanmu.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("bullet_on.png", Utils.DIRECTORY.COMMON, mContext,
				Utils.sDensity * 4 / 5));
		mTitleLayout.addView(mDanmu, lp2);
		mDanmu.setOnClickListener(mDanmuListener);
		// The danmu toggle and the more button are laid out but start invisible; they keep their
		// space in the row.
		mDanmu.setVisibility(View.INVISIBLE);

		mMore = new ImageView(mContext);
		mMore.setScaleType(ScaleType.CENTER);
		mMore.setImageDrawable(
				Utils.DRAWABLEFROMASSETS("player_morebt_normal.png", Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2 / 3));
		android.widget.LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		lp3.leftMargin = (int) (Utils.sDensity * 12);
		lp3.rightMargin = (int) (Utils.sDensity * 12);
		mTitleLayout.addView(mMore, lp3);

		mMore.setVisibility(View.INVISIBLE);

		mMore.setOnClickListener(mShowMoreListener);

		mPowerLayout = new LinearLayout(mContext);
		mPowerLayout.setGravity(Gravity.CENTER);
		mPowerLayout.setOrientation(LinearLayout.VERTICAL);

		mPower = new BatteryView(mContext);
		mPower.setScaleType(ScaleType.CENTER);
		android.widget.LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		mPowerLayout.setGravity(Gravity.CENTER);
		mPowerLayout.addView(mPower, lp4);

		android.widget.LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		DigitalClock mClock = new DigitalClock(mContext);
		mClock.setGravity(Gravity.CENTER);

		mClock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		mClock.setTextColor(Color.rgb(179, 179, 179));
		mPowerLayout.addView(mClock, lp5);
		mPowerLayout.setOnClickListener(mLisTodo);

		android.widget.LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp6.leftMargin = (int) (Utils.sDensity * 12);
		lp6.rightMargin = (int) (Utils.sDensity * 16);
		lp6.gravity = Gravity.CENTER;

		mTitleLayout.addView(mPowerLayout, lp6);
		// Uses the same height as mFillTitle, so the spacer and the bar line up exactly.
		android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getCurrentHeigth());
		params.gravity = Gravity.TOP;
		addView(mTitleLayout, params);

		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mTitleLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Controller height in pixels: 40 dp in portrait and 52 dp otherwise. At sDensity 3.0 that is
	 * 120 px and 156 px.
	 */
	private int getCurrentHeigth() {
		int mControllerHeight = 0;
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mControllerHeight = (int) (Utils.sDensity * 40);
		} else {
			mControllerHeight = (int) (Utils.sDensity * 52);
		}
		return mControllerHeight;
	}

	/**
	 * Back only acts outside portrait, where it asks the listener to leave full screen.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (Utils.getScreenOrientation(mContext) != Configuration.ORIENTATION_PORTRAIT) {
				if (mLis != null) {
					mLis.exitFullScreen();
				}
			} else {

			}
		}
	};

	View.OnClickListener mShowMoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			
		}
	};
	View.OnClickListener mLisTodo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};

	/**
	 * Leaves this screen and reopens the player on mVid. It does nothing while a download is
	 * running (mDownloadState true).
	 */
	private void dealDownloadForNewVideo(String mVid) {
		if (mDownloadState == false) {
			if (getParent() != null) {
				removeAllViews();
				((ViewGroup) getParent()).removeView(VideoCompleteViewNew.this);

			}
			// Filled from the item at mCurrentId when one was chosen; otherwise an empty
			// RecommadInfo is passed along.
			RecommadInfo mInfo = new RecommadInfo();
			if (mRecommendInfo != null && mRecommendInfo.getCoverItemsList() != null && mCurrentId != -1) {

				mInfo.setmCid(mRecommendInfo.getCoverItemsList().get(mCurrentId).getId());
				mInfo.setmVid(mRecommendInfo.getCoverItemsList().get(mCurrentId).getVid());
				mInfo.setmTargetId(mRecommendInfo.getCoverItemsList().get(mCurrentId).getTargetid());
				mInfo.setmDanmuOpen(mRecommendInfo.getCoverItemsList().get(mCurrentId).isDanmustate());
			}

			if (mLis != null) {
				mLis.reOpen(0, mVid, null, mInfo);
				Log.i("vcv_debug", "reopen in item");
			}

		}
	}

	/**
	 * Moves the download flow along from the current mBannarState. INSTALLED launches the app,
	 * NODOWNLOAD starts a download, and DOWNLOADED opens the installer. Nothing happens while
	 * mDownloadState is true.
	 */
	private void dealDownload(String mVid) {
		if (mDownloadState == false) {
			if (mBannarState == BannarState.INSTALLED) {

				// With no vid given, the app is opened on the video that just finished.
				if (mLis != null && mLis.getVideoInfoUI() != null && mVid == null) {
					mVid = mLis.getVideoInfoUI().getmVid();
				}

				Utils.openApp("", "com.tencent.qqlive", mContext, mVid, null);
			} else if (mBannarState == BannarState.NODOWNLOAD) {
				// Set before the download starts so repeated taps cannot start a second one;
				// updateBANNARDownload clears it at 100%.
				mDownloadState = true;
				String mDownloadUrl = "";
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("confid", AppKeyManager.getConfigId());
				String urlResult = "http://api.example/commdatav2?cmd=4&platform=aphone";
				// Each params entry is appended as a query parameter onto the base URL, so only
				// confid is added.
				Uri.Builder ub = Uri.parse(urlResult).buildUpon();
				for (String key : params.keySet()) {
					ub.appendQueryParameter(key, params.get(key));
				}
				mDownloadUrl = ub.toString();

				// The enabled setting of the system downloads provider decides which downloader is
				// used.
				int state = mContext.getPackageManager()
						.getApplicationEnabledSetting("com.android.providers.downloads");

				// the system download manager is disabled, so fetch over plain HTTP instead
				if (state == 2 || state == 3 || state == 4) {
					mDownloadThread.start();
				} else {
					// The system download manager path: the download is queued, and a content
					// observer on the downloads URI reports progress back through mHandler.
					Download mDownload = new Download(mContext, mDownloadUrl, mHandler);

					mDownload.startQuery();
					mBannarState = BannarState.DOWNLOADING;
					mHandler.sendEmptyMessage(UPDATEMORE);
					DownloadObserver mDownloadObserver = new DownloadObserver(mHandler, mContext, mDownload.getmDownloadId());

					mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/"), true,
							mDownloadObserver);
				}

			} else if (mBannarState == BannarState.DOWNLOADED) {
				// Opens the downloaded file with the package installer MIME type.
				String fileName = FileSystem.getProperFile(mContext, "download", Download.DOWNLOADFILENAME).getPath();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required because mContext is not guaranteed to be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * e1 is the ACTION_DOWN point, e2 the latest move point, and e3 the anchor for measuring each
	 * step's direction; e3 follows moves only in the horizontal branch.
	 */
	private Point e1 = new Point();
	private Point e2 = new Point();
	private Point e3 = new Point();
	
	/**
	 * Once a gesture is locked to one axis it stays there until UP or CANCEL clears both flags.
	 */
	private boolean mChangeViewX=false;
	private boolean mChangeViewY=false;
	private final int swipe_min_distance = 100;
    private final int swipe_max_off_path = 250;
	
	/**
	 * Splits a touch stream between vertical gallery scrolling and horizontal paging. The returned
	 * flag tells the caller whether this view claimed the event.
	 */
	@Override
	public boolean dealTouch(MotionEvent event) {
		
	// The returned value: it is true only for move events that take the horizontal branch below.
	boolean mHandler = false;
		
		// A new gesture starts with e1 and e3 both at the touch point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			///only get x and y
			e1.x = (int)event.getX();
			e1.y =(int) event.getY();
			e3.x = (int)event.getX();
			e3.y =(int) event.getY();
			 Log.i("vcv_debug", "in down  e1.x"+e1.x+"e2.x"+e2.x+"e3.x"+e3.x);
			 Log.i("vcv_debug", "in down  e1.y"+e1.y+"e2.y"+e2.y+"e3.y"+e3.y);
	        mHandler = false;
	        mGallery.onGalleryTouchEvent(event);
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			e2.x = (int)event.getX();
			e2.y =(int) event.getY();
			Log.i("vcv_debug", "mChangeViewX"+mChangeViewX+"mChangeViewY"+mChangeViewY);
				// Goes vertical when the step since e3 is at least as tall as it is wide and no
				// horizontal lock exists, or when vertical is already locked.
				if((Math.abs(e3.y-e2.y)>=Math.abs(e3.x-e2.x)&&(!mChangeViewX))||mChangeViewY){//canclethe right move
					// Vertical locks after more than 10 px of y travel from the down point with
					// under 100 px of x travel.
					if(Math.abs(e2.y-e1.y)>10&&(Math.abs(e2.x-e1.x)<100)){//have to judge the move is more on y axis
						mChangeViewY = true;
						Log.i("vcv_debug", "in y  e1.x"+e1.x+"e2.x"+e2.x+"e3.x"+e3.x);
						Log.i("vcv_debug", "in y  e1.y"+e1.y+"e2.y"+e2.y+"e3.y"+e3.y);
					}
					mGallery.onGalleryTouchEvent(event);
					mGallery.processView(e1,e2);
				}else{
					// Horizontal step: the anchor moves to the current point, so the next step's
					// direction is measured from here.
					e3.x = e2.x;
					e3.y = e2.y;
					 mHandler = true;
					// The move is forwarded only past 100 px of x travel while y stays under 250.
					// Down at (100,100) then a move to (220,108) gives dx 120 and dy 8, which
					// forwards and locks horizontal. A move to (130,105) is claimed but not
					// forwarded.
					if(Math.abs(e2.x-e1.x)>100&&Math.abs(e2.y-e1.y)<250){
						 
						Log.i("vcv_debug", "in x  e1.x"+e1.x+"e2.x"+e2.x+"e3.x"+e3.x);
						Log.i("vcv_debug", "in x  e1.y"+e1.y+"e2.y"+e2.y+"e3.y"+e3.y);
						mGallery.onGalleryTouchEvent(event);
						mChangeViewX = true;
					}
			}	
			 
		}else if(event.getAction() == MotionEvent.ACTION_UP){
	        mHandler = false;
	        Log.i("vcv_debug", "processViewtt ACTION_UP before");
	        mGallery.onGalleryTouchEvent(event);
	        Log.i("vcv_debug", "processViewtt ACTION_UP after");
	        mChangeViewX = false;
	        mChangeViewY = false;
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
	        mGallery.onGalleryTouchEvent(event);
	        mGallery.processView(e1,e2);
	        mChangeViewX = false;
	        mChangeViewY = false;
		}else{
			Log.i("debug", "processViewtt ACTION_UP"+event.getAction());
		}
		return mHandler;
	}
	@Override
	public void addViewTo(ViewGroup viewGroup) {
		viewGroup.addView(this);
	}

	/**
	 * Switches the label, color and background between the off and on looks and flips mIsBullet;
	 * the state stays inside this view.
	 */
	View.OnClickListener mDanmuListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mDanmu != null) {
				if (mIsBullet) {
					mDanmu.setText("弹幕");
					mDanmu.setTextColor(Color.WHITE);
					mDanmu.setBackgroundDrawable(
							Utils.DRAWABLEFROMASSETS("bullet_off.png", Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 4 / 5));
					mIsBullet = false;
				} else {
					mDanmu.setText("     弹幕");
					mDanmu.setTextColor(Color.rgb(255, 112, 0));
					mDanmu.setBackgroundDrawable(
							Utils.DRAWABLEFROMASSETS("bullet_on.png", Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 4 / 5));
					mIsBullet = true;
				}
			}
		}
	};

	/**
	 * Starts true to match the on look that createTitleUI applies.
	 */
	private boolean mIsBullet = true;
	/**
	 * Reports the click, then reopens through dealDownloadForNewVideo with a null vid.
	 */
	View.OnClickListener mDownloadOrLauch = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (mRecommendInfo != null) {

				UserEventReport.reportUserEvent("finish_recommend_banner_click", "vid", mRecommendInfo.getRequestVid());
			}

			dealDownloadForNewVideo(null);
		}
	};
	/**
	 * True from the start of a download until updateBANNARDownload receives 100; while true,
	 * dealDownload and dealDownloadForNewVideo do nothing.
	 */
	private boolean mDownloadState = false;
	private String mCurrentClickVid = "";

	/**
	 * Fallback downloader used when the system downloads provider is disabled. It builds the same
	 * URL as dealDownload and downloads over HTTP on its own thread.
	 */
	private Thread mDownloadThread = new Thread(new Runnable() {

		@Override
		public void run() {
			String mDownloadUrl = "";
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("confid", AppKeyManager.getConfigId());
			String urlResult = "http://api.example/commdatav2?cmd=4&platform=aphone";
			Uri.Builder ub = Uri.parse(urlResult).buildUpon();
			for (String key : params.keySet()) {
				ub.appendQueryParameter(key, params.get(key));
			}
			mDownloadUrl = ub.toString();
			HttpDownload mdDownload = new HttpDownload();
			// The state is written from this background thread, while the UI thread reads it
			// through the handler.
			mBannarState = BannarState.DOWNLOADING;
			mHandler.sendEmptyMessage(UPDATEMORE);
			mdDownload.download(mContext, mDownloadUrl, mHandler);

		}
	});

}
