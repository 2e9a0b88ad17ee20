package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_VR;
import com.tencent.vrmovie.example.Media;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** MovieTexture as Unity drives it, on a URL played by Android's media player. */
@RunWith(RobolectricTestRunner.class)
public class MovieTextureTest {
	private static final String URL = "http://media.test/movie.mp4";
	private static final int NOT_READY = 0, READY = 1, END = 2, PLAYING = 3, PAUSED = 4, ERROR = 6;

	private Activity mActivity;
	private MovieTexture mMovie;
	private List<ShadowMediaPlayer> mPlayers;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		mPlayers = Playback.systemPlayers();
		mMovie = new MovieTexture();
		mMovie.SetUnityActivity(mActivity);
		mMovie.SetUnityTexture(7);
		Playback.unityMessages();
	}

	@After
	public void tearDown() {
		mMovie.Destroy();
	}

	private void loadAndPlay(String url, int lengthMs) throws Exception {
		if (ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(mActivity, Uri.parse(url))) == null) {
			Media.register(mActivity, url, lengthMs, 640, 360);
		}
		mMovie.Load(url, 0);
		assertEquals(NOT_READY, mMovie.GetStatus());
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Play(0);
		assertEquals(PLAYING, mMovie.GetStatus());
	}

	@Test
	public void playsUrlToTheEnd() throws Exception {
		loadAndPlay(URL, 3500);
		assertEquals(END, Playback.until(mMovie, END, 6000));
		assertTrue(Playback.unityMessages().contains("AppMain.Video_Completion(0)"));
	}

	@Test
	public void pausesResumesSeeksStopsAndReplacesThePlayer() throws Exception {
		loadAndPlay(URL, 10000);
		Playback.advance(mMovie, 800);
		mMovie.Pause();
		assertEquals(PAUSED, mMovie.GetStatus());
		int pausedAt = mMovie.GetSeekPosition();
		Playback.advance(mMovie, 800);
		assertEquals(pausedAt, mMovie.GetSeekPosition());

		mMovie.RePlay();
		assertEquals(PLAYING, mMovie.GetStatus());
		mMovie.SetSeekPosition(5000);
		Playback.advance(mMovie, 1200);
		assertTrue("position " + mMovie.GetSeekPosition(), mMovie.GetSeekPosition() >= 5000);

		// A second Load stops and releases the first player before opening the next.
		Media.register(mActivity, "http://media.test/second.mp4", 5000, 640, 360);
		mMovie.Load("http://media.test/second.mp4", 0);
		assertEquals(ShadowMediaPlayer.State.END, mPlayers.get(0).getState());
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Play(0);
		Playback.advance(mMovie, 400);
		assertTrue(mPlayers.get(1).isReallyPlaying());

		mMovie.Stop();
		assertEquals(NOT_READY, mMovie.GetStatus());
		assertTrue(!mPlayers.get(1).isReallyPlaying());
		mMovie.UnLoad();
		assertEquals(2, mPlayers.size());
	}

	@Test
	public void pauseOrStopBeforePlayHoldsThePreparedVideo() throws Exception {
		Media.register(mActivity, URL, 5000, 640, 360);
		mMovie.Load(URL, 0);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Pause();
		assertEquals(PAUSED, mMovie.GetStatus());
		Playback.advance(mMovie, 400);
		assertTrue(!mPlayers.get(0).isReallyPlaying());

		mMovie.Load(URL, 0);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Stop();
		Playback.advance(mMovie, 400);
		assertTrue(!mPlayers.get(1).isReallyPlaying());
	}

	@Test
	public void reportsDurationSizeBufferAndVolume() throws Exception {
		loadAndPlay(URL, 5000);
		Playback.advance(mMovie, 200);
		assertEquals(5000, mMovie.GetDuration());
		assertEquals(640, mMovie.GetVideoWidth());
		assertEquals(360, mMovie.GetVideoHeight());
		assertEquals(0, mMovie.GetBufferPercent());

		AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mMovie.SetVolume(0.5f);
		assertEquals((int) (max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals((int) (max * 0.5f) / (float) max, mMovie.GetVolume(0), 0.001f);
	}

	@Test
	public void urlThePlayerCannotOpenIsAnError() throws Exception {
		mMovie.Load("http://media.test/missing.mp4", 0);
		assertEquals(ERROR, Playback.until(mMovie, ERROR, 3000));
		assertEquals(101, mMovie.GetError());
		assertEquals(Arrays.asList("AppMain.Video_Error(Unknown error 101)"), Playback.unityMessages());
	}

	@Test
	public void bufferingReachesUnity() throws Exception {
		Media.register(mActivity, URL, 8000, 640, 360).scheduleBufferUnderrunAtOffset(1500, 3000);
		loadAndPlay(URL, 8000);
		Playback.advance(mMovie, 1000); // past the seek of Play(0), which buffers too
		Playback.unityMessages();
		Playback.advance(mMovie, 4500);
		assertEquals(Arrays.asList("AppMain.Video_buffering(1)", "AppMain.Video_buffering(0)"), Playback.unityMessages());
	}

	@Test
	public void drawsTheFrameIntoTheUnityTexture() throws Exception {
		loadAndPlay(URL, 5000);
		Playback.advance(mMovie, 200);
		// The software decoder hands each frame to the VR view: a red 640x360 I420 frame.
		TVK_PlayerVideoView_VR view = ReflectionHelpers.getField(mMovie, "mVRMediaSurface");
		byte[] y = new byte[640 * 360], u = new byte[320 * 180], v = new byte[320 * 180];
		Arrays.fill(y, (byte) 81);
		Arrays.fill(u, (byte) 90);
		Arrays.fill(v, (byte) 240);
		view.drawFrame(y, u, v, 640, 360, 640, 360, 0f, false);
		mMovie.UpdateVideoTexture();
		mMovie.UpdateVideoTexture();

		assertEquals(0xFFFF0000, mMovie.getPixel(639, 359));
		assertEquals(0, mMovie.getPixel(640, 0));
	}

	@Test
	public void aSecondVideoOfAnotherSizeGetsAFrameOfItsSize() throws Exception {
		loadAndPlay(URL, 5000);
		Playback.advance(mMovie, 200);
		draw(640, 360, (byte) 81, (byte) 90, (byte) 240);
		assertEquals(0xFFFF0000, mMovie.getPixel(639, 359));

		Media.register(mActivity, "http://media.test/small.mp4", 5000, 320, 180);
		loadAndPlay("http://media.test/small.mp4", 5000);
		Playback.advance(mMovie, 200);
		draw(320, 180, (byte) 41, (byte) 240, (byte) 110); // blue
		assertEquals(0xFF0000FF, mMovie.getPixel(319, 179));
		assertEquals(0, mMovie.getPixel(320, 0));
	}

	/** Hands the VR view one I420 frame of one colour and lets Unity update its texture. */
	private void draw(int width, int height, byte y, byte u, byte v) {
		TVK_PlayerVideoView_VR view = ReflectionHelpers.getField(mMovie, "mVRMediaSurface");
		byte[] ys = new byte[width * height], us = new byte[width * height / 4], vs = new byte[width * height / 4];
		Arrays.fill(ys, y);
		Arrays.fill(us, u);
		Arrays.fill(vs, v);
		view.drawFrame(ys, us, vs, width, height, width, height, 0f, false);
		mMovie.UpdateVideoTexture();
		mMovie.UpdateVideoTexture();
	}
}
