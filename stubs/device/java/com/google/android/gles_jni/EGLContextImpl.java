package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's graphics driver (not part of this project), beside EGLImpl: an EGL
 * context handle. With no GPU on the JVM host there is no GL behind it.
 */
public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	/**
	 * Null in this stub, unlike Android, which returns the context's GL object.
	 */
	@Override
	public GL getGL() {
		return null;
	}
}
