/*
 * Defines the name of every SQLite table and column in the app's local catalogue database, with
 * one nested holder class per table. SchneiderDBHelper builds its CREATE, DROP, SELECT and DELETE
 * strings from these constants, so both sides always use the same spelling. Each holder implements
 * BaseColumns, which adds the _ID constant "_id". The helper uses "_id" as the integer primary
 * key, while each entity's own text "id" column is a separate key that the link tables point to.
 * Several tables reuse the names "id", "name" and "slug", and the helper's queries link tables
 * through IN subqueries rather than joins.
 */
package com.zalvolio.schneider.db;

import android.provider.BaseColumns;

/**
 * The outer class has no members of its own besides the nested table classes. Each of those is
 * abstract and holds only string constants, so it works purely as a namespace.
 */
public class SchneiderDBContract {

    /* Chapter Table Contract */
    public static abstract class ChapterTable implements BaseColumns {
        /**
         * Chapter is the top of the hierarchy. chapter_category links a chapter's text id to
         * category ids, and cascades when a chapter is deleted while foreign keys are on.
         */
        public static final String TABLE_NAME = "chapter";
        //id
        public static final String COLUMN_NAME_CHAPTER_ID = "id";
        //Name
        public static final String COLUMN_NAME_NAME = "name";
        //Color
        public static final String COLUMN_NAME_COLOR = "color";
    }

    /* Category Table Contract */
    public static abstract class CategoryTable implements BaseColumns {
        /**
         * The helper creates num_children as INTEGER and the other columns here as TEXT. The "id"
         * value is what chapter_category and category_subcategory reference.
         */
        public static final String TABLE_NAME = "category";
        //id
        public static final String COLUMN_NAME_CATEGORY_ID = "id";
        //Name
        public static final String COLUMN_NAME_NAME = "name";
        //Slug
        public static final String COLUMN_NAME_SLUG = "slug";
        //Number of children
        public static final String COLUMN_NAME_NUM_CHILDREN = "num_children";
    }

    /*SubCategory Table Contract */
    public static abstract class SubcategoryTable implements BaseColumns {
        /**
         * Same four columns as category. The "id" value is the parent key for both
         * category_subcategory and subcategory_reference.
         */
        public static final String TABLE_NAME = "subcategory";
        //id
        public static final String COLUMN_NAME_SUBCATEGORY_ID = "id";
        //Name
        public static final String COLUMN_NAME_NAME = "name";
        //Slug
        public static final String COLUMN_NAME_SLUG = "slug";
        //Number of children
        public static final String COLUMN_NAME_NUM_CHILDREN = "num_children";

    }

    /* Segment Table Contract */
    public static abstract class SegmentTable implements BaseColumns {
        /**
         * Segments connect to references only through reference_segment.id_segment, which points
         * at this "id" column.
         */
        public static final String TABLE_NAME = "segment";
        //id
        public static final String COLUMN_NAME_SEGMENT_ID = "id";
        //Name
        public static final String COLUMN_NAME_NAME = "name";
        //SLUG
        public static final String COLUMN_NAME_SLUG = "slug";
    }

    /* Reference Table Contract */
    public static abstract class ReferenceTable implements BaseColumns {
        /**
         * The helper creates all of these columns as TEXT except favorite, an INTEGER NOT NULL
         * DEFAULT 0 that the favourite queries compare with 1. tags_search is created but left out
         * of every SELECT column list in the helper. Spellings such as "instalation_url" and
         * "aditional" are the real column names and must match any existing database file.
         */
        public static final String TABLE_NAME = "reference";
        //id
        public static final String COLUMN_NAME_REFERENCE_ID = "id";
        //Title
        public static final String COLUMN_NAME_TITLE = "title";
        //Description
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        //URL json info
        public static final String COLUMN_NAME_JSON_URL = "json_url";
        //Big image URL
        public static final String COLUMN_NAME_BIG_IMAGE_URL = "big_image_url";
        //small image URL
        public static final String COLUMN_NAME_SMALL_IMAGE_URL = "small_image_url";
        //Slot
        public static final String COLUMN_NAME_SLOT = "slot";
        //Stock
        public static final String COLUMN_NAME_STOCK = "stock";
        //Gallery
        public static final String COLUMN_NAME_GALLERY = "gallery";
        //video_url
        public static final String COLUMN_NAME_VIDEO_URL = "video_url";
        //price
        public static final String COLUMN_NAME_PRICE = "price";
        //price type
        public static final String COLUMN_NAME_PRICE_TYPE = "price_type";
        //features
        public static final String COLUMN_NAME_FEATURES = "features";
        //pros
        public static final String COLUMN_NAME_PROS = "pros";
        //instalation_url
        public static final String COLUMN_NAME_INSTALATION_URL = "instalation_url";
        //schneider_url
        public static final String COLUMN_NAME_SCHNEIDER_URL = "schneider_url";
        //pdf_url
        public static final String COLUMN_NAME_PDF_URL = "pdf_url";
        //aditional
        public static final String COLUMN_NAME_ADITIONAL = "aditional";
        //favorite
        public static final String COLUMN_NAME_FAVORITE = "favorite";
        //tags
        public static final String COLUMN_NAME_TAGS = "tags";
        //certifications
        public static final String COLUMN_NAME_CERTIFICATIONS = "certifications";
        //tags search
        public static final String COLUMN_NAME_TAGS_SEARCH = "tags_search";
        //names pdfs
        public static final String COLUMN_NAME_PDFS_NAMES = "pdfs_names";
        //urls pdfs
        public static final String COLUMN_NAME_PDFS_URLS = "pdfs_urls";
        //segments
        public static final String COLUMN_NAME_SEGMENTS = "segments";
    }

    /* Channel Table Contract */
    public static abstract class ChannelTable implements BaseColumns {
        /**
         * COLUMN_NAME_LINK maps to a column literally named "url". Latitude and longitude are
         * created as TEXT, so numeric use needs parsing. The channel-by-city query filters on this
         * table's text "city" column, not on the city table.
         */
        public static final String TABLE_NAME = "channel";
        //id
        public static final String COLUMN_NAME_CHANNEL_ID = "id";
        //Name
        public static final String COLUMN_NAME_NAME = "name";
        //latitude
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        //longitude
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        //street_address
        public static final String COLUMN_NAME_STREET_ADDRESS = "street_address";
        //city
        public static final String COLUMN_NAME_CITY = "city";
        //country
        public static final String COLUMN_NAME_COUNTRY = "country";
        //email
        public static final String COLUMN_NAME_EMAIL = "email";
        //url
        public static final String COLUMN_NAME_LINK = "url";
        //types
        public static final String COLUMN_NAME_TYPES = "types";
        //image
        public static final String COLUMN_NAME_IMAGE = "image";
        //description
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        //phone
        public static final String COLUMN_NAME_PHONE = "phone";

    }

    /* City Table Contract */
    public static abstract class CityTable implements BaseColumns {
        /**
         * Only an id and a name. No column in channel references this table.
         */
        public static final String TABLE_NAME = "city";
        //id
        public static final String COLUMN_NAME_CITY_ID = "id";
        //Name
        public static final String COLUMN_NAME_NAME = "name";

    }

    /* Chapter-Category Table Contract */
    public static abstract class ChapterCategoryTable implements BaseColumns {
        /**
         * Both columns are NOT NULL foreign keys with ON DELETE CASCADE in the helper. The pair is
         * unique with ON CONFLICT REPLACE, so linking the same chapter and category twice leaves
         * one row.
         */
        public static final String TABLE_NAME = "chapter_category";
        //id chapter (FK)
        public static final String COLUMN_NAME_CHAPTER_ID = "id_chapter";
        //id category (FK)
        public static final String COLUMN_NAME_CATEGORY_ID = "id_category";

    }

    /* Category-Subcategory Table Contract */
    public static abstract class CategorySubcategoryTable implements BaseColumns {
        /**
         * Same rules as chapter_category: cascading foreign keys to category.id and
         * subcategory.id, and a unique pair that is replaced on conflict.
         */
        public static final String TABLE_NAME = "category_subcategory";
        //id category (FK)
        public static final String COLUMN_NAME_CATEGORY_ID = "id_category";
        //id subcategory (FK)
        public static final String COLUMN_NAME_SUBCATEGORY_ID = "id_subcategory";

    }

    /**
     * Links subcategory ids to reference ids. Deleting either parent removes its link rows while
     * foreign keys are enabled, and a reference may sit under several subcategories.
     */
    public static abstract class SubcategoryReferenceTable implements BaseColumns {
        //Subcategory-Reference
        public static final String TABLE_NAME = "subcategory_reference";
        //id subcategory (FK)
        public static final String COLUMN_NAME_SUBCATEGORY_ID = "id_subcategory";
        //id reference (FK)
        public static final String COLUMN_NAME_REFERENCE_ID = "id_reference";

    }

    /* Temporary SubCategory-Reference Table Contract */
    public static abstract class SubcategoryReferenceTableTMP implements BaseColumns {
        //Subcategory-Reference
        public static final String TABLE_NAME = "subcategory_reference_TMP";
        //id subcategory (FK)
        public static final String COLUMN_NAME_SUBCATEGORY_ID = "id_subcategory";
        //id reference (FK)
        public static final String COLUMN_NAME_REFERENCE_ID = "id_reference";

    }

    /* Reference-Segment Table Contract */
    public static abstract class ReferenceSegmentTable implements BaseColumns {
        /**
         * Unlike the other link tables, the constants here use the ID_SEGMENT / ID_REFERENCE word
         * order. The helper declares no ON DELETE action on these foreign keys.
         */
        public static final String TABLE_NAME = "reference_segment";
        //id segment (FK)
        public static final String COLUMN_NAME_ID_SEGMENT = "id_segment";
        //id reference (FK)
        public static final String COLUMN_NAME_ID_REFERENCE = "id_reference";

    }

    /* WS Request Track Table Contract */
    public static abstract class WSRequestTrackTable implements BaseColumns {
        /**
         * Holds one row per requested url, because url is UNIQUE ON CONFLICT REPLACE. last_request
         * is stored as TEXT and read back by url.
         */
        public static final String TABLE_NAME = "ws_request_track";
        //requested url
        public static final String COLUMN_NAME_URL = "url";
        //last request date
        public static final String COLUMN_NAME_LAST_REQUEST = "last_request";

    }

}
