package com.tencent.qqlive.mediaplayer.opengl;

import android.opengl.GLSurfaceView;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks a window config for OpenGL ES 2.0 whose red, green and blue sizes are exactly those of the
 * settings, with as few alpha, depth and stencil bits as the display offers.
 */
public class AndroidConfigChooserV2 implements GLSurfaceView.EGLConfigChooser {

	private static final String FILE_NAME = "AndroidConfigChooserV2.java";
	private static final String TAG = "MediaPlayerMgr";
	/**
	 * EGL10 has no constant for the ES 2.0 renderable bit.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private AppSettings mSettings;
	private EGLConfig mConfig = null;

	public AndroidConfigChooserV2(AppSettings settings) {
		mSettings = settings;
	}

	/**
	 * Called by GLSurfaceView on its own display; chooses again there.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// GLSurfaceView cannot use a null config, so a failed choice is thrown rather than
		// returned.
		if (!chooseConfigManually(egl, display)) {
			throw new IllegalArgumentException("no EGL config matches the settings");
		}
		return mConfig;
	}

	public boolean chooseConfigManually(EGL10 egl, EGLDisplay display) {
		// Cleared first, so after a failure getMyConfig never returns a config chosen on an
		// earlier display.
		mConfig = null;
		// Callers may ask before anyone initialized the display; initializing again is harmless.
		if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "chooseConfigManually, display not available");
			return false;
		}

		int[] attribs = new int[] {
				EGL10.EGL_RED_SIZE, mSettings.mRedSize,
				EGL10.EGL_GREEN_SIZE, mSettings.mGreenSize,
				EGL10.EGL_BLUE_SIZE, mSettings.mBlueSize,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
				EGL10.EGL_NONE };
		int[] num = new int[1];
		// The first call passes no array and only counts the matches; zero matches fails here.
		if (!egl.eglChooseConfig(display, attribs, null, 0, num) || num[0] <= 0) {
			return false;
		}
		EGLConfig[] configs = new EGLConfig[num[0]];
		// The second call fills the array, and num is updated to the number actually returned.
		if (!egl.eglChooseConfig(display, attribs, configs, num[0], num)) {
			return false;
		}

		// eglChooseConfig treats sizes as minimums and sorts deeper colours first.
		int leastExtra = Integer.MAX_VALUE;
		// The strict < keeps the first config among equals, so EGL's own order breaks ties. For
		// RGB565, a config with 0 alpha, 16 depth and 0 stencil (extra 16) loses to one with none
		// of them (extra 0).
		for (int i = 0; i < num[0]; i++) {
			EGLConfig config = configs[i];
			if (config == null
					|| getAttrib(egl, display, config, EGL10.EGL_RED_SIZE) != mSettings.mRedSize
					|| getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE) != mSettings.mGreenSize
					|| getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE) != mSettings.mBlueSize) {
				continue;
			}
			// getAttrib returns 0 when a size cannot be read, so an unreadable size counts as no
			// bits.
			int extra = getAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE)
					+ getAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE)
					+ getAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			if (extra < leastExtra) {
				leastExtra = extra;
				mConfig = config;
			}
		}

		// The three sizes are joined without separators, e.g. "RGB565" or "RGB888".
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "chooseConfigManually, RGB"
				+ mSettings.mRedSize + mSettings.mGreenSize + mSettings.mBlueSize
				+ (mConfig != null ? " found" : " not found"));
		return mConfig != null;
	}

	/**
	 * Null until chooseConfigManually has succeeded.
	 */
	public EGLConfig getMyConfig() {
		return mConfig;
	}

	private static int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
