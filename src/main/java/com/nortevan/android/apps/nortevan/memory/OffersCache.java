/*
 * Keeps a list of offers as a single JSON array string in a private SharedPreferences file, parsed
 * with Gson. No list is held in memory: every read parses the stored string into a new mutable
 * list. Every change reads that list, alters it and writes all of it back through updateOffers,
 * which also stamps the update time.
 */
package com.nortevan.android.apps.nortevan.memory;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.commons.model.Offer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class OffersCache {

    private static final String TAG = OffersCache.class.getSimpleName();
    private static final String OFFERS_JSON = "com.nortevan.android.OFFERS_JSON";
    private static final String LAST_UPDATE = "com.nortevan.android.LAST_UPDATE";

    private Context mContext;

    private Gson gson;
    private SharedPreferences sharedPreferences;

    public OffersCache(Context context) {
        this.mContext = context;
        gson = new Gson();
        sharedPreferences = context.getSharedPreferences("com.nortevan.android.SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    public boolean isEmpty() {
        return getOffers().size() == 0;
    }

    /**
     * For null, Gson writes the string "null", which getOffers reads as an empty list; the "[]"
     * write just before is overwritten in either case.
     */
    public void updateOffers(List<Offer> offers) {
        String json;

        if (offers == null || offers.size() == 0)
            sharedPreferences.edit().putString(OFFERS_JSON, "[]").commit();

        json = gson.toJson(offers);
        sharedPreferences.edit().putString(OFFERS_JSON, json).commit();
        // The stamp is written on every update, but clearCache does not touch it.
        sharedPreferences.edit().putLong(LAST_UPDATE, System.currentTimeMillis()).commit();

    }

    public List<Offer> getOffers() {
        List<Offer> offers = null;
        String json = sharedPreferences.getString(OFFERS_JSON, "[]");

        // A missing key yields "[]" and so an empty list.
        if (json != null && !json.equals("null")) {
            Offer[] offersArray = gson.fromJson(json, Offer[].class);
            offers = new LinkedList<Offer>(Arrays.asList(offersArray));
        } else {
            offers = Lists.newArrayList();
        }

        return offers;
    }

    public void clearCache() {
        sharedPreferences.edit().putString(OFFERS_JSON, "[]").commit();
    }

    public void remove(String objectId) {
        // Looked up first so that the index loop below stops on a match; only the first offer with
        // that id is removed.
        Offer offer = findOfferById(objectId);
        if (offer != null) {
            List<Offer> offers = getOffers();
            int i;
            for (i = 0; i < offers.size(); i++) {
                if (offers.get(i).getId().equals(objectId))
                    break;
            }

            offers.remove(i);

            updateOffers(offers);

            ((NortevanApplication) mContext).setOffersFeedDirty(true);
        }
    }

    public List<Offer> getSizedOffers() {
        int size = getOffers().size();
        // Caps the result at 16: 20 stored offers give the first 16, and 5 give all 5.
        size = size < 16 ? size : 16;
        return getOffers().subList(0, size);
    }

    public Offer findOfferById(String offerId) {
        Offer result = null;
        List<Offer> offers = getOffers();
        for (Offer offer : offers) {
            if (offer.getId().equals(offerId)) {
                result = offer;
                break;
            }
        }
        return result;
    }

    public void add(List<Offer> data) {
        List<Offer> offers = getOffers();
        // Appended without checks, so ids already stored can repeat, and findOfferById then
        // returns the first match.
        offers.addAll(data);
        updateOffers(offers);
    }
}
