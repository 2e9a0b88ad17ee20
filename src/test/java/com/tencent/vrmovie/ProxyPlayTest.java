package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;

import com.tencent.httpproxy.PlayManager;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoservice.VideoService;

/**
 * Videos on demand through the download proxy's play manager, with the stand-in proxy library
 * (libp2pproxy) asking the video-info CGI. The proxy lies behind the licence check: the tests begin
 * behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyPlayTest {
	private static final int READY = 1, END = 2, ERROR = 6;

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private VideoService mServer;
	private MovieTexture mMovie;
	private final List<ShadowMediaPlayer> mPlayers = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());

	@Before
	public void setUp() throws Exception {
		File media = MediaFolder.create(mTemp.getRoot(), "movie.hd.mp4", "3000", "movie.fhd.mp4", "3000");
		mServer = VideoService.start(media, VideoService.DEFAULT_PORT);
		Media.serve(media, 640, 360);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				mPlayers.add(shadow);
			}
		});
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		mMovie = new MovieTexture();
		mMovie.SetUnityActivity(activity);
		Playback.unityMessages();
	}

	@After
	public void tearDown() {
		mMovie.Destroy();
		mServer.stop();
		BehindTheLicenceCheck.leave();
	}

	@Test
	public void playsVideoByIdThroughTheProxy() throws Exception {
		IPlayManager playManager = BehindTheLicenceCheck.enterProxy();
		assertTrue(playManager.getClass().getName(), playManager instanceof PlayManager);
		assertEquals("1.0.0.110", FactoryManager.getComponentManager().getCurrentP2PProxyVersion());
		assertTrue(FactoryManager.getComponentManager().isExistP2P());
		mMovie.Load("movie", 0, 2);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		assertEquals(3000, mMovie.GetDuration());
		mMovie.Play(0);
		assertEquals(END, Playback.until(mMovie, END, 6000));
		assertEquals(1, mPlayers.size());
		assertEquals("http://vv.video.test:18765/media/movie.fhd.mp4", String.valueOf(mPlayers.get(0).getSourceUri()));
		assertTrue(mServer.getRequests().toString(), mServer.getRequests().contains("vv.video.test:18765 /getvinfo?vid=movie&defn=fhd"));
		assertTrue(FactoryManager.getComponentManager().getMPreferP2P());
	}

	@Test
	public void unknownIdEndsInTheCgiError() throws Exception {
		BehindTheLicenceCheck.enterProxy();
		mMovie.Load("nosuch", 0, 2);
		final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
		ReflectionHelpers.<TVK_IMediaPlayer>getField(mMovie, "mVideoPlayer").setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detail, Object info) {
				errors.add(model + " " + what);
				return false;
			}
		});
		assertEquals(ERROR, Playback.until(mMovie, ERROR, 3000));
		assertEquals(Collections.singletonList("102 404"), errors);
		assertEquals(Collections.singletonList("AppMain.Video_Error(Unknown error 102)"), Playback.unityMessages());
	}
}
