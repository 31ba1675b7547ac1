/*
 * Stores Offer objects in the offers table, one row per offer. add flattens an offer: geo becomes
 * its first two numbers joined by the vertical-slash joiner, photos and tags are comma-joined, and
 * booleans go through ContentValues. fromCursor splits and parses these back into arrays, doubles
 * and booleans. findById and getAll close their own cursors, while the two list-cursor methods
 * leave closing to the caller. Every method uses the database field, so open or openIfNeeded comes
 * first.
 */
package com.nortevan.android.apps.nortevan.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.common.collect.Iterables;
import com.nortevan.android.apps.nortevan.sql.DatabaseMetadata;
import com.nortevan.android.apps.nortevan.sql.NortevanOpenHelper;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Joiners;
import com.nortevan.android.commons.utils.SplitterUtils;

import java.util.ArrayList;
import java.util.List;

public class OfferDao extends Dao<Offer> {
    /**
     * The OFFERS_*_INDEX constants used in fromCursor must follow this order: price at 1, geo at 5
     * and realPrice at 17.
     */
    private String[] allColumns = { "_id", "price",
            "title", "commerce",
            "commerceName", "geo",
            "startDate", "endDate", "description",
            "conditions", "online", "redirectToWeb",
            "currency", "url", "photos",
            "formatedAddress", "tags", "realPrice"};

    /**
     * Only builds the helper; database stays null until open or openIfNeeded is called.
     */
    public OfferDao(Context context) {
        dbHelper = new NortevanOpenHelper(context);
    }

    /**
     * getGeo must hold at least two elements, and only positions 0 and 1 are written. For example,
     * {4.2, 7.9} is stored as those two numbers joined by the vertical-slash joiner.
     */
    @Override
    public Offer add(Offer offer) {
        ContentValues values = new ContentValues();
        values.put("_id", offer.getId());
        values.put("price", offer.getPrice());
        values.put("title", offer.getTitle());
        values.put("commerce", offer.getCommerce());
        values.put("commerceName", offer.getCommerceName());
        values.put("geo", Joiners.BY_VERTICAL_SLASH.join(offer.getGeo()[0], offer.getGeo()[1]));
        values.put("startDate", offer.getValidityIn());
        values.put("endDate", offer.getValidityOut());
        values.put("description", offer.getDescription());
        values.put("conditions", offer.getConditions());
        // SQLite stores a boolean put into ContentValues as 1 or 0, which is why fromCursor
        // compares this column with 1.
        values.put("online", offer.isOnline());
        values.put("redirectToWeb", offer.getRedirectToWeb());
        values.put("currency", offer.getCurrency());
        values.put("url", offer.getUrl());
        // fromCursor splits photos and tags on commas, so an entry holding a comma would read back
        // as two entries.
        values.put("photos", Joiners.BY_COMMA.join(offer.getPhotos()));
        values.put("formatedAddress", offer.getFormattedAddress());
        values.put("tags", Joiners.BY_COMMA.join(offer.getTags()));
        values.put("realPrice", offer.getRealPrice());
        // The insert result is ignored; the same Offer is returned.
        database.insert("offers", null, values);
        return offer;
    }

    @Override
    public void delete(Offer object) {
        String id = object.getId();
        // A null id matches no row
        if (id != null) {
            database.delete("offers", "_id= ?", new String[]{id});
        }
    }

    @Override
    public List<Offer> getAll() {
        List<Offer> offers = new ArrayList<Offer>();
        Cursor cursor = database.query("offers", allColumns, null, null, null, null, null);
        // On an empty table, the cursor starts after the last row, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Offer offer = fromCursor(cursor);
            offers.add(offer);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return offers;
    }

    @Override
    public Offer fromCursor(Cursor cursor) {
        Offer offer = new Offer();
        offer.setId(cursor.getString(DatabaseMetadata.OFFERS_ID_INDEX));
        offer.setPrice(cursor.getInt(DatabaseMetadata.OFFERS_PRICE_INDEX));
        offer.setTitle(cursor.getString(DatabaseMetadata.OFFERS_TITLE_INDEX));
        offer.setCommerce(cursor.getString(DatabaseMetadata.OFFERS_COMMERCE_INDEX));
        offer.setCommerceName(cursor.getString(DatabaseMetadata.OFFERS_COMMERCE_NAME_INDEX));
        // The geo column must split into at least two parts, each parseable by Double.valueOf, or
        // the mapping throws.
        Iterable<String> geo = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.OFFERS_GEO_INDEX));
        offer.setGeo(new double[]{Double.valueOf(Iterables.get(geo, 0)), Double.valueOf(Iterables.get(geo, 1))});
        offer.setValidityIn(cursor.getString(DatabaseMetadata.OFFERS_VALIDITY_IN_INDEX));
        offer.setValidityOut(cursor.getString(DatabaseMetadata.OFFERS_VALIDITY_OUT_INDEX));
        offer.setDescription(cursor.getString(DatabaseMetadata.OFFERS_DESCRIPTION_INDEX));
        offer.setConditions(cursor.getString(DatabaseMetadata.OFFERS_CONDITIONS_INDEX));
        // A stored 1 maps to true; 0 or any other value maps to false.
        offer.setOnline(cursor.getInt(DatabaseMetadata.OFFERS_ONLINE_INDEX) == 1);
        offer.setRedirectToWeb(cursor.getInt(DatabaseMetadata.OFFERS_REDIRECT_TO_WEB_INDEX) == 1);
        offer.setCurrency(cursor.getString(DatabaseMetadata.OFFERS_CURRENCY_INDEX));
        offer.setUrl(cursor.getString(DatabaseMetadata.OFFERS_URL_INDEX));
        Iterable<String> photos = SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.OFFERS_PHOTOS_INDEX));
        offer.setPhotos(Iterables.toArray(photos, String.class));
        offer.setFormattedAddress(cursor.getString(DatabaseMetadata.OFFERS_FORMATTED_ADDRESS_INDEX));
        // Splits the stored tags on commas into a String array, the inverse of the join in add.
        offer.setTags(Iterables.toArray(SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.OFFERS_TAGS_INDEX)), String.class));
        offer.setRealPrice(cursor.getInt(DatabaseMetadata.OFFERS_REALPRICE_INDEX));
        return offer;
    }

    /**
     * Inserts each offer in list order through add; rows inserted before an offer that fails stay
     * in the table.
     */
    @Override
    public void addAll(List<Offer> offers) {
        for (Offer offer : offers) {
            add(offer);
        }
    }

    @Override
    public Cursor getCursorForList() {
        return database.query("offers", allColumns, null, null, null, null, null);
    }

    /**
     * The argument is used as the ORDER BY clause as given, for example "price ASC". A null gives
     * the table's default order.
     */
    @Override
    public Cursor getCursorForListOrderedBy(String columnOrderedBy) {
        return database.query("offers", allColumns, null, null, null, null, columnOrderedBy);
    }

    @Override
    public long count() {
        return DatabaseUtils.queryNumEntries(database, "offers");
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    /**
     * A null where clause removes every offer row.
     */
    @Override
    public void deleteAll() {
        database.delete("offers", null, null);
    }

    /**
     * Always throws; issued state is answered by IssuedOffersDao.isIssued instead.
     */
    @Override
    public boolean isIssued(Offer offer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null when no row has this id; otherwise maps the first match. The cursor is closed
     * in both cases.
     */
    public Offer findById(String offerId) {
        Offer offer = null;
        Cursor cursor = database.query("offers", allColumns, "_id= ?", new String[]{offerId}, null, null, null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            offer = fromCursor(cursor);
        }
        cursor.close();
        return offer;
    }
}
