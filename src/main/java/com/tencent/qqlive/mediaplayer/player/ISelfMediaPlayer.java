/*
 * Declares the player that initDecoder sets up and that is then driven by start, pause, seekTo,
 * stop and release. Events arrive through ISelfMediaPlayerCallBack.onEvent as a type code, a byte
 * array and two long parameters. The int constants name decoder types, HA errors, HA strategies
 * and negative init codes.
 */
package com.tencent.qqlive.mediaplayer.player;

public interface ISelfMediaPlayer {
	
	/**
	 * A single method, so it can be given as a lambda; the type code goes in nType and any extra
	 * data in data, param1 and param2.
	 */
	public static interface ISelfMediaPlayerCallBack {
		void onEvent(int nType, byte[] data, long param1, long param2);
	}
	
	/**
	 * An event type value, 101, well apart from the other constant groups here.
	 */
	public static final int EV_PLAYER_START_RENDER = 101;
	
	/**
	 * Decoder types: 0 is unknown, 1 is software, and 2–4 are hardware variants.
	 */
	public static final int DECODER_TYPE_UNKNOWN = 0;
	public static final int DECODER_TYPE_SOFTWARE_DEC = 1;
	public static final int DECODER_TYPE_OMX_HW_DEC = 2;
	public static final int DECODER_TYPE_STAGEFRIGHT_HW_DEC = 3; 
	public static final int DECODER_TYPE_MEDIACODEC_HW_DEC = 4;

	/**
	 * Error codes: 0 means no error, and 1–11 name specific failures.
	 */
	public static final int HA_ERROR_NULL                      = 0;
	public static final int HA_ERROR_UNKNOWN                   = 1;
	public static final int HA_ERROR_FAILED_INIT               = 2;
	public static final int HA_ERROR_DECODER_GENERAL           = 3;
	public static final int HA_ERROR_MEMORY                    = 4;
	public static final int HA_ERROR_ILLEGAL_STATE             = 5;
	public static final int HA_ERROR_ILLEGAL_ARGUMENT          = 6;
	public static final int HA_ERROR_UNSUPPORTED_OPERATION     = 7;
	public static final int HA_ERROR_INPUT_BUFFER_TIMEOUT      = 8;
	public static final int HA_ERROR_OUTPUT_BUFFER_TIMEOUT     = 9;
	public static final int HA_ERROR_UNSUPPORTED_OS            = 10;
	public static final int HA_ERROR_AUDIO_RENDERING           = 11;
	
	/**
	 * Set at 10000, well above the 0–11 codes above.
	 */
	public static final int HA_ERROR_STAGEFRIGHT_BASE          = 10000;
	
	/**
	 * Strategy codes 0–9, with 0 meaning no strategy.
	 */
	public static final int HA_STRATEGY_NULL                  = 0;
	public static final int HA_STRATEGY_GENERAL               = 1;
	public static final int HA_STRATEGY_AD_FORBIDDEN          = 2;
	public static final int HA_STRATEGY_CONFIG_CLOSE          = 3;
	public static final int HA_STRATEGY_USER_CLOSE            = 4;
	public static final int HA_STRATEGY_UNSUPPORTED_OS        = 5;
	public static final int HA_STRATEGY_ACCE_GET_THUMB        = 6;
	public static final int HA_STRATEGY_LIVE_STREAMING        = 7;
	public static final int HA_STRATEGY_REACH_MAX_ERR         = 8;
	public static final int HA_STRATEGY_OS_VER_MISMATCH       = 9;
	
	/**
	 * Init codes are all negative, from -1 (unknown) to -9.
	 */
	public static final int INIT_CODE_UNKNOWN = -1;
	public static final int INIT_CODE_CLASS_NOT_FOUND = -2;
	public static final int INIT_CODE_SELECT_VIEW_FAILED = -3;
	public static final int INIT_CODE_UNSUPPORT_FORMAT = -4;
	public static final int INIT_CODE_FAILED_CREATE_VIDEO = -5;
	public static final int INIT_CODE_FAILED_CREATE_AUDIO = -6;
	public static final int INIT_CODE_VIEW_INVALID = -7;
	public static final int INIT_CODE_NOT_HD = -8;
	public static final int INIT_CODE_POLICY_PROTECT = -9;
	
	/**
	 * Returns an int and throws nothing checked, unlike start, stop, pause and seekTo.
	 */
	public int initDecoder();
	
	public void start() throws Exception;
	
	/**
	 * stop, pause and seekTo declare the checked IllegalAccessException next to two unchecked
	 * exceptions, so callers must catch or declare it.
	 */
	public void stop() throws IllegalStateException, IllegalArgumentException, IllegalAccessException;
	
	public void pause() throws IllegalStateException, IllegalArgumentException, IllegalAccessException;
	
	public int getVideoWidth();
	
	public int getVideoHeight();
	
	public boolean isPlaying();
	
	public void seekTo(int position, int mode) throws IllegalStateException, IllegalArgumentException, IllegalAccessException;
	
	public long getCurrentPostion();

	public long getDuration();
	
	/**
	 * Declares no exceptions, so callers need no try block.
	 */
	public void release();
	
	public int getDecType();
	
	public void setOutputMute(boolean mute);
	
	public void setLoopback(boolean isloop);

	public int getPlayingSliceNO();
	
	public long getPlayerBufferLen();
	
	public int getLastErrNO();	
	
	public boolean isPauseing();
	
	public String[] getAudioTrackList();
	
	public boolean setCurrentAudioTrack(int index);
	
	public String[] getSubtitleList();
	
	public boolean setCurrentSubtitle(int index);
	
	public boolean setExternalSubtitlePath(String path, String extension);
	
	public String getCurrentSubText();
 	
}
