/*
 * Builds the data for a social sign-in and writes it to a Parcel. fromFacebook fills only the
 * provider name and token. fromGooglePlus also copies the profile: id, account email, birthday,
 * names, language and gender. writeToParcel and the Parcel constructor share one fixed field
 * order, and gender is the only int in it.
 */
package com.nortevan.android.apps.nortevan.net.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.nortevan.android.apps.nortevan.model.LoginProvider;

@Deprecated
public class SocialLoginParam implements Parcelable {

    public String provider;
    public String authToken;

    public String id;
    public String email;
    public String birthday;
    public String firstName;
    public String lastName;
    public String language;
    public int gender;

    public SocialLoginParam() {

    }

    /**
     * Reads in the order writeToParcel writes: provider, authToken, id, gender, firstName,
     * lastName, language, birthday, email. Any field that is added or moved must change in both
     * methods.
     */
    protected SocialLoginParam(Parcel in) {
        this.provider = in.readString();
        this.authToken = in.readString();
        this.id = in.readString();
        this.gender = in.readInt();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.language = in.readString();
        this.birthday = in.readString();
        this.email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(authToken);
        dest.writeString(id);
        dest.writeInt(gender);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(language);
        dest.writeString(birthday);
        dest.writeString(email);
    }

    public static final Creator<SocialLoginParam> CREATOR = new Creator<SocialLoginParam>() {
        public SocialLoginParam createFromParcel(Parcel source) {
            return new SocialLoginParam(source);
        }

        public SocialLoginParam[] newArray(int size) {
            return new SocialLoginParam[size];
        }
    };

    /**
     * The profile fields stay null and gender stays 0, so the result carries only the provider and
     * the access token string.
     */
    public static SocialLoginParam fromFacebook(AccessToken token) {

        SocialLoginParam box = new SocialLoginParam();
        // The enum constant FACEBOOK becomes the provider string "facebook".
        box.provider = LoginProvider.FACEBOOK.name().toLowerCase();
        box.authToken = token.getToken();

        return box;
    }

    /**
     * plusClient supplies only the account name, which is stored as email. Every other profile
     * field comes from currentPerson. The server auth code, not an access token, goes into
     * authToken.
     */
    public static SocialLoginParam fromGooglePlus(PlusClient plusClient, Person currentPerson, String googleServerAuthCode) {

        SocialLoginParam box = new SocialLoginParam();
        box.id = currentPerson.getId();
        box.provider = LoginProvider.GOOGLE.name().toLowerCase();
        box.email = plusClient.getAccountName();
        box.birthday = currentPerson.getBirthday();
        box.firstName = currentPerson.getName().getGivenName();
        box.lastName = currentPerson.getName().getFamilyName();
        box.language = currentPerson.getLanguage();
        box.gender = currentPerson.getGender();
        box.authToken = googleServerAuthCode;

        return box;
    }


}
