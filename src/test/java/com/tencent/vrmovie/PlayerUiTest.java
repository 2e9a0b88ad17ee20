package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.downloads.DownloadService;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.config.FsCache;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.dlna.DlnaManager;
import com.tencent.qqlive.mediaplayer.example.AppScript;
import com.tencent.qqlive.mediaplayer.uicontroller.Download;
import com.tencent.qqlive.mediaplayer.uicontroller.Playerror;
import com.tencent.qqlive.mediaplayer.uicontroller.recommendController.VideoCompleteViewNew;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.vrmovie.example.Media;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import pi.android.FileSystem;

import videoservice.VideoService;

/**
 * The player's own screens over a TVK_PlayerVideoView, as an app that turns them on sees them: the
 * controller bar, the error screen, the end-of-video recommendations, episodes, casting, the
 * screenshot and the try-play limit. Videos on demand lie behind the licence check: these tests
 * begin behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerUiTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private File mMedia;
	private VideoService mServer;
	private Activity mActivity;
	private TVK_PlayerVideoView mView;
	private TVK_IMediaPlayer mPlayer;
	private final List<String> mClicks = Collections.synchronizedList(new ArrayList<String>());
	private List<ShadowMediaPlayer> mPlayers;

	@Before
	public void setUp() throws Exception {
		mMedia = MediaFolder.create(mTemp.getRoot(), "movie.hd.mp4", "8000", "movie.fhd.mp4", "8000", "other.hd.mp4", "4000", "short.hd.mp4", "4000");
		mServer = VideoService.start(mMedia, VideoService.DEFAULT_PORT);
		Media.serve(mMedia, 640, 360);
		mPlayers = Playback.systemPlayers();
		BehindTheLicenceCheck.enter();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mView = new TVK_PlayerVideoView(mActivity);
		mActivity.setContentView(mView);
		AppScript.showSurfaces(mView);
		TVK_SDKMgr.initSdk(mActivity, "YOUR_TVK_APP_KEY", "");
		AppScript.turnOnPlayerScreens();
		// the configuration the service gives: these MP4 videos play in Android's player
		MediaPlayerConfig.setPlayerConfig("{\"player_config\":{\"vod_player\":\"system\"}}");
		mPlayer = TVK_MediaPlayerFactory.createMediaPlayer(mActivity, mView);
		mPlayer.setOnControllerClickListener(new TVK_IMediaPlayer.OnControllerClickListener() {
			@Override
			public void onReopenClick(TVK_NetVideoInfo.RecommadInfo info) {
				mClicks.add("reopen");
			}

			@Override
			public void onAttationClick(TVK_PlayerVideoInfo videoInfo) {
				mClicks.add("attention " + videoInfo.getVid());
			}

			@Override
			public void onBackClick(TVK_PlayerVideoInfo videoInfo) {
				mClicks.add("back " + videoInfo.getVid());
			}

			@Override
			public void onCacheClick(TVK_PlayerVideoInfo videoInfo) {
				mClicks.add("cache " + videoInfo.getVid());
			}

			@Override
			public void onBackOnFullScreenClick(TVK_PlayerVideoInfo videoInfo) {
				mClicks.add("back on full screen " + videoInfo.getVid());
			}
		});
	}

	@After
	public void tearDown() {
		mPlayer.release();
		mServer.stop();
		BehindTheLicenceCheck.leave();
		UIconfig.mCurrentConfig = new UIconfig.CONFIG();
		UIconfig.mScheme = UIconfig.SCHEME.RECOMMAND_STYLE;
	}

	private void open(String vid) throws InterruptedException {
		mPlayer.openMediaPlayer(mActivity, new TVK_UserInfo("", ""), new TVK_PlayerVideoInfo(2, vid, ""), "hd", 0, 0);
		for (int i = 0; i < 100 && mPlayer.getCurrentPostion() <= 0; i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
	}

	private ShadowMediaPlayer lastPlayer() {
		return mPlayers.get(mPlayers.size() - 1);
	}

	/** The shown view whose text begins with label, or whose description is label. */
	private View find(View view, String label) {
		if (view.isShown() && (label.equals(view.getContentDescription())
				|| view instanceof TextView && ((TextView) view).getText().toString().startsWith(label))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void click(String label) throws InterruptedException {
		View button = find(mView, label);
		assertTrue("no " + label + " shown", button != null && button.performClick());
		Playback.advance(null, 200);
	}

	/** A tap at x, y (in the view) as the user's finger gives it. */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	@Test
	public void controllerBarDrivesThePlayer() throws Exception {
		open("movie");
		Playback.advance(null, 1200);
		assertTrue(find(mView, "HD") != null);
		click("HD");
		click("HD");

		click("暂停");
		assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer().getState());
		click("播放");
		assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

		SeekBar bar = find(mView, SeekBar.class);
		tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.5f, bar.getHeight() / 2f);
		Playback.advance(null, 200);
		assertTrue("position " + mPlayer.getCurrentPostion(), mPlayer.getCurrentPostion() >= 3500);

		click("HD");
		click("FHD");
		Playback.advance(null, 1000);
		assertEquals("http://vv.video.test:18765/media/movie.fhd.mp4", String.valueOf(lastPlayer().getSourceUri()));
		assertTrue("position " + mPlayer.getCurrentPostion(), mPlayer.getCurrentPostion() >= 3500);

		click("全屏");
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mView.getLayoutParams().height);
		click("退出全屏");
		click("返回");
		assertEquals(java.util.Arrays.asList("reopen", "back on full screen movie", "back movie"), mClicks);
	}

	/** The first view of the type in the tree, null if none. */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void playerErrorShowsTheErrorScreen() throws Exception {
		open("nosuch");
		assertTrue(find(mView, "节目暂时不提供播放(102,404)") != null);
		Playerror error = find(mView, Playerror.class);
		assertTrue(error.getChildAt(0).performClick());
		assertEquals(Collections.singletonList("back nosuch"), mClicks);
	}

	@Test
	public void recommendationsShowAtTheEndAndReopen() throws Exception {
		writeRecommendations("short");
		Bitmap cover = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
		cover.eraseColor(Color.GREEN);
		cover.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(write("covers/c.png", "")));
		open("short");
		Playback.advance(null, 1500);
		assertTrue(String.valueOf(mServer.getRequests()), mServer.getRequests().contains("like.video.example /fcgi-bin/like"));
		assertTrue(find(mView, VideoCompleteViewNew.class) == null);
		for (int i = 0; i < 150 && find(mView, VideoCompleteViewNew.class) == null; i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		VideoCompleteViewNew end = find(mView, VideoCompleteViewNew.class);
		Playback.advance(null, 500);
		View first = end.findViewById(0);
		int[] view = new int[2], cell = new int[2];
		mView.getLocationInWindow(view);
		first.getLocationInWindow(cell);
		tap(mView, cell[0] - view[0] + first.getWidth() / 2f, cell[1] - view[1] + first.getHeight() / 2f);
		Playback.advance(null, 1000);
		assertEquals("http://vv.video.test:18765/media/other.hd.mp4", String.valueOf(lastPlayer().getSourceUri()));
		assertEquals(Collections.singletonList("reopen"), mClicks);

		for (int i = 0; i < 150 && find(mView, " 重新播放") == null; i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		int players = mPlayers.size();
		click(" 重新播放");
		Playback.advance(null, 1000);
		assertEquals(players + 1, mPlayers.size());
		assertEquals("http://vv.video.test:18765/media/other.hd.mp4", String.valueOf(lastPlayer().getSourceUri()));
	}

	@Test
	public void theEndScreensInstallBannerRemovesTheApkOnceTheAppIsInstalled() throws Exception {
		writeRecommendations("short");
		File apk = FileSystem.getProperFile(mActivity, "download", "TencentVideo.apk");
		MediaFolder.write(apk, new byte[1024]);
		UIconfig.mCurrentConfig.mUseNewRecommend = false;
		open("short");
		assertTrue(((View) until(" 看更多相关推荐，安装").getParent()).performClick());
		Playback.advance(null, 500); // the installer is open, the app not installed yet
		PackageInfo app = new PackageInfo();
		app.packageName = "com.tencent.qqlive";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		shadowOf(mActivity.getPackageManager()).installPackage(app);
		until("看更多相关推荐，打开");
		assertTrue(!apk.exists());
	}

	/** The recommendation CGI's answer for vid: 25 covers, the first of the video other. */
	private void writeRecommendations(String vid) throws IOException {
		StringBuilder covers = new StringBuilder();
		for (int i = 0; i < 25; i++) {
			covers.append(i == 0 ? "" : ",").append("{\"id\":\"c" + i + "\",\"pic2url\":\"http://like.video.example/covers/c.png\","
					+ "\"playurl\":\"\",\"timelong\":4,\"title\":\"Film " + i + "\",\"vid\":\"" + (i == 0 ? "other" : "movie")
					+ "\",\"c_target_id\":\"t" + i + "\"}");
		}
		write("recommend/" + vid + ".json", "QZOutputJson={\"ret\":0,\"tablist\":[{\"total_size\":25,\"rtype\":\"1\",\"cover_info\":["
				+ covers + "]}]};");
	}

	@Test
	public void anObjectOfAnotherTypeInTheRecommendationCacheIsNotRead() throws Exception {
		writeRecommendations("short");
		FsCache.getInstance().put("short", new Date()); // another app's file in the shared cache folder
		open("short");
		for (int i = 0; i < 200 && find(mView, VideoCompleteViewNew.class) == null; i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		assertTrue(find(mView, VideoCompleteViewNew.class) != null);
	}

	@Test
	public void episodesFromTheBar() throws Exception {
		write("episodes/movie.json", "QZOutputJson={\"errCode\":0,\"result\":{\"videoItemType\":\"2\",\"recomVideodata\":["
				+ episode("movie", "Episode 1") + "," + episode("movie", "Episode 1") + "," + episode("other", "Episode 2") + "]}};");
		// Without episodes for the video (the request fails) the bar offers none, and the video plays on.
		open("short");
		Playback.advance(null, 1200);
		assertTrue(find(mView, "剧集") == null);
		assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

		mPlayer.stop();
		open("movie");
		Playback.advance(null, 1200);
		click("剧集");
		click("Episode 2");
		Playback.advance(null, 1000);
		assertEquals("http://vv.video.test:18765/media/other.hd.mp4", String.valueOf(lastPlayer().getSourceUri()));
	}

	private static String episode(String vid, String title) {
		return "{\"vid\":\"" + vid + "\",\"title\":\"" + title + "\",\"skipStart\":0,\"skipEnd\":0,\"isHaveDM\":\"0\","
				+ "\"DMContentKey\":\"\",\"circleShareKey\":\"\",\"payStatus\":0,\"shareImgUrl\":\"\"}";
	}

	@Test
	public void castingFromTheBar() throws Exception {
		open("movie");
		Playback.advance(null, 1000);
		click("投屏");
		DlnaManager renderer = DlnaManager.getInstance();
		assertEquals(DlnaManager.RENDERER_NAME + ": movie hd", renderer.getCast());
		assertEquals(DlnaManager.STATE_PLAYING, renderer.getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer().getState());
		assertTrue(find(mView, DlnaManager.RENDERER_NAME) != null);

		click("暂停");
		assertEquals(DlnaManager.STATE_PAUSED, renderer.getState());
		click("播放");
		assertEquals(DlnaManager.STATE_PLAYING, renderer.getState());
		SeekBar bar = find(mView, SeekBar.class);
		tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.5f, bar.getHeight() / 2f);
		assertTrue("position " + renderer.getCurrentPostion(), renderer.getCurrentPostion() >= 3500);
		int volume = renderer.getVolume();
		click("音量+");
		assertEquals(volume + 10, renderer.getVolume());

		click("退出投屏");
		assertEquals(DlnaManager.STATE_STOPPED, renderer.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
	}

	@Test
	public void screenshotFromTheBar() throws Exception {
		open("movie");
		click("暂停");
		Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("http://vv.video.test:18765/media/movie.hd.mp4",
				new HashMap<String, String>()), mPlayer.getCurrentPostion() * 1000, frame);
		click("截图");
		File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		for (int i = 0; i < 50 && (dir.list() == null || dir.list().length == 0); i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".png"));
		assertEquals(64, BitmapFactory.decodeStream(new FileInputStream(shots[0])).getWidth());
	}

	@Test
	public void tryPlayEndsAtItsTimeAndTheBannerDownloadsTheHostApp() throws Exception {
		MediaFolder.write(new File(mMedia, "trial.hd.y4m"), MediaFolder.y4m(64, 36, 10, new int[][] {{81, 90, 240}}, 40));
		write("tryplay/trial.txt", "2");
		byte[] apk = new byte[100 * 1024];
		new Random(1).nextBytes(apk);
		MediaFolder.write(write("apk/host.apk", ""), apk);
		// an app whose videos may be limited to a try, on demand in the self player
		UIconfig.mScheme = UIconfig.SCHEME.LIMIT_STYPE;
		MediaPlayerConfig.setPlayerConfig("{\"player_config\":{\"vod_player\":\"auto\"}}");
		mPlayer.release();
		mView = new TVK_PlayerVideoView(mActivity);
		mActivity.setContentView(mView);
		AppScript.showSurfaces(mView);
		mPlayer = TVK_MediaPlayerFactory.createMediaPlayer(mActivity, mView);
		mPlayer.openMediaPlayer(mActivity, new TVK_UserInfo("", ""), new TVK_PlayerVideoInfo(2, "trial", ""), "hd", 0, 0);

		assertTrue(((View) until("试看2秒").getParent()).performClick());
		long position = 0;
		for (int i = 0; i < 150 && find(mView, "重新播放") == null; i++) {
			position = Math.max(position, mPlayer.getCurrentPostion());
			Playback.advance(null, Playback.FRAME_MS);
		}
		assertTrue("position " + position, position >= 1500 && position < 3000);
		View banner = until("观看完整版，下载");

		DownloadService.start(mActivity);
		assertTrue(((View) banner.getParent()).performClick());
		List<Integer> progress = new ArrayList<Integer>();
		for (int i = 0; i < 150 && find(mView, "观看完整版，安装") == null; i++) {
			Playback.advance(null, Playback.FRAME_MS);
			ProgressBar bar = find(mView, ProgressBar.class);
			if (bar != null && !progress.contains(bar.getProgress())) {
				progress.add(bar.getProgress());
			}
		}
		until("观看完整版，安装");
		assertTrue(String.valueOf(progress), progress.size() > 2 && progress.get(progress.size() - 1) < 100);
		assertTrue(String.valueOf(mServer.getRequests()), mServer.getRequests().contains(
				"mcgi.media-portal.example /commdatav2?cmd=4&platform=aphone&confid=" + AppKeyManager.getConfigId()));
		assertTrue(Arrays.equals(apk, Files.readAllBytes(FileSystem.getProperFile(mActivity, "download", Download.DOWNLOADFILENAME).toPath())));
	}

	/** Plays on until a view labelled label shows (at most 6 s); that view. */
	private View until(String label) throws InterruptedException {
		for (int i = 0; i < 150 && find(mView, label) == null; i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		View view = find(mView, label);
		assertTrue("no " + label + " shown", view != null);
		return view;
	}

	private File write(String name, String text) throws IOException {
		File file = new File(mMedia, name);
		file.getParentFile().mkdirs();
		MediaFolder.write(file, text.getBytes("UTF-8"));
		return file;
	}
}
