/*
 * Builds the player's ad components by reflection, so each implementation is found by class name
 * at run time. Each Create method loads one implementation class and finds its public constructor
 * taking (Context, IVideoViewBase, Object). It calls that constructor with the given arguments and
 * casts the result to the matching interface. Any Throwable along the way is logged and the method
 * returns null, so callers must check the result. initAdSdk separately hands the configured ad
 * channel id to the ad SDK's configuration singleton.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class VideoAdFactory {

	private static String TAG = "MediaPlayerMgr";
	
	public static IVideoPreAdBase CreateVideoPreAdBase(Context context, IVideoViewBase dispView, Object adServiceHandler){
		IVideoPreAdBase adBase = null;
		
		try {
			Class<?> classVideoPreAdImpl = Class.forName("com.tencent.qqlive.mediaplayer.videoad.VideoPreAdImpl");
			
			// These types must match the public constructor exactly, since getConstructor does not
			// match on subtypes.
			Class<?>[] pType = {Class.forName("android.content.Context"), 									Class.forName("com.tencent.qqlive.mediaplayer.view.IVideoViewBase"), 									Class.forName("java.lang.Object")};
			Constructor<?> st = classVideoPreAdImpl.getConstructor(pType);
			
			Object[] obj = {context, dispView, adServiceHandler};
			adBase = (IVideoPreAdBase) st.newInstance(obj);
		} catch(Throwable throwable) {
			LogUtil.printTag("", 0, 10, TAG, "CreateVideoPreAdBase failed, " + throwable.toString());
		}
	
		return adBase;
	}
	
	public static IVideoMidAdBase CreateVideoMidAdBase(Context context, IVideoViewBase dispView, Object adServiceHandler){
		IVideoMidAdBase midAdBase = null;
		
		try {
			// Same reflective construction as CreateVideoPreAdBase, for VideoMidAdImpl.
			Class<?> classVideoMidAdImpl = Class.forName("com.tencent.qqlive.mediaplayer.videoad.VideoMidAdImpl");
			
			Class<?>[] pType = {Class.forName("android.content.Context"), 									Class.forName("com.tencent.qqlive.mediaplayer.view.IVideoViewBase"), 									Class.forName("java.lang.Object")};
			Constructor<?> st = classVideoMidAdImpl.getConstructor(pType);
			
			Object[] obj = {context, dispView, adServiceHandler};
			midAdBase = (IVideoMidAdBase) st.newInstance(obj);
		} catch(Throwable throwable) {
			LogUtil.printTag("", 0, 10, TAG, "CreateVideoMidAdBase failed, " + throwable.toString());
		}
	
		return midAdBase;
	}
	
	public static IIvbAdBase CreateVideoIvbAdBase(Context context, IVideoViewBase dispView, Object adServiceHandler){
		IIvbAdBase midAdBase = null;
		
		try {
			// Same reflective construction as CreateVideoPreAdBase, for VideoIvbAdImpl.
			Class<?> classVideoIvbAdImpl = Class.forName("com.tencent.qqlive.mediaplayer.videoad.VideoIvbAdImpl");
			
			Class<?>[] pType = {Class.forName("android.content.Context"), 									Class.forName("com.tencent.qqlive.mediaplayer.view.IVideoViewBase"), 									Class.forName("java.lang.Object")};
			Constructor<?> st = classVideoIvbAdImpl.getConstructor(pType);
			
			Object[] obj = {context, dispView, adServiceHandler};
			midAdBase = (IIvbAdBase) st.newInstance(obj);
		} catch(Throwable throwable) {
			LogUtil.printTag("", 0, 10, TAG, "CreateVideoIvbAdBase failed, " + throwable.toString());
		}
	
		return midAdBase;		
	}
	
	public static IVideoPauseAdBase CreateVideoPauseAdBase(Context context, IVideoViewBase dispView, Object adServiceHandler){
		IVideoPauseAdBase pauseAdBase = null;
		
		try {
			// Same reflective construction as CreateVideoPreAdBase, for VideoPauseAdImpl.
			Class<?> classVideoPauseAdImpl = Class.forName("com.tencent.qqlive.mediaplayer.videoad.VideoPauseAdImpl");
			
			Class<?>[] pType = {Class.forName("android.content.Context"), 									Class.forName("com.tencent.qqlive.mediaplayer.view.IVideoViewBase"), 									Class.forName("java.lang.Object")};
			Constructor<?> st = classVideoPauseAdImpl.getConstructor(pType);
			
			Object[] obj = {context, dispView, adServiceHandler};
			pauseAdBase = (IVideoPauseAdBase) st.newInstance(obj);
			
		} catch(Throwable throwable) {
			LogUtil.printTag("", 0, 10, TAG, "CreateVideoPauseAdBase failed, " + throwable.toString());
		}
		
		return pauseAdBase;
	}
	
	
	public static IVideoPostrollAdBase CreateVideoPostrollAdBase(Context context, IVideoViewBase dispView, Object adServiceHandler){
		IVideoPostrollAdBase postrollAdBase = null;
		
		try {
			// Same reflective construction as CreateVideoPreAdBase, for VideoPostrollAdImpl.
			Class<?> classVideoPostrollAdImpl = Class.forName("com.tencent.qqlive.mediaplayer.videoad.VideoPostrollAdImpl");
			
			Class<?>[] pType = {Class.forName("android.content.Context"), 									Class.forName("com.tencent.qqlive.mediaplayer.view.IVideoViewBase"), 									Class.forName("java.lang.Object")};
			Constructor<?> st = classVideoPostrollAdImpl.getConstructor(pType);
			
			Object[] obj = {context, dispView, adServiceHandler};
			postrollAdBase = (IVideoPostrollAdBase) st.newInstance(obj);
			
		} catch(Throwable throwable) {
			LogUtil.printTag("", 0, 10, TAG, "CreateVideoPostrollAdBase failed, " + throwable.toString());
		}
		
		return postrollAdBase;
	}
	public static void initAdSdk() {
		try {
			// Does nothing unless a non-empty ad channel id is configured and
			// PlayerStrategy.IS_USE_AD is set.
			if( !TextUtils.isEmpty( PlayerStrategy.getAdChId() ) && PlayerStrategy.IS_USE_AD){
				Class<?> classAppAdConfig = Class.forName("com.tencent.ads.service.AppAdConfig");
				
				Method methodGetInstance = classAppAdConfig.getMethod("getInstance");
				// getInstance is static, so it is invoked with a null target.
				Object objAppAdConfig = methodGetInstance.invoke(null);
				
				Class<?>[] classParTypes = {Class.forName("java.lang.String")};
				Method methodSetChid = classAppAdConfig.getMethod("setChid", classParTypes);
				// Any failure here, including an absent SDK class, is logged and swallowed,
				// leaving the channel id unset.
				methodSetChid.invoke(objAppAdConfig, PlayerStrategy.getAdChId());
			}
		}catch(Throwable throwable) {
			LogUtil.printTag("", 0, 10, TAG, "initAdSdk: " + throwable.toString());
		}
	}
}
