// Stand-in for Plot (com.plotprojects.retail.android.Plot), location-based notifications. It keeps
// the SDK's state (initialised, segmentation properties, enabled flag) in its own preferences, as
// the SDK keeps it across runs, and shows no notifications. It starts disabled.
package com.plotprojects.retail.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Plot {

    private static final String KEY_ENABLED = "enabled";
    private static final String PROPERTY_PREFIX = "property:";

    private static volatile SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("plot", Context.MODE_PRIVATE);
    }

    public static void setStringSegmentationProperty(String property, String value) {
        sPreferences.edit().putString(PROPERTY_PREFIX + property, value).apply();
    }

    /**
     * False before init.
     */
    public static boolean isEnabled() {
        return sPreferences != null && sPreferences.getBoolean(KEY_ENABLED, false);
    }

    public static void enable() {
        sPreferences.edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public static void disable() {
        sPreferences.edit().putBoolean(KEY_ENABLED, false).apply();
    }
}
