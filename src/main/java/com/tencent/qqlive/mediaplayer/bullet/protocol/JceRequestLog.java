/*
 * Holds the metrics of one network request as a log record. The constructor copies sizes, the
 * server address, the sequence id and phase timestamps from a NetWorkTask. Device-wide values such
 * as operator, IMSI, IMEI and screen size are static fields shared by every record, and their
 * getters fill them on first use. The getters for user, guid and network type read global state at
 * call time.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.qqlive.mediaplayer.bullet.utils;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.network.APN;
import com.tencent.qqlive.mediaplayer.network.NetInfo;
import com.tencent.qqlive.mediaplayer.network.NetworkUtil;

public class JceRequestLog{

	
	public JceRequestLog(NetWorkTask task,int retCode,int lastRet){
		
		iRetCode =retCode;
		iSrvCmd = task.log_srvCmdId;
		
		iSeq=task.getTaskId();
		
		sServerIp=task.log_serverIp;
		iSendPacketLen= task.log_sendDataSize;
		
		iPacketLen=  task.log_recvDataSize;
		
		iNACState=  task.log_NACState;
		
		
		iTestRetCode=lastRet;
		
		// The task's timestamps split the request into phases. With connect start 1000, send start
		// 1040, receive start 1100 and end 1130, iCTime, iSTime and iDtime become 40, 60 and 30.
		iTimeStamp=task.log_connStartTime;
		iCTime = task.log_sendDataStartTime-task.log_connStartTime;
		iSTime =  task.log_recvDataStartTime - task.log_sendDataStartTime;
		iDtime = task.log_EndTime - task.log_recvDataStartTime;
	}
	
	protected static long iAppid = 10012;

	protected static long iAccCmd=0xff01;

	protected static long iChannelId;
	protected static int iPlatform ;
	
	protected static float fSampleRate =1.0f ;
	
	

	protected static String iOper ;
	protected static String sDevice ;
	protected static String sIMSI ;
	protected static String sIMEI ;
	protected static String sOS ;
	protected static String sScreen ;

	protected String iQQ;
	protected int iNet;
	protected long iRetCode;
	
	
	protected int iRetry =0 ;
	protected int iRedirect=0;

	protected long iTimeStamp;
	protected long iSrvCmd;

	protected String sGuid;
	protected long iSeq;

	protected long iSendPacketLen; 
	protected long iPacketLen;
	protected String sServerIp;
	protected long iCTime; 
	protected long iSTime; 
	protected long iDtime;
	protected int iNACState;
	protected int iTestRetCode;

	protected int iCompress=0;


	public static long getiAppid() {
		return iAppid;
	}

	public static long getiAccCmd() {
		return iAccCmd;
	}

	public static float getfSampleRate() {
		return fSampleRate;
	}

	public int getiRetry() {
		return iRetry;
	}

	public int getiRedirect() {
		return iRedirect;
	}

	public String getiQQ() {
		return TencentVideo.getQQ();
	}

	public long getiSrvCmd() {
		return iSrvCmd;
	}

	public String getsGuid() {
		return TencentVideo.getStaGuid();
	}

	public long getiSeq() {
		return iSeq;
	}

	public int getiCompress() {
		return iCompress;
	}

	public long getiSendPacketLen() {
		return iSendPacketLen;
	}

	public long getiPacketLen() {
		return iPacketLen;
	}

	public String getsServerIp() {
		return sServerIp;
	}

	public long getiCTime() {
		return iCTime;
	}

	public long getiSTime() {
		return iSTime;
	}

	public long getiDtime() {
		return iDtime;
	}

	public int getiNACState() {
		return iNACState;
	}
	
	public int getiTestRetCode(){
		return iTestRetCode;
	}

	

	/**
	 * The operator is cached after the first lookup, so once a non-null value is stored, later
	 * network changes do not update it.
	 */
	public static String getiOper() {
		if(iOper==null){
			NetInfo netInfo = NetworkUtil.getNetInfo();
			iOper = netInfo.networkOperator;
		}
		return iOper;
	}

	/**
	 * The APN is queried on every call, so the value reflects the network when the log is read,
	 * which may differ from the one the request used.
	 */
	public int getiNet() {
		APN apn = NetworkUtil.getApn();
		return apn.getIntValue();
	}
	

	public long getiRetCode() {
		return  iRetCode ;
	}

	public long getiTimeStamp() {
		return iTimeStamp;
	}


	/**
	 * The IMSI is cached in a static field. If the telephony service returns null, the lookup
	 * repeats on the next call.
	 */
	public static String getsIMSI() {

		if(sIMSI==null){
			TelephonyManager telephonyManager =(TelephonyManager) TencentVideo.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);; 
			sIMSI=telephonyManager.getSubscriberId();
		}
		return sIMSI;
	}

	/**
	 * The device id is cached like the IMSI; a null result leaves the cache empty, so it is
	 * queried again.
	 */
	public static String getsIMEI() {
		if(sIMEI==null){
			TelephonyManager telephonyManager =(TelephonyManager) TencentVideo.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);; 
			sIMEI=telephonyManager.getDeviceId();
		}
		return sIMEI;
	}

	public static String getsDevice() {
		return utils.platformVersion;
	}

	public static String getsOS() {
		return "Android";
	}

	/**
	 * Built once from the utils dimensions, for example 1080*1920; later changes to those values
	 * are not picked up.
	 */
	public static String getsScreen() {
		if(sScreen==null){
			sScreen=utils.currentDeviceWidth+"*"+utils.currentDeviceHeight;
		}
		return sScreen;
	}

	public static int getiPlatform() {
		return  1;
	} 


}
