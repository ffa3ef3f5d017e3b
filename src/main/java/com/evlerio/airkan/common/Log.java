/*
 * Filters log calls by a settable minimum priority before passing them on to android.util.Log.
 */
package com.evlerio.airkan.common;

/**
 * Log front end of the library. Messages go to android.util.Log; setLevel drops those below the
 * given android.util.Log priority (3 DEBUG, 4 INFO, ...).
 */
public class Log {
    /**
     * Defaults to VERBOSE, the lowest priority, so every message passes until setLevel raises it.
     */
    private static int sLevel = android.util.Log.VERBOSE;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void v(String tag, String msg) {
        // Each method prints only when the level is at or below its own priority; after
        // setLevel(android.util.Log.INFO), i, w and e print while v and d are dropped.
        if (sLevel <= android.util.Log.VERBOSE) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLevel <= android.util.Log.INFO) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLevel <= android.util.Log.WARN) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= android.util.Log.ERROR) {
            android.util.Log.e(tag, msg);
        }
    }
}
