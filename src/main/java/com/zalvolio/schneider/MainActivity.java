/*
 * Splash screen shown full screen without a title bar. It reports a screen view to analytics, then
 * a background thread waits briefly and starts the activity for the com.zalvolio.CLEARSCREEN
 * action before closing the splash.
 */
package com.zalvolio.schneider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = MainActivity.this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		setTitle("");
		Tracker t = ((SchneiderAplication) getApplication())
				.getTracker(SchneiderAplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName("Splash Activity");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Thread al inicio de la app
		Thread logoTimer = new Thread() {
			@Override
			public void run() {
				// Five waits of 100 ms each (logoTimer goes from 0 to 50 in steps of 10), about
				// half a second in total.
				int logoTimer = 0;
				while (logoTimer < 50) {
					SystemClock.sleep(100);
					logoTimer += 10;
				}
				// finish runs even if starting the next activity throws, so the splash is closed
				// either way.
				try {
					startActivity(new Intent("com.zalvolio.CLEARSCREEN"));
				} finally {
					finish();
				}
			}
		};
		logoTimer.start();
	}
}
