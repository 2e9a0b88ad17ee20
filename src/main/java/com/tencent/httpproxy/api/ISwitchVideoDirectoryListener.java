package com.tencent.httpproxy.api;

public interface ISwitchVideoDirectoryListener {
	/**
	 * Both callbacks name the storage id that the switch was aimed at.
	 */
	public void onSwitchVideoDirectorySuccessed(String storageId);

	public void onSwitchVideoDirectoryFailed(String storageId);
}
