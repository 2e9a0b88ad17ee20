package com.tencent.vrmovie.example;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import videoservice.VideoService;

/**
 * Tells Robolectric's media player (Android's player on this host) about videos: it plays only
 * what it is told about. As playback starts, the player reports the video size, as a device's does.
 */
public final class Media {

	private Media() {
	}

	/** Registers the video at url (as the app will open it) and returns its media info. */
	public static MediaInfo register(Context context, String url, int durationMs, int width, int height) {
		// The key is the DataSource built from this context and url, so the app has to open
		// exactly the same string.
		MediaInfo info = info(durationMs, width, height);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), info);
		return info;
	}

	/** Makes every file that the video service serves from folder playable, for its MP4 duration. */
	public static void serve(final File folder, final int width, final int height) {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public MediaInfo get(DataSource source) {
				// Reads DataSource's private "dataSource" field by reflection. A source the
				// service does not serve gives null, so the player has no info for it.
				File file = VideoService.fileFor(folder, ReflectionHelpers.<String>getField(source, "dataSource"));
				return file == null ? null : info((int) VideoService.durationMs(file), width, height);
			}
		});
	}

	private static MediaInfo info(int durationMs, final int width, final int height) {
		// A preparation delay of 0, so prepare completes without waiting.
		MediaInfo info = new MediaInfo(durationMs, 0);
		// At 1 ms the shadow's private size fields are set and the app's size listener is called
		// by reflection, because the shadow does neither itself. With no listener set, only the
		// fields change.
		info.scheduleEventAtOffset(1, new ShadowMediaPlayer.MediaEvent() {
			@Override
			public void run(MediaPlayer player, ShadowMediaPlayer shadow) {
				ReflectionHelpers.setField(shadow, "videoWidth", width);
				ReflectionHelpers.setField(shadow, "videoHeight", height);
				MediaPlayer.OnVideoSizeChangedListener listener =
						ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
				if (listener != null) {
					listener.onVideoSizeChanged(player, width, height);
				}
			}
		});
		return info;
	}
}
