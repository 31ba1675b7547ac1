/*
 * Wraps a single email address so it can pass through a Parcel. The String constructor builds it
 * directly, and CREATOR restores it with the Parcel constructor.
 */
package com.nortevan.android.apps.nortevan.net.params;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class EmailParam implements Parcelable {

    public String email;

    public EmailParam() {

    }

    public EmailParam(String email){
        this.email = email;
    }

    /**
     * Reads the one string writeToParcel writes, so a null email stays null.
     */
    public EmailParam(Parcel in) {
        this.email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
    }

    public static final Creator<EmailParam> CREATOR = new Creator<EmailParam>() {
        public EmailParam createFromParcel(Parcel source) {
            return new EmailParam(source);
        }

        public EmailParam[] newArray(int size) {
            return new EmailParam[size];
        }
    };
}
