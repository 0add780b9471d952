/*
 * Wraps android.util.Log with level filtering and a location prefix. Each public v, d, i, w or e
 * overload checks the threshold from LogConfig and formats its arguments only if that check
 * passes. It then hands off to one private generate helper, which calls getLog to prepend the
 * caller's file, line and thread name. The caller is found by reading a fixed index into the
 * current stack trace, so the depth of this call chain matters. dAndCrashTracker also sends the
 * prefixed line to Firebase Crashlytics when LogConfig enables it.
 */
package com.fenvevo.android.logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvevo.android.logging.LogConfig.Level;

public final class Log {
    private Log() {
    }

    private static int getLineNumber() {
        // The index counts frames from the top of the trace, so it lands on the caller only while
        // every public method reaches getLog through exactly one helper; adding or removing a
        // layer shifts it to another frame. A trace shorter than the index yields 0.
        if (Thread.currentThread().getStackTrace().length <= LogConfig.getStackTraceElementIndex()) {
            return 0;
        }
        return Thread.currentThread().getStackTrace()[LogConfig.getStackTraceElementIndex()].getLineNumber();
    }

    private static String getFileName() {
        if (Thread.currentThread().getStackTrace().length <= LogConfig.getStackTraceElementIndex()) {
            // Placeholder returned when the trace is too short to reach the caller's frame.
            return "SourceFile";
        }
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[LogConfig.getStackTraceElementIndex()];
        String fileName = stackTraceElement.getFileName();
        if (fileName != null && !(fileName.contains("SourceFile") && LogConfig.isDeobfuscateMode())) {
            return fileName;
        }
        String className = stackTraceElement.getClassName();
        // Falls back to the simple class name: com.example.PaymentView gives PaymentView, and
        // com.example.Outer$Inner gives Outer$Inner.
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * The debug output and the Crashlytics copy are gated separately: with level ERROR and the
     * crash-tracker flag on, only Crashlytics gets the message. The Crashlytics path also reaches
     * getLog through one helper, so its prefix names the caller too.
     */
    public static void dAndCrashTracker(String msg) {
        if (LogConfig.getLogLevel() <= Level.DEBUG.getLevel()) {
            generateDebugLog("SumUp", msg);
        }
        if (LogConfig.mShouldLogToCrashTracker) {
            generateLogForCrashTracker(msg);
        }
    }

    private static void generateLogForCrashTracker(String msg) {
        FirebaseCrashlytics.getInstance().log(getLog(msg));
    }

    public static void v(String msg) {
        // With the default level of 0 every call passes, since each Level value is 2 or more.
        if (LogConfig.getLogLevel() <= Level.VERBOSE.getLevel()) {
            generateVerboseLog("SumUp", msg);
        }
    }

    /**
     * String.format runs only after the level check, so filtered calls cost no formatting, and a
     * format that does not match its arguments throws only when the level lets the call through.
     */
    public static void v(String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.VERBOSE.getLevel()) {
            generateVerboseLog("SumUp", String.format(msg, args));
        }
    }

    public static void v(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.VERBOSE.getLevel()) {
            generateVerboseLog(tag, msg);
        }
    }

    public static void v(String tag, String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.VERBOSE.getLevel()) {
            generateVerboseLog(tag, String.format(msg, args));
        }
    }

    private static void generateVerboseLog(String tag, String msg) {
        // The threshold is checked again here, so this helper never writes below the level
        // whichever method in the class calls it.
        if (LogConfig.getLogLevel() <= Level.VERBOSE.getLevel()) {
            android.util.Log.v(tag, getLog(msg));
        }
    }

    public static void d(String msg) {
        if (LogConfig.getLogLevel() <= Level.DEBUG.getLevel()) {
            generateDebugLog("SumUp", msg);
        }
    }

    public static void d(String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.DEBUG.getLevel()) {
            generateDebugLog("SumUp", String.format(msg, args));
        }
    }

    public static void d(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.DEBUG.getLevel()) {
            generateDebugLog(tag, msg);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.DEBUG.getLevel()) {
            generateDebugLog(tag, String.format(msg, args));
        }
    }

    private static void generateDebugLog(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.DEBUG.getLevel()) {
            android.util.Log.d(tag, getLog(msg));
        }
    }

    public static void i(String msg) {
        if (LogConfig.getLogLevel() <= Level.INFO.getLevel()) {
            generateInfoLog("SumUp", msg);
        }
    }

    public static void i(String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.INFO.getLevel()) {
            generateInfoLog("SumUp", String.format(msg, args));
        }
    }

    public static void i(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.INFO.getLevel()) {
            generateInfoLog(tag, msg);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.INFO.getLevel()) {
            generateInfoLog(tag, String.format(msg, args));
        }
    }

    private static void generateInfoLog(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.INFO.getLevel()) {
            android.util.Log.i(tag, getLog(msg));
        }
    }

    public static void w(String msg) {
        if (LogConfig.getLogLevel() <= Level.WARN.getLevel()) {
            generateWarnLog("SumUp", msg);
        }
    }

    public static void w(String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.WARN.getLevel()) {
            generateWarnLog("SumUp", String.format(msg, args));
        }
    }

    public static void w(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.WARN.getLevel()) {
            generateWarnLog(tag, msg);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.WARN.getLevel()) {
            generateWarnLog(tag, String.format(msg, args));
        }
    }

    private static void generateWarnLog(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.WARN.getLevel()) {
            android.util.Log.w(tag, getLog(msg));
        }
    }

    public static void e(String msg) {
        if (LogConfig.getLogLevel() <= Level.ERROR.getLevel()) {
            generateErrorLog("SumUp", msg);
        }
    }

    public static void e(String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.ERROR.getLevel()) {
            generateErrorLog("SumUp", String.format(msg, args));
        }
    }

    public static void e(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.ERROR.getLevel()) {
            generateErrorLog(tag, msg);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (LogConfig.getLogLevel() <= Level.ERROR.getLevel()) {
            generateErrorLog(tag, String.format(msg, args));
        }
    }

    private static void generateErrorLog(String tag, String msg) {
        if (LogConfig.getLogLevel() <= Level.ERROR.getLevel()) {
            android.util.Log.e(tag, getLog(msg));
        }
    }

    private static String getLog(String msg) {
        // Produces, for example, (PaymentView.java:42)@main | msg. The file name and the line
        // number each take their own stack trace, both at the same depth.
        return "(" + getFileName() + ":" + getLineNumber() + ")@" + Thread.currentThread().getName() + " | " + msg;
    }
}
