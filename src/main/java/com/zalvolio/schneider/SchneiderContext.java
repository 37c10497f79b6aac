/*
 * Keeps a local SQLite cache for an Android app. It holds chapters, categories, subcategories,
 * product references, cities and channels, and keeps session data and an app version marker in a
 * SharedPreferences file named currentUser. Callers build one instance with a Context. Most
 * database methods open the database on first use, but getDateWSRequest, writeDateWSRequest and
 * getFavoriteReferencesCount expect it to be open already. Writes replace stored rows: the
 * consolidate methods first copy the link tables, then delete and reinsert rows, then put back
 * links whose owners still exist. List fields are stored as joined strings and split back into
 * objects when read.
 */
package com.zalvolio.schneider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.db.SchneiderDBHelper;
import com.zalvolio.schneider.wrappers.SchneiderCategory;
import com.zalvolio.schneider.wrappers.SchneiderChannel;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderCity;
import com.zalvolio.schneider.wrappers.SchneiderPDF;
import com.zalvolio.schneider.wrappers.SchneiderReference;
import com.zalvolio.schneider.wrappers.SchneiderSubcategory;
import com.zalvolio.schneider.wrappers.SchneiderTermGeneric;
import com.zalvolio.schneider.wrappers.SchneiderUser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * One instance holds one database handle and one Jackson mapper. The query and write methods are
 * synchronized on the instance, so the private helpers they call run under the same lock, but
 * openDB and close are not synchronized.
 */
@SuppressWarnings("unused")
public class SchneiderContext {

	/**
	 * Writable handle taken from the helper. It stays null until openDB succeeds, and almost every
	 * method checks it for null and then opens the database with mContext.
	 */
	private SQLiteDatabase database;
	/**
	 * Helper that creates the handle. openDB replaces it on each call, and close releases it.
	 */
	private SchneiderDBHelper dbHelper;
	/**
	 * Created once in the constructor and returned by getMapper; no method of this class uses it
	 * directly.
	 */
	private ObjectMapper mMapper;
	/**
	 * Last user built by getUser. It starts null and is not cleared when the stored name is
	 * missing, so getUser can return an earlier user. saveCurrentUserSession does not change it.
	 */
	private SchneiderUser mCurrentUser;
	/**
	 * Context used to open the database on demand. If it is null and openDB was never called, the
	 * database field stays null and the first query fails.
	 */
	private Context mContext;
	
	/**
	 * Only stores the context and creates the mapper; no database work runs until the first query
	 * or write.
	 */
	public SchneiderContext(Context mContext){
		this.mMapper=new ObjectMapper();
		this.mCurrentUser=null;
		this.mContext=mContext;
	}
	
	/**
	 * Builds a new helper on every call and takes its writable database. If SQLException is
	 * thrown, the helper is closed and the database field keeps its earlier value (null on a first
	 * attempt), so the next null check tries to open it again.
	 */
	public void openDB(Context context){
		try {
			this.dbHelper = new SchneiderDBHelper(context);
			this.database = dbHelper.getWritableDatabase();
		} catch (SQLException sql) {
			this.dbHelper.close();
		}
	}
	
	/**
	 * Closes through the helper but leaves the database field set. The null checks in other
	 * methods therefore will not reopen it after close; only a direct openDB call builds a fresh
	 * handle.
	 */
	public void close(){
		if(this.dbHelper!=null){
			this.dbHelper.close();
		}
	}
	
	public ObjectMapper getMapper() {
		return this.mMapper;
	}

	/**
	 * Reads the five keys written by saveCurrentUserSession, each defaulting to the marker NO
	 * DATA. Only the name decides whether a user is present; when it is, the other four fields are
	 * taken as stored, even if some still hold the marker.
	 */
	public SchneiderUser getUser(Context context) {
		SharedPreferences SessionPreferences = context.getSharedPreferences("currentUser",
				Context.MODE_PRIVATE);
		String name = SessionPreferences.getString("nameUser", "NO DATA");
		String lastName = SessionPreferences.getString("lastNameUser", "NO DATA");
		String email = SessionPreferences.getString("emailUser", "NO DATA");
		String phone = SessionPreferences.getString("phoneUser", "NO DATA");
		String country = SessionPreferences.getString("countryUser", "NO DATA");
		// With no stored name, mCurrentUser is returned unchanged: null on a fresh instance, or
		// the user built by an earlier call.
		if(!name.equals("NO DATA")){
			mCurrentUser = new SchneiderUser(name, lastName, email, country, phone);
		}
		return mCurrentUser;
	}
	
	/**
	 * The key defaults to 0, so an install that never called setVersionApp counts as new.
	 */
	public boolean isNewVersion(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				"currentUser", Context.MODE_PRIVATE);
		// Example: a stored 3 with VERSION_APP 4 gives true. Once setVersionApp has stored 4, the
		// same check gives false.
		int currentVersion = preferences.getInt("currentVersion", 0);
		if(currentVersion < SchneiderConstants.VERSION_APP){
			return true;
		}
		return false;
	}
	
	/**
	 * Stores the current version constant in the same preferences file as the session, so
	 * isNewVersion returns false until VERSION_APP is raised. commit writes synchronously, and its
	 * result is ignored.
	 */
	public void setVersionApp(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				"currentUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("currentVersion", SchneiderConstants.VERSION_APP);
		editor.commit();
	}

	/**
	 * Returns true as soon as both arguments are non-null. The result of commit is not checked, so
	 * true only means the write was attempted. getUser later rebuilds the user from these same
	 * keys.
	 */
	public boolean saveCurrentUserSession(Context context, SchneiderUser user) {
		boolean status = false;
		if (context != null && user != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"currentUser", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("nameUser", user.name);
			editor.putString("lastNameUser", user.lastName);
			editor.putString("phoneUser", user.phone);
			editor.putString("emailUser", user.email);
			editor.putString("countryUser", user.country);
			editor.commit();
			status = true;
		}
		return status;
	}
	
	/**
	 * Takes the name inside a one-element array because the array is passed directly as the
	 * query's bind arguments. A count query always returns exactly one row, so moveToFirst
	 * succeeds. The count is 1 when the table exists and 0 otherwise.
	 */
	private boolean existTable(String[] tableName){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		Cursor cursorTable =  database.rawQuery(
	            "SELECT count(*) FROM sqlite_master WHERE type='table' AND name= ?", tableName);
	    try {
	        cursorTable.moveToFirst();
	        if (cursorTable.getInt(0) == 1) {
	           return true;
	        }
	    } finally {
	        cursorTable.close();
	    }
		return false;
	}
	
	/**
	 * Runs one query for the chapter's categories, then one subcategory query per category, so a
	 * chapter with five categories costs six queries. Neither query sorts, so row order is
	 * whatever SQLite returns.
	 */
	public synchronized List<SchneiderCategory> getAllCategoriesFromDB(String chapterId){
		List<SchneiderCategory> mCategories=new ArrayList<SchneiderCategory>();
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		String[] args= new String[] { chapterId};
		Cursor cursor = this.database.rawQuery("SELECT id,name,slug,num_children FROM category " +
				"WHERE id IN ( SELECT id_category FROM chapter_category WHERE id_chapter= ?)", args);
		try{
			if(cursor.moveToFirst()){
				do{
					SchneiderCategory mCategory= new SchneiderCategory();
					mCategory.id = cursor.getString(0);
					mCategory.name = cursor.getString(1);
					mCategory.slug = cursor.getString(2);
					mCategory.numChildren = cursor.getInt(3);
					mCategories.add(mCategory);
				}while(cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		// The first cursor is closed before this loop, so only one cursor is open at a time.
		for(SchneiderCategory category : mCategories){
			String[] args2= new String[] { category.id};
			Cursor cursor2 = this.database.rawQuery("SELECT id,name,slug,num_children FROM subcategory " +
					"WHERE id IN ( SELECT id_subcategory FROM category_subcategory WHERE id_category= ?)",
					args2);
			try{
				// Each category gets a fresh list even when nothing links to it, so callers see an
				// empty list rather than null.
				category.subcategories = new ArrayList<SchneiderSubcategory>();
				if(cursor2.moveToFirst()){
					do{
						SchneiderSubcategory mSubcategory=new SchneiderSubcategory();
						mSubcategory.id = cursor2.getString(0);
						mSubcategory.name = cursor2.getString(1);
						mSubcategory.slug = cursor2.getString(2);
						mSubcategory.numChildren = cursor2.getInt(3);
						category.subcategories.add(mSubcategory);
					}while(cursor2.moveToNext());
				}
			}finally{
				cursor2.close();
			}
		}
		
		return mCategories;
	}
	
	/**
	 * Reads the whole chapter table with no filter or sort; the name column fills the tittle
	 * field.
	 */
	public synchronized List<SchneiderChapter> getAllChaptersFromDB() {
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}

		List<SchneiderChapter> mChapters = new ArrayList<SchneiderChapter>();
		String[] allColumns = { "id", "name", "color" };
		Cursor cursor = this.database.query("chapter", allColumns, null, null,
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					SchneiderChapter mChapter = new SchneiderChapter();
					mChapter.id = cursor.getString(0);
					mChapter.tittle = cursor.getString(1);
					mChapter.color = cursor.getString(2);
					mChapters.add(mChapter);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return mChapters;
	}
	
	/**
	 * Keeps the instance lock for the whole delete, write and relink sequence in
	 * consolidateChaptersInfo, so no reader sees the chapter table half rebuilt.
	 */
	public synchronized void writeChaptersToDB(List<SchneiderChapter> chapters){
		this.consolidateChaptersInfo(chapters);
	}
	
	/**
	 * Keeps the instance lock for the whole of consolidateCategoriesInfo, which deletes and
	 * reinserts rows in several tables.
	 */
	public synchronized void writeCategoriesToDB(List<SchneiderCategory> categories,String chapterId){
		this.consolidateCategoriesInfo(categories, chapterId);
	}
	
	/**
	 * Does not open the database on demand, so openDB or another method that opens it must have
	 * run first. The loop keeps the last matching row the cursor returns. Returns null when the
	 * url has no row.
	 */
	public synchronized String getDateWSRequest(String urlWS) {
		String date=null;
		String[] args= new String[] { urlWS};
		Cursor cursor = this.database.rawQuery("SELECT last_request FROM ws_request_track WHERE url= ?", args);
		try{
			if(cursor.moveToFirst()){
				do{
					date=cursor.getString(0);
				}while(cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		return date;
	}
	
	/**
	 * Inserts a new row on every call instead of updating, so one url can collect several rows;
	 * getDateWSRequest then returns whichever comes last. Any exception from building or inserting
	 * the row is caught and dropped.
	 */
	public synchronized void writeDateWSRequest(String urlWS,String date) {
		try{
			ContentValues values = new ContentValues();
		    values.put("url", urlWS);
		    values.put("last_request", date);
			this.database.insert("ws_request_track", null, values);
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Replaces one chapter's categories and subcategories while keeping product links. The order
	 * matters: links are copied before anything is deleted, because the old link rows decide which
	 * links are restored and which references are dropped once the new subcategories are in place.
	 */
	private void consolidateCategoriesInfo(List<SchneiderCategory> categories,String chapterId){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		//get previus subCategories and references ids on db
		Cursor cursor = this.database.rawQuery("SELECT id_subcategory,id_reference " +
				"FROM subcategory_reference",null);
		// Maps each subcategory id to all its reference ids. The table is read whole, so this
		// covers links in every chapter, not just chapterId.
		HashMap<String,List<String>> subCategoriesReferencesIDTMP=new HashMap<String,List<String>>();
		try{
			if(cursor.moveToFirst()){
				do{
					String idSubcategory=cursor.getString(0);
					String idReference=cursor.getString(1);
					// The first row for a subcategory creates its list, and later rows append to
					// it. A link that appears twice therefore gives two entries and is reinserted
					// twice.
					if(subCategoriesReferencesIDTMP.containsKey(idSubcategory)){
						List<String> referencesIds=subCategoriesReferencesIDTMP.get(idSubcategory);
						referencesIds.add(idReference);
					}else{
						List<String> referencesIds = new ArrayList<String>();
						referencesIds.add(idReference);
						subCategoriesReferencesIDTMP.put(idSubcategory, referencesIds);
					}
				}while(cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		//delete subCategories references
		this.deleteSubcategoriesReferencesInfo();
		
		//get previus categories and subcategories ids on db
		String[] args= new String[] { chapterId};
		// Covers only categories linked to this chapter. It is used only to find which subcategory
		// rows to delete.
		Cursor cursor2 = this.database.rawQuery("SELECT id_category,id_subcategory FROM category_subcategory " +
				"WHERE id_category IN(SELECT id_category FROM chapter_category WHERE id_chapter = ?)",args);
		HashMap<String,List<String>> categoriesSubcategoriesIDTMP=new HashMap<String,List<String>>();
		try{
			if(cursor2.moveToFirst()){
				do{
					String idCategory=cursor2.getString(0);
					String idSubcategory=cursor2.getString(1);
					if(categoriesSubcategoriesIDTMP.containsKey(idCategory)){
						List<String> subcategoriesIds=categoriesSubcategoriesIDTMP.get(idCategory);
						subcategoriesIds.add(idSubcategory);
					}else{
						List<String> subcategoriesIds = new ArrayList<String>();
						subcategoriesIds.add(idSubcategory);
						categoriesSubcategoriesIDTMP.put(idCategory, subcategoriesIds);
					}
				}while(cursor2.moveToNext());
			}
		}finally{
			cursor2.close();
		}

		String[] args1= new String[] { chapterId};
		// The chapter's current category ids. A TreeSet drops repeated link rows, so each category
		// is deleted once.
		Cursor cursor3 = this.database.rawQuery("SELECT id_category FROM chapter_category WHERE id_chapter = ?", args1);
		TreeSet<String> categoriesToDeleteIDTMP=new TreeSet<String>();
		try{
			if(cursor3.moveToFirst()){
				do{
					String idCategory=cursor3.getString(0);
					categoriesToDeleteIDTMP.add(idCategory);
				}while(cursor3.moveToNext());
			}
		}finally{
			cursor3.close();
		}
		
		//deleting categories and subcategories
		//1- delete subcategories
		Set<String> categoriesIdsTMP = categoriesSubcategoriesIDTMP.keySet();
		// Deletes rows from subcategory only; no rows in category_subcategory are deleted in this
		// method.
		for(String idCategory : categoriesIdsTMP){
			List<String> subcategoriesIdsTMP = categoriesSubcategoriesIDTMP.get(idCategory);
			for(String idSubCategory : subcategoriesIdsTMP){
				String[] args5= new String[] {idSubCategory};
				this.database.execSQL("DELETE FROM subcategory WHERE id= ?",args5);
			}
		}
		
		//2- delete categories
		for(String idCategory : categoriesToDeleteIDTMP){
			// Deletes category rows for every category the chapter linked to before this call; no
			// rows in chapter_category are deleted here.
			String[] args6= new String[] {idCategory};
			this.database.execSQL("DELETE FROM category WHERE id= ?",args6);
		}
		
		//3- insert categories
		try{
		// One try covers the whole loop, so an exception on any category stops the remaining
		// inserts and is only printed; rows already inserted stay. SQLiteDatabase.insert reports a
		// rejected row by returning -1 rather than throwing, so a duplicate id does not reach the
		// catch.
		for(SchneiderCategory category: categories){
			ContentValues values = new ContentValues();
		    values.put("id", category.id);
		    values.put("name", category.name);
		    values.put("slug", category.slug);
		    values.put("num_children", category.numChildren);
	    	this.database.insert("category", null, values);
	    	ContentValues values1 = new ContentValues();
	    	values1.put("id_chapter", chapterId);
		    values1.put("id_category", category.id);
	    	// Every incoming category gets a link to chapterId, whether or not the category row
	    	// insert succeeded.
	    	this.database.insert("chapter_category", null, values1);
	    	//4- insert subcategories
	    	if(category.subcategories!=null && category.subcategories.size()>0){
	    		// Each subcategory is inserted with its link row. A null or empty list leaves the
	    		// category with no subcategories.
	    		for(SchneiderSubcategory subcategory : category.subcategories){
	    			ContentValues values2 = new ContentValues();
				    values2.put("id", subcategory.id);
				    values2.put("name", subcategory.name);
				    values2.put("slug", subcategory.slug);
				    values2.put("num_children", subcategory.numChildren);
			    	this.database.insert("subcategory", null, values2);
			    	ContentValues values3 = new ContentValues();
				    values3.put("id_category", category.id);
				    values3.put("id_subcategory", subcategory.id);
			    	this.database.insert("category_subcategory", null, values3);
	    		}
	    	}
		}
		}catch(Exception e){
			System.out.println("Excepcion insertando categorias"+e);
		}finally{
			cursor3.close();
		}
		
		//restore subcategories references
		//chek exist subcategories
		List<String> subcategoriesIDs = new ArrayList<String>();
		// Reads every subcategory id in the table, not only this chapter's, so subcategories kept
		// under other chapters also count as existing below.
		Cursor cursor4 = this.database.rawQuery("SELECT id FROM subcategory", null);
		try{
			if(cursor4.moveToFirst()){
				do{
					String idSubcategory=cursor4.getString(0);
					subcategoriesIDs.add(idSubcategory);
				}while(cursor4.moveToNext());
			}
		}finally{
			cursor4.close();
		}
		//get no insert references id's proccesing subcategories
		Set<String> subcategoriesRef=new TreeSet<String>();
		
		// Example: the copied links map s1 to r1 and r2, and s9 to r5, and only s1 exists now.
		// Links s1-r1 and s1-r2 are inserted again, and s9 is added to subcategoriesRef.
		Set<String> subcategoriesIdsTMP = subCategoriesReferencesIDTMP.keySet();
		//iterate subCategoriesReferencesIDTMP and insert references
		for(String idSubcategoryTmp : subcategoriesIdsTMP){
			//exists subcategory
			boolean exists=false;
			// Linear scan of the id list. The cost grows with the number of stored subcategories
			// times the number of copied keys.
			for(String idSubcategoryFinal : subcategoriesIDs){
				if(idSubcategoryTmp.equals(idSubcategoryFinal)){
					exists=true;
					break;
				}
			}
			if(exists){
				List<String> referencesIds=subCategoriesReferencesIDTMP.get(idSubcategoryTmp);
				for(String idReference : referencesIds){
					ContentValues values = new ContentValues();
			    	values.put("id_subcategory", idSubcategoryTmp);
			    	values.put("id_reference", idReference);
			    	this.database.insert("subcategory_reference", null, values);
				}
			}else{
				subcategoriesRef.add(idSubcategoryTmp);
			}
		}
		
		//delete no insert subcategories references
		if(subCategoriesReferencesIDTMP!=null){
			// Deletes the reference rows themselves for subcategories that no longer exist; in the
			// example above, r5 is removed from reference.
			for(String idSubcategoryRef : subcategoriesRef){
				List<String> referencesIds=subCategoriesReferencesIDTMP.get(idSubcategoryRef);
				if(referencesIds!=null){
					for(String idReference : referencesIds){
						String[] args7= new String[] {idReference};
						this.database.execSQL("DELETE FROM reference WHERE id= ?",args7);
					}
				}
			}
		}
		
	}
	
	/**
	 * Empties the whole link table for every chapter. consolidateCategoriesInfo depends on its
	 * earlier copy to put back the links that should survive. The table check stops the delete
	 * from failing on a database that lacks the table.
	 */
	private void deleteSubcategoriesReferencesInfo(){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		if(this.existTable(new String[]{"subcategory_reference"})){
			this.database.execSQL("delete from subcategory_reference");
		}
	}
	
	/**
	 * Copies the chapter-to-category links, clears the chapter table, writes the new list, then
	 * reinserts links for the chapters that were written. The copy must be taken before
	 * deleteChaptersInfo, and the relinking must follow writeChaptersInfo, because it matches
	 * against the returned list.
	 */
	private void consolidateChaptersInfo(List<SchneiderChapter> chapters){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		//Get chapters and categories id's on db
		Cursor cursor = this.database.rawQuery("SELECT id_chapter,id_category FROM chapter_category", null);
		// Groups link rows by chapter id. A link that appears twice keeps two entries and is
		// inserted twice during relinking.
		HashMap<String,List<String>> chapterCategoriesIDTMP=new HashMap<String,List<String>>();
		try{
			if(cursor.moveToFirst()){
				do{
					String idChapter=cursor.getString(0);
					String idCategory=cursor.getString(1);
					if(chapterCategoriesIDTMP.containsKey(idChapter)){
						List<String> categoriesId=chapterCategoriesIDTMP.get(idChapter);
						categoriesId.add(idCategory);
					}else{
						List<String> categoriesId = new ArrayList<String>();
						categoriesId.add(idCategory);
						chapterCategoriesIDTMP.put(idChapter, categoriesId);
					}
				}while(cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		//delete Chapters info
		this.deleteChaptersInfo();
		//write Chapter info
		List<SchneiderChapter> chaptersWrited=this.writeChaptersInfo(chapters);
		
		//restore the category links of the chapters that were written again
		Set<String> chaptersIdsTMP = chapterCategoriesIDTMP.keySet();
		// Links whose chapter is not in the written list are not inserted again. Example: links
		// for c1 and c2 with only c1 written means only c1's links are added.
		for(String idChapterTmp : chaptersIdsTMP){
			SchneiderChapter chapterFinded=this.getChapterFromListId(chaptersWrited, idChapterTmp);
			if(chapterFinded!=null){
				List<String> categorysIds=chapterCategoriesIDTMP.get(idChapterTmp);
				for(String idCategory : categorysIds){
					ContentValues values = new ContentValues();
			    	values.put("id_chapter", idChapterTmp);
			    	values.put("id_category", idCategory);
			    	this.database.insert("chapter_category", null, values);
				}
			}
		}
	}
	
	/**
	 * Linear search comparing ids with equals. The first match wins, and the result is null when
	 * none matches. Every chapter in the list must have a non-null id, because equals is called on
	 * it.
	 */
	private SchneiderChapter getChapterFromListId(List<SchneiderChapter> chapters,String id){
		for(int i=0;i<chapters.size();i++){
			if(chapters.get(i).id.equals(id)){
				return chapters.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Clears only the chapter table. chapter_category rows are left to the caller.
	 */
	private void deleteChaptersInfo(){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		if(this.existTable(new String[]{"chapter"})){
			this.database.execSQL("delete from chapter");
		}
	}
	
	/**
	 * A chapter is added to the returned list when building and inserting its row throws nothing.
	 * Because insert reports errors by returning -1, a rejected row can still be listed. A null
	 * element throws inside the try, prints a message and is skipped.
	 */
	private List<SchneiderChapter> writeChaptersInfo(List<SchneiderChapter> chapters){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		List<SchneiderChapter> chaptersWrited = new ArrayList<SchneiderChapter>();
		for(SchneiderChapter chapter: chapters){
			ContentValues values = new ContentValues();
		    try{
		    	values.put("id", chapter.id);
			    values.put("name", chapter.tittle);
			    values.put("color", chapter.color);
		    	this.database.insert("chapter", null, values);
		        chaptersWrited.add(chapter);
		    	
		    }catch(Exception e){
		    	System.out.println("Schneider failure to insert chapter,"+chapter+"exception "+e.getMessage());
		    }
		}
		return chaptersWrited;
	}
		
	/**
	 * Writes only the favorite column of the row with this id; if no row has that id, nothing
	 * changes. reference must be non-null.
	 */
	public synchronized void updateReferenceFavoriteToDB(SchneiderReference reference) {
		
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}
		ContentValues values = new ContentValues();
		values.put("favorite", reference.favorite);
		this.database.update("reference", values, "id= ?",
				new String[] { reference.id });
		
	}
	
	/**
	 * Writes one reference only when its subcategory is already stored; otherwise the call does
	 * nothing. An existing row is updated in place and keeps its favorite flag, because favorite
	 * is never put into the values, and its subcategory link is left unchanged. A new row is
	 * inserted together with one subcategory_reference link.
	 */
	public synchronized void writeReferenceToDB(SchneiderReference reference) {
		if (reference != null && (reference.subCategoryId!=null || !TextUtils.isEmpty(reference.subCategoryId))) {
			if (this.database == null && this.mContext != null) {
				this.openDB(this.mContext);
			}
			SchneiderSubcategory subcategory = this.getSubcategoryById(reference.subCategoryId);
			if (subcategory != null) {
				// Looked up before the values are built; its result decides between update and
				// insert further down.
				SchneiderReference mDBReference = this.getReferenceById(reference.id);
				ContentValues values = new ContentValues();
				values.put("title", reference.tittle);
				values.put("description", reference.description);
				values.put("json_url", reference.jsonURL);
				values.put("small_image_url", reference.smallImage);
				values.put("big_image_url", reference.bigImage);
				values.put("slot", reference.slot);
				values.put("stock", reference.stock);
				
				List<String> gallery = reference.gallery;
				String sgallery = "";
				if (gallery != null && !gallery.isEmpty()) {
					for (String url : gallery) {
						if (url != null) {
							if (!url.startsWith("http://")
									&& !url.startsWith("https://")) {
								url = "http://" + url;
							}
							sgallery += url + ",";
						}
					}
				}
				values.put("gallery", sgallery);
				values.put("video_url", reference.videoURL);
				values.put("price", reference.price);
				values.put("features", reference.features);
				values.put("pros", reference.pros);
				values.put("instalation_url",reference.instalation);
				values.put("schneider_url",reference.schneiderURL);
				values.put("pdf_url", reference.pdfURL);
				values.put("aditional", reference.aditional);
				values.put("price_type", reference.priceType);
				// schneider tags
				List<SchneiderTermGeneric> tags = reference.tags;
				// Tags are joined with a comma after each name, so names a and b give a,b, and
				// null terms or names are skipped.
				String stags = "";
				if (tags != null && !tags.isEmpty()) {
					for (SchneiderTermGeneric tTag : tags) {
						if (tTag != null && tTag.name != null) {
							stags = stags + tTag.name + ",";
						}
					}
				}
				values.put("tags", stags);
				String tagsASCII = stags;
				// Builds the search copy of the tags. NFD splits accented letters into a base
				// letter and a combining mark, and the regex then removes every non-ASCII
				// character, so Café, becomes Cafe, for the LIKE search in getAllTagsReferences.
				tagsASCII = Normalizer.normalize(tagsASCII, Normalizer.Form.NFD);
				tagsASCII = tagsASCII.replaceAll("[^\\p{ASCII}]", "");
				values.put("tags_search", tagsASCII);
				// schneider certifications
				List<SchneiderTermGeneric> certifications = reference
						.certifications;
				String scertifications = "";
				if (certifications != null && !certifications.isEmpty()) {
					for (SchneiderTermGeneric tCertifiction : certifications) {
						if (tCertifiction != null
								&& tCertifiction.name != null) {
							scertifications = scertifications
									+ tCertifiction.name + ",";
						}
					}
				}
				values.put("certifications", scertifications);
				// schneider pdfs
				List<SchneiderPDF> pdfs = reference.pdfs;
				// Pdf names are wrapped in braces and joined with nothing between them, while
				// links get a trailing comma: names A and B with links u1 and u2 give {A}{B} and
				// u1,u2,. A name and a link are each kept only when non-empty, independently, so
				// the two strings can end up with different counts.
				String snames = "";
				String surls = "";
				if (pdfs != null && !pdfs.isEmpty()) {
					for (SchneiderPDF tPdf : pdfs) {
						if (tPdf != null) {
							if (tPdf.name != null
									&& !TextUtils.isEmpty(tPdf.name)) {
								String sname = "{" + tPdf.name + "}";
								snames = snames + sname;
							}
							if (tPdf.link != null
									&& !TextUtils.isEmpty(tPdf.link)) {
								surls = surls + tPdf.link + ",";
							}
						}
					}
				}
				values.put("pdfs_names", snames);
				values.put("pdfs_urls", surls);
				// schneider segments
				List<SchneiderTermGeneric> segments = reference.segments;
				String ssegments = "";
				if (segments != null && !segments.isEmpty()) {
					for (SchneiderTermGeneric tSegment : segments) {
						if (tSegment != null && tSegment.name != null) {
							ssegments = ssegments + tSegment.name + ",";
						}
					}
				}
				values.put("segments", ssegments);

				// An existing row is updated by its stored id. Its subcategory_reference links are
				// not touched, even if subCategoryId has changed.
				if (mDBReference!=null && mDBReference.id != null) {
					this.database.update("reference", values,
							"id= ?",
							new String[] { mDBReference.id });
				} else {
					// Only the insert path sets id, since the update path matches on it instead.
					values.put("id", reference.id);
					this.database.insert("reference", null,
							values);
					ContentValues values1 = new ContentValues();
					values1.put("id_subcategory",
							reference.subCategoryId);
					values1.put("id_reference", reference.id);
					this.database.insert("subcategory_reference",
							null, values1);
				}
			}
		}
	}

	/**
	 * Brings one subcategory's stored references in line with the incoming list, and does nothing
	 * if the subcategory is not stored. subcategory and every reference id must be non-null.
	 * Example: stored r1 and r2 with incoming r2 and r3 deletes r1's reference row, updates r2,
	 * and inserts r3 with a link.
	 */
	public synchronized void writeReferencesToDB(List<SchneiderReference> references,SchneiderSubcategory subcategory) {
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		SchneiderSubcategory mSubcategory = this.getSubcategoryById(subcategory.id);
		if(mSubcategory != null) {
			//get actual subcategoryReference tmp
			String[] args= new String[] { subcategory.id};
			Cursor cursor = this.database.rawQuery("SELECT id_reference FROM subcategory_reference WHERE id_subcategory= ?", args);
			// Ids of references currently linked to this subcategory, collected before any delete
			// or insert in this method.
			TreeSet<String> subcategoryReferenceTMP=new TreeSet<String>();
			try{
				if(cursor.moveToFirst()){
					do{
						String idReference=cursor.getString(0);
						subcategoryReferenceTMP.add(idReference);
					}while(cursor.moveToNext());
				}
			}finally{
				cursor.close();
			}
			//delete no update references
			for(String idTmp : subcategoryReferenceTMP){
				boolean exists=false;
				for(SchneiderReference ref: references){
					if(idTmp.equals(ref.id)){
						exists=true;
						break;
					}
				}
				if(!exists){
					String[] args2= new String[] {idTmp};
					this.database.execSQL("DELETE FROM reference WHERE id= ?",args2);
				}
			}
			
			for (SchneiderReference reference : references) {
				ContentValues values = new ContentValues();
			    values.put("title", reference.tittle);
			    values.put("description", reference.description);
			    values.put("json_url", reference.jsonURL);
			    values.put("small_image_url", reference.smallImage);
			    values.put("big_image_url", reference.bigImage);
			    values.put("slot", reference.slot);
			    values.put("stock", reference.stock);
			    
			    // The conversion below matches writeReferenceToDB field for field, so rows written
			    // by either method are read back the same way.
			    List<String> gallery=reference.gallery;
			    String sgallery="";
			    if(gallery!=null && !gallery.isEmpty()){
			    	for(String url : gallery){
			    		if(url!=null){
			    			if(!url.startsWith("http://") && !url.startsWith("https://")){
			    				url="http://"+url;
			    			}
			    			sgallery+=url+",";
			    		}
			    	}
			    }
			    values.put("gallery", sgallery);
			    values.put("video_url", reference.videoURL);
			    values.put("price", reference.price);
			    values.put("features", reference.features);
			    values.put("pros", reference.pros);
			    values.put("instalation_url", reference.instalation);
			    values.put("schneider_url", reference.schneiderURL);
			    values.put("pdf_url", reference.pdfURL);
			    values.put("aditional", reference.aditional);
				values.put("price_type", reference.priceType);
			    
			    
			    //schneider tags
			    List<SchneiderTermGeneric> tags=reference.tags;
			    String stags="";
			    if(tags!=null && !tags.isEmpty()){
			    	for(SchneiderTermGeneric tTag : tags){
			    		if(tTag!=null && tTag.name!=null ){
			    			stags=stags+tTag.name+",";
			    		}
			    	}
			    }
			    values.put("tags", stags);
			    // Same accent stripping as in writeReferenceToDB: NFD decomposition, then removal
			    // of non-ASCII characters, so tags_search stays searchable with plain ASCII text.
			    String tagsASCII = stags;
			    tagsASCII = Normalizer.normalize(tagsASCII, Normalizer.Form.NFD);
			    tagsASCII = tagsASCII.replaceAll("[^\\p{ASCII}]", "");
			    values.put("tags_search", tagsASCII);
			    
			    //schneider certifications
			    List<SchneiderTermGeneric> certifications=reference.certifications;
			    String scertifications="";
			    if(certifications!=null && !certifications.isEmpty()){
			    	for(SchneiderTermGeneric tCertifiction : certifications){
			    		if(tCertifiction!=null && tCertifiction.name!=null ){
			    			scertifications=scertifications+tCertifiction.name+",";
			    		}
			    	}
			    }
			    values.put("certifications", scertifications);
			    
			    //schneider pdfs
			    List<SchneiderPDF> pdfs=reference.pdfs;
			    String snames="";
			    String surls="";
			    if(pdfs!=null && !pdfs.isEmpty()){
			    	for(SchneiderPDF tPdf : pdfs){
			    		if(tPdf!=null){
			    			if(tPdf.name!=null && !TextUtils.isEmpty(tPdf.name)){
			    				String sname="{" + tPdf.name + "}" ;
			    				snames=snames+sname;
			    			}
			    			if(tPdf.link!=null && !TextUtils.isEmpty(tPdf.link)){
			    				surls=surls+tPdf.link+",";
			    			}
			    		}
			    	}
			    }
			    values.put("pdfs_names", snames);
			    values.put("pdfs_urls", surls);
			    
			    //schneider segments
			    List<SchneiderTermGeneric> segments=reference.segments;
			    String ssegments="";
			    if(segments!=null && !segments.isEmpty()){
			    	for(SchneiderTermGeneric tSegment : segments){
			    		if(tSegment!=null && tSegment.name!=null ){
			    			ssegments=ssegments+tSegment.name+",";
			    		}
			    	}
			    }
			    values.put("segments", ssegments);
			    
			    
			    //check if exists the reference
			    boolean existReference=false;
			    for(String idTmp : subcategoryReferenceTMP){
					if(reference.id.equals(idTmp)){
						existReference=true;
					}
				}
			    // Whether a reference exists is decided from the links of this subcategory only. A
			    // reference row that exists but is linked only to another subcategory takes the
			    // insert path and gets a new link here.
			    if(subcategoryReferenceTMP.contains(reference.id)){
			    	this.database.update("reference", values, "id= ?", new String[] { reference.id });
			    }else{
			    	values.put("id", reference.id);
				    this.database.insert("reference", null, values);
			        ContentValues values1 = new ContentValues();
				    values1.put("id_subcategory", subcategory.id);
				    values1.put("id_reference", reference.id);
			    	this.database.insert("subcategory_reference", null, values1);
			    }
			    // Prints each written reference to standard output.
			    System.out.println("escribiendo "+reference.toString());
			}
		}
	}
	
	/**
	 * Full replace: every city row is deleted before the list is inserted, so an empty list leaves
	 * the table empty. cities must be non-null.
	 */
	public synchronized void writeCitiestoDB(List<SchneiderCity> cities){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		this.deleteCitiesInfo();
		for(SchneiderCity city: cities){
			ContentValues values = new ContentValues();
		    values.put("id", city.id);
		    values.put("name", city.tittle);
		    this.database.insert("city", null, values);
		}
	}
	
	/**
	 * Reads every city; the name column fills the tittle field.
	 */
	public synchronized List<SchneiderCity> getAllCitiesFromDB() {
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}
		List<SchneiderCity> mCities = new ArrayList<SchneiderCity>();
		String[] allColumns = { "id", "name" };
		Cursor cursor = this.database.query("city", allColumns, null, null,
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					SchneiderCity mCity = new SchneiderCity();
					mCity.id = cursor.getString(0);
					mCity.tittle = cursor.getString(1);
					mCities.add(mCity);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return mCities;
	}
	
	/**
	 * Full replace of the channel table. Types are joined with a trailing comma only when the list
	 * has entries; otherwise the column is left out of the insert. Every type element must be
	 * non-null, because its name is read directly.
	 */
	public synchronized void writeChannelstoDB(List<SchneiderChannel> channels){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		this.deleteChannelsInfo();
		for(SchneiderChannel channel: channels){
			ContentValues values = new ContentValues();
		    values.put("id", channel.id);
		    values.put("name", channel.tittle);
		    values.put("city", channel.city);
		    values.put("country", channel.country);
		    values.put("email", channel.email);
		    values.put("latitude", channel.latitude);
		    values.put("longitude", channel.longitude);
		    values.put("url", channel.url);
		    values.put("street_address", channel.streetAddress);
		    values.put("image", channel.image);
		    values.put("description", channel.description);
			values.put("phone", channel.phone);
		    if(channel.types!=null && !channel.types.isEmpty()){
		    	String types="";
		    	for(SchneiderTermGeneric type: channel.types){
		    		types=types+type.name+",";
		    	}
		    	values.put("types", types);
		    }
		    this.database.insert("channel", null, values);
		}
	}
	
	/**
	 * Column indices follow allColumns, where url comes before street_address. Types are rebuilt
	 * by splitting on commas; split drops the trailing empty piece, so a,b, gives two terms.
	 */
	public synchronized List<SchneiderChannel> getAllChannelsFromDB() {
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}
		List<SchneiderChannel> channels = new ArrayList<SchneiderChannel>();
		String[] allColumns = { "id", "name", "city", "country", "email",
				"latitude", "longitude", "url", "street_address", "types",
				"image", "description", "phone" };
		Cursor cursor = this.database.query("channel", allColumns, null, null,
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					SchneiderChannel channel = new SchneiderChannel();
					channel.id = cursor.getString(0);
					channel.tittle = cursor.getString(1);
					channel.city = cursor.getString(2);
					channel.country = cursor.getString(3);
					channel.email = cursor.getString(4);
					channel.latitude = cursor.getString(5);
					channel.longitude = cursor.getString(6);
					channel.url = cursor.getString(7);
					channel.streetAddress = cursor.getString(8);
					// The types column is read three times. A null or empty value leaves
					// channel.types unset rather than an empty list.
					if (cursor.getString(9) != null
							&& !cursor.getString(9).equals("")) {
						List<SchneiderTermGeneric> types = new ArrayList<SchneiderTermGeneric>();
						String[] sTypes = cursor.getString(9).split(",");
						for (String sT : sTypes) {
							SchneiderTermGeneric mTp = new SchneiderTermGeneric();
							mTp.name = sT;
							types.add(mTp);
						}
						channel.types = types;
					}
					channel.image = cursor.getString(10);
					channel.description = cursor.getString(11);
					channel.phone = cursor.getString(12);
					channels.add(channel);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return channels;
	}
	
	/**
	 * Returns channels whose city column equals the given id. This SELECT lists street_address
	 * before url, so indices 7 and 8 are the reverse of getAllChannelsFromDB; keep them in step if
	 * the query changes.
	 */
	public synchronized List<SchneiderChannel> getAllChannelFromCity(String mIdCity) {
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}
		String[] args = new String[] { mIdCity };
		Cursor cursor = this.database
				.rawQuery(
						"SELECT id,name,city,country,email,latitude,longitude,street_address,url,types,image,description,phone FROM channel "
								+ "WHERE city= ?", args);
		List<SchneiderChannel> channels = new ArrayList<SchneiderChannel>();
		try {
			if (cursor.moveToFirst()) {
				do {
					SchneiderChannel channel = new SchneiderChannel();
					channel.id = cursor.getString(0);
					channel.tittle = cursor.getString(1);
					channel.city = cursor.getString(2);
					channel.country = cursor.getString(3);
					channel.email = cursor.getString(4);
					channel.latitude = cursor.getString(5);
					channel.longitude = cursor.getString(6);
					channel.streetAddress = cursor.getString(7);
					channel.url = cursor.getString(8);
					if (cursor.getString(9) != null
							&& !cursor.getString(9).equals("")) {
						List<SchneiderTermGeneric> types = new ArrayList<SchneiderTermGeneric>();
						String[] sTypes = cursor.getString(9).split(",");
						for (String sT : sTypes) {
							SchneiderTermGeneric mTp = new SchneiderTermGeneric();
							mTp.name = sT;
							types.add(mTp);
						}
						channel.types = types;
					}
					channel.image = cursor.getString(10);
					channel.description = cursor.getString(11);
					channel.phone = cursor.getString(12);
					channels.add(channel);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return channels;
	}
	
	/**
	 * Returns references linked to the subcategory through subcategory_reference and turns the
	 * stored strings back into lists. A list field stays unset when its column is null or empty.
	 * subcategory must be non-null.
	 */
	public synchronized List<SchneiderReference> getAllReferencesFromDB(SchneiderSubcategory subcategory) {
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		String[] args= new String[] { subcategory.id};
		Cursor cursor = this.database.rawQuery("SELECT id,title,description,json_url," +
				"big_image_url,small_image_url,slot,stock,gallery,video_url,price," +
				"features,pros,instalation_url,schneider_url,pdf_url,aditional,favorite," +
				"tags,certifications,pdfs_names,pdfs_urls,segments,price_type " +
				"FROM reference WHERE id IN ( SELECT id_reference FROM subcategory_reference WHERE id_subcategory= ?)",args);
		List<SchneiderReference> references= new ArrayList<SchneiderReference>();
		try{
			if(cursor.moveToFirst()){
				do{
					SchneiderReference reference=new SchneiderReference();
					reference.id = cursor.getString(0);
					reference.tittle = cursor.getString(1);
					reference.description = cursor.getString(2);
					reference.jsonURL = cursor.getString(3);
					reference.bigImage = cursor.getString(4);
					reference.smallImage = cursor.getString(5);
					reference.slot = cursor.getString(6);
					reference.stock = cursor.getString(7);
					
					String sgallery=cursor.getString(8);
					if(sgallery!=null && !TextUtils.isEmpty(sgallery)){
						List<String> mPhotos=new ArrayList<String>();
						// split removes the trailing empty piece left by the final comma, so a
						// stored gallery of two entries gives two photos.
						String[] photos=sgallery.split(",");
						for(int i=0;i<photos.length;i++){
							mPhotos.add(photos[i]);
						}
						reference.gallery = mPhotos;
					}
					
					reference.videoURL = cursor.getString(9);
					reference.price = cursor.getString(10);
					reference.features = cursor.getString(11);
					reference.pros = cursor.getString(12);
					reference.instalation = cursor.getString(13);
					reference.schneiderURL = cursor.getString(14);
					reference.pdfURL = cursor.getString(15);
					reference.aditional = cursor.getString(16);
					reference.favorite = cursor.getInt(17);
					
					String stags=cursor.getString(18);
					if(stags!=null && !TextUtils.isEmpty(stags)){
						List<SchneiderTermGeneric> tTags=new ArrayList<SchneiderTermGeneric>();
						String[] sstags=stags.split(",");
						for(int i=0;i<sstags.length;i++){
							SchneiderTermGeneric term=new SchneiderTermGeneric();
							term.name = sstags[i];
							tTags.add(term);
						}
						reference.tags = tTags;
					}
					
					String scertifications=cursor.getString(19);
					if(scertifications!=null && !TextUtils.isEmpty(scertifications)){
						List<SchneiderTermGeneric> tCertifications=new ArrayList<SchneiderTermGeneric>();
						String[] sscertifications=scertifications.split(",");
						for(int i=0;i<sscertifications.length;i++){
							SchneiderTermGeneric term=new SchneiderTermGeneric();
							term.name = sscertifications[i];
							tCertifications.add(term);
						}
						reference.certifications = tCertifications;
					}
					
					String sPdfsNames=cursor.getString(20);
					String sPdfsURLs=cursor.getString(21);
					
					// Pdfs are rebuilt only when both strings are present. Example: {A}{B} split
					// on } gives {A and {B, and removing { leaves A and B; u1,u2, split on commas
					// gives u1 and u2. The counts match, so two pdfs are built. If the counts
					// differ, the reference gets an empty list, not null.
					if(sPdfsNames!=null && !TextUtils.isEmpty(sPdfsNames) && sPdfsURLs!=null && !TextUtils.isEmpty(sPdfsURLs)){
						List<SchneiderPDF> pdfs=new ArrayList<SchneiderPDF>();
						String[] spdfs=sPdfsNames.split("\\{");
						String[] snames=sPdfsNames.split("\\}");
						String[] surls=sPdfsURLs.split(",");
						if(snames.length==surls.length){
							for(int i=0;i<snames.length;i++){
								SchneiderPDF pdf= new SchneiderPDF();
								pdf.name = snames[i].replace("{", "");
								pdf.link = surls[i];
								pdfs.add(pdf);
							}	
						}
						reference.pdfs = pdfs;
					}
					
					String sSegments=cursor.getString(22);
					if(sSegments!=null && !TextUtils.isEmpty(sSegments)){
						List<SchneiderTermGeneric> tSegments=new ArrayList<SchneiderTermGeneric>();
						String[] ssegments=sSegments.split(",");
						for(int i=0;i<ssegments.length;i++){
							SchneiderTermGeneric term=new SchneiderTermGeneric();
							term.name = ssegments[i];
							tSegments.add(term);
						}
						reference.segments = tSegments;
					}
					reference.priceType = cursor.getString(23);
					references.add(reference);
				}while(cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		return references;
	}
	
	/**
	 * Does not open the database on demand, so it must already be open. COUNT always returns one
	 * row, so the result is 0 when no reference is marked favorite.
	 */
	public synchronized int getFavoriteReferencesCount() {

		Cursor cursor = this.database.rawQuery(
				"SELECT COUNT(*) FROM reference WHERE favorite =1", null);
		int count=0;
		try {
			if (cursor.moveToFirst()) {
				do {
					count = cursor.getInt(0);
					
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Same column layout and parsing as getAllReferencesFromDB, filtered on favorite = 1 across
	 * every subcategory rather than one.
	 */
	public synchronized List<SchneiderReference> getAllFavoriteReferences() {
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}

		Cursor cursor = this.database
				.rawQuery(
						"SELECT id,title,description,json_url,"
								+ "big_image_url,small_image_url,slot,stock,gallery,video_url,price,"
								+ "features,pros,instalation_url,schneider_url,pdf_url,aditional,favorite,"
								+ "tags,certifications,pdfs_names,pdfs_urls,segments,price_type "
								+ "FROM reference WHERE favorite =1", null);
		List<SchneiderReference> references = new ArrayList<SchneiderReference>();
		try {
			if (cursor.moveToFirst()) {
				do {
					SchneiderReference reference = new SchneiderReference();
					reference.id = cursor.getString(0);
					reference.tittle = cursor.getString(1);
					reference.description = cursor.getString(2);
					reference.jsonURL = cursor.getString(3);
					reference.bigImage = cursor.getString(4);
					reference.smallImage = cursor.getString(5);
					reference.slot = cursor.getString(6);
					reference.stock = cursor.getString(7);

					String sgallery = cursor.getString(8);
					if (sgallery != null && !TextUtils.isEmpty(sgallery)) {
						List<String> mPhotos = new ArrayList<String>();
						String[] photos = sgallery.split(",");
						for (int i = 0; i < photos.length; i++) {
							mPhotos.add(photos[i]);
						}
						reference.gallery = mPhotos;
					}

					reference.videoURL = cursor.getString(9);
					reference.price = cursor.getString(10);
					reference.features = cursor.getString(11);
					reference.pros = cursor.getString(12);
					reference.instalation = cursor.getString(13);
					reference.schneiderURL = cursor.getString(14);
					reference.pdfURL = cursor.getString(15);
					reference.aditional = cursor.getString(16);
					reference.favorite = cursor.getInt(17);

					String stags = cursor.getString(18);
					if (stags != null && !TextUtils.isEmpty(stags)) {
						List<SchneiderTermGeneric> tTags = new ArrayList<SchneiderTermGeneric>();
						String[] sstags = stags.split(",");
						for (int i = 0; i < sstags.length; i++) {
							SchneiderTermGeneric term = new SchneiderTermGeneric();
							term.name = sstags[i];
							tTags.add(term);
						}
						reference.tags = tTags;
					}

					String scertifications = cursor.getString(19);
					if (scertifications != null && !TextUtils.isEmpty(scertifications)) {
						List<SchneiderTermGeneric> tCertifications = new ArrayList<SchneiderTermGeneric>();
						String[] sscertifications = scertifications.split(",");
						for (int i = 0; i < sscertifications.length; i++) {
							SchneiderTermGeneric term = new SchneiderTermGeneric();
							term.name = sscertifications[i];
							tCertifications.add(term);
						}
						reference.certifications = tCertifications;
					}

					String sPdfsNames = cursor.getString(20);
					String sPdfsURLs = cursor.getString(21);
					// Same pairing of brace-wrapped names and comma-joined links as in
					// getAllReferencesFromDB; unequal counts give an empty list.
					if (sPdfsNames != null && !TextUtils.isEmpty(sPdfsNames)
							&& sPdfsURLs != null && !TextUtils.isEmpty(sPdfsURLs)) {
						List<SchneiderPDF> pdfs = new ArrayList<SchneiderPDF>();
						String[] spdfs = sPdfsNames.split("\\{");
						String[] snames = sPdfsNames.split("\\}");
						String[] surls = sPdfsURLs.split(",");
						if (snames.length == surls.length) {
							for (int i = 0; i < snames.length; i++) {
								SchneiderPDF pdf = new SchneiderPDF();
								pdf.name = snames[i].replace("{", "");
								pdf.link = surls[i];
								pdfs.add(pdf);
							}
						}
						reference.pdfs = pdfs;
					}

					String sSegments = cursor.getString(22);
					if (sSegments != null && !TextUtils.isEmpty(sSegments)) {
						List<SchneiderTermGeneric> tSegments = new ArrayList<SchneiderTermGeneric>();
						String[] ssegments = sSegments.split(",");
						for (int i = 0; i < ssegments.length; i++) {
							SchneiderTermGeneric term = new SchneiderTermGeneric();
							term.name = ssegments[i];
							tSegments.add(term);
						}
						reference.segments = tSegments;
					}

					reference.priceType = cursor.getString(23);

					references.add(reference);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return references;
	}
	
	/**
	 * Matches the text anywhere in tags_search or title, using LIKE with % on both sides; SQLite's
	 * LIKE ignores ASCII letter case by default. tags_search holds accent-stripped tags while
	 * title keeps its accents, so accented input can match titles but not tags.
	 */
	public synchronized List<SchneiderReference> getAllTagsReferences(String tagASCII) {
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}
		String COMMA_SEP = ",";
		String SQL_SELECT_ALL_TAGS_REFERENCES = "SELECT " + "id"
				+ COMMA_SEP + "title" + COMMA_SEP + "description" + COMMA_SEP
				+ "json_url" + COMMA_SEP + "big_image_url" + COMMA_SEP
				+ "small_image_url" + COMMA_SEP + "slot" + COMMA_SEP + "stock"
				+ COMMA_SEP + "gallery" + COMMA_SEP + "video_url" + COMMA_SEP
				+ "price" + COMMA_SEP + "features" + COMMA_SEP + "pros"
				+ COMMA_SEP + "instalation_url" + COMMA_SEP + "schneider_url"
				+ COMMA_SEP + "pdf_url" + COMMA_SEP + "aditional" + COMMA_SEP
				+ "favorite" + COMMA_SEP + "tags" + COMMA_SEP + "certifications"
				+ COMMA_SEP + "pdfs_names" + COMMA_SEP + "pdfs_urls"
				+ COMMA_SEP + "price_type" + " FROM " + "reference"
				+ " WHERE " + "tags_search" + " LIKE ? OR " + "title" + " LIKE ?";
		// the search text is bound as an argument instead of being concatenated into the SQL
		String likePattern = "%" + tagASCII + "%";
		Cursor cursor = null;
		List<SchneiderReference> references = new ArrayList<SchneiderReference>();
		try {
			cursor = this.database.rawQuery(SQL_SELECT_ALL_TAGS_REFERENCES,
					new String[] { likePattern, likePattern });
			if (cursor.moveToFirst()) {
				do {
					SchneiderReference reference = new SchneiderReference();
					reference.id = cursor.getString(0);
					reference.tittle = cursor.getString(1);
					reference.description = cursor.getString(2);
					reference.jsonURL = cursor.getString(3);
					reference.bigImage = cursor.getString(4);
					reference.smallImage = cursor.getString(5);
					reference.slot = cursor.getString(6);
					reference.stock = cursor.getString(7);

					String sgallery = cursor.getString(8);
					if (sgallery != null && !TextUtils.isEmpty(sgallery)) {
						List<String> mPhotos = new ArrayList<String>();
						String[] photos = sgallery.split(",");
						for (int i = 0; i < photos.length; i++) {
							mPhotos.add(photos[i]);
						}
						reference.gallery = mPhotos;
					}
					reference.videoURL = cursor.getString(9);
					reference.price = cursor.getString(10);
					reference.features = cursor.getString(11);
					reference.pros = cursor.getString(12);
					reference.instalation = cursor.getString(13);
					reference.schneiderURL = cursor.getString(14);
					reference.pdfURL = cursor.getString(15);
					reference.aditional = cursor.getString(16);
					reference.favorite = cursor.getInt(17);
					String stags = cursor.getString(18);
					if (stags != null && !TextUtils.isEmpty(stags)) {
						List<SchneiderTermGeneric> tTags = new ArrayList<SchneiderTermGeneric>();
						String[] sstags = stags.split(",");
						for (int i = 0; i < sstags.length; i++) {
							SchneiderTermGeneric term = new SchneiderTermGeneric();
							term.name = sstags[i];
							tTags.add(term);
						}
						reference.tags = tTags;
					}

					String scertifications = cursor.getString(19);
					if (scertifications != null && !TextUtils.isEmpty(scertifications)) {
						List<SchneiderTermGeneric> tCertifications = new ArrayList<SchneiderTermGeneric>();
						String[] sscertifications = scertifications.split(",");
						for (int i = 0; i < sscertifications.length; i++) {
							SchneiderTermGeneric term = new SchneiderTermGeneric();
							term.name = sscertifications[i];
							tCertifications.add(term);
						}
						reference.certifications = tCertifications;
					}
					String sPdfsNames = cursor.getString(20);
					String sPdfsURLs = cursor.getString(21);
					// Same pdf pairing as in getAllReferencesFromDB; unequal name and link counts
					// give an empty list.
					if (sPdfsNames != null && !TextUtils.isEmpty(sPdfsNames)
							&& sPdfsURLs != null && !TextUtils.isEmpty(sPdfsURLs)) {
						List<SchneiderPDF> pdfs = new ArrayList<SchneiderPDF>();
						String[] spdfs = sPdfsNames.split("\\{");
						String[] snames = sPdfsNames.split("\\}");
						String[] surls = sPdfsURLs.split(",");
						if (snames.length == surls.length) {
							for (int i = 0; i < snames.length; i++) {
								SchneiderPDF pdf = new SchneiderPDF();
								pdf.name = snames[i].replace("{", "");
								pdf.link = surls[i];
								pdfs.add(pdf);
							}
						}
						reference.pdfs = pdfs;
					}
					// segments is not in this SELECT, so price_type sits at index 22 and results
					// from this search leave segments unset.
					reference.priceType = cursor.getString(22);

					references.add(reference);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return references;
	}
	
	/**
	 * Walks from reference to subcategory to category to chapter through three nested subqueries.
	 * If several chapters match, the loop keeps the last row; the result is null when none match.
	 * ref must be non-null.
	 */
	public synchronized SchneiderChapter getChapterReference(SchneiderReference ref) {
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}
		String[] args = new String[] { ref.id };

		Cursor cursor = this.database
				.rawQuery(
						"SELECT id,name,color FROM chapter "
						+ "WHERE id IN(SELECT id_chapter FROM chapter_category WHERE id_category IN " +
						"(SELECT id_category FROM category_subcategory WHERE id_subcategory " +
						"IN (SELECT id_subcategory FROM subcategory_reference WHERE id_reference = ?) ) )",
								args);
		SchneiderChapter chapter=null;
		try {
			if (cursor.moveToFirst()) {
				do {
					chapter= new SchneiderChapter();
					chapter.id = cursor.getString(0);
					chapter.tittle = cursor.getString(1);
					chapter.color = cursor.getString(2);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return chapter;
	}
	
	/**
	 * Returns null when no row has the id. writeReferenceToDB uses this to choose between update
	 * and insert.
	 */
	public synchronized SchneiderReference getReferenceById(String id) {
		if (this.database == null && this.mContext != null) {
			this.openDB(this.mContext);
		}
		String[] args= new String[] { id};
		Cursor cursor = this.database.rawQuery("SELECT id,title,description,json_url," +
				"big_image_url,small_image_url,slot,stock,gallery,video_url,price," +
				"features,pros,instalation_url,schneider_url,pdf_url,aditional,favorite," +
				"tags,certifications,pdfs_names,pdfs_urls,segments,price_type " +
				"FROM reference WHERE id= ?",args);
		SchneiderReference mReference=null;
		try{
			if(cursor.moveToFirst()){
				do{
					mReference=new SchneiderReference();
					mReference.id = cursor.getString(0);
					mReference.tittle = cursor.getString(1);
					mReference.description = cursor.getString(2);
					mReference.jsonURL = cursor.getString(3);
					mReference.bigImage = cursor.getString(4);
					mReference.smallImage = cursor.getString(5);
					mReference.slot = cursor.getString(6);
					mReference.stock = cursor.getString(7);
					String sgallery=cursor.getString(8);
					if(sgallery!=null && !TextUtils.isEmpty(sgallery)){
						List<String> mPhotos=new ArrayList<String>();
						String[] photos=sgallery.split(",");
						for(int i=0;i<photos.length;i++){
							mPhotos.add(photos[i]);
						}
						mReference.gallery = mPhotos;
					}
					mReference.videoURL = cursor.getString(9);
					mReference.price = cursor.getString(10);
					mReference.features = cursor.getString(11);
					mReference.pros = cursor.getString(12);
					mReference.instalation = cursor.getString(13);
					mReference.schneiderURL = cursor.getString(14);
					mReference.pdfURL = cursor.getString(15);
					mReference.aditional = cursor.getString(16);
					mReference.favorite = cursor.getInt(17);
					
					String stags=cursor.getString(18);
					if(stags!=null && !TextUtils.isEmpty(stags)){
						List<SchneiderTermGeneric> tTags=new ArrayList<SchneiderTermGeneric>();
						String[] sstags=stags.split(",");
						for(int i=0;i<sstags.length;i++){
							SchneiderTermGeneric term=new SchneiderTermGeneric();
							term.name = sstags[i];
							tTags.add(term);
						}
						mReference.tags = tTags;
					}
					
					String scertifications=cursor.getString(19);
					if(scertifications!=null && !TextUtils.isEmpty(scertifications)){
						List<SchneiderTermGeneric> tCertifications=new ArrayList<SchneiderTermGeneric>();
						String[] sscertifications=scertifications.split(",");
						for(int i=0;i<sscertifications.length;i++){
							SchneiderTermGeneric term=new SchneiderTermGeneric();
							term.name = sscertifications[i];
							tCertifications.add(term);
						}
						mReference.certifications = tCertifications;
					}
					
					String sPdfsNames=cursor.getString(20);
					String sPdfsURLs=cursor.getString(21);
					
					if(sPdfsNames!=null && !TextUtils.isEmpty(sPdfsNames) && sPdfsURLs!=null && !TextUtils.isEmpty(sPdfsURLs)){
						List<SchneiderPDF> pdfs=new ArrayList<SchneiderPDF>();
						String[] spdfs=sPdfsNames.split("\\{");
						String[] snames=sPdfsNames.split("\\}");
						String[] surls=sPdfsURLs.split(",");
						if(snames.length==surls.length){
							for(int i=0;i<snames.length;i++){
								SchneiderPDF pdf= new SchneiderPDF();
								pdf.name = snames[i].replace("{", "");
								pdf.link = surls[i];
								pdfs.add(pdf);
							}	
						}
						mReference.pdfs = pdfs;
					}
					String sSegments=cursor.getString(22);
					if(sSegments!=null && !TextUtils.isEmpty(sSegments)){
						List<SchneiderTermGeneric> tSegments=new ArrayList<SchneiderTermGeneric>();
						String[] ssegments=sSegments.split(",");
						for(int i=0;i<ssegments.length;i++){
							SchneiderTermGeneric term=new SchneiderTermGeneric();
							term.name = ssegments[i];
							tSegments.add(term);
						}
						mReference.segments = tSegments;
					}
					
					mReference.priceType = cursor.getString(23);
				}while(cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		return mReference;
	}
	
	/**
	 * writeReferenceToDB and writeReferencesToDB use the result only to check that the subcategory
	 * exists before writing references. Returns null when no row has the id.
	 */
	private SchneiderSubcategory getSubcategoryById(String id) {
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		String[] args= new String[] { id};
		Cursor cursor = this.database.rawQuery("SELECT id,name,slug,num_children FROM subcategory WHERE id= ?",args);
		SchneiderSubcategory subcategory=null;
		try{
			if(cursor.moveToFirst()){
				do{
					subcategory= new SchneiderSubcategory();
					subcategory.id = cursor.getString(0);
					subcategory.slug = cursor.getString(1);
					subcategory.name = cursor.getString(2);
					subcategory.numChildren = cursor.getInt(3);
				}while(cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		return subcategory;
	}
	
	/**
	 * Empties reference and subcategory_reference completely, each only if the table exists.
	 */
	private void deleteReferenceInfo(SchneiderReference reference,SchneiderSubcategory subcategory) {
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		if(this.existTable(new String[]{"reference"})){
			this.database.execSQL("delete from reference");
		}
		if(this.existTable(new String[]{"subcategory_reference"})){
			this.database.execSQL("delete from subcategory_reference");
		}
	}
	
	/**
	 * Used by writeCitiestoDB to clear the table before inserting. It does nothing when the city
	 * table does not exist.
	 */
	private void deleteCitiesInfo(){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		if(this.existTable(new String[]{"city"})){
			this.database.execSQL("delete from city");
		}
	}
	
	/**
	 * Used by writeChannelstoDB to clear the table before inserting. It does nothing when the
	 * channel table does not exist.
	 */
	private void deleteChannelsInfo(){
		if(this.database==null && this.mContext!=null){
			this.openDB(this.mContext);
		}
		if(this.existTable(new String[]{"channel"})){
			this.database.execSQL("delete from channel");
		}
	}
	
	
}
