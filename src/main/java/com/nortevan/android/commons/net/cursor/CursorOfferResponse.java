/*
 * Same layout as the comment and commerce cursors but for Offer: public data and next fields,
 * getters that return them as stored, and a raw Cursor implementation whose getData narrows to
 * List<Offer>.
 */
package com.nortevan.android.commons.net.cursor;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortevan.android.commons.model.Offer;

import java.util.List;

public class CursorOfferResponse implements Cursor, Parcelable{
    public List<Offer> data;
    /**
     * Null until assigned, since the boxed Integer field has no initializer.
     */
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

    public void setNext(int next) {
        this.next = next;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
