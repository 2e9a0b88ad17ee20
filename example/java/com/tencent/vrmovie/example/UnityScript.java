package com.tencent.vrmovie.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.tencent.vrmovie.MovieTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import videoservice.VideoService;

/**
 * Unity's part, as its script drives the plug-in: open the app (main activity or deep link),
 * SetUnityActivity, SetUnityTexture, ParseIntent, Load (a URL, or a video id from the video
 * service's replacement server), Play(0) once READY, UpdateVideoTexture
 * every frame and GetStatus, until the video ends. Prints each state change, duration, size and
 * position, and the pixel getPixel reads at the centre of the Unity texture (software-decoded
 * frames of the self player; the system player's frames stay in the GL texture and read 0); Unity
 * messages are printed by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScript {
	/**
	 * The keys Start sets: "--vid" becomes start.vid, and so on for the other options.
	 */
	public static final String URL = "start.url";
	public static final String LENGTH = "start.length";
	public static final String SIZE = "start.size";
	public static final String LINK = "start.link";
	public static final String VID = "start.vid";
	public static final String TYPE = "start.type";
	public static final String MEDIA = "start.media";
	public static final String UPDATE = "start.update";

	private static final int UNITY_TEXTURE_ID = 7;
	private static final int FRAME_MS = 40;
	/**
	 * Indexed by the GetStatus value. A status outside 0 to 6 throws
	 * ArrayIndexOutOfBoundsException when printed.
	 */
	private static final String[] STATES = {"NOT_READY", "READY", "END", "PLAYING", "PAUSED", "STOPPED", "ERROR"};

	@Test
	public void run() throws Exception {
		String vid = System.getProperty(VID);
		String[] size = System.getProperty(SIZE, "1280x720").split("x");
		int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
		Context context = RuntimeEnvironment.getApplication();
		VideoService server = null;
		long length;
		if (vid != null) {
			File media = new File(System.getProperty(MEDIA, "."));
			if (System.getProperty(UPDATE) != null) {
				// Both modules are offered at the same version, with md5 null, so their version
				// files hold the version alone.
				Modules.offer(media, "p2p", System.getProperty(UPDATE), null, "libp2pproxy.so");
				String[] core = Modules.playerCore();
				Modules.offer(media, core[0], System.getProperty(UPDATE), null, Arrays.copyOfRange(core, 1, core.length));
			}
			server = VideoService.start(media, VideoService.DEFAULT_PORT);
			System.out.println("video service on port " + server.getPort() + " serving " + media.getAbsolutePath());
			Media.serve(media, width, height);
			// Until READY raises it, the loop runs for at most 20000 ms.
			length = 0; // told by the player once READY
		} else {
			length = Long.parseLong(System.getProperty(LENGTH));
			Media.register(context, System.getProperty(URL), (int) length, width, height);
		}
		// a device on Wi-Fi, where the SDK updates its native modules
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// The Wi-Fi network is set before the app opens, so the SDK sees it from the start.
		Activity unity = openApp(context, System.getProperty(LINK));

		MovieTexture movie = new MovieTexture();
		movie.SetUnityActivity(unity);
		movie.SetUnityTexture(UNITY_TEXTURE_ID);
		movie.ParseIntent(unity, "OnOpenUrl");
		if (vid != null) {
			// The type defaults to 2 (on demand), while AppScript defaults to 1.
			movie.Load(vid, 0, Integer.parseInt(System.getProperty(TYPE, "2")));
		} else {
			movie.Load(System.getProperty(URL), 0);
		}

		int last = movie.GetStatus();
		System.out.println("status " + last + " " + STATES[last]);
		long second = 0;
		// The limit is re-read every step. For example, a length of 60000 allows 80000 ms, which
		// is 2000 steps of 40 ms.
		for (long elapsed = 0; elapsed < length + 20000; elapsed += FRAME_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			Thread.sleep(FRAME_MS); // real time keeps pace, for the players' own timers
			int status = movie.GetStatus();
			if (status != last) {
				System.out.println("status " + status + " " + STATES[status]);
				last = status;
				// Play(0) happens only on the change to READY. Taking the maximum keeps a given
				// LENGTH from being shortened by a smaller reported duration.
				if (status == 1) {
					length = Math.max(length, movie.GetDuration());
					System.out.println("duration " + movie.GetDuration() + " ms");
					movie.Play(0);
				}
			}
			movie.UpdateVideoTexture();
			// Prints once per loop second, and only while PLAYING (3).
			if (status == 3 && elapsed / 1000 != second) {
				second = elapsed / 1000;
				System.out.println("position " + movie.GetSeekPosition() + " ms, size " + movie.GetVideoWidth()
						+ "x" + movie.GetVideoHeight() + ", buffered " + movie.GetBufferPercent() + "%, texture centre "
						+ String.format("#%08X", movie.getPixel(movie.GetVideoWidth() / 2, movie.GetVideoHeight() / 2)));
			}
			// END (2) or ERROR (6) ends the loop. A status stuck anywhere else runs until the
			// limit.
			if (status == 2 || status == 6) {
				break;
			}
		}
		// last holds the status at the break, or the last change if the limit was reached.
		if (last == 6) {
			System.out.println("error " + movie.GetError() + " extra " + movie.GetErrorExtra());
		}
		movie.Destroy();
		if (server != null) {
			Thread.sleep(1000); // the last reports are sent from their own thread
			for (String request : server.getRequests()) {
				System.out.println("video service got " + request);
			}
			for (VideoService.Report report : server.getReports()) {
				System.out.println("statistics server got report " + report);
			}
			for (String event : server.getEvents()) {
				System.out.println("statistics server got event " + event);
			}
			// Updated modules unpack into folders beside files whose names start with "files", so
			// listing them shows what was updated.
			File data = context.getFilesDir().getParentFile();
			for (String name : data.list()) {
				if (name.startsWith("files") && !name.equals("files") && new File(data, name).isDirectory()) {
					System.out.println("updated module " + name + ": " + String.join(" ", new File(data, name).list()));
				}
			}
			// /proc/self/maps exists only on Linux. Executable mappings of .so files from the
			// library path or the app data folder count as loaded.
			for (String line : Files.readAllLines(new File("/proc/self/maps").toPath())) {
				if (line.endsWith(".so") && line.contains(" r-xp ") && (line.contains(System.getProperty("java.library.path")) || line.contains(data.getPath()))) {
					System.out.println("native library loaded " + line.substring(line.indexOf(" /") + 1));
				}
			}
			server.stop();
		}
	}

	/** Opens the app as a user would: through the launcher, or by tapping a link. */
	private static Activity openApp(Context context, String link) {
		Intent intent;
		if (link == null) {
			// The launcher intent is limited to this app's package, so another app's main activity
			// cannot answer it.
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			// The activity answering the link is expected to start another activity, and that
			// started intent is the one opened next.
			Activity scheme = launch(context, intent);
			intent = shadowOf(scheme).getNextStartedActivity();
		}
		return launch(context, intent);
	}

	private static Activity launch(Context context, Intent intent) {
		// Resolution goes through the package manager, so the manifest must declare an activity
		// for the intent.
		ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
		if (target == null) {
			throw new IllegalStateException("no activity answers " + intent);
		}
		System.out.println("opening " + target.activityInfo.name + " for " + intent);
		try {
			Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
