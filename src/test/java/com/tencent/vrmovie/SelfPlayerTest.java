package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.vrmovie.example.Media;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoservice.VideoService;

/**
 * Videos by id in the self-developed player, on the stand-in player core (stubs/native/PlayerCore.c):
 * .y4m files whose frames have known colours, decoded into the Unity texture.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfPlayerTest {
	private static final int NOT_READY = 0, READY = 1, END = 2, PLAYING = 3, PAUSED = 4;
	private static final int[] RED_YUV = {81, 90, 240}, BLUE_YUV = {41, 240, 110};
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
	private static final int WIDTH = 64, HEIGHT = 36;

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private VideoService mServer;
	private MovieTexture mMovie;
	private List<ShadowMediaPlayer> mSystemPlayers;

	@Before
	public void setUp() throws Exception {
		File media = MediaFolder.create(mTemp.getRoot(), "live/news.mp4", "6000");
		// live: 1 s red, 1 s blue; on demand: 3 s red, 3 s blue
		MediaFolder.write(new File(media, "live/clip.y4m"), MediaFolder.y4m(WIDTH, HEIGHT, 10, new int[][] {RED_YUV, BLUE_YUV}, 10, 10));
		MediaFolder.write(new File(media, "film.fhd.y4m"), MediaFolder.y4m(WIDTH, HEIGHT, 10, new int[][] {RED_YUV, BLUE_YUV}, 30, 30));
		// the configuration the service sends says which player plays ids (and undoes another test's)
		MediaFolder.write(new File(media, "player_config.json"),
				"{\"player_config\":{\"live_player\":\"self\",\"vod_player\":\"auto\"}}".getBytes("UTF-8"));
		mServer = VideoService.start(media, VideoService.DEFAULT_PORT);
		Media.serve(media, 640, 360);
		mSystemPlayers = Playback.systemPlayers();
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		ReflectionHelpers.setStaticField(MediaPlayerConfig.class, "lastGetPlayerConfigTime", 0L);
		TVK_SDKMgr.initSdk(activity, "YOUR_TVK_APP_KEY", "");
		for (int i = 0; i < 100 && !"auto".equals(MediaPlayerConfig.PlayerConfig.vod_player); i++) {
			Thread.sleep(20);
		}
		mMovie = new MovieTexture();
		mMovie.SetUnityActivity(activity);
		mMovie.SetUnityTexture(7);
		Playback.unityMessages();
	}

	@After
	public void tearDown() {
		mMovie.Destroy();
		mServer.stop();
		BehindTheLicenceCheck.leave();
	}

	private int centre() {
		return mMovie.getPixel(WIDTH / 2, HEIGHT / 2);
	}

	@Test
	public void playsLiveY4mToTheEndIntoTheUnityTexture() throws Exception {
		mMovie.Load("clip", 0, 1);
		List<Integer> statuses = new ArrayList<Integer>(Collections.singletonList(mMovie.GetStatus()));
		List<Integer> colours = new ArrayList<Integer>();
		for (int elapsed = 0; elapsed < 6000 && mMovie.GetStatus() != END; elapsed += Playback.FRAME_MS) {
			Playback.advance(mMovie, Playback.FRAME_MS);
			int status = mMovie.GetStatus();
			if (status != statuses.get(statuses.size() - 1)) {
				statuses.add(status);
			}
			if (status == READY) {
				assertEquals(2000, mMovie.GetDuration());
				mMovie.Play(0);
			}
			int colour = centre();
			if (colour != 0 && (colours.isEmpty() || colours.get(colours.size() - 1) != colour)) {
				colours.add(colour);
			}
		}
		assertEquals(java.util.Arrays.asList(NOT_READY, READY, PLAYING, END), statuses);
		assertEquals(java.util.Arrays.asList(RED, BLUE), colours);
		List<String> messages = Playback.unityMessages();
		assertTrue(messages.toString(), messages.contains("AppMain.Video_Completion(0)"));
		assertTrue(mSystemPlayers.isEmpty());
	}

	@Test
	public void pausesResumesAndSeeks() throws Exception {
		BehindTheLicenceCheck.enter();
		mMovie.Load("film", 0, 2);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		assertEquals(6000, mMovie.GetDuration());
		TVK_IMediaPlayer player = ReflectionHelpers.getField(mMovie, "mVideoPlayer");
		mMovie.Play(0);
		Playback.advance(mMovie, 600);
		mMovie.Pause();
		Playback.advance(mMovie, 200);
		long paused = player.getCurrentPostion();
		assertTrue("position " + paused, paused > 0 && paused < 1500);
		Playback.advance(mMovie, 600);
		assertEquals(PAUSED, mMovie.GetStatus());
		assertEquals(paused, player.getCurrentPostion());
		mMovie.RePlay();
		Playback.advance(mMovie, 600);
		int resumed = mMovie.GetSeekPosition();
		assertTrue(resumed + " after " + paused, resumed > paused + 300 && resumed < 3000);
		assertEquals(RED, centre());

		// (a seek to within 3 s of the end ends the video instead)
		mMovie.SetSeekPosition(2500);
		Playback.advance(mMovie, 200);
		assertTrue("position " + mMovie.GetSeekPosition(), mMovie.GetSeekPosition() >= 2500);
		Playback.advance(mMovie, 1000);
		assertEquals(BLUE, centre());
		assertEquals(END, Playback.until(mMovie, END, 4000));
		assertTrue(mSystemPlayers.isEmpty());
	}

	@Test
	public void hardwareDecodeFailureFallsBackToTheSystemPlayer() throws Exception {
		BehindTheLicenceCheck.enter();
		mMovie.Load("film", 0, 2);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Play(0);
		Playback.advance(mMovie, 600);
		// the core reports that the decoder failed (EV_PLAYER_HW_DEC_FAIL); no other decoder is left to try
		Object adapter = ReflectionHelpers.getField(ReflectionHelpers.getField(mMovie, "mVideoPlayer"), "mPlayer");
		ReflectionHelpers.<IPlayerNativeCallBack>getField(adapter, "mNativeCallback").onEvent(55, null, 600, 0);
		Playback.advance(mMovie, 1000);
		assertFalse(mSystemPlayers.isEmpty());
	}

	@Test
	public void fileTheCoreCannotDecodePlaysInTheSystemPlayer() throws Exception {
		mMovie.Load("news", 0, 1);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Play(0);
		Playback.advance(mMovie, 600);
		assertEquals(PLAYING, mMovie.GetStatus());
		assertEquals(1, mSystemPlayers.size());
		assertEquals("http://info.zb.test:18765/media/live/news.mp4", String.valueOf(mSystemPlayers.get(0).getSourceUri()));
		// the core read the file before the system player took it
		assertTrue(mServer.getRequests().toString(), mServer.getRequests().toString().contains("/media/live/news.mp4"));
		assertFalse(Playback.unityMessages().toString().contains("Video_Error"));
	}

	/**
	 * Robolectric's bitmaps take pixels from a buffer only with 4 bytes a pixel; the capture hands
	 * RGB 565, copied here as a device copies it (native byte order).
	 */
	@Implements(Bitmap.class)
	public static class ShadowRgb565Bitmap extends ShadowLegacyBitmap {
		@RealObject
		private Bitmap mBitmap;

		@Implementation
		@Override
		protected void copyPixelsFromBuffer(Buffer source) {
			if (mBitmap.getConfig() != Bitmap.Config.RGB_565) {
				super.copyPixelsFromBuffer(source);
				return;
			}
			ShortBuffer shorts = ((ByteBuffer) source).order(ByteOrder.nativeOrder()).asShortBuffer();
			int[] pixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
			for (int i = 0; i < pixels.length; i++) {
				int p = shorts.get(i) & 0xFFFF, r = p >> 11, g = (p >> 5) & 63, b = p & 31;
				pixels[i] = 0xFF000000 | ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2);
			}
			mBitmap.setPixels(pixels, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
	}

	@Test
	@Config(shadows = ShadowRgb565Bitmap.class)
	public void capturesTheFrameAtThePositionOrFails() throws Exception {
		BehindTheLicenceCheck.enter();
		mMovie.Load("film", 0, 2);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Play(0);
		Playback.advance(mMovie, 1000);
		mMovie.Pause();
		TVK_IMediaPlayer player = ReflectionHelpers.getField(mMovie, "mVideoPlayer");
		final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
		player.setOnCaptureImageListener(new TVK_IMediaPlayer.OnCaptureImageListener() {
			@Override
			public void onCaptureImageSucceed(TVK_IMediaPlayer mp, int id, int width, int height, Bitmap bitmap) {
				results.add(bitmap);
			}

			@Override
			public void onCaptureImageFailed(TVK_IMediaPlayer mp, int id, int errCode) {
				results.add("failed " + errCode);
			}
		});

		player.captureImageInTime(32, 18);
		for (int i = 0; i < 50 && results.isEmpty(); i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		Bitmap bitmap = (Bitmap) results.remove(0);
		assertEquals(32, bitmap.getWidth());
		assertEquals(18, bitmap.getHeight());
		assertEquals(RED, bitmap.getPixel(0, 0));
		assertEquals(RED, bitmap.getPixel(31, 17));

		// the core has the video; the file is gone from the server
		new File(mTemp.getRoot(), "film.fhd.y4m").delete();
		player.captureImageInTime(32, 18);
		for (int i = 0; i < 50 && results.isEmpty(); i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		assertEquals(Collections.<Object>singletonList("failed 51"), results);
	}
}
