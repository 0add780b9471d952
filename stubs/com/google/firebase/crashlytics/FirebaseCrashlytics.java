/*
 * Stand-in for Firebase Crashlytics (its server can't be reached here, and the real library needs a
 * Firebase project's settings): crash logs go to logcat.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
