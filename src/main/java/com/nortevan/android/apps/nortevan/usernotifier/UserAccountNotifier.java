/*
 * Keeps a process-wide list of listeners that are told when the user logs in (IN) or out (OUT).
 */
package com.nortevan.android.apps.nortevan.usernotifier;

import com.google.common.collect.Lists;

import java.util.List;

public class UserAccountNotifier {

    public interface UserNotifierListener {
        void onChanged(Status status);
    }

    public enum Status {
        IN, OUT
    }


    public static List<UserNotifierListener> listeners = Lists.newArrayList();

    public static void addListener(UserNotifierListener listener) {
        // The equals-based check keeps a listener from being registered twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void notifyUserStatus(Status status) {
        // Calls run in registration order on the caller's thread.
        for (UserNotifierListener listener : listeners) {
            listener.onChanged(status);
        }
    }
}
