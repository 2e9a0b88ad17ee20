package com.tencent.p2pproxy;

/**
 * Map keys of the records held by RecordSwitchHelper.
 */
public class RecordSwitchHelperWrapper {
	/**
	 * Every record map is built with these strings. Changing one breaks code that reads records by
	 * the old key.
	 */
	public static final String RECORD_ID = "record_id";
	public static final String STORAGE_ID = "storage_id";
	public static final String MOVE_DATA = "move_data";
}
