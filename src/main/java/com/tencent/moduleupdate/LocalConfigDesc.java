/*
 * Serializable descriptor of the saved module state: the stamp, app version, app build, SDK
 * version and storage directory it was written under, plus a map from module name to
 * LocalInfoRecord. LoadConfig writes the whole object with ObjectOutputStream, reads it back, and
 * compares its four version strings with the current values.
 */
package com.tencent.moduleupdate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LocalConfigDesc implements Serializable
{
    /**
     * Fixed so that files written earlier still deserialize after compatible edits; changing it
     * makes reading old files fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4181054232097245845L;
    /**
     * Starts every string and the map empty, so a new instance returns no null from its getters.
     */
    public LocalConfigDesc(){
        datFileVersionString = "";
        appVersionString = "";
        appBuildString = "";
        sDKVersionString = "";
        moduleDirectoryString = "";
        moduleDescMap = new HashMap<String, LocalInfoRecord>();
    }
    private String   datFileVersionString;      //模块文件的版本号
    private String   appVersionString      ;      //app的版本信息
    private String   appBuildString       ;      //app的build信息
    private String   sDKVersionString	  ;      //sdk的version信息
    private String   moduleDirectoryString;     //模块文件本地存储路径
    private Map<String, LocalInfoRecord> moduleDescMap  ;      //本地模块文件对应信息列表
    public String getAppVersionString()
    {
        return appVersionString;
    }

    public void setAppVersionString(String appVersionString)
    {
        this.appVersionString = appVersionString;
    }

    public String getModuleDirectoryString()
    {
        return moduleDirectoryString;
    }

    public void setModuleDirectoryString(String moduleDirectoryString)
    {
        this.moduleDirectoryString = moduleDirectoryString;
    }


    public Map<String, LocalInfoRecord> getModuleDescMap()
    {
        return moduleDescMap;
    }

    public void setModuleDescMap(Map<String, LocalInfoRecord> moduleDescMap)
    {
        this.moduleDescMap = moduleDescMap;
    }

    public String getDatFileVersionString()
    {
        return datFileVersionString;
    }

    public void setDatFileVersionString(String datFileVersionString)
    {
        this.datFileVersionString = datFileVersionString;
    }

    public String getAppBuildString()
    {
        return appBuildString;
    }

    public void setAppBuildString(String appBuildString)
    {
        this.appBuildString = appBuildString;
    }

    public String getsDKVersionString()
    {
        return sDKVersionString;
    }

    public void setsDKVersionString(String sDKVersionString)
    {
        this.sDKVersionString = sDKVersionString;
    }
}
