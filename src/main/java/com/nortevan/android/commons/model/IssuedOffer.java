/*
 * IssuedOffer is a Parcelable record of an issued offer: its id, ISO 8601 issue time, status,
 * token and secret, plus the related Offer and Commerce. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together. getCode and
 * getQRString both join the token and the secret with a hyphen.
 */
package com.nortevan.android.commons.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortevan.android.commons.R;
import com.nortevan.android.commons.utils.Dates;

import java.util.Calendar;
import java.util.Date;

public class IssuedOffer implements Parcelable{
	private String _id;
    private Offer _offer;
    private Commerce _commerce;
	private String issuedAt;
	private Integer status;
	private String token;
	private String secret;
	public static final Integer ISSUED = 201;
	public static final Integer VALIDATED = 205;
	public static final Integer CANCELED = 210;
	public IssuedOffer() {}
	
	/**
	 * Reads must stay in writeToParcel's order; the nested Offer and Commerce are read with their
	 * own class loaders.
	 */
	public IssuedOffer(Parcel in) {
        _id = in.readString();
		issuedAt = in.readString();
		token = in.readString();
		secret = in.readString();
	    _offer = in.readParcelable(Offer.class.getClassLoader());
	    _commerce = in.readParcelable(Commerce.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
        dest.writeString(this.issuedAt);
        dest.writeString(this.token);
		dest.writeString(this.secret);
        dest.writeParcelable(this._offer, flags);
        dest.writeParcelable(this._commerce, flags);
	}
    

	/**
	 * Parses issuedAt with Dates.parseIso8601 and prints day/month/year with no zero padding.
	 * Calendar months start at 0, hence the +1, so month index 2 prints as 3. The result fills the
	 * siv__issued_offer_issued_at string.
	 */
	public String getFormattedIssuedDate(Context context) {

		Date date = Dates.parseIso8601(issuedAt);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String formattedDate = String.format(
        		"%s/%s/%s",
        		calendar.get(Calendar.DAY_OF_MONTH),
        		calendar.get(Calendar.MONTH) + 1,
        		calendar.get(Calendar.YEAR));
        

		return context.getResources().getString(R.string.siv__issued_offer_issued_at,formattedDate);
	}

	/**
	 * String concatenation turns a null token or secret into the text "null"; token "ab" and
	 * secret "cd" give "ab-cd".
	 */
	public String getQRString(Context context) {
        return this.token+"-"+this.secret;

	}

    public Offer getOffer() {
        return _offer;
    }

    public void setOffer(Offer _offer) {
        this._offer = _offer;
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
    
	public void setId(String _id) {
        this._id = _id;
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

	public static final Parcelable.Creator<IssuedOffer> CREATOR = new Parcelable.Creator<IssuedOffer>() {
		public IssuedOffer createFromParcel(Parcel in) {
			return new IssuedOffer(in);
		}

		public IssuedOffer[] newArray(int size) {
			return new IssuedOffer[size];
		}
	};
	
	public void setCommerce(Commerce commerce) {
		_commerce = commerce;
	}
	
	public Commerce getCommerce() {
		return _commerce;
	}

    public String getCode() {
        return getToken()+"-"+getSecret();
    }
}
