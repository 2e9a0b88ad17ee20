/*
 * Chooses and hands out download facades backed by two optional native proxy libraries, p2p and
 * nonp2p. At class load the static block loads each library and keeps it only if its facade's
 * version number meets a minimum. The resulting flags gate the selection and lookup methods. Each
 * facade and helper is reached by reflection on a static method of a class in the library package,
 * so nothing here links to those classes at compile time. setServerConfig fills the preference
 * state and id lists that selectType reads, and selectType records the chosen type that
 * getCurrentVersion and getCurrentPlayURL later query.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.httpproxy.api.IGetvinfoCGI;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeFactory {
	private static final String TAG = "FacadeFactory.java";
	
    /**
     * Type codes accepted by the lookup methods. getFacade only resolves P2P and NONP2P, so
     * JAVA_DW_LIB, DRM_PROXY and ALL yield null there, and DEFAULT equals NONP2P.
     */
    public final static int P2P = 1;
    public final static int NONP2P = 2;
    public final static int JAVA_DW_LIB = 3;
    public final static int DRM_PROXY = 4;             // drm播放
    public final static int DEFAULT = 2;
    public final static int ALL = 5;
    
    
    private static int mCurrentBatteryLevel;

    /**
     * Set by the static block: true only when the library loaded and, if its facade could be
     * obtained, its version passed the minimum.
     */
    private static boolean mbP2PProxyExist = false;
    private static boolean mbNonP2PProxyExist = false;
    
    public static boolean mbP2PTest = false;
    
    private static IDownloadFacade mAutoFacade;
    
    
    
    /**
     * Last type chosen by selectType or set directly; getCurrentVersion, getCurrentPlayURL and
     * getMPreferP2P read it. Starts as NONP2P.
     */
    private static int mCurrentSelectType = FacadeFactory.DEFAULT;

    /**
     * When non-zero and p2p is loaded, selectType picks P2P for any non-null vid that got past its
     * earlier checks; set from prefer_p2p or by setPreferP2P.
     */
    private static int mPreferP2P = 0;                        // 是否优先启动p2pproxy
    /**
     * The value 1 makes selectOfflineType try P2P first; any other value puts nonp2p first.
     */
    private static int mOfflineUseP2P = 0;                // 是否离线下载使用p2p
    private static int forceNoneP2P = 0;
    private static int useNewP2P = 0;
    private static int ckeyVer = 0;                     // 当前ckey的版本号
    
    /**
     * Cid and vid lists from the server config that force P2P in selectType; each setServerConfig
     * call with a non-null config clears and refills them, keeping duplicates.
     */
    private static ArrayList<String> mP2PVideos = new ArrayList<String>();
    private static ArrayList<String> mP2PCids = new ArrayList<String>();
    
    /**
     * The static block sits below these initializers in the class, so these minimums are already
     * set when it compares the last version component against them.
     */
    private static int nonp2pVerMin = 28;                // 要求nonp2p proxy库的最低版本号
    private static int p2pVerMin = 110;                    // 要求p2p proxy库的最低版本号
    
    public static boolean isP2PExist(){
    	return mbP2PProxyExist;
    }
    public static boolean isNonP2PExist(){
    	return mbNonP2PProxyExist;
    }
    
    /**
     * Applies the server JSON and, when strLocalStorage is non-null, takes force_none_p2p and
     * use_new_p2p from that local JSON instead of the server's; a null strServerConfig changes
     * nothing.
     */
    public static synchronized void setServerConfig(String strServerConfig, String strLocalStorage,Context context){
    	if(strLocalStorage==null){
    		LogUtil.printTag(null, 54, 30,
        			TAG, "QQLiveDownloader getInstance------m下发配置");
    	}else{
    		LogUtil.printTag(null, 57, 30,
        			TAG, "QQLiveDownloader getInstance------本体存储");
    	}
    	LogUtil.printTag(null, 61, 30, TAG, 
    			"QQLiveDownloader getInstance------serverConfig"+strServerConfig);
		if(strServerConfig != null) {
	    	try {

	    		// Reset before parsing, so malformed JSON leaves prefer and offline at 0 and both
	    		// lists empty, while ckeyVer, forceNoneP2P and useNewP2P keep their earlier
	    		// values.
	    		mPreferP2P = 0;
	    		mOfflineUseP2P = 0;
	    		mP2PVideos.clear();
	    		mP2PCids.clear();
    			JSONObject jsonConfig = new JSONObject(strServerConfig);
    			JSONObject httpproxy_config = jsonConfig.optJSONObject("httpproxy_config");
    			JSONObject localConfig = null;
    			if(strLocalStorage!=null){
    				// Parsed before httpproxy_config is checked, so malformed local JSON aborts
    				// the whole update through the catch below.
    				localConfig = new JSONObject(strLocalStorage);
    			}
    			if(httpproxy_config != null){
    				ckeyVer = httpproxy_config.optInt("ckey_version");
    				mPreferP2P = httpproxy_config.optInt("prefer_p2p");
    				mOfflineUseP2P = httpproxy_config.optInt("offline_use_p2p");
    				if(strLocalStorage!=null){
    					forceNoneP2P = localConfig.optInt("force_none_p2p");
    					useNewP2P = localConfig.optInt("use_new_p2p");
    					LogUtil.printTag(TAG, 102, 30, TAG,"无法服务器下发配置，获取本地配置：forceNoneP2P="+forceNoneP2P+",useNewP2P="+useNewP2P);
    				}else{
    					forceNoneP2P = httpproxy_config.optInt("force_none_p2p");
    	    			useNewP2P = httpproxy_config.optInt("use_new_p2p");
    	    			LogUtil.printTag(TAG, 107, 30, TAG,"获取服务器下发配置：forceNoneP2P="+forceNoneP2P+",useNewP2P="+useNewP2P);
    				}
    				
    				String oldStorageConfig = null;
					if(context!=null){
						oldStorageConfig = ConfigStorage.getDownloadConfig(context);
	    			}
					// Reconciles the new flags with the config stored on the device; without a
					// context or a stored config, offline_use_p2p from the server stands.
					if(context!=null&&oldStorageConfig!=null){
						JSONObject jsonOldService = new JSONObject(oldStorageConfig);
						int oldForce = jsonOldService.optInt("force_none_p2p");
						int oldNew = jsonOldService.optInt("use_new_p2p");
						LogUtil.printTag(TAG, 116, 30, TAG,"获取本地配置进行比较：force="+oldForce+",useNew="+oldNew);
						// A stored force flag of 1 disables offline P2P and is written back
						// unchanged; since this method only ever stores force_none_p2p as 1, once
						// set it keeps offline P2P off on every later call.
						if(oldForce==1){
							mOfflineUseP2P = 0; // 停用
						}else{ //旧的策略
							// Decision table. Stored use_new_p2p=1 with new force=0 and useNew 0
							// or 1 gives 1. New force=1 gives 0 and stores force=1. Stored 0 with
							// force=0 and useNew=1 gives 1 and stores use_new_p2p=1. Anything
							// else, such as all zeros, gives 0.
							if(oldNew==1&&(forceNoneP2P==0&&useNewP2P==0)){
								mOfflineUseP2P = 1; // 使用
							}else if(oldNew==1&&(forceNoneP2P==0&&useNewP2P==1)){
								mOfflineUseP2P = 1; // 使用
							}else if(oldNew==1&&forceNoneP2P==1){
								mOfflineUseP2P = 0; // 停用
								jsonOldService.remove("force_none_p2p");
								jsonOldService.put("force_none_p2p", 1);
							}else if(oldNew==0&&forceNoneP2P==1){
								mOfflineUseP2P = 0; // 停用
								jsonOldService.remove("force_none_p2p");
								jsonOldService.put("force_none_p2p", 1);
							}else if(oldNew==0&&forceNoneP2P==0&&useNewP2P==1){
								mOfflineUseP2P = 1; 
								jsonOldService.remove("use_new_p2p");
								jsonOldService.put("use_new_p2p", 1);
							}else{
								mOfflineUseP2P = 0; // 停用
							}
						}
						LogUtil.printTag(TAG, 151, 30, TAG,"变更后的配置信息："+jsonOldService.toString());
						// Writes the stored config back even when no branch changed it.
						ConfigStorage.setDownloadConfig(context, jsonOldService.toString());
					}
    				
    				JSONArray p2pVideos = httpproxy_config.optJSONArray("p2p_videos");
    				if(p2pVideos != null) {
    				    for(int i = 0;i < p2pVideos.length();i ++ ) {
    				    	String video = p2pVideos.optString(i);
    				        mP2PVideos.add(video);
    				    }
    				}
    				
    				JSONArray p2pCids = httpproxy_config.optJSONArray("p2p_cids");
    				if(p2pCids != null) {
    				    for(int i = 0;i < p2pCids.length();i ++ ) {
    				    	String cid = p2pCids.optString(i);
    				        mP2PCids.add(cid);
    				    }
    				}
    			}
				
	    	} catch(JSONException e) {
	    		LogUtil.printTag(null, 0, 10,
	        			TAG, e.getMessage());
	    	}
		}
    }

    /**
     * Resolves the library's singleton through its static instance() on every call, without
     * caching. An absent library, a reflection failure or a type other than P2P or NONP2P gives
     * null.
     */
    public static synchronized IDownloadFacade getFacade(int iType) {

        IDownloadFacade Instance = null;

        switch (iType) {
            case P2P: {
                if (mbP2PProxyExist) {
                    try {
                        Class p2pClas = Class
                                .forName("com.tencent.p2pproxy.DownloadFacade");
                        Method p2pMethod = p2pClas.getMethod("instance");
                        Instance = (IDownloadFacade) p2pMethod.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Instance = null;
                    }
                }
            }
            break;
            case NONP2P: {
                if (mbNonP2PProxyExist) {
                    try {
                        Class nonClas = Class
                                .forName("com.tencent.nonp2pproxy.DownloadFacade");
                        Method nonMethod = nonClas.getMethod("instance");
                        Instance = (IDownloadFacade) nonMethod.invoke(null);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Instance = null;
                    }
                }
            }
            break;
            default: {
            }
        }

        return Instance;
    }

    /**
     * With nonp2p present, the break inside the if stops the NONP2P case even when reflection
     * failed, leaving null. Only when nonp2p is absent does it fall through to p2p. Errors are
     * swallowed.
     */
    public static IGetvinfoCGI getvinfo(int iType) {
        IGetvinfoCGI cgi = null;
        switch (iType) {
            case NONP2P: {
                if (mbNonP2PProxyExist) {
                    try {
                        Class nonClas = Class
                                .forName("com.tencent.nonp2pproxy.GetvinfoCGI");
                        Method method = nonClas.getMethod("GetvinfoCGI");
                        cgi = (IGetvinfoCGI) method.invoke(null);
                    } catch (Exception e) {

                    }
                    break;
                }
            }
            // without the nonp2p proxy, falls through to the p2p proxy
            case P2P: {
                if (mbP2PProxyExist) {
                    try {
                        Class p2pClas = Class
                                .forName("com.tencent.p2pproxy.GetvinfoCGI");
                        Method method = p2pClas.getMethod("GetvinfoCGI");
                        cgi = (IGetvinfoCGI) method.invoke(null);
                    } catch (Exception e) {

                    }
                }
            }
            break;
            default: {
            }
        }

        return cgi;
    }

    /**
     * Unlike getvinfo there is no fallback between libraries: each type uses only its own library,
     * and null comes back when it is absent or reflection fails.
     */
    public static IRecordSwitchHelper createRecordSwitchHelper(int mode) {
        switch (mode) {
            case P2P: {
                if (mbP2PProxyExist) {
                    try {
                        Class p2pClas = Class
                                .forName("com.tencent.p2pproxy.RecordSwitchHelper");
                        Method method = p2pClas.getMethod("RecordSwitchHelper");
                        return (IRecordSwitchHelper) method.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            break;
            case NONP2P: {
                if (mbNonP2PProxyExist) {
                    try {
                        Class nonClas = Class
                                .forName("com.tencent.nonp2pproxy.RecordSwitchHelper");
                        Method nonMethod = nonClas
                                .getMethod("RecordSwitchHelper");

                        return (IRecordSwitchHelper) nonMethod.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            break;
        }
        return null;
    }

    /**
     * Without a usable proxy the id is "vid.format", e.g. "abc.mp4". Empty vid or format gives "".
     * The reflective call is static and passes vid and format as its two arguments.
     */
    public static String makeDownloadRecordId(int iType, String vid,
                                              String format) {
        String str = "";
        if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(format)) {
            str = vid + "." + format;
            switch (iType) {
                case NONP2P: {
                    // This branch returns whether the call succeeds or fails, so the fall-through
                    // to P2P happens only when nonp2p is absent.
                    if (mbNonP2PProxyExist) {
                        try {
                            Class nonClas = Class
                                    .forName("com.tencent.nonp2pproxy.DownloadRecord");
                            Method nonMethod = nonClas.getMethod("makeId", String.class, String.class);
                            str = (String) nonMethod.invoke(null, vid, format);
                            return str;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return str;
                        }
                    }
                }
                // without the nonp2p proxy, falls through to the p2p proxy
                case P2P: {
                    if (mbP2PProxyExist) {
                        try {
                            Class p2pClas = Class
                                    .forName("com.tencent.p2pproxy.DownloadRecord");
                            Method p2pMethod = p2pClas.getMethod("makeId", String.class, String.class);
                            str = (String) p2pMethod.invoke(null, vid, format);
                            return str;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure here returns null, whereas a nonp2p failure returns the
                            // vid.format default.
                            return null;
                        }
                    }
                }
                break;
                default: {
                }
            }
            // Reached when no proxy produced an id; str still holds vid.format.
            LogUtil.printTag("FacadeFactory.java", 399, 10, "FacadeFactory.java", String.format("default vid = %s, format = %s", vid, format));
        } else {
            LogUtil.printTag("FacadeFactory.java", 377, 10, "FacadeFactory.java", String.format("vid = %s, format = %s", vid, format));
        }

        return str;
    }

    /**
     * Sets the flag selectType reads and pushes event 17 in the true branch or 18 in the false
     * branch to the shared auto facade, creating it on first use.
     */
    public static synchronized void setPreferP2P(boolean bEnable) {
        if (bEnable) {
            mPreferP2P = 1;
            FacadeFactory.getAutoFacade().pushEvent(17);

        } else {
            mPreferP2P = 0;
            FacadeFactory.getAutoFacade().pushEvent(18);

        }
    }

    /**
     * Reports whether the last selection was P2P; it does not read mPreferP2P.
     */
    public static synchronized boolean getMPreferP2P() {
        return mCurrentSelectType == P2P;
    }

    public static synchronized void setCurrentSelectType(int iType) {
        mCurrentSelectType = iType;
    }

    public static synchronized int getCurrentSelectType() {
        return mCurrentSelectType;
    }

    /**
     * Resolves the facade twice through reflection and returns an empty string when the current
     * type has no facade, e.g. JAVA_DW_LIB.
     */
    public static synchronized String getCurrentVersion() {
        if (getFacade(mCurrentSelectType) != null)
            return getFacade(mCurrentSelectType).getVersion();
        else
            return "";
    }

    public static synchronized String getCurrentP2PProxyVersion() {
        if (getFacade(P2P) != null)
            return getFacade(P2P).getVersion();
        else
            return "";
    }

    /**
     * Order is P2P when offline P2P is on and loaded, then nonp2p, then p2p; with neither library
     * the JAVA_DW_LIB lookup returns null. Unlike selectType it leaves mCurrentSelectType
     * unchanged.
     */
    public static synchronized IDownloadFacade selectOfflineType() {
        if (mOfflineUseP2P==1 && mbP2PProxyExist) {
            return getFacade(P2P);
        } else if (mbNonP2PProxyExist) {
            return getFacade(NONP2P);
        } else if (mbP2PProxyExist) {
            return getFacade(P2P);
        } else {
            return getFacade(JAVA_DW_LIB);
        }
    }

    /**
     * Priority: a non-empty play URL with p2p, then a null or empty vid, then the prefer flag,
     * then the cid list, then the vid list, then nonp2p, p2p and JAVA_DW_LIB. Example: no URL, vid
     * "v1", prefer 0, p2p_videos holding "v1" and p2p loaded gives P2P.
     */
    public static synchronized IDownloadFacade selectType(String strCid,
                                                          String strVid, String strPlayUrl) {
        if (strPlayUrl != null && strPlayUrl.length() != 0 && mbP2PProxyExist) {
            mCurrentSelectType = P2P;
            return getFacade(P2P);
        }
        // A null vid picks NONP2P even without the nonp2p library, and getFacade then returns
        // null. An empty vid does so only when nonp2p is loaded; otherwise selection continues.
        if (strVid == null || (strVid.length() == 0 && mbNonP2PProxyExist)) {
            mCurrentSelectType = NONP2P;
            return getFacade(NONP2P);
        }
        if (mPreferP2P != 0 && mbP2PProxyExist) {
            mCurrentSelectType = P2P;
            return getFacade(P2P);
        }

        Iterator<String> iterator = mP2PCids.iterator();
        while (iterator.hasNext()) {
            String one = iterator.next();
            if (one.equals(strCid) && mbP2PProxyExist) {
                mCurrentSelectType = P2P;
                return getFacade(P2P);
            }
        }

        iterator = mP2PVideos.iterator();
        while (iterator.hasNext()) {
            String one = iterator.next();
            if (one.equals(strVid) && mbP2PProxyExist) {
                mCurrentSelectType = P2P;
                return getFacade(P2P);
            }
        }

        if (mbNonP2PProxyExist) {
            mCurrentSelectType = NONP2P;
            return getFacade(NONP2P);
        } else if (mbP2PProxyExist) {
            mCurrentSelectType = P2P;
            return getFacade(P2P);
        } else {
            // getFacade has no JAVA_DW_LIB case, so this returns null.
            mCurrentSelectType = JAVA_DW_LIB;
            return getFacade(JAVA_DW_LIB);
        }
    }

    /**
     * Lazily creates one AutoFacade shared by all callers; synchronized so concurrent first calls
     * create only one.
     */
    public static synchronized IDownloadFacade getAutoFacade() {
        if (mAutoFacade == null) {
            mAutoFacade = new AutoFacade();
        }
        return mAutoFacade;
    }

    public static int getCurrentBatteryLevel() {
        return mCurrentBatteryLevel;
    }

    public static void setCurrentBatteryLevel(int level) {
        mCurrentBatteryLevel = level;
    }

    public static int getCkeyVer() {
        return ckeyVer;
    }

    public static synchronized String getCurrentPlayURL() {
        if (getFacade(mCurrentSelectType) != null)
            return getFacade(mCurrentSelectType).getCurrentPlayCDNURL();
        else
            return "";
    }

    /**
     * Uses only the last dot-separated part, e.g. "1.0.120" gives 120. Null or blank gives 0, and
     * a non-numeric last part throws NumberFormatException.
     */
    private static int getVerNum(String version) {
        int iRet = 0;
        if (version != null && version.trim().length() != 0) {
            String[] verStrs = version.split("[.]");
            if (verStrs != null && verStrs.length > 0) {
                int temp = verStrs.length;
                iRet = Integer.parseInt(verStrs[temp - 1]);
            }
        }
        return iRet;
    }

    static {
        try {
            // Each library is handled in its own try, so a failure in one, including
            // NumberFormatException from getVerNum, marks only that library absent.
            mbNonP2PProxyExist = UpdateLibHelper.LoadLibrary("nonp2p",
                    "libnonp2pproxy.so");
            if (mbNonP2PProxyExist
                    && getFacade(NONP2P) != null) {
                int libVerNum = FacadeFactory
                        .getVerNum(FacadeFactory.getFacade(
                                NONP2P).getVersion());
                // Cleared and then set, so the flag ends true only when the version meets
                // nonp2pVerMin. If getFacade returns null the check is skipped and the load result
                // stands.
                mbNonP2PProxyExist = false;
                if (libVerNum >= nonp2pVerMin) {
                    mbNonP2PProxyExist = true;
                }
            }
        } catch (Throwable ex) {
            mbNonP2PProxyExist = false;
        }

        try {
            mbP2PProxyExist = UpdateLibHelper.LoadLibrary("p2p",
                    "libp2pproxy.so");

            if (mbP2PProxyExist && getFacade(P2P) != null) {
                int libVerNum = FacadeFactory
                        .getVerNum(FacadeFactory.getFacade(
                                P2P).getVersion());
                mbP2PProxyExist = false;
                if (libVerNum >= p2pVerMin) {
                    mbP2PProxyExist = true;
                }
            }
        } catch (Throwable ex) {
            mbP2PProxyExist = false;
        }
    }

	public static boolean isExistP2pOrNonp2pproxy() {
		return mbP2PProxyExist || mbNonP2PProxyExist;
	}
}
