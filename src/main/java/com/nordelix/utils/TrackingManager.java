/*
 * Sends analytics hits to each tracker in the list the application class returns for the context.
 * A screen view first sets the screen name on the tracker, where it stays set, and then sends the
 * hit. An event hit carries category, action and label. Each method builds its hit map once and
 * sends that same map to every tracker in turn.
 */
package com.nordelix.utils;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nordelix.NordeLixApp;

import java.util.Map;

/**
 * Sends screen views and events to every tracker of the app.
 */
public class TrackingManager {

    public static void sendView(Context context, String screenName) {
        Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
        for (Tracker tracker : NordeLixApp.getTrackers(context)) {
            tracker.setScreenName(screenName);
            tracker.send(hit);
        }
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        Map<String, String> hit = new HitBuilders.EventBuilder(category, action).setLabel(label).build();
        for (Tracker tracker : NordeLixApp.getTrackers(context)) {
            tracker.send(hit);
        }
    }
}
