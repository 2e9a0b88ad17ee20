package com.tencent.qqlive.mediaplayer.bullet.logic;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tencent.qqlive.mediaplayer.bullet.data.BaseDanmakuParser;
import com.tencent.qqlive.mediaplayer.bullet.data.Config;
import com.tencent.qqlive.mediaplayer.bullet.data.DanmakuInfo;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.paint.AndroidDisplayer;
import com.tencent.qqlive.mediaplayer.bullet.ui.IDanmakuView;

/**
 * Drives a danmaku view on the main thread: the timer runs from the position given to start() at
 * the pace of the clock while not paused, and each frame (at most the configured frames per
 * second) the view lays out and draws the comments of the timer's time.
 */
public class DrawHandler extends Handler {
	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}

	private static final int MSG_FRAME = 1;

	private final IDanmakuView mView;
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final AndroidDisplayer mDisplayer = new AndroidDisplayer();
	private BaseDanmakuParser mParser;
	private Callback mCallback;
	private DrawTask mTask;
	/** The timer's time is this plus the clock. */
	private long mBase;
	private boolean mPaused = true;

	public DrawHandler(IDanmakuView view) {
		// Frames and the posted prepared() call run on the main thread.
		super(Looper.getMainLooper());
		mView = view;
	}

	public void setParser(BaseDanmakuParser parser) {
		mParser = parser;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/** Reads the comments; the callback hears prepared() from the main loop. */
	public void prepare() {
		// The comments load on the calling thread. prepared() is posted, so it runs after this
		// returns.
		mTask = new DrawTask(mTimer, mParser.load(mTimer));
		post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	public boolean isPrepared() {
		return mTask != null;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public DanmakuTimer getTimer() {
		return mTimer;
	}

	public void start(long position) {
		seekTo(position);
		mPaused = false;
		// Keeps a single frame chain: any pending frame is dropped before a new one starts.
		removeMessages(MSG_FRAME);
		sendEmptyMessage(MSG_FRAME);
	}

	/** Moves the timer; comments are laid out anew from there. */
	public void seekTo(long position) {
		// Timer = mBase + uptime. start(5000) at uptime 100000 gives mBase -95000, so 1000 ms
		// later the timer reads 6000.
		mBase = position - SystemClock.uptimeMillis();
		mTimer.update(position);
		if (mTask != null) {
			// Rows are freed, but the comments are kept.
			mTask.clear(false);
		}
	}

	public void pause() {
		if (!mPaused) {
			// Freezes the timer at the moment of pausing, before the frames stop.
			mTimer.update(mBase + SystemClock.uptimeMillis());
			mPaused = true;
		}
		removeMessages(MSG_FRAME);
	}

	/** Goes on from where the timer stopped. */
	public void resume() {
		if (mPaused && mTask != null) {
			// Rebased so the timer does not jump by the time spent paused.
			mBase = mTimer.currMillisecond - SystemClock.uptimeMillis();
			mPaused = false;
			sendEmptyMessage(MSG_FRAME);
		}
	}

	public void clear(boolean removeFromCache) {
		if (mTask != null) {
			mTask.clear(removeFromCache);
			mView.drawDanmakus();
		}
	}

	public void release() {
		pause();
		// Also drops a pending prepared() post. With mTask null, frames stop and isPrepared() is
		// false.
		removeCallbacksAndMessages(null);
		mTask = null;
	}

	public void addDanmakuNow(BaseDanmaku danmaku) {
		if (mTask != null) {
			mTask.addDanmakuNow(danmaku);
		}
	}

	/** Lays the comments out on a screen of this size. */
	public void layout(int width, int height) {
		// No canvas is needed here, since layout uses only the size. draw() gets its canvas from
		// draw(Canvas).
		mDisplayer.update(null, width, height);
		if (mTask != null) {
			mTask.layout(mDisplayer);
		}
	}

	/** Draws the last layout. */
	public void draw(Canvas canvas) {
		mDisplayer.update(canvas, canvas.getWidth(), canvas.getHeight());
		if (mTask != null) {
			mTask.draw(mDisplayer);
		}
	}

	public DrawTask getTask() {
		return mTask;
	}

	/**
	 * A tap on a comment that may be praised, if the listener agrees: it takes the praised
	 * colour, its praise count rises and the listener gets where it is. True if one was praised.
	 */
	public boolean click(MotionEvent event, OnDanmakuClickListener listener) {
		// Acts only when the finger lifts, so one tap praises at most once.
		if (mTask == null || listener == null || event.getAction() != MotionEvent.ACTION_UP
				|| !Config.getBaseConfig().isPraiseEnable()) {
			return false;
		}
		BaseDanmaku danmaku = mTask.hit(event.getX(), event.getY());
		if (danmaku == null || !danmaku.canPraise || !listener.beforeClick()) {
			return false;
		}
		// Setting canPraise to false keeps a later tap from praising it again.
		danmaku.canPraise = false;
		danmaku.minorPrioriy++;
		danmaku.textColor = Config.getBaseConfig().getPraisedColor();
		listener.onClick(new DanmakuInfo(danmaku.danmakuId, danmaku.getLeft(), danmaku.getRight(), danmaku.getTop(),
				danmaku.getBottom(), event.getX(), event.getY(), danmaku.externalData));
		return true;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != MSG_FRAME || mPaused || mTask == null) {
			return;
		}
		mTimer.update(mBase + SystemClock.uptimeMillis());
		if (mCallback != null) {
			mCallback.updateTimer(mTimer);
		}
		mView.drawDanmakus();
		// Integer delay: maxFrame 60 gives 16 ms. The draw time adds to each period, since the
		// delay starts after drawing.
		sendEmptyMessageDelayed(MSG_FRAME, 1000 / Config.getBaseConfig().getMaxFrame());
	}
}
