package com.tencent.qqlive.mediaplayer.live;

import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

/**
 * Asks the live CGI for a channel's play URLs and try time.
 */
public interface IGetLiveInfo {

	/**
	 * Answer of one inquiry, heard on the main thread.
	 */
	public interface OnGetLiveInfoListener {
		/** The channel was found; info holds its URLs and try time. */
		public void onGetLiveInfoSucceed(LiveProgInfo info);

		/** The inquiry failed; info holds only the error code. */
		public void onGetLiveInfoFailed(LiveProgInfo info);
	}

	/**
	 * One listener; a later call replaces it. LiveGetInfo_V5 reads it only when the answer is
	 * delivered, so the replacement hears answers already under way.
	 */
	public void setOnGetLiveInfoListener(OnGetLiveInfoListener listener);

	/**
	 * Starts the inquiry for channel cnlid in definition defn; the listener hears the answer.
	 */
	public void inquireInfo(TVK_UserInfo user, String cnlid, String defn);
}
