/*
 * Defines the layout of a local SQLite database as string and int constants: a file name, a schema
 * version, and for each table its name, its column names with zero-based cursor positions, and a
 * CREATE TABLE string built from those column constants. Several tables reuse the offers column
 * constants for shared fields, so renaming one constant renames the column in every table that
 * uses it. For the offers, issuedOffers, payments, comments and analytics tables, each INDEX
 * constant equals the column's place in its CREATE string. A SELECT * cursor read by index lands
 * on the right column only if the two are edited together.
 */
package com.nortevan.android.apps.nortevan.sql;

/**
 * Schema of the local SQLite cache: table and column names, cursor positions, and the CREATE
 * statements that NortevanOpenHelper runs.
 */
public class DatabaseMetadata {
    /**
     * File name given to SQLiteOpenHelper, which keeps it in the app's private database directory.
     * Changing it opens a new, empty database and leaves the old file where it was.
     */
    public static final String NAME = "nortevan.db";
    /**
     * Raising this value makes NortevanOpenHelper drop and recreate every table on the next open.
     * Any change to a CREATE string below needs a new value, or existing installs keep the old
     * layout.
     */
    public static final int VERSION = 34;
    /**
     * Offers indexes run from 0 to 17 in OFFERS_CREATE order. Inserting a column in the middle
     * means shifting each later index by one; for example, a new column after title would move
     * commerce from 3 to 4.
     */
    public static final String OFFERS_TABLE = "offers";
    /**
     * _id is the column name Android's CursorAdapter looks for when binding rows. issuedOffers,
     * commerces, comments and analytics use the same name; payments has no such column.
     */
    public static final String OFFERS_ID_COLUMN = "_id";
    public static final int OFFERS_ID_INDEX = 0;
    /**
     * Declared INTEGER in OFFERS_CREATE, so SQLite's integer affinity stores a numeric string such
     * as "150" as the number 150.
     */
    public static final String OFFERS_PRICE_COLUMN = "price";
    public static final int OFFERS_PRICE_INDEX = 1;
    public static final String OFFERS_TITLE_COLUMN = "title";
    public static final int OFFERS_TITLE_INDEX = 2;
    public static final String OFFERS_COMMERCE_COLUMN = "commerce";
    public static final int OFFERS_COMMERCE_INDEX = 3;
    public static final String OFFERS_COMMERCE_NAME_COLUMN = "commerceName";
    public static final int OFFERS_COMMERCE_NAME_INDEX = 4;
    public static final String OFFERS_GEO_COLUMN = "geo";
    public static final int OFFERS_GEO_INDEX = 5;
    public static final String OFFERS_VALIDITY_IN_COLUMN = "startDate";
    public static final int OFFERS_VALIDITY_IN_INDEX = 6;
    public static final String OFFERS_VALIDITY_OUT_COLUMN = "endDate";
    public static final int OFFERS_VALIDITY_OUT_INDEX = 7;
    public static final String OFFERS_DESCRIPTION_COLUMN = "description";
    public static final int OFFERS_DESCRIPTION_INDEX = 8;
    public static final String OFFERS_CONDITIONS_COLUMN = "conditions";
    public static final int OFFERS_CONDITIONS_INDEX = 9;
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
     * The SQL name is spelled formatedAddress, while the commerces column is formatted_address, so
     * each table must be queried with its own constant.
     */
    public static final String OFFERS_FORMATTED_ADDRESS_COLUMN = "formatedAddress";
    public static final int OFFERS_FORMATTED_ADDRESS_INDEX = 15;
    public static final String OFFERS_TAGS_COLUMN = "tags";
    public static final int OFFERS_TAGS_INDEX = 16;
    public static final String OFFERS_REALPRICE_COLUMN = "realPrice";
    public static final int OFFERS_REALPRICE_INDEX = 17;

    /**
     * Issued offers use indexes 0 to 18 in ISSUED_OFFERS_CREATE order. Several columns take their
     * value from OFFERS_ constants, so renaming for example OFFERS_TITLE_COLUMN renames the column
     * in both tables and needs a new VERSION.
     */
    public static final String ISSUED_OFFERS_TABLE = "issuedOffers";
    public static final String ISSUED_OFFERS_ID_COLUMN = "_id";
    public static final int ISSUED_OFFERS_ID_INDEX = 0;
    /**
     * offerId is the only NOT NULL column in ISSUED_OFFERS_CREATE; this table's own _id may be
     * null.
     */
    public static final String ISSUED_OFFERS_ITEM_ID_COLUMN = "offerId";
    public static final int ISSUED_OFFERS_ITEM_ID_INDEX = 1;
    /**
     * Same SQL name as the offers price, but ISSUED_OFFERS_CREATE declares it TEXT. A value
     * inserted as 150 comes back as "150", and ORDER BY compares it as text, which puts "90" after
     * "150".
     */
    public static final String ISSUED_OFFERS_ITEM_PRICE_COLUMN = OFFERS_PRICE_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_PRICE_INDEX = 2;
    public static final String ISSUED_OFFERS_ITEM_TITLE_COLUMN = OFFERS_TITLE_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_TITLE_INDEX = 3;
    public static final String ISSUED_OFFERS_ITEM_COMMERCE_COLUMN = OFFERS_COMMERCE_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_COMMERCE_INDEX = 4;
    public static final String ISSUED_OFFERS_ITEM_GEO_COLUMN = OFFERS_GEO_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_GEO_INDEX = 5;
    public static final String ISSUED_OFFERS_ITEM_VALIDITY_IN_COLUMN = OFFERS_VALIDITY_IN_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_VALIDITY_IN_INDEX = 6;
    public static final String ISSUED_OFFERS_ITEM_VALIDITY_OUT_COLUMN = OFFERS_VALIDITY_OUT_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_VALIDITY_OUT_INDEX = 7;
    public static final String ISSUED_OFFERS_ITEM_DESCRIPTION_COLUMN = OFFERS_DESCRIPTION_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_DESCRIPTION_INDEX = 8;
    /**
     * photo, in the singular, is its own literal rather than OFFERS_PHOTOS_COLUMN (photos), so it
     * stays the same if the offers constant is renamed.
     */
    public static final String ISSUED_OFFERS_ITEM_PHOTO_COLUMN = "photo";
    public static final int ISSUED_OFFERS_ITEM_PHOTO_INDEX = 9;
    public static final String ISSUED_OFFERS_ISSUED_AT_COLUMN = "issuedAt";
    public static final int ISSUED_OFFERS_ISSUED_AT_INDEX = 10;
    public static final String ISSUED_OFFERS_STATUS_COLUMN = "status";
    public static final int ISSUED_OFFERS_STATUS_INDEX = 11;
    public static final String ISSUED_OFFERS_TOKEN_COLUMN = "token";
    public static final int ISSUED_OFFERS_TOKEN_INDEX = 12;
    public static final String ISSUED_OFFERS_SECRET_COLUMN = "secret";
    public static final int ISSUED_OFFERS_SECRET_INDEX = 13;
    public static final String ISSUED_OFFERS_ITEM_CONDITIONS_COLUMN = OFFERS_CONDITIONS_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_CONDITIONS_INDEX = 14;
    public static final String ISSUED_OFFERS_ITEM_TAGS_COLUMN = OFFERS_TAGS_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_TAGS_INDEX = 15;
    public static final String ISSUED_OFFERS_ITEM_CURRENCY_COLUMN = OFFERS_CURRENCY_COLUMN;
    public static final int ISSUED_OFFERS_ITEM_CURRENCY_INDEX = 16;
    /**
     * Same string as OFFERS_COMMERCE_NAME_COLUMN but written as a separate literal, so renaming
     * the offers constant leaves this column as it is.
     */
    public static final String ISSUED_OFFERS_COMMERCE_NAME_COLUMN = "commerceName";
    public static final int ISSUED_OFFERS_COMMERCE_NAME_INDEX = 17;
    public static final String ISSUED_OFFERS_COMMERCE_ADDRESS_COLUMN = "commerceAddress";
    public static final int ISSUED_OFFERS_COMMERCE_ADDRESS_INDEX = 18;

    /**
     * Payments has two columns at indexes 0 and 1, in PAYMENTS_CREATE order, and no _id. Its
     * offerId is a separate literal from the offerId names in the other tables.
     */
    public static final String PAYMENTS_TABLE = "payments";
    public static final String PAYMENTS_OFFER_ID_COLUMN = "offerId";
    public static final int PAYMENTS_OFFER_ID_INDEX = 0;
    public static final String PAYMENTS_CREATED_AT_COLUMN = "createdAt";
    public static final int PAYMENTS_CREATED_AT_INDEX = 1;

    /**
     * description, photos, geo and tags reuse the offers constants, so their SQL names follow any
     * change to those constants. The other commerce columns are snake_case, for example
     * legal_name.
     */
    public static final String COMMERCES_TABLE = "commerces";
    public static final String COMMERCES_ID_COLUMN = "_id";
    public static final int COMMERCES_ID_COLUMN_INDEX = 0;
    public static final String COMMERCES_NAME_COLUMN = "name";
    public static final int COMMERCES_NAME_COLUMN_INDEX = 1;
    public static final String COMMERCES_DESCRIPTION_COLUMN = OFFERS_DESCRIPTION_COLUMN;
    public static final int COMMERCES_DESCRIPTION_COLUMN_INDEX = 2;
    public static final String COMMERCES_SLUG_COLUMN = "slug";
    public static final int COMMERCES_SLUG_COLUMN_INDEX = 3;
    public static final String COMMERCES_LEGALNAME_COLUMN = "legal_name";
    public static final int COMMERCES_LEGALNAME_COLUMN_INDEX = 4;
    /**
     * tax_id_number sits right after legal_name in COMMERCES_CREATE but has no INDEX constant, so
     * its position must be found by name, for example with Cursor.getColumnIndex.
     */
    public static final String COMMERCES_TAXIDNUMBER_COLUM = "tax_id_number";
    public static final String COMMERCES_FORMATTED_ADDRESS_COLUMN = "formatted_address";
    public static final int COMMERCES_FORMATTED_ADDRESS_COLUMN_INDEX = 5;
    public static final String COMMERCES_PHOTOS_COLUMN = OFFERS_PHOTOS_COLUMN;
    public static final int COMMERCES_PHOTOS_COLUMN_INDEX = 6;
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
    public static final String COMMERCES_GEO_COLUMN = OFFERS_GEO_COLUMN;
    public static final int COMMERCES_GEO_COLUMN_INDEX = 12;
    public static final String COMMERCES_TAGS_COLUMN = OFFERS_TAGS_COLUMN;
    public static final int COMMERCES_TAGS_COLUMN_INDEX = 13;
    /**
     * owner is the last column in COMMERCES_CREATE and, like tax_id_number, has no INDEX constant.
     */
    public static final String COMMERCES_OWNER_COLUMN = "owner";

    /**
     * Comments point to an offer through offerId, the same SQL name used in issuedOffers and
     * payments, though each is declared as its own literal.
     */
    public static final String COMMENTS_TABLE = "comments";
    public static final String COMMENTS_ID_COLUMN = "_id";
    public static final int COMMENTS_ID_COLUMN_INDEX = 0;
    public static final String COMMENTS_USER_ID_COLUMN = "userId";
    public static final int COMMENTS_USER_ID_COLUMN_INDEX = 1;
    public static final String COMMENTS_USER_NAME_COLUMN = "userName";
    public static final int COMMENTS_USER_NAME_COLUMN_INDEX = 2;
    public static final String COMMENTS_USER_PHOTO_COLUMN = "userPhoto";
    public static final int COMMENTS_USER_PHOTO_COLUMN_INDEX = 3;
    public static final String COMMENTS_DATE_COLUMN = "date";
    public static final int COMMENTS_DATE_COLUMN_INDEX = 4;
    public static final String COMMENTS_OFFER_COLUMN = "offerId";
    public static final int COMMENTS_OFFER_COLUMN_INDEX = 5;
    public static final String COMMENTS_TEXT_COLUMN = "text";
    public static final int COMMENTS_TEXT_COLUMN_INDEX = 6;
    public static final String COMMENTS_COMMERCE_RATING_COLUMN = "commerceRating";
    public static final int COMMENTS_COMMERCE_RATING_COLUMN_INDEX = 7;
    public static final String COMMENTS_OFFER_RATING_COLUMN = "offerRating";
    public static final int COMMENTS_OFFER_RATING_COLUMN_INDEX = 8;

    /**
     * Analytics indexes 0 to 3 follow ANALYTICS_CREATE order.
     */
    public static final String ANALYTICS_TABLE = "analytics";
    public static final String ANALYTICS_ID_COLUMN = "_id";
    public static final int ANALYTICS_ID_INDEX = 0;
    public static final String ANALYTICS_USER_ID_COLUMN = "userId";
    public static final int ANALYTICS_USER_ID_INDEX = 1;
    public static final String ANALYTICS_ACTION_COLUMN = "action";
    public static final int ANALYTICS_ACTION_INDEX = 2;
    public static final String ANALYTICS_TIMESTAMP_COLUMN = "timestamp";
    public static final int ANALYTICS_TIMESTAMP_INDEX = 3;

    /**
     * Every column is TEXT with no NOT NULL, so any field, _id included, may be null. A numeric
     * timestamp such as 12345 is stored and returned as the string "12345".
     */
    public static final String ANALYTICS_CREATE =
            "CREATE TABLE " + ANALYTICS_TABLE + " (" +
                    ANALYTICS_ID_COLUMN + " TEXT," +
                    ANALYTICS_USER_ID_COLUMN + " TEXT," +
                    ANALYTICS_ACTION_COLUMN + " TEXT," +
                    ANALYTICS_TIMESTAMP_COLUMN + " TEXT" + ");";

    /**
     * Only _id and userId are NOT NULL, so a row missing either is rejected. The two rating
     * columns are TEXT, so numeric ratings come back from a cursor as strings. There is no key or
     * UNIQUE constraint, so inserting the same comment twice gives two rows.
     */
    public static final String COMMENTS_CREATE =
            "CREATE TABLE " + COMMENTS_TABLE + " (" +
                    COMMENTS_ID_COLUMN + " TEXT NOT NULL," +
                    COMMENTS_USER_ID_COLUMN + " TEXT NOT NULL," +
                    COMMENTS_USER_NAME_COLUMN + " TEXT," +
                    COMMENTS_USER_PHOTO_COLUMN + " TEXT," +
                    COMMENTS_DATE_COLUMN + " TEXT," +
                    COMMENTS_OFFER_COLUMN + " TEXT," +
                    COMMENTS_TEXT_COLUMN + " TEXT," +
                    COMMENTS_COMMERCE_RATING_COLUMN + " TEXT," +
                    COMMENTS_OFFER_RATING_COLUMN + " TEXT" + ");";

    /**
     * Only _id and name are NOT NULL. With no PRIMARY KEY or UNIQUE constraint, storing a commerce
     * again adds a second row unless the earlier one is deleted first.
     */
    public static final String COMMERCES_CREATE =
            "CREATE TABLE " + COMMERCES_TABLE + " (" +
            COMMERCES_ID_COLUMN + " TEXT NOT NULL," +
            COMMERCES_NAME_COLUMN + " TEXT NOT NULL," +
            COMMERCES_DESCRIPTION_COLUMN + " TEXT," +
            COMMERCES_SLUG_COLUMN + " TEXT," +
            COMMERCES_LEGALNAME_COLUMN + " TEXT," +
            COMMERCES_TAXIDNUMBER_COLUM + " TEXT," +
            COMMERCES_FORMATTED_ADDRESS_COLUMN + " TEXT," +
            COMMERCES_PHOTOS_COLUMN + " TEXT," +
            COMMERCES_WEBCONTACT_COLUMN + " TEXT," +
            COMMERCES_MAILCONTACT_COLUMN + " TEXT," +
            COMMERCES_PHONECONTACT_COLUMN + " TEXT," +
            COMMERCES_FACEBOOKCONTACT_COLUMN + " TEXT," +
            COMMERCES_TWITTERCONTACT_COLUMN + " TEXT," +
            COMMERCES_GEO_COLUMN + " TEXT," +
            COMMERCES_TAGS_COLUMN + " TEXT," +
            COMMERCES_OWNER_COLUMN + " TEXT" + ");";

    /**
     * _id is NOT NULL but not a key, so two rows can share the same _id. price and realPrice are
     * the only INTEGER columns, and online and redirectToWeb are plain TEXT.
     */
    public static final String OFFERS_CREATE =
            "CREATE TABLE " + OFFERS_TABLE + " (" +
                    OFFERS_ID_COLUMN + " TEXT NOT NULL, " +
                    OFFERS_PRICE_COLUMN + " INTEGER," +
                    OFFERS_TITLE_COLUMN + " TEXT," +
                    OFFERS_COMMERCE_COLUMN + " TEXT," +
                    OFFERS_COMMERCE_NAME_COLUMN + " TEXT," +
                    OFFERS_GEO_COLUMN + " TEXT," +
                    OFFERS_VALIDITY_IN_COLUMN + " TEXT," +
                    OFFERS_VALIDITY_OUT_COLUMN + " TEXT," +
                    OFFERS_DESCRIPTION_COLUMN + " TEXT," +
                    OFFERS_CONDITIONS_COLUMN + " TEXT," +
                    OFFERS_ONLINE_COLUMN + " TEXT," +
                    OFFERS_REDIRECT_TO_WEB_COLUMN + " TEXT," +
                    OFFERS_CURRENCY_COLUMN + " TEXT," +
                    OFFERS_URL_COLUMN + " TEXT," +
                    OFFERS_PHOTOS_COLUMN + " TEXT," +
                    OFFERS_FORMATTED_ADDRESS_COLUMN + " TEXT," +
                    OFFERS_TAGS_COLUMN + " TEXT," +
                    OFFERS_REALPRICE_COLUMN + " INTEGER" + ");";

    /**
     * No PRIMARY KEY, so duplicate rows for the same offerId or _id are accepted. status is the
     * one INTEGER column.
     */
    public static final String ISSUED_OFFERS_CREATE =
            "CREATE TABLE " + ISSUED_OFFERS_TABLE + " (" +
                    ISSUED_OFFERS_ID_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_ID_COLUMN + " TEXT NOT NULL," +
                    ISSUED_OFFERS_ITEM_PRICE_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_TITLE_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_COMMERCE_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_GEO_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_VALIDITY_IN_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_VALIDITY_OUT_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_DESCRIPTION_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_PHOTO_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ISSUED_AT_COLUMN + " TEXT," +
                    ISSUED_OFFERS_STATUS_COLUMN + " INTEGER," +
                    ISSUED_OFFERS_TOKEN_COLUMN + " TEXT," +
                    ISSUED_OFFERS_SECRET_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_CONDITIONS_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_TAGS_COLUMN + " TEXT," +
                    ISSUED_OFFERS_ITEM_CURRENCY_COLUMN + " TEXT," +
                    ISSUED_OFFERS_COMMERCE_NAME_COLUMN + " TEXT," +
                    ISSUED_OFFERS_COMMERCE_ADDRESS_COLUMN + " TEXT" + ");";

    /**
     * Both columns are NOT NULL, so an insert without createdAt, or without offerId, is rejected
     * with a constraint error.
     */
    public static final String PAYMENTS_CREATE =
            "CREATE TABLE " + PAYMENTS_TABLE + " (" +
                                PAYMENTS_OFFER_ID_COLUMN + " TEXT NOT NULL," +
                                PAYMENTS_CREATED_AT_COLUMN + " TEXT NOT NULL" + ");";


}
