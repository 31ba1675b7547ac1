/*
 * A stand-in replacement for the app's REST API, so the app runs here: the data behind it (read
 * from stubs/server/seed.json) and the work done on it. Field names are the JSON names that the
 * app's models read; @Hidden fields stay on this side.
 */
package com.nortevan.stubs.server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Store {
    static final String SEED = "stubs/server/seed.json";
    static final int PAGE = 5;
    static final List<String> CATEGORIES = Arrays.asList("rest", "leis", "health", "consum", "trip", "hotel", "other");
    /** What the app's Dates.parseIso8601 reads: no fraction, "+hh:mm" offset. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'").withZone(ZoneOffset.UTC);

    @Retention(RetentionPolicy.RUNTIME)
    @interface Hidden {
    }

    static final Gson GSON = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Hidden.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /** commons.model.Commerce */
    static class Commerce {
        String _id, name, description, slug, legalName, formattedAddress, webContact, mailContact, phoneContact,
                facebookContact, twitterContact;
        String[] photos;
        double[] geo;
    }

    /** commons.model.Offer */
    static class Offer {
        String _id, title, description, createdAt, conditions, currency, commerceAddress, validityIn, validityOut,
                formattedAddress, commerceName, commerce, url, slugifiedTitle;
        Integer price, realPrice;
        double[] geo;
        String[] tags, categories, photos;
        boolean redirectToWeb, showRemaining, online;
        @Hidden int stock, visits;
        @Hidden long start, end;
    }

    /** apps.model.User */
    static class User {
        String _id, email, username, firstName, lastName, birthday, photo, slug, accessToken, socialProvider, loginProvider;
        Integer gender;
        List<String> wishlist = new ArrayList<>(), commercesFavorites = new ArrayList<>(), favCategories = new ArrayList<>();
        @Hidden String passwordHash, code, pushId, locale, socialKey;
        @Hidden boolean active;
    }

    /** apps.model.Comment */
    static class Comment {
        User user;
        String text;
        Double rating;
        @Hidden String offerId, userId;
    }

    /** apps.model.IssuedOffer */
    static class Coupon {
        String _id, issuedAt, token, secret;
        Integer status;
        Offer _offer;
        Commerce _commerce;
        @Hidden String userId;
    }

    static class Mail {
        String to, subject, body, code;
    }

    private static class Seed {
        List<Commerce> commerces;
        List<Offer> offers;
        List<User> users;
    }

    final Map<String, Commerce> commerces = new LinkedHashMap<>();
    final Map<String, Offer> offers = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** Newest first. */
    final List<Comment> comments = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Mail> mails = new ArrayList<>();
    final List<String> subscribers = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final String mBase;

    Store(String base) throws IOException {
        mBase = base;
        Seed seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(SEED)), "UTF-8"), Seed.class);
        long now = System.currentTimeMillis();
        for (Commerce c : seed.commerces) {
            c.photos = urls(c.photos);
            commerces.put(c._id, c);
        }
        for (Offer o : seed.offers) {
            Commerce c = commerces.get(o.commerce);
            o.commerceName = c.name;
            o.commerceAddress = o.formattedAddress = c.formattedAddress;
            o.geo = o.geo == null ? c.geo : o.geo;
            o.currency = o.currency == null ? "EUR" : o.currency;
            o.start = now + (long) (Double.parseDouble(o.validityIn) * 86400000L);
            o.end = now + (long) (Double.parseDouble(o.validityOut) * 86400000L);
            o.validityIn = o.createdAt = iso(o.start);
            o.validityOut = iso(o.end);
            o.categories = o.tags;
            o.slugifiedTitle = o.title.toLowerCase(Locale.ROOT).replace(' ', '-');
            o.photos = urls(o.photos);
            offers.put(o._id, o);
        }
        for (User u : seed.users) {
            u.accessToken = u.accessToken == null ? hex(16) : u.accessToken;
            u.loginProvider = "NORTEVAN";
            u.photo = mBase + "/v0/users/" + u._id + "/zombie-photo";
            users.put(u._id, u);
        }
    }

    private String[] urls(String[] paths) {
        String[] out = paths == null ? new String[0] : paths.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] = out[i].startsWith("/") ? mBase + out[i] : out[i];
        }
        return out;
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    // ---- Offers ----

    /** filterGeo is "lng|lat" (commons GeoPoint.toQueryString). */
    static double[] geo(String filterGeo) {
        if (filterGeo == null) {
            return null;
        }
        String[] p = filterGeo.split("[|,]");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Haversine distance in km between two {lng, lat} points. */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /**
     * The feed and the search: offers not yet ended, filtered by filterCategories ("a|b"),
     * filterDate ("from|to", ISO 8601: overlapping offers), filterPrice ("min|max" in cents),
     * filterKeyword and online=true; sorted by orderby (price, rating) and then by distance from
     * filterGeo.
     */
    List<Offer> search(Map<String, String> p) {
        long now = System.currentTimeMillis();
        double[] from = geo(p.get("filterGeo"));
        List<String> cats = p.get("filterCategories") == null ? null : Arrays.asList(p.get("filterCategories").split("[|,]"));
        String[] when = p.get("filterDate") == null ? null : p.get("filterDate").replace(' ', '+').split("\\|");
        String[] price = p.get("filterPrice") == null ? null : p.get("filterPrice").split("\\|");
        String keyword = p.get("filterKeyword") == null ? "" : p.get("filterKeyword").trim().toLowerCase(Locale.ROOT);
        boolean online = "true".equals(p.get("online"));
        List<Offer> out = new ArrayList<>();
        for (Offer o : offers.values()) {
            boolean ok = o.end >= now && (!online || o.online)
                    && (cats == null || cats.contains(o.tags[0]))
                    && (when == null || (o.start <= millis(when[1]) && o.end >= millis(when[0])))
                    && (price == null || (o.price >= Integer.parseInt(price[0]) && o.price <= Integer.parseInt(price[1])))
                    && (keyword.isEmpty() || (o.title + " " + o.description + " " + o.commerceName + " "
                    + String.join(" ", o.tags)).toLowerCase(Locale.ROOT).contains(keyword));
            if (ok) {
                out.add(o);
            }
        }
        Comparator<Offer> order = Comparator.comparing(o -> 0);
        if ("price".equals(p.get("orderby"))) {
            order = Comparator.comparing(o -> o.price);
        } else if ("rating".equals(p.get("orderby"))) {
            order = Comparator.comparing(o -> -rating(c -> c.offerId.equals(o._id))[0]);
        }
        if (from != null) {
            order = order.thenComparing(o -> km(from, o.geo));
        }
        out.sort(order);
        return out;
    }

    private static long millis(String iso) {
        return OffsetDateTime.parse(iso.trim()).toInstant().toEpochMilli();
    }

    int remaining(Offer o) {
        return Math.max(0, o.stock - (int) coupons.stream().filter(c -> c._offer == o).count());
    }

    List<Offer> activeOffers(Commerce c) {
        long now = System.currentTimeMillis();
        return offers.values().stream().filter(o -> o.commerce.equals(c._id) && o.start <= now && now <= o.end)
                .collect(Collectors.toList());
    }

    /** One page: {data: [...], next: the next cursor, or null on the last page}. */
    static JsonObject page(List<?> all, String cursor) {
        int n = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int a = Math.min(n * PAGE, all.size()), b = Math.min(a + PAGE, all.size());
        JsonObject page = new JsonObject();
        page.add("data", GSON.toJsonTree(all.subList(a, b)));
        page.add("next", b < all.size() ? new JsonPrimitive(n + 1) : JsonNull.INSTANCE);
        return page;
    }

    // ---- Comments and ratings ----

    /** The comment as others see it: the author without token, email or lists. */
    static Comment view(Comment c, User u) {
        Comment v = new Comment();
        v.user = new User();
        v.user._id = u._id;
        v.user.username = u.username;
        v.user.firstName = u.firstName;
        v.user.lastName = u.lastName;
        v.user.photo = u.photo;
        v.user.slug = u.slug;
        v.user.gender = u.gender;
        v.user.loginProvider = u.loginProvider;
        v.user.socialProvider = u.socialProvider;
        v.text = c.text;
        v.rating = c.rating;
        return v;
    }

    List<Comment> comments(Predicate<Comment> which) {
        return comments.stream().filter(which).map(c -> view(c, users.get(c.userId))).collect(Collectors.toList());
    }

    /** {average, count} of the ratings of the comments that match. */
    double[] rating(Predicate<Comment> which) {
        double[] r = new double[2];
        for (Comment c : comments) {
            if (which.test(c)) {
                r[0] += c.rating;
                r[1]++;
            }
        }
        r[0] = r[1] == 0 ? 0 : r[0] / r[1];
        return r;
    }

    static JsonObject ratingJson(double[] r) {
        JsonObject j = new JsonObject();
        j.addProperty("rating", r[0]);
        j.addProperty("numRatings", (int) r[1]);
        return j;
    }

    Predicate<Comment> ofCommerce(String commerceId) {
        return c -> offers.get(c.offerId).commerce.equals(commerceId);
    }

    // ---- Users, mail, coupons ----

    User byEmail(String email) {
        return email == null ? null : users.values().stream().filter(u -> email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    User byToken(String token) {
        return token == null ? null : users.values().stream().filter(u -> token.equals(u.accessToken)).findFirst().orElse(null);
    }

    User newUser(String email, String name) {
        User u = new User();
        u._id = "u" + hex(6);
        u.email = email;
        u.username = u.slug = name;
        u.accessToken = hex(16);
        u.gender = 2;
        u.loginProvider = "NORTEVAN";
        u.photo = mBase + "/v0/users/" + u._id + "/zombie-photo";
        users.put(u._id, u);
        return u;
    }

    void mail(String to, String subject, String body, String code) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        m.code = code;
        mails.add(m);
        System.out.println("[api-server mail] to " + to + " | " + subject + " | " + body);
    }

    Mail lastMail(String email) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).to.equalsIgnoreCase(email)) {
                return mails.get(i);
            }
        }
        return null;
    }

    Coupon coupon(String userId, String offerId) {
        return coupons.stream().filter(c -> c.userId.equals(userId) && c._offer._id.equals(offerId)).findFirst().orElse(null);
    }

    Coupon pay(String userId, String offerId) {
        Offer o = offers.get(offerId);
        if (!users.containsKey(userId) || o == null) {
            throw new IllegalArgumentException("no user " + userId + " or offer " + offerId);
        }
        Coupon c = coupon(userId, offerId);
        if (c == null) {
            c = new Coupon();
            c._id = "t" + hex(6);
            c.userId = userId;
            c.issuedAt = iso(System.currentTimeMillis());
            c.token = hex(3).toUpperCase(Locale.ROOT);
            c.secret = digits(4);
            c.status = 201;
            c._offer = o;
            c._commerce = commerces.get(o.commerce);
            coupons.add(0, c);
        }
        return c;
    }
}
