// Stand-in for the device's download provider (a system service): performs what apps enqueue in Robolectric's DownloadManager.
package com.android.providers.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's download provider (the system's com.android.providers.downloads, not part of this
 * project). Robolectric's DownloadManager records what an app enqueues and answers its queries, but downloads nothing.
 * Started, this does the provider's part on the main thread: every 100 ms it fetches the next piece of each enqueued
 * request's URL over HTTP into the request's destination, keeps the request's row (status, total size, bytes so far)
 * up to date, notifies content://downloads/ after each piece, and at the end broadcasts ACTION_DOWNLOAD_COMPLETE.
 */
public final class DownloadService implements Runnable {
	/**
	 * On a device the provider downloads on its own threads without a fixed pace. Here one piece
	 * of at most 16 KiB per request moves every 100 ms, on the main thread.
	 */
	private static final int STEP_MS = 100;
	private static final int PIECE = 16 * 1024;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<Long, InputStream> mIn = new HashMap<Long, InputStream>();
	private final Map<Long, OutputStream> mOut = new HashMap<Long, OutputStream>();

	private DownloadService(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Installs the provider's package, as a device has it, and starts its work; its ids count from 1, as its rows do. */
	public static void start(Context context) {
		PackageInfo provider = new PackageInfo();
		provider.packageName = "com.android.providers.downloads";
		shadowOf(context.getPackageManager()).installPackage(provider);
		if (ReflectionHelpers.<Long>getStaticField(ShadowDownloadManager.class, "queueCounter") < 0) {
			ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
		}
		new DownloadService(context).run();
	}

	@Override
	public void run() {
		DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor rows = manager.query(new DownloadManager.Query());
		for (boolean row = rows.moveToFirst(); row; row = rows.moveToNext()) {
			int status = rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS));
			if (status == 0 || status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
				long id = rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID));
				step(id, shadowOf(shadowOf(manager).getRequest(id)));
			}
		}
		rows.close();
		mHandler.postDelayed(this, STEP_MS);
	}

	/** The next piece of the download: its start, a piece of its body, or its end. */
	private void step(long id, ShadowDownloadManager.ShadowRequest request) {
		try {
			if (!mIn.containsKey(id)) {
				// Headers added with addRequestHeader are not sent, unlike on a device, where the
				// provider sends them.
				HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				File file = new File(request.getDestination().getPath());
				file.getParentFile().mkdirs();
				mIn.put(id, connection.getInputStream());
				mOut.put(id, new FileOutputStream(file));
				request.setTotalSize(connection.getContentLengthLong());
				request.setStatus(DownloadManager.STATUS_RUNNING);
			} else {
				byte[] piece = new byte[PIECE];
				int n = mIn.get(id).read(piece);
				if (n > 0) {
					mOut.get(id).write(piece, 0, n);
					request.setBytesSoFar(request.getBytesSoFar() + n);
				} else {
					end(id, request, DownloadManager.STATUS_SUCCESSFUL);
				}
			}
		} catch (IOException e) {
			end(id, request, DownloadManager.STATUS_FAILED);
		}
		mContext.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
	}

	private void end(long id, ShadowDownloadManager.ShadowRequest request, int status) {
		try {
			if (mIn.containsKey(id)) {
				mIn.remove(id).close();
				mOut.remove(id).close();
			}
		} catch (IOException e) {
			status = DownloadManager.STATUS_FAILED;
		}
		request.setStatus(status);
		mContext.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}
}
