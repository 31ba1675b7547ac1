/*
 * Builds a contact list for a commerce. fillFrom adds one clickable row for each non-empty contact
 * field, in the order web, email, phone, Facebook, Twitter, and then hides the first row's
 * separator. Each add method builds a ListingRow that shows an icon, a label and the value. It
 * binds a click to an Intent started through the view's context. Calling fillFrom again adds more
 * rows instead of replacing the existing ones.
 */
package com.nortevan.android.apps.nortevan.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Strings;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.commons.model.Commerce;

public class ListingView extends LinearLayout {

    private LayoutInflater mInflater;
    /**
     * Container for the rows, looked up in the constructor and again after XML inflation.
     */
    private LinearLayout mListingLayout;

    public ListingView(Context context) {
        this(context, null);
    }

    public ListingView(Context context, AttributeSet attrs){
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.listing_view, this);
        mListingLayout = (LinearLayout) findViewById(R.id.listing_layout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when this view is inflated from XML; it finds the same list layout that the
        // constructor merged in.
        mListingLayout = (LinearLayout) findViewById(R.id.listing_layout);
    }

    public void addWebLinkRow(String webLink) {
        String httpLink = webLink;
        if (!httpLink.startsWith("https://") && !webLink.startsWith("http://"))
            httpLink = "http://" + webLink;
        final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpLink));
        ListingRow row = new ListingRow(getContext());
        row.fill(R.drawable.location_web_site, R.string.web_commerce, httpLink);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(webIntent);
            }
        });

        mListingLayout.addView(row);
    }

    public void addEmailRow(String email) {
        // fromParts builds a mailto URI from the address, and ACTION_SENDTO passes it to an email
        // app.
        final Uri mailTo = Uri.fromParts("mailto", email, null);
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, mailTo);
        ListingRow row = new ListingRow(getContext());
        row.fill(R.drawable.content_email, R.string.mail_commerce, email);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(emailIntent);
            }
        });
        mListingLayout.addView(row);
    }

    public void addFacebookRow(String facebookProfileId) {
        final Uri facebookUri = Uri.parse("http://www.facebook.com/" + facebookProfileId);
        final Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
        ListingRow row = new ListingRow(getContext());
        // The row shows the full profile URL, not the bare id.
        row.fill(R.drawable.ic_action_facebook_grey, R.string.facebook_commerce, facebookUri.toString());
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(facebookIntent);
            }
        });
        mListingLayout.addView(row);
    }

    public void addTwitterRow(String twitterProfileId) {
        // Every @ is removed for the URIs, while the row still shows the id as given.
        final String cleanedTwitterId = twitterProfileId.replace("@", "");
        ListingRow row = new ListingRow(getContext());
        row.fill(R.drawable.ic_action_twitter_grey, R.string.twitter_commerce, twitterProfileId);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no app handles the twitter
                // scheme. Any exception falls through to opening the web profile instead.
                try {
                    // Try to open the twitter app
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + cleanedTwitterId));
                    twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(twitterIntent);
                } catch (Exception e) {
                    // If it fails, then open twitter url on browser
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/" + cleanedTwitterId));
                    getContext().startActivity(i);
                }
            }
        });
        mListingLayout.addView(row);
    }

    public void addPhoneRow(String phoneNumber) {
        // Drops every character outside the class of digits, | and +, so "+1 (555) 010-2000" dials
        // "+15550102000". ACTION_DIAL opens the dialer with the number but does not place the
        // call.
        final Uri phoneUri = Uri.parse("tel: " + phoneNumber.replaceAll("[^0-9|\\+]", ""));
        final Intent phoneIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
        ListingRow row = new ListingRow(getContext());
        row.fill(R.drawable.device_access_call, R.string.phone_commerce, phoneNumber);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(phoneIntent);
            }
        });
        mListingLayout.addView(row);
    }

    public void hideFirstSeparator() {
        // Treats the first child as a ListingRow. With no children, getChildAt returns null and
        // nothing happens.
        ListingRow firstRow = (ListingRow) mListingLayout.getChildAt(0);
        if (firstRow != null) {
            firstRow.hideSeparator();
        }
    }

    /**
     * True while no contact row has been added, for example when every contact field of the
     * commerce was empty.
     */
    public boolean isEmpty() {
        return mListingLayout.getChildCount() == 0;
    }

    public void fillFrom(Commerce commerce) {
        // Adding web link
        if (!Strings.isNullOrEmpty(commerce.getWebContact())) {
            addWebLinkRow(commerce.getWebContact());
        }

        // Adding email
        if (!Strings.isNullOrEmpty(commerce.getMailContact())) {
            addEmailRow(commerce.getMailContact());
        }

        // Adding phone number
        if (!Strings.isNullOrEmpty(commerce.getPhoneContact())) {
            addPhoneRow(commerce.getPhoneContact());
        }

        // Adding facebook
        if (!Strings.isNullOrEmpty(commerce.getFacebookContact())) {
            addFacebookRow(commerce.getFacebookContact());
        }

        // Adding twitter
        if (!Strings.isNullOrEmpty(commerce.getTwitterContact())) {
            addTwitterRow(commerce.getTwitterContact());
        }

        // Hide first separator
        hideFirstSeparator();
    }
}
