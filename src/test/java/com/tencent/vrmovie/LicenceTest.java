package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.tencent.httpproxy.PlayManager;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The licence check on the app key stays in force: this app's key, and forged ones, are refused. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	@Test
	public void appKeyIsRefusedAndPlayingByIdWithIt() throws Exception {
		MovieTexture movie = new MovieTexture();
		movie.SetUnityActivity(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
		// Drains the messages sent while the activity started, so the check below sees only those
		// of this Load.
		Playback.unityMessages();
		movie.Load("movie", 0, 2);
		assertFalse(TVK_SDKMgr.isAuthorized());
		// with the proxy library there, the proxy's play manager is the one that refuses
		assertTrue(FactoryManager.getPlayManager() instanceof PlayManager);
		assertNull(FactoryManager.getComponentManager());
		try {
			new PlayManager().startOnlineOrOfflinePlay(0, "", "movie", "fhd", false, false, "", null);
			fail("played without a licence");
		} catch (Exception refused) {
			// as written: refused before any work
		}
		// 6 is the error status (ERROR in MovieTextureTest). 2000 ms at 40 ms a frame gives it at
		// most 50 frames to arrive.
		assertEquals(6, Playback.until(movie, 6, 2000));
		assertEquals(Collections.singletonList("AppMain.Video_Error(Unknown error 102)"), Playback.unityMessages());
		movie.Destroy();
	}

	@Test
	public void forgedKeysAreRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The payload alone, "<package>;42;7" in URL-safe Base64. Each key below is built around
		// it or is malformed.
		String payload = encode((context.getPackageName() + ";42;7").getBytes("UTF-8"));
		for (String key : new String[] {payload + "." + encode(new byte[256]), payload, "", null, "a.b.c"}) {
			assertFalse(key, AppKeyManager.checkAppKey(context, key));
			// A refused key leaves both ids at "0" after every attempt, not only after the first.
			assertEquals("0", AppKeyManager.getChannelId());
			assertEquals("0", AppKeyManager.getConfigId());
		}
	}

	/**
	 * URL-safe alphabet and no line breaks, with padding kept: 256 bytes give 344 characters.
	 */
	private static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
