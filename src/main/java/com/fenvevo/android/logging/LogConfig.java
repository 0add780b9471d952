package com.fenvevo.android.logging;

public final class LogConfig {
    public static final String LOG_TAG = "SumUp";
    static boolean mShouldLogToCrashTracker;
    static boolean mIsDeobfuscateMode;
    private static StackTraceElementIndex sStackTraceElementIndex = StackTraceElementIndex.ON_DEVICE;
    /**
     * Defaults to 0, below VERBOSE's 2, so every message passes until a level is set.
     */
    private static int sLogLevel;

    public enum Level {
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6),
        /**
         * The numbers match the android.util.Log priority constants. Setting ASSERT silences every
         * Log method, because none of them logs above ERROR's 6.
         */
        ASSERT(7);
        
        private int mLevel;

        Level(int level) {
            this.mLevel = level;
        }

        public int getLevel() {
            return this.mLevel;
        }
    }

    public enum StackTraceElementIndex {
        ON_DEVICE(6),
        ON_JVM(1);
        
        private int mIndex;

        StackTraceElementIndex(int index) {
            this.mIndex = index;
        }

        public int getIndex() {
            return this.mIndex;
        }
    }

    private LogConfig() {
    }

    public static boolean shouldLogToCrashTracker() {
        return mShouldLogToCrashTracker;
    }

    public static void setShouldLogToCrashTracker(boolean shouldLogToCrashTracker) {
        mShouldLogToCrashTracker = shouldLogToCrashTracker;
    }

    public static boolean isDeobfuscateMode() {
        return mIsDeobfuscateMode;
    }

    public static void setDeobfuscateMode(boolean isDeobfuscateMode) {
        mIsDeobfuscateMode = isDeobfuscateMode;
    }

    public static void setStackTraceElementIndex(StackTraceElementIndex stackTraceElementIndex) {
        sStackTraceElementIndex = stackTraceElementIndex;
    }

    public static int getStackTraceElementIndex() {
        return sStackTraceElementIndex.getIndex();
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void setLogLevel(Level level) {
        sLogLevel = level.getLevel();
    }

    public static void setLogLevel(String level) {
        // The name must match a constant exactly: WARN works, but warn throws
        // IllegalArgumentException and null throws NullPointerException.
        sLogLevel = Level.valueOf(level).getLevel();
    }
}
