/*
 * Keeps the offers a user has been issued in the issuedOffers table. Each row is flat, holding the
 * IssuedOffer fields (id, issuedAt, status, token, secret) beside copied fields of its Offer and
 * commerce. add flattens the object, and fromCursor rebuilds an IssuedOffer with a new Offer and a
 * Commerce holding only name and address. The status values ISSUED and VALIDATED drive
 * findByStatus and its two wrappers, and validate moves rows to VALIDATED. open or openIfNeeded
 * must run before any query.
 */
package com.nortevan.android.apps.nortevan.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.nortevan.android.apps.nortevan.model.IssuedOffer;
import com.nortevan.android.apps.nortevan.sql.DatabaseMetadata;
import com.nortevan.android.apps.nortevan.sql.NortevanOpenHelper;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Joiners;
import com.nortevan.android.commons.utils.SplitterUtils;
import com.sun.istack.Nullable;

import java.util.List;

public class IssuedOffersDao extends Dao<IssuedOffer> {
    /**
     * fromCursor reads by the ISSUED_OFFERS_*_INDEX constants, so they must follow this order: _id
     * at 0, status at 11 and commerceAddress at 18.
     */
    private String[] allColumns = {"_id", "offerId",
            "price", "title", "commerce",
            "geo", "startDate", "endDate", "description",
            "photo", "issuedAt", "status", "token",
            "secret", "conditions", "tags", "currency",
            "commerceName", "commerceAddress" };

    public IssuedOffersDao(Context context) {
        dbHelper = new NortevanOpenHelper(context);
    }

    /**
     * There is no count check here. With no matching row, the cursor stays before the first row,
     * and the first read in fromCursor throws a CursorIndexOutOfBoundsException. fromCursor
     * catches that exception, so the result is null. With several matches, only the first row is
     * mapped.
     */
    public IssuedOffer getByOfferId(String offerId) {
        Cursor cursor = database.query("issuedOffers", allColumns, "offerId= ?", new String[]{offerId}, null, null, null);
        cursor.moveToFirst();
        IssuedOffer issuedOffer = fromCursor(cursor);
        cursor.close();
        return issuedOffer;
    }

    @Override
    public IssuedOffer add(IssuedOffer issuedOffer) {
        ContentValues values = new ContentValues();
        values.put("_id", issuedOffer.getId());
        values.put("issuedAt", issuedOffer.getIssuedAt());
        values.put("status", issuedOffer.getStatus());
        Offer offer = issuedOffer.getOffer();
        values.put("description", offer.getDescription());
        values.put("startDate", offer.getValidityIn());
        values.put("endDate", offer.getValidityOut());
        // The geo column is written from the GeoPoint's toString. fromCursor splits this column
        // with the vertical-slash splitter into two doubles, so that string must have exactly that
        // shape for the row to read back.
        values.put("geo", issuedOffer.getOffer().getGeoPoint().toString());
        values.put("offerId", offer.getId());
        // Photos are joined with the vertical-slash joiner here, unlike the comma used by
        // OfferDao; fromCursor splits with the same separator.
        values.put("photo", Joiners.BY_VERTICAL_SLASH.join(offer.getPhotos()));
        // Price is stored as text, so 150 becomes "150"; fromCursor reads it back with getInt.
        values.put("price", offer.getPrice()+"");
        values.put("title", offer.getTitle());
        values.put("conditions", offer.getConditions());
        values.put("token", issuedOffer.getToken());
        values.put("secret", issuedOffer.getSecret());
        values.put("currency", offer.getCurrency());
        // Tags are comma-joined, and fromCursor splits them on commas into an array again.
        values.put("tags", Joiners.BY_COMMA.join(issuedOffer.getOffer().getTags()));
        values.put("commerceName", offer.getCommerceName());
        values.put("commerceAddress", offer.getCommerceAddress());
        // The insert result is ignored; the same IssuedOffer is returned.
        database.insert("issuedOffers", null, values);
        return issuedOffer;
    }

    @Override
    public void addAll(List<IssuedOffer> issuedOffers) {
        for (IssuedOffer issuedOffer : issuedOffers) {
            add(issuedOffer);
        }
    }

    @Override
    public void delete(IssuedOffer object) {
        String id = object.getId();
        // Logged before the null check, so a null id is still logged even though nothing is
        // deleted.
        Log.d("IssuedOffersDao", "Issued Offer deleted with id: " + id);
        // A null id matches no row
        if (id != null) {
            database.delete("issuedOffers", "_id = ?", new String[]{id});
        }
    }

    @Override
    public List<IssuedOffer> getAll() {
        List<IssuedOffer> issuedOffers = Lists.newArrayList();
        Cursor cursor = database.query("issuedOffers", allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IssuedOffer issuedOffer = fromCursor(cursor);
            issuedOffers.add(issuedOffer);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return issuedOffers;
    }

    /**
     * Binds the status as text, so 2 becomes "2", and a null status throws NullPointerException.
     * The open cursor is handed to the caller to close.
     */
    public Cursor findByStatus(Integer status) {
        return database.query("issuedOffers", allColumns, "status = ?", new String[]{status.toString()}, null, null, null);
    }

    public Cursor findAllIssued() {
        return findByStatus(IssuedOffer.ISSUED);
    }

    public Cursor findAllValidated() {
        return findByStatus(IssuedOffer.VALIDATED);
    }

    /**
     * Sets every row with this offerId to VALIDATED, so repeated issues of one offer are all
     * validated. The number of changed rows is not returned.
     */
    public void validate(String offerId) {
        ContentValues values = new ContentValues();
        values.put("status", IssuedOffer.VALIDATED);
        database.update("issuedOffers", values, "offerId = ?", new String[]{offerId});
    }

    @Override
    public IssuedOffer fromCursor(Cursor cursor) {
        // Any IndexOutOfBoundsException thrown below ends the mapping and makes the method return
        // null. This includes a cursor positioned off its rows and a geo string with fewer than
        // two parts.
        try {
            IssuedOffer issuedOffer = new IssuedOffer();
            issuedOffer.setId(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ID_INDEX));
            issuedOffer.setIssuedAt(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ISSUED_AT_INDEX));
            issuedOffer.setStatus(cursor.getInt(DatabaseMetadata.ISSUED_OFFERS_STATUS_INDEX));
            issuedOffer.setSecret(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_SECRET_INDEX));
            issuedOffer.setToken(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_TOKEN_INDEX));

            Offer offer = new Offer();
            offer.setId(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_ID_INDEX));
            offer.setDescription(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_DESCRIPTION_INDEX));

            Iterable<String> photosIterable = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_PHOTO_INDEX));

            // Copies the split parts into a list and maps each element through toString, giving
            // the String array set on the offer.
            List<String> photos = Lists.transform(Lists.newArrayList(photosIterable), new Function<Object, String>() {

                @Override
                public String apply(@Nullable Object input) {
                    return input.toString();
                }
            });

            offer.setPhotos(photos.toArray(new String[0]));
            offer.setTitle(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_TITLE_INDEX));
            offer.setValidityIn(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_VALIDITY_IN_INDEX));
            offer.setValidityOut(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_VALIDITY_OUT_INDEX));
            offer.setPrice(cursor.getInt(DatabaseMetadata.ISSUED_OFFERS_ITEM_PRICE_INDEX));
            offer.setConditions(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_CONDITIONS_INDEX));
            // The commerce name and address are set on the offer here and again on a new Commerce
            // below; no commerce id is restored.
            offer.setCommerceAddress(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_COMMERCE_ADDRESS_INDEX));
            offer.setCommerceName(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_COMMERCE_NAME_INDEX));
            offer.setCurrency(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_CURRENCY_INDEX));

            // Needs at least two parts, each parseable by Double.valueOf; a missing second part is
            // caught below and yields null.
            Iterable<String> geoParts = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_GEO_INDEX));
            offer.setGeo(new double[]{Double.valueOf(Iterables.get(geoParts, 0)), Double.valueOf(Iterables.get(geoParts, 1))});

            Iterable<String> tags = SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_TAGS_INDEX));

            offer.setTags(Iterables.toArray(tags, String.class));

            issuedOffer.setOffer(offer);

            Commerce commerce = new Commerce();
            commerce.setName(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_COMMERCE_NAME_INDEX));
            commerce.setFormattedAddress(cursor.getString(DatabaseMetadata.ISSUED_OFFERS_COMMERCE_ADDRESS_INDEX));
            issuedOffer.setCommerce(commerce);
            return issuedOffer;
        } catch (IndexOutOfBoundsException ex) {
            //Can be ignored
        }
        return null;
    }

    /**
     * Counts VALIDATED rows by loading a cursor over them and taking its row count.
     */
    public int getValidatedIssuedCount() {
        Cursor cursor = database.query("issuedOffers", allColumns, "status = ?", new String[]{String.valueOf(IssuedOffer.VALIDATED)}, null, null, null);
        return cursor.getCount();
    }

    @Override
    public Cursor getCursorForList() {
        return database.query("issuedOffers", allColumns, null, null, null, null, null);
    }

    @Override
    public Cursor getCursorForListOrderedBy(String columnOrderedBy) {
        return database.query("issuedOffers", allColumns, null, null, null, null, columnOrderedBy);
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
     * moveToFirst returns true only when at least one row matched, so a single issued row for the
     * offer's id is enough.
     */
    @Override
    public boolean isIssued(Offer offer) {
        Cursor cursor = database.query("issuedOffers", allColumns, "offerId = ?", new String[]{offer.getId()}, null, null, null);
        boolean issued = cursor.moveToFirst();
        cursor.close();
        return issued;
    }

    /**
     * Unlike the base version, this reads database without a null check, so open must have run
     * first.
     */
    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

}
