/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The crash-reporting
 * backend can't be had: the app has no Firebase project, so FirebaseApp can't start. This keeps
 * the calls the app makes and writes what would be reported to the device log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String mUserId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        mUserId = identifier;
    }

    public void log(String message) {
        Log.i(TAG, "[" + mUserId + "] " + message);
    }

    public void recordException(Throwable throwable) {
        // Only written to the device log, while Crashlytics records the throwable as a non-fatal
        // event and sends it with its next report.
        Log.w(TAG, "[" + mUserId + "] non-fatal", throwable);
    }
}
