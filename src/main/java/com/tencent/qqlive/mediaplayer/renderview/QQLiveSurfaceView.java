/*
 * Sizes a transparent SurfaceView for video so its measured box follows the video's aspect ratio
 * in one of several fit modes, then multiplies both sides by a scale factor. Callers set the video
 * size with setVideoWidthAndHeight, then pick the mode with setXYaxis or the scale with
 * setScaleParam. Each setter resets the other's setting, and onMeasure applies them on the next
 * layout pass.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class QQLiveSurfaceView extends SurfaceView {
	private int mType = 0;          //0,是原始尺寸
	private int mVideoWidth;        //视频原始宽度
    private int mVideoHeight;       //视频原始长度
    private float mScale = 1.0f;       //如果需要放大屏幕，可以设置scale

    public QQLiveSurfaceView(Context context) {
		super(context);
		mScale = 1.0f;
		mType = 0;
		
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

    /**
     * The z-order setters are called only when their flag is true, so passing false leaves the
     * default order.
     */
    public QQLiveSurfaceView(Context context, boolean zOrderOnTop, boolean mediaOverlay) {
        super(context);
        mScale = 1.0f;
        mType = 0;
        
        if(zOrderOnTop)
            setZOrderOnTop(zOrderOnTop);

        if(mediaOverlay)
            setZOrderMediaOverlay(mediaOverlay);

        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
	public QQLiveSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScale = 1.0f;
		mType = 0;
		
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public QQLiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScale = 1.0f;
        mType = 0;
        
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
	
	public void setXYaxis(int XYaxis)
	{
		mType = XYaxis;
		mScale = 1.0f;
	}
	
	/**
	 * The offsets are ignored. A positive scale switches back to mode 0, and a zero or negative
	 * scale changes nothing.
	 */
	public void setScaleParam(int iHOffset,int iVOffset,float newScale)
	{
		if (newScale > 0.0f) {
			mType = 0;
			mScale = newScale;
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Log.i("@@@@", "onMeasure");
    	// getDefaultSize returns the spec's size for EXACTLY and AT_MOST and the video size when
    	// unspecified, so these start as the space the parent offers.
    	int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
    	int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
    	// Until both video sides are positive the box is left as is, and mode 1 also keeps it
    	// unchanged. Comparing vw*h with vh*w compares aspect ratios without division.
    	if(mVideoWidth > 0 && mVideoHeight > 0 ) {
    		if ( mType == 2) 
    		{
    			// a)按照视频比例放大，直到宽高都充满布局
    			if(mVideoWidth * height > mVideoHeight * width) 
    			{
    				width = mVideoWidth * height / mVideoHeight;
    			} 
    			else if(mVideoWidth * height < mVideoHeight * width)
    			{
    				height = mVideoHeight * width / mVideoWidth;
    			}
    		} 
    		else if(mType != 1)
    		{
    			if (mType == 4) 
    			{
    				//按照高充满全屏，同时吻合视频比例来决定视频的宽度
    				if(mVideoWidth * height > mVideoHeight * width) 
    				{
    					width = mVideoWidth * height / mVideoHeight;
    				}
    			} 
    			else if(mType == 3) 
    			{
    				//b)按照宽度放大屏幕，同时根据视频比例来布局视频的高度
    				if(mVideoWidth * height < mVideoHeight * width) {
    					height = mVideoHeight * width / mVideoWidth;
    				}
    			} 
    			else 
    			{
    				//c)按照比例放大屏幕，然后在最右或者最下放空出一条黑边(原始尺寸)
    				if(mVideoWidth * height > mVideoHeight * width) {
    					height = mVideoHeight * width / mVideoWidth;
    				} 
    				else if(mVideoWidth * height < mVideoHeight * width) 
    				{
    					width = mVideoWidth * height / mVideoHeight;
    				}
    			}
    		}
    	}
    	// The scale is applied last and truncated, so 607 * 1.5 gives 910.
    	setMeasuredDimension((int)(width * mScale), (int)(height * mScale));
    }
	
    public void setVideoWidthAndHeight(int videoWidth, int videoHeight) {
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
    }

}
