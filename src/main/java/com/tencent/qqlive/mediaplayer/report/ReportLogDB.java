/*
 * Stores pending report records in a local SQLite database so they can be read back and removed
 * later. A record is a key/value map saved as one row per entry in the log table, with every row
 * tagged by the same record id; a second table holds a counter row used to hand out those ids. All
 * instance methods use one static database handle, which getInstance opens, so getInstance must
 * succeed before any other call. addRecord checks the stored record count and the counter,
 * advances the counter, then inserts the rows in one transaction; getAllRecord regroups the rows
 * by id, and removeRecord deletes the rows of one id.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * 统计日志的本地数据库存储
 */
public class ReportLogDB extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "report_db"; // db name
	private static final int DATABASE_VERSION = 1; // db version
	public static final String TAB_REPORT_LOG_NAME = "table_report_log"; // 统计日志表
	public static final String TAB_REPORT_ID_NAME = "table_report_id"; // 保存当前的 recordid
	public static final String FILED_REPORT_KEY = "key";
	public static final String FILED_REPORT_VALUE = "value";
	public static final String FILED_RECORDID = "recordid";
	/**
	 * These column positions assume the column order created in onCreate and queries that select
	 * all columns.
	 */
	public static final int COLUMNINDEX_RECORDID = 0;
	public static final int COLUMNINDEX_REPORT_KEY = 1;
	public static final int COLUMNINDEX_REPORT_VALUE = 2;
	/**
	 * Failure sentinel returned by the count and id helpers; it differs from -1, which
	 * getCurrentID returns for an empty counter table.
	 */
	private static final int OPERATION_DB_ERROR = -1000;

	private static ReportLogDB Instance = null;
	/**
	 * Opened once in getInstance and shared by every instance method; methods that check it for
	 * null skip their work when it is unset, and the others fail inside their try block.
	 */
	private static SQLiteDatabase mDb = null;

	private final String TAG = "ReportDB";
	private final boolean debug = false;

	private ReportLogDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper on the first call that passes a non-null context and returns null until
	 * then; later calls ignore the context. Opening the writable database here runs onCreate or
	 * the version callbacks on first use.
	 */
	public static synchronized ReportLogDB getInstance(Context context) {
		if (Instance == null) {
			if (context != null) {
				Instance = new ReportLogDB(context);

			} else {
				return null;
			}
		}
		if (mDb == null) {
			mDb = Instance.getWritableDatabase();
		}
		return Instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = null;
		try {
			sql = "create table " + TAB_REPORT_LOG_NAME + "(" + FILED_RECORDID + " int key" + "," + FILED_REPORT_KEY + " varchar(255)," + FILED_REPORT_VALUE + " varchar(255)" + ")";

			db.execSQL(sql);
			sql = "create table " + TAB_REPORT_ID_NAME + "(" + FILED_RECORDID + " int key" + ")";

			db.execSQL(sql);
			LogUtil.printTag("", 83, 40, TAG, "创建数据库表成功，sql = " + sql);

		} catch (SQLiteException e) {
			// On failure the database is closed and the error is only logged; the exception is not
			// passed to the caller.
			db.close();
			LogUtil.printTag("", 83, 10, TAG, "创建数据库表失败！sql=" + sql);

		}
	}

	// 插入一条数据
	public synchronized boolean addRecord(HashMap<String, String> reportLog) {
		// Returns false for a null or empty map, on any database error, or when the store is over
		// the configured maximum. The check is greater-than, so with a maximum of 100 a record is
		// still accepted when 100 are stored and refused when 101 are stored.
		boolean ret = true;
		if (reportLog == null || reportLog.size() == 0) {
			LogUtil.printTag("", 83, 10, TAG, "addRecord reportLog == null!");
			return false;
		}

		int recordNum = getRecordNum();
		if (OPERATION_DB_ERROR == recordNum) {
			LogUtil.printTag("", 83, 10, TAG, "[addRecord] operation error");
			ret = false;
		} else {
			LogUtil.printTag("", 83, 40, TAG, "[addRecord] recordNum = " + recordNum);
			if (recordNum > MediaPlayerConfig.PlayerConfig.report_db_max_store_num) {
				LogUtil.printTag("", 83, 10, TAG, "[addRecord] recordNum = " + recordNum + " > "
				        + MediaPlayerConfig.PlayerConfig.report_db_max_store_num);
				ret = false;
			} else {

				// The counter is advanced before any row is written, so a failed insert still uses
				// up its id. For the first record the counter table is empty: getCurrentID inserts
				// 0 and returns -1, so reportID becomes 0. The update then looks for -1 and
				// changes nothing, so the next record reads 0 and gets id 1.
				int currentId = getCurrentID();

				ret = OPERATION_DB_ERROR != currentId;
				if (ret) {
					int reportID = currentId + 1;
					ret = increaseRecordID(currentId);
					if (ret) {
						try {
							if (null != mDb) {
								// All entries of one record go into a single transaction, so a
								// throw rolls back every row of that record; entries with a null
								// key or a null value are skipped.
								mDb.beginTransaction();

								Iterator<Map.Entry<String, String>> iter = reportLog.entrySet().iterator();

								while (iter.hasNext()) {
									Map.Entry<String, String> entry = iter.next();
									String key = entry.getKey();
									String val = entry.getValue();
									if (key != null && val != null) {
										ContentValues cv = new ContentValues();
										cv.put(FILED_RECORDID, reportID);
										cv.put(FILED_REPORT_KEY, key);
										cv.put(FILED_REPORT_VALUE, val);

										if (cv != null) {
											mDb.insert(TAB_REPORT_LOG_NAME, null, cv);
											LogUtil.printTag("", 83, 40, TAG, "插入记录成功,id=" + reportID + ",key = " + key + ",value=" + val);
										}
									}

								}

								mDb.setTransactionSuccessful();
							}
						} catch (Throwable e) {
							ret = false;
							LogUtil.printTag("", 83, 10, TAG, "addRecord insert失败！！！！！！！！！！！！");

						} finally {
							if (null != mDb) {
								try {
									mDb.endTransaction();
								} catch (Throwable e) {
									LogUtil.printTag("", 83, 10, TAG, "mDb.endTransaction() throws error" + e.toString());
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}

	// 删除记录
	public synchronized boolean removeRecord(int reportID) {
		boolean ret = true;
		try {
			// Deletes every row that carries the id; returns true even when no row matched or when
			// the handle is unset.
			if (null != mDb) {
				String[] args = { String.valueOf(reportID) };

				mDb.delete(TAB_REPORT_LOG_NAME, FILED_RECORDID + "=?", args);
				LogUtil.printTag("", 83, 40, TAG, "删除记录成功,id=" + reportID);
			}
		} catch (SQLiteException e) {
			ret = false;
			LogUtil.printTag("", 83, 10, TAG, "removeRecord 获取数据库表失败！");
		}
		return ret;
	}

	// 获取所有记录
	public synchronized HashMap<Integer, HashMap<String, String>> getAllRecord() {
		// Walks all rows and maps each record id to that record's key/value map. On failure the
		// error is only logged and the map built so far is returned, so callers may get a partial
		// map, not null.
		HashMap<Integer, HashMap<String, String>> ret = null;
		Cursor cursor = null;
		try {
			ret = new HashMap<Integer, HashMap<String, String>>();
			cursor = mDb.query(TAB_REPORT_LOG_NAME, null, null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final int id = cursor.getInt(COLUMNINDEX_RECORDID);
				final String key = cursor.getString(COLUMNINDEX_REPORT_KEY);
				final String value = cursor.getString(COLUMNINDEX_REPORT_VALUE);

				HashMap<String, String> reportRecord = ret.get(id);
				if (null == reportRecord) {
					reportRecord = new HashMap<String, String>();
				}
				reportRecord.put(key, value);
				LogUtil.printTag("", 83, 40, TAG, "getAllRecord,id=" + id + ",key=" + key + ",value=" + value);
				ret.put(id, reportRecord);
				cursor.moveToNext();
			}
		} catch (Throwable e) {
			LogUtil.printTag("", 83, 10, TAG, "getAllRecord数据库操作失败！！！！！！！！！！！！");
			LogUtil.printTag("", 83, 10, TAG, e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return ret;
	}

	// 获取当前的id
	private synchronized int getCurrentID() {
		int ret = -1;
		boolean isOk = true; // 是否成功获取id
		Cursor cursor = null;
		try {
			cursor = mDb.query(TAB_REPORT_ID_NAME, null, null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ret = cursor.getInt(COLUMNINDEX_RECORDID);
				LogUtil.printTag("", 83, 40, TAG, "getCurrentID=" + ret);
				cursor.moveToNext();
			}
		} catch (Throwable e) {
			isOk = false;
			LogUtil.printTag("", 83, 10, TAG, "getCurrentID数据库操作失败！！！！！！！！！！！！");
			LogUtil.printTag("", 83, 10, TAG, e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (!isOk) {
			ret = OPERATION_DB_ERROR; // 数据库操作错误，返回该值
		} else {
			// An empty counter table is seeded with 0, but this call still returns -1, which
			// addRecord turns into record id 0.
			if (ret == -1) {
				try {
					ContentValues cv = new ContentValues();
					cv.put(FILED_RECORDID, 0);
					if (null != cv) {
						mDb.insert(TAB_REPORT_ID_NAME, null, cv);
					}
				} catch (SQLiteException e) {
					LogUtil.printTag("", 83, 10, TAG, "getCurrentID插入首条数据失败");
					LogUtil.printTag("", 83, 10, TAG, e.toString());
				}

			}
		}

		return ret;
	}

	// 从curId到curId+1, 这里传递的是递增前的id返回递增是否成功
	private synchronized boolean increaseRecordID(int curId) {
		boolean ret = true;
		int currentId = curId;
		try {
			if (mDb != null) {
				ContentValues cv = new ContentValues();
				cv.put(FILED_RECORDID, currentId + 1);

				if (cv != null) {
					// The update matches the old value, so it changes nothing when no row holds
					// curId and still returns true.
					mDb.update(TAB_REPORT_ID_NAME, cv, FILED_RECORDID + "=?", new String[] { String.valueOf(currentId) });
				}
			}
		} catch (Throwable e) {
			ret = false;
			LogUtil.printTag("", 83, 10, TAG, "increaseRecordID failed. " + e.toString());
		}
		return ret;
	}

	// 获取当前记录个数
	private synchronized int getRecordNum() {
		int count = 0;
		Cursor cursor = null;
		boolean isOk = true;
		try {
			// Counts distinct record ids, which is the number of records and not of rows; a record
			// with five entries counts once.
			cursor = mDb.rawQuery("select count(distinct(" + FILED_RECORDID + ")) from " + TAB_REPORT_LOG_NAME, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Throwable e) {
			isOk = false;
			LogUtil.printTag("", 83, 10, TAG, "getRecordNum failed. " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (!isOk) {
			count = OPERATION_DB_ERROR; // 数据库操作错误，返回该值
		}
		return count;
	}

	// 数据库更新时，删除表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion != oldVersion) {
			// Any version change drops both tables and recreates them, which discards all stored
			// records.
			db.execSQL("DROP TABLE IF EXISTS " + TAB_REPORT_LOG_NAME + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TAB_REPORT_ID_NAME + ";");
			onCreate(db);
		}
	}

	// 数据库版本降级，删除表
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion != oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TAB_REPORT_LOG_NAME + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TAB_REPORT_ID_NAME + ";");
			onCreate(db);
		}
	}

}
