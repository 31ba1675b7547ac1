/*
 * Builds the URLs the app requests from its backend, plus two fixed public web links. Most methods
 * start from a fresh builder holding NortevanMetadata.API_URL and append a path and query.
 * Endpoints tied to the signed-in user also add that user's access token, either inline or through
 * signIn. signIn's flag picks '?' or '&' depending on whether a query already exists. User ids and
 * tokens are read from Accounts on every call, so nothing is cached and results follow the
 * currently stored user.
 */
package com.nortevan.android.apps.nortevan.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.nortevan.android.apps.nortevan.NortevanMetadata;
import com.nortevan.android.apps.nortevan.NortevanServer;
import com.nortevan.android.apps.nortevan.activity.search.filters.SearchFilter;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.net.params.UserParams;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Joiners;
import com.sun.istack.Nullable;

import java.util.List;

public class NortevanResources {


    /**
     * The query already holds offerId, so signIn gets first=false and joins the token with '&', as
     * in payments/paypal-test?offerId=5&accessToken=t.
     */
    public static String paypalPaymentForm(Context context, Offer offer) {
        StringBuilder urlBuilder = getApiUrlBuilder().append("payments/paypal-test?offerId=").append(offer.getId());
        return signIn(context, urlBuilder, false);
    }

    /**
     * Resolves the stored user from the context and delegates; with no stored user, the overload
     * dereferences null and throws NullPointerException.
     */
    public static String userProfilePhoto(Context context) {
        return userProfilePhoto(Accounts.getUser(context));
    }

    /**
     * Signs with this user's own token, opening the query with '?', as in
     * users/7/photo?accessToken=t.
     */
    public static String userProfilePhoto(User user) {
        StringBuilder urlBuilder = getApiUrlBuilder().append("users/" + user.getId() + "/photo");
        return signIn(user, urlBuilder, true);
    }

    /**
     * Unlike the profile photo, this URL carries no access token.
     */
    public static String userZombiePhoto(User user) {
        return getApiUrlBuilder().append("users/").append(user.getId()).append("/zombie-photo").toString();
    }

    public static String userZombiePhoto(Context context) {
        return userZombiePhoto(Accounts.getUser(context));
    }

    public static String postLoginURL() {
        return getApiUrlBuilder().append("users/regular-login").toString();
    }

    public static String postSignUpURL() {
        return getApiUrlBuilder().append("users/sign-up").toString();
    }

    /**
     * The id comes from the user read here, and signIn reads the stored user again for the token.
     */
    public static String updatePass(Context context) {
        User user = Accounts.getUser(context);
        StringBuilder urlBuilder = getApiUrlBuilder().append("users/").append(user.getId()).append("/update-password");
        return signIn(context, urlBuilder, true);
    }

    /**
     * Produces the same URL as BaseUrls.offersByUser: users/{id}/issued?accessToken=t.
     */
    public static String offersByUser(final Context context) {
        final User user = Accounts.getUser(context);
        final StringBuilder url = getApiUrlBuilder().append("users/").append(user.getId()).append("/issued");
        return signIn(context, url, true);
    }

    /**
     * offerId opens the query, so the token follows with '&':
     * users/7/buy-offer?offerId=5&accessToken=t.
     */
    public static String buyOffer(Context context, Offer offer) {
        User user = Accounts.getUser(context);
        return signIn(context,
                getApiUrlBuilder().append("users/").append(user.getId()).append("/buy-offer").append("?offerId=").append(offer.getId()),
                false);
    }

    // ------ Detalle ------.

    public static String getRemainingOffers(final Offer offer) {
        // Unsigned; only the offer id goes into the path.
        return getApiUrlBuilder().append("offers/").append(offer.getId()).append("/remaining").toString();
    }

    /**
     * Uses a fixed public web address instead of the API base, with the offer's slug placed before
     * its id.
     */
    public static String getOffer(final Offer offer) {
        return String.format("http://www.offers-app.example/offers/%s/%s", offer.slugify(), offer.getId());
    }
    public static String getCommerce(final Commerce commerce) {
        return getApiUrlBuilder().append("commerces/").append(commerce.getId()).toString();
    }
    /**
     * Fixed public web address built from the commerce id alone, with no slug.
     */
    public static String getSharedCommerce(final Commerce commerce) {
        return String.format("http://www.offers-app.example/commerces/%s", commerce.getId());
    }

    /**
     * Same path as getCommerce, built from a raw id string instead of a Commerce.
     */
    public static String getCommerceById(String commerceId) {
        return getApiUrlBuilder().append("commerces/").append(commerceId).toString();
    }

    /**
     * Appends the token inline instead of through signIn; the result matches signIn with
     * first=true, as in users/7/commerces/3/check?accessToken=t.
     */
    public static String getFavorite(String commerceId, Context context) {
        User user = Accounts.getUser(context);
        String userId = user.getId();
        return getApiUrlBuilder().append("users/").append(userId).append("/commerces/").append(commerceId).append("/check")
                .append("?accessToken=" + user.getAccessToken()).toString();

    }

    /**
     * Same shape as getFavorite but ends in /fav instead of /check.
     */
    public static String toggleFavorite(String commerceId, Context context) {
        User user = Accounts.getUser(context);
        String userId = user.getId();
        return getApiUrlBuilder().append("users/").append(userId).append("/commerces/").append(commerceId).append("/fav")
                .append("?accessToken=" + user.getAccessToken()).toString();

    }

    /**
     * Offer counterpart of getFavorite: users/{id}/offers/{offerId}/check?accessToken=t.
     */
    public static String checkDesiredOffer(String offerId, Context context) {
        User user = Accounts.getUser(context);
        String userId = user.getId();
        return getApiUrlBuilder().append("users/").append(userId).append("/offers/").append(offerId).append("/check")
                .append("?accessToken=" + user.getAccessToken()).toString();
    }

    /**
     * Same shape as checkDesiredOffer, ending in /wish.
     */
    public static String toggleDesiredOffer(String offerId, Context context) {
        User user = Accounts.getUser(context);
        String userId = user.getId();
        return getApiUrlBuilder().append("users/").append(userId).append("/offers/").append(offerId).append("/wish")
                .append("?accessToken=" + user.getAccessToken()).toString();
    }

    public static String listOffersRecommendedForUser(Context context, Integer cursor, GeoPoint geopoint) {
        String filterGeo = geopoint.toQueryString();
        // Unlike the other methods, this builds on NortevanServer.API plus "/v0/". A null cursor
        // becomes 0, as in "cursor=0&filterGeo=...".
        String url = NortevanServer.API + "/v0/offers?cursor=" + (cursor == null ? 0 : cursor) + "&filterGeo=" + filterGeo;

        User user = Accounts.getUser(context);
        // Callers with no stored user still get a usable URL, only without the access token.
        if(user != null) {
            url = url + "&accessToken=" + user.getAccessToken();
        }
        return url;
    }

    /**
     * Appends the category slug after the base URL's last parameter; a null category leaves the
     * URL unchanged.
     */
    public static String listOffersRecommendedForUser(Context context, Integer cursor, GeoPoint geopoint, Category cat) {
        String url = listOffersRecommendedForUser(context, cursor, geopoint);
        if(cat != null) {
            url = url + "&filterCategories=" + cat.getSlug();
        }
        return url;
    }

    /**
     * The id comes from the user argument, but signIn(context, ...) reads the token from Accounts,
     * so the two can belong to different users when the argument is not the stored user.
     */
    public static String updateGCMInfo(Context context, User user, String pushId) {
        return signIn(context,
                getApiUrlBuilder().append("users/").append(user.getId()).append("/update-push-id").append("?pushId=").append(pushId),
                false);
    }


    /**
     * Returns a new builder on each call, so paths appended by one method never carry into another
     * URL; paths are appended with no leading slash.
     */
    private static StringBuilder getApiUrlBuilder() {
        return new StringBuilder().append(NortevanMetadata.API_URL);
    }

    /**
     * Resolves the user from Accounts at call time before signing.
     */
    private static String signIn(Context context, StringBuilder url, boolean first) {
        return signIn(Accounts.getUser(context), url, first);
    }

    /**
     * first must be true when url has no query yet ('?') and false when it already has one ('&');
     * a null user throws NullPointerException here.
     */
    private static String signIn(User user, StringBuilder url, boolean first) {
        return url.append(first ? "?" : "&").append("accessToken=").append(user.getAccessToken()).toString();
    }




    /**
     * The token is appended exactly as given after validate?token=.
     */
    public static String validateUser(String token) {
        return getApiUrlBuilder().append("users/validate?token=").append(token).toString();
    }

    public static String socialLogin() {
        return getApiUrlBuilder().append("users/social-login").toString();
    }

    public static String updateProfile(Context context, UserParams params) {
        final String url;
        // params decides both the path and whether the request is signed.
        if (params.isEmpty()) {
            // Si no se toco nada, se pide ahora por el perfil ya que no hay nada para modificar.
            url = getApiUrlBuilder().append("users").toString();
        } else {
            // The base ends in '?', the params' query string follows, then signIn adds
            // '&accessToken=', giving for example users/7?name=Ana&accessToken=t.
            final StringBuilder baseUrl = getApiUrlBuilder().append("users/" + Accounts.getUser(context).getId() + "?");
            baseUrl.append(params.getQueryString());
            url = signIn(context, baseUrl, false);
        }
        return url;

    }

    /**
     * The filter's query string follows 'offers?' directly and the cursor comes last, e.g.
     * offers?<filter>&cursor=20.
     */
    public static String search(final SearchFilter searchFilter, int cursor) {
        return getApiUrlBuilder().append("offers?")
                                 .append(searchFilter.getQueryString())
                                 .append("&cursor=" + cursor).toString();
    }

    public static String getOfferById(String id) {
        return getApiUrlBuilder().append("offers/").append(id).toString();
    }

    /**
     * Signs with the user argument, not the stored account, and puts offerId before the token.
     */
    public static String securePayment(Offer offer, User user) {
        return getApiUrlBuilder().append("payments/secure-payment")
                                 .append("?offerId=" + offer.getId())
                                 .append("&accessToken=" + user.getAccessToken())
                                 .toString();
    }

    public static String resendEmail() {
        return getApiUrlBuilder().append("users/recover-password").toString();
    }

    public static String subscribe() {
        return getApiUrlBuilder().append("users/subscribe").toString();
    }

    public static String activate() {
        return getApiUrlBuilder().append("users/activate").toString();
    }

    public static String resendValidationCode() {
        return getApiUrlBuilder().append("users/resend-validation").toString();
    }

    /**
     * Reads the stored user twice: once here for the id and once inside signIn for the token;
     * offerId opens the query, so the token follows with '&'.
     */
    public static String issuedFromUser(Context context, Offer offer) {
        return signIn(context, getApiUrlBuilder().append("users/" + Accounts.getUser(context).getId() + "/issued-by-offer?offerId=" + offer.getId()), false);
    }

    /**
     * Same path as getCommentsByOffer but signed, with the token opening the query.
     */
    public static String commentOffer(Context context, Offer offer) {
        return signIn(context, getApiUrlBuilder().append("offers/" + offer.getId() + "/comments"), true);
    }

    /**
     * Signed with '?', giving offers/5/comment-by-user?accessToken=t.
     */
    public static String commentByOfferAndUser(Context context, Offer offer) {
        final String url = "offers/" + offer.getId() + "/comment-by-user";
        return signIn(context, getApiUrlBuilder().append(url), true);
    }

    /**
     * context is not read; the URL is unsigned.
     */
    public static String getCommentsByOffer(Context context, final Offer offer) {
        final String url = "offers/" + offer.getId() + "/comments";
        return getApiUrlBuilder().append(url).toString();
    }

    /**
     * Reads the user through the application context. cursor is always sent, while lastUpdate is
     * added only when it is neither null nor empty, e.g.
     * users/7/commerces/favorites?cursor=0&accessToken=t&lastUpdate=x.
     */
    public static String getCommercesFavorites(Context context, int cursor, String lastUpdate) {
        User user = Accounts.getUser(context.getApplicationContext());
        StringBuilder url = getApiUrlBuilder().append("users/").append(user.getId()).append("/commerces/favorites").append(
                "?cursor=").append(cursor)
                .append("&accessToken=").append(user.getAccessToken());

        if (!TextUtils.isEmpty(lastUpdate)) {
            url.append("&lastUpdate=").append(lastUpdate);
        }
        return url.toString();
    }

    /**
     * Unsigned rating path for an offer, offers/{id}/rating.
     */
    public static String ratingByOffer(final Offer offer) {
        return getApiUrlBuilder().append("offers/" + offer.getId() + "/rating").toString();
    }

    // ---- Sivaricos ----

    public static String ratingByCommerce(Commerce commerce) {
        // Unsigned; the commerce id is the only variable part.
        return getApiUrlBuilder().append("commerces/").append(commerce.getId()).append(
                "/rating").toString();
    }

    public static String commentsByCommerceId(Commerce commerce) {
        return getApiUrlBuilder().append("commerces/").append(commerce.getId()).append(
                "/comments").toString();
    }

    /**
     * Same URL as BaseUrls.getActiveOffersByCommerce.
     */
    public static String getActiveOffersByCommerce(Commerce commerce) {
        return getApiUrlBuilder().append("commerces/").append(commerce.getId()).append(
                "/offers").toString();
    }




    public static String setRecommendations(User user, Category[] categories) {
        // Lists.transform returns a lazy view, so getSlug runs only during the join below; a null
        // entry in categories throws there despite the @Nullable annotation.
        List<String> slugs = Lists.transform(Lists.newArrayList(categories), new Function<Category, String>() {
            @Override
            public String apply(@Nullable Category cat) {
                return cat.getSlug();
            }
        });

        // All slugs go into the single categories value through Joiners.BY_COMMA, and the URL
        // carries no access token.
        String categoriesParam = Joiners.BY_COMMA.join(slugs);
        return getApiUrlBuilder().append("users/").append(user.getId()).append("/recommendations?categories=").append(categoriesParam).toString();
    }

    // ---- URLs Base ----

    public static class BaseUrls {

        /**
         * These builders leave out the cursor and lastUpdate parameters of their outer
         * counterparts; this offersByUser yields the same URL as the outer one.
         */
        public static String offersByUser(final Context context) {
            final User user = Accounts.getUser(context);
            final StringBuilder url = getApiUrlBuilder().append("users/").append(user.getId()).append("/issued");
            return signIn(context, url, true);
        }

        /**
         * Same unsigned path as the outer getCommentsByOffer, without the unused context argument.
         */
        public static String getCommentsByOffer(Offer offer) {
            return getApiUrlBuilder().append("offers/" + offer.getId() + "/comments").toString();
        }

        public static String getCommentsByCommerce(Commerce commerce) {
            return getApiUrlBuilder().append("commerces/").append(commerce.getId()).append("/comments").toString();
        }

        public static String getActiveOffersByCommerce(Commerce commerce) {
            return getApiUrlBuilder().append("commerces/").append(commerce.getId()).append("/offers").toString();
        }

        /**
         * The token is appended inline and opens the query: users/7/wishlist?accessToken=t.
         */
        public static String getWishlist(Context context) {
            final User user = Accounts.getUser(context);
            return getApiUrlBuilder().append("users/").append(user.getId()).append("/wishlist")
                    .append("?accessToken=" + user.getAccessToken()).toString();
        }

        /**
         * Unlike the outer getCommercesFavorites, the token opens the query, and no cursor or
         * lastUpdate is sent.
         */
        public static String getCommercesFavorites(Context context) {
            User user = Accounts.getUser(context.getApplicationContext());
            StringBuilder url = getApiUrlBuilder().append("users/").append(user.getId()).append("/commerces/favorites").append(
                    "?accessToken=").append(user.getAccessToken());
            return url.toString();
        }

    }


    /**
     * Appends the id and '/visits' as one string, giving offers/5/visits with no token.
     */
    public static String visitOffer(Offer offer) {
        return getApiUrlBuilder().append("offers/").append(offer.getId()+"/visits").toString();
    }


}
