package com.tencent.qqlive.mediaplayer.uicontroller.apiInner;

import android.view.ViewGroup;

/**
 * The older end-of-video recommendation screen.
 */
public interface IVideoCompleteView {
	/**
	 * Shows the screen inside ctrView, the controller's container.
	 */
	public void addViewTo(ViewGroup ctrView);
}
