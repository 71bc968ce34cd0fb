// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): makes trackers
// that keep and log their hits; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The configuration resource only names the tracker here.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
