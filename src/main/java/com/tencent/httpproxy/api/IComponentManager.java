package com.tencent.httpproxy.api;

import android.content.Context;

/**
 * Information about and control of the download proxy components (p2p and nonp2p libraries).
 */
public interface IComponentManager {
	/**
	 * @param serverConfig player config JSON holding "httpproxy_config"
	 * @param localStorage stored download config JSON, or null to take the server values
	 */
	public void setServerConfig(String serverConfig, String localStorage, Context context);

	/**
	 * True when the p2p proxy library is present.
	 */
	public boolean isExistP2P();

	public String getCurrentP2PProxyVersion();

	/**
	 * Version of the proxy that the last selection picked, or "" when it is absent.
	 */
	public String getCurrentVersion();

	/**
	 * True when the last selection picked the p2p proxy.
	 */
	public boolean getMPreferP2P();

	/**
	 * In ComponentManager the cookie is dropped when no proxy is present or the download setup
	 * cannot run.
	 */
	public void setCookie(String cookie);

	/**
	 * @param type FactoryManager.PLAY or FactoryManager.DOWNLOAD
	 * @param event event id understood by the proxy libraries
	 */
	public void pushEvent(int type, int event);
}
