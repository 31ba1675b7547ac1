/*
 * Stores Commerce objects in the commerces table, one row per commerce. add flattens a Commerce
 * into ContentValues: the photos array goes through the comma joiner and the first two geo numbers
 * through the vertical-slash joiner. fromCursor reverses this by splitting those strings back into
 * arrays. Every method works on the inherited database field, so open or openIfNeeded must run on
 * an instance first. findById and getAll close their own cursors, while the two list-cursor
 * methods hand theirs to the caller.
 */
package com.nortevan.android.apps.nortevan.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.nortevan.android.apps.nortevan.sql.DatabaseMetadata;
import com.nortevan.android.apps.nortevan.sql.NortevanOpenHelper;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Joiners;
import com.nortevan.android.commons.utils.SplitterUtils;

import java.util.List;

public class CommerceDao extends Dao<Commerce>{
    /**
     * Projection used by every query here. fromCursor reads columns through the
     * COMMERCES_*_COLUMN_INDEX constants of DatabaseMetadata, so those constants must line up with
     * this order: _id is position 0, photos position 6 and geo position 12.
     */
    private String[] allColumns = { "_id", "name", "description",
            "slug", "legal_name", "formatted_address",
            "photos", "web_contact", "mail_contact",
            "phone_contact", "facebook_contact", "twitter_contact",
            "geo", "tags" };

    /**
     * Only builds the helper; database stays null until open or openIfNeeded is called.
     */
    public CommerceDao(Context context) {
        dbHelper = new NortevanOpenHelper(context);
    }

    /**
     * Returns null when no row has this id. When rows match, only the first is mapped, and the
     * cursor is closed in both cases.
     */
    public Commerce findById(String commerceId) {
        Commerce returnedCommerce = null;
        Cursor cursor = database.query("commerces", allColumns, "_id= ?", new String[]{commerceId}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            returnedCommerce = fromCursor(cursor);
        }
        cursor.close();
        return returnedCommerce;
    }

    @Override
    public Commerce add(Commerce commerce) {
        ContentValues values = new ContentValues();
        values.put("_id", commerce.getId());
        values.put("name", commerce.getName());
        values.put("description", commerce.getDescription());
        values.put("slug", commerce.getSlug());
        values.put("legal_name", commerce.getLegalName());
        values.put("formatted_address", commerce.getFormattedAddress());
        values.put("photos", Joiners.BY_COMMA.join(commerce.getPhotos()));
        values.put("web_contact", commerce.getWebContact());
        values.put("mail_contact", commerce.getMailContact());
        values.put("phone_contact", commerce.getPhoneContact());
        values.put("facebook_contact", commerce.getFacebookContact());
        values.put("twitter_contact", commerce.getTwitterContact());

        // Geo is written only for a non-null, non-empty array; otherwise the column is left unset,
        // and fromCursor later skips parsing it. Only elements 0 and 1 are stored, so {10.5,
        // -3.25} becomes those two numbers joined by the vertical-slash joiner.
        if (commerce.getGeo() != null && commerce.getGeo().length > 0) {
            values.put("geo", Joiners.BY_VERTICAL_SLASH.join(commerce.getGeo()[0], commerce.getGeo()[1]));
        }

        // The row id returned by insert is not used; the method hands back the same Commerce it
        // was given.
        database.insert("commerces", null, values);
        return commerce;
    }

    /**
     * Runs a full findById, including mapping the row, just to test whether the id exists.
     */
    public boolean isAdded(String commerceId) {
        return findById(commerceId) != null;
    }

    /**
     * Inserts each commerce in list order through add; rows inserted before an item that fails
     * stay in the table.
     */
    @Override
    public void addAll(List<Commerce> commerces) {
        for (Commerce commerce : commerces) {
            add(commerce);
        }
    }

    @Override
    public void delete(Commerce object) {
        String id = object.getId();
        // A null id matches no row
        if (id != null) {
            database.delete("commerces", "_id = ?", new String[]{id});
        }
    }

    @Override
    public void deleteAll() {
        // A null where clause deletes every row of the table.
        database.delete("commerces", null, null);
    }

    @Override
    public List<Commerce> getAll() {
        List<Commerce> commerces = Lists.newArrayList();
        Cursor cursor = database.query("commerces", allColumns, null, null, null, null, null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Commerce commerce = fromCursor(cursor);
            commerces.add(commerce);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return commerces;
    }

    @Override
    public Commerce fromCursor(Cursor cursor) {
        Commerce commerce = new Commerce();
        commerce.setId(cursor.getString(DatabaseMetadata.COMMERCES_ID_COLUMN_INDEX));
        commerce.setName(cursor.getString(DatabaseMetadata.COMMERCES_NAME_COLUMN_INDEX));
        commerce.setDescription(cursor.getString(DatabaseMetadata.COMMERCES_DESCRIPTION_COLUMN_INDEX));
        commerce.setSlug(cursor.getString(DatabaseMetadata.COMMERCES_SLUG_COLUMN_INDEX));
        commerce.setLegalName(cursor.getString(DatabaseMetadata.COMMERCES_LEGALNAME_COLUMN_INDEX));
        commerce.setFormattedAddress(cursor.getString(DatabaseMetadata.COMMERCES_FORMATTED_ADDRESS_COLUMN_INDEX));

        // The stored photos string is split with the comma splitter and copied into a String
        // array, the inverse of the join in add.
        Iterable<String> photoGallery = SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.COMMERCES_PHOTOS_COLUMN_INDEX));
        commerce.setPhotos(Iterables.toArray(photoGallery, String.class));

        commerce.setWebContact(cursor.getString(DatabaseMetadata.COMMERCES_WEBCONTACT_COLUMN_INDEX));
        commerce.setMailContact(cursor.getString(DatabaseMetadata.COMMERCES_MAILCONTACT_COLUMN_INDEX));
        commerce.setPhoneContact(cursor.getString(DatabaseMetadata.COMMERCES_PHONECONTACT_COLUMN_INDEX));
        commerce.setFacebookContact(cursor.getString(DatabaseMetadata.COMMERCES_FACEBOOKCONTACT_COLUMN_INDEX));
        commerce.setTwitterContact(cursor.getString(DatabaseMetadata.COMMERCES_TWITTERCONTACT_COLUMN_INDEX));

        // A null geo column, which is what add leaves when it skipped geo, keeps the commerce's
        // geo unset. Otherwise the first two split parts are parsed with Double.valueOf.
        if (cursor.getString(DatabaseMetadata.COMMERCES_GEO_COLUMN_INDEX) != null) {
            Iterable<String> geo = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.COMMERCES_GEO_COLUMN_INDEX));
            commerce.setGeo(new double[]{Double.valueOf(Iterables.get(geo, 0)), Double.valueOf(Iterables.get(geo, 1))});
        }

        return commerce;
    }

    /**
     * Returns an open cursor over all rows; the caller owns it and must close it.
     */
    @Override
    public Cursor getCursorForList() {
        return database.query("commerces", allColumns, null, null, null, null, null);
    }

    /**
     * The argument becomes the SQL ORDER BY clause as given, for example "name DESC". A null gives
     * the table's default order.
     */
    @Override
    public Cursor getCursorForListOrderedBy(String columnOrderedBy) {
        return database.query("commerces", allColumns, null, null, null, null, columnOrderedBy);
    }

    /**
     * Counts rows with a COUNT query instead of loading them, so isEmpty stays cheap on large
     * tables.
     */
    @Override
    public long count() {
        return DatabaseUtils.queryNumEntries(database, "commerces");
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    /**
     * Not supported for commerces; every call throws UnsupportedOperationException.
     */
    @Override
    public boolean isIssued(Offer offer) {
        throw new UnsupportedOperationException();
    }
}
