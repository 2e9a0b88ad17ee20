package com.tencent.httpproxy.api;

import com.tencent.httpproxy.ComponentManager;
import com.tencent.httpproxy.DownloadManager;
import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.PlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

/**
 * Lazily made singletons for play, download and component managers.
 */
public class FactoryManager {
	public static final int PLAY = 101;   
	public static final int DOWNLOAD = 102;
 
    
	/**
	 * DEFAULT and NONP2P share the value 2.
	 */
	public final static int DEFAULT = 2;   //default value
	public final static int P2P = 1;   //use p2p
	
	public final static int JAVA_DW_LIB = 3;   //force use DW library
	public final static int DRM_PROXY = 4;
	public final static int ALL = 5;
	
	public final static int NONP2P = 2;   //not use p2p
	   

	private static  IPlayManager playManager = null;
	private static  IDownloadManager downloadMngr = null;
	private static IComponentManager componentManager = null;

	/* get the get vinfo interface**
	 * Params : 
	 * 				type = P2P, means p2p mode 
	 * 				type = NONP2P, means the non p2p mode  
	 * 				type = DEFAULT, means the mode is use by the IPlayManager 
	 * Return Value 
	 *              IGetvinfoCGI : the interface
	 *              **********************************************/
	public static IGetvinfoCGI getvinfo(int type){
		return FacadeFactory.getvinfo(type);
	}
	
	   /* get the play manager instance, created on first use */
	public static synchronized IPlayManager getPlayManager() {
		if(playManager == null) {
			// The proxy PlayManager is used only when the proxy is enabled in config and a proxy
			// module exists; else a URL-only facade is used.
			if (MediaPlayerConfig.PlayerConfig.use_proxy && FacadeFactory.isExistP2pOrNonp2pproxy()) {
				playManager = new PlayManager();
			} else { // 未启用代理或代理模块不存在
				playManager = DownloadFacadeOnlyGetUrl.instance();
			}
		}
		
		return playManager;
	}

	public static synchronized IDownloadManager getDownloadManager() {
		if (downloadMngr == null) {
			downloadMngr = new DownloadManager();
		} 
		return downloadMngr;
	}
	
	
	public static synchronized IComponentManager getComponentManager() {
		// Stays null while the SDK is unauthorized, and is retried on each call until it is
		// authorized.
		if (componentManager == null && TVK_SDKMgr.isAuthorized()) {
			componentManager = new ComponentManager();
		} 
		return componentManager;
	}
}
