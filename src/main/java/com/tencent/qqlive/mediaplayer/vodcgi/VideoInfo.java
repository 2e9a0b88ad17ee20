package com.tencent.qqlive.mediaplayer.vodcgi;

/**
 * Parts of a video-info answer: the formats offered and the logo placement.
 */
public class VideoInfo {

	/**
	 * One format offered for the video: its id, its name (e.g. "mp4", "shd") and the definition
	 * name shown to the user.
	 */
	public static class ReferFormat {
		private final int mId;
		private final String mName;
		private final String mDefnName;

		public ReferFormat(int id, String name, String defnName) {
			mId = id;
			mName = name;
			mDefnName = defnName;
		}

		public int getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public String getDefnName() {
			return mDefnName;
		}
	}

	/**
	 * Placement of the logo drawn over the video, and whether it is shown.
	 */
	public static class logoInfo {
		private final int mX;
		private final int mY;
		private final int mWidth;
		private final int mHeight;
		private final boolean mShow;

		public logoInfo(int x, int y, int width, int height, boolean show) {
			mX = x;
			mY = y;
			mWidth = width;
			mHeight = height;
			mShow = show;
		}

		public int getX() {
			return mX;
		}

		public int getY() {
			return mY;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}

		public boolean isShow() {
			return mShow;
		}
	}
}
