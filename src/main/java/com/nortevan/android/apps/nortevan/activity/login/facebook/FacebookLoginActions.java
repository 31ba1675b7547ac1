package com.nortevan.android.apps.nortevan.activity.login.facebook;

import com.facebook.AccessToken;

/**
 * Outcome callbacks for a Facebook login. A single session state change can trigger onAccept and
 * then also onCancel or onException, because the session manager checks the opened state and the
 * exception separately.
 */
public interface FacebookLoginActions {

    /**
     * This method is called when a user successfully loggedIn into Facebook.
     *
     * @param accessToken the user's access token, see {@link com.facebook.AccessToken}
     */
    public void onAccept(AccessToken accessToken);

    /**
     * This method is called when a user cancels the Facebook login.
     */
    public void onCancel();

    /**
     * This method is called when some exception occurs during the Facebook login.
     *
     * @param e the exception occured.
     */
    public void onException(Exception e);
}
