package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.logic.MediaPlayerManager;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class TVK_MediaPlayerFactory {
	/**
	 * A new player drawing into videoView.
	 */
	public static TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
		// Every call builds a new MediaPlayerManager. Players are never shared or reused.
		return new MediaPlayerManager(context, videoView);
	}
}
