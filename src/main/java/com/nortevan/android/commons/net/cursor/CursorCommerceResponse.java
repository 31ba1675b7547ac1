/*
 * Holds one list of Commerce objects and an Integer next value in public fields and returns both
 * unchanged through Cursor<Commerce>; the getters hand out the stored list itself, so callers
 * share it with this object.
 */
package com.nortevan.android.commons.net.cursor;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortevan.android.commons.model.Commerce;

import java.util.List;

public class CursorCommerceResponse implements Cursor<Commerce>, Parcelable {

    public List<Commerce> data;
    public Integer next;

    @Override
    public List<Commerce> getData() {
        return data;
    }

    public void setData(List<Commerce> data) {
        this.data = data;
    }

    @Override
    public Integer getNext() {
        return next;
    }

    /**
     * A primitive int parameter means this setter cannot restore next to null.
     */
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
