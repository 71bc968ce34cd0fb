package com.nordelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's three preference files: app settings and flags, stored data (user, access data) and
 * events that screens wait for.
 */
public class Preferences {

    private static final String APP_PREFERENCES = "nordelix_app";
    private static final String DATA_PREFERENCES = "nordelix_data";
    private static final String EVENT_PREFERENCES = "nordelix_events";

    private static Context sEventContext;
    private static SharedPreferences sEventPreferences;

    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDataPreferences(Context context) {
        return context.getSharedPreferences(DATA_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Always the same instance for the running application, so a change listener registered on it
     * hears every write made through it.
     */
    public static synchronized SharedPreferences getEventPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        if (sEventPreferences == null || sEventContext != appContext) {
            sEventContext = appContext;
            sEventPreferences = appContext.getSharedPreferences(EVENT_PREFERENCES, Context.MODE_PRIVATE);
        }
        return sEventPreferences;
    }
}
