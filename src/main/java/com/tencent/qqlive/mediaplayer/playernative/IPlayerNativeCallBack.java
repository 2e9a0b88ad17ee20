/*
 * Declares the callbacks a player implementation receives: events with two long extras, video
 * frames split into Y, U and V byte arrays with their sizes and dimensions, audio, subtitle and
 * user data buffers, and timestamped audio and video stream packets whose handlers return an int.
 */
package com.tencent.qqlive.mediaplayer.playernative;

public interface IPlayerNativeCallBack {
	
	public void onEvent(int what, byte[] data,long extral1, long extral2);

	public void onVideoData(byte[] data, byte[] uData, byte[] vData,int UVDataSize, int width, int height, int yLength);

	public void onExtraVideoData(byte[] data, byte[] uData, byte[] vData,
			int UVDataSize, int width, int height, int yDataLenght);

	public void onAudioData(byte[] data, int size);

	public void onSubtitleData(byte[] data, int size, int flag, byte[] format,
			int formatLength);

	public void onUserData(int type, byte[] data, int length);
	
	public int onVideoStreamDataV2(byte[] data, int type, int size, long pts, long dts, int tail,
			int flag);

	public int onAudioStreamData(byte[] data, int type, int size, long pts,
			int tail, int flag);
}
