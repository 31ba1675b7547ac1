/*
 * Exercises the commons library's storage and helpers as their callers use them. Offers and
 * coupons are written through OfferDao and IssuedOfferDao and read back. The analytics table's
 * declared column positions are checked against a real table. ISO 8601 parsing is compared across
 * offsets and fractions, and Preferences' comma-joined string lists are pushed and trimmed.
 */
package com.nortevan.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.commons.model.IssuedOffer;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.sql.DatabaseMetadata;
import com.nortevan.android.commons.sql.dao.IssuedOfferDao;
import com.nortevan.android.commons.sql.dao.OfferDao;
import com.nortevan.android.commons.utils.Dates;
import com.nortevan.android.commons.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The commons library's database, dates and preferences, as their callers use them. */
@RunWith(ApiTestRunner.class)
public class CommonsDataTest {

    @Test
    public void offersAndIssuedOffersComeBackAsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OfferDao offers = new OfferDao(context);
        offers.open();
        Offer offer = Tests.get("offers/o8", Offer.class);
        offer.setRedirectToWeb(true);
        offers.add(offer);
        assertTrue(offers.findById("o8").isOnline());
        // Both the online flag from the fixture and the redirect flag set above survive storage.
        assertTrue(offers.findById("o8").getRedirectToWeb());
        offers.close();

        IssuedOfferDao issued = new IssuedOfferDao(context);
        // A new DAO stays closed until open is called.
        assertFalse(issued.isOpen());
        issued.open();
        IssuedOffer coupon = new IssuedOffer();
        coupon.setId("i1");
        coupon.setStatus(IssuedOffer.ISSUED);
        coupon.setOffer(offer);
        issued.add(coupon);
        // Validation finds the coupon by offer id. Validating an unknown id leaves the validated
        // count at 1, since only the o8 coupon exists.
        issued.validate("o8");
        issued.validate("missing");
        assertEquals(IssuedOffer.VALIDATED, issued.getByOfferId("o8").getStatus());
        assertEquals(1, issued.getValidatedIssuedCount());
        issued.close();
    }

    @Test
    public void indexesNameTheirColumns() {
        // A null path creates an in-memory database, so the test touches no file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(DatabaseMetadata.ANALYTICS_CREATE);
        Cursor analytics = db.query(DatabaseMetadata.ANALYTICS_TABLE, null, null, null, null, null, null);
        // A query with a null projection returns every column in table order. Each INDEX constant
        // must therefore equal its column's position in ANALYTICS_CREATE for reads by index to hit
        // the right column.
        assertEquals(DatabaseMetadata.ANALYTICS_USER_ID_INDEX, analytics.getColumnIndex(DatabaseMetadata.ANALYTICS_USER_ID_COLUMN));
        assertEquals(DatabaseMetadata.ANALYTICS_ACTION_INDEX, analytics.getColumnIndex(DatabaseMetadata.ANALYTICS_ACTION_COLUMN));
        assertEquals(DatabaseMetadata.ANALYTICS_TIMESTAMP_INDEX, analytics.getColumnIndex(DatabaseMetadata.ANALYTICS_TIMESTAMP_COLUMN));
        analytics.close();
        db.close();
    }

    @Test
    public void datesAndListsReadAsWritten() {
        long utc = Dates.parseIso8601("2013-05-06T10:20:30+00:00").getTime();
        // Of the seven fraction digits only the first three count, adding 123 ms, and the Z suffix
        // means UTC.
        assertEquals(utc + 123, Dates.parseIso8601("2013-05-06T10:20:30.1234567Z").getTime());
        // 05:20:30 at -05:00 is the same instant as 10:20:30 at +00:00.
        assertEquals(utc, Dates.parseIso8601("2013-05-06T05:20:30-05:00").getTime());

        Preferences.reload(RuntimeEnvironment.getApplication());
        Preferences.pushToArrayString("viewed", "o1");
        // A single item is stored as it is, with no separator.
        assertEquals("o1", Preferences.getSharedPrefs().getString("viewed", null));
        Preferences.removeFromArrayString("viewed", "o1");
        Preferences.pushToArrayString("viewed", "o2");
        Preferences.pushToArrayString("viewed", "o3");
        // Removing the only item leaves nothing behind, so the later pushes join as o2,o3 in push
        // order without a leading comma.
        assertEquals("o2,o3", Preferences.getSharedPrefs().getString("viewed", null));
    }
}
