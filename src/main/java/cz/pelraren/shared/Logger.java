package cz.pelraren.shared;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cz.pelraren.pexeso.core.App;

/**
 * Logging of the shared (calculator) code to logcat and, line by line, to files/logs/app.logcat,
 * which the service menu zips and sends.
 */
public final class Logger {

    public static final String TAG = "PEXESO";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
        toFile("D", TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
        toFile("D", tag == null ? TAG : tag, message);
    }

    public static void logW(String message) {
        Log.w(TAG, String.valueOf(message));
        toFile("W", TAG, message);
    }

    /** Appends one line to files/logs/app.logcat (App's logging writes there too). */
    public static synchronized void toFile(String level, String tag, Object message) {
        try {
            File logs = new File(App.getContext().getFilesDir(), "logs");
            logs.mkdirs();
            try (Writer out = new FileWriter(new File(logs, "app.logcat"), true)) {
                out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date())
                        + " " + level + "/" + tag + ": " + message + "\n");
            }
        } catch (Exception e) {
            Log.w(TAG, "Log line not written to files/logs", e);
        }
    }
}
