package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.moduleupdate.SystemLoadFactory;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.vrmovie.example.Modules;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import videoservice.VideoService;

/**
 * The self-update of the native modules at start-up, on Wi-Fi, from the update CGI of the
 * replacement server. The module is the player core the update checks on this CPU, whose stand-in
 * libraries the build makes; the server offers it zipped as a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleUpdateTest {
	private static final String[] CORE = Modules.playerCore();
	// the codec file of the core is what the tests load: a second copy of the core's own file in this
	// JVM would split PlayerNative's natives between the two for the tests that play
	private static final String MODULE = CORE[0], LIBRARY = CORE[1], VERSION = "V4.2.0.2";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private VideoService mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mServer = VideoService.start(mTemp.getRoot(), VideoService.DEFAULT_PORT);
		mApp = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected over Wi-Fi, the network the update is checked on.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// a new app: nothing checked, nothing loaded through the updater yet
		ReflectionHelpers.setStaticField(UpdateLibHelper.class, "isInit", false);
		// Without these resets, a test would inherit the previous test's check and load.
		ReflectionHelpers.setStaticField(UpdateLibHelper.class, "loadSuccess", false);
		ReflectionHelpers.setStaticField(SystemLoadFactory.class, "mSystemLoad", null);
		ReflectionHelpers.setStaticField(MediaPlayerConfig.class, "lastGetPlayerConfigTime", 0L);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void offer(String md5) throws Exception {
		Modules.offer(mTemp.getRoot(), MODULE, VERSION, md5, CORE[1], CORE[2]);
	}

	/** Starts the SDK and waits until the server got what the update asks for (the CGI, or the zip too). */
	private void start(String last) throws Exception {
		TVK_SDKMgr.initSdk(mApp, "YOUR_TVK_APP_KEY", "");
		// Up to 200 polls of 20 ms, 4 s in all. The assert after it lists the requests seen if
		// none matched.
		for (int i = 0; i < 200 && !mServer.getRequests().toString().contains(last); i++) {
			Thread.sleep(20);
		}
		assertTrue(mServer.getRequests().toString(), mServer.getRequests().toString().contains(last));
		// The request only starts the work: this gives the download, unpacking and reports that
		// follow it time to finish.
		Thread.sleep(500);
	}

	private File moduleFolder() {
		return new File(mApp.getFilesDir().getPath() + MODULE + "_" + VERSION);
	}

	private static String loaded() throws Exception {
		// Lists every file mapped into this JVM, so a loaded native library shows up by its path.
		// Works only on Linux.
		return new String(Files.readAllBytes(new File("/proc/self/maps").toPath()), "UTF-8");
	}

	@Test
	public void startLoadsTheDownloadedModule() throws Exception {
		offer(null);
		start("/media/modules/" + MODULE + ".zip");
		File library = new File(moduleFolder(), LIBRARY);
		// Waits up to 2 s more for the unpacked library to appear.
		for (int i = 0; i < 100 && !library.isFile(); i++) {
			Thread.sleep(20);
		}
		assertTrue(library.isFile() && new File(moduleFolder(), CORE[2]).isFile());
		assertTrue(new File(mApp.getFilesDir().getPath() + "fileDesc.dat").isFile());
		assertTrue(UpdateLibHelper.LoadLibrary(MODULE, LIBRARY));
		assertTrue(loaded().contains(library.getPath()));
	}

	@Test
	public void zipNotMatchingItsMd5IsNotUnpacked() throws Exception {
		offer("0123456789abcdef0123456789abcdef");
		start("/media/modules/" + MODULE + ".zip");
		assertFalse(moduleFolder().exists());
		// The load still succeeds, from the library already present rather than from a module
		// folder.
		assertTrue(UpdateLibHelper.LoadLibrary(MODULE, LIBRARY));
		assertFalse(loaded().contains(moduleFolder().getPath()));
	}

	@Test
	public void noRecordLeavesTheModule() throws Exception {
		// With nothing offered, the CGI query for the module is the last request, and no zip is
		// fetched.
		start("so_name=" + MODULE + "&so_ver=");
		assertFalse(mServer.getRequests().toString(), mServer.getRequests().toString().contains("/media/modules/"));
		assertFalse(moduleFolder().exists());
		assertTrue(UpdateLibHelper.LoadLibrary(MODULE, LIBRARY));
	}

	@Test
	public void updateIsReportedToTheStatisticsServer() throws Exception {
		offer(null);
		start("/media/modules/" + MODULE + ".zip");
		List<String> steps = new ArrayList<String>();
		for (VideoService.Report report : mServer.getReports()) {
			// Keeps only cmd 31 reports, rendered as "<module> step N error E -> version".
			if (report.cmd == 31) {
				steps.add(report.text(3110) + " step " + report.intValue(3106) + " error " + report.intValue(3101)
						+ " -> " + report.text(3109));
			}
		}
		// the update CGI's answer (0x4001) at the check step (4)
		assertTrue(steps.toString(), steps.contains(MODULE + " step 4 error 16385 -> " + VERSION));
	}
}
