/*
 * Stores server fixtures through the app's DAOs and reads them back by id, comparing field by
 * field with what was sent. Each DAO is opened before use and closed at the end of its test. The
 * commerce and offer fixtures come from Tests.get, and the coupon's offer comes from Tests.offer.
 */
package com.nortevan.android.apps.nortevan.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.model.IssuedOffer;
import com.nortevan.android.apps.nortevan.sql.dao.CommerceDao;
import com.nortevan.android.apps.nortevan.sql.dao.IssuedOffersDao;
import com.nortevan.android.apps.nortevan.sql.dao.OfferDao;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** What the favourites list and the wishlist store of the server's commerces and offers. */
@RunWith(ApiTestRunner.class)
public class DaoTest {

    @Test
    public void commerceComesBackAsTheProfileShowsIt() throws Exception {
        CommerceDao dao = new CommerceDao(RuntimeEnvironment.getApplication());
        dao.open();
        Commerce sent = Tests.get("commerces/c1", Commerce.class);
        dao.add(sent);
        Commerce back = dao.findById("c1");
        // The eight text fields the profile shows go into one array, so a single assertion reports
        // every difference at once.
        String[] fields = {back.getName(), back.getDescription(), back.getFormattedAddress(), back.getWebContact(),
                back.getMailContact(), back.getPhoneContact(), back.getFacebookContact(), back.getTwitterContact()};
        assertArrayEquals(new String[]{sent.getName(), sent.getDescription(), sent.getFormattedAddress(), sent.getWebContact(),
                sent.getMailContact(), sent.getPhoneContact(), sent.getFacebookContact(), sent.getTwitterContact()}, fields);
        assertArrayEquals(sent.getPhotos(), back.getPhotos());
        // A delta of 0 means the coordinates must come back as exactly the doubles that were sent.
        assertArrayEquals(sent.getGeo(), back.getGeo(), 0);

        dao.add(Tests.get("commerces/c4", Commerce.class));
        // A commerce without a mail contact reads back null, and a count of 2 shows that the
        // second add made a new row instead of replacing c1.
        assertNull(dao.findById("c4").getMailContact());
        assertEquals(2, dao.count());
        dao.close();
    }

    @Test
    public void offersComeBackWithTheirFlags() throws Exception {
        OfferDao dao = new OfferDao(RuntimeEnvironment.getApplication());
        dao.open();
        Offer online = Tests.get("offers/o8", Offer.class);
        Offer redirect = Tests.get("offers/o1", Offer.class);
        // The flag is set here before storing, so o1 carries redirect true while o8 keeps its
        // fixture value of false. The checks below show that both flags are stored independently
        // of each other and of isOnline.
        redirect.setRedirectToWeb(true);
        dao.addAll(Arrays.asList(online, redirect));

        Offer back = dao.findById("o8");
        assertTrue(back.isOnline());
        assertFalse(back.getRedirectToWeb());
        assertFalse(dao.findById("o1").isOnline());
        assertTrue(dao.findById("o1").getRedirectToWeb());
        assertEquals(online.getTitle(), back.getTitle());
        assertEquals(online.getPrice(), back.getPrice());
        assertEquals(online.getRealPrice(), back.getRealPrice());
        assertEquals(online.getValidityOut(), back.getValidityOut());
        assertEquals(online.getUrl(), back.getUrl());
        assertArrayEquals(online.getPhotos(), back.getPhotos());
        assertArrayEquals(online.getTags(), back.getTags());
        assertArrayEquals(online.getGeo(), back.getGeo(), 0);
        dao.close();
    }

    @Test
    public void validatedCouponIsStoredAsValidated() {
        IssuedOffersDao dao = new IssuedOffersDao(RuntimeEnvironment.getApplication());
        dao.open();
        IssuedOffer coupon = new IssuedOffer();
        coupon.setId("i1");
        coupon.setStatus(IssuedOffer.ISSUED);
        coupon.setOffer(Tests.offer("o1"));
        dao.add(coupon);
        // validate takes an offer id, not the coupon id i1. An id with no stored coupon is passed
        // too, and it must neither throw nor change the o1 coupon.
        dao.validate("o1");
        dao.validate("unknown");
        assertEquals(IssuedOffer.VALIDATED, dao.getByOfferId("o1").getStatus());
        dao.close();
    }
}
