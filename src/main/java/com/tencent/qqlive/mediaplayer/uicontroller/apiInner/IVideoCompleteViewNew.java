/*
 * Defines the contract for a completion view that can be added to a ViewGroup and can handle touch
 * events.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.apiInner;

import android.view.MotionEvent;
import android.view.ViewGroup;

public interface IVideoCompleteViewNew {
	
	public boolean dealTouch(MotionEvent event) ;
	public void addViewTo(ViewGroup ctrView) ;

}
