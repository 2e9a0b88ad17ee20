/*
 * Bridges decoded YUV frames to a GLSurfaceView: a producer thread stores the latest planes and
 * layout through CopyFrame2Render, and the GL thread draws them with TCGLDisplayV2 in onDrawFrame.
 * onSurfaceCreated must run first to build the display, then onSurfaceChanged passes it the view
 * size. After each onDrawFrame call, whether it drew or skipped, the optional semaphore is
 * released so the producer can hand over the next buffer. With GL V2 disabled no display is built
 * and frames are only acknowledged.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import android.opengl.GLSurfaceView;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TCGLRender implements GLSurfaceView.Renderer 
{
	/**
	 * One frame: the three plane arrays plus source and target sizes, rotation, fill flag,
	 * offsets, scales and axis value, all passed unchanged to the display's draw.
	 */
	private class  VideoData
	{
		public byte[] _ydatas = null;
		public byte[] _udatas = null;
		public byte[] _vdatas = null;
		
		public int _dstWidth = 0;
		public int _dstHeight = 0;
		public int _srcWidth = 0;
		public int _srcHeight = 0;
		
		public float _degree = 0;
		public boolean _isFull = false;
		
		public int  _offetX  = 0;
		public int  _offetY  = 0;
		public float _scaleX = 1.0f;
		public float _scaleY = 1.0f;
		
		public int   _xy_axis = 0;
		
		
		
		public VideoData()
		{
		}
		
		/**
		 * Arrays are stored by reference, not copied, so the caller must not reuse them while a
		 * draw may still read them; if any plane is null the call is ignored and the previous
		 * frame stays.
		 */
		public void CopyAllData(byte[] ydatas,byte[] udatas,byte[] vdatas,int srcWidth,int srcHeight,int dstWidth,
				int dstHeight,float degree,boolean isFull,int offetX,int offetY,float scaleX,float scaleY,int xy_axis)
		{
			 if(ydatas == null || udatas == null || vdatas == null)
				return;
			
			 _ydatas = ydatas;
			 _udatas = udatas;
			 _vdatas = vdatas;
			 
			 _dstWidth = dstWidth;
			 _dstHeight = dstHeight;
			 _srcWidth = srcWidth;
			 _srcHeight = srcHeight;
			 _degree = degree;
			 
			 _isFull = isFull;
			 _offetX = offetX;
			 _offetY = offetY;
			 _scaleX = scaleX;
			 _scaleY = scaleY;
			 _xy_axis = xy_axis;
		}
		
		public boolean isValid()
		{
			return (_ydatas != null && _udatas != null && _vdatas != null);
		}
	}
	
	
	private final static  String  FILE_NAME = "TCGLRender.java";
	private final static  String  TAG = "MediaPlayerMgr";
	

	private TCGLDisplayV2 			 mMyDisplay = null;
	/**
	 * Single slot that each new frame overwrites, so the GL thread always draws the newest frame
	 * and may skip or repeat frames.
	 */
	private VideoData     			 mRenderData = null;                  // 渲染的数据
	
	private int 					 mRenderCount = 0;                    // 渲染的帧数
	private boolean					 isUseGLV2    = true;                 // 是否采用GL V2版本
	
	
	/**
	 * Released on every onDrawFrame path, so a producer waiting on it is unblocked even when
	 * nothing is drawn.
	 */
	private TCSemaphore				 mBufFreeSem  = null;                 // 同步锁，每次渲染后放开
	
	
	public TCGLRender(boolean _isUseGLV2)
	{
		isUseGLV2    = _isUseGLV2;
	}
	
	// 设置同步锁
	public void setSemaphore(TCSemaphore	freeSem)
	{
		mBufFreeSem = freeSem;
	}
	
	// 重置函数
	public void reset()
	{
		// Clearing the frame makes later draws skip until new data arrives, and zeroing the count
		// makes isStartedForRenderThread false again.
		try
		{
			mRenderCount = 0;
			mRenderData = null;
			if(mMyDisplay!=null)
				mMyDisplay.reset();
		}
		catch(Exception _e)
		{
			
		}
	}
	
	@Override  
	public void onDrawFrame(GL10 gl)   
	{
		// Any count this class sets is above -16, so it becomes 1 and then 2 after the increment;
		// one draw call is enough to mark rendering as started.
		if(mRenderCount > -16)
		{
			mRenderCount = 1;
		}
		else if(mRenderCount ==0)
		{
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onDrawFrame, start draw frame");
		}
		
		// 渲染帧数加1
		mRenderCount ++;
		
		// Nothing is drawn without GL V2, but the semaphore is still released so the producer does
		// not wait.
		if(!isUseGLV2)
		{
			if(mBufFreeSem!=null)
			{
				mBufFreeSem.sem_realse();
			}
			
			return;
		}
		
		try
		{
			// 获取最新的渲染帧，如果没有则放弃
			if(mRenderData == null)
			{
				if(mBufFreeSem!=null)
				{
					mBufFreeSem.sem_realse();
				}
				return;
			}
			
			// 如果数据无效，则放弃
			if(!mRenderData.isValid())
			{
				if(mBufFreeSem!=null)
				{
					mBufFreeSem.sem_realse();
				}
				return;
			}
						
			if (isUseGLV2) 
			{
		        // 设置当前需要渲染的帧
		        if (mMyDisplay != null) 
		        {
		        		        	
		        	// Skipped if onSurfaceCreated has not yet built the display; the frame is
		        	// still acknowledged below.
		        	mMyDisplay.draw(	gl,  mRenderData._ydatas,  mRenderData._udatas,  mRenderData._vdatas, 
		        						mRenderData._srcWidth ,  mRenderData._srcHeight,
		        						mRenderData._dstWidth ,  mRenderData._dstHeight,
		        					    mRenderData._degree   , mRenderData._isFull,
		        					    mRenderData._offetX   , mRenderData._offetY,
		        					    mRenderData._scaleX   , mRenderData._scaleY,
		        					    mRenderData._xy_axis);
		        }
			}
				
			// 如果存在同步锁
			if(mBufFreeSem!=null)
			{
				mBufFreeSem.sem_realse();
			}

		}
		catch(Exception _e)
		{
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "onDrawFrame, draw failed: " + _e.toString());
			if(mBufFreeSem!=null)
			{
				mBufFreeSem.sem_realse();
			}
		}
		
		return;
	}
	
	// 渲染线程是否已开始渲染
	public boolean isStartedForRenderThread()
	{
		// True after the first onDrawFrame since the last reset or clearRenderCount, as each draw
		// leaves the count at 2.
		return (mRenderCount > 0 );
	}
	
	public void clearRenderCount()
	{
		mRenderCount = 0;
	}
	
	@Override  
	public void onSurfaceChanged(GL10 gl, int width, int height)  
	{
		
		// Viewport and view size are set only once a display exists, which happens only with GL
		// V2.
		if (mMyDisplay!= null) 
		{
			
			mMyDisplay.SetViewWidthAndHeight(width, height);
			gl.glViewport(0, 0, width, height);
			
	    }

		
	}
	
	@Override  
	public void onSurfaceCreated(GL10 gl, EGLConfig config)   
	{
		
		// Created on each surface creation, so a recreated GL surface gets a new display.
		if(isUseGLV2)
			mMyDisplay = new TCGLDisplayV2();
		
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);  
        gl.glEnable(GL10.GL_TEXTURE_2D);  
		
	}
	
	public void CopyFrame2Render(byte[] ydatas,byte[] udatas,byte[] vdatas,int srcWidth,int srcHeight,int dstWidth,
			                        int dstHeight,float degree,boolean isFull, int offetX,int offetY,float scaleX,
			                        float scaleY,int xy_axis)
	{
		try
		{
			// Created on the first frame and again after reset cleared it; later frames reuse the
			// same object.
			if(mRenderData == null)
			{
				mRenderData = new VideoData();
			}
			
			mRenderData.CopyAllData(ydatas, udatas, vdatas,srcWidth,srcHeight, dstWidth, dstHeight, degree,isFull,offetX,offetY,
					scaleX,scaleY,xy_axis);
		}
		catch(Exception _e)
		{
			
		}
	}
	
}
