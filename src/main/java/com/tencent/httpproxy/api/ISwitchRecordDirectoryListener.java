package com.tencent.httpproxy.api;

import java.util.List;

public interface ISwitchRecordDirectoryListener {
	/**
	 * Each list holds record ids: those that moved and those that did not.
	 */
	public void onSwitchRecordDirectory(List<String> successes, List<String> failures);
}
