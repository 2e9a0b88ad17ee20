/*
 * Defines the contract for the player control view: initialise with a context, add it to a
 * ViewGroup, start and stop its timer, set visibility and the listener, and add extra views. It is
 * also told when an ad completes and whether DLNA and danmu can be used.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.apiInner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;

public interface IMediaControllerView {
	public void startInit(Context mContext);
	public void addViewTo(ViewGroup ctrView) ;
	
	public void playTimer();
	public void stopTimer(); 
	public void setViewVisibility(int mIsVisibility);
	
    public void setListener(UIControllerListener mListener); 
	
	public void addTheView(View mView);
	
	public void Adcomplete();
	
	public void preparedDlna(boolean canUseDlna);
	public void preparedDanmu(boolean canUseDanmu);
}
