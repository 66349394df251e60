// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): reports go to the log.
package com.crashlytics.android;

import android.util.Log;

/**
 * Sends both calls only to logcat, whereas Crashlytics keeps log text out of logcat and uploads it
 * and non-fatal exceptions with its reports.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
