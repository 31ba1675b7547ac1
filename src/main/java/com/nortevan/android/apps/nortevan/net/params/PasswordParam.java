/*
 * Carries a new password and the old one and writes both to a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.nortevan.android.apps.nortevan.net.params;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class PasswordParam implements Parcelable {

    public String password;
    public String oldPassword;

    public PasswordParam() {

    }

    /**
     * Reads password first, then oldPassword. Changing the order on only one side would silently
     * swap the two values. The constructor is protected, so CREATOR is the usual caller.
     */
    protected PasswordParam(Parcel in) {
        this.password = in.readString();
        this.oldPassword = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
        dest.writeString(oldPassword);
    }

    public static final Creator<PasswordParam> CREATOR = new Creator<PasswordParam>() {
        public PasswordParam createFromParcel(Parcel source) {
            return new PasswordParam(source);
        }

        public PasswordParam[] newArray(int size) {
            return new PasswordParam[size];
        }
    };
}
