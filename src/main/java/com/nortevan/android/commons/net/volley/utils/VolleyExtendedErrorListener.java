/*
 * Volley error listener that routes each failure by its VolleyError subclass to one hook method;
 * the hooks are empty here, so a subclass overrides the ones it needs and the others drop the
 * error silently.
 */
package com.nortevan.android.commons.net.volley.utils;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyExtendedErrorListener implements Response.ErrorListener{
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        handleErrorResponse(volleyError);
    }

    public void onNoConnectionError(NoConnectionError error){

    }

    public void onNetworkError(NetworkError error){


    }
    public void onParseError(ParseError error){


    }

    public void onTimeoutError(TimeoutError error){

    }

    public void onHttpError(VolleyError error, int status){

    }

    private void handleErrorResponse(VolleyError volleyError) {
        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be tested first
        // or no-connection failures would land in onNetworkError.
        if (volleyError instanceof NoConnectionError) {
            onNoConnectionError((NoConnectionError) volleyError);
        } else if (volleyError instanceof NetworkError) {
            onNetworkError((NetworkError) volleyError);
        } else if (volleyError instanceof ParseError) {
            onParseError((ParseError) volleyError);
        } else if (volleyError instanceof TimeoutError) {
            onTimeoutError((TimeoutError) volleyError);
        } else {
            // Any other error, e.g. a ServerError carrying a 404 response, reaches onHttpError
            // with 404; with no networkResponse the status passed is 0.
            onHttpError(volleyError, volleyError.networkResponse == null ? 0 : volleyError.networkResponse.statusCode);
        }
    }
}
