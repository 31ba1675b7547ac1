/*
 * Deprecated contract that exposes a ResultReceiver for delivering results back.
 */
package com.nortevan.android.commons.fragment;

import android.os.ResultReceiver;

@Deprecated
public interface ResultReceiverHandler {
    public ResultReceiver getResultReceiver();
}
