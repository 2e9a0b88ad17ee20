/*
 * Holds the static, process-wide state of the download layer and performs its one-time setup. init
 * records the user id and context. initDowload then loads the stored proxy and download configs,
 * seeding a default download config if none exists, and passes them to FacadeFactory. It next
 * binds the auto facade's handler to a looper and registers device and user data through
 * getLocalInit before marking itself initialized. setServerConfig separately stores the
 * httpproxy_config section of a server JSON and hands the full string to the component manager.
 */
package com.tencent.httpproxy.api;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.httpproxy.FacadeFactory;
import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pi.android.FileSystem;

public class DownloadConfig
{
    private static final String TAG = "";
    /**
     * Set only at the end of a successful initDowload, and read through IsInit.
     */
    private static boolean isInit = false;
    /**
     * Read when initDowload builds the user data, so init must be called before initDowload for
     * this value to be sent.
     */
    public static String UIN = "";
    private static Context mContext = null;
    private static Thread thread;
    private static HandlerThread handlerThread = null;

    /**
     * Only stores the two values and does not initialize anything. Calling it after initDowload
     * has succeeded does not change data already sent.
     */
    public static void init(Context mContext, String UIN)
    {
        DownloadConfig.UIN = UIN;
        DownloadConfig.mContext = mContext;
    }
    
    /**
     * Succeeds at most once. If no context can be obtained it returns without setting isInit, so a
     * later call retries the whole sequence.
     */
    public static synchronized void initDowload() {
		if (!isInit ) {
	    	if (mContext == null) {
	    		mContext = TencentVideo.getApplicationContext();
	    	}
	    	if (mContext != null) {
	    		File cacheDir = FileSystem.getProperCacheDirectory(mContext, "download");
	    		File datDir = FileSystem.getInternalDirectory(mContext, "download");
	    		
	    		String strServerConfig = ConfigStorage.getDownProxyConfig(mContext);
				String downConfig = ConfigStorage.getDownloadConfig(mContext);
				// A missing or blank download config is replaced by a default with both flags at
				// zero. It is then read back from storage, so the value passed on is what storage
				// actually holds.
				if(downConfig == null || "".equals(downConfig.trim()))
				{
					String noneP2MTV = "{\"force_none_p2p\":0,\"use_new_p2p\":0}";
					ConfigStorage.setDownloadConfig(mContext,noneP2MTV)		;
					downConfig = ConfigStorage.getDownloadConfig(mContext);
				}
				LogUtil.printTag(null, 434, 30, TAG, "download-->QQLiveDownloader::initDownloadDir()" + cacheDir + datDir+strServerConfig);
				FacadeFactory.setServerConfig(strServerConfig,downConfig, mContext);
				  //start a thread for the handler
		        if (handlerThread == null) {
		            // The handler thread is created once and kept in a static field. A retried
		            // initialization reuses it instead of starting another.
		            handlerThread = new HandlerThread("DownloadFacadeHandlerThread");
		            handlerThread.setPriority(HandlerThread.NORM_PRIORITY);
		            handlerThread.start();
		        }

		        if (handlerThread != null) {
		            // getLooper blocks until the thread's looper is ready and returns null only if
		            // the thread is not alive. In that case the main looper, then the caller's
		            // looper, are tried. If none exists the handler stays unset, but
		            // initialization still continues.
		            Looper looper = handlerThread.getLooper();
		            if (looper != null) {
		        		FacadeFactory.getAutoFacade().initHandler(looper);
		            } else {
		                Looper mainLooper = Looper.getMainLooper();
		                if (mainLooper != null) {
			        		FacadeFactory.getAutoFacade().initHandler(mainLooper);
		                } else {
		                    Looper myLooper = Looper.myLooper();
		                    if (myLooper != null) {
				        		FacadeFactory.getAutoFacade().initHandler(myLooper);
		                    } else {
		                        LogUtil.printTag("DownloadConfig", 0, 10, TAG, "Download init, handler is not init");
		                    }
		                }
		            }
		        }
		        
		        
		        
		        
				if (mContext == null) {
		            mContext = TencentVideo.getApplicationContext();
		        }
		        if (mContext != null) {
		            // Null directories are passed on as null paths. isInit is set only after
		            // getLocalInit returns, so an exception there leaves it false.
		            getLocalInit(cacheDir == null ? null : cacheDir.getAbsolutePath(), datDir == null ? null : datDir.getAbsolutePath(), strServerConfig, UIN, mContext);
					isInit = true;
		    	}
	    	}
		    
		}

	}
    public static boolean IsInit()
    {
        return isInit;
    }

	
	/**
	 * Acts only when the JSON has an "httpproxy_config" key. The stored copy contains just that
	 * key, while the component manager gets the whole string. The component manager is skipped
	 * when FactoryManager returns null, which happens while the SDK is unauthorized. Malformed
	 * JSON is logged and otherwise ignored.
	 */
	public static void setServerConfig(String configStr,Context ctx) {
		try {

			JSONObject obj = new JSONObject(configStr);

			if (obj.has("httpproxy_config")) {
				String[] names = new String[1];
				names[0] = "httpproxy_config";

				
				JSONObject newobj = new JSONObject(obj,names);
				
				
				ConfigStorage.setDownProxyConfig(ctx, newobj.toString());
				
				IComponentManager componentManager = FactoryManager.getComponentManager();
				if (componentManager != null) {
					componentManager.setServerConfig(configStr,null, ctx);
				}
			} // if
			

		} catch (JSONException e) {

			 LogUtil.printTag(null, 0, 10, TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The filters parameter receives the stored proxy config string. Entries tagged 1 all hold
	 * integers converted to text, and entries tagged 0 hold text values.
	 */
	private static void getLocalInit (String appcacheDir, String datDir, String filters, String uin, Context ctx)
	{
		LogUtil.printTag("PlayerApplication.java", 68, 50, "", "InitChannelInfo.");
		
		ArrayList<UserDataClass> userdata = new ArrayList<UserDataClass>();
		
		UserDataClass tmpData = new UserDataClass(0, "QQ", uin);
		userdata.add(tmpData);
		
		Configuration opt = ctx.getResources().getConfiguration();
		tmpData = new UserDataClass(1, "MNC", Integer.toString(opt.mnc));
		userdata.add(tmpData);
		
		tmpData = new UserDataClass(1, "MCC", Integer.toString(opt.mcc));
		userdata.add(tmpData);
		

		tmpData = new UserDataClass(0, "platform", PlayerStrategy.getPlatform());
		userdata.add(tmpData);
		

		tmpData = new UserDataClass(0, "sdtfrom_online", PlayerStrategy.getSdtfrom());
		userdata.add(tmpData);

		String AppKey = PlayerStrategy.getAppKey();
		tmpData = new UserDataClass(0, "app_private_key", AppKey);
		userdata.add(tmpData);
	
        String device_id = Settings.System.getString(ctx.getContentResolver(), "android_id");		
		tmpData = new UserDataClass(0, "device_id", device_id);
		userdata.add(tmpData);
		

		tmpData = new UserDataClass(0, "os_version", Build.VERSION.RELEASE);
		userdata.add(tmpData);				

		tmpData = new UserDataClass(0, "app_version_name", VcSystemInfo.getAppVersionName(ctx));
		userdata.add(tmpData);	

		tmpData = new UserDataClass(1, "app_version_code",Integer.toString(VcSystemInfo.getAppVersionCode(ctx, ctx.getPackageName())));
		userdata.add(tmpData);
		
		tmpData = new UserDataClass(1, "network_type",Integer.toString(VcSystemInfo.getNetWorkType(ctx)));
		userdata.add(tmpData);		

		tmpData = new UserDataClass(0, "mac", VcSystemInfo.getDeviceMacAddr(ctx));
		userdata.add(tmpData);
		
		tmpData = new UserDataClass(0, "device_model", Build.MODEL);
		userdata.add(tmpData);		
		
		tmpData = new UserDataClass(1, "ckey_version", String.valueOf(MediaPlayerConfig.PlayerConfig.encrypt_ver));
		userdata.add(tmpData);		
		 WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	     WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	     tmpData = new UserDataClass(0, "SSID", wifiInfo.getSSID());
		 userdata.add(tmpData);	
		 tmpData = new UserDataClass(0, "BSSID", wifiInfo.getBSSID());
		 userdata.add(tmpData);	
		
		 
		// A positive configured device level is used as is. Otherwise the measured level is used;
		// for example, vod_device_level 0 falls back to VcSystemInfo.getPlayerLevel().
		int player_capacity = MediaPlayerConfig.PlayerConfig.vod_device_level;
		if (player_capacity <= 0)
			player_capacity = VcSystemInfo.getPlayerLevel();
		// The facade's init receives the main list first. The capacity level follows afterwards in
		// a separate setUserData call.
		FacadeFactory.getAutoFacade().init(appcacheDir, datDir, filters, userdata);
		
		 ArrayList<UserDataClass> extInfoList = new ArrayList<UserDataClass>();
		 extInfoList.add(new UserDataClass(1, "play_capacity_level", Integer.toString(player_capacity)));

		 FacadeFactory.getAutoFacade().setUserData(extInfoList);
	}
	
}
