package com.nortevan.android.apps.nortevan.activity.offers.confirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.nortevan.android.apps.nortevan.net.RestTemplateSingleton;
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

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(ApiTestRunner.class)
public class BuyOfferTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void loggedInBuyRecordsThePaymentAndShowsTheCouponOncePaid() {
        User user = login();
        Offer offer = offer("o3");
        ActivityController<OfferDetailActivity> detail = detail(offer);
        detail.get().findViewById(R.id.iWantIt).performClick();
        PayChooser chooser = Robolectric.buildActivity(PayChooser.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        assertEquals(offer.getTitle(), text(chooser, R.id.title));
        chooser.findViewById(R.id.pay_paypal).performClick();
        chooser.findViewById(R.id.pay).performClick();
        Intent page = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(NortevanResources.paypalPaymentForm(mApp, offer), page.getDataString());
        assertTrue(chooser.isFinishing());
        assertEquals(1, payments());

        ApiTestRunner.sServer.markPaid(user.getId(), offer.getId());
        detail.pause().resume();
        Tests.idle();
        assertEquals(mApp.getString(R.string.getting_issued), text(detail.get(), R.id.message));
        await(() -> shown(detail) instanceof IssuedFragment
                && ((ImageView) detail.get().findViewById(R.id.qr_code)).getDrawable() != null);
        assertEquals(offer.getTitle(), text(detail.get(), R.id.title));
        String code = text(detail.get(), R.id.code);
        assertTrue(code.matches("[0-9A-F]{6}-[0-9]{4}"));
        assertEquals(code, qr(((BitmapDrawable) ((ImageView) detail.get().findViewById(R.id.qr_code)).getDrawable()).getBitmap()));
        assertEquals(0, payments());

        // Opened again, the stored coupon shows without asking the server.
        OfferDetailActivity again = detail(offer).get();
        Tests.idle();
        assertTrue(shown(again) instanceof IssuedFragment);
        assertEquals(code, text(again, R.id.code));
    }

    @Test
    public void unpaidBuyEndsInFailedPaymentAndThePlainDetail() {
        login();
        Offer offer = offer("o4");
        ActivityController<OfferDetailActivity> detail = detail(offer);
        shadowOf(detail.get()).clickMenuItem(R.id.menu_buy);
        PayChooser chooser = Robolectric.buildActivity(PayChooser.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        chooser.findViewById(R.id.pay).performClick();
        assertEquals(NortevanResources.securePayment(offer, Accounts.getUser(mApp)), shadowOf(mApp).getNextStartedActivity().getDataString());

        detail.pause().resume();
        Tests.idle();
        assertTrue(shown(detail) instanceof OfferDetailActivity.IssuedFetcherFragment);
        await(() -> shown(detail) instanceof DetailFragment && shows(detail.get().getWindow().getDecorView(), R.string.failed_payment));
        assertEquals(0, payments());
    }

    @Test
    public void loggedOutBuyAsksToLogInUnlessTheOfferIsSoldOnItsWebPage() {
        Offer offer = offer("o2");
        detail(offer).get().findViewById(R.id.iWantIt).performClick();
        Intent login = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MultipleLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(offer.getId(), ((Offer) login.getParcelableExtra("com.nortevan.parcelable.offer")).getId());

        offer.setRedirectToWeb(true);
        offer.setUrl("http://www.tapas.example/offer");
        detail(offer).get().findViewById(R.id.iWantIt).performClick();
        Robolectric.buildActivity(PayChooser.class, shadowOf(mApp).getNextStartedActivity()).setup();
        Intent web = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.tapas.example/offer", web.getDataString());
        assertEquals(0, payments());
    }

    private static String qr(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private boolean shows(View view, int text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(mApp.getString(text))) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Logs in a fresh user, as the login screens do with the server's answer. */
    private User login() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("provider", "google");
        params.put("authToken", "google-token:" + UUID.randomUUID() + "@example.com");
        params.put("lastName", "Buyer");
        User user = RestTemplateSingleton.getInstance().postForObject(NortevanResources.socialLogin(), params, User.class);
        Accounts.addAccount(mApp, user);
        return user;
    }

    private Offer offer(String id) {
        return RestTemplateSingleton.getInstance().getForObject(NortevanResources.getOfferById(id), Offer.class);
    }

    /** The offer's detail, opened as a card tap opens it. */
    private ActivityController<OfferDetailActivity> detail(Offer offer) {
        return Robolectric.buildActivity(OfferDetailActivity.class,
                new Intent(mApp, OfferDetailActivity.class).putExtra("com.nortevan.parcelable.offer", offer)).setup();
    }

    private static Fragment shown(ActivityController<OfferDetailActivity> detail) {
        return shown(detail.get());
    }

    private static Fragment shown(OfferDetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private long payments() {
        PaymentsDao dao = new PaymentsDao(mApp);
        dao.open();
        long count = dao.count();
        dao.close();
        return count;
    }

    /** Runs the services that the app started, as the system would, until the condition holds. */
    private void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
                for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; ) {
                    Robolectric.buildIntentService(RestService.class, i).create().handleIntent();
                }
                Tests.idle();
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
