/*
 * Wraps one Android 13+ back callback that forwards each press to MainActivity.goBack(). want()
 * adds or removes it on the activity's dispatcher, so whenever the callback is off, back presses
 * fall to the system's own handling.
 */
package com.ixrovik.app;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

// Android 13+ back callback that forwards to the web view's history; want() turns it on or off.
final class Back33 {
    private final MainActivity app;
    private final OnBackInvokedCallback cb;
    private boolean on;

    Back33(final MainActivity a) {
        app = a;
        cb = new OnBackInvokedCallback() {
            public void onBackInvoked() { app.goBack(); }
        };
    }

    // Register or unregister to match "can the web go back now?".
    void want(boolean yes) {
        // The early return keeps the callback from being registered twice or unregistered when it
        // was never added.
        if (yes == on) return;
        OnBackInvokedDispatcher d = app.getOnBackInvokedDispatcher();
        if (yes) d.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, cb);
        else d.unregisterOnBackInvokedCallback(cb);
        on = yes;
    }
}
