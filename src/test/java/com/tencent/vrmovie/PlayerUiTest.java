package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.example.AppScript;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoservice.VideoService;

/**
 * The player's own screens over a TVK_PlayerVideoView, as an app that turns them on sees them: the
 * controller bar, the error screen, the end-of-video recommendations, episodes, casting and the
 * screenshot. Videos on demand lie behind the licence check: these tests begin behind it.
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
	private final List<ShadowMediaPlayer> mPlayers = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());

	@Before
	public void setUp() throws Exception {
		mMedia = MediaFolder.create(mTemp.getRoot(), "movie.hd.mp4", "8000", "movie.fhd.mp4", "8000", "other.hd.mp4", "8000");
		mServer = VideoService.start(mMedia, VideoService.DEFAULT_PORT);
		Media.serve(mMedia, 640, 360);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				mPlayers.add(shadow);
			}
		});
		BehindTheLicenceCheck.enter();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mView = new TVK_PlayerVideoView(mActivity);
		mActivity.setContentView(mView);
		AppScript.showSurfaces(mView);
		TVK_SDKMgr.initSdk(mActivity, "YOUR_TVK_APP_KEY", "");
		AppScript.turnOnPlayerScreens();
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

	/** The shown view whose text (or description) is label. */
	private View find(View view, String label) {
		if (view.isShown() && (label.equals(view.getContentDescription())
				|| view instanceof TextView && label.equals(((TextView) view).getText().toString()))) {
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

		click("暂停");
		assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer().getState());
		click("播放");
		assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

		SeekBar bar = findSeekBar(mView);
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

	private static SeekBar findSeekBar(View view) {
		if (view instanceof SeekBar) {
			return (SeekBar) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
