/*
 * Declares what a player backend must provide: open a URL, start, stop, pause and seek, plus
 * queries for position, duration, buffering, size, audio tracks, subtitles, mute and errors. The
 * int constants split into bands: event codes 0–4, info codes 20–29, system player errors from
 * 1000, API16 errors from 1050, self player errors from 2000, then extra-parameter keys, seek
 * modes and player ids. Nothing here sets the order of calls or the state changes; PlayerState
 * only lists the states.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.view.SurfaceHolder;

public interface IPlayerBase {	
	
	/**
	 * Lists nine states without transitions or values; any mapping to the int codes below is left
	 * to implementers.
	 */
	enum PlayerState{
		IDLE,
		INITIALIZED,		
		PREPARING,	
		PREPARED,
		STARTED,	
		PAUSED,
		PAUSED_SEEKING,
		STARTED_SEEKING,
		STOPPED,		
	}
	
	/**
	 * Event codes 0–4, apart from the error codes that begin at 1000.
	 */
	public static final int PLAYER_BASE_COMPLETE = 0;
	public static final int PLAYER_BASE_SEEK_COMPLETED = 1;
	public static final int PLAYER_BASE_PREPARED = 2;
	public static final int PLAYER_BASE_SIZE_CHANGE = 3;
	public static final int PLAYER_BASE_PERMISSION_TIMEOUT = 4;
	
	/**
	 * System player error codes run from 1000 to 1013 with no gaps.
	 */
	public static final int PLAYER_BASE_ERR_SYSPLAYER_UNKNOW = 1000;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_PREPARE_TIMEOUT =   1001;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_PREPARED_BUT_NODATA =   1002;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_OPEN_ILLEGALSTATE_EXCEPTION =   1003;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_OPEN_ILLEGALARGUMENT_EXCEPTION =   1004;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_OPEN_SECURITY_EXCEPTION =   1005;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_MALFORMED =   1006;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_UNSUPPORTED =   1007;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK =   1008;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_NET_ERR = 1009;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_TIMEOUT = 1010;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_SVR_DIED = 1011;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_OPEN_IO_EXCEPTION = 1012;
	public static final int PLAYER_BASE_ERR_SYSPLAYER_OPEN_GENERAL_EXCEPTION = 1013;
	
	
	/**
	 * Self player error codes from 2000 are not contiguous: 2002–2004 and 2008–2010 are not
	 * defined.
	 */
	public static final int PLAYER_BASE_ERR_SELFPLAYER_UNKNOW = 2000;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_AVSRC_ERROR = 2001;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_SET_DEC_FAILED = 2005;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_DECODER_FAILED = 2006;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_DOLBY_FAILED = 2007;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_URL_ERROR =   2011;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_OPEN_FAILED =   2012;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_START_EXCE =      2013;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_NETWORK_ERR	=       2041;
	public static final int PLAYER_BASE_ERR_SELFPLAYER_TIMEOUT	= 2042;
	
	/**
	 * Info codes: 20 is the unknown case, 21–24 and 26–29 are named, and 25 is not used.
	 */
	public static final int PLAYER_BASE_INFO_START_BUFFERING = 21;
	public static final int  PLAYER_BASE_INFO_ENDOF_BUFFERING = 22;
	public static final int  PLAYER_BASE_INFO_START_RENDERING = 23;
	public static final int PLAYER_BASE_INFO_SUCC_SET_DECODER_MODE = 24;
	public static final int PLAYER_BASE_INFO_NOMORE_DATA = 26;
	public static final int PLAYER_BASE_INFO_REDIRECT_IPADDR = 27;
	public static final int PLAYER_BASE_INFO_RETRY_CONNECT = 28;
	public static final int PLAYER_BASE_INFO_TCP_CONNECT_TIME = 29;
	public static final int PLAYER_BASE_INFO_UNKNOW = 20;
	
	/**
	 * Keys numbered 1–5, the same int type as the key argument of setExtraParameters.
	 */
	public static final int PLAYER_BASE_KEY_QQ  = 1;
	public static final int PLAYER_BASE_KEY_TCP_TIMEOUT = 2;		
	public static final int PLAYER_BASE_KEY_TCP_RETRYTIMES =    3;		
	public static final int PLAYER_BASE_KEY_BUFFER_TIMEOUT =  4;		
	public static final int PLAYER_BASE_KEY_LIVE_FORBIDEN_TIMES = 5;
	
	public static final int PLAYER_OFFLINE_TO_ONLINE = 9999;
	
	/**
	 * Derived codes: START+1 to START+6 give 1051 to 1056, all above the last system player error,
	 * 1013.
	 */
	public static final int PLAYER_API16_ERROR_START = 1050;
	public static final int PLAYER_API16_ERROR_GENERAL = (PLAYER_API16_ERROR_START+1);
	public static final int PLAYER_API16_ERROR_UNSUPPORTED = (PLAYER_API16_ERROR_START+2);
	public static final int PLAYER_API16_ERROR_FRAGMENTARY = (PLAYER_API16_ERROR_START+3);
	public static final int PLAYER_API16_ERROR_THREADING = (PLAYER_API16_ERROR_START+4);
	public static final int PLAYER_API16_ERROR_VDEC_FAILED = (PLAYER_API16_ERROR_START+5);
	public static final int PLAYER_API16_ERROR_ADEC_FAILED = (PLAYER_API16_ERROR_START+6);
	
	public static final int SKIP_END_TIME = 100;
	public static final int SEEK_CAN_STOP_TIME = 3000;
	
	/**
	 * Seek mode values 1, 2 and 4 are distinct powers of two.
	 */
	public static final int PLAYER_SEEK_MODE_FILEPOSITION = 1;
	public static final int PLAYER_SEEK_MODE_TIMESTAMP    = 2;
	public static final int PLAYER_SEEK_MODE_PERCENT    = 4;
	
	/**
	 * Player ids 1–3, int values like the one getPlayerDescriptionId returns.
	 */
	public static final int PLAYER_DESC_ID_ANDROIDPLAYER = 1;
	public static final int PLAYER_DESC_ID_FFMPEGPLAYER = 2;
	public static final int PLAYER_DESC_ID_SYSJOINTPLAYER = 3;
	
	/**
	 * Methods here are implicitly public; "abstract" on an interface method adds nothing.
	 */
	abstract void openPlayerByURL(String strPath, String[] strExtParam,
			int nMediaType, int decode_mode, long extend, long save_history_time, boolean isLoop) throws Exception;	

   /**
    * start, stop, pause, seekTo and openPlayerByURL declare the broad Exception, so every caller
    * must catch or rethrow it.
    */
   abstract void start() throws Exception;

	abstract void stop() throws Exception;

	abstract void  pause() throws Exception;

	abstract long getDuration();
	
	abstract long getCurrentPostion();		

	abstract void  seekTo(final int where, int mode) throws Exception;	


	abstract long getPlayerBufferLen();
	
	
	abstract void setDisplay(SurfaceHolder sh);
	
	abstract void setLoopback(boolean isloop);
	
	abstract void isForcedToShutdownHardwareAcceleration(boolean isForce);	

	
 	/**
 	 * Takes an int key with a String value for all settings, so numbers are passed as text.
 	 */
 	abstract void setExtraParameters (int key, String value);
 	

 	abstract int getLastErrNO();		
	
 	abstract int getBufferPercent();
 	
 	
 	abstract int getPlayedTime();
 	abstract int getPlayingSliceNO();
 	
 	abstract int getFirstTryDecoderMode();
 	
	
	abstract int getVideoWidth();
	abstract int getVideoHeight();
	
	abstract int getPlayerDescriptionId();
	
	abstract int getPlayerErrorCode();
	
	abstract boolean isPauseing();	
 	
	abstract boolean isPlaying();
	
	abstract boolean isOutputMute();
	
	abstract boolean setOutputMute(boolean outputMute);
 	
	abstract String[] getAudioTrackList();
	
	abstract boolean setCurrentAudioTrack(int index);
	
	abstract String[] getSubtitleList();
	
	abstract boolean setCurrentSubtitle(int index);
	
	abstract boolean setExternalSubtitlePath(String path, String extension);
	
	abstract String getCurrentSubText();
	
	
	abstract int getLastTryDecoderMode();


	abstract int getStrategyReturnCode();
	
	
	/**
	 * The six download details are all passed as ints.
	 */
	abstract void setExtraDownloadInfo(int nErrortype, int nContainer, int nCodecId,  int nVideoBitrate, int nDuration, int nFileSize);
}
