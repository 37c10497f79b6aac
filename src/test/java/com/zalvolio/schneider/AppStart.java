package com.zalvolio.schneider;

import android.app.Activity;
import android.content.Intent;

import com.zalvolio.schneider.server.CatalogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=AppStart): starts the server stand-in, then the launcher
 * activity, then each activity the app asks for, saving every screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		CatalogServer.start();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int screen = 1;
		AppHarness.screenshot(activity, screen + "-" + activity.getClass().getSimpleName());
		Intent next;
		while ((next = AppHarness.nextStarted(8000)) != null) {
			activity = AppHarness.start(next);
			AppHarness.screenshot(activity, ++screen + "-" + activity.getClass().getSimpleName());
		}
		// A second shot of the last activity, taken after eight more seconds of main-looper time,
		// shows the state it reached since it started.
		AppHarness.screenshot(activity, ++screen + "-" + activity.getClass().getSimpleName());
	}
}
