/*
 * Tests SchneiderContext against a Robolectric application, covering the stored user session, the
 * app-version flag, and the chapter, category, subcategory and reference tables. The tests check
 * that a re-download keeps what still comes back and drops what does not. Fixtures are JSON parsed
 * through Jackson into the wrapper classes, so each test also exercises their field mapping.
 * Writes always go parent first (chapters, then categories under a chapter id, then references
 * under a subcategory), because every child is stored under its parent's id. The initial-state
 * assertions rely on each test starting with empty storage.
 */
package com.zalvolio.schneider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.wrappers.SchneiderCategory;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderReference;
import com.zalvolio.schneider.wrappers.SchneiderSubcategory;
import com.zalvolio.schneider.wrappers.SchneiderUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchneiderContextTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SchneiderContext context = new SchneiderContext(app);
	private final ObjectMapper mapper = new ObjectMapper();

	private <T> T json(String text, TypeReference<T> type) throws Exception {
		// Every single quote becomes a double quote so fixtures need no escaping; as a result, no
		// fixture value may itself contain an apostrophe.
		return mapper.readValue(text.replace('\'', '"'), type);
	}

	private List<SchneiderChapter> chapters(String... ids) throws Exception {
		List<SchneiderChapter> chapters = new ArrayList<SchneiderChapter>();
		for (String id : ids) {
			// For example, chapters("C1") parses {"id":"C1","titulo":"TC1","Color":"1 2 3"}.
			chapters.add(json("{'id':'" + id + "','titulo':'T" + id + "','Color':'1 2 3'}", new TypeReference<SchneiderChapter>() {}));
		}
		return chapters;
	}

	private List<SchneiderCategory> category(String id, String... subcategories) throws Exception {
		StringBuilder subs = new StringBuilder();
		for (String sub : subcategories) {
			// A comma goes in only before the second and later entries, so
			// category("K1","S1","S9") gives two subcategory objects, and numerosubcategorias
			// below is then 2.
			subs.append(subs.length() > 0 ? "," : "").append("{'id':'" + sub + "','name':'N" + sub + "','slug':'s" + sub + "','numeroreferencias':1}");
		}
		return json("[{'id':'" + id + "','name':'K','slug':'k','numerosubcategorias':" + subcategories.length + ",'subcategorias':[" + subs + "]}]",
				new TypeReference<List<SchneiderCategory>>() {});
	}

	private SchneiderSubcategory subcategory(String id) {
		// Only the id is set; the tests use this object only as the parent key for reference
		// writes and reads.
		SchneiderSubcategory subcategory = new SchneiderSubcategory();
		subcategory.id = id;
		return subcategory;
	}

	private List<SchneiderReference> references(String... items) throws Exception {
		// Items are joined unchanged, so each one must already be a single-quoted JSON object.
		return json("[" + String.join(",", items) + "]", new TypeReference<List<SchneiderReference>>() {});
	}

	private static final String FULL = "{'id':'R1','titulo':'Interruptor','Stock':'SI','Tipo de Precio':'USD',"
			+ "'Galeria':['www.x.example/a.png','https://x.example/b.png'],"
			+ "'tags':[{'name':'Protección'},{'name':'Riel'}],'certificaciones':[{'name':'http://x.example/c.png'}],"
			+ "'segmento':[{'name':'Residencial'}],'pdfs':[{'name':'Ficha','link':'http://x.example/f.pdf'},{'name':'Manual','link':'http://x.example/m.pdf'}]}";

	@Test
	public void userSessionIsSavedAndReadBack() {
		assertNull(context.getUser(app));
		// Saving null is refused with false rather than stored.
		assertFalse(context.saveCurrentUserSession(app, null));
		assertTrue(context.saveCurrentUserSession(app, new SchneiderUser("Ana", "Pérez", "ana@x.example", "CO", "300")));
		// A new SchneiderContext checks that the user comes back from app storage, not from the
		// object that saved it.
		SchneiderUser user = new SchneiderContext(app).getUser(app);
		assertEquals("Ana", user.name);
		assertEquals("Pérez", user.lastName);
		assertEquals("ana@x.example", user.email);
		assertEquals("CO", user.country);
		assertEquals("300", user.phone);
	}

	@Test
	public void versionIsNewUntilSet() {
		// A fresh install counts as new until setVersionApp records the version.
		assertTrue(context.isNewVersion(app));
		context.setVersionApp(app);
		assertFalse(context.isNewVersion(app));
	}

	@Test
	public void chaptersConsolidationKeepsTheLinksOfChaptersThatComeBack() throws Exception {
		context.writeChaptersToDB(chapters("C1", "C2"));
		context.writeCategoriesToDB(category("K1", "S1"), "C1");
		context.writeCategoriesToDB(category("K2", "S2"), "C2");
		// C2 is missing from the second list, so its category K2 must go, while C1 keeps K1 and
		// S1; C3 arrives with no categories.
		context.writeChaptersToDB(chapters("C1", "C3"));
		assertEquals(Arrays.asList("C1", "C3"), Arrays.asList(context.getAllChaptersFromDB().get(0).id, context.getAllChaptersFromDB().get(1).id));
		assertEquals("K1", context.getAllCategoriesFromDB("C1").get(0).id);
		assertEquals("S1", context.getAllCategoriesFromDB("C1").get(0).subcategories.get(0).id);
		assertTrue(context.getAllCategoriesFromDB("C2").isEmpty());
	}

	@Test
	public void categoriesConsolidationKeepsReferencesOfSubcategoriesThatComeBack() throws Exception {
		context.writeChaptersToDB(chapters("C1"));
		context.writeCategoriesToDB(category("K1", "S1", "S9"), "C1");
		context.writeReferencesToDB(references("{'id':'R1','titulo':'Uno'}"), subcategory("S1"));
		context.writeReferencesToDB(references("{'id':'R3','titulo':'Tres'}"), subcategory("S9"));
		// K1 is sent again without S9, so S9 and its reference R3 must be dropped while R1 stays
		// under S1.
		context.writeCategoriesToDB(category("K1", "S1"), "C1");
		assertEquals(1, context.getAllCategoriesFromDB("C1").get(0).subcategories.size());
		assertEquals("R1", context.getAllReferencesFromDB(subcategory("S1")).get(0).id);
		assertNull(context.getReferenceById("R3"));
		// The chapter is found by walking back from R1 to S1, then K1, then C1.
		assertEquals("C1", context.getChapterReference(context.getReferenceById("R1")).id);
	}

	@Test
	public void referencesAreWrittenUpdatedAndReadBack() throws Exception {
		context.writeChaptersToDB(chapters("C1"));
		context.writeCategoriesToDB(category("K1", "S1"), "C1");
		context.writeReferencesToDB(references(FULL, "{'id':'R2','titulo':'Dos'}"), subcategory("S1"));
		SchneiderReference read = context.getReferenceById("R1");
		assertEquals(Arrays.asList("http://www.x.example/a.png", "https://x.example/b.png"), read.gallery);
		assertEquals("Protección", read.tags.get(0).name);
		assertEquals("Riel", read.tags.get(1).name);
		assertEquals("http://x.example/c.png", read.certifications.get(0).name);
		assertEquals("Residencial", read.segments.get(0).name);
		assertEquals("Manual", read.pdfs.get(1).name);
		assertEquals("http://x.example/m.pdf", read.pdfs.get(1).link);
		assertEquals("USD", read.priceType);

		// tags_search holds the tags without accents; the search reads price_type from its own column.
		List<SchneiderReference> found = context.getAllTagsReferences("Proteccion");
		assertEquals("R1", found.get(0).id);
		assertEquals("USD", found.get(0).priceType);
		// R2 has no tags and its only text containing "dos" is its title "Dos", so the search also
		// matches titles regardless of letter case.
		assertEquals(1, context.getAllTagsReferences("dos").size());
		// The accented query finds nothing, so callers must remove accents before searching.
		assertTrue(context.getAllTagsReferences("Protección").isEmpty());

		// The favourite flag survives a new download; references no longer listed are dropped.
		read.favorite = 1;
		context.updateReferenceFavoriteToDB(read);
		assertEquals(1, context.getFavoriteReferencesCount());
		context.writeReferencesToDB(references(FULL.replace("Interruptor", "Breaker")), subcategory("S1"));
		// The new title shows that an existing R1 row is rewritten, not skipped.
		assertEquals("Breaker", context.getReferenceById("R1").tittle);
		assertEquals(1, context.getAllFavoriteReferences().get(0).favorite);
		assertNull(context.getReferenceById("R2"));

		// A single reference is stored only under a known subcategory.
		SchneiderReference unknown = references("{'id':'R5','id_subcategoria':'S7'}").get(0);
		context.writeReferenceToDB(unknown);
		assertNull(context.getReferenceById("R5"));
		SchneiderReference known = references("{'id':'R6','id_subcategoria':'S1'}").get(0);
		context.writeReferenceToDB(known);
		// R6 is at index 1, behind R1, which is the only other reference left in S1 after the
		// re-download.
		assertEquals("R6", context.getAllReferencesFromDB(subcategory("S1")).get(1).id);
	}
}
