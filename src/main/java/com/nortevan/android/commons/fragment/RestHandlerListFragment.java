/*
 * Creates one ResultReceiver bound to the main looper along with the list fragment. A subclass
 * passes getResultReceiver() to RestService. Each reply is unpacked from the REST_RESULT entry of
 * its Bundle and handed to the subclass's onRestResult.
 */
package com.nortevan.android.commons.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment;
import com.nortevan.android.commons.net.RestService;

/**
 * A list fragment that calls the REST API: the results of the RestService calls that pass
 * getResultReceiver() reach onRestResult on the main thread.
 */
public abstract class RestHandlerListFragment extends RoboSherlockListFragment implements ResultReceiverHandler {

    /**
     * One receiver for every call, whatever thread makes it.
     */
    private final ResultReceiver mResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A reply with no Bundle still reaches onRestResult, with a null result.
            onRestResult(resultCode, resultData == null ? null : resultData.getParcelable(RestService.REST_RESULT));
        }
    };

    @Override
    public ResultReceiver getResultReceiver() {
        return mResultReceiver;
    }

    /**
     * @param statusCode the HTTP status, 0 or 500 when the call failed
     * @param result     the parsed body, or null
     */
    public abstract void onRestResult(int statusCode, Object result);
}
