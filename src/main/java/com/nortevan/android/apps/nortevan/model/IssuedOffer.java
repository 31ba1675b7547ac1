/*
 * Holds one issued offer: its id, issue time as an ISO 8601 string, token, secret, numeric status
 * and the related Offer and Commerce, and moves it between Android components as a Parcelable.
 * CREATOR rebuilds instances through the Parcel constructor. The display helpers turn the stored
 * time into a day/month/year label and join token and secret into one code string.
 */
package com.nortevan.android.apps.nortevan.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Dates;

import java.util.Calendar;
import java.util.Date;

/**
 * The Parcel constructor must read fields in the same order writeToParcel writes them: id,
 * issuedAt, token, secret, status, offer, commerce.
 */
public class IssuedOffer implements Parcelable {
    /**
     * Boxed status constants; compare them with getStatus() using equals, since Integer values
     * above 127 are not cached and == would compare references.
     */
    public static final Integer ISSUED = 201;
    public static final Integer VALIDATED = 205;
    public static final Integer CANCELED = 210;

    public IssuedOffer(Parcel in) {
        _id = in.readString();
        issuedAt = in.readString();
        token = in.readString();
        secret = in.readString();
        // readValue pairs with writeValue, so a null status survives the round trip.
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        _offer = in.readParcelable(Offer.class.getClassLoader());
        _commerce = in.readParcelable(Commerce.class.getClassLoader());
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<IssuedOffer> CREATOR =
            new Parcelable.Creator<IssuedOffer>() {
                public IssuedOffer createFromParcel(Parcel in) {
                    return new IssuedOffer(in);
                }

                public IssuedOffer[] newArray(int size) {
                    return new IssuedOffer[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(issuedAt);
        dest.writeString(token);
        dest.writeString(secret);
        dest.writeValue(status);
        // writeParcelable records the class name before the contents, which is why the constructor
        // passes a class loader when reading.
        dest.writeParcelable(_offer, flags);
        dest.writeParcelable(_commerce, flags);
    }

    private Offer _offer;
    private String issuedAt;
    private Integer status;
    private String _id;
    private String token;
    private String secret;
    private Commerce _commerce;

    public IssuedOffer() {
    }

    /**
     * Uses the device's default time zone; %s prints the numbers unpadded, so day 5 of the third
     * month gives "5/3/" then the year, which is passed as the argument of the issued_at string
     * resource.
     */
    public String getFormattedIssuedDate(Context context) {
        Date issuedAtDate = Dates.parseIso8601(issuedAt);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(issuedAtDate);
        // Calendar.MONTH is zero-based
        String formattedDate = String.format("%s/%s/%s",
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR));
        return context.getResources().getString(R.string.issued_at, formattedDate);
    }

    /**
     * Same text as getCode: token "ab" and secret "cd" give "ab-cd"; a null part appears as
     * "null".
     */
    public String getQRString(Context context) {
        return token + "-" + secret;
    }

    public Offer getOffer() {
        return _offer;
    }

    public void setOffer(Offer offer) {
        this._offer = offer;
    }

    public String getIssuedAt() {
        return issuedAt;
    }

    public void setIssuedAt(String issuedAt) {
        this.issuedAt = issuedAt;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setCommerce(Commerce commerce) {
        _commerce = commerce;
    }

    public Commerce getCommerce() {
        return _commerce;
    }

    public String getCode() {
        return getToken() + "-" + getSecret();
    }
}
