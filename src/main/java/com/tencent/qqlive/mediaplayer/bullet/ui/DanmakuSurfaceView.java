package com.tencent.qqlive.mediaplayer.bullet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.qqlive.mediaplayer.bullet.logic.DrawHandler;
import com.tencent.qqlive.mediaplayer.bullet.logic.OnDanmakuClickListener;

/**
 * The comments over a video drawn in a SurfaceView: a transparent surface just above the video's
 * (media overlay). Without a surface to draw on, a frame is drawn in the window instead.
 */
public class DanmakuSurfaceView extends SurfaceView implements HandlerDanmakuView, SurfaceHolder.Callback {
	private final DrawHandler mHandler = new DrawHandler(this);
	private OnDanmakuClickListener mClickListener;
	private boolean mSurfaceReady;
	private boolean mDrawInWindow;

	public DanmakuSurfaceView(Context context) {
		super(context);
		// Puts this surface above the video's surface (itself a media overlay) and below the
		// window, so the comments draw over the video.
		setZOrderMediaOverlay(true);
		// A translucent surface lets the cleared pixels show the video beneath.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		// A SurfaceView skips onDraw by default, and the window fallback in onDraw depends on it
		// running.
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
		// The canvas is locked only while the surface exists; with no surface the frame is drawn
		// in the window through invalidate().
		Canvas canvas = mSurfaceReady ? getHolder().lockCanvas() : null;
		// This records where the last frame went, so onDraw draws only when the surface was
		// missing and a frame is never drawn twice.
		mDrawInWindow = canvas == null;
		if (canvas != null) {
			// CLEAR makes last frame's pixels transparent instead of painting over them.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mHandler.draw(canvas);
			getHolder().unlockCanvasAndPost(canvas);
		} else {
			invalidate();
		}
		// The time covers layout plus, with a surface, the draw; a window frame is drawn later in
		// onDraw and is not counted.
		return SystemClock.uptimeMillis() - begin;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawInWindow) {
			mHandler.draw(canvas);
		}
	}

	@Override
	public DrawHandler getDrawHandler() {
		return mHandler;
	}

	@Override
	public boolean isViewReady() {
		return mSurfaceReady;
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
