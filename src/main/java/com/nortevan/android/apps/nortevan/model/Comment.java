/*
 * Holds the user, text and rating of one comment. Gson fills it from JSON, and it is rebuilt from
 * a Parcel through CREATOR when passed between components.
 */
package com.nortevan.android.apps.nortevan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's rated comment, filled by Gson from the API. The Parcel constructor reads the fields
 * in the order writeToParcel writes them: user, text, rating.
 */
public class Comment implements Parcelable {
    /**
     * Android finds this field by name to unparcel the class, and it must stay public static.
     */
    public static final Parcelable.Creator<Comment> CREATOR =
            new Parcelable.Creator<Comment>() {
                public Comment createFromParcel(Parcel in) {
                    return new Comment(in);
                }

                public Comment[] newArray(int size) {
                    return new Comment[size];
                }
            };
    private User user;
    private String text;
    private Double rating;

    protected Comment(Parcel in) {
        // User is read with its own class loader, so the nested Parcelable can be found.
        user = in.readParcelable(User.class.getClassLoader());
        text = in.readString();
        // writeValue and readValue carry a type tag, so a null rating survives the round trip,
        // which a plain double would not allow.
        rating = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(text);
        dest.writeValue(rating);
    }

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public Double getRating() {
        return rating;
    }
}
