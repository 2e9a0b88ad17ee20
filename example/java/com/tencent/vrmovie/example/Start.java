package com.tencent.vrmovie.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start on this host: Android runs under Robolectric and this example plays Unity's
 * part and no more (UnityScript). Arguments:
 * <pre>
 *   URL-or-file LENGTH_MS [WIDTHxHEIGHT] [--link URI]
 * </pre>
 * --link opens the app through a deep link, as a user tapping it would; without it the app opens
 * through its main activity.
 */
public class Start {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: Start URL-or-file LENGTH_MS [WIDTHxHEIGHT] [--link URI]");
			System.exit(2);
		}
		System.setProperty(UnityScript.URL, args[0]);
		System.setProperty(UnityScript.LENGTH, args[1]);
		for (int i = 2; i < args.length; i++) {
			if ("--link".equals(args[i]) && i + 1 < args.length) {
				System.setProperty(UnityScript.LINK, args[++i]);
			} else {
				System.setProperty(UnityScript.SIZE, args[i]);
			}
		}
		Result result = new JUnitCore().run(UnityScript.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
