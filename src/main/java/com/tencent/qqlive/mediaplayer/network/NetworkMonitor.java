package com.tencent.qqlive.mediaplayer.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the device gets a network, loses it, or moves to another kind, from
 * Android's connectivity broadcasts.
 */
public class NetworkMonitor {

	public interface ConnectivityChangeListener {
		void onConnected(APN apn);

		void onDisconnected(APN apn);

		void onConnectivityChanged(APN previous, APN current);
	}

	private static NetworkMonitor sInstance;

	private final CopyOnWriteArrayList<ConnectivityChangeListener> mListeners = new CopyOnWriteArrayList<ConnectivityChangeListener>();
	/**
	 * Read at construction, so a broadcast that repeats the state already known fires no callback.
	 */
	private APN mApn = NetworkUtil.getApn();

	public static synchronized NetworkMonitor getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkMonitor();
		}
		return sInstance;
	}

	private NetworkMonitor() {
		Context context = TencentVideo.getApplicationContext();
		// Without an application context no receiver is registered, and listeners never hear of a
		// change.
		if (context != null) {
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					// The state is read fresh from the connectivity service rather than from the
					// intent's extras.
					onNetworkChanged(NetworkUtil.getApn());
				}
			}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void register(ConnectivityChangeListener listener) {
		// Null and an already registered listener are ignored, so a listener is called once per
		// change.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private void onNetworkChanged(APN current) {
		APN previous = mApn;
		// mApn is updated before the equality check, so it always holds the latest state, even
		// when nothing is reported.
		mApn = current;
		if (previous == current) {
			return;
		}
		// The copy-on-write list lets a listener register while this loop runs without breaking
		// the iteration.
		for (ConnectivityChangeListener listener : mListeners) {
			// A change from none gives onConnected(current), a change to none gives
			// onDisconnected(previous), and Wi-Fi to mobile or back gives onConnectivityChanged.
			if (previous == APN.NO_NETWORK) {
				listener.onConnected(current);
			} else if (current == APN.NO_NETWORK) {
				listener.onDisconnected(previous);
			} else {
				listener.onConnectivityChanged(previous, current);
			}
		}
	}
}
