// Stand-in for Google Play services Analytics (com.google.android.gms:play-services-analytics):
// hands out Trackers that write hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * Context ignored; the real getInstance sets analytics up with it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker configuration xml; the stand-in keeps it only for the log. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
