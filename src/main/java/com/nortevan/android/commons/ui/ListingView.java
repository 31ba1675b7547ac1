/*
 * Builds a vertical list of contact rows inside an inner layout, adding one ListingRow per add
 * call, in call order. Each add method turns its input into an Intent and fills the row with an
 * icon, a label resource and a display string. A click on the row starts that Intent through the
 * view's Context. hideFirstSeparator and isEmpty read the same inner layout.
 */
package com.nortevan.android.commons.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nortevan.android.commons.R;

public class ListingView extends LinearLayout {

    private LinearLayout mListingLayout;
    private LayoutInflater mInflater;

    public ListingView(Context context) {
        this(context, null);
    }

    public ListingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.siv__listing_view, this);
        // The resource is merged into this view, so the inner list layout is found among its own
        // descendants.
        mListingLayout = (LinearLayout) findViewById(R.id.listing_layout);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when this view is inflated from XML; it finds the same list layout that the
        // constructor merged in.
        mListingLayout = (LinearLayout) findViewById(R.id.listing_layout);
    }

    public void addWebLinkRow(String url) {
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "http://" + url;
        }

        final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ListingRow webLinkRow = new ListingRow(getContext());
        webLinkRow.fill(R.drawable.ic_action_link, R.string.siv__listingview_web, url);
        webLinkRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(webIntent);
            }
        });
        mListingLayout.addView(webLinkRow);
    }

    public void addEmailRow(String email) {
        // fromParts puts the address in the scheme-specific part, giving a mailto URI without
        // parsing the address text.
        Uri emailUri = Uri.fromParts("mailto", email, null);
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
        ListingRow emailRow = new ListingRow(getContext());
        emailRow.fill(R.drawable.ic_action_mail, R.string.siv__listingview_mail, email);
        emailRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(emailIntent);
            }
        });
        mListingLayout.addView(emailRow);
    }

    public void addFacebookRow(String facebookId) {
        // The id is appended to the profile path as given, and the row shows the full resulting
        // URL instead of the id.
        final Uri facebookUri = Uri.parse("http://www.facebook.com/" + facebookId);
        final Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
        ListingRow facebookRow = new ListingRow(getContext());
        facebookRow.fill(R.drawable.ic_action_facebook, R.string.siv__listingview_facebook, facebookUri.toString());
        facebookRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(facebookIntent);
            }
        });
        mListingLayout.addView(facebookRow);
    }

    public void addTwitterRow(String twitterId) {
        // Every "@" is removed for the URIs, so "@name" becomes "name", while the row still
        // displays the input unchanged.
        final String cleanedTwitterId = twitterId.replace("@", "");
        ListingRow twitterRow = new ListingRow(getContext());
        twitterRow.fill(R.drawable.ic_action_twitter, R.string.siv__listingview_twitter, twitterId);
        twitterRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent twitterClientIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + cleanedTwitterId));
                    // The flag starts the activity in a new task, which startActivity needs when
                    // the Context is not an Activity.
                    twitterClientIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(twitterClientIntent);

                } catch (Exception e) {
                    // Fall back to the web profile when the native application can't be opened
                    Intent twitterWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/" + cleanedTwitterId));
                    getContext().startActivity(twitterWebIntent);
                }
            }
        });
        mListingLayout.addView(twitterRow);
    }

    public void addPhoneRow(String number) {
        // The character class keeps digits, "+" and "|" and drops spaces and punctuation: "+34
        // (91) 555-12" gives the URI text "tel: +349155512". The row shows the number as typed.
        final Uri phoneUri = Uri.parse("tel: " + number.replaceAll("[^0-9|\\+]", ""));
        final Intent phoneIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
        ListingRow phoneRow = new ListingRow(getContext());
        phoneRow.fill(R.drawable.ic_action_phone_start, R.string.siv__listingview_phone, number);
        phoneRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(phoneIntent);
            }
        });
        mListingLayout.addView(phoneRow);
    }

    public void hideFirstSeparator() {
        // getChildAt returns null before any row is added, hence the check; the cast expects every
        // child to be a ListingRow.
        ListingRow firstRow = ((ListingRow) mListingLayout.getChildAt(0));
        if (firstRow != null) {
            firstRow.hideSeparator();
        }
    }

    public boolean isEmpty() {
        // Counts rows in the inner list, not this view's own children.
        return mListingLayout.getChildCount() == 0;
    }
}
