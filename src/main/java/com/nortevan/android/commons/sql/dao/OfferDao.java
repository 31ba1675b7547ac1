/*
 * Stores Offer objects in the offers table and rebuilds them from query rows. add writes one row
 * per offer. The two geo values are joined into one string by the vertical-slash joiner, and
 * photos and tags are joined by the comma joiner; fromCursor splits each of these back apart and
 * reads columns by fixed DatabaseMetadata positions. open or openIfNeeded must run before any
 * method here, because database is null until then.
 */
package com.nortevan.android.commons.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.common.collect.Iterables;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.sql.DatabaseMetadata;
import com.nortevan.android.commons.sql.NortevanOpenHelper;
import com.nortevan.android.commons.utils.Joiners;
import com.nortevan.android.commons.utils.SplitterUtils;

import java.util.ArrayList;
import java.util.List;

public class OfferDao extends Dao<Offer> {

    /**
     * fromCursor reads by these positions, so keep this order and the DatabaseMetadata indexes in step.
     */
    private String[] allColumns = {
            "_id",             // 0
            "price",           // 1
            "title",           // 2
            "commerce",        // 3
            "commerceName",    // 4
            "geo",             // 5
            "startDate",       // 6
            "endDate",         // 7
            "description",     // 8
            "conditions",      // 9
            "online",          // 10
            "redirectToWeb",   // 11
            "currency",        // 12
            "url",             // 13
            "photos",          // 14
            "formatedAddress", // 15
            "tags",            // 16
            "realPrice",       // 17
            "slugifiedTitle"   // 18

    };


    /**
     * Only the helper is created here; the database handle stays null until open is called.
     */
    public OfferDao(Context context) {
        dbHelper = new NortevanOpenHelper(context);
    }

    /**
     * geo must be a non-null array with at least two elements, because both are read without a
     * check. The insert result is discarded, so the offer is returned whether or not the row was
     * written.
     */
    @Override
    public Offer add(Offer offer) {

        ContentValues values = new ContentValues();
        values.put("_id", offer.getId());
        values.put("price", offer.getPrice());
        values.put("title", offer.getTitle());
        values.put("commerce", offer.getCommerce());
        values.put("commerceName", offer.getCommerceName());
        // For example, {1.5, 2.5} is stored as the two values joined into one string, and
        // fromCursor parses its first two parts back into doubles.
        values.put("geo", Joiners.BY_VERTICAL_SLASH.join(offer.getGeo()[0], offer.getGeo()[1]));
        values.put("startDate", offer.getValidityIn());
        values.put("endDate", offer.getValidityOut());
        values.put("description", offer.getDescription());
        values.put("conditions", offer.getConditions());
        // ContentValues stores a Boolean as 1 or 0, and fromCursor turns that back into a boolean
        // with == 1.
        values.put("online", offer.isOnline());
        values.put("redirectToWeb", offer.getRedirectToWeb());
        values.put("currency", offer.getCurrency());
        values.put("url", offer.getUrl());
        // Photos and tags are split back with ON_COMMA, so the joiner and the splitter must use
        // the same separator.
        values.put("photos", Joiners.BY_COMMA.join(offer.getPhotos()));
        values.put("formatedAddress", offer.getFormattedAddress());
        values.put("tags", Joiners.BY_COMMA.join(offer.getTags()));
        values.put("realPrice", offer.getRealPrice());
        values.put("slugifiedTitle", offer.getSlugifiedTitle());


        database.insert("offers", null, values);

        return offer;
    }


    /**
     * Rows are matched by _id only; the other fields of the passed offer are ignored.
     */
    @Override
    public void delete(Offer offer) {
        String id = offer.getId();
        database.delete("offers", "_id=?", new String[]{id});
    }

    /**
     * On an empty cursor, isAfterLast is already true after moveToFirst, so an empty table yields
     * an empty list.
     */
    @Override
    public List<Offer> getAll() {

        List<Offer> offers = new ArrayList<>();
        Cursor cursor = database.query("offers",
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Offer offer = fromCursor(cursor);
            offers.add(offer);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return offers;
    }

    /**
     * Maps the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row. Unlike IssuedOfferDao, no exception is caught here, so an empty cursor or
     * a bad geo string propagates to the caller.
     */
    @Override
    public Offer fromCursor(Cursor cursor) {

        Offer offer = new Offer();
        offer.setId(cursor.getString(DatabaseMetadata.OFFERS_ID_INDEX));
        offer.setPrice(cursor.getInt(DatabaseMetadata.OFFERS_PRICE_INDEX));
        offer.setTitle(cursor.getString(DatabaseMetadata.OFFERS_TITLE_INDEX));
        offer.setCommerce(cursor.getString(DatabaseMetadata.OFFERS_COMMERCE_INDEX));
        offer.setCommerceName(cursor.getString(DatabaseMetadata.OFFERS_COMMERCE_NAME_INDEX));
        // With fewer than two split parts, Iterables.get throws; a non-numeric part makes
        // Double.valueOf throw NumberFormatException.
        Iterable<String> geo = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.OFFERS_GEO_INDEX));
        offer.setGeo(new double[]{Double.valueOf(Iterables.get(geo, 0)), Double.valueOf(Iterables.get(geo, 1))});
        offer.setValidityIn(cursor.getString(DatabaseMetadata.OFFERS_VALIDITY_IN_INDEX));
        offer.setValidityOut(cursor.getString(DatabaseMetadata.OFFERS_VALIDITY_OUT_INDEX));
        offer.setDescription(cursor.getString(DatabaseMetadata.OFFERS_DESCRIPTION_INDEX));
        offer.setConditions(cursor.getString(DatabaseMetadata.OFFERS_CONDITIONS_INDEX));
        // Any stored value other than 1 becomes false.
        offer.setOnline(cursor.getInt(DatabaseMetadata.OFFERS_ONLINE_INDEX) == 1);
        offer.setRedirectToWeb(cursor.getInt(DatabaseMetadata.OFFERS_REDIRECT_TO_WEB_INDEX) == 1);
        offer.setCurrency(cursor.getString(DatabaseMetadata.OFFERS_CURRENCY_INDEX));
        offer.setUrl(cursor.getString(DatabaseMetadata.OFFERS_URL_INDEX));
        Iterable<String> photos = SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.OFFERS_PHOTOS_INDEX));
        offer.setPhotos(Iterables.toArray(photos, String.class));
        offer.setFormattedAddress(cursor.getString(DatabaseMetadata.OFFERS_FORMATTED_ADDRESS_INDEX));
        Iterable<String> tags = SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.OFFERS_TAGS_INDEX));
        offer.setTags(Iterables.toArray(tags, String.class));
        offer.setRealPrice(cursor.getInt(DatabaseMetadata.OFFERS_REALPRICE_INDEX));
        offer.setSlugifiedTitle(cursor.getString(DatabaseMetadata.OFFERS_SLUGIFIED_TITLE_INDEX));

        return offer;
    }


    /**
     * Inserts one at a time through add with no surrounding transaction, so if one insert fails,
     * the rows before it stay in the table.
     */
    @Override
    public void addAll(List<Offer> offers) {
        for (Offer offer : offers) {
            this.add(offer);
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    @Override
    public Cursor getCursorForList() {
        return database.query("offers",
                allColumns, null, null, null, null, null);
    }

    /**
     * order is passed as the raw ORDER BY clause; null leaves the row order to SQLite.
     */
    @Override
    public Cursor getCursorForListOrderedBy(String order) {
        return database.query("offers",
                allColumns, null, null, null, null, order);
    }

    /**
     * Uses a COUNT query through DatabaseUtils, so no rows are mapped.
     */
    @Override
    public long count() {
        return DatabaseUtils.queryNumEntries(database, "offers");
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public void deleteAll() {
        database.delete("offers", null, null);
    }

    /**
     * This table keeps no issue state, so this is always false; IssuedOfferDao answers the
     * question by looking up offerId.
     */
    @Override
    public boolean isIssued(Offer offer) {
        return false;
    }

    /**
     * Returns null when no row has this id, because the count check skips reading an empty cursor;
     * otherwise the first matching row is mapped.
     */
    public Offer findById(String offerId) {

        Offer offer = null;

        Cursor cursor = database.query("offers", allColumns, "_id= ?", new String[]{offerId}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            offer = fromCursor(cursor);
        }
        cursor.close();
        return offer;
    }


}
