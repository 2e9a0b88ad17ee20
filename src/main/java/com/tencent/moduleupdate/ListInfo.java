package com.tencent.moduleupdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The two request queues of the module update: modules to ask the CGI about, and modules to
 * download. Callers add on one thread and take from the head on a worker thread, so both lists
 * are synchronized.
 */
public class ListInfo {
	private final List<ModuleInfo> mModuleInfos = Collections.synchronizedList(new ArrayList<ModuleInfo>());
	private final List<UpdateMode> mUpdateModuleList = Collections.synchronizedList(new ArrayList<UpdateMode>());

	/**
	 * Returns the synchronized list itself. Callers iterating over it must hold the list's lock,
	 * as Collections.synchronizedList requires.
	 */
	public List<ModuleInfo> getModuleInfos() {
		return mModuleInfos;
	}

	public void addModuleInfos(ModuleInfo moduleInfo) {
		mModuleInfos.add(moduleInfo);
	}

	public List<UpdateMode> getUpdateModuleList() {
		return mUpdateModuleList;
	}

	public void addUpdateModuleList(UpdateMode updateMode) {
		mUpdateModuleList.add(updateMode);
	}
}
