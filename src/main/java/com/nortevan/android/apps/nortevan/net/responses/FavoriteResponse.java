/*
 * Holds a favorite flag with a user id and a commerce id, and writes all three to a Parcel.
 * getUser, setUser, getCommerce and setCommerce read and write the userId and commerceId fields.
 */
package com.nortevan.android.apps.nortevan.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class FavoriteResponse implements Parcelable {

    private boolean favorite;
    private String userId;
    private String commerceId;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getUser() {
        return userId;
    }

    public void setUser(String user) {
        this.userId = user;
    }

    public String getCommerce() {
        return commerceId;
    }

    public void setCommerce(String commerce) {
        this.commerceId = commerce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as int 1 or 0, and the constructor turns it back with == 1, so any
        // other int reads as false.
        dest.writeInt(this.favorite ? 1 : 0);
        dest.writeString(this.userId);
        dest.writeString(this.commerceId);
    }

    /**
     * This is the only declared constructor, so the class has no no-argument one. It reads in
     * writeToParcel order: flag, userId, commerceId.
     */
    protected FavoriteResponse(Parcel in) {
        this.favorite = in.readInt() == 1;
        this.userId = in.readString();
        this.commerceId = in.readString();
    }

    public static final Creator<FavoriteResponse> CREATOR = new Creator<FavoriteResponse>() {
        public FavoriteResponse createFromParcel(Parcel source) {
            return new FavoriteResponse(source);
        }

        public FavoriteResponse[] newArray(int size) {
            return new FavoriteResponse[size];
        }
    };
}
