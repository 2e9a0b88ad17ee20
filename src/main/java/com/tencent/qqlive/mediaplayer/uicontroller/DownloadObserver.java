package com.tencent.qqlive.mediaplayer.uicontroller;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

/**
 * Watches the download manager's rows (registered on content://downloads/) and sends the
 * progress of one download to the banner's handler as what=7, arg1=percent.
 */
public class DownloadObserver extends ContentObserver {
	private static final int UPDATEBANNAR_DOWNLOAD = 7;
	private final Handler mHandler;
	private final Context mContext;
	private final long mDownloadId;

	public DownloadObserver(Handler handler, Context context, long downloadId) {
		super(handler);
		mHandler = handler;
		mContext = context;
		mDownloadId = downloadId;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Any download's row change triggers onChange, so the query is filtered to this id.
		DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(mDownloadId));
		// With no cursor nothing is sent.
		if (c == null) {
			return;
		}
		try {
			if (c.moveToFirst()) {
				long done = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				// 100 is the completion message, sent by Download once the file is there.
				if (total > 0 && done < total) {
					// The product stays a long, so files over 2 GB do not overflow before
					// dividing. For example, 300 of 1200 bytes sends 25.
					Message msg = mHandler.obtainMessage(UPDATEBANNAR_DOWNLOAD, (int) (done * 100 / total), 0);
					mHandler.sendMessage(msg);
				}
			}
		} finally {
			// Closed on every path, including when the row is gone.
			c.close();
		}
	}
}
