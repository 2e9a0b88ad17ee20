/*
 * Receives link intents. On creation and on each new intent it starts the activity registered for
 * the custom action, then stores the link's data URI in the static field of MovieTexture, where
 * ParseIntent later reads and clears it. startActivity only queues the launch, so the URI is
 * stored before the started activity can run.
 */
package com.tencent.vrmovie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class SchemeActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = new Intent("com.tencent.vrmovie.ACTION");
        startActivity(intent);
        MovieTexture.SetIntentUri(getIntent().getData());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Opens the main activity again, then passes on the new link data.
        Intent new_intent = new Intent("com.tencent.vrmovie.ACTION");
        startActivity(new_intent);
        MovieTexture.SetIntentUri(intent.getData());
    }
    
}
