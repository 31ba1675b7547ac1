/*
 * Stores Commerce objects in the commerces table and rebuilds them from query rows. add turns each
 * object into one row: the photo array becomes one string from the BY_COMMA joiner, and the two
 * geo values become one string from the BY_VERTICAL_SLASH joiner. fromCursor splits those strings
 * back apart. Every query selects allColumns, and fromCursor reads columns by fixed
 * DatabaseMetadata positions, so the two must agree. open or openIfNeeded must run before any
 * method here, because the inherited database handle is null until then.
 */
package com.nortevan.android.commons.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.sql.DatabaseMetadata;
import com.nortevan.android.commons.sql.NortevanOpenHelper;
import com.nortevan.android.commons.utils.Joiners;
import com.nortevan.android.commons.utils.SplitterUtils;

import java.util.List;

public class CommerceDao extends Dao<Commerce> {

    /**
     * Indexes in the trailing comments are the positions fromCursor reads, so
     * reordering or inserting a column here shifts every read below. Index 13 is selected but
     * never read.
     */
    private String[] allColumns = {
            "_id",               // 0
            "name",              // 1
            "description",       // 2
            "slug",              // 3
            "legal_name",        // 4
            "formatted_address", // 5
            "photos",            // 6
            "web_contact",       // 7
            "mail_contact",      // 8
            "phone_contact",     // 9
            "facebook_contact",  // 10
            "twitter_contact",   // 11
            "geo",               // 12
            "tags"               // 13
    };

    /**
     * Only the helper is created here; the database handle stays null until open is called.
     */
    public CommerceDao(Context context) {
        dbHelper = new NortevanOpenHelper(context);
    }

    /**
     * Returns null when no row has this id, because the count check skips reading an empty cursor;
     * otherwise the first matching row is mapped.
     */
    public Commerce findById(String commerceId) {

        Commerce commerce = null;

        Cursor cursor = database.query("commerces", allColumns, "_id= ?", new String[]{commerceId}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            commerce = fromCursor(cursor);
        }
        // Closed on both paths, after fromCursor has copied every value out of the row.
        cursor.close();
        return commerce;
    }


    /**
     * Builds one ContentValues row from the getters and inserts it. The insert result is
     * discarded, so the same object is returned whether or not the row was written.
     */
    @Override
    public Commerce add(Commerce commerce) {
        ContentValues values = new ContentValues();
        values.put("_id", commerce.getId());
        values.put("name", commerce.getName());
        values.put("description", commerce.getDescription());
        values.put("slug", commerce.getSlug());
        values.put("legal_name", commerce.getLegalName());
        values.put("formatted_address", commerce.getFormattedAddress());
        // fromCursor splits this column with ON_COMMA, so the joiner and the splitter must use the
        // same separator.
        values.put("photos", Joiners.BY_COMMA.join(commerce.getPhotos()));
        values.put("web_contact", commerce.getWebContact());
        values.put("mail_contact", commerce.getMailContact());
        values.put("phone_contact", commerce.getPhoneContact());
        values.put("facebook_contact", commerce.getFacebookContact());
        values.put("twitter_contact", commerce.getTwitterContact());

        // Geo is written only when the array is non-null and non-empty; otherwise the column is
        // left out of the row and fromCursor leaves geo unset. Only the first two elements are
        // stored.
        if (commerce.getGeo() != null && commerce.getGeo().length > 0) {
            values.put("geo", Joiners.BY_VERTICAL_SLASH.join(commerce.getGeo()[0], commerce.getGeo()[1]));
        }

        database.insert("commerces", null, values);
        return commerce;

    }

    /**
     * Runs a full findById query and maps the row only to test whether it exists.
     */
    public boolean isAdded(String id) {
        return findById(id) != null;
    }

    /**
     * Inserts one at a time through add with no surrounding transaction, so if one insert fails,
     * the rows before it stay in the table.
     */
    @Override
    public void addAll(List<Commerce> commerces) {
        for (Commerce commerce : commerces) {
            add(commerce);
        }
    }


    /**
     * Rows are matched by id only; the other fields of the passed object are ignored.
     */
    @Override
    public void delete(Commerce commerce) {
        database.delete("commerces", "_id = ?", new String[]{commerce.getId()});
    }


    @Override
    public void deleteAll() {
        database.delete("commerces", null, null);
    }


    /**
     * On an empty cursor, isAfterLast is already true after moveToFirst, so an empty table yields
     * an empty list.
     */
    @Override
    public List<Commerce> getAll() {
        List<Commerce> commerces = Lists.newArrayList();

        Cursor cursor = database.query("commerces",
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Commerce commerce = fromCursor(cursor);

            commerces.add(commerce);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return commerces;
    }

    /**
     * Maps the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row. Each DatabaseMetadata index must equal that column's position in
     * allColumns.
     */
    @Override
    public Commerce fromCursor(Cursor cursor) {

        Commerce commerce = new Commerce();
        commerce.setId(cursor.getString(DatabaseMetadata.COMMERCES_ID_COLUMN_INDEX));
        commerce.setName(cursor.getString(DatabaseMetadata.COMMERCES_NAME_COLUMN_INDEX));
        commerce.setDescription(cursor.getString(DatabaseMetadata.COMMERCES_DESCRIPTION_COLUMN_INDEX));
        commerce.setSlug(cursor.getString(DatabaseMetadata.COMMERCES_SLUG_COLUMN_INDEX));
        commerce.setLegalName(cursor.getString(DatabaseMetadata.COMMERCES_LEGALNAME_COLUMN_INDEX));
        commerce.setFormattedAddress(cursor.getString(DatabaseMetadata.COMMERCES_FORMATTED_ADDRESS_COLUMN_INDEX));
        Iterable<String> photoGallery = SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.COMMERCES_PHOTOS_COLUMN_INDEX));
        commerce.setPhotos(Iterables.toArray(photoGallery, String.class));
        commerce.setWebContact(cursor.getString(DatabaseMetadata.COMMERCES_WEBCONTACT_COLUMN_INDEX));
        commerce.setMailContact(cursor.getString(DatabaseMetadata.COMMERCES_MAILCONTACT_COLUMN_INDEX));
        commerce.setPhoneContact(cursor.getString(DatabaseMetadata.COMMERCES_PHONECONTACT_COLUMN_INDEX));
        commerce.setFacebookContact(cursor.getString(DatabaseMetadata.COMMERCES_FACEBOOKCONTACT_COLUMN_INDEX));
        commerce.setTwitterContact(cursor.getString(DatabaseMetadata.COMMERCES_TWITTERCONTACT_COLUMN_INDEX));

        // A row inserted without geo holds null here, so the split is skipped. Otherwise, the
        // first two parts of the stored string are parsed as doubles.
        if(cursor.getString(DatabaseMetadata.COMMERCES_GEO_COLUMN_INDEX) != null){
            Iterable<String> geo = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.COMMERCES_GEO_COLUMN_INDEX));
            commerce.setGeo(new double[]{Double.valueOf(Iterables.get(geo, 0)), Double.valueOf(Iterables.get(geo, 1))});
        }


        return commerce;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    @Override
    public Cursor getCursorForList() {
        return database.query("commerces",
                allColumns, null, null, null, null, null);
    }

    /**
     * order is passed as the raw ORDER BY clause, for example "name ASC"; null leaves the row
     * order to SQLite. The caller must close the cursor.
     */
    @Override
    public Cursor getCursorForListOrderedBy(String order){

        return database.query("commerces",
                allColumns, null, null, null, null, order);

    }

    /**
     * Uses DatabaseUtils.queryNumEntries, a COUNT query, so no rows are mapped.
     */
    @Override
    public long count() {
        return DatabaseUtils.queryNumEntries(database, "commerces");
    }
    /**
     * Commerces carry no issue state, so this is always false.
     */
    @Override
    public boolean isIssued(Offer offer) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }


}
