/*
 * Shows frames given as three byte arrays by passing them to a TCGLRender renderer that draws only
 * when asked (RENDERMODE_WHEN_DIRTY). DrawFrame is called on the producer's thread: it takes a
 * permit from a TCSemaphore that starts with three permits and is shared with the renderer, copies
 * the frame into the renderer, then requests a render. onResume, stopRender and every CreateRender
 * after the first each add one permit, so a blocked DrawFrame can continue. prepareRender moves
 * the view to running and stopRender to stopped, in which state DrawFrame drops every frame.
 * Frames are only handled when the device reports OpenGL ES 2.0 or higher.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class TCGLSurfaceView extends GLSurfaceView 
{
    private static final String TAG = "MediaPlayerMgr"; 
	private static final String FILE_NAME = "TCGLSurfaceView.java";
    /**
     * Offsets, scales and _xy_axis go to CopyFrame2Render with every frame; CreateRender resets
     * them to 0 and 1.0.
     */
    private int  _offetX ;  
    private int  _offetY ;
	private float _scaleX;  
	private float _scaleY; 
	private TCGLRender  mMyGLRender;
	/**
	 * Created once by CreateRender with TC_OPENGL_RENDER_BUFFER_LEN permits and handed to the
	 * renderer through setSemaphore.
	 */
	private TCSemaphore mBufFreeSem = null;
	/**
	 * Set only when getGLVersion returns 2; if false, DrawFrame returns before touching the
	 * renderer or the semaphore.
	 */
	private boolean mIsSupportGLV2 = false;
	
	/**
	 * setScaleParam sets this to 0, and setXYaxis resets scale and offsets, so whichever of the
	 * two runs last decides what the renderer gets.
	 */
	private int _xy_axis    = 0;
	/**
	 * Set by prepareRender or the first drawn frame, cleared by stopRender; while set, DrawFrame
	 * drops frames until the renderer's thread has started.
	 */
	private boolean isRequestedRender = false;
	private boolean isPaused = false;

	/**
	 * Starting permit count: up to three DrawFrame calls can pass sem_acquire before any permit is
	 * released.
	 */
	private static final int TC_OPENGL_RENDER_BUFFER_LEN = 3;
	/**
	 * Of the three states, only STATE_STOP is tested; it makes DrawFrame return at once.
	 */
	private int mState = STATE_IDLE;
	private static final int STATE_IDLE = 1;
	private static final int STATE_RUNNING = 2;
	private static final int STATE_STOP = 3;
	
    public TCGLSurfaceView (Context context)
    {
    	super(context);

		Log.d("unity", "come in: TCGLSurfaceView 1");

		// setEGLContextClientVersion and the config chooser must be set before CreateRender calls
		// setRenderer, because GLSurfaceView throws if they come after it.
		if(getGLVersion(context) == 2)
    	{
    		mIsSupportGLV2 = true;
    		setEGLContextClientVersion(2);
    	}

		setEGLConfigChooser (context);
    	CreateRender();
    	 
    	// A translucent surface format, so pixels the renderer leaves transparent show what is
    	// behind the view.
    	this.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
    
    public TCGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

		Log.d("unity", "come in: TCGLSurfaceView 2");

		if(getGLVersion(context) == 2)
    	{
    		mIsSupportGLV2 = true;
    		setEGLContextClientVersion(2);
    	}
    	
		setEGLConfigChooser (context);
    	CreateRender();
    	
    	this.getHolder().setFormat(PixelFormat.TRANSPARENT);    	
    }
    
    public TCGLSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

		Log.d("unity", "come in: TCGLSurfaceView 3");

		if(getGLVersion(context) == 2)
    	{
    		mIsSupportGLV2 = true;
    		setEGLContextClientVersion(2);
    	}
    	
		setEGLConfigChooser (context);
    	CreateRender();
    	
    	this.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public TCGLSurfaceView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay)
    {
    	super(context);

		Log.d("unity", "come in: TCGLSurfaceView boolean 3");

		if(getGLVersion(context) == 2)
    	{
    		mIsSupportGLV2 = true;
    		setEGLContextClientVersion(2);
    	}
    	
		setEGLConfigChooser (context);
    	CreateRender();
    	// Each z-order flag is applied only when true; false keeps the SurfaceView default.
    	if(isZOrderOnTop) 
    	{
    		setZOrderOnTop(isZOrderOnTop);
    	}
    	if(isZOrderMediaOverlay)
    	{
    		setZOrderMediaOverlay(isZOrderMediaOverlay);
    	}
     	
    	this.getHolder().setFormat(PixelFormat.TRANSPARENT);    	
    }
    
    public void setScaleParam(int offetX, int offetY, float scale)
    {
    	_offetX  = offetX;
    	_offetY  = offetY;
    	// Scales below 1 are clamped to 1 on both axes: 0.5 gives 1.0, 1.5 gives 1.5.
    	if(scale >= 1.0f)
    	{
        	_scaleX  = scale;
        	_scaleY  = scale;
    	}
    	else
    	{
        	_scaleX  = 1.0f;
        	_scaleY  = 1.0f;
    	}
    	
    	_xy_axis = 0;
    }
    
    public void setVideoWidthAndHeight(int width, int height)
    {
    	
    }
    
    /**
     * Both scales and both offsets are reset here.
     */
    public void setXYaxis(int type)
    {
    	_xy_axis = type;
    	_scaleX  = 1.0f;
    	_scaleY  = 1.0f;
    	_offetX  = 0;
    	_offetY  = 0 ;	
    }
    
	/**
	 * Tests the "FASTEST" settings against the default display first, then "BEST"; if neither
	 * chooseConfigManually succeeds, no chooser is set and GLSurfaceView's default config is used.
	 */
	private void setEGLConfigChooser(Context context)
    {
		Log.d("unity", "come in setEGLConfigChooser");

    	EGL10 egl = (EGL10) EGLContext.getEGL();		    	 
    	EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    	
		AndroidConfigChooserV2 configChooser = new 
				AndroidConfigChooserV2(new AppSettings("FASTEST"));
		
		if(configChooser.chooseConfigManually(egl, display)) 
		{
            // Resolves to the inherited overload that takes a chooser object, not this Context
            // version.
            setEGLConfigChooser(configChooser);
		}
		else
		{
			LogUtil.printTag(FILE_NAME, 0, 
					10, TAG, "setEGLConfigChooser, unable to find fastest EGL config, need not set chooser");

    		configChooser = new AndroidConfigChooserV2(new AppSettings("BEST"));
    		if(configChooser.chooseConfigManually(egl, display)) 
    		{
                setEGLConfigChooser(configChooser);           			 
    		}
    		else
    		{
    			LogUtil.printTag(FILE_NAME, 0, 
    					10, TAG, "setEGLConfigChooser, unable to find best EGL config, need not set chooser");        			
    		}
		} 			
    }
     
	@Override
	public void onPause()
	{
		LogUtil.printTag(FILE_NAME, 0, 
				40, TAG, "OpenGL, onPause");

		Log.d("unity", "come in GLSurfaceView onpause");

		super.onPause();

		// The render count is cleared after the GL thread pauses, so each resume starts counting
		// from zero.
		isPaused = true;
		if(mMyGLRender != null)
		{
			mMyGLRender.clearRenderCount();
		}
	}

	@Override
	public void onResume()
	{
		LogUtil.printTag(FILE_NAME, 0, 
				40, TAG, "OpenGL, onResume");

		Log.d("unity", "come in GLSurfaceView onResume");

		isPaused = false;
		// One permit is added before the GL thread resumes, so a DrawFrame blocked in sem_acquire
		// can go on; release does not check a cap, so the count can rise above three.
		if(mBufFreeSem != null)
		{
			mBufFreeSem.sem_realse();
		}

		super.onResume();
	}

	public void DrawFrame (byte[] ydatas, byte[] udatas, byte[] vdatas, int width, int height, int dstWidth, int dstHeight, float degree, boolean isFull)
	{
		Log.d("unity", "come in GLSurfaceView DrawFrame");

		if (!mIsSupportGLV2)
		{
			return;
		}

		if (STATE_STOP == mState)
		{
			return;
		}

		// The first frame has been requested but the render thread is not running, so this frame
		// is dropped and only a render request is sent to start it.
		if(this.isRequestedRender && !mMyGLRender.isStartedForRenderThread())
		{
			LogUtil.printTag(FILE_NAME, 0,
					10, TAG, "DrawFrame, thread not start");
			this.requestRender();
			return;
		}


		// Blocks the caller until a permit is free; if interrupted, TCSemaphore returns without
		// one and the copy still runs.
		mBufFreeSem.sem_acquire();
		mMyGLRender.CopyFrame2Render(ydatas, udatas, vdatas, width, height, dstWidth, dstHeight, degree, isFull, _offetX, _offetY, _scaleX, _scaleY, _xy_axis);
		this.requestRender();

		if(!this.isRequestedRender)
		{
			this.isRequestedRender = true;
		}
	}

	public static int getGLVersion(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		int glversion = 1;
		if(info != null)
		{
			// reqGlEsVersion keeps the major version in its upper 16 bits: 0x20000 (2.0) and
			// 0x30000 (3.0) both give 2, and 0x10001 or a null info gives 1.
			if(info.reqGlEsVersion >= 0x20000)
			{
				glversion = 2;
			}
		}

		return glversion;
	}

	public void prepareRender()
	{
		Log.d("unity", "come in GLSurfaceView prepareRender");

		LogUtil.printTag(FILE_NAME, 0,
				40, TAG, "OpenGL, prepareRender");

		mState = STATE_RUNNING;
		this.isRequestedRender = true;
		// mBufFreeSem already exists here, so this resets the scale settings and adds one permit,
		// and it does not install a second renderer.
		this.CreateRender();
		if(this.isPaused)
		{
			// The GL thread is resumed only when called off the main looper's thread; on the main
			// thread isPaused stays true.
			if(Looper.myLooper() != Looper.getMainLooper())
			{
				LogUtil.printTag(FILE_NAME, 0,
						10, TAG, "OpenGL, render thread is pause, so resume it");
				super.onResume();
				this.isPaused = false;
			}
			else
			{
				LogUtil.printTag(FILE_NAME, 0,
						10, TAG, "OpenGL, render thread is pause, but not main thread");
			}
		}
	}

	public void stopRender()
	{
		LogUtil.printTag(FILE_NAME, 0,
				40, TAG, "OpenGL, stopRender");

		Log.d("unity", "come in GLSurfaceView stopRender");

		mState = STATE_STOP;
		this.isRequestedRender = false;
		// Adds a permit so a DrawFrame blocked in sem_acquire wakes; it then sees STATE_STOP at
		// its next call.
		mBufFreeSem.sem_realse();
		mMyGLRender.reset();
		mMyGLRender.clearRenderCount();
	}

	private void CreateRender()
	{
		_offetX  = 0;
		_offetY  = 0;
		_scaleX  = 1.0f;
    	_scaleY  = 1.0f;
    	_xy_axis = 0;
		
		// A later call adds one permit instead of creating a new semaphore, so the renderer keeps
		// the instance it got from setSemaphore.
		if(mBufFreeSem == null)
		{
			mBufFreeSem = new TCSemaphore(TC_OPENGL_RENDER_BUFFER_LEN);
		}
		else
		{
			mBufFreeSem.sem_realse();
		}
    	// The renderer is installed only once, because GLSurfaceView throws if setRenderer is
    	// called again.
    	if(mMyGLRender == null)
    	{
    		mMyGLRender = new TCGLRender(this.mIsSupportGLV2);
    		mMyGLRender.setSemaphore(mBufFreeSem);
    		setRenderer(mMyGLRender);
    		// With WHEN_DIRTY a frame is drawn only after requestRender, which DrawFrame calls
    		// after each copy.
    		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    	}
	}
}
