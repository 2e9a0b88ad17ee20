package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IComponentManager;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

/**
 * Component information from FacadeFactory; cookie and events go to the auto facade, which passes
 * them on to every loaded proxy.
 */
public class ComponentManager implements IComponentManager {
	private static final String FILE_NAME = "ComponentManager.java";
	private static final String TAG = "ComponentManager";

	public void setServerConfig(String serverConfig, String localStorage, Context context) {
		FacadeFactory.setServerConfig(serverConfig, localStorage, context);
	}

	public boolean isExistP2P() {
		return FacadeFactory.isP2PExist();
	}

	public String getCurrentP2PProxyVersion() {
		return FacadeFactory.getCurrentP2PProxyVersion();
	}

	public String getCurrentVersion() {
		return FacadeFactory.getCurrentVersion();
	}

	public boolean getMPreferP2P() {
		return FacadeFactory.getMPreferP2P();
	}

	/**
	 * When the proxy check or download setup fails, the cookie is dropped and nothing is reported
	 * to the caller.
	 */
	public void setCookie(String cookie) {
		if (initDownload()) {
			FacadeFactory.getAutoFacade().setCookie(cookie);
		}
	}

	/**
	 * The play and download managers share the one auto facade, so the event reaches every loaded
	 * proxy whichever type is named.
	 */
	public void pushEvent(int type, int event) {
		if (initDownload()) {
			FacadeFactory.getAutoFacade().pushEvent(event);
		}
	}

	/**
	 * The auto facade knows its components only after the download setup that PlayManager also
	 * runs; returns false when that setup cannot run (no proxy, or no context yet).
	 */
	private boolean initDownload() {
		// With no proxy library present, setup is not even attempted.
		if (!FacadeFactory.isExistP2pOrNonp2pproxy()) {
			return false;
		}
		// Setup is tried on every call until it succeeds. It is checked again afterwards because
		// initDowload can return without completing it.
		if (!DownloadConfig.IsInit()) {
			DownloadConfig.initDowload();
		}
		if (!DownloadConfig.IsInit()) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "download setup not done, call dropped");
			return false;
		}
		return true;
	}
}
