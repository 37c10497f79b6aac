/*
 * Runs the app under Robolectric. Every AndroidAnnotations background task goes to one shared
 * four-thread pool, so settle can poll that pool and the paused main looper until both have been
 * idle for six checks in a row. The other helpers build on that. nextStarted polls for intents the
 * app fired, start builds the named activity and settles, and mainScreen chains launch, splash and
 * main screen. answerLate orders the looper and a held CatalogServer request so the next screen
 * exists before the reply arrives, and reset must come first because singletons outlive tests.
 */
package com.zalvolio.schneider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.server.CatalogServer;
import com.zalvolio.schneider.wrappers.SchneiderUser;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does Android's part for the tests and the start command: starts the activities the app asks for,
 * lets @Background work and the main looper run, and saves screens as PNG.
 */
public final class AppHarness {

	private static final ScheduledThreadPoolExecutor BACKGROUND = new ScheduledThreadPoolExecutor(4);

	static {
		// Sends @Background work to BACKGROUND, the pool whose active and queued tasks settle
		// watches.
		BackgroundExecutor.setExecutor(BACKGROUND);
	}

	private AppHarness() {
	}

	/** Forgets what an earlier test left in the app's singletons and statics. */
	public static void reset() {
		// Clearing the context and the cache makes the next screen read the database and ask the
		// server afresh; emptying the start queue keeps nextStarted from returning an intent fired
		// by an earlier test.
		SchneiderApplication.getInstance().setContext(null);
		CacheManager.getInstance().cleanCache(RuntimeEnvironment.getApplication());
		MainFragmentActivity.stopActivity = false;
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** From the app's start with a registered user: launch, splash, Skip, main screen. */
	public static MainFragmentActivity mainScreen() throws Exception {
		new SchneiderContext(RuntimeEnvironment.getApplication()).saveCurrentUserSession(RuntimeEnvironment.getApplication(),
				new SchneiderUser("Ana", "Pérez", "ana@x.example", "", ""));
		Robolectric.buildActivity(MainActivity.class).setup();
		// The splash can take a few seconds, hence the longer wait; its Skip button then starts
		// the main screen.
		start(nextStarted(5000)).findViewById(R.id.skip_promo).performClick();
		return (MainFragmentActivity) start(nextStarted(1000));
	}

	/**
	 * Does the action with the server's answer held until the main looper has built what the
	 * action starts, as over a real network; the answer then comes, or with down the server is
	 * gone.
	 */
	public static void answerLate(CatalogServer server, Runnable action, boolean down) throws InterruptedException {
		// A fresh latch makes the server block the next request until it is counted down.
		server.hold = new CountDownLatch(1);
		action.run();
		// The first idle lets the action post its work. awaitHeld returns once the request is
		// blocked, and the second idle builds the screen it opens while the reply is still
		// pending.
		shadowOf(Looper.getMainLooper()).idle();
		server.awaitHeld();
		shadowOf(Looper.getMainLooper()).idle();
		if (down) {
			// Stopping before the release makes the pending request fail as if the server were
			// gone.
			server.stop();
		}
		server.hold.countDown();
		// Cleared so that later requests are answered at once.
		server.hold = null;
		settle();
	}

	/** Runs the main looper until it and the background pool have been quiet for a while. */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// Six quiet checks 50 ms apart give about 300 ms of calm; the 20-second cap ends the wait
		// even if work never stops.
		while (quiet < 6 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = BACKGROUND.getActiveCount() == 0 && BACKGROUND.getQueue().isEmpty();
			// Any busy check starts the count again from zero.
			quiet = idle && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			sleep(50);
		}
	}

	/** Lets the main looper and the app's own timers run for the given time. */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
		settle();
	}

	/** The next activity the app asked for within the given time, or null. */
	public static Intent nextStarted(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The do-while checks at least once, so a wait of zero still returns an intent that is
		// already queued.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Starts the activity the intent names, resolving an implicit one through the manifest. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		String name = component != null ? component.getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		settle();
		return activity;
	}

	/** Saves the activity's window as target/screens/name.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// createBitmap refuses a zero size, so a window that has not been laid out yet gives a 1×1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
