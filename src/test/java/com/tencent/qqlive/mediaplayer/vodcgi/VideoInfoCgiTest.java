package com.tencent.qqlive.mediaplayer.vodcgi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import videoservice.VideoService;

/** The video-info request behind the licence check: hosts, answers and their errors. */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoCgiTest {
	private static final String UNREACHABLE = "http://down.video.test:18765/getvinfo";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private VideoService mServer;
	private final BlockingQueue<String> mAnswers = new ArrayBlockingQueue<String>(4);
	private final DownloadFacadeOnlyGetUrl mPlayManager = DownloadFacadeOnlyGetUrl.instance();
	private String mHost, mBackupHost;

	@Before
	public void setUp() throws Exception {
		FileOutputStream file = new FileOutputStream(new File(mTemp.getRoot(), "clip.hd.mp4"));
		file.write(new byte[16]);
		file.close();
		mServer = VideoService.start(mTemp.getRoot(), VideoService.DEFAULT_PORT);
		mHost = ConfigUrl.vinfo_cgi_host;
		mBackupHost = ConfigUrl.vinfo_cgi_host_bk;
		ConfigUrl.vinfo_cgi_host = "http://vv.video.test:18765/getvinfo";
		ConfigUrl.vinfo_cgi_host_bk = "http://bkvv.video.test:18765/getvinfo";
		mPlayManager.setPlayListener(new IPlayListener() {
			public void onPlayInfoData(int id, IGetvinfoResult info) {
				mAnswers.add("data " + info.getPlayURL());
			}

			public void onPlayInfoError(int id, int error) {
				mAnswers.add("error " + error);
			}

			public void onPlayError(int error) {
			}

			public void onCurrentPlayClipDownLoadFinish(int id, int clip) {
			}

			public void onCurrentPlayClipConnectSuccess(int id) {
			}

			public void onCurrentPlayClipConnectFailed(int id) {
			}

			public long getPlayerBufferLength() {
				return 0;
			}

			public int getCurrentPlayClipNo() {
				return 0;
			}

			public long getCurrentPosition() {
				return 0;
			}

			public long getAdvRemainTime() {
				return 0;
			}
		});
	}

	@After
	public void tearDown() {
		ConfigUrl.vinfo_cgi_host = mHost;
		ConfigUrl.vinfo_cgi_host_bk = mBackupHost;
		mPlayManager.setPlayListener(null);
		mServer.stop();
	}

	private String answer(String vid, String definition) throws InterruptedException {
		mPlayManager.startPlay(vid, definition);
		return mAnswers.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void answersFromTheMainHostOrElseTheBackup() throws Exception {
		int session = mPlayManager.startPlay("clip", "fhd");
		assertEquals("data http://vv.video.test:18765/media/clip.hd.mp4", mAnswers.poll(5, TimeUnit.SECONDS));
		assertEquals("http://vv.video.test:18765/media/clip.hd.mp4", mPlayManager.buildPlayURLMP4(session, true));
		assertArrayEquals(new String[] {"http://bkvv.video.test:18765/media/clip.hd.mp4"},
				mPlayManager.buildPlayURLMP4Back(session));
		mPlayManager.stopPlay(session);
		assertEquals("", mPlayManager.buildPlayURLMP4(session, true));

		ConfigUrl.vinfo_cgi_host = UNREACHABLE;
		assertEquals("data http://bkvv.video.test:18765/media/clip.hd.mp4", answer("clip", "hd"));
	}

	@Test
	public void failuresKeepTheirCode() throws Exception {
		assertEquals("error 404", answer("nosuch", "hd"));
		ConfigUrl.vinfo_cgi_host_bk = "http://bkvv.video.test:18765/media/clip.hd.mp4"; // not XML
		ConfigUrl.vinfo_cgi_host = UNREACHABLE;
		assertEquals("error " + DownloadFacadeOnlyGetUrl.ERROR_GETVINFO_FAILED, answer("clip", "hd"));
		ConfigUrl.vinfo_cgi_host_bk = UNREACHABLE;
		assertEquals("error " + DownloadFacadeOnlyGetUrl.ERROR_GETVINFO_FAILED, answer("clip", "hd"));
	}
}
