package cz.pelraren.shared;

import android.util.Log;

/**
 * Logging of the shared (calculator) code to logcat.
 */
public final class Logger {

    public static final String TAG = "PEXESO";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void logW(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
