/*
 * Holds the shared constants of the module-update code: buffer and size limits, the name of the
 * serialized config file, the stamp written into that file, the log tag, and the numeric codes for
 * service results, report types, report steps and return results. LoadConfig returns the eResult
 * codes from its methods, appends g_ConfigFileName to the storage path, and compares
 * g_UpdateModuleVersion with the stamp read back from disk. Every eResult value here is distinct,
 * so a returned code matches exactly one constant.
 */
package com.tencent.moduleupdate;

public class GlobalInfo
{
    /**
     * 10240 bytes, that is 10 × 1024.
     */
    public static final int				BUF_SIZE					= 10240;
    /**
     * Bare file name with no separator: LoadConfig builds the full path as storage path + this
     * name, so the storage path must already end with a separator.
     */
    public static final String			g_ConfigFileName			= "fileDesc.dat";
    /**
     * Stamped into LocalConfigDesc on each module update and compared by CheckConfigFile; changing
     * this value makes every previously saved config fail that check with
     * eResult_ModuleUpdateVersionError.
     */
    public static final String			g_UpdateModuleVersion		= "1.1.0.14";
    public static final String			g_jsonTag					= "QZOutputJson=";
    public static final int				g_MaxModuleSize				= 128;
    // 模块保存的最大时间5天
    public static final long			MaxSaveTime					= 5 * 24 * 3600 * 1000L;
    public static final long			WaitTime					= 1000L;
    /**
     * Log tag passed to every LogUtil.printTag call in LoadConfig.
     */
    public static final String			TAG							= "ModuleUpdate";

    public static final int				CGIRequestTimes				= 3;

    // 获取cgi结果
    public static final int				eServiceType_NoCGI			= 0;
    /**
     * With the NoCGI value 0 above, these form the plain int sequence 0 to 3, kept apart from the
     * short eResult family.
     */
    public static final int				eServiceType_Success		= 1;
    public static final int				eServiceType_Timeout		= 2;
    public static final int				eServiceType_DataError		= 3;

    // 汇报类型
    public static final int				eReportType_ServerInfo		= 0x01;
    /**
     * The two report types, 0x01 and 0x02, are single distinct bits, so they differ both by value
     * and by mask.
     */
    public static final int				eReportType_UpdateModuleInfo= 0x02;

    // 汇报步骤  获取服务器信息部分
    public static final int				eReportStep_Init				= 0x01;
    /**
     * Step numbers are split across this group and the update group below: this one uses 0x01,
     * 0x02 and 0x06, the other 0x03 to 0x05, 0x07 and 0x08, so each step value is unique across
     * both.
     */
    public static final int				eReportStep_ReadConfigFile		= 0x02;
    public static final int				eReportStep_CheckFile			= 0x06;

    // 汇报步骤  更新部分
    public static final int				eReportStep_LoadLibrary			= 0x03;
    public static final int				eReportStep_GetCGI1				= 0x04;
    public static final int				eReportStep_DownloadFile		= 0x05;
    public static final int				eReportStep_UnzipFile			= 0x07;
    public static final int				eReportStep_WriteConfigFile     = 0x08;

    // 返回结果
    public static final short			eResult_Success						= (short)0x0000;
    /**
     * Result codes are declared as short; when LoadConfig returns one as int it widens unchanged,
     * since every value here lies between 0 and 0x7005 (28677), below the short maximum of 32767.
     */
    public static final short			eResult_UnkownError					= (short)0x0001;
    public static final short			eResult_InvalidParam				= (short)0x0002;
    public static final short			eResult_MallocSpaceFailed			= (short)0x0003;

    // Init
    public static final short			eResult_InitSystemConfigParamInvalid= (short)0x0101; //　初始化函数参数错误
    public static final short			eResult_GetLocalModulePathParamInvalid= (short)0x0102; //　getLocalModulePath函数参数错误
    public static final short			eResult_ParamInvalid				= (short)0x0103; //　获取模块信息、更新函数参数错误

    // Read Config File
    public static final short			eResult_ConfigFilePathInvalid		= (short)0x0107;
    /**
     * Codes in this block are not in numeric order (0x0107 comes before 0x0106), so look a code up
     * by value, not by position.
     */
    public static final short			eResult_ReadConfigFileFailed		= (short)0x0106;
    public static final short			eResult_ConfigFileNotFound			= (short)0x0109;
    public static final short			eResult_CreateFileFailed			= (short)0x0116;
    public static final short			eResult_FileDeleteFailed			= (short)0x010F;

    /**
     * ReadConfigFile returns this when the stream header is corrupt; 0x010A below is what it
     * returns when closing the stream fails, which also clears the loaded descriptor.
     */
    public static final short			eResult_ReadStreamFailed			= (short)0x0108;
    public static final short			eResult_FileIOCloseFailed			= (short)0x010A;
    public static final short			eResult_ReadConfigFileUnknowError	= (short)0x010C;
    /**
     * Returned by ReadConfigFile when a class in the stored object graph cannot be resolved.
     */
    public static final short			eResult_ConfigFileDataInvalid		= (short)0x010B;
    public static final short			eResult_LocalInfoInfoInvalid		= (short)0x010D;
    public static final short			eResult_InvalidURLAddress			= (short)0x010E;

    // Write Download File
    public static final short			eResult_ReadFileFailed				= (short)0x0114;
    public static final short			eResult_WriteDownloadFileFailed     = (short)0x0115;


    // AppInfo
    public static final short			eResult_JSONParseFailed				 = (short)0x0113;
    public static final short			eResult_JSONInValid					= (short)0x011E;
    /**
     * CheckConfigFile returns this when no descriptor is loaded.
     */
    public static final short			eResult_ConfigInfoInvalid			= (short)0x011F;


    /**
     * CheckConfigFile's starting value; it is returned only if one of its comparisons throws, for
     * example on a null field read from an old file.
     */
    public static final short			eResult_CheckConfigFileUnknowError  = (short)0x0130 ;
    /**
     * Returned by CheckConfigFile when the saved app version name differs from the current one;
     * 0x0121 is the build-string counterpart.
     */
    public static final short			eResult_AppVersionError			    = (short)0x0120 ;
    public static final short			eResult_AppBuildError		        = (short)0x0121 ;

    public static final short			eResult_CreateDirFailed			    = (short)0x0111;
    public static final short			eResult_DirDeleteFailed			    = (short)0x0110;
    public static final short			eResult_FileDirNotExist         	= (short)0x0112;

    public static final short			eResult_ConfigFileIsnotExist      = (short)0x0118;
    public static final short			eResult_FileCheckFailed			= (short)0x0117;
    public static final short			eResult_FileNotExist			  = (short)0x0119;


    public static final short			eResult_FileNotInModule			  = (short)0x011A;
    public static final short			eResult_ModuleNotExist			  = (short)0x011B;

    /**
     * Returned by WriteConfigFile for any write or serialization failure other than an unusable
     * path.
     */
    public static final short			eResult_WriteConfigFileFailed			= (short)0x011C;

    public static final short			eResult_ModuleVersionError			    = (short)0x011D ;
    /**
     * Returned by CheckConfigFile when the saved stamp differs from g_UpdateModuleVersion; this is
     * tested before the app, build and SDK comparisons, so it wins when several differ.
     */
    public static final short			eResult_ModuleUpdateVersionError		= (short)0x0123 ;
    /**
     * SDK-version mismatch, the last comparison CheckConfigFile makes.
     */
    public static final short			eResult_SDKVersionError		            = (short)0x0122 ;

    // Load Library
    public static final short			eResult_LoadLibraryFailedNoUpdate		    = (short)0x0124 ;
    public static final short			eResult_LoadLibraryInvalidParam		        = (short)0x0125;
    public static final short			eResult_LoadLibraryFailed		            = (short)0x0126;
    public static final short			eResult_LoadLibraryFailedUpdate		        = (short)0x0127;
    public static final short			eResult_LoadLibraryFailedAll		        = (short)0x0128 ;


    public static final short           eResult_LoadLibraryFailedNotFoundUpdate     =(short)0x0129 ;
    public static final short           eResult_LoadLibraryFailedNotFoundUpdateAndAll     = (short)0x012A;

    // connect socket
    public static final short			eResult_CreateSocketFailed			= (short)0x1002;
    public static final short			eResult_ConnectServerFailed			= (short)0x1001;
    public static final short			eResult_getInputStreamFailed		= (short)0x1010;


    // http
    public static final short			eResult_HttpReturnCode302			= (short)0x1005;
    /**
     * 0x1005 to 0x1009 cover HTTP status outcomes, with 302 and 404 given their own codes apart
     * from the 3xx, 4xx and 5xx ranges.
     */
    public static final short			eResult_HttpReturnCodeRange300		= (short)0x1006;
    public static final short			eResult_HttpReturnCodeRange400		= (short)0x1008;
    public static final short			eResult_HttpReturnCodeRange500		= (short)0x1009;
    public static final short			eResult_HttpReturnCode404			= (short)0x1007;

    // 获取更新返回结果
    public static final short 			eResult_CreateThreadFailed			= (short)0x3000;
    public static final short			eResult_GetUpdateInfoUnknowError	= (short)0x0200;

    // Statistic Module Version
    public static final short 			eResult_StatisticModuleVersion		= (short)0x5000;

    // 任务类结果
    public static final short			eResult_HaveNewDownloadTask				= (short)0x4001;
    public static final short			eResult_TaskDownloadSuccess			    = (short)0x4002;

    // ---------------------HttpClient          -------------------------------------
    public static final short			eResult_HttpClientProtocolException	=(short)0x1100;      // httpClient返回ClientProtocolException
    public static final short			eResult_HttpClientParseException		=(short)0x1101; 	 // httpClient返回ParseException
    public static final short			eResult_HttpClientIOException			=(short)0x1102;      // httpClient返回IOException
    public static final short			eResult_HttpClientUnknowException		=(short)0x1103;      // httpClientUnknowException

    // ---------------------Send And Recv Error -------------------------------------
    public static final short			eResult_SendAndRecvUnknowError		= (short)0x0201;

    //解压
    public static final short			eResult_UnzipOpenFileFailed			= (short)0x7000;
    public static final short			eResult_UnzipWriteCurFileFailed		= (short)0x7005;

    //------------------------常量部分
    public static final int   g_HttpDefaultPort = 80 ;

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes.
     */
    public static final int g_MaxFileOPSize	      = 4*1024*1024;	// 4M
    /**
     * Same five-day limit as MaxSaveTime, but as a plain count of days rather than milliseconds.
     */
    public static final int g_ModuleMaxSaveTime     = 5;
}
