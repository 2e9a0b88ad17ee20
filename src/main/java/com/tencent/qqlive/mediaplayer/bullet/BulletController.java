/*
 * Drives a scrolling bullet-comment overlay on top of a media player: it owns the danmaku view, a
 * model that fetches comments, a model that posts likes and comments, and a repeating timer. The
 * public start(player, isLive, view) records its inputs, starts a 400 ms timer and calls the
 * private start(), which on first use runs loadVideo to build the source, models and praise
 * animation, then prepares or restarts the view at the player position or live server time. Each
 * timer tick runs updateBulletPlayMills, and every tenth tick asks the comment model to refresh.
 * The finished load arrives in onLoadCommentListFinish, which converts and highlights comments
 * before handing them to the source. Shared state is mDanmuState (INIT or RUNNING), hasBullet (set
 * by loadVideo) and isStarted (set once the view is prepared, cleared by stop).
 */
package com.tencent.qqlive.mediaplayer.bullet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;
import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;
import com.tencent.qqlive.mediaplayer.bullet.controller.DanmakuExternalData;
import com.tencent.qqlive.mediaplayer.bullet.controller.PageComments;
import com.tencent.qqlive.mediaplayer.bullet.data.Config;
import com.tencent.qqlive.mediaplayer.bullet.data.DanmakuInfo;
import com.tencent.qqlive.mediaplayer.bullet.data.DanmakuSource;
import com.tencent.qqlive.mediaplayer.bullet.data.Heap;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuFactory;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuTimer;
import com.tencent.qqlive.mediaplayer.bullet.logic.DrawHandler;
import com.tencent.qqlive.mediaplayer.bullet.logic.OnDanmakuClickListener;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMComment;
import com.tencent.qqlive.mediaplayer.bullet.ui.DanmakuSurfaceView;
import com.tencent.qqlive.mediaplayer.bullet.ui.DanmakuTextureView;
import com.tencent.qqlive.mediaplayer.bullet.ui.DanmakusRetainer;
import com.tencent.qqlive.mediaplayer.bullet.ui.IDanmakuView;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for the comment model, as the manager API the player calls, and as the
 * click listener for danmaku in the view.
 */
public class BulletController
	implements DMCommentModel.IDMCommentModelListener, IBulletManager, OnDanmakuClickListener {
	private static final String		FILENAME						= "BulletController";
	/**
	 * Bound to the main looper; used only to hide the praise icon 1200 ms after its animation
	 * starts.
	 */
	private final Handler			uiHandler						= new Handler(
																			Looper.getMainLooper());
	/**
	 * Tick length in milliseconds; together with MULTIPLE_INTERVAL a comment refresh happens on
	 * ticks 0, 10, 20 and so on, i.e. about every 4000 ms.
	 */
	private static final int		TIMER_INTERVAL					= 400;
	private static final int		MULTIPLE_INTERVAL				= 10;
	private DanmakuTextureView		mBulletTextureView;
	private IDanmakuView			mBulletView;

	/**
	 * hasBullet becomes true in loadVideo when danmaku are wanted; isStarted becomes true only in
	 * the view's prepared callback and is reset by stop(boolean), so a later start() prepares the
	 * view again.
	 */
	private boolean					hasBullet, isStarted;

	private DanmakuSource			mBulletSource;
	private TVK_IMediaPlayer		mPlayer;
	private DMCommentModel			dmCommentModel;
	private DMPostCommentModel		dmPostCommentModel;
	/**
	 * Static, so every controller instance and QQAcountInfo.getWXCookies share the cookie string
	 * last passed to setCookie.
	 */
	private static String			mCookies;
	private Animation				mFadeUpAnimation;
	private AnimationSet			maAnimationSet;
	private View					mPraiseAnimTv;
	private Timer					mDanmuTimer;
	private final Context			activity;

	/**
	 * Serves two roles: seconds added to the player position when refreshing, and the width of the
	 * time-point groups that each get one highlighted comment.
	 */
	final private int				praisedTimeInterval 			= 3;												//赞评论时间间隔
	/**
	 * Fraction of a loaded page treated as top-praised; 50 comments give (int)(50 * 0.08) = 4, and
	 * fewer than 13 give 0, clamped to 1.
	 */
	final private float				topComentRatio					= 0.08f;
	/**
	 * Minimum praise count for a comment to receive the praised colour (live groups skip this
	 * check in the second pass).
	 */
	final private int				popularInterval					= 5;
	private boolean					isLoadReported;
	/**
	 * When false, loadVideo drops the view and leaves hasBullet false, so every view operation is
	 * skipped.
	 */
	private boolean					isHaveDanmu						= true;
	private boolean					isBulletOpenDefault;
	/**
	 * Must be set through settargetid before either start method does anything; an empty id makes
	 * both return early.
	 */
	private String					mTargetId						= "";												//弹幕数据请求ID
	private boolean 				mIsTryWatch						= false;
	final private String			BulletOpenFlag					= "BulletOpenFlag";
	private boolean					mIsPraised						= false;
	private boolean                 mIsLive                         = false;
	public enum danmuState {
	    STATE_RUNNING,
	    STATE_PAUSE,
	    STATE_INIT
    }
	/**
	 * INIT until the public start completes, then RUNNING; the public stop() returns it to INIT so
	 * the next start reloads through loadVideo.
	 */
	private danmuState                mDanmuState                   = danmuState.STATE_INIT;

	/**
	 * Lazily created process-wide holder for the login values that setCookie parses out of the
	 * cookie string; creation uses double-checked locking on the class.
	 */
	public static class QQAcountInfo {

		private static QQAcountInfo	_instance;

		public static QQAcountInfo getInstance() {
			if (_instance == null) {
				synchronized (QQAcountInfo.class) {
					if (_instance == null) {
						_instance = new QQAcountInfo();
					}
				}
			}

			return _instance;
		}

		private String	userid;
		private String	usersession;
		private String	openid;
		private String	access_tocken;
		private String	uin;
		private String	luin;
		private String	skey;
		private String	lskey;

		public String getUserid() {

			return userid;
		}

		public void setUserid(String _userid) {
			userid = _userid;
		}

		public String getUsersession() {

			return usersession;
		}

		public void setUsersession(String _usersession) {
			usersession = _usersession;
		}

		public String getOpenid() {
			return openid;
		}

		public void setOpenid(String _openid) {
			openid = _openid;
		}

		public String getAccess_tocken() {

			return access_tocken;
		}

		public void setAccess_tocken(String _access_tocken) {
			access_tocken = _access_tocken;
		}

		/**
		 * Returns the outer class's static cookie string, not a field of this holder.
		 */
		public String getWXCookies() {
			return mCookies;
		}

		public String getUin() {

			return uin;
		}

		public void setUin(String _uin) {
			uin = _uin;
		}

		public String getLuin() {

			return luin;
		}

		public void setLuin(String _luin) {
			luin = _luin;
		}

		public String getSkey() {

			return skey;
		}

		public void setSkey(String _skey) {
			skey = _skey;
		}

		public String getLskey() {

			return lskey;
		}

		public void setLskey(String _lskey) {
			lskey = _lskey;
		}

	}

	private QQAcountInfo qqlogin;

	/**
	 * Chooses a texture-backed or surface-backed danmaku view; nothing else is built until
	 * loadVideo runs.
	 */
	public BulletController(Context mContext, boolean isTextureView) {
		activity = mContext;
		isStarted = false;
		hasBullet = false;
		if (isTextureView) {
			mBulletView = new DanmakuTextureView(activity);
		} else {
			mBulletView = new DanmakuSurfaceView(activity);
		}
		utils.init(mContext);
	}

	/**
	 * One-time setup per load, run from start() while the state is INIT: applies the top margin,
	 * hides the view, resets the source, builds the praise animation and icon once, and replaces
	 * both comment models for the current target id.
	 */
	private void loadVideo() 
	{
		LogUtil.printTag(FILENAME, 0, 50, TAG, "loadVideo():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait: " + this.toString());
		isLoadReported = false;
		// Trial viewing uses DEFAULT_MARGIN_TOP_HAS instead of DEFAULT_MARGIN_TOP;
		// requestNewMargin and requestlayout make the row retainer and the view pick up the new
		// margin.
		if(mIsTryWatch) 
		{
			Config.getBaseConfig().setMarginTop(Config.getBaseConfig().DEFAULT_MARGIN_TOP_HAS);
			DanmakusRetainer.R2LDanmakusRetainer.requestNewMargin();
			mBulletView.requestlayout();
		} else{
			Config.getBaseConfig().setMarginTop(Config.getBaseConfig().DEFAULT_MARGIN_TOP);
			DanmakusRetainer.R2LDanmakusRetainer.requestNewMargin();
			mBulletView.requestlayout();
		}
		// Stays hidden until start() makes it visible, so an unprepared view is not shown.
		mBulletView.setVisible(View.GONE);
		if (!isHaveDanmu) {
			hasBullet = false;
			// Nulling the view makes later start, stop, seek and click handling skip their view
			// work.
			mBulletView = null;
			return;
		}
		isStarted = false;
		hasBullet = true;
		// The source is reused across loads and cleared, so comments from a previous target are
		// dropped.
		if (null == mBulletSource)
			mBulletSource = new DanmakuSource();
		else {
			mBulletSource.clear();
		}
		mBulletView.setOnDanmakuClickListener(this);
		mBulletView.setParser(mBulletSource);
		if (null == maAnimationSet) {
			// Moves the icon up by 50 dp (for example 150 px at density 3) while fading from 1 to
			// 0 over 1200 ms, the same delay used to hide it afterwards.
			Animation mFadeUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
													Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -50
																* utils.getDeviceDisplayMetrics(
																		TencentVideo.getApplicationContext()).density);
			mFadeUpAnimation.setDuration(1200L);
			mFadeUpAnimation.setFillBefore(true);
			Animation alphaInAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaInAnim.setDuration(1200L);
			maAnimationSet = new AnimationSet(true);
			maAnimationSet.addAnimation(mFadeUpAnimation);
			maAnimationSet.addAnimation(alphaInAnim);
		}
		// The icon is scaled by two thirds of the display density and is added to mView only when
		// the public start has already supplied a container; otherwise it stays detached.
		if (null == mPraiseAnimTv) {
			mPraiseAnimTv = new ImageView(TencentVideo.getApplicationContext());
			((ImageView) mPraiseAnimTv)
					.setImageDrawable(Utils.DRAWABLEFROMASSETS("bullet_praise.png", Utils.DIRECTORY.COMMON,
							TencentVideo.getApplicationContext(), 2 * utils
									.getDeviceDisplayMetrics(TencentVideo.getApplicationContext()).density / 3));
			if (null != mView) {
				mView.addView(mPraiseAnimTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				mPraiseAnimTv.setVisibility(View.GONE);
			}
		}
		// The old model's listener is cleared before it is dropped, so a late response from it
		// cannot reach this controller.
		if (dmCommentModel != null) {
			dmCommentModel.setListener(null);
			dmCommentModel = null;
		}
		String targetId = buildTargetid(mTargetId);
		dmCommentModel = new DMCommentModel(targetId, mIsLive);
		dmCommentModel.setListener(this);
		dmCommentModel.refreshUserConfig();
		// Both models use the same query fragment, so likes and posts go to the target being
		// shown.
		dmPostCommentModel = new DMPostCommentModel(targetId);

	}

	/**
	 * Builds the query fragment for the target; "abc" gives "targetid=abc&type=1" when live and
	 * "targetid=abc&type=2" otherwise.
	 */
	private String buildTargetid(String mTargetid)
	{
		if (mIsLive)
		{
			return "targetid=" + mTargetid + "&type=1";
		}
		else
		{
			return "targetid=" + mTargetid + "&type=2";
		}
	}
	
	@Override
	public void seek(long ms) {
		LogUtil.printTag(FILENAME, 0, 50, TAG, "seek():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:" + ",time:" + ms);
		// Ignored until the view has been prepared; toggle(true) then reaches start(), which
		// restarts drawing from the current position because isStarted is already true.
		if (!hasBullet || !isStarted || mBulletView == null) {
			return;
		}
		mBulletView.seekTo(ms);
		toggle(true);
	}

	/**
	 * Reached from the public start and from toggle(true); loadVideo runs only in INIT, so
	 * toggling while RUNNING keeps the loaded models and source.
	 */
	private void start() {
		if(TextUtils.isEmpty(mTargetId))
			return;
		if (mDanmuState == danmuState.STATE_INIT) {
			loadVideo();
		}
		LogUtil.printTag(FILENAME, 0, 50, TAG, "start():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:" );
		if (dmCommentModel != null) {
			dmCommentModel.setUserConfig(1);
		}
		if (hasBullet && mBulletView != null) {

			if (mBulletView.getVisible() != View.VISIBLE) {
				mBulletView.setVisible(View.VISIBLE);
			}
			// A view that is not yet prepared gets a callback and prepare(); drawing begins in
			// prepared() at the live server time or player position, while an already prepared
			// view starts there directly.
			if (!isStarted) 
			{
				mBulletView.setCallback(new DrawHandler.Callback() {
					@Override
					public void prepared() {
						isStarted = true;
						mBulletView.resume();
						
						if (mIsLive)
						{
							mBulletView.start(getLiveTime());
						}
						else
						{
							mBulletView.start(mPlayer.getCurrentPostion());
						}
					}

					@Override
					public void updateTimer(DanmakuTimer timer) {

					}

				});
				mBulletView.prepare();
			}else 
			{
				if (mIsLive)
				{
					mBulletView.start(getLiveTime());
				}
				else
				{
					mBulletView.start(mPlayer.getCurrentPostion());
				}
			}
		
		}
	}

	/**
	 * With clearBullet the drawn danmaku, the view and the source are cleared and stopped; without
	 * it the view is only paused. Both paths hide the view and reset isStarted.
	 */
	private void stop(boolean clearBullet) {
		LogUtil.printTag(FILENAME, 0, 50, TAG, "stop():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isClear:" + clearBullet + ",isPortrait:" );
		if (hasBullet) {
			if (null != mBulletView) {
				if (clearBullet) {
					mBulletView.clear(true);
					mBulletView.stop();
					isStarted = false;
				} else {
					mBulletView.pause();
				}
				if (mBulletView.getVisible() != View.GONE) {
					mBulletView.setVisible(View.GONE);
				}
				isStarted = false;
			}
			if (null != mBulletSource && clearBullet) {
				mBulletSource.clear();
			}
		}

	}

	@Override
	public void pause() {
		LogUtil.printTag(FILENAME, 0, 50, TAG, "pause():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:" );
		if (hasBullet && null != mBulletView) {
			mBulletView.pause();
		}
	}

	/**
	 * Detaches and drops the comment model without touching the view or timer.
	 */
	private void releaseModel() {
		if (dmCommentModel != null) {
			dmCommentModel.setListener(null);
			dmCommentModel = null;
		}
	}

	/**
	 * Cancels the timer first so no tick reads the player after release; the view and model are
	 * released only when both are present, and mDanmuState is left as it is.
	 */
	@Override
	public void release() {
		LogUtil.printTag(FILENAME, 0, 50, TAG, "release():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:" );
		destroyTimer();
		if (mBulletView != null && dmCommentModel != null) {
			mBulletView.release();
			dmCommentModel.setListener(null);
			dmCommentModel = null;
		}
	}

	/**
	 * Shows the fade-up icon 20 dp above the clicked danmaku and posts a like only when the app
	 * reports a non-empty account id of either login kind.
	 */
	@SuppressLint("NewApi")
	private void praise(DanmakuInfo item) 
	{
		LogUtil.printTag(FILENAME, 0, 50, TAG, "praise():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:");
		if (!hasBullet)
			return;
		
		showFadeUpAnimation((int) item.x, (int) item.top - utils.dpToPx(TencentVideo.getApplicationContext(), 20));
		if ((TencentVideo.getQQ() != null && !TencentVideo.getQQ().isEmpty())
				|| (TencentVideo.getWxOpenID() != null && !TencentVideo.getWxOpenID().isEmpty()) ) {
			dmPostCommentModel.postLike(item.commentID);
		}
		Object externalData = item.externalData;
		int nCommentId = 1;
		if (externalData instanceof DanmakuExternalData) {
			nCommentId = ((DanmakuExternalData) externalData).isOp;
		}
	}

	private ViewGroup	mView;

	/**
	 * Positions the icon through padding inside WRAP_CONTENT frame parameters; resetting the set
	 * lets a repeated click replay the animation from the start.
	 */
	private void showFadeUpAnimation(int x, int y) {
		if (null != maAnimationSet && null != mPraiseAnimTv) {
			int[] location = new int[2];
			mPraiseAnimTv.getLocationOnScreen(location);
			maAnimationSet.reset();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			mPraiseAnimTv.setPadding(x, y, 0, 0);
			mPraiseAnimTv.setLayoutParams(lp);
			mPraiseAnimTv.setVisibility(View.VISIBLE);
			mPraiseAnimTv.startAnimation(maAnimationSet);
			// Hides the icon when the 1200 ms animation ends, so it does not stay visible at its
			// last position.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (null != mPraiseAnimTv && mPraiseAnimTv.getVisibility() != View.GONE) {
						mPraiseAnimTv.setVisibility(View.GONE);
					}
				}
			}, 1200L);
		}
	}

	@SuppressLint("NewApi")
	private void changeBulletEnable(boolean isEnable) {
	}

	/**
	 * Portrait pauses and hides the view while keeping loaded danmaku; landscape goes through
	 * toggle(true) and so through start().
	 */
	private void onOrantationChanged(boolean isPortrait) 
	{
		LogUtil.printTag(FILENAME, 0, 50, TAG, "onOrantationChanged():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:" + isPortrait + " " + this.toString() );
		if (hasBullet && null != mBulletView) {
			if (isPortrait) {
				pause();
				mBulletView.setVisible(View.GONE);
			}
			else
			{
				toggle(!isPortrait);
			}
		}
	}

	/**
	 * Closing pauses and hides without clearing; opening calls start(), which may run loadVideo if
	 * the state is still INIT.
	 */
	@Override
	public void toggle(boolean isBulletOpen) 
	{
		LogUtil.printTag(FILENAME, 0, 50, TAG, "toggle():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:"  + ",isStart:" + isBulletOpen );
		
		if (isBulletOpen == false) {
			stop(false);
		} else {
			start();
		}
	}

	/**
	 * Server time in milliseconds as reported by TimeUtils; a value of 0 is treated as unavailable
	 * and replaced by the device clock.
	 */
	private long getLiveTime() 
    {
        long servertime = TimeUtils.getServerTime();
        if (servertime == 0) 
        {
            servertime = System.currentTimeMillis();
        }
        return servertime;
    }
    
	/**
	 * Sets the flag that onTouchEvent returns, so a touch that the view turns into a click is
	 * reported as consumed.
	 */
	@Override
	public void onClick(DanmakuInfo tag) {
		mIsPraised = true;
		praise(tag);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before forwarding so the result is true only if the view calls onClick while
		// handling this event.
		mIsPraised = false;
		if (mBulletView != null) {
			mBulletView.onTouchEv(event);
		}
		return mIsPraised;
	}

	/**
	 * Splits the cookie on ';' and matches each segment by substring; luin is tested before uin
	 * and lskey before skey because each longer key contains the shorter one.
	 */
	public void setCookie(String sCookie) {
		mCookies = sCookie;
		String[] tmp = sCookie.split(";");
		qqlogin = QQAcountInfo.getInstance();
		for (int count = 0; count < tmp.length; ++count) {
			if (tmp[count].indexOf("luin") >= 0) {
				// The value is whatever follows the first '='; a leading "o0" is stripped, so
				// "uin=o012345" stores "12345".
				String str = tmp[count].split("=", -1)[1];
				if (str.startsWith("o0"))
					str = str.substring(2);
				qqlogin.setLuin(str);
			} else if (tmp[count].indexOf("lskey") >= 0) {
				qqlogin.setLskey(tmp[count].split("=", -1)[1]);

			} else if (tmp[count].indexOf("skey") >= 0) {
				qqlogin.setSkey(tmp[count].split("=", -1)[1]);
			} else if (tmp[count].indexOf("uin") >= 0) {
				String str = tmp[count].split("=", -1)[1];
				if (str.startsWith("o0"))
					str = str.substring(2);
				qqlogin.setUin(str);
			} else if (tmp[count].indexOf("openid") >= 0) {
				String str = tmp[count].split("=", -1)[1];
				qqlogin.setOpenid(str);
			} else if (tmp[count].indexOf("access_token") >= 0) {
				String str = tmp[count].split("=", -1)[1];
				qqlogin.setAccess_tocken(str);
			} else if (tmp[count].indexOf("vuid") >= 0) {
				String str = tmp[count].split("=", -1)[1];
				qqlogin.setUserid(str);
			} else if (tmp[count].indexOf("sessionKey") >= 0) {
				String str = tmp[count].split("=", -1)[1];
				qqlogin.setUsersession(str);
			}
		}
	}

	/**
	 * 弹出评论框提交操作回调
	 */
	public void onCommentSubmit(String text) {
		LogUtil.printTag(FILENAME, 0, 50, TAG, "onCommentSubmit():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:" + ",content:" + text );
		if (!hasBullet) 
		{
			return;
		}
		// The user's own text is drawn at once as a type-1 danmaku with priority 3, repeat time
		// 9000, no praise and white text and border, without waiting for the server.
		if (null != mBulletView) 
		{
			BaseDanmaku danmaku = DanmakuFactory.createDanmaku(1);
			danmaku.text = text;
			danmaku.majorPriority = 3;
			danmaku.repeatTime = 9000;
			danmaku.canPraise = false; // 不可赞
			danmaku.textSize = Config.getBaseConfig().getTextSize();
			danmaku.textColor = 0xffffffff;
			danmaku.borderColor = 0xffffffff;
			mBulletView.addDanmakuNow(danmaku);
		}
		// The post time is in whole seconds: live uses server time, otherwise the player position,
		// so 83500 ms is sent as 83.
		if (mIsLive) {
			dmPostCommentModel.postComment(text, getLiveTime() / 1000);
		} else {
			dmPostCommentModel.postComment(text, mPlayer.getCurrentPostion() / 1000);
		}
	}

	/**
	 * 弹出评论框关闭操作回调
	 */
	public void onCommentCancel() {
		LogUtil.printTag(FILENAME, 0, 50, TAG, "onCommentCancel():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:" );
	}

	private static final String	TAG	= "MediaPlayermgr";

	/**
	 * Runs when the comment model finishes a fetch; its continue flag decides whether the page is
	 * shown (0), the controller is disabled and released (1), or only disabled (2).
	 */
	@Override
	public void onLoadCommentListFinish() {
		LogUtil.printTag(FILENAME, 0, 50, TAG, "onLoadCommentListFinish():hasBullet:" + hasBullet + ",isBulletOpen:" + ",isStarted:"
				+ isStarted + "mBulletView:" + ",isPortrait:" );
		if (dmCommentModel == null) {
			return;
		}
		if (dmCommentModel.getContinueFlag() == 0) {
			
			if((dmCommentModel.getCommentList() != null) && (!dmCommentModel.getCommentList().isEmpty()))
			{
				if (null == mBulletSource)
				{
					return;
				}
				LogUtil.printTag(FILENAME, 0, 50, TAG, "onLoadCommentListFinish:" + dmCommentModel.getCommentList().size());
				long offsetTime = 0L;
				if (mIsLive)
				{
					// For live, the offset is the first comment's time point minus the current
					// server second; with first 1000 and now 1600 the offset is -600, so a comment
					// at 1005 is placed at 1605 and the page starts now.
					offsetTime = dmCommentModel.getCommentList().get(0).dwTimePoint - TimeUtils.getServerTime() / 1000;
				}
				PageComments page = new PageComments();
				for (DMComment comment : dmCommentModel.getCommentList()) {
					Comment c = new Comment();
					// Operator value 4 maps to type 10, all others to type 1; head URLs are kept
					// only for a non-zero operator value, and values 1 and 2 prefix the nickname.
					c.setType(comment.dwIsOp == 4 ? 10 : 1);
					if ((comment.dwIsOp == 0) || TextUtils.isEmpty(comment.strHeadUrl)) {
						c.setHeadUrl("");
					} else {
						c.setHeadUrl(comment.strHeadUrl);
					}
					if (((comment.dwIsOp == 1) || (comment.dwIsOp == 2)) && !TextUtils.isEmpty(comment.strNickName)) {
						c.setContent(comment.strNickName + ":" + comment.sContent);
					} else {
						c.setContent(comment.sContent);
					}
					c.setFriend((comment.dwIsFriend==1)?true:false);
					c.setPraiseCount(comment.dwUpCount);

					c.setOp(comment.dwIsOp);
					c.setSelf((comment.dwIsSelf == 1)?true:false);
					if (!mIsLive) {
						c.setTimePoint(comment.dwTimePoint);
					} else {

						c.setTimePoint(comment.dwTimePoint - offsetTime);
					}

					// White is the default; the highlighting passes below may replace it.
					c.setColor(0xffffffff);
					c.setCommentId(comment.ddwCommentId);
					page.addComment(c);
				}
				List<Comment> models = page.getCommentList();
				// Highlighting is done only for pages of more than three comments; smaller pages
				// are passed on all white.
				if ((models != null) && (!models.isEmpty())
						&& (models.size() > 3)) {
					int top = (int) (models.size() * topComentRatio);
					if (top < 1) {
						top = 1;
					}
					if (top > 0) {

						// Holds up to top comments, replacing heap.first() whenever a later
						// comment has more praises; heap.first() then serves as the threshold for
						// the colour pass.
						Heap<Comment> heap = new Heap<Comment>(top);
						for (Comment comment2 : models) {
							if (heap.size() < top) {
								heap.add(comment2);
							} else {
								if (heap.first().getPraiseCount() < comment2.getPraiseCount()) {
									heap.deleteTop();
									heap.add(comment2);
								}
							}
						}
						
						for (Comment comment3 : models)
						{
							// A comment is coloured when it reaches the threshold and has at least
							// 5 praises, so ties with the threshold are coloured too.
							if((comment3.getPraiseCount() >= heap.first().getPraiseCount()) && (comment3.getPraiseCount()>=popularInterval))
							{
								comment3.setColor(Config.getBaseConfig().getPraisedColor());
							}
							else
							{
								comment3.setColor(0xffffffff);
							}
						}
						
					}
					// Second pass over the list in its order: it tracks the most praised comment
					// since the last group closed, using strict greater-than so the earliest of
					// equal counts wins.
					Comment someone = null;
					int len = models.size();
					for (int i = 0; i < len; i++)
					{
						Comment item = models.get(i);
						long timep = item.getTimePoint();
						if (someone == null)
						{
							someone = item;
						}
						else if (someone.getPraiseCount() < item.getPraiseCount())
						{
							someone = item;
						}
						// A group closes at the last comment of a time point divisible by 3; with
						// times 1, 2, 3, 3, 4 it closes after the second 3 and the best of the
						// first four is coloured, while comment 4 carries into the next group.
						if (timep % praisedTimeInterval == 0 
								&& ( i + 1 >= len || models.get(i+1).getTimePoint() != item.getTimePoint()))
						{
							if (someone.getPraiseCount() >= popularInterval || mIsLive)
							{
								someone.setColor(Config.getBaseConfig().getPraisedColor());
							} 
							someone = null;
						}
					}
				}
				// The page is handed over even when no highlighting ran.
				mBulletSource.setPageComments(page);

			}

		} else if (dmCommentModel.getContinueFlag() == 1) {
			changeBulletEnable(false);
			release();

		} else if (dmCommentModel.getContinueFlag() == 2) {
			changeBulletEnable(false);

		}
	}

	@Override
	public void onGetUserCfgFinish(int iSwitchStatus) {

	}

	/**
	 * Applies a new row count only when it differs from the config, then runs one timer tick
	 * directly, which also advances the 10-tick refresh cycle.
	 */
	@Override
	public void changeBulletConfig(int totalLineCount) 
	{
		if(mBulletView != null) 
		{
			if (totalLineCount != Config.getBaseConfig().getRowCount())
			{
				LogUtil.printTag(FILENAME, 0, 50, TAG, "changeBulletConfig:new linecount: " + String.valueOf(
						totalLineCount));
				Config.getBaseConfig().setRowCount(totalLineCount);
				DanmakusRetainer.R2LDanmakusRetainer.requestChangeLineCount();
			}
		}
		updateBulletPlayMills();
	}

	@Override
	public boolean beforeClick() {

		return true;
	}

	@Override
	public View getBulletView() {

		return (View) mBulletView;
	}

	/**
	 * Reports whether the view has been prepared and not stopped, not whether mDanmuState is
	 * RUNNING.
	 */
	@Override
	public boolean isOpend() {

		return isStarted;
	}

	/**
	 * A no-op in INIT; otherwise clears all danmaku, returns to INIT and cancels the timer, so the
	 * next public start reloads through loadVideo.
	 */
	@Override
	public void stop() {
		if (mDanmuState != danmuState.STATE_INIT)
		{
			stop(true);
		    mDanmuState = danmuState.STATE_INIT;
		    if(mDanmuTimer != null)
		    {
			    destroyTimer();
		    }
		}
	}

	@Override
	public void resume() {
		if (null != mBulletView) {
			mBulletView.resume();
		}
	}

	private long	mInteruptTick	= 0;
	/**
	 * Live refreshes from the model's last stamp to get newer comments; otherwise the request uses
	 * seconds, with isUseMills adding 3, so 83500 ms requests 86 instead of 83.
	 */
	public void checkBulletComment(long mills,boolean forceUpdateLastStamp,boolean isUseMills) {
		Log.i("debug", "checkBulletComment");
		if ((dmCommentModel != null) && hasBullet)
		{
			if (mIsLive)
			{
				// 直播时，用上次的结束时间拉取弹幕，表示实时拉取最新弹幕
				dmCommentModel.refreshData(dmCommentModel.getLastStamp());
			} 
			else 
			{
			    if (isUseMills)
			    {
				    dmCommentModel.refreshData((mills / 1000)+praisedTimeInterval);
			    } 
			    else 
			    {
				    dmCommentModel.refreshData(mills / 1000);
			    }
			}
		}
	}

	/**
	 * Posted by the timer task so each tick's player read and refresh run on mHandler's thread
	 * rather than the timer thread.
	 */
	Runnable mTimerTaskRunnable = new Runnable() {
		public void run() {
			updateBulletPlayMills();
	   }
	};
	
	
	@Override
	@SuppressLint("NewApi")
	public void start(TVK_IMediaPlayer player, boolean isLive,ViewGroup view) {
		mIsLive = isLive;
		mPlayer = player;
		mView = view;
		if ((mTargetId == null) || mTargetId.isEmpty() 
				||mDanmuState == danmuState.STATE_RUNNING )
		{
			return;
		}
		if (mDanmuTimer != null)
		{
			destroyTimer();
		}
		// The timer starts before the private start and the state turns RUNNING after it, so
		// loadVideo still sees INIT and runs.
		startTimer();
		if (mDanmuState != danmuState.STATE_INIT)
		{
			stop();
		}
		start();
		mDanmuState = danmuState.STATE_RUNNING;
	}

	@Override
	public void praiseComment(long arg0) {
		
		
	}

	@Override
	public void addComment(String s, String s1) {
		setCookie(s1);

		onCommentSubmit(s);
		
	}

	@Override
	public void setOnDanmakuClickListener(TVK_IMediaPlayer.DanmuCallback onDanmakuClickListener) {
		
		
	}
	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that builds
	 * the controller; timer ticks are delivered here.
	 */
	private Handler	mHandler					= new Handler() {
													@Override
													public void handleMessage(Message msg) {
														int id	= msg.what;
													}
												};
	/**
	 * 启动弹幕播放的定时器
	 */
	private void startTimer() {
		if (null == mDanmuTimer) {
			mDanmuTimer = new Timer("MediaPlayerManager.startTimer");
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (null != mDanmuTimer)
					{
						mHandler.post(mTimerTaskRunnable);
					}
				}
			};
			mDanmuTimer.schedule(task, 0, TIMER_INTERVAL);
		}
	}

	/**
	 * Cancelling stops further ticks, and removing callbacks drops any tick already posted but not
	 * yet run.
	 */
	private void destroyTimer() {
		if (null != mDanmuTimer) {
			mDanmuTimer.cancel();

			mDanmuTimer = null;
			mHandler.removeCallbacks(mTimerTaskRunnable);
		}
	}

	/**
	 * Needs mPlayer from the public start; because the counter starts at 0, the first tick after
	 * starting fetches comments immediately.
	 */
	public void updateBulletPlayMills()
	{
		if (PlayerStrategy.BULLET_ENABLE)
		{
			long mills = mPlayer.getCurrentPostion();
			if(mInteruptTick % MULTIPLE_INTERVAL == 0)
			{
				checkBulletComment(mills,false,true);
			}
			mInteruptTick++;				
		}
	}
	
	/**
	 * Must be called before the public start, which returns early while the id is empty.
	 */
	@Override
	public void settargetid(String targetId) {
		mTargetId = targetId;
		
	}

}
