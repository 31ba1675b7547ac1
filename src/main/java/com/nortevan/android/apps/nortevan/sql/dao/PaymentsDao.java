/*
 * Records payments in the payments table as pairs of offerId and createdAt. The date is written as
 * an ISO 8601 string through Dates and parsed back in fromCursor. Lookups and deletes are keyed by
 * offerId. addAll, getAll, isEmpty, isIssued and both list-cursor methods throw
 * UnsupportedOperationException, so the usable calls are add, getByOfferId, count and the delete
 * methods.
 */
package com.nortevan.android.apps.nortevan.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.nortevan.android.apps.nortevan.model.Payment;
import com.nortevan.android.apps.nortevan.sql.DatabaseMetadata;
import com.nortevan.android.apps.nortevan.sql.NortevanOpenHelper;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Dates;

import java.util.List;

public class PaymentsDao extends Dao<Payment> {
    /**
     * The order must match the indexes used in fromCursor: offerId at PAYMENTS_OFFER_ID_INDEX
     * first, createdAt second.
     */
    private String[] allColumns = {"offerId", "createdAt"};

    public PaymentsDao(Context context) {
        dbHelper = new NortevanOpenHelper(context);
    }

    /**
     * Returns null when no payment has this offerId; otherwise maps the first matching row.
     */
    public Payment getByOfferId(String offerId){
        Cursor cursor = database.query("payments", allColumns, "offerId = ?", new String[]{offerId}, null, null, null);
        Payment payment = null;
        if(cursor.getCount()!=0) {
            cursor.moveToFirst();
            payment = fromCursor(cursor);
            cursor.close();
        }
        return payment;
    }

    @Override
    public Payment add(Payment payment) {

        ContentValues values = new ContentValues();
        values.put("offerId", payment.getOfferId());
        // Stored as ISO 8601 text so that fromCursor can parse the same format back with
        // Dates.parseIso8601.
        values.put("createdAt", Dates.toIso8601(payment.getCreatedAt()));
        database.insert("payments", null, values);
        return payment;

    }

    @Override
    public void addAll(List<Payment> payments) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(Payment object) {
        // Deletes by offerId, so every payment row for that offer is removed, not only this one.
        String id = object.getOfferId();
        delete(id);
	}

    public void delete(String offerId) {
        // The offerId is quoted and escaped into the where clause rather than bound, so an id such
        // as ab'c becomes 'ab''c' and is matched literally.
        database.delete("payments", "offerId = " + DatabaseUtils.sqlEscapeString(offerId), null);
    }

	@Override
	public void deleteAll() {
		// A null where clause deletes all payments.
		database.delete("payments", null, null);
	}

	@Override
	public List<Payment> getAll() {
        throw new UnsupportedOperationException();
	}

	@Override
	public Payment fromCursor(Cursor cursor) {
		Payment payment = new Payment();
		payment.setOfferId(cursor.getString(DatabaseMetadata.PAYMENTS_OFFER_ID_INDEX));
		payment.setCreatedAt(Dates.parseIso8601(cursor.getString(DatabaseMetadata.PAYMENTS_CREATED_AT_INDEX)));
		return payment;
	}

	@Override
	public Cursor getCursorForList() {
        throw new UnsupportedOperationException();
	}

	@Override
	public Cursor getCursorForListOrderedBy(String columnOrderedBy) {
        throw new UnsupportedOperationException();
	}

	@Override
	public long count() {
        // Counts rows with a COUNT query without loading them.
        return DatabaseUtils.queryNumEntries(database, "payments");
	}

	@Override
	public boolean isEmpty() {
        throw new UnsupportedOperationException();
	}

    @Override
    public boolean isIssued(Offer offer) {
        throw new UnsupportedOperationException();
    }
}
