/*
 * Builds an empty result Intent whose only extra is the int error message passed in, for a failed
 * social login.
 */
package com.nortevan.android.apps.nortevan.utils;

import android.content.Intent;

public class Intents {

    public static Intent fromSocialLoginError(int messageWithError){
        Intent errorIntent = new Intent();
        errorIntent.putExtra("com.nortevan.android.apps.nortevan.LOGIN_RESULT_ERROR_MESSAGE", messageWithError);

        return errorIntent;
    }
}
