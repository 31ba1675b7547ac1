/*
 * Walks the sign-up screens in Robolectric. One test follows the full path from the login chooser
 * through the form, the category quiz and code validation to a stored account. Another checks quiz
 * answers that arrive after the user has left, and the last checks each form rule. Each screen is
 * built from the intent its predecessor started, and Tests.back returns the result to the caller.
 * tearDown restarts the shared request queue, which the quiz test stops.
 */
package com.nortevan.android.apps.nortevan.activity.signup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.login.MultipleLoginActivity;
import com.nortevan.android.apps.nortevan.activity.login.UserValidationActivity;
import com.nortevan.android.apps.nortevan.activity.quiz.QuizActivity;
import com.nortevan.android.apps.nortevan.activity.quiz.QuizFragment;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.ui.NortevanDatePickerDialog;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.net.volley.RequestQueueFactory;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(ApiTestRunner.class)
public class SignUpTest {

    @After
    public void tearDown() {
        Crouton.cancelAllCroutons();
        // The quiz test stops the shared queue; restarting it keeps later tests' requests flowing.
        RequestQueueFactory.get(RuntimeEnvironment.getApplication()).start();
    }

    @Test
    public void newUserSignsUpPicksCategoriesValidatesAndIsLoggedIn() {
        // nanoTime keeps the email unused on the server across runs.
        String email = "new" + System.nanoTime() + "@example.com";
        MultipleLoginActivity login = Robolectric.buildActivity(MultipleLoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        Intent signUpIntent = Tests.next(login);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();

        fill(signUp, "Ana", "Diaz", email, "secret1", "secret1");
        signUp.findViewById(R.id.birthday).performClick();
        Tests.idle();
        // The picker opens as a plain dialog here, so it is the latest dialog shown.
        NortevanDatePickerDialog picker = (NortevanDatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tests.idle();
        // After a pick, the birthday field no longer shows its placeholder text.
        assertFalse(signUp.getString(R.string.form_birthday).equals(((TextView) signUp.findViewById(R.id.birthday)).getText().toString()));
        ((Spinner) signUp.findViewById(R.id.gender)).setSelection(1);
        View button = signUp.findViewById(R.id.sign_up);
        // The button stays disabled until the terms box is ticked.
        assertFalse(button.isEnabled());
        signUp.findViewById(R.id.terms_and_conditions).performClick();
        button.performClick();

        // Signup is asynchronous; the quiz starts only once the server has answered.
        Tests.await(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent quizIntent = Tests.next(signUp);
        // turned while the quiz shows
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().recreate().get();
        quiz.findViewById(R.id.category_filter_trip).performClick();
        quiz.findViewById(R.id.set).performClick();
        Tests.await(quiz::isFinishing);
        // Hands the quiz's result back to signUp, which then starts validation.
        Tests.back(quiz, signUp, quizIntent);

        Intent validationIntent = Tests.next(signUp);
        UserValidationActivity validation = Robolectric.buildActivity(UserValidationActivity.class,
                validationIntent).setup().get();
        ((EditText) validation.findViewById(R.id.validation_code)).setText(ApiTestRunner.sServer.lastCode(email));
        // The code comes from the server replacement's record for the new email.
        validation.findViewById(R.id.validate).performClick();
        Tests.await(validation::isFinishing);
        Tests.back(validation, signUp, validationIntent);
        assertTrue(signUp.isFinishing());
        // After validation, signUp finishes and starts nothing more.
        assertNull(Tests.next(signUp));
        Tests.back(signUp, login, signUpIntent);

        assertTrue(login.isFinishing());
        User user = Accounts.getUser(login);
        assertEquals(email, user.getEmail());
        // Spinner position 1 maps to the gender at index 1.
        assertEquals(User.Gender.values()[1], user.getGender());
        assertTrue(user.getBirthday().startsWith("1990-05-17"));
        assertArrayEquals(new Category[]{Category.TRIP}, user.getFavCategories());
    }

    @Test
    public void quizAnswersThatComeAfterTheUserLeftAreDropped() throws Exception {
        // A user already signed up, so the quiz can be opened from the login chooser directly.
        User user = Tests.signUp();
        MultipleLoginActivity from = Robolectric.buildActivity(MultipleLoginActivity.class).setup().get();
        // Every request on this queue fails with no connection.
        RequestQueue offline = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        Field field = QuizFragment.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        // the server's answer, then no connection: each held in its stopped queue until the user has left
        for (RequestQueue queue : new RequestQueue[]{RequestQueueFactory.get(from), offline}) {
            QuizActivity.start(from, user);
            ActivityController<QuizActivity> quiz = Robolectric.buildActivity(QuizActivity.class, Tests.next(from)).setup();
            // Stopped before it is injected, so no reply can arrive while the quiz is still shown.
            queue.stop();
            // QuizFragment in root_container keeps its queue in mRequestQueue, which reflection
            // replaces.
            field.set(quiz.get().getSupportFragmentManager().findFragmentById(R.id.root_container), queue);
            quiz.get().findViewById(R.id.set).performClick();
            Tests.leaveBeforeTheAnswer(quiz, queue);
        }
        // Stops the dispatcher threads of the offline queue.
        offline.stop();
    }

    @Test
    public void eachBrokenRuleIsRefusedWithItsMessage() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Ticked once, so the button is enabled for every case.
        signUp.findViewById(R.id.terms_and_conditions).performClick();
        // Each row breaks one rule and gives the name, email, password, repeat, the field that
        // must show the error and its message.
        Object[][] cases = {
                {"", "x@example.com", "secret1", "secret1", R.id.name, R.string.required_field},
                {"Ana", "x@example", "secret1", "secret1", R.id.email, R.string.not_valid_email},
                {"Ana", "x@example.com", "short", "short", R.id.password, R.string.password_minimum_length},
                {"Ana", "x@example.com", "secret1", "secret2", R.id.password_again, R.string.password_do_not_match},
        };
        for (Object[] c : cases) {
            // fill also clears earlier errors, so each case sees only its own.
            fill(signUp, (String) c[0], "Diaz", (String) c[1], (String) c[2], (String) c[3]);
            signUp.findViewById(R.id.sign_up).performClick();
            CharSequence error = ((EditText) signUp.findViewById((Integer) c[4])).getError();
            // String.valueOf turns a missing error into the text null, which then fails the
            // comparison.
            assertEquals(signUp.getString((Integer) c[5]), String.valueOf(error));
        }

        // A valid form whose email the server already holds: the refusal comes back as a message,
        // not a field error.
        fill(signUp, "Ana", "Diaz", "demo@example.com", "secret1", "secret1");
        signUp.findViewById(R.id.sign_up).performClick();
        Tests.await(() -> Tests.shows(signUp, signUp.getString(R.string.user_already_exists)));
    }

    private static void fill(Activity activity, String... texts) {
        // The texts are read in this order: name, last name, email, password, repeat.
        int[] ids = {R.id.name, R.id.lastName, R.id.email, R.id.password, R.id.password_again};
        for (int i = 0; i < ids.length; i++) {
            EditText field = (EditText) activity.findViewById(ids[i]);
            field.setText(texts[i]);
            field.setError(null);
        }
    }
}
