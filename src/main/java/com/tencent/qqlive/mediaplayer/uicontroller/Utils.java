/*
 * Provides static helpers for the player UI. They load images from asset subfolders as drawables,
 * treating nine-patch files specially and optionally scaling. They read the screen orientation and
 * cache display metrics once in static fields. They launch another app through a built view URI or
 * by package name. They also set object fields by reflection, searching up the class chain.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class Utils {

	/**
	 * Each constant selects an asset subfolder through getDirectory.
	 */
	public static   enum DIRECTORY{
		COMMON,
		CONTROLLERBASE,
		RECOMMOND,		
		DLNA,
	}
	
	private static final String COMMON="Common/";
	private static final String CONTROLLERBASE="ControllerBase/";
	private static final String RECOMMEND="Recommend/";
	private static final String DLNA="Dlna/";
	
    public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_LADNSCAPE=6;
	
	public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_PORTRAIT=4;
    
	/**
	 * Maps a constant to its folder prefix, e.g. RECOMMOND gives "Recommend/"; null gives "", so
	 * the file is read from the asset root.
	 */
	public static String getDirectory(DIRECTORY mDirectory){	
		return mDirectory==DIRECTORY.COMMON?COMMON:mDirectory==DIRECTORY.CONTROLLERBASE?CONTROLLERBASE:
			mDirectory==DIRECTORY.RECOMMOND?RECOMMEND:mDirectory==DIRECTORY.DLNA?DLNA:"";
	}
	
	@SuppressWarnings("deprecation")
	public static Drawable DRAWABLEFROMASSETS(String filename,DIRECTORY mDirectory,Context mContext,float scale){
		
		if(mContext==null||TextUtils.isEmpty(filename))
			return null;
		Bitmap mTemp=null;
		try {
			mTemp=BitmapFactory.decodeStream(mContext.getAssets().open(getDirectory(mDirectory)+filename));
			// indexOf greater than 0 requires text before ".9.png", so a name that is exactly
			// ".9.png" is not treated as nine-patch.
			if(mTemp!=null&&(filename.indexOf(".9.png")>0||filename.indexOf(".9.PNG")>0)){
				byte[] chunk;
			    Rect padding = new Rect();
			    chunk=mTemp.getNinePatchChunk();
				// A valid chunk returns a NinePatchDrawable without scaling; a ".9.png" without a
				// valid chunk falls through to the scaling step.
				if (NinePatch.isNinePatchChunk(chunk)) {
					NinePatchDrawable np = new NinePatchDrawable(mContext.getResources(),mTemp, chunk, padding, null);
				    return np;
				} 
			}
			if(scale!=1&&mTemp!=null){
				// Sizes are truncated, e.g. a 201x101 bitmap at scale 1.5 becomes 301x151.
				int h=(int) (mTemp.getHeight()*scale);
				int w=(int) (mTemp.getWidth()*scale);
				Bitmap mTempScale=Bitmap.createScaledBitmap(mTemp, w, h,true);
				// createScaledBitmap can return the same instance when the size is unchanged, so
				// recycling it then would destroy the result.
				if(mTempScale!=mTemp)
					mTemp.recycle();
				mTemp=mTempScale;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		
			e.printStackTrace();
		}
		
		return mTemp!=null?new BitmapDrawable(mContext.getResources(),mTemp):null;
		
	}

	/**
	 * Compares the default display's width and height: equal gives SQUARE, e.g. 1080x1920 gives
	 * PORTRAIT, and 1920x1080 gives LANDSCAPE.
	 */
	public static int getScreenOrientation(Context mContext){
		int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		Display display = wm.getDefaultDisplay();
		if (display.getWidth() == display.getHeight())
			screenOrientation = Configuration.ORIENTATION_SQUARE;
		else
		if (display.getWidth() < display.getHeight())
			screenOrientation = Configuration.ORIENTATION_PORTRAIT;
		else
			screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
		return screenOrientation;
	}
	
	/**
	 * The openUrl and packName arguments are overwritten before use. The URL is rebuilt from the
	 * fixed base plus confid, cover_id, v and video_id, in HashMap iteration order.
	 */
	public static boolean openApp(String openUrl ,String packName,Context mContext,String mVid,String mcid){
		    
		    boolean flg = true;
		    HashMap<String, String> map = new HashMap<String, String>();
		    map.put("confid", AppKeyManager.getConfigId());
		     
		    map.put("cover_id", mcid);
		    map.put("v", mVid);
		    map.put("video_id", mVid);
		   
		    
		    String pingBackUrl="tenvideo2://?action=7&vip=0&drm=0";
		    Uri.Builder builder = Uri.parse(pingBackUrl).buildUpon();
		    for (String key : map.keySet()) {
		    	builder.appendQueryParameter(key, map.get(key));
		    }
		    openUrl=builder.toString();
		    packName="com.tencent.qqlive";
			if(openUrl != null && openUrl.length() > 0){
				Uri uri = Uri.parse(openUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK is needed because the context may not be an Activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try{
				  mContext.startActivity(it);
				}catch(Exception e){
					flg=false;
				} 
 			}else if(packName != null && packName.length() > 0){	
				openLocalAPP(packName, mContext);
			}
			return flg;
	}	 
	
	//按报名打开本地赢用
	public static boolean openLocalAPP(String packageName,Context mContext) {
			boolean flg = false;
			// When the package has no launch intent, falls back to an intent whose action is the
			// package name, with the default category.
			Intent LaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
	        if (LaunchIntent == null) {// Not found // can't be launched
	        	LaunchIntent = new Intent(packageName);
	        	LaunchIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        }
	        try{
	        	LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	            mContext.startActivity(LaunchIntent);
	            flg = true;
	        }catch(Exception e){
				// On failure a short toast is shown and false is returned.
				Toast.makeText(mContext, "启动失败", Toast.LENGTH_SHORT).show();
			}
			return flg;
	}
	public static int sWidth=0;
	public static int sHeight=0;
	public static float sDensity;
	public static float sDpi;
	public static float sXDpi;
	public static float syDpi;
	private static boolean isInit=false;
	/**
	 * Runs once per process: later calls are ignored even with another context, so the cached
	 * values do not follow rotation.
	 */
	public   static void initParams(Context context) {
		if(context==null||isInit)
			return;
		isInit=true;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 宽高
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Stored by shorter and longer side regardless of orientation, e.g. 1920x1080 gives sWidth
		// 1080 and sHeight 1920.
		sWidth = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);
		sHeight = Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
		// 密度
		sDensity = (float) Math.round(outMetrics.density * 100) / 100;
		sDpi = (float) outMetrics.densityDpi;

		sXDpi = outMetrics.xdpi;
		syDpi = outMetrics.ydpi;
	}
	 /**
	  * Throws IllegalArgumentException when no class in the chain declares the field; an
	  * IllegalAccessException from set is silently ignored.
	  */
	 public static void setFieldValue(Object object, String fieldName, Object value){
	        Field field = getDeclaredField(object, fieldName);
	        if (field == null)
	            throw new IllegalArgumentException("Could not find field [" + fieldName + "] on target [" + object + "]");
	        makeAccessible(field);
	        try
	        {
	            field.set(object, value);
	        }
	        catch (IllegalAccessException illegalaccessexception)
	        {
	        }
	    }
	protected static Field getDeclaredField(Object object, String fieldName)
    {
        return ((getDeclaredField(object.getClass(), fieldName)));
    }
	  /**
	   * Walks from the given class up to, but not including, Object, returning the first match, so
	   * a subclass field shadows one of the same name above it; returns null if none matches.
	   */
	  protected static Field getDeclaredField(Class clazz, String fieldName){
	     Class superClass = clazz;
	        Field declaredField;
	        try
	        {
	            while (superClass != Object.class) 
	            {
	                try
	                {
	                    Field field = superClass.getDeclaredField(fieldName);
	                    declaredField = field;
	                    return declaredField;
	                }
	                catch (NoSuchFieldException e)
	                {
	                    superClass = superClass.getSuperclass();
	                }
	            }
	        }
	        finally { }
	        declaredField = null;
	        return declaredField;
	    
	    }
	    protected static void makeAccessible(Field field)
	    {
	        // Forces access when either the field or its declaring class is not public, e.g. any
	        // private field.
	        if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers()))
	            field.setAccessible(true);
	    }
}
