/*
 * Sends screen views and categorized events to Google Analytics through one lazily created
 * tracker, and skips them when Api.isDevDomain reports the dev domain. The public sendAction and
 * sendError methods add a prefix to the name and pick a category, then pass it to the private
 * sendAction, which builds, sends and logs the event. sendAppEntryEvent also logs the entry point
 * to Firebase Analytics.
 */
package com.ixdaza.system;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdaza.R;
import com.ixdaza.api.Api;

public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    /** Event for tracking the entry point the user comes in through. */
    public static final String EVENT_APP_ENTRY_POINT = "tz_app_entry_point";

    /** Parameter for tracking the {@link #EVENT_APP_ENTRY_POINT entry point}. */
    public static final String PARAM_ENTRY_POINT = "tz_entry_point";

    /**
     * Shared by every send method and only assigned inside the synchronized getDefaultTracker, so
     * concurrent first calls still create a single tracker.
     */
    private static Tracker mTracker;

    /**
     * Gets the default {@link Tracker}, creating it on first use.
     * @return tracker
     */
    synchronized private static Tracker getDefaultTracker(Context context) {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /**
     * Send a screen name to GA
     * @param name screen name
     */
    public static void sendScreenName(Context context, String name) {
        if (!Api.isDevDomain(context)) {
            Tracker tracker = getDefaultTracker(context);
            // The screen name stays set on the shared tracker, so later hits sent through it carry
            // it until the next call replaces it.
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            L.i(TAG, "Screen name: " + name);
        }
    }

    private static void sendAction(@NonNull Context context, @NonNull String category,
                                   @NonNull String actionName, @Nullable String label) {
        if (!Api.isDevDomain(context)) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(actionName);
            // A null label is left unset rather than sent as an empty value.
            if (label != null) {
                eventBuilder.setLabel(label);
            }
            getDefaultTracker(context).send(eventBuilder.build());
            L.i(TAG, category + ": " + actionName);
        }
    }

    public static void sendAction(Context context, String actionName) {
        // For example, actionName "share" becomes category "Action", action "action:share" and no
        // label.
        sendAction(context, "Action", "action:" + actionName, null);
    }

    public static void sendError(Context context, String errorName, @Nullable String label) {
        sendAction(context, "Error", "error:" + errorName, label);
    }

    public static void sendAppEntryEvent(Context context, String entryPoint) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ENTRY_POINT, entryPoint);
        // The Firebase event is logged even on the dev domain; only the GA event below is skipped
        // there.
        FirebaseAnalytics.getInstance(context).logEvent(EVENT_APP_ENTRY_POINT, bundle);
        sendAction(context, "EntryPoint", "entry:" + entryPoint, null);
    }

}
