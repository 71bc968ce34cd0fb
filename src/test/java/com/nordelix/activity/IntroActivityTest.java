/*
 * Runs the first-launch tutorial with the local server set by setDeviceLocation(0). The test steps
 * between the notifications page and the login page and checks the pager position, the button
 * texts, the notification setting, the toast and the first-launch preference. Pressing back must
 * then finish the screen without starting another. Each idle() runs the clicks' posted work before
 * the next check.
 */
package com.nordelix.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.nordelix.AppTestBase;
import com.nordelix.R;
import com.nordelix.utils.NotificationsHelper;
import com.nordelix.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroActivityTest extends AppTestBase {

    @Test
    public void tutorialOffersNotificationsThenLogin() throws Exception {
        server.setDeviceLocation(0);
        // The first_launch extra is what makes the tutorial start on the notifications page.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
            new Intent(app, IntroActivity.class).putExtra("first_launch", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_pager);
        TextView later = (TextView) intro.findViewById(R.id.tutorial_next);
        assertEquals(0, pager.getCurrentItem());
        // While allowing notifications is still offered, the next button reads as the "later"
        // choice.
        assertEquals(app.getString(R.string.tutorial_2_button_notification_later), later.getText().toString());
        assertTrue(intro.findViewById(R.id.tutorial_allow_notifications).isShown());

        // "Later" moves on to the login page without enabling notifications.
        later.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(NotificationsHelper.areNotificationsEnabled());
        // Showing the login page ends the first launch.
        assertFalse(Preferences.getAppPreferences(app).getBoolean("arg_first_launch", true));

        // Jumps back without animation, so the page change is done once the looper is idle.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.tutorial_allow_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Allowing enables notifications, confirms with a toast, and moves on to the login page as
        // "later" does.
        assertTrue(NotificationsHelper.areNotificationsEnabled());
        assertEquals(app.getString(R.string.notification_label_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());

        // Back at the notifications page, allowing is no longer offered.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(intro.findViewById(R.id.tutorial_allow_notifications).isShown());
        // With notifications on, the same button shows the plain "next" text.
        assertEquals(app.getString(R.string.tutorial_1_button_next), later.getText().toString());

        // Logged out and on no partner network, leaving the tutorial opens nothing.
        intro.onBackPressed();
        // Back finishes the tutorial, and no next screen is started.
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
