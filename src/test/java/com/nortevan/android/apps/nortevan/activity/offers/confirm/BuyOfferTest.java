/*
 * Walks the purchase flow from the offer detail screen through PayChooser to the payment page and
 * back. A logged-in buy records one local payment row. Once the mock server marks the offer paid,
 * a resume fetches the coupon, shows IssuedFragment with a code whose QR image decodes to the same
 * text, and empties the payment table; reopening shows the stored coupon. An unpaid buy ends in
 * the failed-payment message on the plain DetailFragment, even across a recreate. Logged out, a
 * buy opens the login screen carrying the offer, unless the offer sends buyers to its web page.
 */
package com.nortevan.android.apps.nortevan.activity.offers.confirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.detail.DetailFragment;
import com.nortevan.android.apps.nortevan.activity.detail.IssuedFragment;
import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.apps.nortevan.activity.login.MultipleLoginActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.net.RestService;
import com.nortevan.android.apps.nortevan.sql.dao.PaymentsDao;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Offer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(ApiTestRunner.class)
public class BuyOfferTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void loggedInBuyRecordsThePaymentAndShowsTheCouponOncePaid() {
        User user = Tests.login(Tests.socialLogin());
        Offer offer = Tests.offer("o3");
        ActivityController<OfferDetailActivity> detail = Tests.detail(offer);
        detail.get().findViewById(R.id.iWantIt).performClick();
        // PayChooser is built from the intent the detail button started, taken from the
        // application.
        PayChooser chooser = Robolectric.buildActivity(PayChooser.class, Tests.next(mApp)).setup().get();
        assertEquals(offer.getTitle(), Tests.text(chooser, R.id.title));
        // PayPal is chosen before pay, so the page is the PayPal form rather than the secure
        // payment page the next test reaches.
        chooser.findViewById(R.id.pay_paypal).performClick();
        chooser.findViewById(R.id.pay).performClick();
        Intent page = Tests.next(mApp);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(NortevanResources.paypalPaymentForm(mApp, offer), page.getDataString());
        // The chooser finishes once it has opened the payment page.
        assertTrue(chooser.isFinishing());
        // One payment row waits locally until the purchase is settled.
        assertEquals(1, payments());

        ApiTestRunner.sServer.markPaid(user.getId(), offer.getId());
        // The resume after the payment page is what asks the server whether the offer was paid.
        detail.pause().resume();
        Tests.idle();
        assertEquals(mApp.getString(R.string.getting_issued), Tests.text(detail.get(), R.id.message));
        // Waits for both the fragment and the QR image, since the image can be set after the
        // fragment appears.
        Tests.await(RestService.class, () -> shown(detail) instanceof IssuedFragment
                && ((ImageView) detail.get().findViewById(R.id.qr_code)).getDrawable() != null);
        assertEquals(offer.getTitle(), Tests.text(detail.get(), R.id.title));
        String code = Tests.text(detail.get(), R.id.code);
        // Six uppercase hex digits, a dash and four decimal digits, such as A1B2C3-0427.
        assertTrue(code.matches("[0-9A-F]{6}-[0-9]{4}"));
        // The QR image must encode exactly the code shown as text.
        assertEquals(code, qr(((BitmapDrawable) ((ImageView) detail.get().findViewById(R.id.qr_code)).getDrawable()).getBitmap()));
        // Issuing the coupon removed the pending payment row.
        assertEquals(0, payments());

        // Opened again, the stored coupon shows without asking the server.
        OfferDetailActivity again = Tests.detail(offer).get();
        Tests.idle();
        assertTrue(shown(again) instanceof IssuedFragment);
        assertEquals(code, Tests.text(again, R.id.code));
    }

    @Test
    public void unpaidBuyEndsInFailedPaymentAndThePlainDetail() {
        Tests.login(Tests.socialLogin());
        Offer offer = Tests.offer("o4");
        ActivityController<OfferDetailActivity> detail = Tests.detail(offer);
        // The menu's buy item leads to the same chooser as the button.
        shadowOf(detail.get()).clickMenuItem(R.id.menu_buy);
        PayChooser chooser = Robolectric.buildActivity(PayChooser.class, Tests.next(mApp)).setup().get();
        // With no method chosen, pay opens the secure payment page for this offer and user.
        chooser.findViewById(R.id.pay).performClick();
        assertEquals(NortevanResources.securePayment(offer, Accounts.getUser(mApp)), Tests.next(mApp).getDataString());

        detail.pause().resume();
        Tests.idle();
        // A fetcher fragment stands in while the server is asked.
        assertTrue(shown(detail) instanceof OfferDetailActivity.IssuedFetcherFragment);
        // turned while the payment is checked, it goes on checking
        detail.recreate();
        // The server never marked o4 paid, so the check ends in the failed-payment message on the
        // plain detail.
        Tests.await(RestService.class, () -> shown(detail) instanceof DetailFragment && Tests.shows(detail.get(), mApp.getString(R.string.failed_payment)));
        // The pending payment row is gone after the failure too.
        assertEquals(0, payments());
    }

    @Test
    public void loggedOutBuyAsksToLogInUnlessTheOfferIsSoldOnItsWebPage() {
        Offer offer = Tests.offer("o2");
        // Nobody is logged in in this test.
        Tests.detail(offer).get().findViewById(R.id.iWantIt).performClick();
        Intent login = Tests.next(mApp);
        assertEquals(MultipleLoginActivity.class.getName(), login.getComponent().getClassName());
        // The offer travels to login, so the purchase can go on after logging in.
        assertEquals(offer.getId(), ((Offer) login.getParcelableExtra("com.nortevan.parcelable.offer")).getId());

        offer.setRedirectToWeb(true);
        offer.setUrl("http://www.tapas.example/offer");
        Tests.detail(offer).get().findViewById(R.id.iWantIt).performClick();
        // No click is needed: building the chooser for this offer opens its web page directly.
        Robolectric.buildActivity(PayChooser.class, Tests.next(mApp)).setup();
        Intent web = Tests.next(mApp);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.tapas.example/offer", web.getDataString());
        // Neither path records a payment.
        assertEquals(0, payments());
    }

    private static String qr(Bitmap bitmap) {
        // One packed colour value per pixel, row by row, which RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any decode failure becomes an AssertionError, so a missing or unreadable code fails
            // the test.
            throw new AssertionError(e);
        }
    }

    private static Fragment shown(ActivityController<OfferDetailActivity> detail) {
        return shown(detail.get());
    }

    private static Fragment shown(OfferDetailActivity detail) {
        // The fragment in root_container tells which state the detail screen is in.
        return detail.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    private long payments() {
        // Opens the DAO, counts its rows and closes it again for each count.
        PaymentsDao dao = new PaymentsDao(mApp);
        dao.open();
        long count = dao.count();
        dao.close();
        return count;
    }
}
