package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.tencent.ads.view.AdView;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.example.AppScript;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import videoservice.VideoService;

/**
 * Ads around a live video played by id in an app's own display view: the ad server answers from the
 * ads/ folder of the media folder (ads/1.mp4 pre-roll, 2 pause, 3 post-roll, 5 in-video).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private static final String AD_URL = "http://ad.video.test:18765/media/ads/";
	private static final String FILM_URL = "http://info.zb.test:18765/media/live/news.mp4";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private File mMedia;
	private VideoService mServer;
	private Activity mActivity;
	private TVK_PlayerVideoView mView;
	private TVK_IMediaPlayer mPlayer;
	private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
	private List<ShadowMediaPlayer> mPlayers;

	@Before
	public void setUp() throws Exception {
		mMedia = MediaFolder.create(mTemp.getRoot(), "live/news.mp4", "3000");
		new File(mMedia, "ads").mkdirs();
		mServer = VideoService.start(mMedia, VideoService.DEFAULT_PORT);
		Media.serve(mMedia, 640, 360);
		mPlayers = Playback.systemPlayers();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mView = new TVK_PlayerVideoView(mActivity);
		mActivity.setContentView(mView);
		AppScript.showSurfaces(mView);
		TVK_SDKMgr.initSdk(mActivity, "YOUR_TVK_APP_KEY", "");
		// the ad configuration the ad-config CGI gives: ads fetched straight, not through the download
		// proxy, and played in Android's player (the stand-in core reads no MP4)
		MediaPlayerConfig.parseAdConfig("{\"ret\":0,\"adver_list\":[{\"cid\":\"\",\"gController\":"
				+ "{\"is_use_download\":false,\"use_self_player\":false}}]}");
	}

	@After
	public void tearDown() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mServer.stop();
	}

	private void ads(String... namesAndLengths) throws IOException {
		for (int i = 0; i < namesAndLengths.length; i += 2) {
			MediaFolder.create(mMedia, "ads/" + namesAndLengths[i] + ".mp4", namesAndLengths[i + 1]);
		}
	}

	/** Opens the live video by id in the app's view; each listener callback goes to mEvents, the app starts the film once prepared. */
	private void open() {
		mPlayer = TVK_MediaPlayerFactory.createMediaPlayer(mActivity, mView);
		Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), TVK_IMediaPlayer.class.getClasses(),
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getDeclaringClass() == Object.class) {
							return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
									? System.identityHashCode(proxy) : "listener";
						}
						String shown = args.length > 1 ? Arrays.toString(Arrays.copyOfRange(args, 1, args.length)) : "";
						mEvents.add(method.getName() + shown);
						if (method.getName().equals("onVideoPrepared")) {
							mPlayer.start();
						}
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		for (Method setter : TVK_IMediaPlayer.class.getMethods()) {
			if (setter.getName().startsWith("setOn") && setter.getParameterTypes()[0].isInstance(listener)) {
				try {
					setter.invoke(mPlayer, listener);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		mPlayer.openMediaPlayer(mActivity, new TVK_UserInfo("", ""), new TVK_PlayerVideoInfo(1, "news", ""), "", 0L, 0L);
	}

	private boolean until(Callable<Boolean> condition, long maxMs) throws Exception {
		for (long elapsed = 0; elapsed < maxMs && !condition.call(); elapsed += Playback.FRAME_MS) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		return condition.call();
	}

	private boolean completed() {
		return mEvents.contains("onCompletion");
	}

	private List<String> played() {
		List<String> uris = new ArrayList<String>();
		for (ShadowMediaPlayer player : mPlayers) {
			uris.add(String.valueOf(player.getSourceUri()));
		}
		return uris;
	}

	private List<String> events(String... names) {
		List<String> kept = new ArrayList<String>();
		for (String event : new ArrayList<String>(mEvents)) {
			for (String name : names) {
				if (event.startsWith(name)) {
					kept.add(event);
				}
			}
		}
		return kept;
	}

	private boolean adShown() {
		for (int i = 0; i < mView.getChildCount(); i++) {
			if (mView.getChildAt(i) instanceof AdView) {
				return true;
			}
		}
		return false;
	}

	private String adRequests() {
		return mServer.getRequests().toString().replaceAll("[^ ]* /getad\\?[^,\\]]*type=(\\d)[^,\\]]*", "getad $1");
	}

	@Test
	public void preRollPlaysThenTheFilm() throws Exception {
		ads("1", "1000");
		open();
		assertTrue(until(this::completed, 8000));
		assertEquals(Arrays.asList("onPreAdPreparing", "onPreAdPrepared[1000]", "onVideoPrepared", "onCompletion"),
				events("onPre", "onVideoPrepared", "onCompletion"));
		assertEquals(Arrays.asList(AD_URL + "1.mp4", FILM_URL), played());
	}

	@Test
	public void withoutPreRollTheFilmStartsAtOnce() throws Exception {
		open();
		assertTrue(until(this::completed, 6000));
		assertEquals(Arrays.asList("onVideoPrepared", "onCompletion"), events("onPre", "onVideoPrepared", "onCompletion"));
		assertEquals(Collections.singletonList(FILM_URL), played());
	}

	@Test
	public void pauseAdShowsWhilePaused() throws Exception {
		ads("2", "1000");
		open();
		assertTrue(until(() -> mPlayer.getCurrentPostion() > 500, 3000));
		mPlayer.pause();
		assertTrue(until(this::adShown, 2000));
		mPlayer.start();
		assertFalse(adShown());
		assertTrue(until(this::completed, 5000));
		assertTrue(adRequests(), adRequests().contains("getad 2"));
	}

	@Test
	public void postRollPlaysBeforeCompletion() throws Exception {
		ads("3", "1000");
		open();
		assertTrue(until(this::completed, 8000));
		assertEquals(Arrays.asList("onVideoPrepared", "onPostrollAdPreparing", "onPostrollAdPrepared[1000]", "onCompletion"),
				events("onPost", "onVideoPrepared", "onCompletion"));
		assertEquals(Arrays.asList(FILM_URL, AD_URL + "3.mp4"), played());
	}

	@Test
	public void inVideoAdPausesTheFilmAtItsBreak() throws Exception {
		ads("5", "1000");
		open();
		assertTrue(until(this::adShown, 4000));
		ShadowMediaPlayer film = mPlayers.get(0);
		long position = film.getCurrentPositionRaw();
		assertEquals(ShadowMediaPlayer.State.PAUSED, film.getState());
		assertTrue("break at " + position, position >= 1000 && position < 2500);
		assertTrue(until(() -> !adShown(), 2000));
		assertEquals(ShadowMediaPlayer.State.STARTED, film.getState());
		assertTrue(until(this::completed, 3000));
	}

	@Test
	public void failedAdRequestLeavesTheFilm() throws Exception {
		ads("1", "1000");
		com.tencent.ads.service.AppAdConfig.getInstance().setDomain("noad.video.test:18765");
		open();
		assertTrue(until(this::completed, 6000));
		assertEquals(Collections.singletonList(FILM_URL), played());
	}

	@Test
	public void unplayableAdClipLeavesTheFilm() throws Exception {
		ads("1", "1000");
		ShadowMediaPlayer.addException(DataSource.toDataSource(mActivity, Uri.parse(AD_URL + "1.mp4")),
				new IOException("unplayable"));
		open();
		assertTrue(until(this::completed, 6000));
		assertEquals(Arrays.asList("onPreAdPreparing", "onVideoPrepared", "onCompletion"),
				events("onPre", "onVideoPrepared", "onCompletion"));
		assertEquals(FILM_URL, played().get(played().size() - 1));
	}

	@Test
	public void vrAppPlaysWithoutAds() throws Exception {
		ads("1", "1000", "3", "1000", "5", "1000");
		Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		MovieTexture movie = new MovieTexture();
		movie.SetUnityActivity(unity);
		movie.Load("news", 0, 1);
		assertEquals(1, Playback.until(movie, 1, 3000)); // READY
		movie.Play(0);
		assertEquals(2, Playback.until(movie, 2, 5000)); // END
		movie.Destroy();
		assertEquals(Collections.singletonList(FILM_URL), played());
		assertFalse(adRequests(), adRequests().contains("getad"));
	}
}
