/*
 * Opens the quiz for a user. start keeps the user in a static field, and onCreatePane passes it to
 * the quiz fragment.
 */
package com.nortevan.android.apps.nortevan.activity.quiz;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.model.User;

public class QuizActivity extends SinglePaneActivity {

    private static User mUser;

    @Override protected Fragment onCreatePane() {
        return new QuizFragment(mUser);
    }

    public static void start(Activity from, User user) {
        mUser = user;
        Intent intent = new Intent(from, QuizActivity.class);
        // The request code is 0, and the caller gets back the result that the fragment sets.
        from.startActivityForResult(intent, 0);
    }
}
