// Stand-in for Google Play services Analytics' Tracker (com.google.android.gms:play-services-analytics):
// a hit is written to the log together with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Only logs; the real Tracker queues the hit for dispatch.
        Log.i(TAG, "tracker " + configResId + " screen " + screenName + " hit " + hit);
    }
}
