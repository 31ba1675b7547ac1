/*
 * Holds a wished flag with a user id and an offer id, and writes them to a Parcel. Instances come
 * from the Parcel constructor through CREATOR and are then read or changed through the getters and
 * setters.
 */
package com.nortevan.android.apps.nortevan.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class WishedOffer implements Parcelable {

  private boolean wished;
  private String userId;
  private String offerId;


  /**
   * Reads in the order writeToParcel writes: the flag as an int, then userId, then offerId. An int
   * of 1 gives true and any other value gives false.
   */
  protected WishedOffer(Parcel in) {
    wished = in.readInt() == 1;
    userId = in.readString();
    offerId = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(wished ? 1 : 0);
    dest.writeString(userId);
    dest.writeString(offerId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<WishedOffer> CREATOR = new Creator<WishedOffer>() {
    @Override
    public WishedOffer createFromParcel(Parcel in) {
      return new WishedOffer(in);
    }

    @Override
    public WishedOffer[] newArray(int size) {
      return new WishedOffer[size];
    }
  };

  public boolean isWished() {
    return wished;
  }

  public void setWished(boolean wished) {
    this.wished = wished;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getOfferId() {
    return offerId;
  }

  public void setOfferId(String offerId) {
    this.offerId = offerId;
  }
}
