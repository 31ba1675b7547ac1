/*
 * Holds the rows and the next cursor of one page as Gson reads them, and returns them through the
 * Cursor interface.
 */
package com.nortevan.android.apps.nortevan.model;

import com.nortevan.android.apps.nortevan.net.cursor.Cursor;

import java.util.List;

/**
 * One page of the user's issued offers. Gson fills data and next from JSON fields with those
 * names.
 */
public class CursorIssuedOffersResponse implements Cursor {
    public List<IssuedOffer> data;
    /**
     * An Integer, so a missing next field stays null rather than becoming 0.
     */
    public Integer next;

    @Override
    public List<IssuedOffer> getData() {
        return data;
    }

    @Override
    public Integer getNext() {
        return next;
    }
}
