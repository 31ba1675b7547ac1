/*
 * Fits Analytic into the Dao contract while keeping no rows. add, getAll, fromCursor,
 * getCursorForList and getCursorForListOrderedBy all return null, count returns 0 and isEmpty
 * returns false. addAll, delete and deleteAll do nothing, and isIssued throws
 * UnsupportedOperationException. Callers therefore get no data back from this class, whatever they
 * pass in.
 */
package com.nortevan.android.apps.nortevan.sql.dao;

import android.database.Cursor;

import com.nortevan.android.apps.nortevan.model.Analytic;
import com.nortevan.android.commons.model.Offer;

import java.util.List;

public class AnalyticsDao extends Dao<Analytic>{
    private String[] allColumns = {"action", "_id",
            "timestamp",
            "userId"};
    @Override
    public Analytic add(Analytic object) {
        return null;
    }

    @Override
    public void addAll(List<Analytic> analytics) {
    }

    @Override
    public void delete(Analytic object) {
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public List getAll() {
        return null;
    }

    @Override
    public Analytic fromCursor(Cursor cursor) {
        return null;
    }

    @Override
    public Cursor getCursorForList() {
        return null;
    }

    @Override
    public Cursor getCursorForListOrderedBy(String orderBy) {
        return null;
    }

    @Override
    public long count() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isIssued(Offer offer) {
        throw new UnsupportedOperationException();
    }
}
