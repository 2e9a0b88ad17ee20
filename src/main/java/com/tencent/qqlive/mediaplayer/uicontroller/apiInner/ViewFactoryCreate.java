/*
 * Static factories create player views and return them as Object, so callers must cast to the
 * interface they expect and check for null. The two completion-view factories call constructors
 * directly. The control-view, limit-play and loading factories load classes by name and invoke
 * their public constructors through reflection. Each factory catches Throwable and returns null on
 * failure; the first four log the exception text, while createLoading drops it silently.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.apiInner;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.recommendController.VideoCompleteView;
import com.tencent.qqlive.mediaplayer.uicontroller.recommendController.VideoCompleteViewNew;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.lang.reflect.Constructor;

public class ViewFactoryCreate {
	/**
	 * A direct constructor call, but a throw inside the constructor still ends in a logged null
	 * return instead of propagating.
	 */
	public static Object createVideoCompleteView(Context context,RecommendInfo mRecommendInfo,UIControllerListener mPlayListener) {
		Object object=null;
		try {
			VideoCompleteView videoCompleteViewNew = new VideoCompleteView(context,mRecommendInfo,mPlayListener);
			object = videoCompleteViewNew;
		} catch (Throwable e) {
			LogUtil.printTag("", 0, 20,"MediaPlayerMgr", e.toString());
		}
		return object;
	}
	
	public static Object createVideoCompleteViewNew(Context context,RecommendInfo mRecommendInfo,UIControllerListener mPlayListener) {
		Object object=null;
		try {
			VideoCompleteViewNew videoCompleteViewNew = new VideoCompleteViewNew(context,mRecommendInfo,mPlayListener);
			object = videoCompleteViewNew;
		} catch (Throwable e) {
			LogUtil.printTag("", 0, 20,"MediaPlayerMgr", e.toString());
		}
		return object;
	}
	
	public static Object createMediaControllerView(Context context,UIControllerListener mListener,Boolean isLimitView) {
		Object mPreAdctr=null;
		try {
			Class<?> MediaControllerViewClass = Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.playerController.MediaControllerView");
			// The type array must match a public constructor exactly: java.lang.Boolean is the
			// boxed type, so a constructor declared with a primitive boolean would not be found
			// and the call would return null.
			Class<?>[] MediaControllerViewArgvType = { Class.forName("android.content.Context"),Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener"),Class.forName("java.lang.Boolean") };
			Constructor<?> MediaControllerViewCtor = MediaControllerViewClass.getConstructor(MediaControllerViewArgvType);
			// Arguments follow the order of the type array; a null isLimitView is passed through
			// as a null Boolean.
			Object[] MediaControllerViewArgv = {context,mListener,isLimitView};
			mPreAdctr = (Object) MediaControllerViewCtor.newInstance(MediaControllerViewArgv);
		} catch (Throwable e) {
			LogUtil.printTag("", 0, 20,"MediaPlayerMgr", e.toString());
		}
		return mPreAdctr;
	}
	
	/**
	 * Same reflective pattern and the same (Context, UIControllerListener, Boolean) argument shape
	 * as createMediaControllerView, applied to LimitPlayView.
	 */
	public static Object createLimitPlayView(Context context,UIControllerListener mListener,Boolean isLimitView) {
		Object mPreAdctr=null;
		try {
			Class<?> LimitPlayViewClass = Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.recommendController.LimitPlayView");
			Class<?>[] LimitPlayViewArgvType = { Class.forName("android.content.Context"),Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener"),Class.forName("java.lang.Boolean") };
			Constructor<?> LimitPlayViewCtor = LimitPlayViewClass.getConstructor(LimitPlayViewArgvType);
			Object[] LimitPlayViewArgv = {context,mListener,isLimitView};
			mPreAdctr = (Object) LimitPlayViewCtor.newInstance(LimitPlayViewArgv);
		} catch (Throwable e) {
			LogUtil.printTag("", 0, 20,"MediaPlayerMgr", e.toString());
		}
		return mPreAdctr;
	}
	
	/**
	 * Uses a single (Context) constructor; unlike the other factories, any failure here returns
	 * null with nothing logged.
	 */
	public static Object createLoading(Context context) {
		Object mObject=null;
		try {
			Class<?> LoadingClass = Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.playerController.Loading");
			Class<?>[] LoadingArgvType = { Class.forName("android.content.Context"),};
			Constructor<?> LoadingCtor = LoadingClass.getConstructor(LoadingArgvType);
			Object[] LoadingArgv = {context};
			mObject = (Object) LoadingCtor.newInstance(LoadingArgv);
		} catch (Throwable e) {
		}
		return mObject;
	}
	
}
