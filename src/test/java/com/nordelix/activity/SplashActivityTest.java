/*
 * Checks where SplashActivity and its link-handling subclass ConnectActivity send the app. The
 * inputs are a launcher intent or a web link, first-launch state, a stored user and the device's
 * partner-network session as reported by the server. route runs an activity until it finishes and
 * returns the intent it started. The last case holds the server's lock so the start-up access-data
 * check stays open while the splash is observed.
 */
package com.nordelix.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.nordelix.AppTestBase;
import com.nordelix.C;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.User;
import com.nordelix.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    /**
     * The same intent the home screen sends for a launcher icon.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * A VIEW intent on the app's web host. The first test checks that the package manager resolves
     * it to ConnectActivity.
     */
    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://nordelix.example/?" + query));
    }

    /**
     * Marks the first launch as done and saves a verified email user. commit() writes
     * synchronously, so the splash reads both at once.
     */
    private void logIn() {
        Preferences.getAppPreferences(app).edit().putBoolean("arg_first_launch", false).commit();
        User user = new User();
        user.userType = User.TYPE_EMAIL;
        user.email = "eva@example.org";
        user.status = User.STATUS_VERIFIED;
        user.save(app);
    }

    /**
     * Runs the splash (or the link's ConnectActivity) until it finishes and answers what it started.
     */
    private static Intent route(Class<? extends SplashActivity> type, Intent intent) throws Exception {
        // The splash may wait on network answers, so the test polls until it finishes.
        // getNextStartedActivity then returns the routed intent.
        final SplashActivity splash = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Only the started component's class name is compared.
     */
    private static void assertStarted(Class<?> expected, Intent next) {
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    @Test
    public void linkOpensLocationWithAutoConnect() throws Exception {
        logIn();
        // Device location 0 means no offline partner session overrides the link. The last part of
        // the next test uses 101 to get one.
        server.setDeviceLocation(0);
        Intent link = link("location_id=102");
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(ConnectActivity.class.getName(), handler.activityInfo.name);

        Intent next = route(ConnectActivity.class, link);
        assertStarted(LocationActivity.class, next);
        // The link's location id, 102, reaches LocationActivity as a long, together with the
        // auto-connect flag.
        assertEquals(102, next.getLongExtra("arg_nordelix_id", 0));
        assertTrue(next.getBooleanExtra("arg_auto_connect", false));
    }

    @Test
    public void splashRoutesByLaunchAccountAndSession() throws Exception {
        server.setDeviceLocation(0);
        // On a first launch with no user, the intro opens with first_launch set to true.
        Intent next = route(SplashActivity.class, launcher());
        assertStarted(IntroActivity.class, next);
        assertTrue(next.getBooleanExtra("first_launch", false));

        // With the first launch done but no user, the intro opens again, now with first_launch
        // false.
        Preferences.getAppPreferences(app).edit().putBoolean("arg_first_launch", false).commit();
        next = route(SplashActivity.class, launcher());
        assertStarted(IntroActivity.class, next);
        assertFalse(next.getBooleanExtra("first_launch", true));

        logIn();
        assertStarted(MainActivity.class, route(SplashActivity.class, launcher()));
        // A location id that is not a number falls back to the main screen.
        assertStarted(MainActivity.class, route(ConnectActivity.class, link("location_id=abc")));

        // An offline partner session goes before the link's location.
        server.setDeviceLocation(101);
        // The access data fetched here shows partner network 101 offline. Although the link names
        // 102, the splash opens 101.
        NetworkRequest.getAccessData(app, null);
        waitFor(() -> AccessData.retrieve(app) != null);
        next = route(ConnectActivity.class, link("location_id=102"));
        assertStarted(LocationActivity.class, next);
        assertEquals(101, next.getLongExtra("arg_nordelix_id", 0));
    }

    @Test
    public void splashWaitsForAccessDataCheck() throws Exception {
        logIn();
        SplashActivity splash;
        // The server handles requests under its own lock, so while the test holds it the app start's
        // check stays open.
        synchronized (server) {
            // Inside the lock, the splash starts and the clock moves 5 seconds ahead. The check
            // flag is still set and the splash has not finished.
            splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(Preferences.getEventPreferences(app).getBoolean(C.Event.ACCESS_DATA_CHECK_REQUIRED, false));
            assertFalse(splash.isFinishing());
        }
        // Once the lock is released, the check completes, clears the flag and lets the splash
        // finish.
        waitFor(() -> splash.isFinishing());
        assertFalse(Preferences.getEventPreferences(app).getBoolean(C.Event.ACCESS_DATA_CHECK_REQUIRED, true));
        // The check found the device on partner network 101 with its session offline.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertStarted(LocationActivity.class, next);
        assertEquals(101, next.getLongExtra("arg_nordelix_id", 0));
    }
}
