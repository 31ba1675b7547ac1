/*
 * Stores IssuedOffer objects in the issuedOffers table. Each row flattens the issued offer
 * together with the fields of its nested Offer, and fromCursor rebuilds the issued offer, a new
 * Offer and a Commerce from such a row. Rows are looked up by offerId or by status, and validate
 * changes status from the stored value to VALIDATED. Several methods return raw cursors, which the
 * caller must close. open or openIfNeeded must run before any query, because database is null
 * until then.
 */
package com.nortevan.android.commons.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.IssuedOffer;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.sql.DatabaseMetadata;
import com.nortevan.android.commons.sql.NortevanOpenHelper;
import com.nortevan.android.commons.utils.Joiners;
import com.nortevan.android.commons.utils.SplitterUtils;
import com.sun.istack.Nullable;

import java.util.List;

public class IssuedOfferDao extends Dao<IssuedOffer> {


    /**
     * fromCursor reads by position, so the DatabaseMetadata ISSUED_OFFERS indexes must match the
     * positions noted here.
     */
    private String[] allColumns = {
            "_id",             // 0
            "offerId",         // 1
            "price",           // 2
            "title",           // 3
            "commerce",        // 4
            "geo",             // 5
            "startDate",       // 6
            "endDate",         // 7
            "description",     // 8
            "photo",           // 9
            "issuedAt",        // 10
            "status",          // 11
            "token",           // 12
            "secret",          // 13
            "conditions",      // 14
            "tags",            // 15
            "currency",        // 16
            "commerceName",    // 17
            "commerceAddress"  // 18
    };


    public IssuedOfferDao(Context context) {
        dbHelper = new NortevanOpenHelper(context);
    }

    /**
     * When no row has this offerId, moveToFirst fails and the first getString in fromCursor throws
     * an IndexOutOfBoundsException, which fromCursor catches, so this returns null. With several
     * matches, only the first row is mapped.
     */
    public IssuedOffer getByOfferId(String offerId) {
        Cursor cursor = database.query("issuedOffers", allColumns, "offerId= ?", new String[]{offerId}, null, null, null);

        cursor.moveToFirst();
        IssuedOffer issuedOffer = fromCursor(cursor);
        cursor.close();
        return issuedOffer;
    }

    /**
     * getOffer() and its geo point must be non-null, because both are dereferenced without a
     * check. The insert result is discarded, so the object is returned whether or not the row was
     * written.
     */
    @Override
    public IssuedOffer add(IssuedOffer issuedOffer) {

        ContentValues values = new ContentValues();
        values.put("_id", issuedOffer.getId());
        values.put("issuedAt", issuedOffer.getIssuedAt());
        values.put("status", issuedOffer.getStatus());
        values.put("description", issuedOffer.getOffer().getDescription());
        values.put("startDate", issuedOffer.getOffer().getValidityIn());
        values.put("endDate", issuedOffer.getOffer().getValidityOut());
        // fromCursor splits this column on the vertical slash and parses two doubles, so the geo
        // point's text must have that form for the row to map.
        values.put("geo", issuedOffer.getOffer().getGeoPoint().toString());
        values.put("offerId", issuedOffer.getOffer().getId());
        // Photos here use the vertical-slash joiner, while tags use the comma joiner; fromCursor
        // splits each column with the matching splitter.
        values.put("photo", Joiners.BY_VERTICAL_SLASH.join(issuedOffer.getOffer().getPhotos()));
        // The price is stored as decimal text, for example 150 becomes "150"; fromCursor reads it
        // back with getInt.
        values.put("price", "" + issuedOffer.getOffer().getPrice());
        values.put("title", issuedOffer.getOffer().getTitle());
        values.put("conditions", issuedOffer.getOffer().getConditions());
        values.put("token", issuedOffer.getToken());
        values.put("secret", issuedOffer.getSecret());
        values.put("currency", issuedOffer.getOffer().getCurrency());
        values.put("tags", Joiners.BY_COMMA.join(issuedOffer.getOffer().getTags()));
        values.put("commerceName",issuedOffer.getOffer().getCommerceName());
        values.put("commerceAddress",issuedOffer.getOffer().getCommerceAddress());

        database.insert("issuedOffers", null, values);


        return issuedOffer;

    }


    @Override
    public void addAll(List<IssuedOffer> issuedOffers) {
        for (IssuedOffer issuedOffer : issuedOffers) {
            this.add(issuedOffer);
        }
    }

    /**
     * Rows are matched by _id, not by offerId; the id is logged before the delete runs.
     */
    @Override
    public void delete(IssuedOffer issuedOffer) {
        String id = issuedOffer.getId();
        Log.d("IssuedOffersDao", "Issued Offer deleted with id: " + id);
        database.delete("issuedOffers", "_id = ?", new String[]{id});

    }

    /**
     * On an empty cursor, isAfterLast is already true after moveToFirst, so an empty table yields
     * an empty list.
     */
    @Override
    public List<IssuedOffer> getAll() {
        List<IssuedOffer> issuedOffers = Lists.newArrayList();
        Cursor cursor = database.query("issuedOffers",
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IssuedOffer issuedOffer = fromCursor(cursor);
            issuedOffers.add(issuedOffer);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return issuedOffers;
    }

    /**
     * status is bound as text through toString; the caller owns and must close the returned
     * cursor.
     */
    public Cursor findByStatus(Integer status) {
        return database.query("issuedOffers",
                allColumns, "status = ?", new String[]{status.toString()}, null, null, null);
    }

    public Cursor findAllIssued() {
        return findByStatus(IssuedOffer.ISSUED);
    }

    public Cursor findAllValidated() {
        return findByStatus(IssuedOffer.VALIDATED);
    }

    /**
     * Sets status to VALIDATED on every row with this offerId; if no row matches, the table is
     * unchanged.
     */
    public void validate(String offerId) {
        ContentValues values = new ContentValues();
        values.put("status", IssuedOffer.VALIDATED);
        database.update("issuedOffers", values, "offerId = ?", new String[]{offerId});
    }

    /**
     * Commerce name and address are copied into both the Offer and the new Commerce; no other
     * Commerce field is set. An IndexOutOfBoundsException from anywhere in the mapping makes the
     * whole result null.
     */
    @Override
    public IssuedOffer fromCursor(Cursor cursor) {

        IssuedOffer issuedOffer = null;

        try {
            issuedOffer = new IssuedOffer();
            issuedOffer.setId(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ID_INDEX));
            issuedOffer.setIssuedAt(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ISSUED_AT_INDEX));
            issuedOffer.setStatus(cursor.getInt(DatabaseMetadata.ISSUED_OFFERS_STATUS_INDEX));
            issuedOffer.setSecret(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_SECRET_INDEX));
            issuedOffer.setToken(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_TOKEN_INDEX));

            Offer offer = new Offer();
            offer.setId(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_ID_INDEX));
            offer.setDescription(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_DESCRIPTION_INDEX));
            Iterable<String> photos = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_PHOTO_INDEX));
            // Lists.transform gives a lazy view that calls toString on each split part; toArray
            // then copies the parts into a String array.
            List<String> photoList = Lists.transform(Lists.newArrayList(photos), new Function<Object, String>() {
                @Override
                public String apply(@Nullable Object o) {
                    return o.toString();
                }
            });
            offer.setPhotos(photoList.toArray(new String[]{}));
            offer.setTitle(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_TITLE_INDEX));
            offer.setValidityIn(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_VALIDITY_IN_INDEX));
            offer.setValidityOut(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_VALIDITY_OUT_INDEX));
            offer.setPrice(cursor.getInt(DatabaseMetadata.ISSUED_OFFERS_ITEM_PRICE_INDEX));

            offer.setConditions(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_CONDITIONS_INDEX));
            offer.setCommerceAddress(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_COMMERCE_ADDRESS_INDEX));
            offer.setCommerceName(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_COMMERCE_NAME_INDEX));
            offer.setCurrency(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_CURRENCY_INDEX));

            // The first two split parts are parsed, so parts "1.5" and "2.5" give {1.5, 2.5}. With
            // fewer than two parts, Iterables.get throws IndexOutOfBoundsException, which is
            // caught below and turns the row into null.
            Iterable<String> geo = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_GEO_INDEX));
            offer.setGeo(new double[]{Double.valueOf(Iterables.get(geo, 0)), Double.valueOf(Iterables.get(geo, 1))});

            Iterable<String> tags = SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_TAGS_INDEX));
            offer.setTags(Iterables.toArray(tags, String.class));


            issuedOffer.setOffer(offer);

            Commerce commerce = new Commerce();
            commerce.setName(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_COMMERCE_NAME_INDEX));
            commerce.setFormattedAddress(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_COMMERCE_ADDRESS_INDEX));

            issuedOffer.setCommerce(commerce);


        } catch (IndexOutOfBoundsException e) {
            // no row at the cursor position: return null
            issuedOffer = null;
        }

        return issuedOffer;
    }

    /**
     * Counts matching rows by running a full query rather than a COUNT, and closes the cursor
     * before returning.
     */
    public int getValidatedIssuedCount() {
        Cursor cursor = database.query("issuedOffers", allColumns, "status = ?",
                new String[]{String.valueOf(IssuedOffer.VALIDATED)}, null, null, null
        );

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    @Override
    public Cursor getCursorForList() {
        return database.query("issuedOffers",
                allColumns, null, null, null, null, null);
    }

    /**
     * order is passed as the raw ORDER BY clause; null leaves the row order to SQLite.
     */
    @Override
    public Cursor getCursorForListOrderedBy(String order) {
        return database.query("issuedOffers",
                allColumns, null, null, null, null, order);
    }

    @Override
    public long count() {
        return DatabaseUtils.queryNumEntries(database, "issuedOffers");
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public void deleteAll() {
        database.delete("issuedOffers", null, null);
    }

    /**
     * True when at least one row has this offer's id, because moveToFirst succeeds only on a
     * non-empty cursor.
     */
    @Override
    public boolean isIssued(Offer offer) {
        Cursor c = database.query(
                "issuedOffers",
                allColumns,
                "offerId = ?",
                new String[]{offer.getId()}, null, null, null);
        boolean isIssued = c.moveToFirst();
        c.close();
        return isIssued;
    }

    @Override
    public boolean isOpen(){
        return database != null && database.isOpen();
    }
}
