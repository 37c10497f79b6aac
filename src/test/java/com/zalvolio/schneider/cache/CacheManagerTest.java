/*
 * Tests the shared CacheManager singleton on a Robolectric application: expiry times read from
 * cache configuration, URL and byte entries that count as absent once expired, and saving and
 * reloading its table. getInstance returns the same object to every test, so setUp clears it
 * first; otherwise entries from an earlier test could change results.
 */
package com.zalvolio.schneider.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final CacheManager cache = CacheManager.getInstance();

	@Before
	public void setUp() {
		cache.cleanCache(app);
	}

	@Test
	public void expiryComesFromCacheConfigInSeconds() {
		long in = cache.getExpirationForKey("banner_url_exp", app).getTime() - System.currentTimeMillis();
		// The expiry is lookup time plus 3600 s, measured a little later, so the result is at most
		// 3,600,000 ms; the 10-second margin allows for the time the calls take.
		assertTrue(in > 3590000 && in <= 3600000);
		// A key missing from the configuration gives null, not a default.
		assertNull(cache.getExpirationForKey("unknown_exp", app));
	}

	@Test
	public void expiredEntriesAreRemoved() {
		Date past = new Date(System.currentTimeMillis() - 1000);
		Date future = new Date(System.currentTimeMillis() + 60000);
		cache.setRequestURL("http://a.example/", future, app);
		cache.setRequestURL("http://b.example/", past, app);
		assertTrue(cache.isRequestURL("http://a.example/", app));
		// An entry stored with an expiry already in the past reports as absent.
		assertFalse(cache.isRequestURL("http://b.example/", app));

		cache.setCacheForRequest("http://c.example/", new byte[] { 1, 2, 3 }, future, app);
		assertArrayEquals(new byte[] { 1, 2, 3 }, cache.getCacheForRequest("http://c.example/", app));
		cache.setCacheForRequest("http://d.example/", new byte[] { 4 }, past, app);
		assertNull(cache.getCacheForRequest("http://d.example/", app));
		cache.setCacheForRequest("http://d.example/", new byte[] { 5 }, future, app);
		// Writing d again with a future expiry replaces the expired entry rather than being
		// blocked by it.
		assertArrayEquals(new byte[] { 5 }, cache.getCacheForRequest("http://d.example/", app));
	}

	@Test
	public void tableIsSavedAndLoaded() {
		cache.setRequestURL("http://a.example/", new Date(System.currentTimeMillis() + 60000), app);
		cache.saveCache(app);
		cache.setRequestURL("http://b.example/", new Date(System.currentTimeMillis() + 60000), app);
		// Loading replaces the in-memory table with the saved copy, so b, added after saveCache,
		// is lost.
		cache.loadCache(app);
		assertTrue(cache.isRequestURL("http://a.example/", app));
		assertFalse(cache.isRequestURL("http://b.example/", app));
	}
}
