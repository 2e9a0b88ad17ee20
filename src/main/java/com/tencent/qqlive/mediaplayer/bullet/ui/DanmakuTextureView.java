package com.tencent.qqlive.mediaplayer.bullet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;

import com.tencent.qqlive.mediaplayer.bullet.logic.DrawHandler;
import com.tencent.qqlive.mediaplayer.bullet.logic.OnDanmakuClickListener;

/**
 * The comments over a video drawn in a TextureView, for display views whose video is in
 * TextureViews: transparent, drawn through lockCanvas once its surface texture is there.
 */
public class DanmakuTextureView extends TextureView implements HandlerDanmakuView, TextureView.SurfaceTextureListener {
	private final DrawHandler mHandler = new DrawHandler(this);
	private OnDanmakuClickListener mClickListener;

	public DanmakuTextureView(Context context) {
		super(context);
		// Non-opaque, so the transparent parts blend with the video below.
		setOpaque(false);
		setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public long drawDanmakus() {
		long begin = SystemClock.uptimeMillis();
		mHandler.layout(getWidth(), getHeight());
		// There is no texture before onSurfaceTextureAvailable: the frame is then only laid out,
		// never drawn, as this view has no window fallback.
		Canvas canvas = isAvailable() ? lockCanvas() : null;
		if (canvas != null) {
			// Clears last frame to transparent instead of painting over it.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mHandler.draw(canvas);
			unlockCanvasAndPost(canvas);
		}
		return SystemClock.uptimeMillis() - begin;
	}

	@Override
	public DrawHandler getDrawHandler() {
		return mHandler;
	}

	@Override
	public boolean isViewReady() {
		// Ready exactly while the texture can be locked.
		return isAvailable();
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
