// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (not served here: a crash report service).
// Exceptions are written to the log instead of being sent.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Records exceptions that the app caught, in the log.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException: " + throwable, throwable);
    }
}
