package com.nordelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.nordelix.data.db.SWDbSQLiteOpenHelper;
import com.nordelix.utils.LocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.LocalServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh local server with the app's base URLs pointed at it, and clears
 * the app's process-wide state afterwards, as a new process would start without it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected LocalServer server;
    protected NordeLixApp app;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        server.applySettings();
        app = (NordeLixApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // Runs what is left on the main looper, such as ButterKnife's process-wide click re-enable.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        SWDbSQLiteOpenHelper helper = SWDbSQLiteOpenHelper.getInstanceOrNull();
        if (helper != null) {
            helper.close();
        }
        clearStatic(SWDbSQLiteOpenHelper.class, "sInstance");
        clearStatic(LocationHelper.class, "sCurrentLocation");
        AccessToken.setCurrentAccessToken(null);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper in 50 ms steps, giving the network and database threads real time,
     * until the condition holds; fails after 15 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /**
     * Lets background work and the main looper run on for the given real time.
     */
    protected static void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Starts the activity that the given one started last, as Android would.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
