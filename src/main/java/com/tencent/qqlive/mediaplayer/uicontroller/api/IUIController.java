/*
 * Defines the contract for a player UI controller: attach to a parent ViewGroup with a player,
 * take touch events, react to surface creation and destruction, and receive preload, start and
 * recommend notices. It also covers reset, click listener, mini-window and setup from user and
 * video info with a saved vid and playback start and end positions. UIFactoryCreate produces
 * implementations.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

public interface IUIController {
	public void attachTo(ViewGroup parent, TVK_IMediaPlayer mPlayer) ;
	public boolean ontouchevent(MotionEvent arg1) ;
	public void onSurfaceCreated();
	public void onSurfaceDestoryed() ;
	public void informPreLoad();
	public boolean getIsRecommand();
	public void informJustStart(boolean isShow);
	public void resetUI();
	public void setOnControllerClickListener(TVK_IMediaPlayer.OnControllerClickListener l);
	public void initController(Context context,TVK_UserInfo mUserInfo,
			TVK_PlayerVideoInfo mVideoInfo,String mSaveVid,long mPlayBackStartPos,long mPlayBackEndPos);
	public void dealMiniWindow(boolean isOpen);
	
	public void InformShowRecommend();
}
