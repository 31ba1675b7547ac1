/*
 * Holds a user's profile, access token, wishlist, favourite commerces and favourite categories,
 * and carries them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order. Arrays go out as a count followed by contents, and
 * empty favourite arrays send only the count. Favourite categories travel as slug strings rebuilt
 * on read. Gender and login provider are stored as positions in their enums, so reordering either
 * enum changes decoded values.
 */
package com.nortevan.android.apps.nortevan.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.nortevan.android.apps.nortevan.R;

import java.util.Map;

public class User implements Parcelable {
    private String username;
    private String email;
    private String accessToken;
    private String[] wishlist;
    private String photo;
    private String _id;
    private String slug;
    private String birthday;
    private Integer gender;
    private String lastName;
    private String firstName;
    private String[] commercesFavorites;
    /**
     * Uses the commons Category type, not the enum of the same name in this package.
     */
    private com.nortevan.android.commons.model.Category[] favCategories;
    /**
     * Read only by getLoginProvider and not parceled; after unparceling, the provider comes from
     * the stored ordinal instead.
     */
    private String socialProvider;
    private LoginProvider loginProvider;

    /**
     * Other fields stay null; with socialProvider null, getLoginProvider later resolves to
     * NORTEVAN.
     */
    public User(String email, String username, String authToken, String slug) {
        this.username = username;
        this.accessToken = authToken;
        this.email = email;
        this.slug = slug;
    }

    public static final Parcelable.Creator<User> CREATOR =
            new Parcelable.Creator<User>() {
                public User createFromParcel(Parcel in) {
                    return new User(in);
                }

                public User[] newArray(int size) {
                    return new User[size];
                }
            };

    /**
     * Mirrors writeToParcel step by step; adding a field means adding it at the same position in
     * both.
     */
    protected User(Parcel in) {
        _id = in.readString();
        email = in.readString();
        username = in.readString();
        accessToken = in.readString();
        slug = in.readString();
        birthday = in.readString();
        gender = (Integer) in.readValue(Integer.class.getClassLoader());
        firstName = in.readString();
        lastName = in.readString();
        // Reads back the ordinal written from getLoginProvider(), so the enum's constant order
        // must match on both sides.
        loginProvider = LoginProvider.values()[in.readInt()];
        photo = in.readString();
        // A wishlist is always written, possibly empty, so it is always read; readStringArray
        // needs an array whose length equals the stored one, hence the count comes first.
        int wishlistCount = in.readInt();
        wishlist = new String[wishlistCount];
        in.readStringArray(wishlist);
        int commercesNumber = in.readInt();
        // A count of zero leaves the field null here; writeToParcel then writes no array.
        if (commercesNumber != 0) {
            commercesFavorites = new String[commercesNumber];
            in.readStringArray(commercesFavorites);
        }
        // Categories arrive as slugs and are turned back into commons Category values through
        // slugToCategoryList.
        int favCategoriesNumber = in.readInt();
        if (favCategoriesNumber != 0) {
            String[] slugs = new String[favCategoriesNumber];
            in.readStringArray(slugs);
            favCategories = com.nortevan.android.commons.model.Category.slugToCategoryList(Lists.newArrayList(slugs)).toArray(new com.nortevan.android.commons.model.Category[0]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(email);
        dest.writeString(username);
        dest.writeString(accessToken);
        dest.writeString(slug);
        dest.writeString(birthday);
        dest.writeValue(gender);
        dest.writeString(firstName);
        dest.writeString(lastName);
        // Calling getLoginProvider fills the cached provider and throws here if socialProvider
        // holds an unknown name, aborting the write.
        dest.writeInt(getLoginProvider().ordinal());
        dest.writeString(photo);
        // A null wishlist goes out as count 0 and an empty array, so it reads back as an empty
        // array rather than null.
        dest.writeInt(wishlist != null ? wishlist.length : 0);
        dest.writeStringArray(wishlist != null ? wishlist : new String[0]);
        // Null and empty both send only a zero count, so either reads back as null.
        dest.writeInt(commercesFavorites != null ? commercesFavorites.length : 0);
        if (commercesFavorites != null && commercesFavorites.length != 0)
            dest.writeStringArray(commercesFavorites);
        dest.writeInt(favCategories != null ? favCategories.length : 0);
        if (favCategories != null && favCategories.length != 0)
            dest.writeStringArray(com.nortevan.android.commons.model.Category.categoryToSlugList(favCategories));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getGender picks a constant by the stored Integer: 0 is MALE, 1 FEMALE, 2 OTHER.
     */
    public enum Gender {
        MALE,
        FEMALE,
        OTHER;

        private static Map<Gender, Integer> sTranslation = Maps.newHashMap();

        static {
            sTranslation.put(MALE, R.string.male);
            sTranslation.put(FEMALE, R.string.female);
            sTranslation.put(OTHER, R.string.other);
        }

        /**
         * Every constant has a string id in sTranslation, so unboxing the lookup cannot hit null.
         */
        public String getTranslation(Context context) {
            int id = sTranslation.get(this);
            return context.getString(id);
        }
    }

    public User() {
    }

    public com.nortevan.android.commons.model.Category[] getFavCategories() {
        return favCategories;
    }

    public void setFavCategories(com.nortevan.android.commons.model.Category[] favCategories) {
        this.favCategories = favCategories;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String authToken) {
        this.accessToken = authToken;
    }

    public String[] getWishlist() {
        return wishlist;
    }

    public void setWishlist(String[] wishlist) {
        this.wishlist = wishlist;
    }

    public String[] getCommerces() {
        return commercesFavorites;
    }

    public void setCommerces(String[] commerces) {
        this.commercesFavorites = commerces;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * A stored value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public Gender getGender() {
        return gender != null ? Gender.values()[gender] : null;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The provider is resolved lazily and then cached. A null socialProvider means NORTEVAN.
     * Otherwise the name goes through LoginProvider.get, which throws on unknown names.
     */
    public LoginProvider getLoginProvider() {
        if (loginProvider != null) {
            return loginProvider;
        } else {
            if (socialProvider == null) {
                loginProvider = LoginProvider.NORTEVAN;
            } else {
                loginProvider = LoginProvider.get(socialProvider);
            }
            return loginProvider;

        }
    }

    public void setLoginProvider(LoginProvider loginProvider) {
        this.loginProvider = loginProvider;
    }

    /**
     * Takes an ordinal of LoginProvider; a null position throws on unboxing and an out-of-range
     * one throws ArrayIndexOutOfBoundsException.
     */
    public void setLoginProvider(Integer position) {
        this.loginProvider = LoginProvider.values()[position];
    }
}
