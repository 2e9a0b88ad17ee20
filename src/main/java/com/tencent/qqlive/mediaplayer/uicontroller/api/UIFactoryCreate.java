/*
 * Builds the UI controller by loading UIController by name and calling its public (Context)
 * constructor through reflection. It returns null when UIconfig.mScheme is NONE_STYLE. It also
 * returns null, after logging, if loading, constructing or casting throws.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.lang.reflect.Constructor;

public class UIFactoryCreate {
		
	public static IUIController createMediaController(Context context) {
		IUIController mUIController=null;
		try {
			if(UIconfig.mScheme==UIconfig.SCHEME.NONE_STYLE){
				mUIController = null;
			}else{
				// Loading by name means a missing class surfaces as a caught Throwable instead of
				// a link error, so callers must null-check the result.
				Class<?> PreAdClass = Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.UIController");
				Class<?>[] pType = { Class.forName("android.content.Context"), };
				Constructor<?> ctor = PreAdClass.getConstructor(pType);
				Object[] obj = {context};
				mUIController = (IUIController) ctor.newInstance(obj);
			}
		} catch (Throwable e) {
			LogUtil.e("MediaPlayerMgr", e);
		}
		
		return mUIController;
	}
}
