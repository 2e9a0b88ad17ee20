package com.tencent.httpproxy.api;

import java.util.List;
import java.util.Map;

/**
 * Records to move to another storage. Each record is a map with the keys "record_id",
 * "storage_id" and "move_data".
 */
public interface IRecordSwitchHelper {
	public List<Map<String, Object>> getRecords();

	/**
	 * Each call adds one more map to the list getRecords returns.
	 */
	public void add(String recordId, String storageId, boolean moveData);
}
