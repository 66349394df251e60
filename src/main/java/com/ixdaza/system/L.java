/*
 * Wraps android.util.Log and prefixes every tag with "TZ#" so the app's logs can be filtered
 * together. Only e and the two w methods also forward to CrashHelper.logReport, so warnings and
 * errors reach Crashlytics, while d, i, v and wtf stay in Logcat.
 */
package com.ixdaza.system;

import android.util.Log;

public class L {
    private static final String TAG_PREFIX = "TZ#";

    public static void d(String tag, String msg) {
        Log.d(TAG_PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(TAG_PREFIX + tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // The report text uses the unprefixed tag: tag "Utils" and msg "x" give "Error: Utils: x".
        String log = tag + ": " + msg;
        Log.e(TAG_PREFIX + tag, msg, tr);
        CrashHelper.logReport("Error: " + log, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(TAG_PREFIX + tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        Log.v(TAG_PREFIX + tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        Log.v(TAG_PREFIX + tag, msg, tr);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(TAG_PREFIX + tag, tr);
        // Without a message, the report text is only the level and the tag.
        CrashHelper.logReport("Warning: " + tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        String log = tag + ": " + msg;
        Log.w(TAG_PREFIX + tag, msg, tr);
        CrashHelper.logReport("Warning: " + log, tr);
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(TAG_PREFIX + tag, msg);
    }

    public static void wtf(String tag, Throwable tr) {
        Log.wtf(TAG_PREFIX + tag, tr);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        Log.wtf(TAG_PREFIX + tag, msg, tr);
    }

    public static boolean isLoggable(String tag, int level) {
        // Checks the prefixed tag, because that is the tag the other methods log under.
        return Log.isLoggable(TAG_PREFIX + tag, level);
    }

}
