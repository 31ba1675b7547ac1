/*
 * Holds an invitation token so it can travel through a Parcel. writeToParcel writes the one
 * string, and CREATOR calls the Parcel constructor to read it back.
 */
package com.nortevan.android.apps.nortevan.net.params;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class ActivationParam implements Parcelable {

    public String invitationToken;

    public ActivationParam() {
    }

    /**
     * Reads the one string that writeToParcel writes, so a null token comes back as null.
     */
    public ActivationParam(Parcel in) {
        this.invitationToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invitationToken);
    }

    public static final Creator<ActivationParam> CREATOR = new Creator<ActivationParam>() {
        public ActivationParam createFromParcel(Parcel source) {
            return new ActivationParam(source);
        }

        public ActivationParam[] newArray(int size) {
            return new ActivationParam[size];
        }
    };

}
