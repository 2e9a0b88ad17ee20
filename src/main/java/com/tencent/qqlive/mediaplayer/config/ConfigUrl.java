/*
 * Holds the network endpoints the media player uses as public static fields that start from
 * private defaults. Several services have a primary field and a "_bk" field. parseHostConfig lets
 * a JSON object override them: it reads the "host_config" member and replaces only the fields
 * whose keys are present, so any endpoint not listed keeps its current value. Other code reads the
 * fields directly, so the values it sees depend on whether that call has already run. One key is
 * not stored here but is forwarded through reflection to an ad configuration class.
 */
package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 服务器地址配置
 */
public class ConfigUrl {
	
	  /**
	   * Used only to tag the log lines that parseHostConfig writes.
	   */
	  private static final String TAG = "MediaPlayerMgr";
	  private static final String FILE_NAME = "ConfigUrl.java";

	  /**
	   * Private defaults. The public fields below copy them when the class loads, and
	   * parseHostConfig changes only the public copies.
	   */
	  private static final String VINFO_SERVER = "http://primary.vodhost.example/getvinfo";
	  private static final String VKEY_SERVER = "http://primary.vodhost.example/getvkey";
	  private static final String CHECK_TIEM_SERVER = "http://primary.vodhost.example/checktime";
	  private static final String VINFO_BK_SERVER = "http://backup.vodhost.example/getvinfo";
	  private static final String VKEY_BK_SERVER = "http://backup.vodhost.example/getvkey";
	  private static final String CHECK_TIEM_BK_SERVER = "http://backup.vodhost.example/checktime";

	  private static final String OPEN_VINFO_SERVER = "https://openapi.platform.example/v3/video/get_v_info";
	  private static final String OPEN_VKEY_SERVER = "https://openapi.platform.example/v3/video/get_v_key";

	  // 加载广告策略配置
	  private static final String DEFAULT_AD_CONFIG_SERVER = "http://cgi.mediasvc.example/commdatav2";
	  
	  // 加载SDK配置
	  private static final String DEFAULT_SDK_CONFIG_SERVER = "http://sdkcfg.mediasvc.example/getmfomat";
	  
	  // edu服务器
	  private static final String MasterGetInfoServerEdu = "http://edu.mediasvc.example/edugetvinfo";
	  private static final String MasterGetVkeyServerEdu = "http://edu.mediasvc.example/edugetvkey";
	  private static final String ReserveGetInfoServerEdu = "http://edu.mediasvc.example/edugetvinfo";
	  private static final String ReserverGetVkeyServerEdu = "http://edu.mediasvc.example/edugetvkey";
	  //pdk服务器
	  private static String PERSONAL_URL_PDK = "https://pdk.certsvc.example:8080";
	  private static String PERSONAL_URL_PDK_Back = "https://pdk.certsvc.example:8080";
	  private static String LIENCEDATA_RES_URL = "http://license.mediasvc.example/ws/ConfigurationToken.jsp";
	  private static String lIENCEDATA_RES_URL_Backup = "http://license.mediasvc.example/ws/ConfigurationToken.jsp";
	  
	  /**
	   * Mutable copies of the defaults; each can be replaced by the host_config key that has the
	   * same name as the field.
	   */
	  public static String vinfo_cgi_host = VINFO_SERVER;
	  public static String vinfo_cgi_host_bk = VINFO_BK_SERVER;
	  public static String vkey_cgi_host = VKEY_SERVER;
	  public static String vkey_cgi_host_bk = VKEY_BK_SERVER;
	  public static String time_cgi_host = CHECK_TIEM_SERVER;
	  public static String time_cgi_host_bk = CHECK_TIEM_BK_SERVER;
	  
	  // 开放平台域名
	  public static String open_vinfo_cgi_host = OPEN_VINFO_SERVER;
	  public static String open_vkey_cgi_host = OPEN_VKEY_SERVER;

	  // 请求广告策略配置域名
	  public static String ad_config_cgi_host = DEFAULT_AD_CONFIG_SERVER;
	  
	  // 加载SDK配置域名
	  public static String sdk_config_cgi_host = DEFAULT_SDK_CONFIG_SERVER;

	  // 上报日志域名
	  private static final String DEFAULT_P2P_REPORT_SERVER = "stat.mediasvc.example";
	  /**
	   * The report ports are held as short, so parseHostConfig narrows the JSON int to fit.
	   */
	  private static final short DEFAULT_P2P_REPORT_PORT = 1863;
	  private static final String DEFAULT_P2P_REPORT_BK_SERVER = "stat-bk.mediasvc.example";
	  private static final short DEFAULT_P2P_REPORT_BK_PORT = 1863;
	  public static String mdevstat_address = DEFAULT_P2P_REPORT_SERVER;
	  public static String mdevstat_address_bk = DEFAULT_P2P_REPORT_BK_SERVER;
	  public static short mdevstat_address_port = DEFAULT_P2P_REPORT_PORT;
	  public static short mdevstat_address_port_bk = DEFAULT_P2P_REPORT_BK_PORT;
	  
	  //获取直播间信息
	  private static final String DEFAULT_INFO_ZB_SERVER = "http://live.mediasvc.example/";
	  private static final String DEFAULT_INFO_ZB_BK_SERVER = "http://live-bk.mediasvc.example/";
	  public static String zb_cgi_host = DEFAULT_INFO_ZB_SERVER;
	  public static String zb_cgi_host_bk = DEFAULT_INFO_ZB_BK_SERVER;

	  // 更新库服务器
	  private final static String DEFAULT_UPDATE_LIB_SERVER = "cgi.mediasvc.example";
	  private final static short DEFAULT_UPDATE_LIB_SERVER_PORT = 80;
	  private final static String DEFAULT_UPDATE_LIB_PATH = "/commdatav2?cmd=51";
	  public static String update_host = DEFAULT_UPDATE_LIB_SERVER;
	  public static int update_host_port = DEFAULT_UPDATE_LIB_SERVER_PORT;
	  public static String  update_host_path = DEFAULT_UPDATE_LIB_PATH;
	  
	  //set host config
	  public static void parseHostConfig(JSONObject j_user){
	    	 
	      
	    	  // Logged before anything is checked.
	    	  LogUtil.printTag(FILE_NAME, 0, 50, TAG, "parseHostConfig " );
	            
	            
	            // j_user.has is called before the try, so a null j_user throws
	            // NullPointerException to the caller instead of being logged. A missing
	            // "host_config" member leaves every field unchanged.
	            boolean b_hostconfig = j_user.has("host_config");
	            try
	            {
	                if (b_hostconfig) {
	                    JSONObject cfgObj = j_user.getJSONObject("host_config");
	                    
	                    // Keys are applied in the order written, and only when present. getInt
	                    // throws JSONException when a value cannot be read as a number; the outer
	                    // catch then logs it and skips the rest. A bad mdevstat_address_port
	                    // therefore leaves update_host, update_host_path, update_host_port and
	                    // ad_host_port unapplied, while the keys already applied stay changed.
	                    if (cfgObj.has("time_cgi_host")){
	                    	time_cgi_host = cfgObj.getString("time_cgi_host");
	                    }
	                    if (cfgObj.has("time_cgi_host_bk")){
	                    	time_cgi_host_bk = cfgObj.getString("time_cgi_host_bk");
	                    }
	                    if (cfgObj.has("vinfo_cgi_host")){
	                    	vinfo_cgi_host = cfgObj.getString("vinfo_cgi_host");
	                    }
	                    if (cfgObj.has("vinfo_cgi_host_bk")){
	                    	vinfo_cgi_host_bk = cfgObj.getString("vinfo_cgi_host_bk");
	                    }
	                    if (cfgObj.has("vkey_cgi_host")){
	                    	vkey_cgi_host = cfgObj.getString("vkey_cgi_host");
	                    }
	                    if (cfgObj.has("vkey_cgi_host_bk")){
	                    	vkey_cgi_host_bk = cfgObj.getString("vkey_cgi_host_bk");
	                    }
	                    if (cfgObj.has("open_vinfo_cgi_host")){
	                    	open_vinfo_cgi_host = cfgObj.getString("open_vinfo_cgi_host");
	                    }
	                    if (cfgObj.has("open_vkey_cgi_host")){
	                    	open_vkey_cgi_host = cfgObj.getString("open_vkey_cgi_host");
	                    }
	                    if (cfgObj.has("ad_config_cgi_host")){
	                    	ad_config_cgi_host = cfgObj.getString("ad_config_cgi_host");
	                    }
	                    if (cfgObj.has("sdk_config_cgi_host")){
	                    	sdk_config_cgi_host = cfgObj.getString("sdk_config_cgi_host");
	                    }
	                    if (cfgObj.has("zb_cgi_host")){
	                    	zb_cgi_host = cfgObj.getString("zb_cgi_host");
	                    }
	                    if (cfgObj.has("zb_cgi_host_bk")){
	                    	zb_cgi_host_bk = cfgObj.getString("zb_cgi_host_bk");
	                    }
	                    if (cfgObj.has("mdevstat_address")){
	                    	mdevstat_address = cfgObj.getString("mdevstat_address");
	                    }
	                    if (cfgObj.has("mdevstat_address_bk")){
	                    	mdevstat_address_bk = cfgObj.getString("mdevstat_address_bk");
	                    }
	                    if (cfgObj.has("mdevstat_address_port")){
	                    	// Casting to short keeps only the low 16 bits: 8080 stays 8080, but
	                    	// 70000 becomes 4464 and 40000 becomes -25536.
	                    	mdevstat_address_port = (short) cfgObj.getInt("mdevstat_address_port");
	                    }
	                    if (cfgObj.has("mdevstat_address_port_bk")){
	                    	mdevstat_address_port_bk = (short) cfgObj.getInt("mdevstat_address_port_bk");
	                    }
	                    if (cfgObj.has("update_host")){
	                    	update_host = cfgObj.getString("update_host");
	                    }
	                    if (cfgObj.has("update_host_path")){
	                    	update_host_path = cfgObj.getString("update_host_path");
	                    }
	                    if (cfgObj.has("update_host_port")){
	                    	// Stored as a full int with no narrowing, unlike the report ports.
	                    	update_host_port = cfgObj.getInt("update_host_port");
	                    }
	                    // The value is passed as a string to setDomain on the object returned by
	                    // the class's static getInstance. The class is looked up by name at run
	                    // time, so this code compiles without it. Throwable is caught here, so a
	                    // missing class or method is only logged and never reaches the outer
	                    // handler.
	                    if(cfgObj.has("ad_host_port")){
	                    	try {
	                    		String adDomain = cfgObj.getString("ad_host_port");
							      	Class<?> cls = Class
									.forName("com.tencent.ads.service.AppAdConfig");
							      	Method method = cls.getMethod("getInstance");
							      	Object object = method.invoke(null);
							      	Class<?>[] iArry = new Class[] {
									String.class};
							      	Method me = cls.getMethod("setDomain", iArry);
							      	me.invoke(object, adDomain);
							} catch (Throwable e) {
								LogUtil.printTag(FILE_NAME, 0, 20, TAG, "reflection:"+e.toString());
							}
	                    }
	                }
	                
	            }catch (Exception ex)
	            {
	            	// Catches JSONException and other exceptions from the lookups above. Nothing
	            	// is rethrown, so callers cannot tell whether the config was applied in full.
	            	LogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseHostConfig exception: " + ex.toString());
	            }
	    }
}
