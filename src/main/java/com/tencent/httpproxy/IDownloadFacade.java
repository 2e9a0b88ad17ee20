/*
 * Declares the operations a download backend exposes: lifecycle setup and teardown, and starting,
 * preparing and stopping playback with URL building for MP4 and HLS. It also covers per-play
 * reports and offsets, video storage directories, and offline download records with their
 * listeners. FacadeFactory obtains implementations by reflection from the p2p and nonp2p
 * libraries, or builds an AutoFacade, and hands them out as this type, so callers never depend on
 * a concrete backend. Of these methods, FacadeFactory itself calls only getVersion, pushEvent and
 * getCurrentPlayCDNURL.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.os.Looper;

import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.ILoadRecordsListener;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.IQualityReport;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.httpproxy.api.ISwitchRecordDirectoryListener;
import com.tencent.httpproxy.api.ISwitchVideoDirectoryListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.httpproxy.api.UserDataClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IDownloadFacade {
    void initHandler( Looper handler ); 
    void deinit();
    void setContext( Context backendServer );

    int init(String strPlatformKey,String strPlatFormType,String strDownLoadPath, ArrayList<UserDataClass> userDataList);

    int setNextVid( int idx,String strVid, String strFormat, boolean bVipSign, boolean bDRMVideo );
    public int startPlayEx_V5(int iPlayer,String vid,String format,String extInfo,boolean bDownloadSwitch,boolean bPlayLocal,String request_ip,Map<String, String> ex_params);

    public String startPlayMutliPlay(String url);

    public void stopPlay(int id);
    
    public void loadOfflineDownloads( boolean bCreateRecord );
    public void setVideoStorage(String strName, String strPath);
    public void setVideoStorageState(String strName, int iState);
    public void removeVideoStorage(String strName);
    public int getVideoStorageState(String storageName);
    public List<String> getVideoStoragesList();
    public HashMap<String,String> getVideoStorages_new();
    public String getVideoStorageDirectory(String strName);
    public void setCookie(String cookie);
    public boolean initLogClient(int mode, long maxFileSize);
    public void prepareMP4(int isPlayer);
    public void prepareClipMP4(int isPlayer, int nClipNo);
    public void prepareHLS(int isPlayer);


    public void setPrepareListener( IPrepareListener listener );


    public String buildPlayURLMP4( int isPlayer, boolean bFlag );
    public String[] buildPlayURLMP4Back( int isPlayer);
    public String buildPlayURLHLS( int isPlayer);
    public String[] buildPlayURLHLSBack( int isPlayer);


    public String buildCaptureImageURLMP4( int isPlayer, boolean bFlag );



    public void setPlayListener( IPlayListener playListener );

    /**
     * FacadeFactory.setPreferP2P sends 17 or 18 here on the shared AutoFacade.
     */
    public void pushEvent( int id );

    public int getErrorCode( int isPlayer );

    public long getTotalOffset( int isPlayer );

    public long getCurrentOffset( int isPlayer );

    public boolean isLocalVideo( int isPlayer );

    /**
     * FacadeFactory's static check parses the last dot-separated part as an int. "x.y.115" passes
     * the p2p minimum of 110, null or blank yields 0 and fails, and a non-numeric ending makes
     * that library count as absent.
     */
    public String getVersion();

    public IGetvinfoResult getVideoInfo( int isPlayer );

    public ITimecostReport getTimecostReport( int isPlayer );

    public String getReportID( int isPlayer );

    public IQualityReport getQualityReport( int isPlayer );

    public void setPlayCapacity( int kbps );


    public boolean addFakeVideoInfo( String strVid, String strFormat, long fileSize );


    public void setUserData(List<UserDataClass> userData );

    public void setOpenApi( String appid, String appKey, String openId, String accessToken );

    public boolean startDownload( String recordId );

    public boolean stopDownload( String recordId, boolean bErase );


    public boolean currentProxySupportOfflineDownload();

    public IDownloadRecord[] getDownloadRecords();
    public IDownloadRecord getDownloadRecord( String recordId );
    public boolean updateDownloadRecord( IDownloadRecord record );

    public boolean addDownloadRecord( IDownloadRecord record );
    public boolean removeDownloadRecord( String recordId );

    public boolean restartDownload( String recordId );
    public boolean startDownloads( List<String> recordIds );
    public boolean stopDownloads( List<String> recordIds, boolean bErase );
    public boolean restartDownloads( List<String> recordIds );

    public boolean updateDownloadPosition( String recordId );
    public boolean removeDownloadRecords( List<String> recordIds );

    public IDownloadRecord createDownloadRecord();
    public void setSwitchRecordDirectoryListener( ISwitchRecordDirectoryListener listener );
    public void switchVideoStorage( String videoStorage );
    
    /**
     * FacadeFactory.getCurrentPlayURL returns this from the facade of the last selected type, or
     * an empty string when that type has no facade.
     */
    public String getCurrentPlayCDNURL();
    public String getCurrentVideoStorage();
    public void setLoadRecordsListener( ILoadRecordsListener listener );
    public void setDownloadListener( IDownloadListener listener );
    public void setAdvDownloadListener( IAdvDownloadListener listener );
    /**
     * FacadeFactory.createRecordSwitchHelper builds a helper of this type from the p2p or nonp2p
     * library, returning null when that library is absent or reflection fails.
     */
    public void switchRecordStorage(IRecordSwitchHelper recordSwitchHelper);
    //获取当前的downloader类型
    public int getDWType();

    public boolean convertVideoCacheMP4v1(String path, String newVideoStorage, String iniPath);
    
    public void clearCache();

    public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener);
    
    public String getVideoPath();
}
