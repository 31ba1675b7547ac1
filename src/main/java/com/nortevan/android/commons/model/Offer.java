/*
 * Holds one offer's data, moves it between Android components as a Parcelable, and formats it for
 * display. Fields are filled through the setters or by readFromParcel, and writeToParcel must
 * write fields in exactly the order readFromParcel reads them back. Prices are integers in
 * hundredths and are shown with a comma as the decimal mark. The photo and commerce-name getters
 * switch on whether externalProvider is set. Dates are kept as ISO 8601 strings and parsed through
 * Dates only when asked for.
 */
package com.nortevan.android.commons.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.nortevan.android.commons.R;
import com.nortevan.android.commons.utils.Dates;

import java.text.DateFormat;
import java.util.Date;

public class Offer implements Parcelable {
    /**
     * Length at which slugify cuts its result.
     */
    public static final int MAX_SLUG = 20;
    /**
     * Android finds this field by reflection to rebuild an Offer from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<Offer> CREATOR
            = new Parcelable.Creator<Offer>() {
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
    private String _id;
    private String title;
    private String description;
    /**
     * writeToParcel, isFree and getDecimalPrice all unbox this value, so it must be set before any
     * of them runs.
     */
    private Integer price;
    private String createdAt;
    /**
     * Longitude at index 0 and latitude at index 1, as getLocation reads it; getLocation needs at
     * least two entries.
     */
    private double[] geo;
    private String conditions;
    private String currency;
    private String commerceAddress;
    private String validityIn;
    private String validityOut;
    private String formattedAddress;
    private String[] tags;
    private String[] categories;
    /**
     * This field is parceled and set by setPhoto, but getPhoto returns photoUrl or an entry of
     * photos instead.
     */
    private String photo;
    private String commerceName;
    private String commerce;
    private String externalProvider;
    private String photoUrl;
    private boolean redirectToWeb;
    private String url;
    private String[] photos;
    /**
     * May be null; in a parcel, null is carried as -1.
     */
    private Integer realPrice;
    private boolean showRemaining;
    private boolean online;
    private String slugifiedTitle;

    public Offer() {
    }

    /**
     * Starts from all-null fields, so arrays that readFromParcel skips stay null.
     */
    public Offer(Parcel in) {
        readFromParcel(in);
    }

    public String[] getPhotos() {
        return photos;
    }

    /**
     * With externalProvider set it returns photoUrl, even if that is null. Otherwise it returns a
     * fixed default image when photos is null or empty, the first entry when that entry is
     * non-null, and an empty string when the first entry is null.
     */
    public String getPhoto() {
        if (externalProvider != null) {
            return photoUrl;
        } else {
            if (this.photos == null || this.photos.length == 0) {
                return "http://partners.example/img/bg_default.png";
            } else {
                if (this.photos[0] != null) {
                    return this.photos[0];
                } else {
                    return "";
                }
            }
        }
    }

    public GeoPoint getGeoPoint() {
        return new GeoPoint(this.geo);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * categories and photoUrl are not written, so a copy rebuilt from the parcel has them null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_id);
        // Booleans travel as 1 or 0, since readFromParcel treats only 1 as true.
        out.writeInt(redirectToWeb ? 1 : 0);
        out.writeInt(online ? 1 : 0);
        out.writeInt(showRemaining ? 1 : 0);
        out.writeString(url);
        out.writeString(createdAt);
        out.writeString(title);
        out.writeString(photo);
        out.writeString(description);
        out.writeInt(price);
        out.writeString(validityIn);
        out.writeString(validityOut);
        out.writeString(currency);
        out.writeString(conditions);
        out.writeDoubleArray(geo);
        out.writeString(formattedAddress);
        out.writeString(commerceAddress);
        out.writeString(commerceName);
        out.writeString(commerce);
        out.writeString(externalProvider);
        out.writeString(slugifiedTitle);
        // The count always goes first; readFromParcel reads the array only when the count is
        // non-zero.
        out.writeInt(tags != null ? tags.length : 0);
        // The array is only written when readFromParcel will read it back
        if (tags != null && tags.length != 0) {
            out.writeStringArray(tags);
        }

        // Same layout as tags: a count, then the array only when it is non-empty, so an empty
        // array comes back as null.
        if (photos != null && photos.length != 0) {
            out.writeInt(photos.length);
            out.writeStringArray(photos);
        } else {
            out.writeInt(0);
        }
        // A real price that is truly -1 would be read back as null.
        out.writeInt(realPrice == null ? -1 : realPrice);
    }

    public void readFromParcel(Parcel in) {
        _id = in.readString();
        redirectToWeb = in.readInt() == 1;
        online = in.readInt() == 1;
        showRemaining = in.readInt() == 1;
        url = in.readString();
        createdAt = in.readString();
        title = in.readString();
        photo = in.readString();
        description = in.readString();
        price = in.readInt();
        validityIn = in.readString();
        validityOut = in.readString();
        currency = in.readString();
        conditions = in.readString();
        // Reads the length-prefixed array that writeDoubleArray wrote; a null array round-trips as
        // null.
        geo = in.createDoubleArray();
        formattedAddress = in.readString();
        commerceAddress = in.readString();
        commerceName = in.readString();
        commerce = in.readString();
        externalProvider = in.readString();
        slugifiedTitle = in.readString();

        // A zero count leaves tags null, so an empty tags array does not survive a round trip.
        int tagsNumber = in.readInt();
        if (tagsNumber != 0) {
            tags = new String[tagsNumber];
            in.readStringArray(tags);
        }
        int photosNumber = in.readInt();
        if (photosNumber != 0) {
            photos = new String[photosNumber];
            in.readStringArray(photos);
        }

        // -1 marks a missing real price
        int realPriceValue = in.readInt();
        realPrice = realPriceValue == -1 ? null : realPriceValue;
    }

    /**
     * Reads tags, not categories; a null tags array gives "Other".
     */
    public String getFirstCategory() {
        return tags == null ? "Other" : tags[0];
    }

    public boolean isFree() {
        // Compares the boxed value, so an Integer 0 gives true and any other value gives false.
        return this.price.equals(0);
    }

    public String getDecimalPrice() {
        // Integer division splits the hundredths, e.g. 1205 gives units 12 and cents 5, padded to
        // "12,05"; 1250 gives "12,50".
        int units = this.getPrice() / 100;
        int cents = this.getPrice() % 100;
        return units + "," + (cents < 10 ? "0" : "") + cents;
    }

    public String getDecimalRealPrice() {
        // Same split as getDecimalPrice, applied to the real price, which must be non-null here.
        int units = this.getRealPrice() / 100;
        int cents = this.getRealPrice() % 100;
        return units + "," + (cents < 10 ? "0" : "") + cents;
    }

    public LatLng getLocation() {
        // LatLng takes latitude first, so geo[1] comes before geo[0].
        return new LatLng(this.geo[1], this.geo[0]);
    }

    public Date getCreatedAtDate() {
        return Dates.parseIso8601(this.createdAt);
    }

    public String getId() {
        return _id;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isShowRemaining() {
        return showRemaining;
    }

    public void setShowRemaining(boolean showRemaining) {
        this.showRemaining = showRemaining;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhotos(String[] photos) {
        this.photos = photos;
    }

    public void setPhoto(String photoURI) {
        this.photo = photoURI;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getValidityIn() {
        return validityIn;
    }

    public void setValidityIn(String validityIn) {
        this.validityIn = validityIn;
    }

    public String getValidityOut() {
        return validityOut;
    }

    public void setValidityOut(String validityOut) {
        this.validityOut = validityOut;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String address) {
        this.formattedAddress = address;
    }

    public String getCommerceName() {
        return externalProvider != null ? externalProvider : commerceName;
    }

    public void setCommerceName(String commerceName) {
        this.commerceName = commerceName;
    }

    public String getCommerceAddress() {
        return commerceAddress;
    }

    public void setCommerceAddress(String address) {
        this.commerceAddress = address;
    }

    public void setCommerce(String commerce) {
        this.commerce = commerce;
    }

    public String getCommerce() {
        return commerce;
    }

    public void setExternalProvider(String externalProvider) {
        this.externalProvider = externalProvider;
    }

    public String getExternalProvider() {
        return externalProvider;
    }

    public boolean hasExternalProvider() {
        return externalProvider != null;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getRedirectToWeb() {
        return redirectToWeb;
    }

    public void setRedirectToWeb(boolean redirectToWeb) {
        this.redirectToWeb = redirectToWeb;
    }

    public String getValidityInString() {
        // Returns null when the start date is unset; otherwise it uses DateFormat.getInstance, a
        // short date-and-time format in the default locale.
        return this.validityIn != null ? DateFormat.getInstance().format(Dates.parseIso8601(this.validityIn)) : null;
    }

    public String getValidityOutString() {
        return this.validityOut != null ? DateFormat.getInstance().format(Dates.parseIso8601(this.validityOut)) : null;
    }

    public String getFormatedValidityString() {
        // String concatenation turns an unset side into the text "null".
        return getValidityInString() + "-" + getValidityOutString();
    }

    public String getFormatedPrice() {
        // Joins the comma-formatted price and the currency with one space.
        return this.getDecimalPrice() + " " + this.getCurrency();
    }

    public Integer getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Integer realPrice) {
        this.realPrice = realPrice;
    }

    @Override
    public String toString() {
        return this.title+ "--" +this.price;
    }

    public String slugify(){
        // Spaces become '+' and the result is cut to MAX_SLUG characters, e.g. "Two for one pizza
        // night special" becomes "Two+for+one+pizza+ni". The result is not stored in
        // slugifiedTitle.
        String slug = title.replace(" ", "+");
        if (slug.length()>MAX_SLUG){
            slug = slug.substring(0, MAX_SLUG);
        }
        return slug;
    }

    public String getDiscountText(Context context) {
        // The fraction of the real price saved, e.g. price 750 and realPrice 1000 give 1 - 0.75 =
        // 0.25, then 25.0 after the next step; realPrice must be set and non-zero.
        Double discount = 1.0 - price * 1.0 / realPrice * 1.0;
        discount = discount * 100.0;
        String text = "" + discount;
        // Cuts at the decimal point, so the percentage is truncated rather than rounded: 25.0
        // becomes "25", and 33.29 would become "33".
        if (text.indexOf('.') != -1) {
            text = text.substring(0, text.indexOf('.'));
        }
        // The text becomes e.g. "25% (" plus the localized "before" string, the real price "10,00"
        // and the currency, closed with ")".
        return text + "% (" + context.getString(R.string.siv__offer_before) + " " + this.getDecimalRealPrice() + " " +
                this.getCurrency() + ")";
    }

    public void setSlugifiedTitle(String slug){
        slugifiedTitle = slug;
    }

    public String getSlugifiedTitle(){
        return slugifiedTitle;
    }
}
