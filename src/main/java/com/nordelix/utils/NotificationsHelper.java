package com.nordelix.utils;

import com.plotprojects.retail.android.Plot;

/**
 * Location based notifications are delivered by Plot; its enabled state is the setting.
 */
public class NotificationsHelper {

    public static boolean areNotificationsEnabled() {
        return Plot.isEnabled();
    }

    public static void toggleNotifications(boolean enabled) {
        if (enabled) {
            Plot.enable();
        } else {
            Plot.disable();
        }
    }
}
