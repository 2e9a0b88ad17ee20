package com.tencent.qqlive.mediaplayer.api;

import com.tencent.qqlive.mediaplayer.dlna.DlnaManager;

/**
 * The one casting manager of the process.
 */
public class TVK_DlnaFactory {

	/**
	 * Delegates to DlnaManager.getInstance() instead of constructing a manager, so all callers get
	 * what that returns.
	 */
	public static TVK_IDlnaMgr getDlnaInstance() {
		return DlnaManager.getInstance();
	}
}
