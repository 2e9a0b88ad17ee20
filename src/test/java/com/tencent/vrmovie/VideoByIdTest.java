package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.httpproxy.PlayManager;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_VR;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoservice.VideoService;

/**
 * Videos by id, answered by the video service's replacement server from a media folder. Playing on
 * demand lies behind the licence check, which refuses this app's key: those tests begin behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoByIdTest {
	private static final int READY = 1, END = 2, PLAYING = 3, ERROR = 6;

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private VideoService mServer;
	private Activity mActivity;
	private MovieTexture mMovie;
	private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
	private List<ShadowMediaPlayer> mPlayers;

	@Before
	public void setUp() throws Exception {
		java.io.File media = MediaFolder.create(mTemp.getRoot(), "movie.hd.mp4", "8000", "movie.fhd.mp4", "8000",
				"live/news.mp4", "6000");
		mServer = VideoService.start(media, VideoService.DEFAULT_PORT);
		Media.serve(media, 640, 360);
		mPlayers = Playback.systemPlayers();
		mActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		mMovie = new MovieTexture();
		mMovie.SetUnityActivity(mActivity);
		Playback.unityMessages();
	}

	@After
	public void tearDown() {
		mMovie.Destroy();
		mServer.stop();
		BehindTheLicenceCheck.leave();
	}

	private String played(int player) {
		return String.valueOf(mPlayers.get(player).getSourceUri());
	}

	private void listen(TVK_IMediaPlayer player) {
		player.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
			@Override
			public void onNetVideoInfo(TVK_IMediaPlayer mp, TVK_NetVideoInfo info) {
				StringBuilder definitions = new StringBuilder();
				for (TVK_NetVideoInfo.DefnInfo definition : info.getDefinitionList()) {
					definitions.append(definition.getmDefn()).append(' ');
				}
				mEvents.add("info " + info.getmTitle() + " " + info.getDuration() + "s " + definitions.toString().trim()
						+ " current " + info.getCurDefinition().getmDefn());
			}
		});
		player.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detail, Object info) {
				mEvents.add("error " + model + " " + what);
				return false;
			}
		});
	}

	@Test
	public void playsVideoByIdToTheEnd() throws Exception {
		BehindTheLicenceCheck.enter();
		mMovie.Load("movie", 0, 2);
		listen(ReflectionHelpers.<TVK_IMediaPlayer>getField(mMovie, "mVideoPlayer"));
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		assertEquals(Collections.singletonList("info movie 8s hd fhd current fhd"), mEvents);
		assertEquals(8000, mMovie.GetDuration());
		mMovie.Play(0);
		assertEquals(END, Playback.until(mMovie, END, 11000));
		assertEquals("http://vv.video.test:18765/media/movie.fhd.mp4", played(0));
	}

	@Test
	public void playsLiveIdWithoutSeeking() throws Exception {
		mMovie.Load("news", 0, 1);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Play(0);
		Playback.advance(mMovie, 800);
		mMovie.SetSeekPosition(4000);
		Playback.advance(mMovie, 800);
		assertEquals(PLAYING, mMovie.GetStatus());
		assertTrue("position " + mMovie.GetSeekPosition(), mMovie.GetSeekPosition() < 3000);
	}

	@Test
	public void unknownIdIsAnError() throws Exception {
		BehindTheLicenceCheck.enter();
		mMovie.Load("nosuch", 0, 2);
		TVK_IMediaPlayer player = ReflectionHelpers.getField(mMovie, "mVideoPlayer");
		listen(player);
		assertEquals(ERROR, Playback.until(mMovie, ERROR, 3000));
		assertEquals(Collections.singletonList("error 102 404"), mEvents);
		assertEquals(Collections.singletonList("AppMain.Video_Error(Unknown error 102)"), Playback.unityMessages());
	}

	@Test
	public void startUpAppliesTheFetchedConfiguration() throws Exception {
		MediaFolder.write(new java.io.File(mTemp.getRoot(), "player_config.json"), ("{\"player_config\":{\"vod_player\":\"system\"},"
				+ "\"host_config\":{\"vinfo_cgi_host\":\"http://bkvv.video.test:18765/getvinfo\","
				+ "\"zb_cgi_host\":\"http://bk.info.zb.test:18765/\"}}").getBytes("UTF-8"));
		ReflectionHelpers.setStaticField(MediaPlayerConfig.class, "lastGetPlayerConfigTime", 0L);
		TVK_SDKMgr.initSdk(mActivity, "YOUR_TVK_APP_KEY", "");
		for (int i = 0; i < 100 && !ConfigUrl.zb_cgi_host.startsWith("http://bk."); i++) {
			Thread.sleep(20);
		}
		assertEquals("system", MediaPlayerConfig.PlayerConfig.vod_player);
		assertEquals("http://bkvv.video.test:18765/getvinfo", ConfigUrl.vinfo_cgi_host);

		// The next live id is asked for at the host the server named.
		TVK_IMediaPlayer player = TVK_MediaPlayerFactory.createMediaPlayer(mActivity, new TVK_PlayerVideoView_VR(mActivity, null));
		player.openMediaPlayer(mActivity, new TVK_UserInfo("", ""), new TVK_PlayerVideoInfo(1, "news", ""), "fhd", 0, 0);
		Playback.advance(null, 400);
		player.release();
		assertTrue(mServer.getRequests().toString(), mServer.getRequests().toString().contains("bk.info.zb.test:18765 /getliveinfo?cnlid=news"));
	}

	@Test
	public void switchDefinitionReopensAtThePosition() throws Exception {
		BehindTheLicenceCheck.enter();
		mMovie.Load("movie", 0, 2);
		TVK_IMediaPlayer player = ReflectionHelpers.getField(mMovie, "mVideoPlayer");
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		mMovie.Play(0);
		Playback.advance(mMovie, 2000);
		long position = player.getCurrentPostion();
		listen(player);
		player.switchDefinition("hd");
		Playback.advance(mMovie, 600);
		assertEquals("info movie 8s hd fhd current hd", mEvents.get(0));
		assertEquals("http://vv.video.test:18765/media/movie.hd.mp4", played(1));
		assertTrue(player.getCurrentPostion() + " after " + position, player.getCurrentPostion() >= position);
	}

	@Test
	public void switchDefinitionAfterAUrlOpenKeepsTheUrl() throws Exception {
		mMovie.Load("news", 0, 1);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		TVK_IMediaPlayer player = ReflectionHelpers.getField(mMovie, "mVideoPlayer");
		Media.register(mActivity, "http://media.test/clip.mp4", 5000, 640, 360);
		player.openMediaPlayerByUrl(mActivity, "http://media.test/clip.mp4", 0, 0, new TVK_PlayerVideoInfo());
		Playback.advance(mMovie, 400);
		int opened = mPlayers.size();
		player.switchDefinition("hd");
		Playback.advance(mMovie, 800);
		assertEquals(opened, mPlayers.size());
		assertEquals("http://media.test/clip.mp4", played(opened - 1));
	}

	// The download proxy's play manager, with the stand-in proxy library (libp2pproxy) asking the video-info CGI.

	@Test
	public void playsVideoByIdThroughTheProxy() throws Exception {
		IPlayManager playManager = BehindTheLicenceCheck.enterProxy();
		assertTrue(playManager.getClass().getName(), playManager instanceof PlayManager);
		assertEquals("1.0.0.110", FactoryManager.getComponentManager().getCurrentP2PProxyVersion());
		assertTrue(FactoryManager.getComponentManager().isExistP2P());
		mMovie.Load("movie", 0, 2);
		assertEquals(READY, Playback.until(mMovie, READY, 3000));
		assertEquals(8000, mMovie.GetDuration());
		mMovie.Play(0);
		assertEquals(END, Playback.until(mMovie, END, 11000));
		assertEquals("http://vv.video.test:18765/media/movie.fhd.mp4", played(0));
		assertTrue(mServer.getRequests().toString(), mServer.getRequests().contains("vv.video.test:18765 /getvinfo?vid=movie&defn=fhd"));
		assertTrue(FactoryManager.getComponentManager().getMPreferP2P());
	}

	@Test
	public void unknownIdThroughTheProxyEndsInTheCgiError() throws Exception {
		BehindTheLicenceCheck.enterProxy();
		mMovie.Load("nosuch", 0, 2);
		listen(ReflectionHelpers.<TVK_IMediaPlayer>getField(mMovie, "mVideoPlayer"));
		assertEquals(ERROR, Playback.until(mMovie, ERROR, 3000));
		assertEquals(Collections.singletonList("error 102 404"), mEvents);
		assertEquals(Collections.singletonList("AppMain.Video_Error(Unknown error 102)"), Playback.unityMessages());
	}
}
