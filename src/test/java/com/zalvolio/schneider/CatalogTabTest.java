package com.zalvolio.schneider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.fragments.chapters.SchneiderCategoryFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderChaptersFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceContactFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceDescriptionFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceListFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceSearchListFragment_;
import com.zalvolio.schneider.server.CatalogServer;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderSubcategory;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogTabTest {

	private CatalogServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Reset runs before the server starts, so no cached data or leftover intent from an
		// earlier test changes what is fetched.
		AppHarness.reset();
		server = CatalogServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns whatever fragment the tab shows now, so after a navigation the same call returns the
	 * new one.
	 */
	private static Fragment screen(MainFragmentActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.framelayout1);
	}

	private static AbsListView list(MainFragmentActivity main, int id) {
		return (AbsListView) screen(main).getView().findViewById(id);
	}

	/**
	 * Builds the row from the adapter with no recycled view, so rows off screen or not yet laid
	 * out can still be read.
	 */
	private static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a row; the server answers only once the next screen is built, as over a real network. */
	private void tap(AbsListView list, int position) throws InterruptedException {
		AppHarness.answerLate(server, () -> list.performItemClick(row(list, position), position, position), false);
	}

	/**
	 * Throws ClassCastException if the background is not a plain colour.
	 */
	private static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Chapters → first chapter's categories → first category's subcategories → first subcategory's references. */
	private MainFragmentActivity toReferences() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tap(list(main, R.id.list), 0);
		tap(list(main, R.id.listCategory), 0);
		// Subcategories reuse the listCategory id, so this second tap on it opens the first
		// subcategory's references.
		tap(list(main, R.id.listCategory), 0);
		return main;
	}

	private MainFragmentActivity toDetail(int reference) throws Exception {
		MainFragmentActivity main = toReferences();
		tap(list(main, R.id.listReference), reference);
		return main;
	}

	@Test
	public void chaptersAreFetchedStoredAndListedWithNumbersAndColours() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		AbsListView chapters = list(main, R.id.list);
		// Three chapters are listed, and the same three are written to the database.
		assertEquals(3, chapters.getAdapter().getCount());
		View second = row(chapters, 1);
		assertEquals("2", text(second, R.id.chapter_number));
		assertEquals("Iluminación", text(second, R.id.chapter_name));
		assertEquals(Color.rgb(0, 153, 51), background(second.findViewById(R.id.chapter_layout)));
		assertEquals(3, SchneiderApplication.getInstance().getContext().getAllChaptersFromDB().size());
	}

	@Test
	public void chaptersComeFromTheDatabaseWhileCachedOrNotUpdated() throws Exception {
		// The first start downloads and caches the chapters; finishing frees the way for a second
		// start.
		AppHarness.mainScreen().finish();
		SchneiderChapter renamed = new SchneiderChapter();
		renamed.id = "10";
		renamed.tittle = "Guardado";
		renamed.color = "1 2 3";
		// Replaces the stored chapters with one renamed row, so the list shows where its data came
		// from.
		SchneiderApplication.getInstance().getContext().writeChaptersToDB(Arrays.asList(renamed));
		// Cleared so that form("capitulo") reflects only the next start.
		server.received.clear();
		AbsListView cached = list(AppHarness.mainScreen(), R.id.list);
		assertEquals("Guardado", text(row(cached, 0), R.id.chapter_name));
		// No chapter request at all, because the cache was still valid.
		assertNull(server.form("capitulo"));

		// Cache expired: the request carries the stored date and the server answers update=false.
		CacheManager.getInstance().cleanCache(app);
		AbsListView notUpdated = list(AppHarness.mainScreen(), R.id.list);
		assertEquals("2026-12-01 10:00:00", server.form("capitulo").get("date"));
		// update=false keeps the single stored row instead of showing the server's three chapters.
		assertEquals(1, notUpdated.getAdapter().getCount());
		assertEquals("Guardado", text(row(notUpdated, 0), R.id.chapter_name));
	}

	@Test
	public void chaptersWithServerDownToast() throws Exception {
		// Stopped before the start, so the very first chapter request fails.
		server.stop();
		AppHarness.mainScreen();
		assertEquals(app.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chapterOpensItsCategoriesUnderItsTitleAndColour() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tap(list(main, R.id.list), 0);
		assertTrue(screen(main) instanceof SchneiderCategoryFragment_);
		View view = screen(main).getView();
		assertEquals("Distribución eléctrica", text(view, R.id.header_text));
		assertEquals(Color.rgb(0, 102, 204), background(view.findViewById(R.id.header_chapter)));
		AbsListView categories = list(main, R.id.listCategory);
		// Each category row counts its subcategories, and a count of zero is written out too.
		assertEquals("2 Subcategorías", text(row(categories, 0), R.id.num_children));
		assertEquals("0 Subcategorías", text(row(categories, 1), R.id.num_children));
		// The categories are stored under the chapter id "10".
		assertEquals(2, SchneiderApplication.getInstance().getContext().getAllCategoriesFromDB("10").size());
	}

	@Test
	public void categoryWithSubcategoriesOpensThemAndOneWithoutStays() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tap(list(main, R.id.list), 0);
		Fragment categories = screen(main);
		// The second category has no subcategories, so the tap keeps the very same fragment
		// instance, which is compared by identity.
		tap(list(main, R.id.listCategory), 1);
		assertTrue(screen(main) == categories);
		tap(list(main, R.id.listCategory), 0);
		assertTrue(screen(main) != categories);
		assertEquals("Interruptores", text(screen(main).getView(), R.id.header_text));
		AbsListView subcategories = list(main, R.id.listCategory);
		assertEquals("2 Referencias", text(row(subcategories, 0), R.id.num_children));
		// One reference takes the singular label.
		assertEquals("1 Referencia", text(row(subcategories, 1), R.id.num_children));
	}

	@Test
	public void subcategoryListsItsReferencesAsListOrGrid() throws Exception {
		MainFragmentActivity main = toReferences();
		assertTrue(screen(main) instanceof SchneiderReferenceListFragment_);
		AbsListView references = list(main, R.id.listReference);
		assertEquals(View.VISIBLE, references.getVisibility());
		assertEquals(2, references.getAdapter().getCount());
		View first = row(references, 0);
		assertEquals("Interruptor termomagnético 1P 20A", text(first, R.id.reference_cell_name));
		// Row images are RecyclingImageViews added as the first child of the row's container.
		assertTrue(((ViewGroup) first.findViewById(R.id.reference_image_container)).getChildAt(0) instanceof RecyclingImageView);
		// Only the id matters for the database lookup.
		SchneiderSubcategory subcategory = new SchneiderSubcategory();
		subcategory.id = "1001";
		assertEquals(2, SchneiderApplication.getInstance().getContext().getAllReferencesFromDB(subcategory).size());

		assertTrue(main.mMenuGridReference.isVisible());
		// The grid item hides the list and shows a grid built from the same references; the list
		// item then brings the list back.
		main.onOptionsItemSelected(main.mMenuGridReference);
		AppHarness.settle();
		AbsListView grid = list(main, R.id.gridReferences);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, references.getVisibility());
		assertEquals("Interruptor termomagnético 1P 20A", text(row(grid, 0), R.id.reference_grid_title));
		assertTrue(main.mMenuListReference.isVisible());
		main.onOptionsItemSelected(main.mMenuListReference);
		AppHarness.settle();
		assertEquals(View.VISIBLE, references.getVisibility());
	}

	@Test
	public void referenceDetailShowsItsStoredData() throws Exception {
		MainFragmentActivity main = toDetail(0);
		assertTrue(screen(main) instanceof SchneiderReferenceDescriptionFragment_);
		View view = screen(main).getView();
		assertEquals("Interruptor termomagnético 1P 20A", text(view, R.id.reference_name_id));
		// Reference 0 is in stock, which shows in both the text and the icon.
		assertEquals(app.getString(R.string.stock_available), text(view, R.id.reference_avalaible_text));
		assertEquals(R.drawable.in_stock_icon, shadowOf(((android.widget.ImageView) view.findViewById(R.id.reference_avalaible_icon)).getDrawable()).getCreatedFromResId());
		// Price and currency come from the stored reference; the description keeps its line break,
		// and the segments are joined with a trailing comma.
		assertEquals("25.000", text(view, R.id.reference_price_value));
		assertEquals("Valor Unitario (USD)", text(view, R.id.reference_price));
		assertEquals("Protección de circuitos.\nCurva C.", text(view, R.id.reference_description_text));
		assertEquals("Montaje en riel.", text(view, R.id.reference_description_pro_text));
		assertEquals("Residencial,Comercial,", text(view, R.id.reference_segments_text));
		assertEquals(1, ((ViewGroup) view.findViewById(R.id.reference_certifications_layout)).getChildCount());
		ViewGroup pdfs = (ViewGroup) view.findViewById(R.id.containerPdf);
		// Two PDF rows with the second titled Manual, and one certification entry.
		assertEquals(2, pdfs.getChildCount());
		assertEquals("Manual", text(pdfs.getChildAt(1), R.id.name_pdf));

		// Each button starts its viewer with an explicit intent: the first PDF opens
		// PDFDetailActivity with its url, photos open ImageDetailActivity with the gallery array,
		// and video opens HTMLDetailActivity.
		pdfs.getChildAt(0).performClick();
		Intent pdf = AppHarness.nextStarted(1000);
		assertEquals(PDFDetailActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("http://www.reference-app.example/pdf/5001.pdf", pdf.getStringExtra("url"));
		view.findViewById(R.id.photo_button).performClick();
		Intent photos = AppHarness.nextStarted(1000);
		assertEquals(ImageDetailActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(Arrays.asList("http://www.reference-app.example/img/5001-a.png", "http://www.reference-app.example/img/5001-b.png"),
				Arrays.asList(photos.getStringArrayExtra("photos")));
		view.findViewById(R.id.video_button).performClick();
		Intent video = AppHarness.nextStarted(1000);
		assertEquals(HTMLDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.reference-app.example/video/5001", video.getStringExtra("url"));
	}

	@Test
	public void referenceWithoutStockGalleryOrVideoShowsSo() throws Exception {
		// Reference 1 has no stock and is priced in COP. Its photo button shows the disabled
		// colour, and neither photos nor video starts anything within 300 ms.
		View view = screen(toDetail(1)).getView();
		assertEquals(app.getString(R.string.no_stock_available), text(view, R.id.reference_avalaible_text));
		assertEquals("Valor Unitario (COP)", text(view, R.id.reference_price));
		Button photos = (Button) view.findViewById(R.id.photo_button);
		assertEquals(app.getResources().getColor(R.color.reference_disabled_photo_text), photos.getCurrentTextColor());
		photos.performClick();
		view.findViewById(R.id.video_button).performClick();
		assertNull(AppHarness.nextStarted(300));
	}

	@Test
	public void favouriteMenuStoresTheFlagAndCountsIt() throws Exception {
		MainFragmentActivity main = toDetail(0);
		SchneiderContext context = SchneiderApplication.getInstance().getContext();
		// Only the item for the current state is visible, UnSelect while the reference is not a
		// favourite. Choosing it sets the stored flag to 1 and the favourites title counts it, and
		// the other item undoes both.
		assertTrue(main.mMenuUnSelectFavoriteReference.isVisible());
		main.onOptionsItemSelected(main.mMenuUnSelectFavoriteReference);
		assertEquals(1, context.getReferenceById("5001").favorite);
		assertTrue(main.mMenuSelectFavoriteReference.isVisible());
		assertEquals("Mi lista(1)", main.mMenuListFavorites.getTitle().toString());
		main.onOptionsItemSelected(main.mMenuSelectFavoriteReference);
		assertEquals(0, context.getReferenceById("5001").favorite);
		assertEquals("Mi lista(0)", main.mMenuListFavorites.getTitle().toString());
	}

	@Test
	public void showingAnotherReferenceLeavesTheFavouriteAlone() throws Exception {
		MainFragmentActivity main = toDetail(0);
		main.onOptionsItemSelected(main.mMenuUnSelectFavoriteReference);
		// Tab 2 is the favourites list; opening 5001 there and then showing reference 1 from the
		// catalog must not rewrite 5001's stored flag.
		main.getActionBar().setSelectedNavigationItem(2);
		AppHarness.settle();
		tap(list(main, R.id.listFavorite), 0);
		// Back to tab 0, where the catalog path is walked again.
		main.getActionBar().setSelectedNavigationItem(0);
		AppHarness.settle();
		tap(list(main, R.id.list), 0);
		tap(list(main, R.id.listCategory), 0);
		tap(list(main, R.id.listCategory), 0);
		tap(list(main, R.id.listReference), 1);
		assertEquals(1, SchneiderApplication.getInstance().getContext().getReferenceById("5001").favorite);
	}

	@Test
	public void whereToBuySwitchesToTheChannelsTab() throws Exception {
		MainFragmentActivity main = toDetail(0);
		assertTrue(main.mMenuWhereBuy.isVisible());
		main.onOptionsItemSelected(main.mMenuWhereBuy);
		// Where to buy moves the action bar to tab 1.
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
	}

	/**
	 * The option dialog is found by its "dialog" tag, and an option is chosen by building its row
	 * from the adapter and clicking it.
	 */
	private static void choose(MainFragmentActivity main, int button, int index) {
		screen(main).getView().findViewById(button).performClick();
		AppHarness.settle();
		DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
		ListView options = (ListView) dialog.getDialog().findViewById(R.id.listOptions);
		options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
		AppHarness.settle();
	}

	/**
	 * Fills in comment and phone, then sends with the reply held until the looper has run; with
	 * down set, the server stops first so the send fails.
	 */
	private void contact(MainFragmentActivity main, String comment, String phone, boolean down) throws InterruptedException {
		View view = screen(main).getView();
		((TextView) view.findViewById(R.id.text_comments)).setText(comment);
		((TextView) view.findViewById(R.id.editTextPhone)).setText(phone);
		AppHarness.answerLate(server, () -> view.findViewById(R.id.references_send).performClick(), down);
	}

	@Test
	public void contactAboutAReferenceSendsTheForm() throws Exception {
		MainFragmentActivity main = toDetail(0);
		screen(main).getView().findViewById(R.id.references_contact_us).performClick();
		AppHarness.settle();
		assertTrue(screen(main) instanceof SchneiderReferenceContactFragment_);
		// Picks option 1 for the first button and option 2 for the second, after which the second
		// button shows its choice.
		choose(main, R.id.reference_contact_button1, 1);
		choose(main, R.id.reference_contact_button2, 2);
		assertEquals("Educación e investigación", text(screen(main).getView(), R.id.reference_contact_button2));
		contact(main, "Necesito 10", "3001234567", false);
		Map<String, String> form = server.form("contacto");
		// The form carries both choices, the typed fields, the reference id and the user saved by
		// mainScreen, with first and last name joined by a space.
		assertEquals("Solicitar más información", form.get("_ayuda"));
		assertEquals("Educación e investigación", form.get("_industria"));
		assertEquals("Necesito 10", form.get("_observaciones"));
		assertEquals("3001234567", form.get("_tel"));
		assertEquals("5001", form.get("_referencia"));
		assertEquals("Ana Pérez", form.get("_nombre"));
		assertEquals("ana@x.example", form.get("_mail"));
		assertEquals("https", form.get("scheme"));
		// A successful reply is confirmed with a toast.
		assertEquals(app.getString(R.string.response_contact), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactWithMissingFieldsOrServerDownSendsNothing() throws Exception {
		MainFragmentActivity main = toDetail(0);
		screen(main).getView().findViewById(R.id.references_contact_us).performClick();
		AppHarness.settle();
		// With all four required fields empty, each one gets the required-field error and no
		// contact form reaches the server.
		contact(main, "", "", false);
		View view = screen(main).getView();
		String required = app.getString(R.string.error_field_required);
		for (int id : new int[] { R.id.reference_contact_button1, R.id.reference_contact_button2, R.id.text_comments, R.id.editTextPhone }) {
			assertEquals(required, ((TextView) view.findViewById(id)).getError().toString());
		}
		assertNull(server.form("contacto"));

		choose(main, R.id.reference_contact_button1, 0);
		choose(main, R.id.reference_contact_button2, 0);
		// With valid fields but the server gone, the only result is the no-network toast.
		contact(main, "Necesito 10", "3001234567", true);
		assertEquals(app.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
	}

	private static void search(MainFragmentActivity main, String query) {
		((SearchView) main.mMenuSearchReference.getActionView()).setQuery(query, true);
		// The query was submitted as if the search key were pressed; settling lets the search
		// fetch and show its list.
		AppHarness.settle();
	}

	@Test
	public void searchListsMatchesAccentsIgnoredAndOpensDetailAndContact() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		// Opening the first chapter makes its subcategories known, and Back returns to chapters
		// before the search.
		tap(list(main, R.id.list), 0);
		main.onBackPressed();
		AppHarness.settle();
		search(main, "protección");
		assertTrue(screen(main) instanceof SchneiderReferenceSearchListFragment_);
		AbsListView found = list(main, R.id.listReference);
		assertEquals(2, found.getAdapter().getCount());
		// Matching ignores accents: "protección" finds the stored tag Proteccion with two
		// references.
		assertEquals(2, SchneiderApplication.getInstance().getContext().getAllTagsReferences("Proteccion").size());
		// The second match opens its detail, and contact still works from there.
		tap(found, 1);
		assertTrue(screen(main) instanceof SchneiderReferenceDescriptionFragment_);
		assertEquals("Interruptor termomagnético 2P 40A", text(screen(main).getView(), R.id.reference_name_id));
		screen(main).getView().findViewById(R.id.references_contact_us).performClick();
		AppHarness.settle();
		assertTrue(screen(main) instanceof SchneiderReferenceContactFragment_);
	}

	@Test
	public void searchWithoutMatchShowsTheSearchText() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		// With no match the list is empty and the search_text message is shown.
		search(main, "zzz");
		assertEquals(View.VISIBLE, screen(main).getView().findViewById(R.id.search_text).getVisibility());
		assertEquals(0, list(main, R.id.listReference).getAdapter().getCount());
	}

	@Test
	public void searchIsRefusedWhileChaptersDownload() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		// Going to tab 3 and clearing the cache makes the return to tab 0 request the chapters
		// again, and the latch holds that request.
		main.getActionBar().setSelectedNavigationItem(3);
		AppHarness.settle();
		CacheManager.getInstance().cleanCache(app);
		server.hold = new CountDownLatch(1);
		main.getActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A short real wait gives the held chapter request time to start before the search.
		Thread.sleep(300);
		((SearchView) main.mMenuSearchReference.getActionView()).setQuery("protección", true);
		shadowOf(Looper.getMainLooper()).idle();
		// While the chapters download, the search is refused with a toast and the chapter list
		// stays.
		assertEquals(app.getString(R.string.chapters_no_downloaded), ShadowToast.getTextOfLatestToast());
		assertTrue(screen(main) instanceof SchneiderChaptersFragment_);
		// Released so the held request and its background thread end before tearDown.
		server.hold.countDown();
		AppHarness.settle();
	}

	@Test
	public void backWalksTheCatalogScreensAndLeavesAtChapters() throws Exception {
		MainFragmentActivity main = toDetail(0);
		// From the detail, Back shows the reference list again and swaps the detail-only menu item
		// for the grid item.
		main.onBackPressed();
		AppHarness.settle();
		assertTrue(screen(main) instanceof SchneiderReferenceListFragment_);
		assertFalse(main.mMenuWhereBuy.isVisible());
		assertTrue(main.mMenuGridReference.isVisible());
		main.onBackPressed();
		// The next Back shows the subcategories, where search is offered and grid is not.
		AppHarness.settle();
		assertEquals("Interruptores", text(screen(main).getView(), R.id.header_text));
		assertTrue(main.mMenuSearchReference.isVisible());
		assertFalse(main.mMenuGridReference.isVisible());
		// With the search field open, Back only closes it: the screen and its tag stay.
		main.mMenuSearchReference.expandActionView();
		main.onBackPressed();
		AppHarness.settle();
		assertFalse(main.mMenuSearchReference.isActionViewExpanded());
		// mTab1FragmentsStack keeps one tag for each catalog level still open.
		assertEquals(Arrays.asList("chapters", "category", "subcategory"), main.mTab1FragmentsStack);
		assertEquals("Interruptores", text(screen(main).getView(), R.id.header_text));
		main.onBackPressed();
		AppHarness.settle();
		assertEquals("Distribución eléctrica", text(screen(main).getView(), R.id.header_text));
		main.onBackPressed();
		AppHarness.settle();
		assertTrue(screen(main) instanceof SchneiderChaptersFragment_);
		main.onBackPressed();
		AppHarness.settle();
		// Back on the chapters closes the activity.
		assertTrue(main.isFinishing());
	}

	// Empty updates, contact replies, lists left while loading and a search that starts late.

	private static int shown(MainFragmentActivity main, int id) {
		// Visibility of one view in the current screen.
		return screen(main).getView().findViewById(id).getVisibility();
	}

	@Test
	public void updatesWithNoRowsStopLoading() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		// The third chapter's update has no rows, and loading must still end with the list shown.
		tap(list(main, R.id.list), 2);
		assertEquals(View.GONE, shown(main, R.id.progressBar));
		assertEquals(View.VISIBLE, shown(main, R.id.listCategory));
		main.onBackPressed();
		AppHarness.settle();
		tap(list(main, R.id.list), 0);
		tap(list(main, R.id.listCategory), 0);
		// An update with no resultados for references must likewise stop the references spinner.
		server.answers.put("referencia", "{\"success\":true,\"update\":true}");
		tap(list(main, R.id.listCategory), 0);
		assertEquals(View.GONE, shown(main, R.id.progressBarReferences));
		assertEquals(View.VISIBLE, shown(main, R.id.listReference));

		main.finish();
		CacheManager.getInstance().cleanCache(app);
		// The same holds for chapters on a fresh start with the cache cleared.
		server.answers.put("capitulo", "{\"success\":true,\"update\":true,\"resultados\":[]}");
		main = AppHarness.mainScreen();
		assertEquals(View.GONE, shown(main, R.id.progressBar));
	}

	@Test
	public void contactRepliesAreReadAndMayComeAfterTheScreenIsRebuilt() throws Exception {
		MainFragmentActivity main = toDetail(0);
		screen(main).getView().findViewById(R.id.references_contact_us).performClick();
		AppHarness.settle();
		choose(main, R.id.reference_contact_button1, 0);
		choose(main, R.id.reference_contact_button2, 0);
		// success=false is reported with the server-error toast.
		server.answers.put("contacto", "{\"success\":false,\"mensaje\":\"error\"}");
		contact(main, "Necesito 10", "3001234567", false);
		assertEquals(app.getString(R.string.server_error_toast), ShadowToast.getTextOfLatestToast());

		server.answers.clear();
		// The second send is held while the activity is recreated and then released; both sends
		// must reach the server.
		server.hold = new CountDownLatch(1);
		screen(main).getView().findViewById(R.id.references_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.awaitHeld());
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		server.hold.countDown();
		server.hold = null;
		AppHarness.settle();
		assertEquals(2, server.received.stream().filter(form -> "contacto".equals(form.get("modulo"))).count());
	}

	@Test
	public void searchStartedWhileOtherWorkRunsShowsItsList() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		// Found references are stored only under subcategories already known.
		tap(list(main, R.id.list), 0);
		main.onBackPressed();
		AppHarness.settle();
		CountDownLatch busy = new CountDownLatch(1);
		// Four waiting tasks fill every thread of the shared pool, so the search's background work
		// queues behind them.
		for (int i = 0; i < 4; i++) {
			BackgroundExecutor.execute(() -> {
				try {
					busy.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		((SearchView) main.mMenuSearchReference.getActionView()).setQuery("protección", true);
		shadowOf(Looper.getMainLooper()).idle();
		// Once released, the queued search runs and its list must still appear with the spinner
		// hidden.
		busy.countDown();
		AppHarness.settle();
		assertEquals(View.GONE, shown(main, R.id.progressBarReferences));
		assertEquals(View.VISIBLE, shown(main, R.id.listReference));
		assertEquals(2, list(main, R.id.listReference).getAdapter().getCount());
	}

	@Test
	public void listsLeftWhileTheServerRefusesEndQuietly() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		tap(list(main, R.id.list), 0);
		tap(list(main, R.id.listCategory), 0);
		// References are refused with success=false while the request is held. Back leaves for the
		// subcategory list before the reply, and the refusal must not change that screen.
		server.answers.put("referencia", "{\"success\":false}");
		server.hold = new CountDownLatch(1);
		AbsListView subcategories = list(main, R.id.listCategory);
		subcategories.performItemClick(row(subcategories, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.awaitHeld());
		main.onBackPressed();
		server.hold.countDown();
		AppHarness.settle();
		assertEquals("Interruptores", text(screen(main).getView(), R.id.header_text));

		// The same check for a search that is left before its request is answered.
		server.hold = new CountDownLatch(1);
		((SearchView) main.mMenuSearchReference.getActionView()).setQuery("protección", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.awaitHeld());
		main.onBackPressed();
		server.hold.countDown();
		server.hold = null;
		AppHarness.settle();
		assertEquals("Interruptores", text(screen(main).getView(), R.id.header_text));
	}
}
