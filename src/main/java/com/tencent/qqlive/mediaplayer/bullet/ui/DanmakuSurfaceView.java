package com.tencent.qqlive.mediaplayer.bullet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.qqlive.mediaplayer.bullet.data.BaseDanmakuParser;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.logic.DrawHandler;
import com.tencent.qqlive.mediaplayer.bullet.logic.OnDanmakuClickListener;

/**
 * The comments over a video drawn in a SurfaceView: a transparent surface just above the video's
 * (media overlay). Without a surface to draw on, a frame is drawn in the window instead.
 */
public class DanmakuSurfaceView extends SurfaceView implements IDanmakuView, SurfaceHolder.Callback {
	private final DrawHandler mHandler = new DrawHandler(this);
	private OnDanmakuClickListener mClickListener;
	private boolean mSurfaceReady;
	private boolean mDrawInWindow;

	public DanmakuSurfaceView(Context context) {
		super(context);
		setZOrderMediaOverlay(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		setWillNotDraw(false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}

	@Override
	public long drawDanmakus() {
		long begin = SystemClock.uptimeMillis();
		mHandler.layout(getWidth(), getHeight());
		Canvas canvas = mSurfaceReady ? getHolder().lockCanvas() : null;
		mDrawInWindow = canvas == null;
		if (canvas != null) {
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mHandler.draw(canvas);
			getHolder().unlockCanvasAndPost(canvas);
		} else {
			invalidate();
		}
		return SystemClock.uptimeMillis() - begin;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawInWindow) {
			mHandler.draw(canvas);
		}
	}

	/** What draws the comments, and what it drew last. */
	public DrawHandler getDrawHandler() {
		return mHandler;
	}

	@Override
	public void prepare() {
		mHandler.prepare();
	}

	@Override
	public void start() {
		start(0);
	}

	@Override
	public void start(long postion) {
		mHandler.start(postion);
	}

	@Override
	public void pause() {
		mHandler.pause();
	}

	@Override
	public void resume() {
		mHandler.resume();
	}

	@Override
	public void seekTo(Long msec) {
		mHandler.seekTo(msec);
	}

	@Override
	public void release() {
		mHandler.release();
		DanmakusRetainer.release();
	}

	@Override
	public boolean isViewReady() {
		return mSurfaceReady;
	}

	@Override
	public boolean isPrepared() {
		return mHandler.isPrepared();
	}

	@Override
	public void stop() {
		mHandler.pause();
	}

	@Override
	public void requestlayout() {
		mHandler.clear(false);
	}

	@Override
	public void clear(boolean removeFromCache) {
		mHandler.clear(removeFromCache);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		mHandler.setCallback(callback);
	}

	@Override
	public int getVisible() {
		return getVisibility();
	}

	@Override
	public void setVisible(int visibility) {
		setVisibility(visibility);
	}

	@Override
	public void show() {
		setVisibility(VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public void addDanmaku(BaseDanmaku danmaku) {
		addDanmakuNow(danmaku);
	}

	@Override
	public void addDanmakuNow(BaseDanmaku danmaku) {
		mHandler.addDanmakuNow(danmaku);
	}

	@Override
	public void setParser(BaseDanmakuParser parser) {
		mHandler.setParser(parser);
	}

	@Override
	public void toggle() {
		if (isShown()) {
			hide();
		} else {
			show();
		}
	}

	@Override
	public long hideAndPauseDrawTask() {
		hide();
		mHandler.pause();
		return mHandler.getTimer().currMillisecond;
	}

	@Override
	public void showAndResumeDrawTask(Long fromTime) {
		show();
		mHandler.start(fromTime);
	}

	@Override
	public boolean onTouchEv(MotionEvent event) {
		return mHandler.click(event, mClickListener);
	}

	@Override
	public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
		mClickListener = listener;
	}
}
