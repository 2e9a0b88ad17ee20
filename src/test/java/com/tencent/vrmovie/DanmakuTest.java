package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.bullet.BaseModel;
import com.tencent.qqlive.mediaplayer.bullet.NACServerInfoModel;
import com.tencent.qqlive.mediaplayer.bullet.api.BulletManagerFactory;
import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.protocol.NACManager;
import com.tencent.qqlive.mediaplayer.bullet.ui.DanmakuSurfaceView;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import videoservice.DanmakuServer;
import videoservice.VideoService;

/**
 * The danmaku over a TVK_PlayerVideoView: comments from the replacement's danmaku server
 * (danmaku/TARGETID.txt of the media folder), laid out, sent, praised, with server failover.
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {
	private static final String URL = "http://media.test/movie.mp4";
	private static final int POPULAR = Color.rgb(255, 139, 0);

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private VideoService mServer;
	private DanmakuServer mDanmaku;
	private Activity mActivity;
	private TVK_PlayerVideoView mView;
	private TVK_IMediaPlayer mPlayer;
	private IBulletManager mManager;

	@Before
	public void setUp() throws Exception {
		File media = MediaFolder.create(mTemp.getRoot(), "live/news.mp4", "60000");
		new File(media, "danmaku").mkdirs();
		Files.write(new File(media, "danmaku/movie.txt").toPath(), ("1\tfirst\n2\tmost liked\tnormal\t9\n2\ta friend\tfriend\n"
				+ "3\tthird\n4\tfourth\n30\tlater one\n31\tlater two\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(media, "danmaku/news.txt").toPath(), "0\tlive hello\n".getBytes(StandardCharsets.UTF_8));
		mServer = VideoService.start(media, VideoService.DEFAULT_PORT);
		mDanmaku = mServer.danmaku;
		Media.serve(media, 640, 360);
		Media.register(org.robolectric.RuntimeEnvironment.getApplication(), URL, 60000, 640, 360);
		ReflectionHelpers.setStaticField(NACManager.class, "instance", null); // a fresh start of the app
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mView = new TVK_PlayerVideoView(mActivity);
		mActivity.setContentView(mView);
		TVK_SDKMgr.initSdk(mActivity, "YOUR_TVK_APP_KEY", "");
	}

	@After
	public void tearDown() throws InterruptedException {
		if (mManager != null) {
			mManager.stop();
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		PlayerStrategy.BULLET_ENABLE = false;
		TencentVideo.setQQ("");
		Thread.sleep(500); // requests under way are answered: none fails over (to the code's fixed address)
		mServer.stop();
	}

	/** The player with the danmaku on (its manager made by the player when enable is true). */
	private void play(TVK_PlayerVideoInfo info, boolean bulletByPlayer) throws Exception {
		PlayerStrategy.BULLET_ENABLE = bulletByPlayer;
		mPlayer = TVK_MediaPlayerFactory.createMediaPlayer(mActivity, mView);
		PlayerStrategy.BULLET_ENABLE = true;
		mPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
			@Override
			public void onVideoPrepared(TVK_IMediaPlayer player) {
				player.start();
			}
		});
		if (info.getPlayType() == 1) {
			mPlayer.openMediaPlayer(mActivity, new TVK_UserInfo("", ""), info, "", 0L, 0L);
		} else {
			mPlayer.openMediaPlayerByUrl(mActivity, URL, 0L, 0L, info);
		}
		for (int i = 0; i < 100 && mPlayer.getCurrentPostion() <= 0; i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
	}

	/** The overlay, given its surface by the window system as on a device. */
	private DanmakuSurfaceView overlay() {
		for (int i = 0; i < mView.getChildCount(); i++) {
			if (mView.getChildAt(i) instanceof DanmakuSurfaceView) {
				SurfaceView view = (SurfaceView) mView.getChildAt(i);
				for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
					callback.surfaceCreated(view.getHolder());
				}
				return (DanmakuSurfaceView) view;
			}
		}
		return null;
	}

	private static List<BaseDanmaku> shown(DanmakuSurfaceView overlay) {
		return overlay.getDrawHandler().getTask() == null ? new ArrayList<BaseDanmaku>()
				: new ArrayList<BaseDanmaku>(overlay.getDrawHandler().getTask().getDrawn());
	}

	private static BaseDanmaku find(DanmakuSurfaceView overlay, String text) {
		for (BaseDanmaku danmaku : shown(overlay)) {
			if (text.equals(danmaku.text)) {
				return danmaku;
			}
		}
		return null;
	}

	/** Plays on until the comment is shown, for at most 15 s. */
	private static BaseDanmaku waitFor(DanmakuSurfaceView overlay, String text) throws InterruptedException {
		for (int i = 0; i < 375 && find(overlay, text) == null; i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		return find(overlay, text);
	}

	private boolean asked(String what) {
		for (String request : mDanmaku.getRequests()) {
			if (request.contains(what)) {
				return true;
			}
		}
		return false;
	}

	/** The start time of the last comment list asked. */
	private long lastListAt() {
		long at = -1;
		for (String request : mDanmaku.getRequests()) {
			at = request.contains(" 59560 ") ? Long.parseLong(request.substring(request.lastIndexOf(' ') + 1)) : at;
		}
		return at;
	}

	/** A manager of the app's own, as the player makes it, for sending and praising. */
	private IBulletManager manager() {
		mManager = BulletManagerFactory.createBulletManager(mActivity, BulletManagerFactory.TYPE_SURFACE_BULLET);
		mView.initDanma(mManager);
		mManager.settargetid("movie");
		mManager.start(mPlayer, false, mView);
		return mManager;
	}

	@Test
	public void commentsOfThePlayTimeScrollRightToLeftInRows() throws Exception {
		play(new TVK_PlayerVideoInfo(4, "movie", ""), true);
		mPlayer.startPlayDanmu();
		DanmakuSurfaceView overlay = overlay();
		assertNotNull(overlay);
		BaseDanmaku liked = waitFor(overlay, "most liked");
		assertNotNull(liked);
		assertTrue(asked("59560 targetid=movie&type=2"));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(POPULAR, liked.textColor);
		BaseDanmaku friend = waitFor(overlay, "a friend");
		assertEquals(Color.WHITE, friend.textColor);
		assertNotEquals(liked.getTop(), friend.getTop(), 0.5f);
		float left = liked.getLeft();
		Playback.advance(null, 400);
		assertTrue(liked.getLeft() < left);
		assertTrue(liked.getLeft() < overlay.getWidth());
	}

	@Test
	public void aLiveVideoAsksTheLiveList() throws Exception {
		play(new TVK_PlayerVideoInfo(1, "news", ""), true);
		mPlayer.startPlayDanmu();
		assertNotNull(waitFor(overlay(), "live hello"));
		assertTrue(asked("59645 targetid=news&type=1"));
	}

	@Test
	public void pauseResumeSeekStopAndToggleFollowThePlayer() throws Exception {
		play(new TVK_PlayerVideoInfo(4, "movie", ""), true);
		mPlayer.startPlayDanmu();
		DanmakuSurfaceView overlay = overlay();
		BaseDanmaku first = waitFor(overlay, "first");
		mPlayer.pause();
		float left = first.getLeft();
		Playback.advance(null, 400);
		assertEquals(left, first.getLeft(), 0.01f);
		mPlayer.start();
		Playback.advance(null, 400);
		assertTrue(first.getLeft() < left);

		mPlayer.seekTo(29000);
		assertNotNull(waitFor(overlay, "later one"));
		assertTrue(find(overlay, "first") == null);

		mPlayer.stopPlayDanmu();
		Playback.advance(null, 200);
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(shown(overlay).isEmpty());
		mPlayer.startPlayDanmu();
		overlay();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertNotNull(waitFor(overlay, "later two"));
	}

	@Test
	public void aSentCommentShowsAtOnceAndTheServerKeepsIt() throws Exception {
		play(new TVK_PlayerVideoInfo(4, "movie", ""), false);
		IBulletManager manager = manager();
		DanmakuSurfaceView overlay = overlay();
		waitFor(overlay, "first");
		mPlayer.seekTo(20000);
		manager.seek(20000);
		for (int i = 0; i < 250 && lastListAt() < 23; i++) { // the list after the seek
			Playback.advance(null, Playback.FRAME_MS);
		}
		TencentVideo.setQQ("123"); // logged in
		manager.addComment("my comment", "uin=o0123;skey=abc");
		Playback.advance(null, 2 * Playback.FRAME_MS);
		BaseDanmaku mine = find(overlay, "my comment");
		assertNotNull(mine);
		assertEquals(Color.WHITE, mine.borderColor);
		for (int i = 0; i < 50 && !asked(" 59561 "); i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		long time = mPlayer.getCurrentPostion() / 1000;
		assertTrue(mDanmaku.getRequests().toString(), asked("59561 targetid=movie&type=2 " + time)
				|| asked("59561 targetid=movie&type=2 " + (time - 1)));
		long kept = -1;
		for (DanmakuServer.Comment comment : mDanmaku.getComments("targetid=movie&type=2")) {
			kept = "my comment".equals(comment.text) ? comment.time : kept;
		}
		assertTrue(kept >= time - 1);
		// the list asked after going back a little brings it again, as the user's own
		mPlayer.seekTo((int) (kept - 5) * 1000);
		manager.seek((kept - 5) * 1000);
		BaseDanmaku again = null;
		for (int i = 0; i < 375 && again == null; i++) {
			Playback.advance(null, Playback.FRAME_MS);
			for (BaseDanmaku d : shown(overlay)) {
				again = "my comment".equals(d.text) && d.danmakuId != 0 ? d : again;
			}
		}
		assertNotNull(again);
		assertEquals(3, again.majorPriority);
	}

	@Test
	public void aFailingServerSwitchesToTheServerListAndABrokenAnswerIsAnError() throws Exception {
		play(new TVK_PlayerVideoInfo(4, "movie", ""), true);
		mPlayer.startPlayDanmu();
		DanmakuSurfaceView overlay = overlay();
		waitFor(overlay, "first");
		for (int i = 0; i < 100 && !asked(" 59703"); i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		assertTrue(asked(DanmakuServer.ADDRESSES[0] + " 59703"));
		mDanmaku.stop(DanmakuServer.ADDRESSES[0]);
		mPlayer.seekTo(0); // asks the list at once: the first address fails
		for (int i = 0; i < 400 && !asked(DanmakuServer.ADDRESSES[1] + " 59560"); i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		assertTrue(mDanmaku.getRequests().toString(), asked(DanmakuServer.ADDRESSES[1] + " 59560"));

		mDanmaku.setBroken(true);
		final AtomicInteger error = new AtomicInteger(1);
		NACServerInfoModel model = new NACServerInfoModel();
		BaseModel.IModelListener listener = new BaseModel.IModelListener() {
			@Override
			public void onLoadFinish(BaseModel baseModel, int errCode, boolean isFirstPage, boolean isHaveNextPage) {
				error.set(errCode);
			}
		};
		model.register(listener);
		model.loadData();
		long position = mPlayer.getCurrentPostion();
		for (int i = 0; i < 100 && error.get() == 1; i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		assertEquals(-861, error.get());
		Playback.advance(null, 400);
		assertTrue(mPlayer.getCurrentPostion() + " " + position, mPlayer.getCurrentPostion() > position);
		mDanmaku.setBroken(false);
	}

	@Test
	public void touchingACommentPraisesIt() throws Exception {
		play(new TVK_PlayerVideoInfo(4, "movie", ""), false);
		IBulletManager manager = manager();
		DanmakuSurfaceView overlay = overlay();
		TencentVideo.setQQ("123"); // logged in
		BaseDanmaku first = waitFor(overlay, "first");
		float x = first.getLeft() + first.paintWidth / 2, y = (first.getTop() + first.getBottom()) / 2;
		long now = SystemClock.uptimeMillis();
		assertTrue(manager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0)));
		assertEquals(POPULAR, first.textColor);
		assertEquals(1, first.minorPrioriy);
		ImageView thumb = null;
		for (int i = 0; i < mView.getChildCount(); i++) {
			thumb = mView.getChildAt(i) instanceof ImageView ? (ImageView) mView.getChildAt(i) : thumb;
		}
		assertEquals(View.VISIBLE, thumb.getVisibility());
		assertNotNull(thumb.getAnimation());
		assertFalse(manager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0)));
		for (int i = 0; i < 50 && !asked(" 59562 "); i++) {
			Playback.advance(null, Playback.FRAME_MS);
		}
		assertTrue(asked("59562 targetid=movie&type=2 " + first.danmakuId));
		int likes = -1;
		for (DanmakuServer.Comment comment : mDanmaku.getComments("targetid=movie&type=2")) {
			likes = comment.id == first.danmakuId ? comment.likes : likes;
		}
		assertEquals(1, likes);
		Playback.advance(null, 1300);
		assertEquals(View.GONE, thumb.getVisibility());
	}
}
