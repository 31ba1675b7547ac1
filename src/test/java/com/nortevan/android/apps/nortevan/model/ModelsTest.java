/*
 * Each test writes a model to an Android Parcel and reads it back through the model's CREATOR,
 * using the parcel helper at the end, then checks which fields survive the round trip. Users are
 * sent with and without their optional fields, and a coupon and a comment carry a status and text.
 * A category slug lookup is also checked against the app's string resources.
 */
package com.nortevan.android.apps.nortevan.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.net.params.CommentParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** What the app's models keep when they travel in an Intent or in saved state. */
@RunWith(ApiTestRunner.class)
public class ModelsTest {

    @Test
    public void usersWithoutOptionalFieldsCrossAParcel() {
        // Built from its four constructor values only: gender stays null after reading, and the
        // login provider falls back to NORTEVAN.
        User plain = parcel(new User("ana@example.com", "ana", "token", "ana-gil"), User.CREATOR);
        assertEquals("ana-gil", plain.getSlug());
        assertNull(plain.getGender());
        assertEquals(LoginProvider.NORTEVAN, plain.getLoginProvider());

        User noFavourites = new User("ana@example.com", "ana", "token", "ana-gil");
        // Gender code 1 comes back as FEMALE, and an empty commerces array must be read back
        // without failing.
        noFavourites.setGender(1);
        noFavourites.setWishlist(new String[]{"o1"});
        noFavourites.setCommerces(new String[0]);
        noFavourites.setFavCategories(new com.nortevan.android.commons.model.Category[]{
                com.nortevan.android.commons.model.Category.LEISURE});
        User back = parcel(noFavourites, User.CREATOR);
        assertEquals(User.Gender.FEMALE, back.getGender());
        assertArrayEquals(new String[]{"o1"}, back.getWishlist());
        assertArrayEquals(noFavourites.getFavCategories(), back.getFavCategories());
    }

    @Test
    public void couponKeepsItsStatusAndACommentItsMissingRating() {
        IssuedOffer coupon = new IssuedOffer();
        coupon.setStatus(IssuedOffer.VALIDATED);
        assertEquals(IssuedOffer.VALIDATED, parcel(coupon, IssuedOffer.CREATOR).getStatus());

        CommentParam comment = new CommentParam();
        comment.text = "Good";
        CommentParam back = parcel(comment, CommentParam.CREATOR);
        assertEquals("Good", back.text);
        // A comment written with no rating must read back a null rating, not a default number.
        assertNull(back.rating);
    }

    @Test
    public void unknownSlugIsNamedAsOther() {
        // A slug the app does not know resolves to the slug_other string.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.nortevan.android.apps.nortevan.R.string.slug_other),
                Category.slugToCompleteName(RuntimeEnvironment.getApplication(), "unknown"));
    }

    private static <T extends Parcelable> T parcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewind before reading, because writeToParcel leaves the position at the end and
        // createFromParcel would find nothing after it.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        // Recycling returns the parcel to the pool, and back is already fully built by then.
        parcel.recycle();
        return back;
    }
}
