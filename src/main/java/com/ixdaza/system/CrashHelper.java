/*
 * Starts Fabric with Crashlytics and forwards log text and throwables to it; L calls logReport
 * from its warning and error methods.
 */
package com.ixdaza.system;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashHelper {

    private static final String TAG = "CrashHelper";

    /**
     * Initialize the crash reporter
     */
    public static void initialize(Context context) {
        // A second call is reported as a warning and a GA error event, but Fabric.with still runs
        // again afterwards.
        if (Fabric.isInitialized()) {
            // Report to Logcat and also to reporter
            L.w(TAG, "Crashlytics already initialized", new Exception());
            AnalyticsHelper.sendError(context, "crashlytics_initialized_twice", null);
        }

        // Initialize Fabric and Crashlytics
        Fabric.with(context, new Crashlytics());
    }


    public static void logReport(String logInfo, Throwable throwable) {
        // The text is logged first, then the throwable is recorded as a non-fatal exception.
        Crashlytics.log(logInfo);
        Crashlytics.logException(throwable);
    }
}
