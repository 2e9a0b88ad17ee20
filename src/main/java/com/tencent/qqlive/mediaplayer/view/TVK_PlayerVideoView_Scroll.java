/*
 * Stacks three full-size video views in one FrameLayout (two QQLiveTextureView and one
 * QQLiveGLTextureView) and shows one at a time, picked by the display id 4, 5 or 6. Each view has
 * its own SurfaceTextureListener that keeps a ready flag for that view, and forwards create or
 * destroy to the IVideoViewCallBack only when its view is the one selected. Surface, size and
 * fixed-size calls act only if the selected view's flag is set; otherwise they return null or 0,
 * or do nothing. Frame drawing and render start and stop reach only the GL view.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.renderview.QQLiveGLTextureView;
import com.tencent.qqlive.mediaplayer.renderview.QQLiveTextureView;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

public class TVK_PlayerVideoView_Scroll extends FrameLayout implements
		IVideoViewBase {

	private static final String FILE_NAME = "TVK_PlayerVideoView_Scroll.java";
	private static final String TAG = "MediaPlayerMgr";
	private Context mContext;
	private QQLiveTextureView mTextureView = null;
	private QQLiveTextureView mTextureView_HW = null;
	private QQLiveGLTextureView mGLTextureView = null;
	private IVideoViewCallBack mViewCallBack = null;
	private boolean mTextureViewIsReady = false;
	private boolean mHWTextureViewIsReady = false;
	private boolean mGLTextureViewIsReady = false;
	/**
	 * Starts at 4, so the plain texture view is the target until chooseDisplayView runs;
	 * chooseDisplayView stores only 4, 5 or 6, because it throws before the assignment for any
	 * other value.
	 */
	private int mDispViewID = 4;

	public TVK_PlayerVideoView_Scroll(Context context) {
		super(context);
		mContext = context;
		// Below API level 14 no child views are created, and the three view fields stay null.
		if (Build.VERSION.SDK_INT >= 14)
			initView_AfterV4();

	}

	public TVK_PlayerVideoView_Scroll(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if (Build.VERSION.SDK_INT >= 14)
			initView_AfterV4();

	}

	public TVK_PlayerVideoView_Scroll(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	private void initView_AfterV4() {
		// layoutParams sizes this container itself, while params, centred, is shared by the three
		// child views added below.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		this.setLayoutParams(layoutParams);

		mTextureView = new QQLiveTextureView(mContext);
		mTextureView.setSurfaceTextureListener(mTextureListener);

		mTextureView_HW = new QQLiveTextureView(mContext);
		mTextureView_HW.setSurfaceTextureListener(mHWTextureListener);

		mGLTextureView = new QQLiveGLTextureView(mContext);
		mGLTextureView.setSurfaceTextureListener(mGLTextureListener);
		mGLTextureView.setVisibility(View.VISIBLE);

		// In a FrameLayout, later children draw over earlier ones, so the GL view lies on top;
		// chooseDisplayView sets the unselected views to GONE.
		this.addView(mTextureView, params);
		this.addView(mTextureView_HW, params);
		this.addView(mGLTextureView, params);

	}

	public void onPaused() {

	}

	public void onResume() {

	}

	public void setViewCallBack(IVideoViewCallBack callBack) {
		mViewCallBack = callBack;
	}

	/**
	 * Checks the ready flag of the selected view only; for example, id 5 while only the plain
	 * texture view has a surface gives false.
	 */
	public boolean isSurfaceReady() {
		boolean ret = false;
		if (mDispViewID == 4 && mTextureViewIsReady) {
			ret = true;
		} else if (mDispViewID == 5 && mHWTextureViewIsReady) {
			ret = true;
		} else if (mDispViewID == 6 && mGLTextureViewIsReady) {
			ret = true;
		}
		return ret;
	}

	@SuppressLint("NewApi")
	public void chooseDisplayView(int videoType) throws Exception {
		// The chosen view is made visible, opaque and fully drawn (alpha 1), and the other two are
		// set to GONE.
		if (videoType == 4) {
			mTextureView.setVisibility(View.VISIBLE);
			mTextureView.setOpaque(true);
			mTextureView.setAlpha(1);
			mTextureView_HW.setVisibility(View.GONE);
			mGLTextureView.setVisibility(View.GONE);
		} else if (videoType == 5) {
			mTextureView_HW.setVisibility(View.VISIBLE);
			mTextureView_HW.setOpaque(true);
			mTextureView_HW.setAlpha(1);
			mTextureView.setVisibility(View.GONE);
			mGLTextureView.setVisibility(View.GONE);
		} else if (videoType == 6) {
			mGLTextureView.setVisibility(View.VISIBLE);
			mGLTextureView.setOpaque(true);
			mGLTextureView.setAlpha(1);
			mTextureView_HW.setVisibility(View.GONE);
			mTextureView.setVisibility(View.GONE);
		} else {
			throw new Exception("chooseView failed, not contain this view");
		}
		// Assigned only after a known id has been handled, so a rejected id leaves the previous
		// selection in place.
		mDispViewID = videoType;
	}

	@SuppressLint("NewApi")
	public void setFixedSize(int videoWidth, int videoHeight) {

		// Guarded by the ready flag because TextureView.getSurfaceTexture returns null until the
		// surface is available.
		if (mDispViewID == 4 && mTextureViewIsReady) {
			mTextureView.setVideoWidthAndHeight(videoWidth, videoHeight);
			// 赋值后请求重新布局
			mTextureView.requestLayout();
			// Makes the producer's buffers match the video, so 1280x720 frames fill 1280x720
			// buffers whatever the view's size; the GL branch sets no buffer size.
			mTextureView.getSurfaceTexture().setDefaultBufferSize(videoWidth,
					videoHeight);
		} else if (mDispViewID == 5 && mHWTextureViewIsReady) {
			mTextureView_HW.setVideoWidthAndHeight(videoWidth, videoHeight);
			// 赋值后请求重新布局
			mTextureView_HW.requestLayout();
			mTextureView_HW.getSurfaceTexture().setDefaultBufferSize(
					videoWidth, videoHeight);
		} else if (mDispViewID == 6 && mGLTextureViewIsReady) {
			mGLTextureView.setVideoWidthAndHeight(videoWidth, videoHeight);
			// 赋值后请求重新布局
			mGLTextureView.requestLayout();
		}
	}

	public void prepareRender() {
		// Ids 4 and 5 need no render setup here; only the GL view has a render loop to start.
		if (mDispViewID == 4) {

		} else if (mDispViewID == 5) {

		} else if (mDispViewID == 6) {
			mGLTextureView.prepareRender();
		}

	}

	public void stopRender() {
		if (mDispViewID == 4) {

		} else if (mDispViewID == 5) {

		} else if (mDispViewID == 6) {
			mGLTextureView.stopRender();
		}
	}

	public SurfaceHolder getSurfaceHolder() {
		// Rendering uses texture views, so there is no SurfaceHolder to give; callers take the
		// output from getSurface instead.
		return null;
	}

	@SuppressLint("NewApi")
	public Surface getSurface() {
		Log.d("unity", "come in: TVK_PlayerVideoView_Scroll getSurface");
		Surface surface = null;
		if (mDispViewID == 4 && mTextureViewIsReady) {
			// Each call wraps the current SurfaceTexture in a new Surface object, so repeated
			// calls give distinct Surfaces.
			surface = new Surface(mTextureView.getSurfaceTexture());
		} else if (mDispViewID == 5 && mHWTextureViewIsReady) {
			surface = new Surface(mTextureView_HW.getSurfaceTexture());
		} else if (mDispViewID == 6 && mGLTextureViewIsReady) {
			surface = new Surface(mGLTextureView.getSurfaceTexture());
		}
		return surface;
	}

	@SuppressLint("NewApi")
	public int getViewWidth() {
		// Stays 0 when the selected view has no surface yet, the same way getSurface gives null.
		int width = 0;
		if (mDispViewID == 4 && mTextureViewIsReady) {
			width = mTextureView.getWidth();
		} else if (mDispViewID == 5 && mHWTextureViewIsReady) {
			width = mTextureView_HW.getWidth();
		} else if (mDispViewID == 6 && mGLTextureViewIsReady) {
			width = mGLTextureView.getWidth();
		}
		return width;
	}

	@SuppressLint("NewApi")
	public int getViewHeight() {
		int height = 0;
		if (mDispViewID == 4 && mTextureViewIsReady) {
			height = mTextureView.getHeight();
		} else if (mDispViewID == 5 && mHWTextureViewIsReady) {
			height = mTextureView_HW.getHeight();
		} else if (mDispViewID == 6 && mGLTextureViewIsReady) {
			height = mGLTextureView.getHeight();
		}
		return height;
	}

	public int getViewGroupHeith() {
		// The container's own height, which can differ from the child's height once a fixed size
		// or scale is applied.
		return getHeight();
	}

	public int getViewGroupWidth() {
		return getWidth();
	}

	@SuppressLint("NewApi")
	public void setXYaxis(int Xaxis) {
		// Set on all three views so that a later switch keeps the value; only the visible view is
		// asked to lay out again.
		mTextureView.setXYaxis(Xaxis);
		mTextureView_HW.setXYaxis(Xaxis);
		mGLTextureView.setXYaxis(Xaxis);
		if (mDispViewID == 4) {
			mTextureView.requestLayout();
		} else if (mDispViewID == 5) {
			mTextureView_HW.requestLayout();
		} else if (mDispViewID == 6) {
			mGLTextureView.requestLayout();
		}
	}

	public void setScaleParam(int offetX, int offetY, float scale) {
		// Passed to all three views with no relayout request, so the new values take effect at the
		// views' next layout.
		mTextureView.setScaleParam(offetX, offetY, scale);
		mTextureView_HW.setScaleParam(offetX, offetY, scale);
		mGLTextureView.setScaleParam(offetX, offetY, scale);
	}

	public void drawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas,
			int width, int height, int dstWidth, int dstHeight, float degree,
			boolean isFull) {
		// Only the GL view draws from separate Y, U and V planes; views 4 and 5 get frames through
		// the Surface from getSurface, so the call does nothing for them.
		if (mDispViewID == 4) {

		} else if (mDispViewID == 5) {

		} else if (mDispViewID == 6) {
			mGLTextureView.DrawFrame(ydatas, udatas, vdatas, width, height,
					dstWidth, dstHeight, degree, isFull);
		}

	}

	public void resetView() {

	}

	public void initDanma(IBulletManager manager) {
		// Skipped when the strategy flag is off or the manager is null; otherwise the bullet view
		// is added after the video views, so it draws above them, and starts hidden.
		if (PlayerStrategy.BULLET_ENABLE) {
			if (manager != null) {

				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				manager.getBulletView().setVisibility(View.GONE);
				addView(manager.getBulletView(), params);
			}
		}

	}

	public View getTextureView() {
		// Returns the selected child, or null if mDispViewID somehow holds an id other than 4, 5
		// or 6.
		return mDispViewID == 4 ? mTextureView
				: (mDispViewID == 5 ? mTextureView_HW
						: (mDispViewID == 6 ? mGLTextureView : null));
	}

	@SuppressLint("NewApi")
	private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			// Set even when this view is not selected, so that switching to id 4 later finds it
			// ready; the callback fires only for the selected view.
			mTextureViewIsReady = true;
			LogUtil.printTag(FILE_NAME,
					0, 40, TAG,
					"TextureView surfaceCreate, dispView: " + mDispViewID);
			if (mDispViewID == 4 && mViewCallBack != null)
				mViewCallBack.onSurfaceCreated(null);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			mTextureViewIsReady = false;
			LogUtil.printTag(FILE_NAME,
					0, 40, TAG,
					"TextureView surfaceDestoryed, dispView: " + mDispViewID);
			if (mDispViewID == 4 && mViewCallBack != null)
				mViewCallBack.onSurfaceDestory(null);
			// Returning false tells TextureView not to release the SurfaceTexture itself.
			return false;
		}
	};

	@SuppressLint("NewApi")
	private TextureView.SurfaceTextureListener mHWTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			// Same pattern as the plain view's listener, but for id 5 and its own ready flag.
			mHWTextureViewIsReady = true;
			LogUtil.printTag(FILE_NAME,
					0, 40, TAG,
					"HWTextureView surfaceCreate, dispView: " + mDispViewID);
			if (mDispViewID == 5 && mViewCallBack != null)
				mViewCallBack.onSurfaceCreated(null);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			mHWTextureViewIsReady = false;
			LogUtil.printTag(FILE_NAME,
					0, 40, TAG,
					"HWTextureView surfaceDestoryed, dispView: " + mDispViewID);
			if (mDispViewID == 5 && mViewCallBack != null)
				mViewCallBack.onSurfaceDestory(null);
			return false;
		}
	};

	@SuppressLint("NewApi")
	private TextureView.SurfaceTextureListener mGLTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
			// Forwards the new size to the GL view, which handles the resize itself.
			mGLTextureView.onSurfaceTextureSizeChanged(surface, width, height);

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			mGLTextureViewIsReady = false;
			LogUtil.printTag(FILE_NAME,
					0, 40, TAG,
					"GLTextureView surfaceDestoryed, dispView: " + mDispViewID);
			// When the GL view is selected, the callback hears of the loss before the GL view
			// tears down, and true lets TextureView release the SurfaceTexture; when it is not
			// selected, the GL view still tears down but false keeps the texture unreleased.
			if (mDispViewID == 6) {
				if (mViewCallBack != null)
					mViewCallBack.onSurfaceDestory(null);
				mGLTextureView.onSurfaceTextureDestroyed(surface);
				return true;
			} else {
				mGLTextureView.onSurfaceTextureDestroyed(surface);
				return false;
			}
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface,
				int width, int heigth) {
			mGLTextureViewIsReady = true;
			LogUtil.printTag(FILE_NAME,
					0, 40, TAG,
					"GLTextureView surfaceCreated, dispView: " + mDispViewID);
			// The GL view sets up on the new surface before the callback fires, so it is ready by
			// the time the player reacts to onSurfaceCreated.
			mGLTextureView.onSurfaceTextureAvailable(surface, width, heigth);

			if (mDispViewID == 6 && mViewCallBack != null)
				mViewCallBack.onSurfaceCreated(null);

		}
	};

}
