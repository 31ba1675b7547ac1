/*
 * Base class for the table-specific DAOs that holds the shared database handle and its helper.
 * Each subclass creates dbHelper in its constructor, and open then obtains a writable database,
 * which every subclass query needs to be set first.
 */
package com.nortevan.android.commons.sql.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.sql.NortevanOpenHelper;

import java.util.List;

public abstract class Dao<T> {

    protected SQLiteDatabase database;
    protected NortevanOpenHelper dbHelper;

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Opens only when the handle is null or has been closed, so it can be called before each use.
     */
    public void openIfNeeded() throws SQLException {
        if (database == null || !database.isOpen()) open();
    }

    /**
     * Closes through the helper; database keeps the closed handle, so isOpen then returns false.
     */
    public void close() {
        dbHelper.close();
    }
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public abstract T add(T item);

    public abstract void addAll(List<T> items);

    public abstract void delete(T item);

    public abstract List<T> getAll();

    public abstract T fromCursor(Cursor cursor);

    public abstract void deleteAll();

    public abstract Cursor getCursorForList();

    public abstract Cursor getCursorForListOrderedBy(String order);

    public abstract long count();

    public abstract boolean isEmpty();

    public abstract boolean isIssued(Offer offer);
}
