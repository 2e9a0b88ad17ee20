/*
 * Builds the overlay shown when playback ends: a title bar, a swipeable gallery of
 * recommendations, a replay button and a banner that opens, installs or downloads a companion app.
 * The banner's form depends on whether that app's package is installed or its APK already sits in
 * the download folder. The constructor reads the banner state first, then adds the main layout,
 * the replay button and the title bar as three children of this FrameLayout, in that order. One
 * Handler on the UI thread carries the work. It handles layout rebuilds after size changes, banner
 * redraws, download progress, and recommendation selections and clicks coming from the gallery and
 * download helpers. The download flow moves mBannarState from NODOWNLOAD through DOWNLOADING and
 * DOWNLOADED to INSTALLED, rebuilding the banner as it goes.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.report.UserEventReport;
import com.tencent.qqlive.mediaplayer.uicontroller.BatteryView;
import com.tencent.qqlive.mediaplayer.uicontroller.DigitalClock;
import com.tencent.qqlive.mediaplayer.uicontroller.Download;
import com.tencent.qqlive.mediaplayer.uicontroller.DownloadObserver;
import com.tencent.qqlive.mediaplayer.uicontroller.HttpDownload;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.IVideoCompleteView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import pi.android.FileSystem;
import pi.android.IOUtil;

/**
 * Full-screen end-of-video overlay. Every child layout is built in code, and each is rebuilt whole
 * rather than patched when orientation or banner state changes.
 */
public class VideoCompleteView extends FrameLayout implements IVideoCompleteView {
    private Context mContext;
    private LinearLayout mTitleLayout;
    private LinearLayout mFinishedShowLayout;
    private LinearLayout mFillTitle;
    private ImageView mBack;// 返回键
    private TextView mTitle;// 标题
    private LinearLayout mPowerLayout;
    private BatteryView mPower;// 电池
    private TextView mDanmu;
    private ImageView mMore;// 更多
    private LinearLayout mViewPaperLayout;
    private LinearLayout mMoreLayout;
    private FlingGallery mGallery;
    /**
     * Message codes handled by mHandler. The same handler is passed to FlingGallery, ShowView,
     * Download, DownloadObserver and HttpDownload, so these values form a shared message contract.
     */
    private static final int UPDATEUI = 1;
    private static final int UPDATEMORE = 3;
    /**
     * Handled with msg.arg1 read as a percentage from 0 to 100; the value 100 switches the banner
     * to its install form.
     */
    private static final int UPDATEBANNAR_DOWNLOAD = 7;
    private LinearLayout mRePlayLayout;
    /**
     * Acts on the vid stored by the most recent GETRECOMMANDVID message, so that message has to
     * arrive first.
     */
    private static final int RECOMMAND_CLICK = 10;
    private static final int GETRECOMMANDVID = 11;
    /**
     * Stays 0 until the first onSizeChanged call, which is the initial layout and is skipped;
     * after that it is 1 and every size change rebuilds the UI.
     */
    private int mstate = 0;

    private BannarState mLastState;
    /**
     * Polls dealStartApp every 200 ms after the installer is launched; it is cancelled once the
     * app is found installed or nothing is left to clean up.
     */
    private Timer mTimer;

    /**
     * Index carried in arg1 of the last GETRECOMMANDVID message.
     */
    private int mCurrentId = -1;
    public enum BannarState { NODOWNLOAD, DOWNLOADING, DOWNLOADED, INSTALLED }
    /**
     * Chosen by getBannarState before the first build and read by every banner rebuild; download
     * code changes it later to DOWNLOADING or DOWNLOADED.
     */
    BannarState mBannarState = BannarState.NODOWNLOAD;

    public static final int DEFAULT_VIEWPAGER_NUM = 3;
    public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_PORTRAIT = 4;
    public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_LADNSCAPE = 6;

    /**
     * Only the count matters here: four entries give the adapter four items, and getView ignores
     * the labels and builds a ShowView per position, so the gallery has four pages.
     */
    private final String[] mLabelArray = {"View1","View2","View3","View4"};

    /**
     * Set from the orientation at construction and cleared when the back button leaves full
     * screen.
     */
    private boolean mIsfullScreen = false;

    @SuppressLint("ClickableViewAccessibility")
    public VideoCompleteView(Context context ,RecommendInfo recommendInfo ,UIControllerListener lis) {
        super(context);
        mLis = lis;
        // Forwards touches anywhere on the overlay to the gallery. mGallery is created later in
        // this constructor, but touches can only arrive once construction has finished.
        setOnTouchListener(touLis);
        mContext = context;
        mRecommendInfo = recommendInfo;
        // Has to run before createViewUI, because the banner's icon, colour and text are picked
        // from mBannarState while it is being built.
        getBannarState();
        // Adding order sets drawing order: the main layout at the bottom, the replay button above
        // it, and the title bar on top.
        createViewUI();
        CreateRePlayUI();
        createTitleUI();
        mstate = 0;
        // Orientation value 1 is treated as not full screen; every other value is treated as full
        // screen.
        if(1 == Utils.getScreenOrientation(mContext)){
            mIsfullScreen = false;
        }else{
            mIsfullScreen = true;
        }
        // An empty listener still marks the overlay clickable, so it consumes taps instead of
        // letting them reach the player views underneath.
        setOnClickListener(new FrameLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
            }});
    }

    /**
     * Builds a vertical column: a spacer as tall as the title bar, the gallery and page indicator,
     * a divider line, and a banner row. The title bar is added later on top of the spacer, so
     * their heights must match.
     */
    private void createViewUI() {
        mFinishedShowLayout = new LinearLayout(mContext);
        mFinishedShowLayout.setGravity(Gravity.TOP);
        mFinishedShowLayout.setOrientation(LinearLayout.VERTICAL);

        mFinishedShowLayout.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("ic_player_controller_bg_new.9.png",
                Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.TOP;
        LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mFillTitle = new LinearLayout(mContext);
        // getCurrentHeigth is the same height used for the title bar in createTitleUI, so the
        // gallery starts just below the overlaid bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getCurrentHeigth());
        // mLisTodo does nothing, but attaching it makes the view clickable, so taps on this area
        // are consumed rather than passed through.
        mFillTitle.setOnClickListener(mLisTodo);
        mFinishedShowLayout.addView(mFillTitle, lp);

        mViewPaperLayout = new LinearLayout(mContext);
        mViewPaperLayout.setOrientation(LinearLayout.VERTICAL);

        mGallery =new FlingGallery(mContext,mHandler,mRecommendInfo);
        mGallery.setPaddingWidth(5);

        // getView ignores convertView and always builds a new ShowView. Each page receives the
        // shared handler and the listener so it can report selections and clicks back.
        mGallery.setAdapter(new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1,  mLabelArray)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                return new ShowView(mContext,mRecommendInfo,position,mLis,mHandler,false);
            }

        });

        LinearLayout mViewLayout = new LinearLayout(mContext);
        mViewLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mViewLayout.addView(mGallery,lp1);
        LinearLayout mIncLayout = new LinearLayout(mContext);
        CircleFlowIndicator mInCircleFlowIndicator = new CircleFlowIndicator(mContext);
        mGallery.setFlowIndicator(mInCircleFlowIndicator);
        // In orientation 1 with mHaveRDBack the dots are centred; otherwise they sit at the
        // bottom.
        if ((Utils.getScreenOrientation(mContext) == 1) && UIconfig.mCurrentConfig.mHaveRDBack) {
            mIncLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);}
        else{
            mIncLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);}
        mIncLayout.addView(mInCircleFlowIndicator);
        mIncLayout.setOnClickListener(mLisTodo);

        // Both children use MATCH_PARENT height, so LinearLayout gives each child the inverse of
        // its weight. In a 400 px column the gallery with weight 0.15 gets 340 px and the
        // indicator with weight 0.85 gets 60 px.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.15f);

        mViewPaperLayout.addView(mViewLayout,lp2);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.85f);
        if ((Utils.getScreenOrientation(mContext) == 1) && UIconfig.mCurrentConfig.mHaveRDBack) {
            lp3.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        }else
        {
            lp3.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        }
        if(1 == Utils.getScreenOrientation(mContext))
        {
            lp3.bottomMargin = (int)(2 * Utils.sDensity);
        }else
        {
            lp3.bottomMargin = (int)(5 * Utils.sDensity);
        }

        mViewPaperLayout.addView(mIncLayout,lp3);


        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mMoreLayout.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("button_over.9.png",
                Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity));
        // A rebuild during a download, for example after rotation, creates new progress widgets
        // starting at 00%. mProcessText and mProgressBar are then replaced, so later progress
        // messages update the visible widgets.
        if (mBannarState == BannarState.DOWNLOADING) {
            mMoreLayout.setOrientation(LinearLayout.VERTICAL);
            mMoreLayout.setGravity(Gravity.CENTER_VERTICAL);
            String mRecommandText = "下载中...";
            LinearLayout mProgressBarLayout = new LinearLayout(mContext);
            mProgressBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView mInfo = new TextView(mContext);
            mInfo.setText(mRecommandText);
            mInfo.setTextColor(Color.WHITE);
            mInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mProcessText = new TextView(mContext);
            mProcessText.setText("00%");
            mProcessText.setTextColor(Color.WHITE);
            mProcessText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15 );
            mProgressBarLayout.addView(mInfo);
            mProgressBarLayout.addView(mProcessText);
            mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setIndeterminate(false);
            mProgressBar.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("progress_bg.9.png",
                    Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity));
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
            mProgressBar.setMinimumHeight(1);
            LayerDrawable progressDrawable ;
            Drawable [] outDrawables;
            Drawable drawable, oidDrawable;
            ClipDrawable proDrawable;
            // The horizontal progress style's drawable is cast to a LayerDrawable, and each layer
            // is swapped by its id for a bitmap from the assets. A layer with any other id keeps
            // an empty slot in outDrawables.
            progressDrawable = (LayerDrawable) mProgressBar.getProgressDrawable();
            outDrawables = new Drawable[progressDrawable.getNumberOfLayers()];
            for(int i = 0; i < progressDrawable.getNumberOfLayers() ; ++i) {
                switch(progressDrawable.getId(i))
                {
                    case android.R.id.background:
                        outDrawables[i] = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_background_1.9.png",
                                Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 3 / 2);
                        break;
                    case android.R.id.progress:
                        oidDrawable = progressDrawable.getDrawable(i);
                        drawable = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_progress.9.png",
                                Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 3 / 2);
                        // The progress bitmap is clipped from the left, so the drawable level (0
                        // to 10000) reveals a matching share of the bar. Copying the old layer's
                        // level keeps the current fill.
                        proDrawable = new ClipDrawable(drawable, Gravity.LEFT,
                                ClipDrawable.HORIZONTAL );
                        proDrawable.setLevel(oidDrawable.getLevel());
                        outDrawables[i] = proDrawable;
                        break;
                    case android.R.id.secondaryProgress:
                        outDrawables[i] = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_background_1.9.png",
                                Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 3 / 2);
                        break;
                    default:
                        break;
                }
            }
            LayerDrawable progressDrawable1 = new LayerDrawable(outDrawables);
            mProgressBar.setProgressDrawable(progressDrawable1);
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp4.gravity = Gravity.CENTER;
            mMoreLayout.addView(mProgressBarLayout, lp4);
            // The height is a raw 8 pixels, not scaled by density, while the margins are in dp.
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8);
            lp5.gravity = Gravity.CENTER;
            lp5.leftMargin = (int) (30 * Utils.sDensity);
            lp5.rightMargin = (int) (30 * Utils.sDensity);
            lp5.topMargin=(int)(2 * Utils.sDensity);
            mMoreLayout.addView(mProgressBar, lp5);
            // Replaces the nine-patch background set just above with an orange rounded pill. Alpha
            // 242 of 255 is about 95 % opacity.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius((int)(50 * Utils.sDensity));
            gd.setColor(Color.rgb(255, 112 ,0));
            gd.setAlpha(242);
            mMoreLayout.setBackgroundDrawable(gd);
        }
        else {
            Drawable mSrc;
            String mText;
            // INSTALLED gives a green open prompt and DOWNLOADED a blue install prompt; anything
            // else, which here means NODOWNLOAD, gives an orange download prompt.
            if (mBannarState == BannarState.INSTALLED) {
                mSrc = Utils.DRAWABLEFROMASSETS("icon_open.png",
                        Utils.DIRECTORY.COMMON, mContext,
                        Utils.sDensity / 2);
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius((int)(50 * Utils.sDensity));
                gd.setColor(Color.rgb(90, 186, 74));
                gd.setAlpha(242);
                mMoreLayout.setBackgroundDrawable(gd);

                mText = " 看更多相关推荐，打开腾讯视频";
            } else if (mBannarState == BannarState.DOWNLOADED) {
                mSrc = Utils.DRAWABLEFROMASSETS("icon_ok.png",
                        Utils.DIRECTORY.COMMON, mContext,
                        Utils.sDensity / 2);
                mText = " 看更多相关推荐，安装腾讯视频";
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius((int)(50 * Utils.sDensity));
                gd.setAlpha(242);
                gd.setColor(Color.rgb(80, 177, 233));
                mMoreLayout.setBackgroundDrawable(gd);

            } else {
                mSrc = Utils.DRAWABLEFROMASSETS("icon_download.png",
                        Utils.DIRECTORY.COMMON, mContext,
                        Utils.sDensity / 2);

                mText = " 看更多相关推荐，下载腾讯视频";
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius((int)(50 * Utils.sDensity));
                gd.setColor(Color.rgb(255, 112, 0));
                gd.setAlpha(242);

                mMoreLayout.setBackgroundDrawable(gd);

            }
            // The same params object is passed for both the icon and the text below.
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp4.gravity = Gravity.CENTER;
            mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView mIcon = new ImageView(mContext);
            mIcon.setImageDrawable(mSrc);
            mIcon.setScaleType(ImageView.ScaleType.CENTER);
            TextView mRecommandText = new TextView(mContext);
            mRecommandText.setGravity(Gravity.CENTER);
            mRecommandText.setText(mText);

            if(1 == Utils.getScreenOrientation(mContext))
            {
                mRecommandText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }else
            {
                mRecommandText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            mRecommandText.setTextColor(Color.WHITE);
            mMoreLayout.addView(mIcon, lp4);
            lp4.leftMargin = (int)(1 * Utils.sDensity);
            mMoreLayout.addView(mRecommandText, lp4);

        }

        // In orientation 1 without mHaveRDBack the title bar is also GONE (see createTitleUI), so
        // the spacer is removed too. With mHaveRDBack it stays INVISIBLE to keep room under the
        // visible bar.
        if(1 == Utils.getScreenOrientation(mContext))
        {
            if(UIconfig.mCurrentConfig.mHaveRDBack)
            {
                mFillTitle.setVisibility(View.INVISIBLE);
            }else
            {
                mFillTitle.setVisibility(View.GONE);
            }
        }

        // The only weighted child among fixed-height rows, so it takes the height the spacer,
        // divider and banner row leave over.
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,0.4f);
        mFinishedShowLayout.addView(mViewPaperLayout,lp4);

        LinearLayout mLineLayout = new LinearLayout(mContext);
        TextView mLine = new TextView(mContext);// 中间线，让两个文字分开
        if(1 == Utils.getScreenOrientation(mContext))
        {
            mLine.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("line_center.9.png",
                    Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity / 2));
        }else
        {
            mLine.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("line_center.9.png",
                    Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity / 3));
        }

        TextView mLine2 = new TextView(mContext);// 中间线，让两个文字分开
        if(1 == Utils.getScreenOrientation(mContext))
        {
            mLine2.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("line_new3.9.png",
                    Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity / 2));
        }else
        {
            mLine2.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("line_center.9.png",
                    Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity / 3));
        }


        mLineLayout.setOnClickListener(mLisTodo);

        // In orientation 1 the divider has two segments. With MATCH_PARENT widths the weights
        // invert, so the first takes 35 % of the width and the second 65 %. In the other
        // orientation one line spans the row.
        if(1 == Utils.getScreenOrientation(mContext))
        {
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,0.65f);
            mLineLayout.addView(mLine,lp5);

            LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,0.35f);
            mLineLayout.addView(mLine2,lp6);
        }else
        {
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mLineLayout.addView(mLine,lp5);
        }

        LinearLayout.LayoutParams lp5;
        if(1 == Utils.getScreenOrientation(mContext))
        {
            lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(10 * Utils.sDensity));
            lp5.leftMargin = (int)(15 * Utils.sDensity);
            lp5.rightMargin = (int)(15 * Utils.sDensity);
        }else
        {
            lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(13 * Utils.sDensity));
            lp5.leftMargin = (int)(20 * Utils.sDensity);
            lp5.rightMargin = (int)(20 * Utils.sDensity);
        }
        mFinishedShowLayout.addView(mLineLayout,lp5);

        // With mHaveRDBack in orientation 1 the divider row is removed entirely.
        if(1 == Utils.getScreenOrientation(mContext) )
        {
            if(UIconfig.mCurrentConfig.mHaveRDBack)
                mLineLayout.setVisibility(View.GONE);
        }

        int mHeight,mBotton;
        if(1 == Utils.getScreenOrientation(mContext))
        {
            mHeight = (int)(33 * Utils.sDensity);
            mBotton = (int)(10 * Utils.sDensity);
        }else
        {
            mHeight = (int)(40 * Utils.sDensity);
            mBotton = (int)(10 * Utils.sDensity);
        }
        // The banner is fixed at 280 dp wide in orientation 1 and 350 dp otherwise. Its height is
        // 33 dp or 40 dp.
        lp5 = new LinearLayout.LayoutParams(getCurrentWidth(),mHeight );
        if((1 == Utils.getScreenOrientation(mContext)) && UIconfig.mCurrentConfig.mHaveRDBack)
        {
            lp5.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        }else
        {
            lp5.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        }
        LinearLayout mMoreLinearLayout = new LinearLayout(mContext);
        mMoreLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mMoreLinearLayout.addView(mMoreLayout,lp5);
        // The banner row is the title-bar height plus 10 dp. For example, landscape at density 2
        // gives 104 + 20 = 124 px.
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT ,getCurrentHeigth()+mBotton);
        mFinishedShowLayout.addView(mMoreLinearLayout,lp6);

        mMoreLinearLayout.setOnClickListener(mLisTodo);
        // Only the banner itself starts the download or launch; the surrounding row just swallows
        // taps.
        mMoreLayout.setOnClickListener(mDownloadOrLauch);

        addView(mFinishedShowLayout, params);
    }

    /**
     * An installed package wins over a downloaded file. A missing package throws
     * NameNotFoundException, which is turned into null. This method never sets DOWNLOADING.
     */
    private void getBannarState() {
        final PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo("com.tencent.qqlive",
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo != null) {
            mBannarState = BannarState.INSTALLED;
        } else {
            // The APK path used here must match the one dealDownload hands to the installer and
            // the one dealStartApp deletes.
            File file = FileSystem.getProperFile(TencentVideo.getApplicationContext(), "download",
                    "TencentVideo.apk");
            if (file.exists()) {
                mBannarState = BannarState.DOWNLOADED;
            } else {
                mBannarState = BannarState.NODOWNLOAD;
            }
        }
    }

    @SuppressLint("NewApi")
    private void CreateRePlayUI()
    {
        mRePlayLayout = new LinearLayout(mContext);
        mRePlayLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView mRePlayImageView = new ImageView(mContext);

        float scale;
        if(1 == Utils.getScreenOrientation(mContext))
        {
            // Orientation 1 scales the icon to 9/20 of the density; the other orientation uses
            // 1/2. At density 2 that is 0.9 against 1.0.
            scale = Utils.sDensity * 9 / 20;
        }else
        {
            scale = Utils.sDensity / 2;
        }

        mRePlayImageView.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_replay.png",
                Utils.DIRECTORY.RECOMMOND, mContext, scale));

        mRePlayImageView.setScaleType(ImageView.ScaleType.CENTER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        mRePlayLayout.addView(mRePlayImageView, lp);
        TextView mRePlay = new TextView(mContext);
        mRePlay.setText(" 重新播放");
        mRePlay.setTextColor(Color.WHITE);
        mRePlay.setGravity(Gravity.CENTER);

        if(1 == Utils.getScreenOrientation(mContext))
        {
            mRePlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }else
        {
            mRePlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            mRePlay.setAlpha(255f);
        }
        mRePlay.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mRePlayLayout.addView(mRePlay, lp1);

        // Only the text is clickable, not the icon. It first detaches the overlay from its parent,
        // then asks the listener to reopen the video from position 0.
        mRePlay.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                if (VideoCompleteView.this.getParent() != null) {
                    VideoCompleteView.this.removeAllViews();

                    ((ViewGroup) VideoCompleteView.this
                            .getParent()).removeView(VideoCompleteView.this);
                }
                if (mLis != null) {
                    mLis.reOpen(0, null, null, null);
                }
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        if(1 == Utils.getScreenOrientation(mContext) )
        {
            params.rightMargin = (int) (Utils.sDensity * 15);

            if(UIconfig.mCurrentConfig.mHaveRDBack)
            {
                // The bottom margin lifts the button above the banner row. At density 2 in
                // landscape it is 104 + 44 = 148 px.
                params.bottomMargin = getCurrentHeigth() + (int) (12 * Utils.sDensity);
            }else
            {
                params.bottomMargin = getCurrentHeigth() + (int) (18 * Utils.sDensity);
            }
        }else
        {
            params.rightMargin = (int) (Utils.sDensity * 20);
            params.bottomMargin = getCurrentHeigth() + (int) (22 * Utils.sDensity);
        }

        addView(mRePlayLayout, params);
    }

    /**
     * Each child is removed and rebuilt in the constructor's order, so drawing order is kept. The
     * builders re-read orientation, so the layout follows a rotation. The gallery is a new
     * FlingGallery instance.
     */
    private void updateUI(){
        removeView(mFinishedShowLayout);
        createViewUI();
        removeView(mRePlayLayout);
        CreateRePlayUI();
        removeView(mTitleLayout);
        createTitleUI();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The rebuild is posted instead of run inline, so it happens after the current layout pass
        // finishes rather than during it.
        if(0 != mstate){
            mHandler.sendEmptyMessage(UPDATEUI);
        }else{
            mstate = 1;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Rebuilds only the banner's children and background. mMoreLayout keeps its params and click
     * listener. This mirrors the banner section of createViewUI, so a change to the banner's look
     * has to be made in both places.
     */
    private void updateMore() {
        mMoreLayout.removeAllViews();
        mMoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (mBannarState == BannarState.DOWNLOADING) {
            mMoreLayout.setOrientation(LinearLayout.VERTICAL);
            mMoreLayout.setGravity(Gravity.CENTER_VERTICAL);
            String mRecommandText = "下载中...";
            LinearLayout mProgressBarLayout = new LinearLayout(mContext);
            mProgressBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView mInfo = new TextView(mContext);
            mInfo.setText(mRecommandText);
            mInfo.setTextColor(Color.WHITE);
            mInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mProcessText = new TextView(mContext);
            mProcessText.setText("00%");
            mProcessText.setTextColor(Color.WHITE);
            mProcessText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mProgressBarLayout.addView(mInfo);
            mProgressBarLayout.addView(mProcessText);
            mProgressBar = new ProgressBar(mContext, null,
                    android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setIndeterminate(false);
            mProgressBar
                    .setBackgroundDrawable(Utils.DRAWABLEFROMASSETS(
                            "progress_bg.9.png",
                            Utils.DIRECTORY.RECOMMOND,
                            mContext, Utils.sDensity));
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
            mProgressBar.setMinimumHeight(1);
            LayerDrawable progressDrawable;
            Drawable[] outDrawables;
            Drawable drawable, oidDrawable;
            ClipDrawable proDrawable;
            progressDrawable = (LayerDrawable) mProgressBar
                    .getProgressDrawable();
            outDrawables = new Drawable[progressDrawable.getNumberOfLayers()];
            for (int i = 0; i < progressDrawable.getNumberOfLayers(); ++i) {
                switch (progressDrawable.getId(i)) {
                    case android.R.id.background:
                        outDrawables[i] = Utils
                                .DRAWABLEFROMASSETS(
                                        "setting_bright_seekbar_background_1.9.png",
                                        Utils.DIRECTORY.COMMON,
                                        mContext, Utils.sDensity * 3 / 2);
                        break;
                    case android.R.id.progress:
                        oidDrawable = progressDrawable.getDrawable(i);
                        drawable = Utils
                                .DRAWABLEFROMASSETS(
                                        "setting_bright_seekbar_progress.9.png",
                                        Utils.DIRECTORY.COMMON,
                                        mContext, Utils.sDensity * 3 / 2);
                        proDrawable = new ClipDrawable(drawable,
                                Gravity.LEFT, ClipDrawable.HORIZONTAL);
                        proDrawable.setLevel(oidDrawable.getLevel());
                        outDrawables[i] = proDrawable;
                        break;
                    case android.R.id.secondaryProgress:
                        outDrawables[i] = Utils
                                .DRAWABLEFROMASSETS(
                                        "setting_bright_seekbar_background_1.9.png",
                                        Utils.DIRECTORY.COMMON,
                                        mContext, Utils.sDensity * 3 / 2);
                        break;
                    default:
                        break;
                }
            }
            LayerDrawable progressDrawable1 = new LayerDrawable(outDrawables);
            mProgressBar.setProgressDrawable(progressDrawable1);
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp4.gravity = Gravity.CENTER;
            mMoreLayout.addView(mProgressBarLayout, lp4);
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8);
            lp5.gravity = Gravity.CENTER;
            lp5.leftMargin = (int) (30 * Utils.sDensity);
            lp5.rightMargin = (int) (30 * Utils.sDensity);
            lp5.topMargin=(int)(2 * Utils.sDensity);
            mMoreLayout.addView(mProgressBar, lp5);
            // This background is replaced by the GradientDrawable a few lines below.
            mMoreLayout.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS(
                    "button_orange.9.png",
                    Utils.DIRECTORY.RECOMMOND, mContext, Utils.sDensity));

            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius((int)(50 * Utils.sDensity));
            gd.setColor(Color.rgb(255, 112 ,0));
            gd.setAlpha(242);
            mMoreLayout.setBackgroundDrawable(gd);
        }

        else {
            Drawable mSrc;
            String mText;
            // The prompt text here has no leading space, unlike the copies in createViewUI.
            if (mBannarState == BannarState.INSTALLED) {
                mSrc = Utils.DRAWABLEFROMASSETS("icon_open.png",
                        Utils.DIRECTORY.COMMON, mContext,
                        Utils.sDensity / 2);
                mText = "看更多相关推荐，打开腾讯视频";

                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius((int)(50 * Utils.sDensity));
                gd.setColor(Color.rgb(90, 186, 74));
                gd.setAlpha(242);
                mMoreLayout.setBackgroundDrawable(gd);


            } else if (mBannarState == BannarState.DOWNLOADED) {
                mSrc = Utils.DRAWABLEFROMASSETS("icon_ok.png",
                        Utils.DIRECTORY.COMMON, mContext,
                        Utils.sDensity / 2);
                mText = "看更多相关推荐，安装腾讯视频";
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius((int)(50 * Utils.sDensity));
                gd.setAlpha(242);
                gd.setColor(Color.rgb(80, 177, 233));
                mMoreLayout.setBackgroundDrawable(gd);

            } else {
                mSrc = Utils.DRAWABLEFROMASSETS("icon_download.png",
                        Utils.DIRECTORY.COMMON, mContext,
                        Utils.sDensity / 2);

                mText = "看更多相关推荐，下载腾讯视频";

                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius((int)(50 * Utils.sDensity));
                gd.setColor(Color.rgb(255, 112, 0));
                gd.setAlpha(242);

                mMoreLayout.setBackgroundDrawable(gd);
            }
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp4.gravity = Gravity.CENTER;
            mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView mIcon = new ImageView(mContext);
            mIcon.setImageDrawable(mSrc);
            mIcon.setScaleType(ImageView.ScaleType.CENTER);
            TextView mRecommandText = new TextView(mContext);
            mRecommandText.setGravity(Gravity.CENTER);
            mRecommandText.setText(mText);

            if(1 == Utils.getScreenOrientation(mContext))
            {
                mRecommandText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }else
            {
                mRecommandText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            mRecommandText.setTextColor(Color.WHITE);

            mMoreLayout.addView(mIcon, lp4);
            lp4.leftMargin = (int)(1 * Utils.sDensity);
            mMoreLayout.addView(mRecommandText, lp4);

        }
    }

    @SuppressLint("DefaultLocale")
    private void updateBANNARDownload(int progress) {
        String aa;
        // At 100 the state becomes DOWNLOADED and mDownloadState is cleared. This is the only
        // place the guard in dealDownload is released, so the next banner click launches the
        // installer.
        if (progress == 100) {
            mBannarState = BannarState.DOWNLOADED;
            mDownloadState = false;
            updateMore();
        } else {
            // Pads to two digits: 7 becomes "07%", 42 stays "42%", and 0 or a negative value shows
            // "00%". The bar itself gets the raw value against a maximum of 100.
            if (progress < 10 && progress > 0) {
                aa = String.format("0%d", progress);
            } else if (progress >= 10) {
                aa = String.format("%d", progress);
            } else {
                aa = "00";
            }
            // The widgets exist only after a DOWNLOADING build of the banner; until then, progress
            // is dropped.
            if (null == mProcessText || null == mProgressBar)
                return;
            mProgressBar.setProgress(progress);
            mProcessText.setText(aa + "%");
        }

    }

    /**
     * Builds a bar of the same height as the spacer, holding back, title, danmu toggle, more
     * button, and a battery-and-clock column. Which parts show depends on orientation and
     * mHaveRDBack.
     */
    private void createTitleUI() {
        mTitleLayout = new LinearLayout(mContext);
        mTitleLayout.setGravity(Gravity.TOP);
        mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTitleLayout.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("ic_player_controller_bg_new.9.png",
                Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));

        mBack = new ImageView(mContext);
        int leftMarginBack = (int) (16 * Utils.sDensity);
        mBack.setPadding(leftMarginBack, 0, 0, 0);

        // Orientation 1 with mHaveRDBack uses a smaller back icon (2/5 of density instead of 1/2)
        // and a fixed label in place of the video title.
        if((1 == Utils.getScreenOrientation(mContext)) && UIconfig.mCurrentConfig.mHaveRDBack )
        {//只适用于竖屏（目前）,

            mBack.setImageDrawable(Utils.DRAWABLEFROMASSETS("ic_back_bg_player.png",
                    Utils.DIRECTORY.COMMON, mContext, (Utils.sDensity * 2) / 5));
        }else
        {
            mBack.setImageDrawable(Utils.DRAWABLEFROMASSETS("ic_back_bg_player.png",
                    Utils.DIRECTORY.COMMON, mContext, (Utils.sDensity) / 2));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mBack.setScaleType(ImageView.ScaleType.CENTER);
        mTitleLayout.addView(mBack, lp);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(mBackListener);

        mTitle = new TextView(mContext);
        if((1 == Utils.getScreenOrientation(mContext)) && UIconfig.mCurrentConfig.mHaveRDBack ){
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            mTitle.setText("返回");
        }
        else
        {
            // Each link of the chain is null-checked; if any is missing, the title is left empty.
            if(mLis != null && mLis.getVideoInfoUI() != null && mLis.getVideoInfoUI().getmTitle() != null)
            {
                mTitle.setText(mLis.getVideoInfoUI().getmTitle());
            }else
            {
                mTitle.setText("");
            }

            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        }

        mTitle.setOnClickListener(mLisTodo);

        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        mTitleLayout.addView(mTitle, lp1);

        mDanmu = new TextView(mContext);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = (int) (12 * Utils.sDensity);
        lp2.rightMargin = (int) (12 * Utils.sDensity);
        lp2.gravity = Gravity.CENTER;
        mDanmu.setGravity(Gravity.CENTER);
        mDanmu.setText("     弹幕");
        // Without a unit, setTextSize uses scaled pixels.
        mDanmu.setTextSize(14);
        mDanmu.setTextColor(Color.rgb(255, 112, 0));
        mDanmu.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS("bullet_on.png",
                Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 4 / 5));
        mTitleLayout.addView(mDanmu, lp2);
        mDanmu.setOnClickListener(mDanmuListener);
        // Danmu and more start INVISIBLE, so they still take space and keep the battery column in
        // place.
        mDanmu.setVisibility(View.INVISIBLE);

        mMore = new ImageView(mContext);
        mMore.setScaleType(ImageView.ScaleType.CENTER);
        mMore.setImageDrawable(Utils.DRAWABLEFROMASSETS("player_morebt_normal.png",
                Utils.DIRECTORY.COMMON, mContext, Utils.sDensity * 2 / 3));
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp3.leftMargin = (int) (12 * Utils.sDensity);
        lp3.rightMargin = (int) (12 * Utils.sDensity);
        mTitleLayout.addView(mMore, lp3);
        mMore.setVisibility(View.INVISIBLE);
        mMore.setOnClickListener(mShowMoreListener);

        // battery && clock
        mPowerLayout = new LinearLayout(mContext);
        mPowerLayout.setGravity(Gravity.CENTER);
        mPowerLayout.setOrientation(LinearLayout.VERTICAL);
        mPower = new BatteryView(mContext);
        mPower.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        mPowerLayout.setGravity(Gravity.CENTER);
        mPowerLayout.addView(mPower, lp4);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        DigitalClock mClock = new DigitalClock(mContext);
        mClock.setGravity(Gravity.CENTER);
        mClock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mClock.setTextColor(Color.rgb(179, 179, 179));
        mPowerLayout.addView(mClock, lp5);
        mPowerLayout.setOnClickListener(mLisTodo);
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp6.leftMargin = (int) (12 * Utils.sDensity);
        lp6.rightMargin = (int) (16 * Utils.sDensity);
        lp6.gravity = Gravity.CENTER;

        mTitleLayout.addView(mPowerLayout, lp6);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getCurrentHeigth());
        params.gravity = Gravity.TOP;
        addView(mTitleLayout, params);


        // Orientation 1 with mHaveRDBack leaves only back and title. Without mHaveRDBack the whole
        // bar is GONE, and the spacer in createViewUI is GONE as well.
        if (1 == Utils.getScreenOrientation(mContext)) {
            if (UIconfig.mCurrentConfig.mHaveRDBack) {
                mDanmu.setVisibility(View.GONE);
                mPowerLayout.setVisibility(View.GONE);
                mMore.setVisibility(View.GONE);
            } else {
                mTitleLayout.setVisibility(View.GONE);
            }
        }

    }
    /**
     * This one height is shared by the title bar, the spacer, the banner row and the replay
     * margin, so they stay aligned. For example, landscape at density 3 gives 52 × 3 = 156 px.
     */
    private int getCurrentHeigth() {
        int mControllerHeight;

        if (1 == Utils.getScreenOrientation(mContext)) {
            if(UIconfig.mCurrentConfig.mHaveRDBack)
            {
                mControllerHeight = (int) (30 * Utils.sDensity);
            }else
            {
                mControllerHeight = (int) (40 * Utils.sDensity);
            }
        } else {
            mControllerHeight = (int) (52 * Utils.sDensity);
        }
        return mControllerHeight;
    }


    /**
     * Returns the banner width: 280 dp in orientation 1, otherwise 350 dp.
     */
    private int getCurrentWidth() {
        int mControllerHeight;

        if (1 == Utils.getScreenOrientation(mContext)) {
            mControllerHeight = (int) (280 * Utils.sDensity);
        } else {
            mControllerHeight = (int) (350 * Utils.sDensity);
        }
        return mControllerHeight;
    }

    /**
     * mVid is null for a banner click and holds a recommendation vid when called from
     * RECOMMAND_CLICK. Every call is ignored while mDownloadState is set.
     */
    private void dealDownload(String mVid) {
        if (mDownloadState)
            return;
        final String patn = "com.android.providers.downloads";
        if (mBannarState == BannarState.INSTALLED) {

            String mLaunchVid;
            // A banner click opens the current video's vid. A recommendation click opens the
            // stored vid, even if that is still the initial empty string.
            if(null != mLis && null != mLis.getVideoInfoUI() && null == mVid)
                mLaunchVid = mLis.getVideoInfoUI().getmVid();
            else
                mLaunchVid = mVid;
            Utils.openApp("", "com.tencent.qqlive", mContext, mLaunchVid, null);

            mIsNeedUpdate = true;
        } else if (mBannarState == BannarState.NODOWNLOAD) {
            // Set before either download path starts, so repeated taps cannot start a second
            // download.
            mDownloadState = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("confid", AppKeyManager.getConfigId());
            String mDownloadUrl = "http://apk-service.example/commdatav2?cmd=4&platform=aphone";
            String urlResult = "http://apk-service.example/commdatav2?cmd=4&platform=aphone";
            // Appends confid as a query parameter to the fixed base URL; the thread below builds
            // the same URL.
            Uri.Builder ub = Uri.parse(urlResult).buildUpon();
            for (String key : params.keySet()) {
                ub.appendQueryParameter(key, params.get(key));
            }
            mDownloadUrl = ub.toString();

            // Reads the enabled state of the system downloads provider package.
            int state = mContext.getPackageManager()
                    .getApplicationEnabledSetting(patn);
            // system download manager disabled: fall back to a plain HTTP download
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                mDownloadThread.start();

            } else {
                // Uses the download-manager path. The state is set to DOWNLOADING and the banner
                // rebuilt to show progress. A content observer on the downloads provider tracks
                // the download id, with descendants included.
                Download mDownload = new Download(mContext, mDownloadUrl,
                        mHandler);
                mDownload.startQuery();
                mBannarState = BannarState.DOWNLOADING;
                mHandler.sendEmptyMessage(UPDATEMORE);

                DownloadObserver mDownloadObserver = new DownloadObserver(
                        mHandler, mContext, mDownload.getmDownloadId());

                mContext.getContentResolver().registerContentObserver(
                        Uri.parse("content://downloads/"), true,
                        mDownloadObserver);
            }
        } else if (mBannarState == BannarState.DOWNLOADED) {
            File file = FileSystem.getProperFile(TencentVideo.getApplicationContext(), "download",
                    "TencentVideo.apk");
            // FLAG_ACTIVITY_NEW_TASK is needed because the view's context is not guaranteed to be
            // an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
            mIsNeedUpdate = true;
            mIsNeedDelete = true;
            // Any earlier poll is cancelled first, so only one timer calls dealStartApp at a time.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            // Polls every 200 ms, starting 200 ms after the installer is launched, to detect when
            // installation finishes.
            mTimer.schedule(new TimerTask() {
                public void run() {
                    dealStartApp();
                }

            }, 200, 200);
        }

    }

    /**
     * Runs on the Timer's thread. It only touches views through the handler, by posting
     * UPDATEMORE.
     */
    private void dealStartApp() {
        // While the banner is not VISIBLE nothing happens, and the timer keeps firing.
        if (null != mMoreLayout && View.VISIBLE == mMoreLayout.getVisibility()) {
            if (mIsNeedDelete) {
                // Re-reads the package state each tick. Until the package shows up as installed,
                // the timer keeps polling.
                getBannarState();
                if (mBannarState == BannarState.INSTALLED) {
                    mIsNeedDelete = false;
                    File file = FileSystem.getProperFile(TencentVideo.getApplicationContext(), "download",
                            "TencentVideo.apk");
                    if (file.exists()) {
                        // The APK is deleted once installed, so getBannarState will not report
                        // DOWNLOADED again.
                        file.delete();
                    }
                    mHandler.sendEmptyMessage(UPDATEMORE);
                    mTimer.cancel();
                }
            } else {
                mTimer.cancel();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {// 响应消息队列
            super.handleMessage(msg);
            if (null == msg)
                return;
            switch (msg.what) {
                case UPDATEUI:
                    updateUI();
                    break;
                case UPDATEMORE:
                    updateMore();
                    break;
                case UPDATEBANNAR_DOWNLOAD:
                    updateBANNARDownload(msg.arg1);
                    break;
                case RECOMMAND_CLICK:
                    dealDownload(mCurrentClickVid);
                    break;
                // Stores the selection used by a following RECOMMAND_CLICK. If no such message has
                // arrived, the click uses id -1 and an empty vid.
                case GETRECOMMANDVID:
                    mCurrentId = msg.arg1;
                    mCurrentClickVid = (String) msg.obj;
                    break;
                default:
                    break;
            }

        }

    };

    View.OnClickListener mBackListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Acts only outside orientation 1, leaving full screen through the listener; in
            // orientation 1 the back button does nothing here.
            if (1 != Utils.getScreenOrientation(mContext)) {
                if(mLis!=null){
                    mIsfullScreen = false;
                    mLis.exitFullScreen();
                }
            }
        }
    };

    View.OnTouchListener touLis = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e){
            // Returning false lets the overlay's own click handling still consume the event after
            // the gallery has seen it.
            mGallery.onGalleryTouchEvent(e);
            return false;
        }
    };


    /**
     * Starts true to match the on look given to mDanmu in createTitleUI. The toggle only changes
     * text, colour and background.
     */
    private boolean mIsBullet = true;

    View.OnClickListener mDanmuListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (null != mDanmu) {
                if (mIsBullet) {
                    mDanmu.setText("弹幕");
                    mDanmu.setTextColor(Color.WHITE);
                    mDanmu.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS(
                            "bullet_off.png", Utils.DIRECTORY.COMMON,
                            mContext, Utils.sDensity * 4 / 5));

                    mIsBullet = false;
                } else {
                    mDanmu.setText("     弹幕");
                    mDanmu.setTextColor(Color.rgb(255, 112, 0));
                    mDanmu.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS(
                            "bullet_on.png", Utils.DIRECTORY.COMMON,
                            mContext, Utils.sDensity * 4 / 5));
                    mIsBullet = true;
                }
            }
        }
    };


    /**
     * Set when a download starts and cleared only by updateBANNARDownload at 100.
     */
    private boolean mDownloadState = false;
    /**
     * Replaced on every DOWNLOADING build of the banner; updateBANNARDownload writes progress into
     * whichever pair is current.
     */
    private TextView mProcessText;
    private ProgressBar mProgressBar;

    View.OnClickListener mDownloadOrLauch = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The click is reported with the request vid only when recommend info exists.
            // dealDownload(null) then falls back to the current video's vid when launching.
            if(null != mRecommendInfo)
            {
                UserEventReport.reportUserEvent("finish_recommend_banner_click", "vid",mRecommendInfo.getRequestVid());
            }
            dealDownload(null);
        }
    };

    /**
     * Starts as an empty string, not null. dealDownload treats it as an explicit vid, not as a
     * request to use the current video.
     */
    private String mCurrentClickVid = "";

    private UIControllerListener mLis;
    private RecommendInfo mRecommendInfo;

    @SuppressLint("DrawAllocation")
    private Thread mDownloadThread = new Thread(new Runnable() {
        public void run() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("confid", AppKeyManager.getConfigId());
            String mDownloadUrl = "http://apk-service.example/commdatav2?cmd=4&platform=aphone";
            String urlResult = "http://apk-service.example/commdatav2?cmd=4&platform=aphone";

            Uri.Builder ub = Uri.parse(urlResult).buildUpon();
            for (String key : params.keySet()) {
                ub.appendQueryParameter(key, params.get(key));
            }
            mDownloadUrl = ub.toString();
            HttpDownload mdDownload = new HttpDownload();
            // This state write happens on the worker thread; the banner rebuild itself runs later
            // on the UI thread through the handler.
            mBannarState = BannarState.DOWNLOADING;
            mHandler.sendEmptyMessage(UPDATEMORE);
            mdDownload.download(mContext, mDownloadUrl, mHandler);
        }
    });

    OnClickListener mShowMoreListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };

    /**
     * Shared no-op listener. Attaching it makes spacer, indicator, divider and title areas
     * clickable, so they consume taps.
     */
    OnClickListener mLisTodo = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

        }
    };

    @Override
    public void addViewTo(ViewGroup viewGroup) {
        viewGroup.addView(this);
    }
    /**
     * Set whenever the app or installer is launched.
     */
    private boolean mIsNeedUpdate = false;
    /**
     * Tells dealStartApp to delete the downloaded APK once the package shows as installed.
     */
    private boolean mIsNeedDelete = false;


    /**
     * Loads a bitmap by URL. It tries the memory cache first, then a file under the recommend
     * folder, and fetches that file over HTTP when it is missing. The decoded bitmap is cached and
     * shown on the button.
     */
    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        private String mImageUrl;

        private ImageButton mImageButton;

        /**
         * Built without a button, the task only fills the caches.
         */
        public LoadImageTask() {

        }

        public LoadImageTask(ImageButton imageButton) {
            mImageButton = imageButton;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first parameter is used.
            mImageUrl = params[0];
            Bitmap imageBitmap = ImageLoader.getInstance().getBitmapFromMemoryCache(mImageUrl);
            if (imageBitmap == null) {
                imageBitmap = loadImage(mImageUrl);
            }
            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread; a null result leaves the button unchanged.
            if (bitmap != null) {
                addImage(bitmap);
            }
        }

        private Bitmap loadImage(String imageUrl) {
            // The file name is the part after the last slash, so ".../a/b.png" becomes "b.png".
            // URLs ending in the same name share one cached file.
            int lastSlashIndex = imageUrl.lastIndexOf("/");
            String imageName = imageUrl.substring(lastSlashIndex + 1);

            File imageFile = FileSystem.getProperFile(mContext,
                    "recommend", imageName);
            if (!imageFile.exists()) {
                downloadImage(imageUrl);
            }
            if (imageUrl != null) {
                // decodeFile gives null for a missing or undecodable file, which makes this method
                // return null.
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile
                        .getAbsolutePath());
                if (bitmap != null) {
                    ImageLoader.getInstance().addBitmapToMemoryCache(imageUrl, bitmap);
                    return bitmap;
                }
            }
            return null;
        }

        private void addImage(Bitmap bitmap) {
            if (mImageButton != null) {
                mImageButton.setImageBitmap(bitmap);
            }
        }

        private void downloadImage(String imageUrl) {
            HttpURLConnection con = null;
            BufferedOutputStream bos = null;
            BufferedInputStream bis = null;
            File imageFile = null;
            try {
                int lastSlashIndex = imageUrl.lastIndexOf("/");
                String imageName = imageUrl.substring(lastSlashIndex + 1);
                imageFile = FileSystem.getProperFile(mContext,
                        "recommend", imageName);
                // Stops without fetching if the empty target file cannot be created.
                boolean flag = IOUtil.createFile(imageFile);
                if (true != flag) {
                    return;
                }
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // Waits 5 s to connect and 15 s on each read before throwing, which is handled
                // below.
                con.setConnectTimeout(5000);
                con.setReadTimeout(15000);
                con.setDoInput(true);
                con.setDoOutput(true);
                bis = new BufferedInputStream(con.getInputStream());
                FileOutputStream fos = new FileOutputStream(imageFile);
                bos = new BufferedOutputStream(fos);
                // Copies the response in 1 KB chunks until read returns -1.
                byte[] b = new byte[1024];
                int length;
                while ((length = bis.read(b)) != -1) {
                    bos.write(b, 0, length);
                    bos.flush();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure deletes the partial file, so the next load downloads again instead
                // of decoding a truncated image.
                if (imageFile != null) {
                    imageFile.delete();
                }
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    // Closing the buffered stream also closes the FileOutputStream it wraps.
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



}
