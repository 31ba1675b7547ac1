package com.nortevan.android.apps.nortevan.activity.login.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.NonCachingTokenCachingStrategy;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Date;

/**
 * This entity is responsible for managing the Facebook session life cycle.
 */
public class FacebookLoginSessionManager implements FacebookFragmentLifeCycle, Session.StatusCallback {

    /**
     * The tag uses FacebookLoginFragment's name, so this class logs under the fragment's tag.
     */
    public final String TAG = FacebookLoginFragment.class.getSimpleName();

    /**
     * List of permissions required by Nortevan from Facebook.
     */
    private final String[] PERMISSIONS = new String[] { "email" };

    /**
     * The {@link android.app.Activity} this login session manager is attached to.
     */
    private final Activity activity;

    /**
     * Helper field that contains the broadcast receiver implementation used for broadcasting
     * whether an {@link com.facebook.Session} changes its state.
     */
    private final BroadcastReceiver receiver;

    /**
     * The {@link android.support.v4.content.LocalBroadcastManager} used to register and unregister
     * broadcast messages.
     */
    private final LocalBroadcastManager broadcastManager;

    /**
     * The Facebook login actions callback to be called when some Facebook login events occurs.
     */
    private FacebookLoginActions loginActionsCallback;

    /**
     * Intent filter object to register and unregister for the active session set and unset
     * broadcasts.
     */
    private final IntentFilter sessionIntentFilter;

    /**
     * Constructs a new login session manager for the given activity.
     *
     * @param activity the Activity this session manager is attached to and will be responsible for
     *                 managing its lifecycle.
     */
    public FacebookLoginSessionManager(Activity activity) {
        // Preconditions throws NullPointerException with this message when activity is null.
        Preconditions.checkNotNull(activity, "Activity cannot be null!");

        this.activity = activity;
        this.receiver = new ActiveSessionBroadcastReceiver();
        this.broadcastManager = LocalBroadcastManager.getInstance(activity);
        // With this constructor no callback is set, so call() ignores every session event until
        // setLoginActionsCallback is used.
        this.loginActionsCallback = null;
        this.sessionIntentFilter = new IntentFilter();
        // These are the SDK broadcasts for the active session being set or unset. The receiver
        // uses them to attach this callback to a new session or detach it.
        this.sessionIntentFilter.addAction(Session.ACTION_ACTIVE_SESSION_SET);
        this.sessionIntentFilter.addAction(Session.ACTION_ACTIVE_SESSION_UNSET);
    }

    /**
     * Constructs a new login session manager for the given activity and attach it to the given login
     * actions callback
     *
     * @param activity       the Activity this session manager is attached to and will be responsible
     *                       for managing its lifecycle.
     * @param loginCallbacks the login actions callback to hook this session manager to be notify
     *                       whenever an event defined in <code>FacebookLoginActions</code> occurs.
     */
    public FacebookLoginSessionManager(Activity activity, FacebookLoginActions loginCallbacks) {
        this(activity);
        Preconditions.checkNotNull(loginCallbacks, "LoginActionsCallback cannot be null!");
        this.loginActionsCallback = loginCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An active session that is still open is reused as is. Otherwise a session saved in the
        // Bundle is tried, and only then a new one is built.
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {

            if (savedInstanceState != null) {
                // With the non-caching strategy the session keeps no token in storage. After
                // recreation, only the Bundle written in onSaveInstanceState can bring it back.
                session = Session.restoreSession(activity, new NonCachingTokenCachingStrategy(),
                        this, savedInstanceState);
            }

            if (session == null || session.isClosed()) {
                // The application id is given here explicitly.
                session = new Session.Builder(activity)
                        .setApplicationId("YOUR_FACEBOOK_APP_ID")
                        .setTokenCachingStrategy(new NonCachingTokenCachingStrategy())
                        .build();
            }

            Session.setActiveSession(session);
        }
    }

    @Override
    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            // The callback is added again on every resume because onPause removes it.
            session.addCallback(this);
            // A new session (CREATED) opens asking for the email permission with the FRIENDS
            // audience. A session whose token is already loaded opens without a request.
            if (SessionState.CREATED.equals(session.getState())) {
                session.openForRead(new Session.OpenRequest(activity)
                        .setCallback(this)
                        .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                        .setPermissions(Arrays.asList(PERMISSIONS)));
            } else if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {
                session.openForRead(null);
            }
        }

        // This is paired with unregisterReceiver in onPause, so the receiver is only registered
        // while the fragment is resumed.
        this.broadcastManager.registerReceiver(receiver, sessionIntentFilter);
    }

    @Override
    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(this);
        }

        this.broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        Session session = Session.getActiveSession();
        if (session != null) {
            Log.d(TAG, "Destroying session!");
            // Closing also clears the token, so the next onCreate finds a closed session and
            // builds a new one.
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // The session needs this result to complete its login flow; call() then fires with the
            // new state.
            session.onActivityResult(this.activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate reads this back through Session.restoreSession after recreation.
        Session.saveSession(Session.getActiveSession(), outState);
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {

        // The two checks below are independent. When the session is opened and an exception is
        // also passed, both callbacks run.
        if (session.isOpened() && loginActionsCallback != null) {
            // The token is rebuilt from the session's fields, with the current time as its last
            // refresh and the source marked as the native Facebook application.
            final AccessToken accessToken = AccessToken.createFromExistingAccessToken(
                    session.getAccessToken(),
                    session.getExpirationDate(),
                    new Date(),
                    AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
                    session.getPermissions());

            // Execute the login callback.

            loginActionsCallback.onAccept(accessToken);
        }

        if (exception != null && loginActionsCallback != null) {

            // A cancellation is reported separately, so backing out of the login does not count as
            // an error.
            if (exception instanceof FacebookOperationCanceledException) {
                loginActionsCallback.onCancel();
            } else {
                loginActionsCallback.onException(exception);
            }
        }
    }

    /**
     * @param loginActionsCallback the Facebook login actions callback that will be called to notify
     *                             the user about Facebook login events.
     */
    public void setLoginActionsCallback(FacebookLoginActions loginActionsCallback) {
        this.loginActionsCallback = loginActionsCallback;
    }

    /**
     * Makes available the login actions callback used by this login manager.
     *
     * @return the login manager login actions callback
     */
    public FacebookLoginActions getLoginActionsCallback() {
        return loginActionsCallback;
    }

    /**
     * This class is responsible for being notified whenever the active session is setted or get
     * closed.
     */
    private class ActiveSessionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Session session = Session.getActiveSession();

            // Make sure that if a new session is set as the active session or
            // it gets closed, the fragment will listen to the new active session.

            if (Session.ACTION_ACTIVE_SESSION_SET.equals(intent.getAction())) {
                // On SET, this attaches to whichever session became active, even one set
                // elsewhere, so its state changes still reach call(). On UNSET, it detaches.
                if (session != null) {
                    session.addCallback(FacebookLoginSessionManager.this);
                }
            } else if (Session.ACTION_ACTIVE_SESSION_UNSET.equals(intent.getAction())) {
                if (session != null) {
                    session.removeCallback(FacebookLoginSessionManager.this);
                }
            }
        }
    }
}
