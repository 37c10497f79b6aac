package com.zalvolio.schneider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.server.CatalogServer;
import com.zalvolio.schneider.wrappers.SchneiderCategory;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderReference;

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
		return main.getFragmentManager().findFragmentById(R.id.framelayout1);
	}

	private static void tab(MainFragmentActivity main, int position) {
		main.getActionBar().setSelectedNavigationItem(position);
		AppHarness.settle();
	}

	private static void tap(View root, int listId, int position) {
		((AdapterView<?>) root.findViewById(listId)).performItemClick(null, position, position);
		AppHarness.settle();
	}

	private static void click(MainFragmentActivity main, int id) {
		main.findViewById(id).performClick();
		AppHarness.settle();
	}

	/** Stores the catalog the way the catalog tab does and marks the references with these ids as favourites. */
	private static void favourite(String... ids) throws Exception {
		SchneiderContext context = SchneiderApplication.getInstance().getContext();
		ObjectMapper mapper = context.getMapper();
		JsonNode data = mapper.readTree(CatalogServer.class.getResourceAsStream("/catalog.json"));
		context.writeChaptersToDB(Arrays.asList(mapper.treeToValue(data.get("capitulo"), SchneiderChapter[].class)));
		for (String chapter : new String[] { "10", "20" }) {
			context.writeCategoriesToDB(Arrays.asList(mapper.treeToValue(data.get("categorias").get(chapter), SchneiderCategory[].class)), chapter);
		}
		for (SchneiderReference reference : mapper.treeToValue(data.get("referencia"), SchneiderReference[].class)) {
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
		tab(main, 2);
		assertEquals(0, ((ListView) main.findViewById(R.id.listFavorite)).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_text).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.contact_product).getVisibility());
		favourite("5001", "5004");
		tab(main, 0);
		tab(main, 2);
		ListView list = (ListView) main.findViewById(R.id.listFavorite);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Interruptor termomagnético 1P 20A", ((TextView) row.findViewById(R.id.reference_name)).getText().toString());
		assertEquals(Color.rgb(0, 102, 204), ((ColorDrawable) row.findViewById(R.id.chapter_layout).getBackground()).getColor());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("Reflector LED 50W", ((TextView) row.findViewById(R.id.reference_name)).getText().toString());
		assertEquals(Color.rgb(0, 153, 51), ((ColorDrawable) row.findViewById(R.id.chapter_layout).getBackground()).getColor());
		assertEquals(View.GONE, main.findViewById(R.id.header_text).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.contact_product).getVisibility());
	}

	@Test
	public void favouriteOpensDetailInFavouriteModeAndItsContactForm() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		favourite("5002");
		tab(main, 2);
		tap(main.getWindow().getDecorView(), R.id.listFavorite, 0);
		assertSame(main.mReferenceFavoriteDescFragment_, shown(main));
		assertEquals("Interruptor termomagnético 2P 40A", text(main, R.id.reference_name_id));
		assertTrue(main.mMenuSelectFavoriteReference.isVisible());
		click(main, R.id.references_contact_us);
		assertSame(main.mReferenceFavoritesContactFragment_, shown(main));
		assertEquals("Interruptor termomagnético 2P 40A", text(main, R.id.reference_name_id));
		assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.products_container_list).getVisibility());
	}

	private static void choose(MainFragmentActivity main, int button, int option) {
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
		assertEquals("(2) Referencias en Mi Lista", text(main, R.id.button_select_list_product));
		click(main, R.id.button_select_list_product);
		ListView names = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listOptions);
		assertEquals(2, names.getAdapter().getCount());
		assertEquals("Interruptor termomagnético 1P 20A", names.getAdapter().getItem(0));
		ShadowDialog.getLatestDialog().dismiss();
		AppHarness.settle();
		choose(main, R.id.reference_contact_button1, 0);
		choose(main, R.id.reference_contact_button2, 1);
		((TextView) main.findViewById(R.id.text_comments)).setText("Cotizar");
		((TextView) main.findViewById(R.id.editTextPhone)).setText("3001234567");
		click(main, R.id.references_send);
		Map<String, String> form = server.form("contacto");
		assertEquals("[5001,5002]", form.get("_referencia"));
		assertEquals("Ana Pérez", form.get("_nombre"));
		assertEquals("Edificios, otro", form.get("_industria"));
		assertEquals(app.getString(R.string.response_contact), ShadowToast.getTextOfLatestToast());
	}
}
