// Stand-in for the DLNA module behind TVK_IDlnaMgr, which finds TVs on the local network and drives them: here the
// network holds one renderer, which keeps the cast video's state, position and volume as a TV would.
package com.tencent.qqlive.mediaplayer.dlna;

import android.os.SystemClock;

import com.tencent.qqlive.mediaplayer.api.TVK_DlnaDevice;
import com.tencent.qqlive.mediaplayer.api.TVK_IDlnaMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DlnaManager implements TVK_IDlnaMgr {
	public static final int STATE_STOPPED = 1, STATE_PLAYING = 2, STATE_PAUSED = 3;
	public static final String RENDERER_NAME = "Living-room TV";

	private static final DlnaManager sInstance = new DlnaManager();

	private final TVK_DlnaDevice mRenderer = new TVK_DlnaDevice(RENDERER_NAME);
	private final List<TVK_DlnaDevice> mFound = new ArrayList<TVK_DlnaDevice>();
	private final List<DlnaListener> mListeners = new CopyOnWriteArrayList<DlnaListener>();
	private TVK_DlnaDevice mDevice;
	private String mVid;
	private String mDefinition;
	private int mState = STATE_STOPPED;
	private long mPosition;
	private long mPlayingSince;
	private int mVolume = 50;

	public static DlnaManager getInstance() {
		return sInstance;
	}

	@Override
	public synchronized boolean isHasDevice() {
		return !mFound.isEmpty();
	}

	@Override
	public void search(boolean isForce) {
		synchronized (this) {
			if (mFound.contains(mRenderer)) {
				return;
			}
			mFound.add(mRenderer);
		}
		for (DlnaListener l : mListeners) {
			l.onDlnaDeviceChange();
		}
	}

	@Override
	public synchronized List<TVK_DlnaDevice> getAvaiableDevice() {
		return Collections.unmodifiableList(new ArrayList<TVK_DlnaDevice>(mFound));
	}

	@Override
	public void register(DlnaListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public void unRegister(DlnaListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void cast(TVK_DlnaDevice device, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
			long startPositionMilsec, long skipEndMilsec) {
		synchronized (this) {
			mDevice = device;
			mVid = videoInfo == null ? null : videoInfo.getVid();
			mDefinition = definition;
			mPosition = Math.max(0, startPositionMilsec);
		}
		changeState(device == null ? STATE_STOPPED : STATE_PLAYING);
	}

	@Override
	public void start() {
		changeState(mDevice == null ? STATE_STOPPED : STATE_PLAYING);
	}

	@Override
	public void pause() {
		changeState(mState == STATE_PLAYING ? STATE_PAUSED : mState);
	}

	/** Stopped by the sender: no state is reported back to it. */
	@Override
	public synchronized void stop() {
		mPosition = getCurrentPostion();
		mState = STATE_STOPPED;
		mDevice = null;
	}

	@Override
	public synchronized void seekTo(int positionMilsec) {
		mPosition = Math.max(0, positionMilsec);
		mPlayingSince = SystemClock.uptimeMillis();
	}

	@Override
	public synchronized long getCurrentPostion() {
		return mState == STATE_PLAYING ? mPosition + SystemClock.uptimeMillis() - mPlayingSince : mPosition;
	}

	@Override
	public synchronized int getVolume() {
		return mVolume;
	}

	@Override
	public synchronized void setVolume(int volume) {
		mVolume = Math.max(0, Math.min(100, volume));
	}

	/** The renderer's state (STATE_*). */
	public synchronized int getState() {
		return mState;
	}

	/** The device, video and definition cast last ("" when none). */
	public synchronized String getCast() {
		return mDevice == null ? "" : mDevice.getMainName() + ": " + mVid + " " + mDefinition;
	}

	private void changeState(int state) {
		synchronized (this) {
			if (state == mState) {
				return;
			}
			mPosition = getCurrentPostion();
			mPlayingSince = SystemClock.uptimeMillis();
			mState = state;
		}
		for (DlnaListener l : mListeners) {
			l.onStateChanged(state);
		}
	}
}
