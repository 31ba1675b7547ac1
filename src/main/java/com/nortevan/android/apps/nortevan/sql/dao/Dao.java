/*
 * Defines the base that every table-specific DAO extends. A subclass sets dbHelper in its
 * constructor, and a caller then calls open or openIfNeeded to obtain the writable SQLiteDatabase
 * kept in database. The abstract add, delete, query and mapping methods all work on that shared
 * field. close releases the helper, after which isOpen reports the state of the database the field
 * still refers to.
 */
package com.nortevan.android.apps.nortevan.sql.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nortevan.android.apps.nortevan.sql.NortevanOpenHelper;
import com.nortevan.android.commons.model.Offer;

import java.util.List;

/**
 * Data Access Object to handle database operations
 */
public abstract class Dao<T> {

    // Database fields
    protected SQLiteDatabase database;

    /**
     * Assigned by each subclass constructor; open and close dereference it.
     */
    protected NortevanOpenHelper dbHelper;

    /**
     * Opens database
     * @throws SQLException
     */
    public void open() throws SQLException {
        this.database = dbHelper.getWritableDatabase();
    }

    /**
     * Opens database if needed
     * @throws SQLException
     */
    public void openIfNeeded() throws SQLException {
        // Reopens both when open was never called and when the database was closed since, for
        // example after close.
        if (database == null || !database.isOpen()) {
            open();
        }
    }

    /**
     * Closes database
     */
    public void close() {
        // Closes through the helper but leaves the database field set, so isOpen then reports
        // false and openIfNeeded reopens.
        dbHelper.close();
    }

    /**
     * Checks if database is opened
     */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public abstract T add(T object);

    public abstract void addAll(List<T> items);

    public abstract void delete(T object);

    public abstract void deleteAll();

    public abstract List<T> getAll();

    public abstract T fromCursor(Cursor cursor);

    public abstract Cursor getCursorForList();

    public abstract Cursor getCursorForListOrderedBy(String columnOrderedBy);

    public abstract long count();

    public abstract boolean isEmpty();

    public abstract boolean isIssued(Offer offer);
}
