/*
 * Base for recommendation listeners; the one-way cancel flag, set by cancell(), is checked by the
 * request side before it delivers onSuccess or onFailure.
 */
package com.tencent.qqlive.mediaplayer.recommend;

/**
 * 获取推荐信息的回调 
 */
public abstract class RecommendCallBack {
	/**
	 * 请求已经被取消
	 */
	private boolean mCancelled=false;

	protected boolean isCancelled() {
		return mCancelled;
	}

	protected void cancell() {
		this.mCancelled = true;
	}

	/**
	 * 成功的回调
	 */
	public abstract void onSuccess(RecommendInfo data);

	/**
	 * 失败的回调
	 */
	public abstract void onFailure(RecommendInfo data);

}
