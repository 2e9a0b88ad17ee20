package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IRecordSwitchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records to move to another storage, passed to the native switchRecordStorage. Each record is a
 * map keyed by the RecordSwitchHelperWrapper names.
 */
public class RecordSwitchHelper implements IRecordSwitchHelper {
	/**
	 * getRecords returns this live list, so the reader sees every record added so far.
	 */
	private final List<Map<String, Object>> mRecords = new ArrayList<Map<String, Object>>();

	private RecordSwitchHelper() {
	}

	public static RecordSwitchHelper create() {
		return new RecordSwitchHelper();
	}

	/**
	 * Same as create(); this is the name the facade code looks up by reflection.
	 */
	public static RecordSwitchHelper RecordSwitchHelper() {
		return create();
	}

	public List<Map<String, Object>> getRecords() {
		return mRecords;
	}

	public void add(String recordId, String storageId, boolean moveData) {
		// Each call adds a new map. Adding the same recordId twice leaves two entries.
		Map<String, Object> record = new HashMap<String, Object>();
		record.put(RecordSwitchHelperWrapper.RECORD_ID, recordId);
		record.put(RecordSwitchHelperWrapper.STORAGE_ID, storageId);
		// Stored boxed, because the map values are Object.
		record.put(RecordSwitchHelperWrapper.MOVE_DATA, Boolean.valueOf(moveData));
		mRecords.add(record);
	}
}
