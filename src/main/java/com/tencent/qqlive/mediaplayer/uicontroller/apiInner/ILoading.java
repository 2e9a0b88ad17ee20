package com.tencent.qqlive.mediaplayer.uicontroller.apiInner;

import android.view.ViewGroup;

/**
 * The loading indicator, built by ViewFactoryCreate.
 */
public interface ILoading {
	public void addViewTo(ViewGroup ctrView);
	public void removeViewFrom(ViewGroup ctrView);
	/**
	 * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	public void setViewVisibility(int visibility);
	public void start();
	public void stop();
}
