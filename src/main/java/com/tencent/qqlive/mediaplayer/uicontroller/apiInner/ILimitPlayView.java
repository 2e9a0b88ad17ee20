package com.tencent.qqlive.mediaplayer.uicontroller.apiInner;

import android.view.ViewGroup;

/**
 * The try-play screen, built by ViewFactoryCreate.
 */
public interface ILimitPlayView {
	/**
	 * ctrView is the container the try-play screen is added to and later removed from.
	 */
	public void addViewTo(ViewGroup ctrView);
	public void removeViewFrom(ViewGroup ctrView);
}
