package com.tencent.qqlive.mediaplayer.api;

import java.util.List;

/**
 * Casting: finds the renderers (TVs) on the local network and plays a video on one of them.
 * Positions are in milliseconds.
 */
public interface TVK_IDlnaMgr {

	/**
	 * What the casting side tells its listeners: the renderer's state (1 when it stopped on its
	 * own), a change in the devices found, the cast video's information.
	 */
	public interface DlnaListener {
		void onStateChanged(int state);

		void onDlnaDeviceChange();

		void OnNetVideoInfo(TVK_NetVideoInfo info);
	}

	boolean isHasDevice();

	void search(boolean isForce);

	List<TVK_DlnaDevice> getAvaiableDevice();

	void register(DlnaListener listener);

	void unRegister(DlnaListener listener);

	/**
	 * The start position and the skip at the end are in milliseconds, like every other position in
	 * this interface.
	 */
	void cast(TVK_DlnaDevice device, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
			long startPositionMilsec, long skipEndMilsec);

	void start();

	void pause();

	void stop();

	/**
	 * The position is an int of milliseconds, so the largest seek is 2147483647 ms, about 24.8
	 * days. getCurrentPostion returns a long.
	 */
	void seekTo(int positionMilsec);

	long getCurrentPostion();

	int getVolume();

	void setVolume(int volume);
}
