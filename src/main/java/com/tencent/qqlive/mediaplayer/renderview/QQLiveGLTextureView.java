/*
 * Draws YUV video frames into a TextureView with OpenGL ES 2.0 on a dedicated render thread. The
 * producer calls DrawFrame, which waits on mBufFreeSem, stores the frame's arrays and layout
 * parameters in the shared VideoData object and releases mRenderSem. The render thread waits on
 * mRenderSem, hands the stored frame to TCGLRender, draws and swaps buffers.
 * onSurfaceTextureAvailable must come first: it marks the view running and starts the thread,
 * which builds the EGL display, context and window surface before its loop.
 * onSurfaceTextureDestroyed stops the loop, releases both semaphores so neither side stays
 * blocked, and joins the thread, which tears down EGL on its way out.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import com.tencent.qqlive.mediaplayer.opengl.AndroidConfigChooserV2;
import com.tencent.qqlive.mediaplayer.opengl.AppSettings;
import com.tencent.qqlive.mediaplayer.opengl.TCGLRender;
import com.tencent.qqlive.mediaplayer.opengl.TCSemaphore;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class QQLiveGLTextureView extends TextureView{
	private static final String FILE_NAME = "QQLiveGLTextureView.java";
	private static final String TAG = "MediaPlayerMgr";
	private EGL10 mEgl;
	private int mWidth;
	private int mHeight;
	private int _offetX =0;
	private int _offetY=0;
	private float _scaleX=1.0f;
	private float _scaleY=1.0f;
	private int _xy_axis=0;
	private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
	private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
	private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
	private GL mGL;
	private VideoData mVideoData = null;
	/**
	 * Starts at 1 so one DrawFrame can proceed before any frame is rendered. It is passed to the
	 * renderer through setSemaphore, and in this file only prepareRender, stopRender and
	 * onSurfaceTextureDestroyed release it.
	 */
	private TCSemaphore mBufFreeSem = null;
	/**
	 * Starts at 0 so the render thread blocks until DrawFrame has stored a frame.
	 */
	private TCSemaphore mRenderSem ;
	private TCGLRender mRender ;
	private final static int EGL_OPENGL_ES2_BIT = 4;
	private final static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private final static int STATE_IDLE = 1;
    private final static int STATE_STOP = 3;
    private final static int STATE_RUNNING = 2;
    /**
     * Set to STATE_IDLE by every constructor, STATE_RUNNING when the surface becomes available and
     * STATE_STOP when it is destroyed. It is volatile because the render thread polls it as its
     * loop condition.
     */
    private volatile int mViewState = 0;
    /**
     * Set from the size callback and cleared by the render thread, which then applies mWidth and
     * mHeight to the renderer.
     */
    private volatile boolean mSizeChanged = false;
    private SurfaceTexture mSurfaceTexture;
	public  QQLiveGLTextureView(Context context)
    {
        super(context);
        // getVideoData returns one static instance, so every view of this class shares the same
        // frame slot.
        mVideoData = VideoData.getVideoData();
        mBufFreeSem = new TCSemaphore(1);
        mRenderSem = new TCSemaphore(0);
        mViewState = STATE_IDLE;
    	_offetX =0;
    	_offetY=0;
    	_scaleX=1.0f;
    	_scaleY=1.0f;
    	_xy_axis=0;
		setOpaque(false);
		setAlpha(0.0f);
    }
	
	public QQLiveGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewState = STATE_IDLE;
        mVideoData = VideoData.getVideoData();
        mBufFreeSem = new TCSemaphore(1);
        mRenderSem = new TCSemaphore(0);
    	_offetX =0;
    	_offetY=0;
    	_scaleX=1.0f;
    	_scaleY=1.0f;
    	_xy_axis=0;
        setOpaque(false);
        setAlpha(0);
    }

    public QQLiveGLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVideoData = VideoData.getVideoData();
        mBufFreeSem = new TCSemaphore(1);
        mRenderSem = new TCSemaphore(0);
        mViewState = STATE_IDLE;
    	_offetX =0;
    	_offetY=0;
    	_scaleX=1.0f;
    	_scaleY=1.0f;
    	_xy_axis=0;
        setOpaque(false);
        setAlpha(0);
    }
    
    // Function :
    //    DrawFrame
    // Parameter :
    //    [in]ydatas                      Y数据
    //    [in]udatas                      U数据
    //    [in]vdatas						 V数据
    //    [in]width						 原始视频的宽度
    //    [in]height                      原始视频的高度
    // Detail:
    //    输入yuv data
    //
    public void DrawFrame(byte[]ydatas,byte[]udatas,byte[]vdatas,int width,int height,int dstWidth,int dstHeight,float degree,boolean isFull)
    {
    	// Blocks until the buffer permit is available, then stores only references to the caller's
    	// arrays. Releasing mRenderSem afterwards wakes the render thread to draw them.
    	mBufFreeSem.sem_acquire();
    	mVideoData.CopyAllData(ydatas, udatas, vdatas, width, height,dstWidth,dstHeight,degree,isFull,_offetX,_offetY,_scaleX,_scaleY,_xy_axis);
    	mRenderSem.sem_realse();
    }
    public void setScaleParam(int offetX,int offetY,float scale)
    {
    	_offetX =  offetX;
    	_offetY= offetY;
    	// Scales below 1 are clamped to 1, so 0.5 becomes 1.0 while 1.5 is kept for both axes. The
    	// axis mode is reset, so scaling and axis mode never apply together.
    	if (scale<1.0) {
			_scaleY =1.0f;
			_scaleX = 1.0f;
		}else {
			_scaleY =scale;
			_scaleX = scale;
		}
    	_xy_axis=0;
    	
    }
    public void setXYaxis(int XYaxis)
    {
    	// Choosing an axis mode clears any scale and offsets set by setScaleParam.
    	_xy_axis =XYaxis;
    	_scaleX = 1.0f;
    	_scaleY = 1.0f;
    	_offetX =0;
    	_offetY= 0;
    }
    
    /**
     * Kept so onSurfaceTextureDestroyed can join the thread started by onSurfaceTextureAvailable.
     */
    Thread textureThread = null;
    
    private class RenderThread extends Thread
    {
		@Override
		public void run() {
			// The renderer is created on this thread, so onSurfaceTextureSizeChanged only flags a
			// resize once it exists. A size that arrives earlier is still applied through mWidth
			// and mHeight in initGL.
			mRender = new TCGLRender(true);
			mRender.setSemaphore(mBufFreeSem);
			try {
				// Exceptions from EGL setup are logged here rather than ending the thread.
				initGL();
			} catch (Exception e) {
				LogUtil.e(TAG, e);
			}
			while (mViewState == STATE_RUNNING) {
				if (mSizeChanged) {
					mSizeChanged = false;
					mRender.onSurfaceChanged( (GL10) mGL, mWidth, mHeight );
				}
				// Nothing is drawn until CopyAllData has stored three non-null planes. After
				// destoryGL resets the data, isValid stays false until the next DrawFrame.
				if(mVideoData.isValid())
				{
					// Waits for DrawFrame's release. onSurfaceTextureDestroyed also releases it,
					// so a waiting thread can reach the loop check and leave.
					mRenderSem.sem_acquire();
					mRender.CopyFrame2Render(mVideoData._ydatas, mVideoData._udatas, mVideoData._vdatas, mVideoData._srcWidth, mVideoData._srcHeight,mVideoData._dstWidth,mVideoData._dstHeight,mVideoData._degree,mVideoData._isFull,mVideoData._offetX,mVideoData._offetY,mVideoData._scaleX,mVideoData._scaleY,mVideoData._xy_axis);
					mGL = mEglContext.getGL();
					mRender.onDrawFrame((GL10) mGL);
					// Presents the drawn frame on the window surface built over the
					// SurfaceTexture.
					mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
				}
			}
			// The renderer is reset before destoryGL, while the context made current in initGL is
			// still current on this thread.
			if (mRender != null) {
				mRender.reset();
				mRender.clearRenderCount();
			}
			destoryGL();
		}
    }
    // Function :
    //    onSurfaceTextureDestroyed
    // Detail:
    //    当SurfaceTexture销毁时会触发的方法
    //
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
    	// Setting STOP first makes the render loop exit at its next check. The two releases wake a
    	// producer blocked in DrawFrame and a render thread blocked on mRenderSem.
    	mViewState = STATE_STOP;
    	mSurfaceTexture = null;
    	mBufFreeSem.sem_realse();
    	mRenderSem.sem_realse();
    	Thread renderThread = textureThread;
    	if (renderThread != null) {
    		try {
    			// Waits for the render thread to finish destoryGL, so the EGL surface is destroyed
    			// before this callback returns.
    			renderThread.join();
    		} catch (InterruptedException e) {
    			// Restores the interrupt flag; the log and return still follow.
    			Thread.currentThread().interrupt();
    		}
    	}
    	LogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------onSurfaceTextureDestroyed-------");
    	return true;
    }
    
    // Function :
    //    onSurfaceTextureSizeChanged
    // Parameter :
    //    [in]width						 Surface宽度
    //    [in]height                      Surface高度
    // Detail:
    //    当SurfaceTexture尺寸变化时会触发的方法
    //
    public void onSurfaceTextureSizeChanged( SurfaceTexture surface, int width, int height )
    {
    	LogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------onSurfaceTextureSizeChanged-------"+width+" "+height);
    	mWidth = width;
    	mHeight = height;
    	mSurfaceTexture = surface;
    	if ( mRender != null ) {
    		// Applied on the render thread, where the EGL context is current.
    		mSizeChanged = true;
    	}

    }

    // Function :
    //    onSurfaceTextureAvailable
    // Parameter :
    //    [in]width						 Surface宽度
    //    [in]height                      Surface高度
    // Detail:
    //    当SurfaceTexture可用时会触发的方法
    //
    public void onSurfaceTextureAvailable( SurfaceTexture surface, int width, int heigth )
    {
    	// The state must be RUNNING before the thread starts, otherwise its loop would end
    	// immediately.
    	mViewState = STATE_RUNNING;
    	mWidth = width;
    	mHeight = heigth;
    	LogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------onSurfaceTextureAvailable-------"+width+" "+heigth);
    	mSurfaceTexture = surface;
    	textureThread = new RenderThread();
    	textureThread.start();
    }
    
    // Function :
    //    prepareRender
    // Detail:
    //    启动渲染
    //
    public void prepareRender()
    {
		// Gives each semaphore one extra permit, unblocking a waiting producer and a waiting
		// render thread.
		mBufFreeSem.sem_realse();
		mRenderSem.sem_realse();
    }

    // Function :
    //    stopRender
    // Detail:
    //    结束渲染
    //
    public void stopRender()
    {		
    	// Makes the same releases as prepareRender. Neither method changes mViewState, so the
    	// render loop keeps running.
    	mBufFreeSem.sem_realse();
		mRenderSem.sem_realse();
    }
    
    // Function: 
    //    initGL
    // Detail:
    //   创建GL环境的方法，流程如下：
    //   1：获取EGL10的实例
    //   2：调用eglGetDisplay获取EGLDisplay的实例
    //   3：调用eglInitialize初始化
    //   4：依次用FASTEST、BEST配置选择EGLConfig，都失败时调用eglChooseConfig
    //   5：调用eglCreateContext创建EGLContext，并创建WindowSurface
    //
    private void initGL() throws Exception
    {
    	// Runs on the render thread, and the context made current at the end belongs to that
    	// thread. That is why every draw and onSurfaceChanged call happens there.
    	mEgl = (EGL10)EGLContext.getEGL();
    	mEglDisplay = mEgl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
    	if ( mEglDisplay == EGL10.EGL_NO_DISPLAY ) {
    		throw new Exception( "eglGetdisplay failed : " +android.opengl. GLUtils.getEGLErrorString( mEgl.eglGetError() ) );
    	}

    	int[] version = new int[2];
    	if ( !mEgl.eglInitialize( mEglDisplay, version ) ) {
    		throw new Exception( "eglInitialize failed : " +android.opengl. GLUtils.getEGLErrorString( mEgl.eglGetError() ) );
    	}

    	// Fallback attributes for eglChooseConfig: RGB 5-6-5 with no alpha, an OpenGL ES 2.0
    	// renderable type and a window surface type (4 is EGL_WINDOW_BIT). The -1 for buffer size
    	// is EGL_DONT_CARE.
    	int[] eglConfigAttribList = 
    		new int[]{
    			EGL10.EGL_BUFFER_SIZE,
    			-1,
    			EGL10.EGL_ALPHA_SIZE,
    			0,
    			EGL10.EGL_BLUE_SIZE,
    			5,
    			EGL10.EGL_GREEN_SIZE,
    			6,
    			EGL10.EGL_RED_SIZE,
    			5,
    			EGL10.EGL_RENDERABLE_TYPE,
    			EGL_OPENGL_ES2_BIT,
    			EGL10.EGL_SURFACE_TYPE,
    			4,
    			EGL10.EGL_NONE
    	};

    	EGLConfig configs[] = new EGLConfig[1];

    	AndroidConfigChooserV2 mConfigChooser;
    	AppSettings settings = new AppSettings( "FASTEST" );
    	mConfigChooser = new AndroidConfigChooserV2( settings );
    	// Tries the FASTEST preset, then BEST, and falls back to eglChooseConfig with the
    	// attribute list above only if both fail. Whichever path succeeds leaves its config in
    	// configs[0].
    	if ( !mConfigChooser.chooseConfigManually( mEgl, mEglDisplay ) ) {
    		LogUtil.printTag( FILE_NAME, 0, 10, TAG, "setEGLConfigChooser, unable to find fastest EGL config, need not set chooser" );
			
    		settings = new AppSettings( "BEST" );
    		mConfigChooser = new AndroidConfigChooserV2( settings );
    		if(!mConfigChooser.chooseConfigManually( mEgl, mEglDisplay ) ) {
    			LogUtil.printTag( FILE_NAME, 0, 10, TAG, "setEGLConfigChooser, unable to find best EGL config, need not set chooser" );
                
    			int[] num_config = new int[1];
    			if ( !mEgl.eglChooseConfig( mEglDisplay, eglConfigAttribList, configs, 1, num_config ) ) {
    				throw new Exception( "eglChooseConfig failed : " +android.opengl. GLUtils.getEGLErrorString( mEgl.eglGetError() ) );
    			}
                
    		}
    		else{
    			configs[0] = mConfigChooser.getMyConfig();
    		}
    	}
    	else{
   			configs[0] = mConfigChooser.getMyConfig();
    	}

    	// Attribute list requesting an OpenGL ES 2.0 context (0x3098 is
    	// EGL_CONTEXT_CLIENT_VERSION).
    	int[] glesVersionRequest = new int[3]; 
    	glesVersionRequest[0] = EGL_CONTEXT_CLIENT_VERSION;
    	glesVersionRequest[1] = 2;
    	glesVersionRequest[2] = EGL10.EGL_NONE;

    	mEglContext = mEgl.eglCreateContext( mEglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, glesVersionRequest );

    	// The window surface is built over mSurfaceTexture, so this must run after
    	// onSurfaceTextureAvailable has stored it.
    	mEglSurface = mEgl.eglCreateWindowSurface( mEglDisplay, configs[0], mSurfaceTexture, null );

    	// Failure of either handle aborts setup; a bad native window gets its own message.
    	if ( mEglSurface == EGL10.EGL_NO_SURFACE || mEglContext == EGL10.EGL_NO_CONTEXT ) {
    		int eglError = mEgl.eglGetError();
    		if(eglError == EGL10.EGL_BAD_NATIVE_WINDOW){
    			throw new Exception("eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
    		}
    		throw new Exception( "eglCreateWindowSurface failed : " +android.opengl. GLUtils.getEGLErrorString( mEgl.eglGetError() ) );
    	}

    	if( !mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext) ){
    		throw new Exception( "eglMakeCurrent failed : " +android.opengl. GLUtils.getEGLErrorString( mEgl.eglGetError() ) );
    	}

    	mGL = mEglContext.getGL();
    	// The renderer learns about the new surface and its current size before the loop draws.
    	mRender.onSurfaceCreated(  (GL10) mGL, configs[0] );
    	mRender.onSurfaceChanged( (GL10) mGL, mWidth, mHeight );
    	mRender.setSemaphore(mBufFreeSem);
    	LogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------initGL-------");
    }

    // Function: 
    //    destoryGL
    // Detail:
    //    释放EGL环境
    //
    public void destoryGL()
    {
    	if ( mEgl != null ) {
    		// Runs only if initGL got as far as obtaining EGL. The handles are set back to their
    		// empty values afterwards.
    		mEgl.eglDestroyContext( mEglDisplay, mEglContext );
    		mEgl.eglDestroySurface( mEglDisplay, mEglSurface );
    		mEglContext = EGL10.EGL_NO_CONTEXT;
    		mEglSurface = EGL10.EGL_NO_SURFACE;
    	}
    	// Clearing the shared frame makes isValid false, so a later render thread waits for a
    	// fresh DrawFrame instead of drawing the old arrays.
    	mVideoData.reset();
    	LogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------destoryGL-------");
    }

    public void setVideoWidthAndHeight(int width,int height)
    {
    	
    }
    /**
     * Holds the latest frame handed over by DrawFrame; the render thread reads it field by field.
     */
    public static class VideoData{
    	private static VideoData instance = null;
    	public byte[] _ydatas = null;
    	public byte[] _udatas = null;
    	public byte[] _vdatas = null;
    	public int    _dstWidth = 0;
    	public int    _dstHeight = 0;
    	public int    _srcWidth = 0;
    	public int    _srcHeight = 0;
    	public float  _degree = 0.0f;
    	public boolean _isFull = false;
    	public int _offetX =0;
    	public int _offetY= 0;
    	public float _scaleX=1.0f;
    	public float _scaleY=1.0f;
    	public int _xy_axis=0;
    	public boolean _newVideo = true;
    	public static VideoData getVideoData()
    	{
    		// Creates one instance on the first call; later calls return the same object.
    		if (instance == null) {
				instance = new VideoData();
			}
    		return instance;
    	}
    	
    	public VideoData(){
    		super();
    	}
    	
    	public void CopyAllData( byte[] ydatas, byte[] udatas, byte[] vdatas, int srcWidth, int srcHeight,int dstWidth,int dstHeight,float degree ,boolean isFull,int offetX,int offetY,float scaleX,float scaleY,int xy_axis){
    		// A call with any null plane is ignored and leaves the previous frame in place.
    		// Otherwise _newVideo is cleared, which is what makes isValid true.
    		if ( ydatas != null && udatas != null && vdatas != null) {
    			_ydatas = ydatas;
    			_udatas = udatas;
    			_vdatas = vdatas;
    			_dstWidth = dstWidth;
    			_dstHeight = dstHeight;
    			_srcWidth  = srcWidth;
    			_srcHeight = srcHeight;
    			_degree = degree;
    			_isFull = isFull;
    			_offetX=offetX;
    			_offetY=offetY;
    			_scaleX=scaleX;
    			_scaleY=scaleY;
    			_xy_axis=xy_axis;
    			_newVideo = false;
    		}
    		
    	}
    	
    	public boolean isValid(){
    		return _ydatas != null && _udatas != null && _vdatas != null && !_newVideo;
    	}
    	
    	public void reset(){
    			_ydatas = null;
    			_udatas = null;
    			_vdatas = null;
    			_dstWidth = 0;
    			_dstHeight = 0;
    			_srcWidth = 0;
    			_srcHeight = 0;
    			_degree = 0.0f;
    			_isFull = false;
    			_offetX=0;
    			_offetY=0;
    			_scaleX=1.0f;
    			_scaleY=1.0f;
    			_xy_axis=0;
    			_newVideo = true;
    	}
    }
}
