package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.opengl.TCGLSurfaceView;
import com.tencent.qqlive.mediaplayer.renderview.QQLiveSurfaceView;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

/**
 * Hosts three stacked full-size children, and mDispViewID (1, 2 or 3) picks which one shows and
 * serves surfaces. 1 is the surface view of the system player, 2 the surface view for hardware
 * decoding and 3 the GL surface view that draws YUV frames. The default is 1.
 */
public class TVK_PlayerVideoView extends FrameLayout implements IVideoViewBase {

	private static final String FILE_NAME = "TVK_PlayerVideoView.java";
	private static final String TAG = "MediaPlayerMgr";
	private Context mContext;
	private QQLiveSurfaceView mSurfaceView = null;
	private QQLiveSurfaceView mSurfaceView_HW = null;
	private TCGLSurfaceView mGLSurfaceView = null;
	private IVideoViewCallBack mViewCallBack = null;
	private boolean mSurfaceViewIsReady = false;
	private boolean mHWSurfaceViewIsReady = false;
	private boolean mGLSurfaceViewIsReady = false;
	private int mDispViewID = 1;

	public TVK_PlayerVideoView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TVK_PlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public TVK_PlayerVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each child is added once and kept; choosing a view changes only visibility. The GL view
	 * registered its own holder callback first, so it has the surface before the client is told.
	 */
	private void initView() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		this.setLayoutParams(layoutParams);

		mSurfaceView = new QQLiveSurfaceView(mContext);
		mSurfaceView.getHolder().addCallback(new SurfaceCallBack(1));

		mSurfaceView_HW = new QQLiveSurfaceView(mContext);
		mSurfaceView_HW.getHolder().addCallback(new SurfaceCallBack(2));

		mGLSurfaceView = new TCGLSurfaceView(mContext);
		mGLSurfaceView.getHolder().addCallback(new SurfaceCallBack(3));

		this.addView(mSurfaceView, params);
		this.addView(mSurfaceView_HW, params);
		this.addView(mGLSurfaceView, params);
	}

	/**
	 * GLSurfaceView needs the activity's pause and resume.
	 */
	public void onPaused() {
		mGLSurfaceView.onPause();
	}

	public void onResume() {
		mGLSurfaceView.onResume();
	}

	public void setViewCallBack(IVideoViewCallBack callBack) {
		mViewCallBack = callBack;
	}

	public boolean isSurfaceReady() {
		return (mDispViewID == 1 && mSurfaceViewIsReady)
				|| (mDispViewID == 2 && mHWSurfaceViewIsReady)
				|| (mDispViewID == 3 && mGLSurfaceViewIsReady);
	}

	public void chooseDisplayView(int videoType) throws Exception {
		if (videoType < 1 || videoType > 3) {
			throw new Exception("chooseView failed, not contain this view");
		}
		mDispViewID = videoType;
		// Players choose from their decoder threads; views may only change on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showDispView();
		} else {
			post(new Runnable() {
				public void run() {
					showDispView();
				}
			});
		}
	}

	/**
	 * The chosen view is shown, the other two become GONE and so lose their surfaces.
	 */
	private void showDispView() {
		mSurfaceView.setVisibility(mDispViewID == 1 ? View.VISIBLE : View.GONE);
		mSurfaceView_HW.setVisibility(mDispViewID == 2 ? View.VISIBLE : View.GONE);
		mGLSurfaceView.setVisibility(mDispViewID == 3 ? View.VISIBLE : View.GONE);
	}

	public void setFixedSize(final int videoWidth, final int videoHeight) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				public void run() {
					setFixedSize(videoWidth, videoHeight);
				}
			});
			return;
		}
		if (mDispViewID == 1 || mDispViewID == 2) {
			QQLiveSurfaceView view = (mDispViewID == 1) ? mSurfaceView : mSurfaceView_HW;
			view.setVideoWidthAndHeight(videoWidth, videoHeight);
			// 赋值后请求重新布局
			view.requestLayout();
			view.getHolder().setFixedSize(videoWidth, videoHeight);
		} else if (mDispViewID == 3) {
			// The GL view fills the frame and fits the picture itself when drawing.
			mGLSurfaceView.setVideoWidthAndHeight(videoWidth, videoHeight);
			mGLSurfaceView.requestLayout();
		}
	}

	public void prepareRender() {
		if (mDispViewID == 3) {
			mGLSurfaceView.prepareRender();
		}
	}

	public void stopRender() {
		if (mDispViewID == 3) {
			mGLSurfaceView.stopRender();
		}
	}

	/**
	 * Only the two plain surface views hand out their holder; the GL view's surface belongs to its
	 * render thread.
	 */
	public SurfaceHolder getSurfaceHolder() {
		if (mDispViewID == 1) {
			return mSurfaceView.getHolder();
		} else if (mDispViewID == 2) {
			return mSurfaceView_HW.getHolder();
		}
		return null;
	}

	public Surface getSurface() {
		return isSurfaceReady() ? getDispView().getHolder().getSurface() : null;
	}

	public int getViewWidth() {
		return isSurfaceReady() ? getDispView().getWidth() : 0;
	}

	public int getViewHeight() {
		return isSurfaceReady() ? getDispView().getHeight() : 0;
	}

	public int getViewGroupHeith() {
		return getHeight();
	}

	public int getViewGroupWidth() {
		return getWidth();
	}

	public void setXYaxis(int type) {
		mSurfaceView.setXYaxis(type);
		mSurfaceView_HW.setXYaxis(type);
		mGLSurfaceView.setXYaxis(type);
		SurfaceView view = getDispView();
		if (view != null) {
			view.requestLayout();
		}
	}

	/**
	 * All three views store the scale so they stay in step across switches.
	 */
	public void setScaleParam(int offetX, int offetY, float scale) {
		mSurfaceView.setScaleParam(offetX, offetY, scale);
		mSurfaceView_HW.setScaleParam(offetX, offetY, scale);
		mGLSurfaceView.setScaleParam(offetX, offetY, scale);
	}

	/**
	 * Only the GL view (3) draws YUV planes passed in from outside. For 1 and 2 the frame is
	 * ignored.
	 */
	public void drawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas,
			int width, int height, int dstWidth, int dstHeight, float degree,
			boolean isFull) {
		if (mDispViewID == 3) {
			mGLSurfaceView.DrawFrame(ydatas, udatas, vdatas, width, height,
					dstWidth, dstHeight, degree, isFull);
		}
	}

	public void resetView() {

	}

	/**
	 * The bullet view is added after the three video views, so it is drawn above them. It starts
	 * GONE.
	 */
	public void initDanma(IBulletManager manager) {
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
		return getDispView();
	}

	private SurfaceView getDispView() {
		return mDispViewID == 1 ? mSurfaceView
				: (mDispViewID == 2 ? mSurfaceView_HW
						: (mDispViewID == 3 ? mGLSurfaceView : null));
	}

	/**
	 * Tracks one child's surface. The ready flag is kept even for a hidden view; the client is
	 * told only about the shown one.
	 */
	private class SurfaceCallBack implements SurfaceHolder.Callback {
		private final int mViewID;

		SurfaceCallBack(int viewID) {
			mViewID = viewID;
		}

		private void setReady(boolean ready) {
			if (mViewID == 1) {
				mSurfaceViewIsReady = ready;
			} else if (mViewID == 2) {
				mHWSurfaceViewIsReady = ready;
			} else {
				mGLSurfaceViewIsReady = ready;
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			setReady(true);
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "SurfaceView " + mViewID
					+ " surfaceCreate, dispView: " + mDispViewID);
			if (mDispViewID == mViewID && mViewCallBack != null)
				mViewCallBack.onSurfaceCreated(null);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			setReady(false);
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "SurfaceView " + mViewID
					+ " surfaceDestoryed, dispView: " + mDispViewID);
			if (mDispViewID == mViewID && mViewCallBack != null)
				mViewCallBack.onSurfaceDestory(null);
		}
	}
}
