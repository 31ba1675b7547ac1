/*
 * Carries a comment's text, a user id and an optional rating, and writes them to a Parcel so
 * CREATOR can rebuild the same values later.
 */
package com.nortevan.android.apps.nortevan.net.params;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class CommentParam implements Parcelable {

    public String text;
    public String userId;
    public Integer rating;

    public CommentParam() {

    }

    /**
     * Reads in the order writeToParcel writes: text, userId, then rating.
     */
    public CommentParam(Parcel in) {
        this.text = in.readString();
        this.userId = in.readString();
        // readValue pairs with writeValue, which stores a type tag, so a null rating comes back as
        // null rather than 0.
        this.rating = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.userId);
        dest.writeValue(this.rating);
    }

    public static final Creator<CommentParam> CREATOR = new Creator<CommentParam>() {
        public CommentParam createFromParcel(Parcel source) {
            return new CommentParam(source);
        }

        public CommentParam[] newArray(int size) {
            return new CommentParam[size];
        }
    };
}
