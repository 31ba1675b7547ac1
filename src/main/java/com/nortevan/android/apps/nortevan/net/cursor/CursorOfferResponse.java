/*
 * Holds a list of Offer items and a next value in public fields, behind the raw Cursor type and
 * declared Parcelable.
 */
package com.nortevan.android.apps.nortevan.net.cursor;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortevan.android.commons.model.Offer;

import java.util.List;

/**
 * Because Cursor is raw here, getData can declare List<Offer>.
 */
public class CursorOfferResponse implements Cursor, Parcelable {
    public List<Offer> data;
    public Integer next;

    @Override
    public List<Offer> getData() {
        return data;
    }

    public void setData(List<Offer> data) {
        this.data = data;
    }

    @Override
    public Integer getNext() {
        return next;
    }

    /**
     * Takes a primitive int, so next stays null only until the first set.
     */
    public void setNext(int offset) {
        this.next = offset;
    }

    @Override
    public int describeContents() {
        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
