/*
 * Builds and maintains the app's SQLite database from the names in SchneiderDBContract. Private
 * fragments such as TEXT_TYPE and COMMA_SEP are concatenated into the CREATE and DROP statements
 * used only here, and into public SELECT and DELETE strings with at most one "?" placeholder each.
 * SQLiteOpenHelper drives the lifecycle: onCreate builds the twelve tables, onUpgrade and
 * onDowngrade drop and rebuild them when the stored version differs from DATABASE_VERSION, and
 * onOpen enables foreign keys so the cascading links take effect. Hierarchy lookups chain IN
 * subqueries over link tables; for example, chapters of a reference go through
 * subcategory_reference, then category_subcategory, then chapter_category.
 */
package com.zalvolio.schneider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SchneiderDBHelper extends SQLiteOpenHelper {

    /**
     * Each type fragment starts with a space so it can be appended straight after a column name.
     * For example, "name" + TEXT_TYPE gives "name TEXT", and adding UNIQUE_TYPE gives "name TEXT
     * UNIQUE".
     */
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Used for every _id primary key, for num_children and for reference.favorite.
     */
    private static final String INTEGER_TYPE = " INTEGER";
    /**
     * Appears in none of the CREATE strings here; latitude and longitude in channel are TEXT.
     */
    private static final String REAL_TYPE = " REAL";
    private static final String UNIQUE_TYPE = " UNIQUE";
    /**
     * Used on the NOT NULL foreign key columns of the four link tables and on reference.favorite.
     * Inserting a link with a missing end therefore fails.
     */
    private static final String NOT_NULL_TYPE = " NOT NULL";
    /**
     * Has a space on both sides, so the table name that follows is separated. Concatenation
     * produces, for example, " REFERENCES chapter (id)".
     */
    private static final String REFERENCES_TYPE = " REFERENCES ";
    /**
     * With this clause a conflicting insert deletes the existing row and stores the new one
     * instead of aborting. It is used on the tracker's url column and on the composite UNIQUE
     * clauses of the link tables.
     */
    private static final String ON_CONFLICT_REPLACE_TYPE = " ON CONFLICT REPLACE";
    /**
     * No spaces are needed around the comma, since SQLite accepts "id,name" as well as "id, name".
     */
    private static final String COMMA_SEP = ",";
    /**
     * Appended to the foreign keys of chapter_category, category_subcategory and
     * subcategory_reference only; reference_segment does not get it.
     */
    private static final String ON_DELETE_CASCADE = " ON DELETE CASCADE";
    /**
     * Used only on reference.favorite. Rows inserted without a favorite value hold 0 and so do not
     * match the "=1" favourite queries.
     */
    private static final String DEFAULT_0 = " DEFAULT 0";

    //SELECT queries
    public static final String SQL_SELECT_ALL_CHAPTER_CATEGORY = "SELECT "
            + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CHAPTER_ID + COMMA_SEP
            + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CATEGORY_ID
            + " FROM " + SchneiderDBContract.ChapterCategoryTable.TABLE_NAME;

    /**
     * Returns the categories linked to one chapter. The single argument is a chapter id; the
     * subquery collects that chapter's category ids from chapter_category, and the outer query
     * picks those rows from category. Cursor columns are id, name, slug and num_children in that
     * order. A chapter with no links, or an unknown id, yields an empty cursor.
     */
    public static final String SQL_SELECT_CATEGORIES_CHAPTER = "SELECT "
            + SchneiderDBContract.CategoryTable.COLUMN_NAME_CATEGORY_ID + COMMA_SEP
            + SchneiderDBContract.CategoryTable.COLUMN_NAME_NAME + COMMA_SEP
            + SchneiderDBContract.CategoryTable.COLUMN_NAME_SLUG + COMMA_SEP
            + SchneiderDBContract.CategoryTable.COLUMN_NAME_NUM_CHILDREN
            + " FROM " + SchneiderDBContract.CategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.CategoryTable.COLUMN_NAME_CATEGORY_ID
            + " IN ( SELECT "
            + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CATEGORY_ID
            + " FROM " + SchneiderDBContract.ChapterCategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CHAPTER_ID
            + "= ?" + ")";

    /**
     * Returns the category ids of one chapter on their own. This string is embedded verbatim as
     * the subquery of SQL_SELECT_SUBCATEGORIES_CATEGORIES_CHAPTER, so that query's single "?" is
     * also a chapter id, and any edit here changes both queries.
     */
    public static final String SQL_SELECT_CATEGORIES_ID_CHAPTER = "SELECT "
            + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CATEGORY_ID
            + " FROM " + SchneiderDBContract.ChapterCategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CHAPTER_ID
            + " = ?";

    /**
     * Deletes one category by its text id. With foreign keys on (see onOpen), SQLite cascades the
     * delete into the chapter_category and category_subcategory rows naming it. The chapter and
     * subcategory rows themselves stay.
     */
    public static final String DELETE_CATEGORY_WHERE_ID = "DELETE"
            + " FROM " + SchneiderDBContract.CategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.CategoryTable.COLUMN_NAME_CATEGORY_ID
            + "= ?";

    //select subcategories by  category
    public static final String SQL_SELECT_SUBCATEGORIES_CATEGORY = "SELECT "
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_NAME + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SLUG + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_NUM_CHILDREN
            + " FROM " + SchneiderDBContract.SubcategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID
            + " IN ( SELECT "
            + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID
            + " FROM " + SchneiderDBContract.CategorySubcategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_CATEGORY_ID
            + "= ?" + ")";
    //select subcategories by chapter
    public static final String SQL_SELECT_SUBCATEGORIES_CATEGORIES_CHAPTER = "SELECT "
            + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_CATEGORY_ID + COMMA_SEP
            + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID
            + " FROM " + SchneiderDBContract.CategorySubcategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_CATEGORY_ID
            + " IN(" + SQL_SELECT_CATEGORIES_ID_CHAPTER + ")";
    //select references by subcategory
    public static final String SQL_SELECT_REFERENCES_SUBCATEGORY = "SELECT "
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TITLE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_DESCRIPTION + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_JSON_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_BIG_IMAGE_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SMALL_IMAGE_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SLOT + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_STOCK + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_GALLERY + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_VIDEO_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FEATURES + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PROS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_INSTALATION_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SCHNEIDER_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDF_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_ADITIONAL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FAVORITE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TAGS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_CERTIFICATIONS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_NAMES + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_URLS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SEGMENTS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE_TYPE
            + " FROM " + SchneiderDBContract.ReferenceTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID
            + " IN ( SELECT "
            + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_REFERENCE_ID
            + " FROM " + SchneiderDBContract.SubcategoryReferenceTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_SUBCATEGORY_ID
            + "= ?" + ")";
    //select reference by id
    public static final String SQL_SELECT_REFERENCE_BY_ID = "SELECT "
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TITLE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_DESCRIPTION + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_JSON_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_BIG_IMAGE_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SMALL_IMAGE_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SLOT + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_STOCK + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_GALLERY + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_VIDEO_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FEATURES + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PROS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_INSTALATION_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SCHNEIDER_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDF_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_ADITIONAL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FAVORITE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TAGS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_CERTIFICATIONS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_NAMES + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_URLS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SEGMENTS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE_TYPE
            + " FROM " + SchneiderDBContract.ReferenceTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID
            + "= ?";

    /**
     * Deletes one reference by text id, and subcategory_reference rows naming it cascade away.
     * reference_segment declares no ON DELETE action, so while foreign keys are on, SQLite rejects
     * this delete with a constraint error for a reference still listed there. Those link rows have
     * to be removed first.
     */
    public static final String DELETE_REFERENCE_WHERE_ID = "DELETE"
            + " FROM " + SchneiderDBContract.ReferenceTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID
            + "= ?";

    //select subcategory by id
    public static final String SQL_SELECT_SUBCATEGORY_BY_ID = "SELECT "
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_NAME + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SLUG + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_NUM_CHILDREN
            + " FROM " + SchneiderDBContract.SubcategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID
            + "= ?";

    /**
     * Deletes one subcategory. Its category_subcategory and subcategory_reference link rows
     * cascade, while the linked category and reference rows remain.
     */
    public static final String DELETE_SUBCATEGORY_WHERE_ID = "DELETE"
            + " FROM " + SchneiderDBContract.SubcategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID
            + "= ?";

    //select chapters by reference
    public static final String SQL_SELECT_CHAPTER_REFERENCE = "SELECT "
            + SchneiderDBContract.ChapterTable.COLUMN_NAME_CHAPTER_ID + COMMA_SEP
            + SchneiderDBContract.ChapterTable.COLUMN_NAME_NAME + COMMA_SEP
            + SchneiderDBContract.ChapterTable.COLUMN_NAME_COLOR
            + " FROM " + SchneiderDBContract.ChapterTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ChapterTable.COLUMN_NAME_CHAPTER_ID
            + " IN"
            + "(SELECT "
            + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CHAPTER_ID
            + " FROM " + SchneiderDBContract.ChapterCategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CATEGORY_ID
            + " IN "
            + "(SELECT "
            + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_CATEGORY_ID
            + " FROM " + SchneiderDBContract.CategorySubcategoryTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID
            + " IN "
            + "(SELECT "
            + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_SUBCATEGORY_ID
            + " FROM " + SchneiderDBContract.SubcategoryReferenceTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_REFERENCE_ID
            + " = ?" + ")" + " )" + " )";

    //GET REFERENCE IDS
    public static final String SQL_SELECT_REFERENCES_ID_SUBCATEGORY = "SELECT "
            + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_REFERENCE_ID
            + " FROM " + SchneiderDBContract.SubcategoryReferenceTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_SUBCATEGORY_ID
            + "= ?";

    /**
     * Returns the whole subcategory_reference table as (id_subcategory, id_reference) pairs and
     * takes no argument.
     */
    public static final String SQL_SELECT_ALL_SUBCATEGORY_REFERENCE = "SELECT "
            + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_SUBCATEGORY_ID + COMMA_SEP
            + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_REFERENCE_ID
            + " FROM " + SchneiderDBContract.SubcategoryReferenceTable.TABLE_NAME;

    //select all subcategories
    public static final String SQL_SELECT_ALL_SUBCATEGORIES = "SELECT "
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_NAME + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SLUG + COMMA_SEP
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_NUM_CHILDREN
            + " FROM " + SchneiderDBContract.SubcategoryTable.TABLE_NAME;

    /**
     * Returns only the text ids of all subcategories. There is no ORDER BY, so row order is
     * whatever SQLite returns.
     */
    public static final String SQL_SELECT_ALL_SUBCATEGORIES_IDS = "SELECT "
            + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID
            + " FROM " + SchneiderDBContract.SubcategoryTable.TABLE_NAME;

    /**
     * Returns every reference. It selects the same 24 columns in the same order as the
     * by-subcategory, by-id and favourite queries, so a cursor from any of them has the same
     * indexes: id at 0, price at 10, favorite at 17 and price_type at 23. tags_search is not
     * selected.
     */
    public static final String SQL_SELECT_ALL_REFERENCE = "SELECT "
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TITLE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_DESCRIPTION + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_JSON_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_BIG_IMAGE_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SMALL_IMAGE_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SLOT + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_STOCK + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_GALLERY + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_VIDEO_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FEATURES + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PROS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_INSTALATION_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SCHNEIDER_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDF_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_ADITIONAL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FAVORITE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TAGS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_CERTIFICATIONS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_NAMES + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_URLS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SEGMENTS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE_TYPE
            + " FROM " + SchneiderDBContract.ReferenceTable.TABLE_NAME;

    /**
     * Only rows storing exactly 1 in favorite match. References never marked keep the column
     * default of 0 and are excluded.
     */
    public static final String SQL_SELECT_ALL_FAVORITE_REFERENCES = "SELECT "
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TITLE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_DESCRIPTION + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_JSON_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_BIG_IMAGE_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SMALL_IMAGE_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SLOT + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_STOCK + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_GALLERY + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_VIDEO_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FEATURES + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PROS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_INSTALATION_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SCHNEIDER_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDF_URL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_ADITIONAL + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FAVORITE + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TAGS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_CERTIFICATIONS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_NAMES + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_URLS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SEGMENTS + COMMA_SEP
            + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE_TYPE
            + " FROM " + SchneiderDBContract.ReferenceTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FAVORITE
            + " =1";

    /**
     * Returns one row with one integer column. The count is 0 when no reference is marked, so the
     * cursor is never empty.
     */
    public static final String SQL_COUNT_FAVORITE_REFERENCES ="SELECT COUNT(*)"
            +" FROM "+SchneiderDBContract.ReferenceTable.TABLE_NAME
            +" WHERE "+ SchneiderDBContract.ReferenceTable.COLUMN_NAME_FAVORITE
            +" =1";

    //check if table Exists
    public static final String SQL_CHECK_TABLE_EXISTS = "SELECT count(*)"
            + " FROM sqlite_master WHERE type='table'"
            + " AND name= ?";

    //select channels of a city
    public static final String SQL_SELECT_CHANNELS_CITY = "SELECT "
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_CHANNEL_ID + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_NAME + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_CITY + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_COUNTRY + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_EMAIL + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_LATITUDE + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_LONGITUDE + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_STREET_ADDRESS + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_LINK + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_TYPES + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_IMAGE + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_DESCRIPTION + COMMA_SEP
            + SchneiderDBContract.ChannelTable.COLUMN_NAME_PHONE
            + " FROM " + SchneiderDBContract.ChannelTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.ChannelTable.COLUMN_NAME_CITY
            + "= ?";

    //GET DATE REQUEST SELECT QUERY
    public static final String SQL_SELECT_DATE_URL_WS = "SELECT "
            + SchneiderDBContract.WSRequestTrackTable.COLUMN_NAME_LAST_REQUEST
            + " FROM " + SchneiderDBContract.WSRequestTrackTable.TABLE_NAME
            + " WHERE " + SchneiderDBContract.WSRequestTrackTable.COLUMN_NAME_URL
            + "= ?";

    //DELETE QUERIES
    private static final String SQL_DELETE_CATEGORY =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.CategoryTable.TABLE_NAME;

    /**
     * Every DROP uses IF EXISTS, so onUpgrade does not fail on a file that lacks any of these
     * tables.
     */
    private static final String SQL_DELETE_CHAPTER_CATEGORY =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.ChapterCategoryTable.TABLE_NAME;

    private static final String SQL_DELETE_CATEGORY_SUBCATEGORY =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.CategorySubcategoryTable.TABLE_NAME;

    private static final String SQL_DELETE_SEGMENT =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.SegmentTable.TABLE_NAME;

    private static final String SQL_DELETE_CHAPTER =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.ChapterTable.TABLE_NAME;

    /**
     * Dropping reference_segment also removes its segment and reference links. The matching CREATE
     * does not run until onCreate is called at the end of onUpgrade.
     */
    private static final String SQL_DELETE_REFERENCE_SEGMENT =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.ReferenceSegmentTable.TABLE_NAME;

    private static final String SQL_DELETE_REFERENCE =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.ReferenceTable.TABLE_NAME;

    private static final String SQL_DELETE_SUBCATEGORY =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.SubcategoryTable.TABLE_NAME;

    private static final String SQL_DELETE_SUBCATEGORY_REFERENCE =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.SubcategoryReferenceTable.TABLE_NAME;

    private static final String SQL_DELETE_CHANNEL =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.ChannelTable.TABLE_NAME;

    private static final String SQL_DELETE_CITY =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.CityTable.TABLE_NAME;

    /**
     * Dropping the tracker clears every stored last_request along with the cached catalogue
     * tables.
     */
    private static final String SQL_DELETE_SERVER_TRACKER =
            "DROP TABLE IF EXISTS " + SchneiderDBContract.WSRequestTrackTable.TABLE_NAME;

    //CREATE QUERIES
    private static final String SQL_CREATE_SERVER_TRACKER =
            "CREATE TABLE " + SchneiderDBContract.WSRequestTrackTable.TABLE_NAME + " ("
                    + SchneiderDBContract.WSRequestTrackTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.WSRequestTrackTable.COLUMN_NAME_URL + TEXT_TYPE + UNIQUE_TYPE
                    + ON_CONFLICT_REPLACE_TYPE + COMMA_SEP
                    + SchneiderDBContract.WSRequestTrackTable.COLUMN_NAME_LAST_REQUEST + TEXT_TYPE
                    + " );";

    /**
     * Each entity table pairs an INTEGER PRIMARY KEY _id with a UNIQUE text id. SQLite makes _id
     * an alias of the rowid and fills it when omitted. The UNIQUE on id has no conflict clause, so
     * a plain insert of an id already present aborts with a constraint error unless the insert
     * call picks its own conflict algorithm.
     */
    private static final String SQL_CREATE_CHAPTER =
            "CREATE TABLE " + SchneiderDBContract.ChapterTable.TABLE_NAME + " ("
                    + SchneiderDBContract.ChapterTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.ChapterTable.COLUMN_NAME_CHAPTER_ID + TEXT_TYPE + UNIQUE_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChapterTable.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChapterTable.COLUMN_NAME_COLOR + TEXT_TYPE
                    + " );";

    /**
     * Category and subcategory share this shape. num_children is the only INTEGER data column;
     * everything else is TEXT.
     */
    private static final String SQL_CREATE_CATEGORY =
            "CREATE TABLE " + SchneiderDBContract.CategoryTable.TABLE_NAME + " ("
                    + SchneiderDBContract.CategoryTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.CategoryTable.COLUMN_NAME_CATEGORY_ID + TEXT_TYPE + UNIQUE_TYPE + COMMA_SEP
                    + SchneiderDBContract.CategoryTable.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.CategoryTable.COLUMN_NAME_SLUG + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.CategoryTable.COLUMN_NAME_NUM_CHILDREN + INTEGER_TYPE
                    + " );";

    private static final String SQL_CREATE_SUBCATEGORY =
            "CREATE TABLE " + SchneiderDBContract.SubcategoryTable.TABLE_NAME + " ("
                    + SchneiderDBContract.SubcategoryTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID + TEXT_TYPE + UNIQUE_TYPE + COMMA_SEP
                    + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SLUG + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_NUM_CHILDREN + INTEGER_TYPE
                    + " );";

    /**
     * Every field is stored as TEXT, including price, stock and list-like fields such as gallery,
     * tags, pdfs_names and pdfs_urls. Any structure inside those strings is handled outside SQL.
     * favorite is the one INTEGER data column, NOT NULL with default 0.
     */
    private static final String SQL_CREATE_REFERENCE =
            "CREATE TABLE " + SchneiderDBContract.ReferenceTable.TABLE_NAME + " ("
                    + SchneiderDBContract.ReferenceTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID + TEXT_TYPE + UNIQUE_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_JSON_URL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_BIG_IMAGE_URL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SMALL_IMAGE_URL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SLOT + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_STOCK + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_GALLERY + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_VIDEO_URL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FEATURES + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PROS + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_INSTALATION_URL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SCHNEIDER_URL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDF_URL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_ADITIONAL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_FAVORITE + INTEGER_TYPE
                    + NOT_NULL_TYPE + DEFAULT_0 + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TAGS + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_CERTIFICATIONS + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_TAGS_SEARCH + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_NAMES + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PDFS_URLS + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_SEGMENTS + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ReferenceTable.COLUMN_NAME_PRICE_TYPE + TEXT_TYPE
                    + " );";

    /**
     * The segment's text id is the parent key for reference_segment.id_segment. Because that link
     * has no cascade, a segment still linked to a reference cannot be deleted while foreign keys
     * are on.
     */
    private static final String SQL_CREATE_SEGMENT =
            "CREATE TABLE " + SchneiderDBContract.SegmentTable.TABLE_NAME + " ("
                    + SchneiderDBContract.SegmentTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.SegmentTable.COLUMN_NAME_SEGMENT_ID + TEXT_TYPE + UNIQUE_TYPE + COMMA_SEP
                    + SchneiderDBContract.SegmentTable.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.SegmentTable.COLUMN_NAME_SLUG + TEXT_TYPE
                    + " );";

    /**
     * Both ends are NOT NULL and reference the parents' UNIQUE text ids, which SQLite accepts as
     * parent keys. ON DELETE CASCADE removes a link when either parent is deleted. With foreign
     * keys on, inserting a link whose chapter or category id is absent fails, so parents must be
     * stored first. UNIQUE(id_chapter,id_category) ON CONFLICT REPLACE makes a repeated pair
     * replace the old row, with a new _id, rather than duplicate it.
     */
    private static final String SQL_CREATE_CHAPTER_CATEGORY =
            "CREATE TABLE " + SchneiderDBContract.ChapterCategoryTable.TABLE_NAME + " ("
                    + SchneiderDBContract.ChapterCategoryTable._ID + INTEGER_TYPE
                    + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CHAPTER_ID + TEXT_TYPE
                    + NOT_NULL_TYPE
                    + REFERENCES_TYPE
                    + SchneiderDBContract.ChapterTable.TABLE_NAME
                    + " (" + SchneiderDBContract.ChapterTable.COLUMN_NAME_CHAPTER_ID + ")"
                    + ON_DELETE_CASCADE + COMMA_SEP
                    + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CATEGORY_ID + TEXT_TYPE
                    + NOT_NULL_TYPE
                    + REFERENCES_TYPE
                    + SchneiderDBContract.CategoryTable.TABLE_NAME
                    + " (" + SchneiderDBContract.CategoryTable.COLUMN_NAME_CATEGORY_ID + ")"
                    + ON_DELETE_CASCADE + COMMA_SEP
                    + UNIQUE_TYPE + "("
                    + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CHAPTER_ID + COMMA_SEP
                    + SchneiderDBContract.ChapterCategoryTable.COLUMN_NAME_CATEGORY_ID + ")"
                    + ON_CONFLICT_REPLACE_TYPE
                    + " );";

    /**
     * Same structure for the category-to-subcategory link: cascading foreign keys on both ends and
     * replacement on duplicate pairs. For example, inserting ("c1","s1") twice leaves a single
     * row.
     */
    private static final String SQL_CREATE_CATEGORY_SUBCATEGORY =
            "CREATE TABLE " + SchneiderDBContract.CategorySubcategoryTable.TABLE_NAME + " ("
                    + SchneiderDBContract.CategorySubcategoryTable._ID + INTEGER_TYPE
                    + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_CATEGORY_ID + TEXT_TYPE
                    + NOT_NULL_TYPE
                    + REFERENCES_TYPE
                    + SchneiderDBContract.CategoryTable.TABLE_NAME
                    + " (" + SchneiderDBContract.CategoryTable.COLUMN_NAME_CATEGORY_ID + ")"
                    + ON_DELETE_CASCADE + COMMA_SEP
                    + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID + TEXT_TYPE
                    + NOT_NULL_TYPE
                    + REFERENCES_TYPE
                    + SchneiderDBContract.SubcategoryTable.TABLE_NAME
                    + " (" + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID + ")"
                    + ON_DELETE_CASCADE + COMMA_SEP
                    + UNIQUE_TYPE + "("
                    + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_CATEGORY_ID + COMMA_SEP
                    + SchneiderDBContract.CategorySubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID + ")"
                    + ON_CONFLICT_REPLACE_TYPE
                    + " );";

    /**
     * Only the pair is unique, so one reference can be listed under several subcategories and vice
     * versa. Deleting either a subcategory or a reference cascades here.
     */
    private static final String SQL_CREATE_SUBCATEGORY_REFERENCE =
            "CREATE TABLE " + SchneiderDBContract.SubcategoryReferenceTable.TABLE_NAME + " ("
                    + SchneiderDBContract.SubcategoryReferenceTable._ID + INTEGER_TYPE
                    + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_SUBCATEGORY_ID + TEXT_TYPE
                    + NOT_NULL_TYPE
                    + REFERENCES_TYPE
                    + SchneiderDBContract.SubcategoryTable.TABLE_NAME
                    + " (" + SchneiderDBContract.SubcategoryTable.COLUMN_NAME_SUBCATEGORY_ID + ")"
                    + ON_DELETE_CASCADE + COMMA_SEP
                    + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_REFERENCE_ID + TEXT_TYPE
                    + NOT_NULL_TYPE
                    + REFERENCES_TYPE
                    + SchneiderDBContract.ReferenceTable.TABLE_NAME
                    + " (" + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID + ")"
                    + ON_DELETE_CASCADE + COMMA_SEP
                    + UNIQUE_TYPE + "("
                    + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_SUBCATEGORY_ID + COMMA_SEP
                    + SchneiderDBContract.SubcategoryReferenceTable.COLUMN_NAME_REFERENCE_ID + ")"
                    + ON_CONFLICT_REPLACE_TYPE
                    + " );";

    /**
     * Unlike the other three link tables, neither foreign key here has ON DELETE CASCADE, so
     * SQLite's default of no action applies to parent deletes. A repeated segment/reference pair
     * is still replaced on conflict.
     */
    private static final String SQL_CREATE_REFERENCE_SEGMENT =
            "CREATE TABLE " + SchneiderDBContract.ReferenceSegmentTable.TABLE_NAME + " ("
                    + SchneiderDBContract.ReferenceSegmentTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.ReferenceSegmentTable.COLUMN_NAME_ID_SEGMENT + TEXT_TYPE
                    + NOT_NULL_TYPE
                    + REFERENCES_TYPE
                    + SchneiderDBContract.SegmentTable.TABLE_NAME
                    + " (" + SchneiderDBContract.SegmentTable.COLUMN_NAME_SEGMENT_ID + ")" + COMMA_SEP
                    + SchneiderDBContract.ReferenceSegmentTable.COLUMN_NAME_ID_REFERENCE + TEXT_TYPE
                    + NOT_NULL_TYPE
                    + REFERENCES_TYPE
                    + SchneiderDBContract.ReferenceTable.TABLE_NAME
                    + " (" + SchneiderDBContract.ReferenceTable.COLUMN_NAME_REFERENCE_ID + ")"
                    + COMMA_SEP
                    + UNIQUE_TYPE + "("
                    + SchneiderDBContract.ReferenceSegmentTable.COLUMN_NAME_ID_SEGMENT + COMMA_SEP
                    + SchneiderDBContract.ReferenceSegmentTable.COLUMN_NAME_ID_REFERENCE
                    + ")" + ON_CONFLICT_REPLACE_TYPE
                    + " );";

    /**
     * All data columns are TEXT, including latitude, longitude and the text city that
     * SQL_SELECT_CHANNELS_CITY matches exactly. The channel id is UNIQUE without a conflict
     * clause, like the other entity tables.
     */
    private static final String SQL_CREATE_CHANNEL =
            "CREATE TABLE " + SchneiderDBContract.ChannelTable.TABLE_NAME + " ("
                    + SchneiderDBContract.ChannelTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_CHANNEL_ID + TEXT_TYPE + UNIQUE_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_LATITUDE + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_LONGITUDE + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_STREET_ADDRESS + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_CITY + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_COUNTRY + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_LINK + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_TYPES + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_IMAGE + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP
                    + SchneiderDBContract.ChannelTable.COLUMN_NAME_PHONE + TEXT_TYPE
                    + " );";

    /**
     * Holds only a unique text id and a name. The channel table has no foreign key pointing here.
     */
    private static final String SQL_CREATE_CITY =
            "CREATE TABLE " + SchneiderDBContract.CityTable.TABLE_NAME + " ("
                    + SchneiderDBContract.CityTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP
                    + SchneiderDBContract.CityTable.COLUMN_NAME_CITY_ID + TEXT_TYPE + UNIQUE_TYPE + COMMA_SEP
                    + SchneiderDBContract.CityTable.COLUMN_NAME_NAME + TEXT_TYPE
                    + " );";
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 3;
    /**
     * With a plain name like this, SQLiteOpenHelper keeps the file in the app's databases
     * directory. It compares the file's stored version with DATABASE_VERSION (3) to choose between
     * onCreate, onUpgrade and onDowngrade.
     */
    public static final String DATABASE_NAME = "Schneider.db";

    /**
     * Nothing is opened here. SQLiteOpenHelper creates or opens the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public SchneiderDBHelper(Context context) {
        // Passing null as the factory makes queries return SQLite's default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    public void onOpen(SQLiteDatabase db) {
        // Runs the base SQLiteOpenHelper onOpen first, then switches enforcement on for this
        // connection.
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Runs when the file has no schema yet, inside a transaction opened by SQLiteOpenHelper, so a
     * failure leaves no partial schema. Parent tables are created before the link tables that
     * reference them, followed by channel and city, which have no foreign keys.
     */
    public void onCreate(SQLiteDatabase db) {
        // A new date stored for a url already present replaces that row. SQL_SELECT_DATE_URL_WS
        // then returns at most one last_request per url, and no row for a url never recorded.
        db.execSQL(SQL_CREATE_SERVER_TRACKER);
        // Chapter, category, subcategory, reference and segment come next; their UNIQUE id columns
        // are the parent keys for the link tables.
        db.execSQL(SQL_CREATE_CHAPTER);
        db.execSQL(SQL_CREATE_CATEGORY);
        db.execSQL(SQL_CREATE_SUBCATEGORY);
        db.execSQL(SQL_CREATE_REFERENCE);
        db.execSQL(SQL_CREATE_SEGMENT);
        // The four link tables follow, each with a composite UNIQUE pair that replaces on
        // conflict.
        db.execSQL(SQL_CREATE_CHAPTER_CATEGORY);
        db.execSQL(SQL_CREATE_CATEGORY_SUBCATEGORY);
        db.execSQL(SQL_CREATE_SUBCATEGORY_REFERENCE);
        // The last link table, created without cascading deletes.
        db.execSQL(SQL_CREATE_REFERENCE_SEGMENT);
        // Channel and city are standalone lookup tables.
        db.execSQL(SQL_CREATE_CHANNEL);
        db.execSQL(SQL_CREATE_CITY);
    }

    /**
     * oldVersion and newVersion are ignored: any version change drops every table and rebuilds the
     * current schema. All cached catalogue data, request dates and favourite flags are lost. For
     * example, a file at version 2 opened with version 3 ends up with empty version-3 tables.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops each table built in onCreate, one statement per table, before rebuilding.
        db.execSQL(SQL_DELETE_SERVER_TRACKER);
        db.execSQL(SQL_DELETE_CHAPTER);
        db.execSQL(SQL_DELETE_CATEGORY);
        db.execSQL(SQL_DELETE_SUBCATEGORY);
        db.execSQL(SQL_DELETE_SEGMENT);
        db.execSQL(SQL_DELETE_REFERENCE);
        db.execSQL(SQL_DELETE_CHAPTER_CATEGORY);
        db.execSQL(SQL_DELETE_CATEGORY_SUBCATEGORY);
        db.execSQL(SQL_DELETE_SUBCATEGORY_REFERENCE);
        db.execSQL(SQL_DELETE_REFERENCE_SEGMENT);
        db.execSQL(SQL_DELETE_CHANNEL);
        db.execSQL(SQL_DELETE_CITY);
        // Rebuilding through onCreate means an upgraded file gets exactly the same schema as a
        // fresh install.
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. Delegating here means a file with a higher
     * stored version, say 4, is wiped and rebuilt at version 3 instead of failing to open.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Goes through the same drop-and-recreate path as an upgrade, so the same data loss
        // applies.
        onUpgrade(db, oldVersion, newVersion);
    }
}
