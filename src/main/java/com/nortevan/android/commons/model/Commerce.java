/*
 * Holds a commerce's identity, address, photos, contacts and location. Gson fills it from the API
 * through the no-argument constructor, and a Parcel rebuilds it through CREATOR and
 * readFromParcel. hasContactInfo and the photos getter are the only methods with logic; everything
 * else is plain get and set.
 */
package com.nortevan.android.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;

/**
 * Commerce model, filled by Gson from the API and passed between components as a Parcelable.
 * writeToParcel and readFromParcel must handle the same fields in the same order. geo is
 * longitude first and latitude second, as in Offer.
 */
public class Commerce implements Parcelable {
    /**
     * Android finds this field by name to unparcel the class, and it must stay public static.
     */
    public static final Parcelable.Creator<Commerce> CREATOR
            = new Parcelable.Creator<Commerce>() {
        public Commerce createFromParcel(Parcel in) {
            return new Commerce(in);
        }

        public Commerce[] newArray(int size) {
            return new Commerce[size];
        }
    };
    /**
     * Named _id so Gson maps it straight to the API's field of that name; getId and setId expose
     * it.
     */
    private String _id;
    private String name;
    private String description;
    private String slug;
    private String legalName;
    private String formattedAddress;
    private String[] photos;
    private String webContact;
    private String mailContact;
    private String phoneContact;
    private String facebookContact;
    private String twitterContact;
    /**
     * May be null; writeDoubleArray and createDoubleArray carry a null array through the Parcel as
     * null.
     */
    private double[] geo;

    /**
     * Gson and callers that fill the fields through setters use this constructor.
     */
    public Commerce() {
    }

    public Commerce(Parcel in) {
        // Delegates so this constructor and readFromParcel cannot drift apart.
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_id);
        out.writeString(name);
        out.writeString(description);
        out.writeString(slug);
        out.writeString(legalName);
        out.writeString(formattedAddress);
        // Written through getPhotos, so a null photos field is sent as an empty array and reads
        // back as an empty array, not null.
        out.writeStringArray(getPhotos());
        out.writeString(webContact);
        out.writeString(mailContact);
        out.writeString(phoneContact);
        out.writeString(facebookContact);
        out.writeString(twitterContact);
        out.writeDoubleArray(geo);
    }

    public void readFromParcel(Parcel in) {
        _id = in.readString();
        name = in.readString();
        description = in.readString();
        slug = in.readString();
        legalName = in.readString();
        formattedAddress = in.readString();
        // createStringArray allocates the array from the length written by writeStringArray.
        photos = in.createStringArray();
        webContact = in.readString();
        mailContact = in.readString();
        phoneContact = in.readString();
        facebookContact = in.readString();
        twitterContact = in.readString();
        // Last in both methods; any new field must be added at the same position in writeToParcel
        // and here.
        geo = in.createDoubleArray();
    }

    /**
     * True when any of the five contacts is non-empty, the test ListingView uses for each row.
     */
    public boolean hasContactInfo() {
        // Strings.isNullOrEmpty treats null and "" as absent, but a lone space counts as a
        // contact.
        return !Strings.isNullOrEmpty(webContact) || !Strings.isNullOrEmpty(mailContact)
                || !Strings.isNullOrEmpty(phoneContact) || !Strings.isNullOrEmpty(facebookContact)
                || !Strings.isNullOrEmpty(twitterContact);
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLegalName() {
        return legalName;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    /**
     * Never null: a commerce without photos gives an empty array.
     */
    public String[] getPhotos() {
        return photos == null ? new String[0] : photos;
    }

    public void setPhotos(String[] photos) {
        this.photos = photos;
    }

    public String getWebContact() {
        return webContact;
    }

    public void setWebContact(String webContact) {
        this.webContact = webContact;
    }

    public String getMailContact() {
        return mailContact;
    }

    public void setMailContact(String mailContact) {
        this.mailContact = mailContact;
    }

    public String getPhoneContact() {
        return phoneContact;
    }

    public void setPhoneContact(String phoneContact) {
        this.phoneContact = phoneContact;
    }

    public String getFacebookContact() {
        return facebookContact;
    }

    public void setFacebookContact(String facebookContact) {
        this.facebookContact = facebookContact;
    }

    public String getTwitterContact() {
        return twitterContact;
    }

    public void setTwitterContact(String twitterContact) {
        this.twitterContact = twitterContact;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }
}
