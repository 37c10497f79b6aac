/*
 * Drives the app's channels tab under Robolectric against a local CatalogServer. It checks the map
 * markers, the list with distances, channel details, the city filter, and what survives back
 * presses and tab switches. Each test starts from AppHarness.reset and a fresh server, and most
 * reach the tab through channelsTab, which plants a GPS location before the main screen opens and
 * then selects navigation item 1. The helpers read state back from views: markers takes the titles
 * of the map's children in order, rows renders each adapter row afresh, and assertShows polls an
 * image's pixel until it matches the colour the server gives that path.
 */
package com.zalvolio.schneider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolio.schneider.fragments.chapters.SchneiderCategoryCell;
import com.zalvolio.schneider.server.CatalogServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives decoded bitmaps real pixel data, which the getPixel comparisons in
 * assertShows and the sameAs check depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelsTabTest {

	private CatalogServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * This shadow of the application's LocationManager lets a test set the last known location, or
	 * switch the GPS provider off, before the app asks for a location.
	 */
	private final ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

	@Before
	public void setUp() throws Exception {
		// Reset runs before the server starts, so each test begins from the harness's initial app
		// state.
		AppHarness.reset();
		server = CatalogServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The device a few km from the Bogotá channel, then the app from its start on the channels tab. */
	private MainFragmentActivity channelsTab() throws Exception {
		// The location must be in place before openChannels runs, because the list's distances are
		// asserted against this point.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(4.70);
		here.setLongitude(-74.05);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		return openChannels(AppHarness.mainScreen());
	}

	private MainFragmentActivity openChannels(MainFragmentActivity main) throws InterruptedException {
		// Selecting navigation item 1 runs inside answerLate with this server and false as the
		// last argument, the value the tests pass when the server should answer normally.
		AppHarness.answerLate(server, () -> main.getActionBar().setSelectedNavigationItem(1), false);
		return main;
	}

	private static List<String> markers(MainFragmentActivity main) {
		// Every child of the map view is cast to TextView, so the result holds one title per
		// marker in child order; a child of any other type would throw ClassCastException.
		ViewGroup map = (ViewGroup) main.findViewById(R.id.mapView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < map.getChildCount(); i++) {
			titles.add(((TextView) map.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** Each row as "name | second line". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as convertView builds a fresh cell for each row, so no row reuses
			// another's texts. In the channels list the second line is the distance; in the cities
			// list it is empty.
			SchneiderCategoryCell cell = (SchneiderCategoryCell) list.getAdapter().getView(i, null, list);
			rows.add(cell.mName.getText() + " | " + cell.mNumChildren.getText());
		}
		return rows;
	}

	private static void tapRow(ListView list, int position) {
		// The row's own view, its position and an id equal to the position go to the click
		// listener. settle then lets the resulting screen change finish before the caller asserts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHarness.settle();
	}

	/** Waits up to 5 s for the container's image to be the one served at path. */
	private static void assertShows(String path, ViewGroup container) {
		// The loop condition reads pixel (1,1) into colour before it checks the try count, so
		// colour always holds the latest reading. With up to 50 waits of 100 ms, the image gets
		// about 5 s to load before the final assert reports a mismatch. The container's first
		// child must already be an ImageView holding a BitmapDrawable.
		int colour;
		for (int tries = 0; (colour = ((BitmapDrawable) ((ImageView) container.getChildAt(0)).getDrawable()).getBitmap()
				.getPixel(1, 1)) != CatalogServer.colour(path) && tries < 50; tries++) {
			AppHarness.runFor(100);
		}
		assertEquals(CatalogServer.colour(path), colour);
	}

	private static String text(MainFragmentActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void channelsOnMapAndInListWithDistances() throws Exception {
		MainFragmentActivity main = channelsTab();
		assertEquals(Arrays.asList("Distribuidor Norte", "Ferretería Centro", "Eléctricos del Valle"), markers(main));
		// The list menu item swaps the map for the list; afterwards the map item is visible and
		// the list item hidden, as the last two asserts check.
		main.onOptionsItemSelected(main.mMenuListChannels);
		AppHarness.settle();
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mapView).getVisibility());
		// Distances are measured from the planted location: 2.7 Km, 240.7 Km, and 0 Km written
		// without a decimal. The no-location test instead expects 0,0 Km.
		assertEquals(Arrays.asList("Distribuidor Norte | 2.7 Km", "Ferretería Centro | 240.7 Km", "Eléctricos del Valle | 0 Km"), rows(list));
		assertShows("/img/bannerprom.png", (ViewGroup) main.findViewById(R.id.promo_container));
		assertTrue(main.mMenuMapChannels.isVisible());
		assertFalse(main.mMenuListChannels.isVisible());
	}

	@Test
	public void withoutGpsOrLocationToastsAndListsNoDistance() throws Exception {
		// With the provider off and no location planted, opening the tab should raise the
		// gps_disabled toast. channelsTab is not used here because it would plant a location.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainFragmentActivity main = openChannels(AppHarness.mainScreen());
		assertEquals(app.getString(R.string.gps_disabled), ShadowToast.getTextOfLatestToast());
		main.onOptionsItemSelected(main.mMenuListChannels);
		AppHarness.settle();
		// Without a location every distance reads "0,0 Km", with a comma and one decimal.
		assertEquals(Arrays.asList("Distribuidor Norte | 0,0 Km", "Ferretería Centro | 0,0 Km", "Eléctricos del Valle | 0,0 Km"),
				rows((ListView) main.findViewById(R.id.list)));
	}

	@Test
	public void serverDownToastsAndShowsStoredChannels() throws Exception {
		// The first load runs with the server up. The second open, after server.stop and
		// AppHarness.reset, expects the three channels stored by that first load to still be
		// shown.
		channelsTab();
		server.stop();
		AppHarness.reset();
		MainFragmentActivity main = AppHarness.mainScreen();
		// Clearing toasts here makes the latest toast the one raised by the second open, not
		// anything left from the first.
		ShadowToast.reset();
		openChannels(main);
		assertEquals(app.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(3, markers(main).size());
	}

	@Test
	public void channelDetailFromListRow() throws Exception {
		MainFragmentActivity main = channelsTab();
		main.onOptionsItemSelected(main.mMenuListChannels);
		AppHarness.settle();
		tapRow((ListView) main.findViewById(R.id.list), 0);
		// The title joins name, address, phone, email and city with country by newlines and ends
		// with one newline. The channel type list ends with a trailing comma.
		assertEquals("Distribuidor Norte\nCalle 100 # 10-20\n6011234567\nventas@norte.example\nBogotá Colombia\n", text(main, R.id.title));
		assertEquals("Distribuidor,Mayorista,", text(main, R.id.channel_type));
		assertEquals("Venta de material eléctrico.", text(main, R.id.channel_description));
		assertShows("/img/701.png", (ViewGroup) main.findViewById(R.id.reference_container_image));
		// The email button must start a chooser wrapping ACTION_SEND, with the channel's address
		// as the first EXTRA_EMAIL entry; nextStarted waits up to 1000 ms for it.
		main.findViewById(R.id.bEmail).performClick();
		Intent chooser = AppHarness.nextStarted(1000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("ventas@norte.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		main.findViewById(R.id.bWebsite).performClick();
		Intent web = AppHarness.nextStarted(1000);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.norte.example", web.getDataString());
	}

	@Test
	public void channelWithoutEmailOrSiteFromMarkerHasDisabledButtons() throws Exception {
		MainFragmentActivity main = channelsTab();
		ViewGroup map = (ViewGroup) main.findViewById(R.id.mapView);
		// Child 1 of the map is the second marker, the channel that has neither email nor website.
		map.getChildAt(1).performClick();
		AppHarness.settle();
		assertTrue(text(main, R.id.title).startsWith("Ferretería Centro\n"));
		assertEquals(app.getString(R.string.channel_no_info_available), ShadowToast.getTextOfLatestToast());
		// sameAs compares pixels, so each button must carry the disabled_channel image itself, not
		// just any bitmap.
		Bitmap disabled = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.disabled_channel)).getBitmap();
		for (int id : new int[] {R.id.bEmail, R.id.bWebsite}) {
			View button = main.findViewById(id);
			assertTrue(((BitmapDrawable) button.getBackground()).getBitmap().sameAs(disabled));
			button.performClick();
		}
		// Neither click may start anything: nextStarted gives null when no intent arrives within
		// 300 ms.
		assertNull(AppHarness.nextStarted(300));
	}

	@Test
	public void otherCitiesFilterChannelsUnderBanner() throws Exception {
		MainFragmentActivity main = channelsTab();
		// The other-channels item starts an activity for a result. The test starts that activity
		// by hand and feeds its result back with receiveResult, since nothing else delivers it
		// under Robolectric.
		main.onOptionsItemSelected(main.mMenuOtherChannels);
		Intent pick = AppHarness.nextStarted(1000);
		CityListChannelActivity cities = (CityListChannelActivity) AppHarness.start(pick);
		// Cities reuse the category cell, so each row's second line is empty.
		assertEquals(Arrays.asList("Bogotá | ", "Medellín | ", "Ciudad de México | "), rows(cities.mListView));
		assertShows("/img/bannerprom.png", cities.containerImage);
		// Row 1 picks the second city, and the map is then expected to show only the channel
		// located there.
		tapRow(cities.mListView, 1);
		shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		AppHarness.settle();
		assertEquals(Arrays.asList("Ferretería Centro"), markers(main));

		// Again with the server down: the banner's answer comes from the cache.
		server.stop();
		main.onOptionsItemSelected(main.mMenuOtherChannels);
		cities = (CityListChannelActivity) AppHarness.start(AppHarness.nextStarted(1000));
		cities.onOptionsItemSelected(cities.mMenuNearChannels);
		// The near-channels result is delivered against the first pick intent and must restore all
		// three markers.
		shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		AppHarness.settle();
		assertEquals(3, markers(main).size());
		cities.findViewById(R.id.promo_container).performClick();
		assertEquals("http://www.promo-banner.example/promo", AppHarness.nextStarted(1000).getDataString());
	}

	@Test
	public void backFromDetailAndTabSwitchKeepChannels() throws Exception {
		MainFragmentActivity main = channelsTab();
		// This reference is kept deliberately. After the detail opens, this old map view must be
		// empty, while markers looks the map up again and finds the new one.
		ViewGroup map = (ViewGroup) main.findViewById(R.id.mapView);
		main.onOptionsItemSelected(main.mMenuListChannels);
		AppHarness.settle();
		tapRow((ListView) main.findViewById(R.id.list), 0);
		// The other-channels item is hidden while a detail is shown and returns after back, along
		// with the list item.
		assertFalse(main.mMenuOtherChannels.isVisible());
		assertEquals("the list's map view, gone with its view, is destroyed", 0, map.getChildCount());
		main.onBackPressed();
		AppHarness.settle();
		assertArrayEquals(new boolean[] {true, false, true}, new boolean[] {main.mMenuListChannels.isVisible(),
				main.mMenuMapChannels.isVisible(), main.mMenuOtherChannels.isVisible()});
		assertEquals(3, markers(main).size());

		// Leaving for tab 2 and reopening channels must not lose the markers.
		main.getActionBar().setSelectedNavigationItem(2);
		AppHarness.settle();
		openChannels(main);
		// onStop is called directly. On the channels tab it leaves the activity running, but once
		// tab 0 is selected it must finish it.
		main.onStop();
		assertFalse(main.isFinishing());
		assertEquals(3, markers(main).size());
		main.getActionBar().setSelectedNavigationItem(0);
		AppHarness.settle();
		main.onStop();
		assertTrue(main.isFinishing());
	}
}
