package com.tencent.vrmovie;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Drives time as the running app would: the main looper and real time advance together. */
final class Playback {
	static final int FRAME_MS = 40;

	private Playback() {
	}

	/** Android's players created from now on, in the order the app creates them. */
	static List<ShadowMediaPlayer> systemPlayers() {
		// Synchronized, because players may be created on threads other than the test's.
		final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		return players;
	}

	/** Lets ms of playback pass, a frame at a time, calling UpdateVideoTexture as Unity does. */
	static void advance(MovieTexture movie, long ms) throws InterruptedException {
		// ms rounds up to whole frames: 1000 ms is 25 frames, and 30 ms is one.
		for (long elapsed = 0; elapsed < ms; elapsed += FRAME_MS) {
			frame(movie);
		}
	}

	/** Plays frames until movie reaches status, for at most maxMs; returns the last status. */
	static int until(MovieTexture movie, int status, long maxMs) throws InterruptedException {
		// The status is checked before each frame, so 3000 ms allows at most 75 frames. The result
		// differs from status when time runs out.
		for (long elapsed = 0; elapsed < maxMs && movie.GetStatus() != status; elapsed += FRAME_MS) {
			frame(movie);
		}
		return movie.GetStatus();
	}

	private static void frame(MovieTexture movie) throws InterruptedException {
		// Virtual time on the main looper and real time on other threads both move 40 ms, so
		// posted callbacks and background work keep pace.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		Thread.sleep(FRAME_MS);
		// movie is null for tests that play through the SDK without a MovieTexture.
		if (movie != null) {
			movie.UpdateVideoTexture();
		}
	}

	/** The Unity messages sent since the last call, as "object.method(arg)". */
	static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		// Takes the messages and clears them, so each call returns only what came after the
		// previous one.
		for (UnityPlayer.Message message : UnityPlayer.takeMessages(true)) {
			messages.add(message.toString());
		}
		return messages;
	}
}
