/*
 * Exercises the favourites tab (navigation item 2) and the corporate tab (item 3) of the main
 * screen against a local CatalogServer. favourite writes the server's catalog.json into the app's
 * database and sets favourite flags, so lists can be filled without going through the catalog tab.
 * Tests then switch tabs, tap rows and click buttons, and read back which fragment sits in
 * framelayout1. Forms are sent through AppHarness.answerLate and read back from the server with
 * form(name), key by key. The last test checks the per-tab fragment stacks that decide what each
 * tab shows and where back goes.
 */
package com.zalvolio.schneider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.fragments.favorite.SchneiderFavoriteCell;
import com.zalvolio.schneider.fragments.favorite.SchneiderFavoritesListAdapterOld;
import com.zalvolio.schneider.fragments.favorite.SchneiderFavoritesListAdapterOld_;
import com.zalvolio.schneider.server.CatalogServer;
import com.zalvolio.schneider.wrappers.SchneiderCategory;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderReference;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesCorporateTabTest {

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

	private static Fragment shown(MainFragmentActivity main) {
		// The fragment in framelayout1 is the one the last tab switch or navigation step put on
		// screen, so assertSame against the activity's fields tells which screen is showing.
		return main.getFragmentManager().findFragmentById(R.id.framelayout1);
	}

	private static void tab(MainFragmentActivity main, int position) {
		// settle after every switch so the fragment transaction has run before any view lookup.
		main.getActionBar().setSelectedNavigationItem(position);
		AppHarness.settle();
	}

	/**
	 * The click passes null as the item view, so its handler must work from the position alone.
	 * root is either the activity's decor view or a dialog's, since a dialog's list is not in the
	 * activity's view tree.
	 */
	private static void tap(View root, int listId, int position) {
		((AdapterView<?>) root.findViewById(listId)).performItemClick(null, position, position);
		AppHarness.settle();
	}

	private static void click(MainFragmentActivity main, int id) {
		main.findViewById(id).performClick();
		AppHarness.settle();
	}

	private static void back(MainFragmentActivity main) {
		main.onBackPressed();
		AppHarness.settle();
	}

	/** Stores the catalog the way the catalog tab does and marks the references with these ids as favourites. */
	private static void favourite(String... ids) throws Exception {
		// Chapters, then categories for chapters 10 and 20, then references are written in that
		// order, from the same file the server serves.
		SchneiderContext context = SchneiderApplication.getInstance().getContext();
		ObjectMapper mapper = context.getMapper();
		JsonNode data = mapper.readTree(CatalogServer.class.getResourceAsStream("/catalog.json"));
		context.writeChaptersToDB(Arrays.asList(mapper.treeToValue(data.get("capitulo"), SchneiderChapter[].class)));
		for (String chapter : new String[] { "10", "20" }) {
			context.writeCategoriesToDB(Arrays.asList(mapper.treeToValue(data.get("categorias").get(chapter), SchneiderCategory[].class)), chapter);
		}
		for (SchneiderReference reference : mapper.treeToValue(data.get("referencia"), SchneiderReference[].class)) {
			// Each reference is written before its flag is set and updated. Every reference gets
			// either 1 or 0, so calling this with no ids clears all favourites.
			context.writeReferenceToDB(reference);
			reference.favorite = Arrays.asList(ids).contains(reference.id) ? 1 : 0;
			context.updateReferenceFavoriteToDB(reference);
		}
	}

	private static String text(MainFragmentActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void favouritesListRowsInChapterColourOrHeaderWhenNone() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		// With nothing stored, the list is empty, the header text shows and the contact-product
		// button is hidden.
		tab(main, 2);
		assertEquals(0, ((ListView) main.findViewById(R.id.listFavorite)).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_text).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.contact_product).getVisibility());
		favourite("5001", "5004");
		// The tab is left and reopened so it picks up the favourites just written to the database.
		tab(main, 0);
		tab(main, 2);
		ListView list = (ListView) main.findViewById(R.id.listFavorite);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Interruptor termomagnético 1P 20A", ((TextView) row.findViewById(R.id.reference_name)).getText().toString());
		// Each row's chapter strip takes its chapter's colour: reference 5001 gets rgb(0,102,204)
		// and 5004 gets rgb(0,153,51), and the rows come in that order.
		assertEquals(Color.rgb(0, 102, 204), ((ColorDrawable) row.findViewById(R.id.chapter_layout).getBackground()).getColor());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("Reflector LED 50W", ((TextView) row.findViewById(R.id.reference_name)).getText().toString());
		assertEquals(Color.rgb(0, 153, 51), ((ColorDrawable) row.findViewById(R.id.chapter_layout).getBackground()).getColor());
		assertEquals(View.GONE, main.findViewById(R.id.header_text).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.contact_product).getVisibility());
	}

	@Test
	public void recycledFavouriteCellDropsTextsTheNextReferenceLacks() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		SchneiderReference named = new SchneiderReference();
		named.tittle = "Reflector LED 50W";
		named.description = "Luz blanca";
		SchneiderFavoritesListAdapterOld adapter = SchneiderFavoritesListAdapterOld_.getInstance_(main);
		// The second reference is a bare SchneiderReference with no tittle and no description.
		adapter.setReferences(Arrays.asList(named, new SchneiderReference()));
		SchneiderFavoriteCell cell = (SchneiderFavoriteCell) adapter.getView(0, null, null);
		// Handing the first cell back as convertView must reuse it, and binding the bare reference
		// must blank both texts rather than keep the previous row's.
		assertSame(cell, adapter.getView(1, cell, null));
		assertEquals("", cell.mName.getText().toString());
		assertEquals("", cell.mDescription.getText().toString());
	}

	@Test
	public void favouriteOpensDetailInFavouriteModeAndItsContactForm() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		favourite("5002");
		tab(main, 2);
		// Row 0 is the only favourite, reference 5002; the list is reached through the decor view.
		tap(main.getWindow().getDecorView(), R.id.listFavorite, 0);
		assertSame(main.mReferenceFavoriteDescFragment_, shown(main));
		assertEquals("Interruptor termomagnético 2P 40A", text(main, R.id.reference_name_id));
		assertTrue(main.mMenuSelectFavoriteReference.isVisible());
		// The contact form opened from the detail keeps the same reference name, shows its header
		// and hides the products list.
		click(main, R.id.references_contact_us);
		assertSame(main.mReferenceFavoritesContactFragment_, shown(main));
		assertEquals("Interruptor termomagnético 2P 40A", text(main, R.id.reference_name_id));
		assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.products_container_list).getVisibility());
	}

	@Test
	public void refreshAfterTheLastFavouriteGoesEmptiesTheList() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		favourite("5001");
		tab(main, 2);
		// Clearing every flag and calling reloadViewsData directly, without a tab switch, must
		// empty the list and bring the header text back.
		favourite();
		main.mFavoritesListFragment.reloadViewsData();
		assertEquals(0, ((ListView) main.findViewById(R.id.listFavorite)).getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_text).getVisibility());
	}

	private static void choose(MainFragmentActivity main, int button, int option) {
		// The button opens a dialog, and the option is tapped in that dialog's listOptions through
		// the dialog's own decor view.
		click(main, button);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.listOptions, option);
	}

	@Test
	public void contactProductSendsTheWholeList() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		favourite("5001", "5002");
		tab(main, 2);
		click(main, R.id.contact_product);
		assertSame(main.mReferenceFavoritesContactFragment_, shown(main));
		// The button label counts the favourites, two here.
		assertEquals("(2) Referencias en Mi Lista", text(main, R.id.button_select_list_product));
		click(main, R.id.button_select_list_product);
		ListView names = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listOptions);
		assertEquals(2, names.getAdapter().getCount());
		assertEquals("Interruptor termomagnético 1P 20A", names.getAdapter().getItem(0));
		// The names dialog only lists the references, so it is dismissed before the two option
		// choices are made.
		ShadowDialog.getLatestDialog().dismiss();
		AppHarness.settle();
		choose(main, R.id.reference_contact_button1, 0);
		choose(main, R.id.reference_contact_button2, 1);
		((TextView) main.findViewById(R.id.text_comments)).setText("Cotizar");
		((TextView) main.findViewById(R.id.editTextPhone)).setText("3001234567");
		// The send must post the whole favourites list as _referencia along with the saved user's
		// name and the picked options, then show the response_contact toast.
		AppHarness.answerLate(server, () -> main.findViewById(R.id.references_send).performClick(), false);
		Map<String, String> form = server.form("contacto");
		assertEquals("[5001,5002]", form.get("_referencia"));
		assertEquals("Ana Pérez", form.get("_nombre"));
		assertEquals("Edificios, otro", form.get("_industria"));
		assertEquals(app.getString(R.string.response_contact), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void corporateMenuOpensMisionLocationsAndCertifications() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tab(main, 3);
		assertSame(main.mCorporateMainFragment, shown(main));
		// Going back between items returns to the corporate menu, so the next menu text view
		// exists again.
		click(main, R.id.corporate_corporate_text);
		assertSame(main.mCorporateMisionFragment, shown(main));
		back(main);
		click(main, R.id.corporate_locations_text);
		assertSame(main.mCorporateLocationsFragment, shown(main));
		back(main);
		click(main, R.id.corporate_certification_text);
		assertSame(main.mCorporateCertificationsFragment, shown(main));
	}

	private Intent started(MainFragmentActivity main, int button) {
		// Clicks and then waits up to 1000 ms for whatever activity the click starts.
		click(main, button);
		return AppHarness.nextStarted(1000);
	}

	@Test
	public void contactUsShowsServedImageAndOpensMailAndAddresses() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tab(main, 3);
		click(main, R.id.corporate_contact_us_text);
		assertSame(main.mCorporateContactFragment, shown(main));
		// The served image gets 500 ms to arrive; unlike assertShows, it is read once, not polled.
		AppHarness.runFor(500);
		ImageView image = (ImageView) ((ViewGroup) main.findViewById(R.id.contact_image_container)).getChildAt(0);
		assertEquals(CatalogServer.colour("/img/contactenos.png"), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
		// The mail button must start a chooser wrapping ACTION_SEND to the corporate address.
		Intent mail = started(main, R.id.corporate_contact_us_button);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("contact@company.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		int[] buttons = { R.id.corporate_contact_us_blog, R.id.corporate_contact_us_tv, R.id.corporate_contact_us_youtube,
				R.id.corporate_contact_us_facebook, R.id.corporate_contact_us_twitter, R.id.corporate_contact_us_link };
		String[] addresses = { "http://blog.company.example/", "http://tv.company.example/site/companytv/index.cfm",
				"https://www.youtube.com/user/ExampleCorpChannel", "https://www.facebook.com/ExampleCorpPage",
				"https://twitter.com/examplecorp", "http://www.linkedin.com/company/example-corp" };
		// buttons and addresses are paired by index, so reordering one array means reordering the
		// other.
		for (int i = 0; i < buttons.length; i++) {
			Intent view = started(main, buttons[i]);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(addresses[i], view.getDataString());
		}
	}

	private void fill(MainFragmentActivity main, boolean down, String... values) throws InterruptedException {
		// fields and values pair by index: company, phone, reference id, quantity, comment.
		int[] fields = { R.id.company, R.id.enterprise_guarantee_user_phone, R.id.enterprise_guarantee_reference_id,
				R.id.enterprise_guarantee_reference_num, R.id.enterprise_guarantee_comment };
		for (int i = 0; i < fields.length; i++) {
			((TextView) main.findViewById(fields[i])).setText(values[i]);
		}
		// down is passed to answerLate; the tests expect the no-network toast when it is true.
		AppHarness.answerLate(server, () -> main.findViewById(R.id.references_send).performClick(), down);
	}

	@Test
	public void guaranteeFormSendsUserAndInput() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tab(main, 3);
		click(main, R.id.corporate_guarantee_text);
		// Name and email are filled from the saved user, not typed, and are sent as _nombre and
		// _mail.
		assertEquals("Ana Pérez", text(main, R.id.enterprise_guarantee_user_name));
		assertEquals("ana@x.example", text(main, R.id.enterprise_guarantee_user_email));
		fill(main, false, "Acme", "6015550000", "5001", "3", "No enciende");
		Map<String, String> form = server.form("garantias");
		assertEquals("Acme", form.get("_empresa"));
		assertEquals("Ana Pérez", form.get("_nombre"));
		assertEquals("ana@x.example", form.get("_mail"));
		assertEquals("6015550000", form.get("_tel"));
		assertEquals("5001", form.get("_referencia"));
		assertEquals("3", form.get("_cantidad"));
		assertEquals("No enciende", form.get("_observaciones"));
		// The server reports the scheme it was reached by, so this checks that the form went over
		// https.
		assertEquals("https", form.get("scheme"));
		assertEquals(app.getString(R.string.response_contact), ShadowToast.getTextOfLatestToast());
		// Once the answer is handled, the progress_dialog fragment must be gone.
		assertNull(main.getFragmentManager().findFragmentByTag("progress_dialog"));
	}

	@Test
	public void guaranteeFormRefusesMissingFieldsAndToastsWhenRefusedOrDown() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tab(main, 3);
		click(main, R.id.corporate_guarantee_text);
		// With all five fields empty, each gets the required error and nothing reaches the server.
		fill(main, false, "", "", "", "", "");
		int[] fields = { R.id.company, R.id.enterprise_guarantee_user_phone, R.id.enterprise_guarantee_reference_id,
				R.id.enterprise_guarantee_reference_num, R.id.enterprise_guarantee_comment };
		for (int field : fields) {
			assertEquals(app.getString(R.string.error_field_required), ((TextView) main.findViewById(field)).getError().toString());
		}
		assertNull(server.form("garantias"));
		// answers overrides the server's reply for garantias; a success of false must produce the
		// server_error toast.
		server.answers.put("garantias", "{\"success\":false}");
		fill(main, false, "Acme", "6015550000", "5001", "3", "No enciende");
		assertEquals(app.getString(R.string.server_error_toast), ShadowToast.getTextOfLatestToast());
		// With down set, the same valid form must produce the no-network toast.
		fill(main, true, "Acme", "6015550000", "5001", "3", "No enciende");
		assertEquals(app.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void termsOpenAssetPageAndRetieIsCopiedOnceAndViewedAsPdf() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tab(main, 3);
		Intent terms = started(main, R.id.corporate_terms_and_conditions_text);
		assertEquals(HTMLDetailActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("file:///android_asset/secol/terminosycondiciones.html", terms.getStringExtra("url"));
		// The Retie PDF is copied from the assets to the external files directory as Retie.pdf and
		// opened by file URI with the application/pdf type.
		Intent pdf = started(main, R.id.corporate_retie_text);
		File copy = new File(app.getExternalFilesDir(null), "Retie.pdf");
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		assertEquals(Uri.fromFile(copy), pdf.getData());
		byte[] asset = app.getAssets().open("secol/Retie.pdf").readAllBytes();
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
		// The copy is overwritten with a single byte. After a second click it still holds that
		// byte, so an existing copy is not replaced.
		Files.write(copy.toPath(), new byte[] { 1 });
		started(main, R.id.corporate_retie_text);
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void contactUsPlaceholderWithServerDownAndRetieToastWhenNothingViewsPdf() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		// The server stops before the corporate tab opens, so the contact image keeps the bundled
		// contactenos drawable as its background.
		server.stop();
		tab(main, 3);
		click(main, R.id.corporate_contact_us_text);
		ImageView image = (ImageView) ((ViewGroup) main.findViewById(R.id.contact_image_container)).getChildAt(0);
		assertEquals(R.drawable.contactenos, shadowOf(image.getBackground()).getCreatedFromResId());
		back(main);
		// checkActivities(true) makes Robolectric's startActivity throw ActivityNotFoundException
		// when no activity resolves the intent, which is how the no-PDF-reader toast is reached.
		shadowOf((Application) app).checkActivities(true);
		click(main, R.id.corporate_retie_text);
		assertEquals("No tienes una aplicación instalada en tu dispositivo para leer PDFs.Descarga una e intentalo de nuevo",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsShowTheirRootAndBackWalksTheCurrentTabsStack() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		favourite("5001");
		tab(main, 3);
		// The guarantee screen is pushed on the corporate tab before the test leaves for
		// favourites.
		click(main, R.id.corporate_guarantee_text);
		tab(main, 2);
		assertSame(main.mFavoritesListFragment, shown(main));
		tap(main.getWindow().getDecorView(), R.id.listFavorite, 0);
		// Stacks are numbered from 1, so tab index 2 keeps its names in mTab3FragmentsStack. The
		// corporate tab's stack is expected to be empty even though the guarantee screen was
		// opened there.
		assertEquals(Arrays.asList("favorites", "reference_favorite"), main.mTab3FragmentsStack);
		assertEquals(Arrays.asList(), main.mTab4FragmentsStack);
		// Back pops the detail and returns to the favourites list.
		back(main);
		assertSame(main.mFavoritesListFragment, shown(main));
		tab(main, 3);
		// Returning to the corporate tab shows its main menu, not the guarantee screen left there
		// earlier.
		assertSame(main.mCorporateMainFragment, shown(main));
		tab(main, 0);
		assertSame(main.chaptersFragment, shown(main));
		assertEquals(Arrays.asList("chapters"), main.mTab1FragmentsStack);
	}
}
