package com.nordelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identifies this installation and kind of device to the servers.
 */
public class DeviceInfoHelper {

    private static final String PREF_INSTALL_ID = "install_id";
    private static final String DEVICE_TYPE = "android";

    /**
     * A random id made on first use and kept in the app preferences, so it stays the same until
     * the app's data is cleared.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences preferences = Preferences.getAppPreferences(context);
        String installId = preferences.getString(PREF_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_INSTALL_ID, installId).apply();
        }
        return installId;
    }

    public static String getDeviceType() {
        return DEVICE_TYPE;
    }
}
