package com.tencent.vrmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Deep links: a tapped link opens SchemeActivity, which opens the main screen and hands the link to Unity. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		Playback.unityMessages();
	}

	private Activity tap(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ResolveInfo scheme = mContext.getPackageManager().resolveActivity(view, 0);
		assertEquals(SchemeActivity.class.getName(), scheme.activityInfo.name);
		SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();

		Intent next = shadowOf(activity).getNextStartedActivity();
		ResolveInfo main = mContext.getPackageManager().resolveActivity(next, 0);
		assertEquals(UnityPlayerActivity.class.getName(), main.activityInfo.name);
		return Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
	}

	@Test
	public void playLinkReachesUnityOnce() {
		Activity unity = tap("vrmovie://open?action=1&video_id=v100");
		MovieTexture movie = new MovieTexture();
		movie.ParseIntent(unity, "OnOpenUrl");
		movie.ParseIntent(unity, "OnOpenUrl");
		assertEquals(Arrays.asList("[Singleton] ModuleMgr.OnOpenUrl(action=1&video_id=v100)"), Playback.unityMessages());
	}

	@Test
	public void otherLinksSendNothing() {
		MovieTexture movie = new MovieTexture();
		movie.ParseIntent(tap("vrmovie://open?action=2&video_id=v100"), "OnOpenUrl");
		movie.ParseIntent(tap("vrmovie://open?action=1"), "OnOpenUrl");
		assertTrue(Playback.unityMessages().isEmpty());
	}

	@Test
	public void aSecondLinkToTheOpenEntryOpensTheMainScreenAgain() {
		ActivityController<SchemeActivity> entry = Robolectric.buildActivity(SchemeActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("vrmovie://open?action=1&video_id=v100"))).setup();
		shadowOf(entry.get()).getNextStartedActivity();
		entry.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vrmovie://open?action=1&video_id=v200")));
		Intent next = shadowOf(entry.get()).getNextStartedActivity();
		assertTrue(next != null);
		Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
		new MovieTexture().ParseIntent(unity, "OnOpenUrl");
		assertEquals(Arrays.asList("[Singleton] ModuleMgr.OnOpenUrl(action=1&video_id=v200)"), Playback.unityMessages());
	}
}
