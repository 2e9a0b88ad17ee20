package com.tencent.vrmovie.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start on this host: Android runs under Robolectric and this example plays Unity's
 * part and no more (UnityScript). Arguments, either a URL with its length, or a video id served
 * from a folder of media files by the video service's replacement server (stubs/server):
 * <pre>
 *   URL-or-file LENGTH_MS [WIDTHxHEIGHT] [--link URI]
 *   --vid ID --type 1|2 --media FOLDER [--update VERSION] [WIDTHxHEIGHT] [--link URI]
 * </pre>
 * --update puts the stand-in proxy library into FOLDER/modules as VERSION, for the SDK's module
 * update to download.
 * Type 1 is live, 2 on demand. --link opens the app through a deep link, as a user tapping it
 * would; without it the app opens through its main activity.
 */
public class Start {

	public static void main(String[] args) {
		main(args, UnityScript.class);
	}

	/** Runs script, Unity's part or an app's, with the start's arguments as start.* properties. */
	public static void main(String[] args, Class<?> script) {
		int positional = 0;
		for (int i = 0; i < args.length; i++) {
			String option = args[i];
			// "--name value" becomes the property start.name. A final "--name" with nothing after
			// it falls through and is treated as positional.
			if (option.startsWith("--") && i + 1 < args.length) {
				System.setProperty("start." + option.substring(2), args[++i]);
			} else if (option.matches("\\d+x\\d+")) {
				System.setProperty(UnityScript.SIZE, option);
			} else {
				// The first other argument is the URL. Every later one overwrites LENGTH, so the
				// last of them wins.
				System.setProperty(positional++ == 0 ? UnityScript.URL : UnityScript.LENGTH, option);
			}
		}
		// Either a URL or a video id is required. The exit code is 2 for usage, 1 for a failed run
		// and 0 for success.
		if (System.getProperty(UnityScript.URL) == null && System.getProperty(UnityScript.VID) == null) {
			System.err.println("usage: Start URL-or-file LENGTH_MS [WIDTHxHEIGHT] [--link URI]");
			System.err.println("       Start --vid ID --type 1|2 --media FOLDER [--update VERSION] [WIDTHxHEIGHT] [--link URI]");
			System.exit(2);
		}
		// The script reads the start.* properties inside its test, so they must all be set before
		// this runs.
		Result result = new JUnitCore().run(script);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
