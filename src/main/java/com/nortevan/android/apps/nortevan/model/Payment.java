/*
 * Links an offer id to the time a payment began. Both fields stay null until set; PayChooser sets
 * both before storing it.
 */
package com.nortevan.android.apps.nortevan.model;

import java.util.Date;

/**
 * A payment made for an offer, kept by PaymentsDao.
 */
public class Payment {
    private String offerId;
    private Date createdAt;

    public Payment() {
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
