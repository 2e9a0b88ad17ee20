/*
 * Timer job that, while marked visible, runs the manager's buffering, network-speed, preload and
 * ad-break checks in that order, swallowing exceptions so one failure does not end the timer
 * thread.
 */
package com.tencent.qqlive.mediaplayer.logic;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class PlayerTimerTask extends TimerTask {

	private boolean mVisible = false;
	/**
	 * Weak reference so the scheduled task does not keep the manager alive; once cleared, run does
	 * nothing.
	 */
	private WeakReference<MediaPlayerManager> mMgrRef = null;
	
	public PlayerTimerTask(MediaPlayerManager mgr)
	{
		mMgrRef = new WeakReference<MediaPlayerManager>(mgr);
	}
	
	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}

	@Override
	public void run() 
	{	
		try
		{
			if(this.isVisible())
			{
				MediaPlayerManager mgr = mMgrRef.get();
				if(mgr != null)
				{
					mgr.checkBuffing();
					mgr.checkNetworkSpeed();
					mgr.dealPreLoad();
					mgr.checkAdBreak();
				}
	        }
		}
		catch(Exception _e)
		{
		}
	}

	
}
