/*
 * Holds one list of Comment objects and an Integer next value in public fields, which the Cursor
 * getters return unchanged; because Cursor is implemented as a raw type, getData narrows its
 * return to List<Comment>.
 */
package com.nortevan.android.commons.net.cursor;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortevan.android.commons.model.Comment;

import java.util.List;

public class CursorCommentResponse implements Cursor, Parcelable{

    public List<Comment> data;
    public Integer next;

    @Override
    public List<Comment> getData() {
        return data;
    }

    public void setData(List<Comment> data) {

        this.data = data;
    }

    @Override
    public Integer getNext() {

        return next;
    }

    /**
     * Takes a primitive int, so next is autoboxed and cannot be set back to null through this
     * setter.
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
