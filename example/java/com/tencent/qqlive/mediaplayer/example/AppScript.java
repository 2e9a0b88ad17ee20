package com.tencent.qqlive.mediaplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.logic.DrawTask;
import com.tencent.qqlive.mediaplayer.bullet.ui.DanmakuSurfaceView;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.vrmovie.example.Media;
import com.tencent.vrmovie.example.Start;
import com.tencent.vrmovie.example.UnityScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import videoservice.VideoService;

/**
 * An app's part, as an app that uses the player SDK with its own display view does it: an activity
 * showing a TVK_PlayerVideoView, TVK_SDKMgr.initSdk, TVK_MediaPlayerFactory.createMediaPlayer, the
 * listeners, the player's own screens (UIconfig), then openMediaPlayer by id or openMediaPlayerByUrl,
 * start once prepared. Prints each listener callback (the controller's clicks among them), the
 * screens shown over the video as they change, and the position every second until the end.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScript {
	/**
	 * The key handed to TVK_SDKMgr.initSdk. It is package-visible, so other classes in this
	 * package can pass the same key.
	 */
	static final String APP_KEY = "YOUR_TVK_APP_KEY";
	/**
	 * Each loop step advances both the main looper and the wall clock by this much, which is 25
	 * steps a second.
	 */
	private static final int FRAME_MS = 40;

	/**
	 * This is written by the listener proxy, which may be called on a player thread, and read by
	 * the loop in run(), so it is volatile.
	 */
	private volatile boolean mEnded;

	/** The SDK example's start: the arguments of the app's start (see Start), played by this app. */
	public static void main(String[] args) {
		Start.main(args, AppScript.class);
	}

	@Test
	public void run() throws Exception {
		String vid = System.getProperty(UnityScript.VID);
		// The size defaults to 1280x720. A value without an "x" leaves one element, and size[1]
		// then throws ArrayIndexOutOfBoundsException.
		String[] size = System.getProperty(UnityScript.SIZE, "1280x720").split("x");
		int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
		Context context = RuntimeEnvironment.getApplication();
		VideoService server = null;
		// With a video id, the media comes from the video service on its port. Otherwise only the
		// given URL is registered, and a missing LENGTH makes parseInt throw
		// NumberFormatException.
		if (vid != null) {
			File media = new File(System.getProperty(UnityScript.MEDIA, "."));
			server = VideoService.start(media, VideoService.DEFAULT_PORT);
			System.out.println("video service on port " + server.getPort() + " serving " + media.getAbsolutePath());
			Media.serve(media, width, height);
		} else {
			Media.register(context, System.getProperty(UnityScript.URL), Integer.parseInt(System.getProperty(UnityScript.LENGTH)),
					width, height);
		}
		// setup() takes the activity through create, start and resume, so the view set next is
		// attached to a live window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TVK_PlayerVideoView view = new TVK_PlayerVideoView(activity);
		activity.setContentView(view);

		TVK_SDKMgr.initSdk(activity, APP_KEY, "");
		Thread.sleep(500); // the app shows its screen a moment before it plays: the SDK's configuration has come
		// The screen switches and BULLET_ENABLE are static settings shared by every player in the
		// process. They are set here, before createMediaPlayer, not after it.
		turnOnPlayerScreens();
		PlayerStrategy.BULLET_ENABLE = true; // the danmaku over the view (comments from the media folder's danmaku/ID.txt)
		TVK_IMediaPlayer player = TVK_MediaPlayerFactory.createMediaPlayer(activity, view);
		// This runs right after the player has put its views into the display view. On this host
		// nothing else sends their surface callbacks.
		showSurfaces(view);
		Object listener = listener();
		// One proxy serves every listener: each public setOn... setter whose first parameter type
		// the proxy implements gets it. A setOn setter with no parameters would throw here.
		for (Method setter : TVK_IMediaPlayer.class.getMethods()) {
			if (setter.getName().startsWith("setOn") && setter.getParameterTypes()[0].isInstance(listener)) {
				setter.invoke(player, listener);
			}
		}
		if (vid != null) {
			// The type defaults to 1 (live), while UnityScript defaults to 2.
			int type = Integer.parseInt(System.getProperty(UnityScript.TYPE, "1"));
			player.openMediaPlayer(activity, new TVK_UserInfo("", ""), new TVK_PlayerVideoInfo(type, vid, ""), "", 0L, 0L);
		} else {
			player.openMediaPlayerByUrl(activity, System.getProperty(UnityScript.URL), 0L, 0L, new TVK_PlayerVideoInfo());
		}

		long second = 0;
		// The loop stops after 120000 ms of loop time (3000 steps of 40 ms), or once onCompletion
		// or onError sets mEnded.
		for (long elapsed = 0; elapsed < 120000 && !mEnded; elapsed += FRAME_MS) {
			// idleFor runs the main looper tasks that fall due within this step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			Thread.sleep(FRAME_MS); // real time keeps pace, for the players' own timers
			printScreens(view);
			// Prints at most once per loop second, and only after the position passes 0. Since
			// second starts at 0, the first print comes at elapsed 1000 or later.
			if (player.getCurrentPostion() > 0 && elapsed / 1000 != second) {
				second = elapsed / 1000;
				System.out.println("position " + player.getCurrentPostion() + " of " + player.getDuration() + " ms");
				printDanmaku(view);
			}
		}
		// One more look after the loop, so a screen change in the final step is still printed.
		printScreens(view);
		player.release();
		if (server != null) {
			server.stop();
		}
	}

	/** The player's own screens over its display view, as an app turns them on. */
	public static void turnOnPlayerScreens() {
		// These are static settings, so every player created afterwards sees them, not only this
		// one.
		UIconfig.mScheme = UIconfig.SCHEME.RECOMMAND_STYLE;
		UIconfig.CONFIG config = UIconfig.mCurrentConfig;
		config.mHaveController = config.mHavePlayError = config.mHaveDefn = config.mHaveEspi = true;
		config.mHaveDlna = config.mHaveScreenShot = config.mHaveBackBtn = true;
	}

	/**
	 * Starts empty, so nothing is printed until some screen first appears.
	 */
	private String mScreens = "";

	/** Prints which of the player's screens show over the video when that changes. */
	private void printScreens(ViewGroup view) {
		StringBuilder screens = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof ViewGroup && !(view.getChildAt(i) instanceof SurfaceView)) {
				ViewGroup overlay = (ViewGroup) view.getChildAt(i);
				// Only the children of each overlay group are listed, by simple class name and in
				// child order.
				for (int j = 0; j < overlay.getChildCount(); j++) {
					screens.append(' ').append(overlay.getChildAt(j).getClass().getSimpleName());
				}
			}
		}
		if (!screens.toString().equals(mScreens)) {
			mScreens = screens.toString();
			System.out.println("screens:" + (mScreens.isEmpty() ? " none" : mScreens));
		}
	}

	/** One object for every listener interface: prints each callback, starts the film once prepared. */
	private Object listener() {
		// Every public member type of TVK_IMediaPlayer becomes an interface of the proxy. A member
		// that is a class rather than an interface makes newProxyInstance throw
		// IllegalArgumentException.
		Class<?>[] types = TVK_IMediaPlayer.class.getClasses();
		return Proxy.newProxyInstance(getClass().getClassLoader(), types, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// equals and hashCode answer by identity and toString answers "listener". Without
				// this they would be printed like callbacks, and hashCode would return null and
				// fail on unboxing.
				if (method.getDeclaringClass() == Object.class) {
					return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
							? System.identityHashCode(proxy) : "listener";
				}
				// args[0] is taken to be the player and is left out of the print. Callbacks with
				// no arguments get null here and print [].
				Object[] shown = args == null ? new Object[0] : Arrays.copyOfRange(args, 1, args.length);
				System.out.println("app <- " + method.getName() + Arrays.toString(shown));
				// Starting playback and the danmaku is the app's job once prepared. This relies on
				// the callback passing the player as its first argument.
				if (method.getName().equals("onVideoPrepared")) {
					((TVK_IMediaPlayer) args[0]).start();
					((TVK_IMediaPlayer) args[0]).startPlayDanmu();
				} else if (method.getName().equals("onCompletion") || method.getName().equals("onError")) {
					mEnded = true;
				}
				// Callbacks returning boolean answer false and all others get null. A callback
				// returning another primitive type would throw NullPointerException.
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	/** The comments the danmaku overlay shows. */
	private static void printDanmaku(ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof DanmakuSurfaceView) {
				DrawTask task = ((DanmakuSurfaceView) view.getChildAt(i)).getDrawHandler().getTask();
				// Before the draw task exists nothing has been drawn, so an empty list is used.
				// The colour prints as 8 hex digits.
				for (BaseDanmaku danmaku : task == null ? new ArrayList<BaseDanmaku>() : task.getDrawn()) {
					System.out.println(String.format("danmaku \"%s\" at %.0f,%.0f colour %08x", danmaku.text,
							danmaku.getLeft(), danmaku.getTop(), danmaku.textColor));
				}
			}
		}
	}

	/** The window system gives each surface view of the shown layout its surface; GL has no GPU here. */
	public static void showSurfaces(View view) {
		// GLSurfaceView is skipped. Every other surface view gets created and then changed, with
		// the view's current size; a view not laid out yet reports 0x0.
		if (view instanceof SurfaceView && !(view instanceof GLSurfaceView)) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
