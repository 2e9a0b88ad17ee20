package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's player activity, the app's main screen (not part of this project; the real
 * one ships with Unity and runs the engine, whose C# scripts then drive MovieTexture over JNI).
 * Here it only opens, so that the launcher and SchemeActivity have the activity they start.
 */
public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Unity player activity started: " + getIntent());
	}
}
