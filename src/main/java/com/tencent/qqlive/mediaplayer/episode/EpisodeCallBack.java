/*
 * Episode result listener with success and failure callbacks, plus a one-way cancel flag checked
 * before delivery.
 */
package com.tencent.qqlive.mediaplayer.episode;

public abstract class EpisodeCallBack {
	private boolean mCancelled = false; 
	protected boolean isCancelled() {
		return mCancelled;
	}

	protected void cancell() {
		this.mCancelled = true;
	}

	public abstract void onSuccess(EpisodeInfo episodeInfo);
	public abstract void onFailure(EpisodeInfo episodeInfo);
	
}
