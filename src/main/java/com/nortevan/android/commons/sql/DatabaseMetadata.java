/*
 * Declares, table by table, a table name, column-name constants, INDEX constants for reading
 * columns from a Cursor by position, and a CREATE TABLE string concatenated from those same name
 * constants, so changing a column constant changes both the schema and any code that uses it. NAME
 * and VERSION are what NortevanOpenHelper passes to SQLiteOpenHelper. Every table is plain SQLite
 * with TEXT or INTEGER columns, no primary or foreign keys, and dates stored as TEXT.
 */
package com.nortevan.android.commons.sql;

/**
 * Table names, column names, cursor indexes and CREATE statements for the local SQLite database
 * opened by NortevanOpenHelper.
 */
public class DatabaseMetadata {

    /**
     * Database file name handed to SQLiteOpenHelper, which keeps the file in the app's databases
     * directory; a different name would make the app open a new, empty database.
     */
    public static final String NAME = "nortevan.db";
    /**
     * Compared against the version stored in the database file: a higher value makes
     * NortevanOpenHelper.onUpgrade drop and recreate its tables, erasing their rows, and a lower
     * value reaches SQLiteOpenHelper's default onDowngrade, which throws.
     */
    public static final int VERSION = 34;

    //Offers table data
    public static final String OFFERS_TABLE = "offers";
    /**
     * Uses the name _id, which Android's CursorAdapter looks up in any cursor it is given.
     */
    public static final String OFFERS_ID_COLUMN = "_id";
    /**
     * Each OFFERS_*_INDEX equals the column's position in OFFERS_CREATE counted from 0, so it
     * holds only for a cursor whose projection lists every column in that order, as SELECT * does.
     */
    public static final int OFFERS_ID_INDEX = 0;
    /**
     * Stored as INTEGER, unlike the issuedOffers price column, which is TEXT.
     */
    public static final String OFFERS_PRICE_COLUMN = "price";
    public static final int OFFERS_PRICE_INDEX = 1;
    public static final String OFFERS_TITLE_COLUMN = "title";
    public static final int OFFERS_TITLE_INDEX = 2;
    /**
     * commerce is the fourth column in OFFERS_CREATE and commerceName the fifth, so their indexes
     * are 3 and 4 even though the two index constants are declared in the other order.
     */
    public static final String OFFERS_COMMERCE_COLUMN = "commerce";
    public static final String OFFERS_COMMERCE_NAME_COLUMN = "commerceName";
    public static final int OFFERS_COMMERCE_NAME_INDEX = 4;
    public static final int OFFERS_COMMERCE_INDEX = 3;
    /**
     * Structured values such as geo, photos and tags are declared TEXT in every table here that
     * has them.
     */
    public static final String OFFERS_GEO_COLUMN = "geo";
    public static final int OFFERS_GEO_INDEX = 5;
    /**
     * Validity start and end dates sit in TEXT columns, since SQLite has no separate date storage
     * class; their string format is set by the code that writes the rows.
     */
    public static final String OFFERS_VALIDITY_IN_COLUMN = "startDate";
    public static final int OFFERS_VALIDITY_IN_INDEX = 6;
    public static final String OFFERS_VALIDITY_OUT_COLUMN = "endDate";
    public static final int OFFERS_VALIDITY_OUT_INDEX = 7;
    public static final String OFFERS_DESCRIPTION_COLUMN = "description";
    public static final int OFFERS_DESCRIPTION_INDEX = 8;
    public static final String OFFERS_CONDITIONS_COLUMN = "conditions";
    public static final int OFFERS_CONDITIONS_INDEX = 9;
    /**
     * online and redirectToWeb are declared TEXT; under SQLite's TEXT affinity a number written
     * here is stored as text.
     */
    public static final String OFFERS_ONLINE_COLUMN = "online";
    public static final int OFFERS_ONLINE_INDEX = 10;
    public static final String OFFERS_REDIRECT_TO_WEB_COLUMN = "redirectToWeb";
    public static final int OFFERS_REDIRECT_TO_WEB_INDEX = 11;
    public static final String OFFERS_CURRENCY_COLUMN = "currency";
    public static final int OFFERS_CURRENCY_INDEX = 12;
    public static final String OFFERS_URL_COLUMN = "url";
    public static final int OFFERS_URL_INDEX = 13;
    public static final String OFFERS_PHOTOS_COLUMN = "photos";
    public static final int OFFERS_PHOTOS_INDEX = 14;
    /**
     * The SQL column name is spelled formatedAddress; going through this constant keeps queries
     * matching the column that existing databases already have.
     */
    public static final String OFFERS_FORMATTED_ADDRESS_COLUMN = "formatedAddress";
    public static final int OFFERS_FORMATTED_ADDRESS_INDEX = 15;
    public static final String OFFERS_TAGS_COLUMN = "tags";
    public static final int OFFERS_TAGS_INDEX = 16;
    /**
     * Together with price, the only INTEGER column of the offers table; every other offers column
     * is TEXT.
     */
    public static final String OFFERS_REALPRICE_COLUMN = "realPrice";
    public static final int OFFERS_REALPRICE_INDEX = 17;
    public static final String OFFERS_SLUGIFIED_TITLE_COLUMN = "slugifiedTitle";
    public static final int OFFERS_SLUGIFIED_TITLE_INDEX = 18;
    /**
     * Builds 19 columns, indexes 0 to 18; only _id is NOT NULL, and with no PRIMARY KEY or UNIQUE
     * constraint the same _id can be inserted twice. A column added here also needs its own INDEX
     * constant and a VERSION increase, since onCreate does not run again for a database that
     * already exists.
     */
    public static final String OFFERS_CREATE = "CREATE TABLE "
            + OFFERS_TABLE + " ("
            + OFFERS_ID_COLUMN + " TEXT NOT NULL, "
            + OFFERS_PRICE_COLUMN + " INTEGER,"
            + OFFERS_TITLE_COLUMN + " TEXT,"
            + OFFERS_COMMERCE_COLUMN + " TEXT,"
            + OFFERS_COMMERCE_NAME_COLUMN + " TEXT,"
            + OFFERS_GEO_COLUMN + " TEXT,"
            + OFFERS_VALIDITY_IN_COLUMN + " TEXT,"
            + OFFERS_VALIDITY_OUT_COLUMN + " TEXT,"
            + OFFERS_DESCRIPTION_COLUMN + " TEXT,"
            + OFFERS_CONDITIONS_COLUMN + " TEXT,"
            + OFFERS_ONLINE_COLUMN + " TEXT,"
            + OFFERS_REDIRECT_TO_WEB_COLUMN + " TEXT,"
            + OFFERS_CURRENCY_COLUMN + " TEXT,"
            + OFFERS_URL_COLUMN + " TEXT,"
            + OFFERS_PHOTOS_COLUMN + " TEXT,"
            + OFFERS_FORMATTED_ADDRESS_COLUMN + " TEXT,"
            + OFFERS_TAGS_COLUMN + " TEXT,"
            + OFFERS_REALPRICE_COLUMN + " INTEGER,"
            + OFFERS_SLUGIFIED_TITLE_COLUMN + " TEXT"
            + ");";

    //Issued offers table data
    public static final String ISSUED_OFFERS_TABLE = "issuedOffers";
    /**
     * In this table _id is nullable TEXT, and offerId is the required NOT NULL column instead.
     */
    public static final String ISSUED_OFFERS_ID_COLUMN = "_id";
    public static final int ISSUED_OFFERS_ID_INDEX = 0;
    public static final String ISSUED_OFFERS_ITEM_ID_COLUMN = "offerId";
    public static final int ISSUED_OFFERS_ITEM_ID_INDEX = 1;
    /**
     * Price is TEXT here, so an integer taken from offers.price is stored as text in this table.
     */
    public static final String ISSUED_OFFERS_ITEM_PRICE_COLUMN = "price";
    public static final int ISSUED_OFFERS_ITEM_PRICE_INDEX = 2;
    public static final String ISSUED_OFFERS_ITEM_TITLE_COLUMN = "title";
    public static final int ISSUED_OFFERS_ITEM_TITLE_INDEX = 3;
    /**
     * Column "commerce"; the commerce name is column "commerceName",
     * ISSUED_OFFERS_COMMERCE_NAME_COLUMN at index 17.
     */
    public static final String ISSUED_OFFERS_ITEM_COMMERCE_COLUMN = "commerce";
    public static final int ISSUED_OFFERS_ITEM_COMMERCE_INDEX = 4;
    public static final String ISSUED_OFFERS_ITEM_GEO_COLUMN = "geo";
    public static final int ISSUED_OFFERS_ITEM_GEO_INDEX = 5;
    public static final String ISSUED_OFFERS_ITEM_VALIDITY_IN_COLUMN = "startDate";
    public static final int ISSUED_OFFERS_ITEM_VALIDITY_IN_INDEX = 6;
    public static final String ISSUED_OFFERS_ITEM_VALIDITY_OUT_COLUMN = "endDate";
    public static final int ISSUED_OFFERS_ITEM_VALIDITY_OUT_INDEX = 7;
    public static final String ISSUED_OFFERS_ITEM_DESCRIPTION_COLUMN = "description";
    public static final int ISSUED_OFFERS_ITEM_DESCRIPTION_INDEX = 8;
    /**
     * Singular photo column at index 9, separate from the photos column that offers has at index
     * 14.
     */
    public static final String ISSUED_OFFERS_ITEM_PHOTO_COLUMN = "photo";
    public static final int ISSUED_OFFERS_ITEM_PHOTO_INDEX = 9;
    /**
     * issuedAt is TEXT like the other dates; status, at index 11, is the only INTEGER column of
     * this table.
     */
    public static final String ISSUED_OFFERS_ISSUED_AT_COLUMN = "issuedAt";
    public static final int ISSUED_OFFERS_ISSUED_AT_INDEX = 10;
    public static final String ISSUED_OFFERS_STATUS_COLUMN = "status";
    public static final int ISSUED_OFFERS_STATUS_INDEX = 11;
    /**
     * token and secret are plain TEXT columns with no constraint, so either may be null.
     */
    public static final String ISSUED_OFFERS_TOKEN_COLUMN = "token";
    public static final int ISSUED_OFFERS_TOKEN_INDEX = 12;
    public static final String ISSUED_OFFERS_SECRET_COLUMN = "secret";
    public static final int ISSUED_OFFERS_SECRET_INDEX = 13;
    public static final String ISSUED_OFFERS_ITEM_CONDITIONS_COLUMN = "conditions";
    public static final int ISSUED_OFFERS_ITEM_CONDITIONS_INDEX = 14;
    public static final String ISSUED_OFFERS_ITEM_TAGS_COLUMN = "tags";
    public static final int ISSUED_OFFERS_ITEM_TAGS_INDEX = 15;
    public static final String ISSUED_OFFERS_ITEM_CURRENCY_COLUMN = "currency";
    public static final int ISSUED_OFFERS_ITEM_CURRENCY_INDEX = 16;
    /**
     * In offers, commerceName sits at index 4 next to commerce, but here it comes after currency;
     * mapping a row between the two tables by position would put it in the wrong slot.
     */
    public static final String ISSUED_OFFERS_COMMERCE_NAME_COLUMN = "commerceName";
    public static final int ISSUED_OFFERS_COMMERCE_NAME_INDEX = 17;
    public static final String ISSUED_OFFERS_COMMERCE_ADDRESS_COLUMN = "commerceAddress";
    public static final int ISSUED_OFFERS_COMMERCE_ADDRESS_INDEX = 18;



    /**
     * Builds 19 columns, indexes 0 to 18, in the order of the INDEX constants above; offerId is
     * the only NOT NULL column, and nothing stops two rows from sharing one offerId.
     */
    public static final String ISSUED_OFFERS_CREATE = "CREATE TABLE "
            + ISSUED_OFFERS_TABLE + " ("
            + ISSUED_OFFERS_ID_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_ID_COLUMN + " TEXT NOT NULL,"
            + ISSUED_OFFERS_ITEM_PRICE_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_TITLE_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_COMMERCE_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_GEO_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_VALIDITY_IN_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_VALIDITY_OUT_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_DESCRIPTION_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_PHOTO_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ISSUED_AT_COLUMN + " TEXT,"
            + ISSUED_OFFERS_STATUS_COLUMN + " INTEGER,"
            + ISSUED_OFFERS_TOKEN_COLUMN + " TEXT,"
            + ISSUED_OFFERS_SECRET_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_CONDITIONS_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_TAGS_COLUMN + " TEXT,"
            + ISSUED_OFFERS_ITEM_CURRENCY_COLUMN + " TEXT,"
            + ISSUED_OFFERS_COMMERCE_NAME_COLUMN + " TEXT,"
            + ISSUED_OFFERS_COMMERCE_ADDRESS_COLUMN + " TEXT"
            + ");";

    //Payments table data
    public static final String PAYMENTS_TABLE = "payments";
    /**
     * Index 0 is offerId and index 1 is createdAt, the order of PAYMENTS_CREATE.
     */
    public static final String PAYMENTS_OFFER_ID_COLUMN = "offerId";
    public static final int PAYMENTS_OFFER_ID_INDEX = 0;
    public static final String PAYMENTS_CREATED_AT_COLUMN = "createdAt";
    public static final int PAYMENTS_CREATED_AT_INDEX = 1;
    /**
     * The one table without an _id column; both columns are NOT NULL, and with no key the same
     * offerId may appear in several rows.
     */
    public static final String PAYMENTS_CREATE = "CREATE TABLE "
            + PAYMENTS_TABLE + " ("
            + PAYMENTS_OFFER_ID_COLUMN + " TEXT NOT NULL,"
            + PAYMENTS_CREATED_AT_COLUMN + " TEXT NOT NULL"
            + ");";

    //Commerces table data
    public static final String COMMERCES_TABLE = "commerces";
    /**
     * Required along with name; these are the two NOT NULL columns of COMMERCES_CREATE.
     */
    public static final String COMMERCES_ID_COLUMN = "_id";
    public static final int COMMERCES_ID_COLUMN_INDEX = 0;
    public static final String COMMERCES_NAME_COLUMN = "name";
    public static final int COMMERCES_NAME_COLUMN_INDEX = 1;
    public static final String COMMERCES_DESCRIPTION_COLUMN = "description";
    public static final int COMMERCES_DESCRIPTION_COLUMN_INDEX = 2;
    public static final String COMMERCES_SLUG_COLUMN = "slug";
    public static final int COMMERCES_SLUG_COLUMN_INDEX = 3;
    /**
     * Commerces columns use snake_case names such as legal_name and tax_id_number, while the other
     * tables use camelCase; the constants keep callers from retyping either style.
     */
    public static final String COMMERCES_LEGALNAME_COLUMN = "legal_name";
    public static final int COMMERCES_LEGALNAME_COLUMN_INDEX = 4;
    public static final String COMMERCES_TAXIDNUMBER_COLUM = "tax_id_number";
    public static final String COMMERCES_FORMATTED_ADDRESS_COLUMN = "formatted_address";
    public static final int COMMERCES_FORMATTED_ADDRESS_COLUMN_INDEX = 5;
    public static final String COMMERCES_PHOTOS_COLUMN = "photos";
    public static final int COMMERCES_PHOTOS_COLUMN_INDEX = 6;
    /**
     * The five *_contact columns are nullable TEXT, so a commerce row can be stored with any of
     * them missing.
     */
    public static final String COMMERCES_WEBCONTACT_COLUMN = "web_contact";
    public static final int COMMERCES_WEBCONTACT_COLUMN_INDEX = 7;
    public static final String COMMERCES_MAILCONTACT_COLUMN = "mail_contact";
    public static final int COMMERCES_MAILCONTACT_COLUMN_INDEX = 8;
    public static final String COMMERCES_PHONECONTACT_COLUMN = "phone_contact";
    public static final int COMMERCES_PHONECONTACT_COLUMN_INDEX = 9;
    public static final String COMMERCES_FACEBOOKCONTACT_COLUMN = "facebook_contact";
    public static final int COMMERCES_FACEBOOKCONTACT_COLUMN_INDEX = 10;
    public static final String COMMERCES_TWITTERCONTACT_COLUMN = "twitter_contact";
    public static final int COMMERCES_TWITTERCONTACT_COLUMN_INDEX = 11;
    public static final String COMMERCES_GEO_COLUMN = "geo";
    public static final int COMMERCES_GEO_COLUMN_INDEX = 12;
    public static final String COMMERCES_TAGS_COLUMN = "tags";
    public static final int COMMERCES_TAGS_COLUMN_INDEX = 13;
    public static final String COMMERCES_OWNER_COLUMN = "owner";

    /**
     * Builds 16 columns; only _id and name are NOT NULL.
     */
    public static final String COMMERCES_CREATE = "CREATE TABLE "
            + COMMERCES_TABLE + " ("
            + COMMERCES_ID_COLUMN + " TEXT NOT NULL,"
            + COMMERCES_NAME_COLUMN + " TEXT NOT NULL,"
            + COMMERCES_DESCRIPTION_COLUMN + " TEXT,"
            + COMMERCES_SLUG_COLUMN + " TEXT,"
            + COMMERCES_LEGALNAME_COLUMN + " TEXT,"
            + COMMERCES_TAXIDNUMBER_COLUM + " TEXT,"
            + COMMERCES_FORMATTED_ADDRESS_COLUMN + " TEXT,"
            + COMMERCES_PHOTOS_COLUMN + " TEXT,"
            + COMMERCES_WEBCONTACT_COLUMN + " TEXT,"
            + COMMERCES_MAILCONTACT_COLUMN + " TEXT,"
            + COMMERCES_PHONECONTACT_COLUMN + " TEXT,"
            + COMMERCES_FACEBOOKCONTACT_COLUMN + " TEXT,"
            + COMMERCES_TWITTERCONTACT_COLUMN + " TEXT,"
            + COMMERCES_GEO_COLUMN + " TEXT,"
            + COMMERCES_TAGS_COLUMN + " TEXT,"
            + COMMERCES_OWNER_COLUMN + " TEXT"
            + ");";

    //Comments
    public static final String COMMENTS_TABLE = "comments";
    /**
     * Comment INDEX constants run from 0 to 8 in COMMENTS_CREATE order, so they hold for SELECT *
     * on this table.
     */
    public static final String COMMENTS_ID_COLUMN = "_id";
    public static final int COMMENTS_ID_COLUMN_INDEX = 0;
    public static final String COMMENTS_USER_ID_COLUMN = "userId";
    public static final int COMMENTS_USER_ID_COLUMN_INDEX = 1;
    /**
     * userName and userPhoto are stored with each comment row; no users table is declared in this
     * class.
     */
    public static final String COMMENTS_USER_NAME_COLUMN = "userName";
    public static final int COMMENTS_USER_NAME_COLUMN_INDEX = 2;
    public static final String COMMENTS_USER_PHOTO_COLUMN = "userPhoto";
    public static final int COMMENTS_USER_PHOTO_COLUMN_INDEX = 3;
    public static final String COMMENTS_DATE_COLUMN = "date";
    public static final int COMMENTS_DATE_COLUMN_INDEX = 4;
    /**
     * The column is named offerId, the same name issuedOffers and payments use, even though this
     * constant is COMMENTS_OFFER_COLUMN.
     */
    public static final String COMMENTS_OFFER_COLUMN = "offerId";
    public static final int COMMENTS_OFFER_COLUMN_INDEX = 5;
    public static final String COMMENTS_TEXT_COLUMN = "text";
    public static final int COMMENTS_TEXT_COLUMN_INDEX = 6;
    /**
     * Both ratings are TEXT columns, so SQL comparisons and ORDER BY on them compare strings, e.g.
     * '10' sorts before '9'.
     */
    public static final String COMMENTS_COMMERCE_RATING_COLUMN = "commerceRating";
    public static final int COMMENTS_COMMERCE_RATING_COLUMN_INDEX = 7;
    public static final String COMMENTS_OFFER_RATING_COLUMN = "offerRating";
    public static final int COMMENTS_OFFER_RATING_COLUMN_INDEX = 8;

    /**
     * Builds 9 columns; _id and userId are NOT NULL, and the rest may be null.
     */
    public static final String COMMENTS_CREATE = "CREATE TABLE "
            + COMMENTS_TABLE + " ("
            + COMMENTS_ID_COLUMN + " TEXT NOT NULL,"
            + COMMENTS_USER_ID_COLUMN + " TEXT NOT NULL,"
            + COMMENTS_USER_NAME_COLUMN + " TEXT,"
            + COMMENTS_USER_PHOTO_COLUMN + " TEXT,"
            + COMMENTS_DATE_COLUMN + " TEXT,"
            + COMMENTS_OFFER_COLUMN + " TEXT,"
            + COMMENTS_TEXT_COLUMN + " TEXT,"
            + COMMENTS_COMMERCE_RATING_COLUMN + " TEXT,"
            + COMMENTS_OFFER_RATING_COLUMN + " TEXT"
            + ");";

    //Analytics information
    public static final String ANALYTICS_TABLE = "analytics";
    /**
     * Analytics columns are indexed 0 to 3 in ANALYTICS_CREATE order.
     */
    public static final String ANALYTICS_ID_COLUMN = "_id";
    public static final int ANALYTICS_ID_INDEX = 0;
    public static final String ANALYTICS_USER_ID_COLUMN = "userId";
    public static final int ANALYTICS_USER_ID_INDEX = 1;
    public static final String ANALYTICS_ACTION_COLUMN = "action";
    public static final int ANALYTICS_ACTION_INDEX = 2;
    /**
     * timestamp is TEXT, so ordering rows by it follows the string order of however the value is
     * written.
     */
    public static final String ANALYTICS_TIMESTAMP_COLUMN = "timestamp";
    public static final int ANALYTICS_TIMESTAMP_INDEX = 3;
    /**
     * All four columns are nullable TEXT with no constraints, so even a row with no _id is
     * accepted.
     */
    public static final String ANALYTICS_CREATE = "CREATE TABLE "
            + ANALYTICS_TABLE + " ("
                + ANALYTICS_ID_COLUMN + " TEXT,"
                + ANALYTICS_USER_ID_COLUMN + " TEXT,"
                + ANALYTICS_ACTION_COLUMN + " TEXT,"
                + ANALYTICS_TIMESTAMP_COLUMN + " TEXT"
            + ");";
}
