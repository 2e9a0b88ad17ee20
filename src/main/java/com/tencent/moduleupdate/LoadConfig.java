/*
 * Keeps the module-update state for one instance: device and app details gathered into LocalInfo,
 * a map of working module records, and a LocalConfigDesc persisted to a config file with Java
 * object serialization. ReadConfigFile loads that descriptor, CheckConfigFile compares its stamps
 * with the current LocalInfo, UpdateConfigFileInfo copies a module's new version into the
 * descriptor and rewrites the file, and SaveLocalInfo fills LocalInfo. The check and the update
 * read LocalInfo, so they see whatever it holds until SaveLocalInfo has run, and SetContext must
 * come before SaveLocalInfo for the context-based fields to be filled. Failures come back as
 * GlobalInfo result codes rather than exceptions.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoadConfig
{
    /**
     * Source-file label passed as the first argument of each log call.
     */
    private static final String FILENAME = "LoadConfig.java";
    /**
     * Set only at the end of a successful SaveLocalInfo; once true, later calls return at once
     * without refreshing any field.
     */
    private boolean isInitConfig = false ;
    /**
     * Creates empty objects so the getters return non-null values on a fresh instance; a failed
     * ReadConfigFile later replaces mLocalConfigDesc with null.
     */
    public LoadConfig(){
        mLocalInfo = new LocalInfo();
        mLocalConfigDesc = new LocalConfigDesc();
        mLocalInfoRecordMap = new HashMap<String, LocalInfoRecord>();
    }
    /**
     * Descriptor that ReadConfigFile loads and WriteConfigFile serializes; it is null after any
     * read failure, which CheckConfigFile, UpdateConfigFileInfo and DeleteModuleInfo each test
     * for.
     */
    public    LocalConfigDesc  	mLocalConfigDesc  		;
    public    LocalInfo        	mLocalInfo			  	;
    /**
     * Working module records keyed by module name, separate from the descriptor's own map;
     * UpdateConfigFileInfo only updates a module present here, then puts the same record object
     * into both maps.
     */
    public    Map<String, LocalInfoRecord>     mLocalInfoRecordMap	  ;
    private Context mContext ;
    
    public void SetContext(Context context)
    {
        mContext = context ;
    }
    
    /**
     * Replaces mLocalConfigDesc with the object deserialized from path and returns
     * eResult_Success, or returns a specific code and leaves mLocalConfigDesc null. Synchronized
     * on this instance, like WriteConfigFile, so a read and a write through the same LoadConfig
     * cannot interleave.
     */
    public synchronized int ReadConfigFile(String path)
    {
        if(TextUtils.isEmpty(path))
        {
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"config file path is null");
            return GlobalInfo.eResult_ConfigFilePathInvalid;
        }

        ObjectInputStream in = null ;
        int iRet = GlobalInfo.eResult_Success ;
        try
        {
            in = new ObjectInputStream(new FileInputStream(path));
            mLocalConfigDesc = (LocalConfigDesc) in.readObject();
        }
        catch(StreamCorruptedException e)
        {
            e.printStackTrace();
            // StreamCorruptedException and FileNotFoundException are both IOExceptions, so their
            // handlers must precede the IOException one to yield their own codes.
            iRet = GlobalInfo.eResult_ReadStreamFailed;
            mLocalConfigDesc = null ;
            return iRet ;
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            iRet = GlobalInfo.eResult_ConfigFileNotFound;
            mLocalConfigDesc = null ;
            return iRet ;
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
            iRet = GlobalInfo.eResult_ConfigFileDataInvalid;
            mLocalConfigDesc = null ;
            return iRet ;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Also covers InvalidClassException, raised when the stored serialVersionUID no longer
            // matches LocalConfigDesc.
            iRet = GlobalInfo.eResult_ReadConfigFileFailed;
            mLocalConfigDesc = null ;
            return iRet ;
        }
        catch(Throwable throwable)
        {
            iRet = GlobalInfo.eResult_ReadConfigFileFailed;
            mLocalConfigDesc = null ;
            return iRet ;
        }

        try
        {
            // A failed close still discards the descriptor that was just read, so the method
            // reports failure and leaves nothing loaded.
            in.close();
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"ReadConfigFile():read config file success path:"+path);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            iRet = GlobalInfo.eResult_FileIOCloseFailed;
            mLocalConfigDesc = null ;
        }
        catch(Throwable throwable)
        {
            iRet = GlobalInfo.eResult_FileIOCloseFailed;
            mLocalConfigDesc = null ;
        }
        return iRet ;

    }


    /**
     * Serializes mLocalConfigDesc to the given path, replacing any existing regular file, and
     * returns eResult_Success or a failure code. A null descriptor is written as a null reference,
     * which ReadConfigFile then reads back as null with a success code.
     */
    public synchronized int WriteConfigFile(String configFileNameString)
    {
        if(TextUtils.isEmpty(configFileNameString))
        {
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"config file path is null");
            return GlobalInfo.eResult_ConfigFilePathInvalid;
        }

        File file = new File(configFileNameString);
        if (file.exists() && file.isFile())
        {
            try
            {
                // The boolean result of delete() is ignored; only a thrown exception such as
                // SecurityException gives eResult_FileDeleteFailed, and a file left in place is
                // truncated by the stream opened below.
                file.delete();
            }
            catch (Exception ex)
            {
                return GlobalInfo.eResult_FileDeleteFailed;
            }
        }

        FileOutputStream  outStream = null;
        ObjectOutputStream objectOutputStream = null;
        int iRet = GlobalInfo.eResult_Success;
        try
        {
            // Throws FileNotFoundException when the parent directory is missing or the path names
            // a directory; that maps to eResult_ConfigFilePathInvalid.
            outStream = new FileOutputStream(configFileNameString);
            objectOutputStream = new ObjectOutputStream(outStream);
            // Every object reachable from the descriptor, including the LocalInfoRecord values in
            // its map, must be Serializable, or NotSerializableException reaches the generic
            // handler as eResult_WriteConfigFileFailed.
            objectOutputStream.writeObject(mLocalConfigDesc);
            objectOutputStream.flush();
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"WriteConfigFile():write config file success");
            objectOutputStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"WriteConfigFile():config file path Invalid, path:" + configFileNameString);
            iRet = GlobalInfo.eResult_ConfigFilePathInvalid;
        }
        catch (Exception e)
        {
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"WriteConfigFile():write config file failed, path:"+configFileNameString);
            e.printStackTrace();
            iRet = GlobalInfo.eResult_WriteConfigFileFailed;
        }

        return iRet;
    }

    /**
     * Marks one module as updated: stamps the descriptor with the current app, build and SDK
     * versions, storage directory and g_UpdateModuleVersion, sets the module's record and each of
     * its file entries to the new version, then writes the config file with one retry. Returns
     * eResult_InvalidParam on an empty argument or no descriptor, eResult_ModuleNotExist when the
     * module is absent from mLocalInfoRecordMap, and eResult_FileNotExist when it has no file
     * entries; in those last two cases the stamps are already changed in memory but nothing is
     * written.
     */
    public int UpdateConfigFileInfo(String moduleNameString ,int moduleSize, String moduleVersionString ,String moduleMD5String)
    {
        if(TextUtils.isEmpty(moduleNameString) || TextUtils.isEmpty(moduleVersionString) || TextUtils.isEmpty(moduleMD5String) || mLocalConfigDesc == null)
        {
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"config file path is null");
            return GlobalInfo.eResult_InvalidParam;
        }
        // These stamps are exactly what CheckConfigFile compares later, so writing them here lets
        // the saved file pass that check under the same app, build and SDK.
        mLocalConfigDesc.setAppVersionString(mLocalInfo.getAppVersionNameString());
        mLocalConfigDesc.setAppBuildString(mLocalInfo.getAppVersionBuildString());
        mLocalConfigDesc.setsDKVersionString(mLocalInfo.getSdkVersionString());
        mLocalConfigDesc.setModuleDirectoryString(mLocalInfo.getFileStoragePathString());
        mLocalConfigDesc.setDatFileVersionString(GlobalInfo.g_UpdateModuleVersion);

        LocalInfoRecord localInfoRecord = getLocalInfoRecordMap().get(moduleNameString) ;
        if(localInfoRecord == null)
        {
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"UpdateConfigFileInfo():module not exist, erro:" + GlobalInfo.eResult_ModuleNotExist);
            return GlobalInfo.eResult_ModuleNotExist ;
        }
        localInfoRecord.setModuleSize(moduleSize);
        localInfoRecord.setModuleVersionString(moduleVersionString);
        localInfoRecord.setModuleMD5String(moduleMD5String);
        // Relative path is name + "_" + version; for example, module "codec" at version "2.1"
        // gives "codec_2.1".
        localInfoRecord.setRelativePathString(moduleNameString+"_"+moduleVersionString);
        localInfoRecord.setIsUpdateOver(true);

        Map<String,LocalFileInfo>  localFileInfos = localInfoRecord.getFileInfosMap();
        if(localFileInfos != null && localFileInfos.size() > 0)
        {
            // Putting a value back under an existing key is not a structural change, so calling
            // put while iterating keySet does not throw ConcurrentModificationException.
            for(String fileNameStr : localFileInfos.keySet())
            {
                LocalFileInfo localFileInfo = localFileInfos.get(fileNameStr) ;
                localFileInfo.setFileVersionString(moduleVersionString);
                localFileInfos.put(fileNameStr, localFileInfo);
            }
            localInfoRecord.setFileInfosMap(localFileInfos);
            getLocalInfoRecordMap().put(moduleNameString, localInfoRecord);
            // The same record object now sits in both maps, so a later change through either map
            // is seen by the other and by the next write.
            mLocalConfigDesc.getModuleDescMap().put(moduleNameString, localInfoRecord);
        }
        else
        {
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"UpdateConfigFileInfo():file not exist, erro:" + GlobalInfo.eResult_FileNotExist);
            return GlobalInfo.eResult_FileNotExist ;
        }

        // The path is storage path + file name with no separator added; the second call retries
        // once, and its code is returned whatever it is.
        int iRetPacketData = WriteConfigFile(mLocalInfo.getFileStoragePathString()+GlobalInfo.g_ConfigFileName);
        if(iRetPacketData != GlobalInfo.eResult_Success)
        {
            iRetPacketData = WriteConfigFile(mLocalInfo.getFileStoragePathString()+GlobalInfo.g_ConfigFileName);
        }
        return iRetPacketData;
    }


    // 检测LocalConfig文件的版本号
    public int CheckConfigFile()
    {
        // Stays as the unknown-error code only when a comparison throws, such as a
        // NullPointerException from a null field in a descriptor read from disk.
        int iRet = GlobalInfo.eResult_CheckConfigFileUnknowError;
        try
        {
            // Checks run in a fixed order and stop at the first mismatch: dat-file stamp, app
            // version, app build, SDK version. For example, if the stamp and the app version both
            // differ, only eResult_ModuleUpdateVersionError is returned.
            if (mLocalConfigDesc == null)
            {
                iRet = GlobalInfo.eResult_ConfigInfoInvalid;
            }
            else if (!mLocalConfigDesc.getDatFileVersionString().equals(GlobalInfo.g_UpdateModuleVersion))
            {
                iRet = GlobalInfo.eResult_ModuleUpdateVersionError;
            }
            else if (!mLocalConfigDesc.getAppVersionString().equals(mLocalInfo.getAppVersionNameString()))
            {
                iRet = GlobalInfo.eResult_AppVersionError;
            }
            else if (!mLocalConfigDesc.getAppBuildString().equals(mLocalInfo.getAppVersionBuildString()))
            {
                iRet = GlobalInfo.eResult_AppBuildError;
            }
            else if (!mLocalConfigDesc.getsDKVersionString().equals(mLocalInfo.getSdkVersionString()))
            {
                iRet = GlobalInfo.eResult_SDKVersionError;
            }

            else
            {
                iRet = GlobalInfo.eResult_Success;
            }
        }
        catch (Exception ex)
        {
        }
        return iRet;
    }

    /**
     * Removes the module only from the descriptor's map, not from mLocalInfoRecordMap, and writes
     * nothing, so the removal reaches disk only with a later WriteConfigFile. Does nothing when no
     * descriptor is loaded or its map is empty.
     */
    public void DeleteModuleInfo(String moduleNameString)
    {
        if(mLocalConfigDesc == null)
            return ;

        Map<String,LocalInfoRecord>  moduleDesc = mLocalConfigDesc.getModuleDescMap();
        if (moduleDesc.isEmpty())
            return ;
        LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"删除模块："+moduleNameString);
        moduleDesc.remove(moduleNameString);
    }

    
    public LocalConfigDesc getLocalConfigDesc()
    {
        return mLocalConfigDesc;
    }

    public void setLocalConfigDesc(LocalConfigDesc localConfigDesc)
    {
        mLocalConfigDesc = localConfigDesc;
    }

    public LocalInfo getLocalInfo()
    {
        return mLocalInfo;
    }

    public void setLocalInfo(LocalInfo localInfo)
    {
        mLocalInfo = localInfo;
    }

    public Map<String, LocalInfoRecord> getLocalInfoRecordMap()
    {
        return mLocalInfoRecordMap;
    }

    public void setLocalInfoRecordMap(Map<String, LocalInfoRecord> localInfoRecordMap)
    {
        mLocalInfoRecordMap = localInfoRecordMap;
    }
    
    /**
     * Gathers device, OS, app and player details into mLocalInfo. isInitConfig is set only after
     * every setter has run, so an exception part-way logs the error, leaves the flag false and
     * lets the next call start over. Fields that need mContext are skipped while it is null, and
     * once the flag is set a later call cannot fill them.
     */
    public void SaveLocalInfo()
    {
        try
        {
            if(isInitConfig == true)
            {
                return;
            }

            if(mContext != null){
                getLocalInfo().setDeviceIDString(VcSystemInfo.getDeviceID(mContext));
                getLocalInfo().setMarketIDString(String.valueOf(VcSystemInfo.getMarketId(mContext)));
            }
            // The model name is URL-encoded as UTF-8; if that fails, including a null model that
            // throws inside the try, a fixed placeholder string is used instead.
            String deviceType =Build.MODEL;

            try
            {
                deviceType = URLEncoder.encode(deviceType.toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                deviceType = "encodeErr";
            } catch (Throwable throwable){
                throwable.printStackTrace();
                deviceType = "unKnownException";
            }

            // Fixed literal values, set as given rather than read from the device.
            getLocalInfo().setoSTypeString("2");
            getLocalInfo().setOsVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));
            getLocalInfo().setpTypeString("12");
            getLocalInfo().setSdkVersionString(PlayerStrategy.getPlayerVersion());
            getLocalInfo().setDeviceTypeString(deviceType);
            getLocalInfo().setcGIVersionString("1");
            getLocalInfo().setAppIDString(AppKeyManager.getChannelId());
            getLocalInfo().setGuidString(TencentVideo.getStaGuid());
            if(mContext != null)
            {
                getLocalInfo().setImeiString(VcSystemInfo.getDeviceIMEI(mContext));
                getLocalInfo().setImsiString(VcSystemInfo.getDeviceIMSI(mContext));
                getLocalInfo().setMacString(VcSystemInfo.getDeviceMacAddr(mContext));
            }

            getLocalInfo().setNumofcpucoreString(String.valueOf(VcSystemInfo.getNumCores()));
            // Divides the reported CPU frequency by 1000 with long division, so 1800000 becomes
            // 1800 and any remainder is dropped.
            getLocalInfo().setCpufreqString(String.valueOf(VcSystemInfo.getCurrentCpuFreq()/1000L));
            getLocalInfo().setCpuarchString(String.valueOf(VcSystemInfo.getCpuArchitecture()));

            // Math.random() returns a double in [0, 1), stored as its decimal string.
            getLocalInfo().setRandnum(String.valueOf(Math.random()));
            try
            {
                // Encodes the same Build.MODEL a second time for the model field; if encoding
                // fails this field keeps its old value, unlike deviceType, which gets a
                // placeholder.
                getLocalInfo().setModelString(URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            } catch (Throwable throwable){
                throwable.printStackTrace();
            }
            getLocalInfo().setSysverString(android.os.Build.VERSION.RELEASE);
            getLocalInfo().setQqString(TencentVideo.getQQ());
            getLocalInfo().setPlatformString(PlayerStrategy.getPlatform());
            getLocalInfo().setSdtformString(PlayerStrategy.getSdtfrom());
            isInitConfig = true ;
        }
        catch(Throwable t)
        {
            LogUtil.printTag(FILENAME,0,40,GlobalInfo.TAG,"初始化本地信息失败："+t.toString());
        }
    }
}
