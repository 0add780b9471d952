package cz.pelraren.pexeso.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.shared.Logger;

/**
 * The application: holds the application context for the many static helpers that need one, and
 * offers the shared helpers for resources, device detection, the hardware id and logging.
 */
public class App extends Application {

    public static final String TAG = "PEXESO";

    /** Log file (in the external storage root) that {@link #logToFile(String)} appends to. */
    public static final String LOG_FILE = "mcc_log.txt";
    /** Log file of the GP tom terminal flow, see {@link #logToFileTom(String)}. */
    public static final String LOG_FILE_TOM = "mcc_log_tom.txt";
    /** The airport export that the end of shift uploads over FTP and then deletes. */
    public static final String AIRPORT_EXPORT_FILE = "export_airport.csv";

    private static Context context;

    /**
     * Errors are also handed to the crash reporter until {@link #disableMint()} turns that off (the
     * card terminal flow turns it off before it takes over the device).
     */
    private static volatile boolean crashReporting = true;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUp.getInstance(this).init();
    }

    public static Context getContext() {
        return context;
    }

    public static String getStr(int resId) {
        return context.getString(resId);
    }

    public static int getColors(int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static int getBlackColor() {
        return getColors(R.color.black);
    }

    public static int getWhiteColor() {
        return getColors(R.color.white);
    }

    // ---------------------------------------------------------------- device

    private static boolean isSunmi() {
        return "SUNMI".equalsIgnoreCase(Build.BRAND);
    }

    /** SUNMI V1, the handheld with a built-in printer. */
    public static boolean isV1() {
        return isSunmi() && Build.MODEL != null && Build.MODEL.contains("V1");
    }

    /** SUNMI T1, the desktop terminal with a built-in printer. */
    public static boolean isT1() {
        return isSunmi() && Build.MODEL != null && Build.MODEL.contains("T1");
    }

    /** A SUNMI handheld (V or P series). */
    public static boolean isHandheld() {
        if (!isSunmi() || Build.MODEL == null) {
            return false;
        }
        String model = Build.MODEL.toUpperCase(Locale.ROOT);
        return model.contains("V1") || model.contains("V2") || model.contains("P1") || model.contains("P2");
    }

    /** Hardware whose built-in printer or display the app supports. */
    public static boolean isCompatibleHW() {
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        return isHandheld() || isT1()
                || (brand.equals("poynt") && model.contains("Poynt"))
                || brand.contains("Aclas") || model.contains("Aclas");
    }

    /** The app runs as one of the shop types (shop or personal), which sell from the orders screen. */
    public static boolean isSomeShop() {
        AppType type = PrefUtils.getAppType();
        return type == AppType.SHOP || type == AppType.PERSONAL;
    }

    /**
     * Hardware id of this device: the id stored in the preferences (kept across backup restores),
     * created from the Android id on first use.
     */
    public static String getHWID() {
        return PrefUtils.getFakeHwid();
    }

    /** The Android id of the device, upper case; empty when it is not available. */
    public static String getAndroidId() {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return id == null ? "" : id.toUpperCase(Locale.ROOT);
    }

    /** Stops handing errors to the crash reporter. */
    public static void disableMint() {
        crashReporting = false;
    }

    // ---------------------------------------------------------------- logging

    public static void log(String message) {
        Logger.log(TAG, message);
    }

    public static void log(String tag, String message) {
        Logger.log(tag, message);
    }

    public static void log(Throwable throwable) {
        Logger.log(TAG, Log.getStackTraceString(throwable));
    }

    public static void log(Object value) {
        Logger.log(TAG, String.valueOf(value));
    }

    public static void logW(String tag, String message) {
        Log.w(tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void logE(String message) {
        Log.e(TAG, String.valueOf(message));
        report(message);
    }

    public static void logE(String tag, String message) {
        Log.e(tag == null ? TAG : tag, String.valueOf(message));
        report(tag + ": " + message);
    }

    public static void logE(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
        report(Log.getStackTraceString(throwable));
    }

    public static void logE(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
        report(message + "\n" + Log.getStackTraceString(throwable));
    }

    private static void report(String text) {
        Logger.toFile("E", TAG, text);
        if (crashReporting) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(text));
        }
    }

    /** Appends a time-stamped line to {@link #LOG_FILE}. */
    public static void logToFile(String text) {
        appendLine(LOG_FILE, new Date().toString() + ": " + text);
    }

    /** Appends a time-stamped line to {@link #LOG_FILE_TOM}. */
    public static void logToFileTom(String text) {
        appendLine(LOG_FILE_TOM, new Date().toString() + ": " + text);
    }

    /** Appends one record (a ready CSV line) to {@link #AIRPORT_EXPORT_FILE}. */
    public static void logToFileAirport(String line) {
        appendLine(AIRPORT_EXPORT_FILE, line);
    }

    private static synchronized void appendLine(String fileName, String line) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            if (file.exists() || file.createNewFile()) {
                FileWriter writer = new FileWriter(file, true);
                try {
                    writer.append(String.valueOf(line)).append("\n");
                } finally {
                    writer.close();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file + ": " + e);
        }
    }
}
