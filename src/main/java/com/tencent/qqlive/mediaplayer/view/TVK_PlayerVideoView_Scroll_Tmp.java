/*
 * Hosts three stacked TextureView children, one each for software-decoded, hardware-decoded and
 * OpenGL ES output, and shows only the one chosen by mDispViewID (4, 5 or 6). Each child's
 * SurfaceTextureListener keeps a readiness flag for its own surface and forwards create and
 * destroy events to the IVideoViewCallBack only when that child is the selected one. Surface, size
 * and layout queries return a result only when the selected child's surface is ready, and
 * otherwise return null or 0. Callers pick a view with chooseDisplayView, then wait for
 * onSurfaceCreated or check isSurfaceReady before calling getSurface or setFixedSize.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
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

public class TVK_PlayerVideoView_Scroll_Tmp extends FrameLayout implements IVideoViewBase {
    private static final String TAG                             = "MediaPlayerMgr";
    private static final String FILE_NAME                       = "TVK_PlayerVideoView_Scroll.java";
    private Context             mContext                        = null;
    private QQLiveTextureView    mTextureView                    = null;                         // 软解码结果显示
    private QQLiveTextureView   mTextureView_HW                 = null;                         // 硬解码结果显示控件
    private QQLiveGLTextureView mGLTextureView                  = null;                         // Gles画面显示控件
    private IVideoViewCallBack  mViewCallBack                   = null;                         // 上层提供的消息回调机制
    private boolean             mTextureViewIsReady             = false;                        // 软解码显示控件是否准备完毕
    private boolean             mHWTextureViewIsReady           = false;                        // 硬解码显示控件是否准备完毕
    private boolean             mGLTextureViewIsReady           = false;                        // Gles画面显示控件是否准备完毕
    /**
     * Starts at 4, but all three children stay visible after construction until chooseDisplayView
     * hides the unselected ones.
     */
    private int                 mDispViewID                     = 4;                            // 当前显示view: 4软解码, 5硬解码, 6 OpenGLES

    public TVK_PlayerVideoView_Scroll_Tmp(Context context) {
        super(context);
        mContext = context;
        if (Build.VERSION.SDK_INT >= 14) {
            initView_AfterV4();
        }
    }

    public TVK_PlayerVideoView_Scroll_Tmp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        if (Build.VERSION.SDK_INT >= 14) {
            initView_AfterV4();
        }
    }

    public TVK_PlayerVideoView_Scroll_Tmp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The children are created only on API 14 and above, where TextureView exists;
     * frameLayoutParams sizes this container, while the centered frameLayoutParams2 is shared by
     * all three children.
     */
    private void initView_AfterV4() {
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams frameLayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        frameLayoutParams2.gravity = Gravity.CENTER;

        setLayoutParams(frameLayoutParams);

        // The listener fields are declared at the bottom of the class, but instance initializers
        // run right after super() and before any constructor body, so they are already non-null
        // when registered here.
        mTextureView = new QQLiveTextureView(mContext);
        mTextureView.setSurfaceTextureListener(mTextureListener);

        mTextureView_HW = new QQLiveTextureView(mContext);
        mTextureView_HW.setSurfaceTextureListener(mHWTextureListener);

        mGLTextureView = new QQLiveGLTextureView(mContext);
        mGLTextureView.setSurfaceTextureListener(mGLTextureListener);
        mGLTextureView.setVisibility(View.VISIBLE);

        // FrameLayout draws later children on top, so in the stacking order the GL view lies above
        // the hardware view, which lies above the software view.
        addView(mTextureView, frameLayoutParams2);
        addView(mTextureView_HW, frameLayoutParams2);
        addView(mGLTextureView, frameLayoutParams2);
    }

    // 生命周期回调, 此处无需处理
    public void onPaused() {

    }

    public void onResume() {

    }

    public void setViewCallBack(IVideoViewCallBack viewCallBack) {
        mViewCallBack = viewCallBack;
    }

    /**
     * Readiness is that of the selected view only: after chooseDisplayView(5), with only the
     * software surface available, this returns false.
     */
    public boolean isSurfaceReady() {
        boolean bRet = false;

        if (mDispViewID == 4 && mTextureViewIsReady) {
            bRet = true;
        } else if (mDispViewID == 5 && mHWTextureViewIsReady) {
            bRet = true;
        } else if (mDispViewID == 6 && mGLTextureViewIsReady) {
            bRet = true;
        }

        return bRet;
    }

    public void chooseDisplayView(int viewID) throws Exception {
        // The ID is stored before it is checked, so an unknown ID remains stored after the
        // exception; the readiness-gated getters then return false, null or 0, and getTextureView
        // returns null.
        mDispViewID = viewID;

        // Switching views fires no callback by itself; if the newly selected surface already
        // exists, the caller must check isSurfaceReady, because onSurfaceCreated came earlier or
        // was not forwarded.
        if (viewID == 4) {
            mTextureView.setVisibility(View.VISIBLE);
            mTextureView.setOpaque(true);
            mTextureView.setAlpha(1.0f);
            mTextureView_HW.setVisibility(View.GONE);
            mGLTextureView.setVisibility(View.GONE);
        } else if (viewID == 5) {
            mTextureView_HW.setVisibility(View.VISIBLE);
            mTextureView_HW.setOpaque(true);
            mTextureView_HW.setAlpha(1.0f);
            mTextureView.setVisibility(View.GONE);
            mGLTextureView.setVisibility(View.GONE);
        } else if (viewID == 6) {
            mGLTextureView.setVisibility(View.VISIBLE);
            mGLTextureView.setOpaque(true);
            mGLTextureView.setAlpha(1.0f);
            mTextureView_HW.setVisibility(View.GONE);
            mTextureView.setVisibility(View.GONE);
        } else {
            throw new Exception("chooseView failed, not contain this view");
        }
    }

    /**
     * Applies only to the selected view and only while its surface is ready; for example, a
     * 1280x720 request with view 5 selected but its surface not yet available is dropped, not
     * remembered.
     */
    public void setFixedSize(int videoWidthPixels, int videoHeightPixels) {
        if (mDispViewID == 4 && mTextureViewIsReady) {
            mTextureView.setVideoWidthAndHeight(videoWidthPixels, videoHeightPixels);
            mTextureView.requestLayout();
            // Only the two plain texture views get a matching buffer size; the GL branch just
            // records the dimensions and relays out.
            mTextureView.getSurfaceTexture().setDefaultBufferSize(videoWidthPixels, videoHeightPixels);
        } else if (mDispViewID == 5 && mHWTextureViewIsReady) {
            mTextureView_HW.setVideoWidthAndHeight(videoWidthPixels, videoHeightPixels);
            mTextureView_HW.requestLayout();
            mTextureView_HW.getSurfaceTexture().setDefaultBufferSize(videoWidthPixels, videoHeightPixels);
        } else if (mDispViewID == 6 && mGLTextureViewIsReady) {
            mGLTextureView.setVideoWidthAndHeight(videoWidthPixels, videoHeightPixels);
            mGLTextureView.requestLayout();
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return null;
    }

    /**
     * Each call wraps the selected SurfaceTexture in a new Surface, so every caller holds its own
     * Surface object; the result is null when the selected surface is not ready.
     */
    public Surface getSurface() {
        Surface surface = null;

        if (mDispViewID == 4 && mTextureViewIsReady) {
            surface = new Surface(mTextureView.getSurfaceTexture());
        } else if (mDispViewID == 5 && mHWTextureViewIsReady) {
            surface = new Surface(mTextureView_HW.getSurfaceTexture());
        } else if (mDispViewID == 6 && mGLTextureViewIsReady) {
            surface = new Surface(mGLTextureView.getSurfaceTexture());
        }

        return surface;
    }

    public int getViewWidth() {
        int viewWidth = 0;

        // Reports the child's laid-out width, not the video width, and 0 while the selected
        // surface is not ready.
        if (mDispViewID == 4 && mTextureViewIsReady) {
            viewWidth = mTextureView.getWidth();
        } else if (mDispViewID == 5 && mHWTextureViewIsReady) {
            viewWidth = mTextureView_HW.getWidth();
        } else if (mDispViewID == 6 && mGLTextureViewIsReady) {
            viewWidth = mGLTextureView.getWidth();
        }

        return viewWidth;
    }

    public int getViewHeight() {
        int viewHeight = 0;

        if (mDispViewID == 4 && mTextureViewIsReady) {
            viewHeight = mTextureView.getHeight();
        } else if (mDispViewID == 5 && mHWTextureViewIsReady) {
            viewHeight = mTextureView_HW.getHeight();
        } else if (mDispViewID == 6 && mGLTextureViewIsReady) {
            viewHeight = mGLTextureView.getHeight();
        }

        return viewHeight;
    }

    /**
     * Returns the container's own size, which does not depend on which child is selected or
     * whether its surface is ready.
     */
    public int getViewGroupHeith() {
        return this.getHeight();
    }

    public int getViewGroupWidth() {
        return this.getWidth();
    }

    public void setXYaxis(int type) {
        // The axis mode is pushed to all three children so a later view switch keeps it, but only
        // the visible child is relaid out now.
        mTextureView.setXYaxis(type);
        mTextureView_HW.setXYaxis(type);
        mGLTextureView.setXYaxis(type);

        if (mDispViewID == 4) {
            mTextureView.requestLayout();
        } else if (mDispViewID == 5) {
            mTextureView_HW.requestLayout();
        } else if (mDispViewID == 6) {
            mGLTextureView.requestLayout();
        }
    }

    @Override
    public View getTextureView() {
        // Unlike the getters above, this returns the selected child even if its surface is not
        // ready yet.
        return mDispViewID == 4 ? mTextureView : (mDispViewID == 5
                ? mTextureView_HW : (mDispViewID == 6 ? mGLTextureView : null));
    }

    public void setScaleParam(int offsetX, int offsetY, float scale) {
        // All children receive the same offset and scale, so the setting survives a switch between
        // display views.
        mTextureView.setScaleParam(offsetX, offsetY, scale);
        mTextureView_HW.setScaleParam(offsetX, offsetY, scale);
        mGLTextureView.setScaleParam(offsetX, offsetY, scale);
    }

    public void prepareRender() {
        // Only the OpenGL ES view has a render loop; for views 4 and 5 this and stopRender do
        // nothing.
        if (mDispViewID == 6) {
            mGLTextureView.prepareRender();
        }
    }

    public void stopRender() {
        if (mDispViewID == 6) {
            mGLTextureView.stopRender();
        }
    }

    public void drawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas, int width, int height, int dstWidth,
            int dstHeight, float screenAspect, boolean bIsMediaCodec) {
        // YUV planes are drawn only through the OpenGL ES view; with view 4 or 5 selected the
        // frame is discarded, since those views are fed through getSurface instead.
        if (mDispViewID == 6) {
            mGLTextureView.DrawFrame(ydatas, udatas, vdatas, width, height, dstWidth, dstHeight, screenAspect,
                    bIsMediaCodec);
        }
    }

    public void resetView() {
    }

    // 添加弹幕
    public void initDanma(IBulletManager dmMgr) {
        // The bullet view is added after the three video children, so it fills the container on
        // top of them, starting hidden.
        if (PlayerStrategy.BULLET_ENABLE && dmMgr != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            dmMgr.getBulletView().setVisibility(View.GONE);
            addView(dmMgr.getBulletView(), params);
        }
    }

    // 软解码显示控件的surface回调
    private TextureView.SurfaceTextureListener mTextureListener      = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The flag is set whichever view is selected, so a later chooseDisplayView(4) finds
            // this surface ready without a new callback.
            mTextureViewIsReady = true;
            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "TextureView surfaceCreate, dispView: " + mDispViewID);

            // The upper layer hears only about the surface it is actually rendering to, and
            // receives null, not a holder.
            if (mDispViewID == 4) {
                if (mViewCallBack != null) {
                    mViewCallBack.onSurfaceCreated(null);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing the flag first makes isSurfaceReady and getSurface fail for this view
            // before the callback runs.
            mTextureViewIsReady = false;
            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "TextureView surfaceDestoryed, dispView: " + mDispViewID);

            if (mDispViewID == 4) {
                if (mViewCallBack != null) {
                    mViewCallBack.onSurfaceDestory(null);
                }
            }

            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    // 硬解码显示控件的surface回调
    private TextureView.SurfaceTextureListener mHWTextureListener    = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Same readiness rule as the software view, keyed to view ID 5.
            mHWTextureViewIsReady = true;
            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "HWTextureView surfaceCreate, dispView: " + mDispViewID);
            if (mDispViewID == 5) {
                if (mViewCallBack != null) {
                    mViewCallBack.onSurfaceCreated(null);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mHWTextureViewIsReady = false;
            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "HWTextureView surfaceDestoryed, dispView: " + mDispViewID);
            if (mDispViewID == 5) {
                if (mViewCallBack != null) {
                    mViewCallBack.onSurfaceDestory(null);
                }
            }
            // As for the software view, the SurfaceTexture is not released by TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    // OpenGLES显示控件的surface回调
    private TextureView.SurfaceTextureListener mGLTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int heigth) {
            // Size changes are handed straight to the GL view so its renderer can follow the new
            // surface size.
            mGLTextureView.onSurfaceTextureSizeChanged(surface, width, heigth);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            boolean bRet = false;
            // Cleared before anything else so no query reports the GL surface as ready during
            // teardown.
            mGLTextureViewIsReady = false;

            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "GLTextureView surfaceDestoryed, dispView: " + mDispViewID);

            // When this view is selected, the upper layer is told before the GL view tears down,
            // so it can stop using the surface first.
            if (mDispViewID == 6) {
                if (mViewCallBack != null) {
                    mViewCallBack.onSurfaceDestory(null);
                }

                mGLTextureView.onSurfaceTextureDestroyed(surface);

                // Returning true lets TextureView release the SurfaceTexture, but only while the
                // GL view is selected; otherwise false is returned.
                bRet = true;
            } else {
                mGLTextureView.onSurfaceTextureDestroyed(surface);
            }

            return bRet;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int heigth) {
            mGLTextureViewIsReady = true;

            LogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "GLTextureView surfaceCreated, dispView: " + mDispViewID);

            // The GL view receives the surface before the upper layer is told, so it is ready to
            // render when onSurfaceCreated arrives.
            mGLTextureView.onSurfaceTextureAvailable(surface, width, heigth);

            if (mDispViewID == 6) {
                if (mViewCallBack != null) {
                    mViewCallBack.onSurfaceCreated(null);
                }
            }
        }

    };
}
