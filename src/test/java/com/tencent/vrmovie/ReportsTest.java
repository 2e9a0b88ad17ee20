package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.report.ReportLogDB;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import videoservice.VideoService;

/**
 * Playback reports reach the statistics side of the video service's replacement server, which the
 * configuration fetched at start-up points them at. The play report is sent behind the licence
 * check (it reads the component manager), so these tests begin behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	private static final int CMD_VOD = 8, CMD_VV = 13;
	private static final int TAG_VID = 19, TAG_PLAY_TIME = 209, TAG_VIDEO_TIME = 226, TAG_ERROR = 210,
			TAG_PLAY_URL = 215, TAG_BLOCK_COUNT = 200;
	private static final int STEP_SEEK_TIME = 60;

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private VideoService mServer;
	private Activity mActivity;
	private MovieTexture mMovie;

	@Before
	public void setUp() throws Exception {
		java.io.File media = MediaFolder.create(mTemp.getRoot(), "movie.fhd.mp4", "4000");
		mServer = VideoService.start(media, VideoService.DEFAULT_PORT);
		Media.serve(media, 640, 360);
		mActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Zeroing the time of the last config fetch makes the initSdk below fetch the
		// configuration again. The loop after initSdk waits for that fetch.
		ReflectionHelpers.setStaticField(MediaPlayerConfig.class, "lastGetPlayerConfigTime", 0L);
		// The address is cleared first so that the loop can tell the freshly fetched value from
		// one left by an earlier test.
		ConfigUrl.mdevstat_address = "";
		TVK_SDKMgr.initSdk(mActivity, "YOUR_TVK_APP_KEY", "");
		// Waits at most 100 × 20 ms = 2 s for the test statistics host. The loop does not fail
		// when time runs out, so a late fetch shows up as missing reports.
		for (int i = 0; i < 100 && !ConfigUrl.mdevstat_address.equals("stat.video.test"); i++) {
			Thread.sleep(20);
		}
		BehindTheLicenceCheck.enter();
		mMovie = new MovieTexture();
		mMovie.SetUnityActivity(mActivity);
	}

	@After
	public void tearDown() {
		mMovie.Destroy();
		BehindTheLicenceCheck.leave();
		mServer.stop();
	}

	private void playToTheEnd(String url, int lengthMs) throws Exception {
		if (url.startsWith("http://media.test/")) {
			Media.register(mActivity, url, lengthMs, 640, 360);
			mMovie.Load(url, 0);
		} else {
			mMovie.Load(url, 0, 2);
		}
		assertEquals(1, Playback.until(mMovie, 1, 3000));
		mMovie.Play(0);
		assertEquals(2, Playback.until(mMovie, 2, lengthMs + 3000));
	}

	private List<VideoService.Report> reports(int cmd) throws InterruptedException {
		// Only reports received within this second are counted. A report sent later is missed.
		Playback.advance(mMovie, 1000); // reports are sent from their own thread
		List<VideoService.Report> reports = new ArrayList<VideoService.Report>();
		for (VideoService.Report report : mServer.getReports()) {
			if (report.cmd == cmd) {
				reports.add(report);
			}
		}
		return reports;
	}

	@Test
	public void playbackReachesTheStatisticsServer() throws Exception {
		playToTheEnd("movie", 4000);
		List<VideoService.Report> plays = reports(CMD_VOD);
		assertEquals(1, plays.size());
		assertEquals("movie", plays.get(0).text(TAG_VID));
		// The video time is in seconds, so the 4000 ms file reports 4.
		assertEquals(4, plays.get(0).intValue(TAG_VIDEO_TIME));
		// This leaves up to 1 s of slack below the 4000 ms played.
		assertTrue(plays.get(0).toString(), plays.get(0).intValue(TAG_PLAY_TIME) >= 3000);
		assertTrue(mServer.getEvents().toString(), mServer.getEvents().toString().contains("\"event\":\"boss_cmd_player_process\""));
	}

	@Test
	public void errorIsReportedWithItsCode() throws Exception {
		mMovie.Load("http://media.test/missing.mp4", 0);
		assertEquals(6, Playback.until(mMovie, 6, 3000));
		List<VideoService.Report> plays = reports(CMD_VOD);
		assertEquals(1, plays.size());
		assertEquals(1004, plays.get(0).intValue(TAG_ERROR)); // the system player's "cannot open"
	}

	@Test
	public void reportsKeptWhileTheServerIsUnreachableAreSentLater() throws Exception {
		short port = ConfigUrl.mdevstat_address_port;
		// Both the main port and the backup port point at port 1, so no report can get through.
		// The first play's reports must then stay in ReportLogDB.
		ConfigUrl.mdevstat_address_port = 1;
		ConfigUrl.mdevstat_address_port_bk = 1;
		playToTheEnd("http://media.test/first.mp4", 3500);
		Playback.advance(mMovie, 1000);
		assertTrue(mServer.getReports().isEmpty());
		assertTrue(ReportLogDB.getInstance(mActivity).getAllRecord().size() > 0);

		ConfigUrl.mdevstat_address_port = port;
		ConfigUrl.mdevstat_address_port_bk = port;
		playToTheEnd("http://media.test/second.mp4", 3500);
		List<String> urls = new ArrayList<String>();
		for (VideoService.Report report : reports(CMD_VV)) {
			urls.add(report.text(TAG_PLAY_URL));
		}
		// A report kept during the outage is sent along with the second play's reports.
		assertTrue(urls.toString(), urls.contains("http://media.test/first.mp4"));
		// Sending kept reports removes them from the store.
		assertEquals(0, ReportLogDB.getInstance(mActivity).getAllRecord().size());
	}

	@Test
	public void seekPauseAndBufferingShowInTheReport() throws Exception {
		// This is the URL the id "movie" resolves to, so the underrun registered here applies to
		// it. One underrun gives a block count of 1.
		Media.register(mActivity, "http://vv.video.test:18765/media/movie.fhd.mp4", 12000, 640, 360)
				.scheduleBufferUnderrunAtOffset(1500, 3000);
		mMovie.Load("movie", 0, 2);
		assertEquals(1, Playback.until(mMovie, 1, 3000));
		mMovie.Play(0);
		Playback.advance(mMovie, 6000);
		mMovie.Pause();
		Playback.advance(mMovie, 2000);
		mMovie.RePlay();
		mMovie.SetSeekPosition(7000);
		assertEquals(2, Playback.until(mMovie, 2, 8000));
		VideoService.Report play = reports(CMD_VOD).get(0);
		assertEquals(play.toString(), 1, play.intValue(TAG_BLOCK_COUNT));
		// 12 s of video less the second skipped by the seek; the 2 s paused are not play time.
		int playTime = play.intValue(TAG_PLAY_TIME);
		assertTrue(play.toString(), playTime >= 10000 && playTime < 12000);
		int seeks = 0;
		for (String event : mServer.getEvents()) {
			// The step number may be quoted or not, and must be followed by a comma or a brace, so
			// a step of 600 does not count.
			seeks += event.matches(".*\"step\":\"?" + STEP_SEEK_TIME + "\"?[,}].*") ? 1 : 0;
		}
		assertEquals("Play(0) and SetSeekPosition both seek", 2, seeks);
	}
}
