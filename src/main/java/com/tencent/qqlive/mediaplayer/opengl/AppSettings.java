package com.tencent.qqlive.mediaplayer.opengl;

/**
 * Colour depth asked of the EGL config: "FASTEST" is RGB565, "BEST" is RGB888.
 */
public class AppSettings {

	final int mRedSize;
	final int mGreenSize;
	final int mBlueSize;

	public AppSettings(String preset) {
		if ("BEST".equals(preset)) {
			mRedSize = 8;
			mGreenSize = 8;
			mBlueSize = 8;
		} else if ("FASTEST".equals(preset)) {
			mRedSize = 5;
			mGreenSize = 6;
			mBlueSize = 5;
		} else {
			// Any other preset, null included, fails here rather than later when a config is
			// chosen.
			throw new IllegalArgumentException("unknown settings: " + preset);
		}
	}
}
