package com.zalvolio.schneider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void launchShowsSplashAndHandsOnToSplashPromo() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(android.R.id.content));
		Intent next = AppHarness.nextStarted(5000);
		assertEquals("com.zalvolio.CLEARSCREEN", next.getAction());
		Activity splash = AppHarness.start(next);
		assertTrue(splash instanceof SplashPromoActivity_);
		assertNotNull(splash.findViewById(R.id.promo_container));
	}
}
