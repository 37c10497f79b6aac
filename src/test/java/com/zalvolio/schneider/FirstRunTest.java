/*
 * Follows a first launch: MainActivity hands off to the splash-promo screen, which shows a served
 * main image, then a promo image and a skip button. Skip leads to registration, or to the main
 * screen when a user is saved. The helpers chain these steps, starting each next activity from the
 * intent the previous one started, because Robolectric does not start it by itself. Registration
 * tests fill the form, read what the server received with form("registro") and check whether a
 * user was saved.
 */
package com.zalvolio.schneider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.server.CatalogServer;
import com.zalvolio.schneider.wrappers.SchneiderUser;

import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {

	private CatalogServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		server = CatalogServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * MainActivity must start the next screen within 5000 ms; that intent is started by hand and
	 * its activity is returned.
	 */
	private Activity splash() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		return AppHarness.start(AppHarness.nextStarted(5000));
	}

	private int shownColour(Activity splash) {
		// Pixel (1,1) of the first image in promo_container identifies which served image is
		// shown, by the colour the server gives each path.
		ImageView image = (ImageView) ((LinearLayout) splash.findViewById(R.id.promo_container)).getChildAt(0);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
	}

	private Activity register() throws Exception {
		// With no user saved, skip starts the registration activity.
		splash().findViewById(R.id.skip_promo).performClick();
		return AppHarness.start(AppHarness.nextStarted(1000));
	}

	private void fill(Activity register, String name, String lastName, String email, boolean policy) {
		((TextView) register.findViewById(R.id.tName)).setText(name);
		((TextView) register.findViewById(R.id.tLastName)).setText(lastName);
		((TextView) register.findViewById(R.id.tEmail)).setText(email);
		((CheckBox) register.findViewById(R.id.politics_checkbox)).setChecked(policy);
		// settle lets validation, the send and its answer finish before the caller asserts.
		register.findViewById(R.id.bRegister).performClick();
		AppHarness.settle();
	}

	@Test
	public void launchShowsSplashAndHandsOnToSplashPromo() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(android.R.id.content));
		Intent next = AppHarness.nextStarted(5000);
		// The hand-off uses the custom CLEARSCREEN action, and starting it must yield the
		// generated SplashPromoActivity_.
		assertEquals("com.zalvolio.CLEARSCREEN", next.getAction());
		assertTrue(AppHarness.start(next) instanceof SplashPromoActivity_);
	}

	@Test
	public void splashShowsMainImageThenPromoAndSkip() throws Exception {
		Activity splash = splash();
		View skip = splash.findViewById(R.id.skip_promo);
		assertEquals(CatalogServer.colour("/img/portada3.png"), shownColour(splash));
		assertEquals(View.GONE, skip.getVisibility());
		// After 5.5 s the promo image replaces the main one and skip appears; before that, skip is
		// gone.
		AppHarness.runFor(5500);
		assertEquals(CatalogServer.colour("/img/splash3.png"), shownColour(splash));
		assertEquals(View.VISIBLE, skip.getVisibility());
	}

	@Test
	public void splashWithServerDownToastsAndStillOffersSkip() throws Exception {
		// With the server stopped before launch, the splash must toast no-network yet still show
		// skip after the wait.
		server.stop();
		Activity splash = splash();
		assertEquals(app.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		AppHarness.runFor(5500);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.skip_promo).getVisibility());
	}

	@Test
	public void skipOpensRegisterWithoutUserAndClearsCacheOnNewVersion() throws Exception {
		// The cache entry expires 60 s ahead, so only the new-version clearing can remove it
		// before the check.
		CacheManager.getInstance().setRequestURL("http://x.example/", new Date(System.currentTimeMillis() + 60000), app);
		splash().findViewById(R.id.skip_promo).performClick();
		assertEquals(RegisterActivity_.class.getName(), AppHarness.nextStarted(1000).getComponent().getClassName());
		assertFalse(CacheManager.getInstance().isRequestURL("http://x.example/", app));
		// The first skip records the version, so isNewVersion turns false and the second pass
		// keeps the cache.
		assertFalse(SchneiderApplication.getInstance().getContext().isNewVersion(app));

		// Same version now: the cache is kept, and a saved user goes to the main screen.
		CacheManager.getInstance().setRequestURL("http://x.example/", new Date(System.currentTimeMillis() + 60000), app);
		SchneiderApplication.getInstance().getContext().saveCurrentUserSession(app, new SchneiderUser("Ana", "Pérez", "ana@x.example", "", ""));
		splash().findViewById(R.id.skip_promo).performClick();
		assertEquals(MainFragmentActivity.class.getName(), AppHarness.nextStarted(1000).getComponent().getClassName());
		assertTrue(CacheManager.getInstance().isRequestURL("http://x.example/", app));
	}

	@Test
	public void registerRefusesBadInputAndSendsNothing() throws Exception {
		Activity register = register();
		// With everything empty and the policy unticked, each field and the checkbox get the
		// required error.
		fill(register, "", "", "", false);
		String required = app.getString(R.string.error_field_required);
		assertEquals(required, ((TextView) register.findViewById(R.id.tName)).getError().toString());
		assertEquals(required, ((TextView) register.findViewById(R.id.tLastName)).getError().toString());
		assertEquals(required, ((TextView) register.findViewById(R.id.tEmail)).getError().toString());
		assertEquals(required, ((CheckBox) register.findViewById(R.id.politics_checkbox)).getError().toString());
		// An address without @ gets the invalid-email error, and filling the name clears its
		// error. No form is sent in either case.
		fill(register, "Ana", "Pérez", "ana.example", true);
		assertEquals(app.getString(R.string.error_invalid_email), ((TextView) register.findViewById(R.id.tEmail)).getError().toString());
		assertNull(((TextView) register.findViewById(R.id.tName)).getError());
		assertNull(server.form("registro"));
	}

	@Test
	public void registerSendsSavesUserAndOpensMainScreen() throws Exception {
		Activity register = register();
		fill(register, "Ana", "Pérez", "ana@x.example", true);
		Map<String, String> form = server.form("registro");
		// The server receives first and last name joined by a space as nombres, and the email
		// under the key emai.
		assertEquals("Ana Pérez", form.get("nombres"));
		assertEquals("ana@x.example", form.get("emai"));
		assertEquals("https", form.get("scheme"));
		SchneiderUser user = SchneiderApplication.getInstance().getContext().getUser(app);
		assertEquals("Pérez", user.lastName);
		// The saved user is checked before the confirmation dialog, whose positive button opens
		// the main screen.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.user_has_been_registered), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainFragmentActivity.class.getName(), AppHarness.nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void registerRefusedByServerToastsSavesNoUserAndMaySendAgain() throws Exception {
		Activity register = register();
		// ana@x passes the app's own check, since a form is sent, but the server refuses it. No
		// user is saved and the form can still be sent again.
		fill(register, "Ana", "Pérez", "ana@x", true);
		assertEquals("ana@x", server.form("registro").get("emai"));
		assertEquals(app.getString(R.string.server_error_toast), ShadowToast.getTextOfLatestToast());
		assertNull(SchneiderApplication.getInstance().getContext().getUser(app));
		fill(register, "Ana", "Pérez", "ana@x.example", true);
		assertEquals("Pérez", SchneiderApplication.getInstance().getContext().getUser(app).lastName);
	}

	@Test
	public void registerWithServerDownToastsAndSavesNoUser() throws Exception {
		Activity register = register();
		// The server stops after the register screen is open, so only the send fails.
		server.stop();
		fill(register, "Ana", "Pérez", "ana@x.example", true);
		assertEquals(app.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		assertNull(SchneiderApplication.getInstance().getContext().getUser(app));
	}

	@Test
	public void policyAndTermsOpenTheirAssetPages() throws Exception {
		Activity register = register();
		register.findViewById(R.id.politics_action).performClick();
		Intent policy = AppHarness.nextStarted(1000);
		assertEquals("file:///android_asset/secol/politica-datos-personales.html", policy.getStringExtra("url"));
		Activity page = AppHarness.start(policy);
		assertTrue(page instanceof HTMLDetailActivity);
		// The WebView is the content view's first child and must have loaded the url passed in the
		// intent.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(policy.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		register.findViewById(R.id.terms_action).performClick();
		Intent terms = AppHarness.nextStarted(1000);
		assertEquals(HTMLDetailActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("file:///android_asset/secol/terminosycondiciones.html", terms.getStringExtra("url"));
		// Opening each asset and closing it throws if the page is missing from the assets.
		app.getAssets().open("secol/terminosycondiciones.html").close();
		app.getAssets().open("secol/politica-datos-personales.html").close();
	}
}
