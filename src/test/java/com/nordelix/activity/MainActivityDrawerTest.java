/*
 * Drives the main screen's navigation drawer under Robolectric. The first case logs in through
 * Facebook, reads the drawer header, toggles the notification switch and logs out. The second case
 * shows an email user and resends the activation mail. The third case opens and closes the
 * tutorial from the drawer menu. The helpers start the activity and drain the main looper, so
 * posted UI work has run before each assertion reads views.
 */
package com.nordelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.nordelix.AppTestBase;
import com.nordelix.R;
import com.nordelix.data.api.FacebookApi;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.User;
import com.nordelix.fragment.intro.IntroFragment;
import com.nordelix.utils.NotificationsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityDrawerTest extends AppTestBase {

    /**
     * Runs every task queued on the main looper, so UI work posted by click handlers or lifecycle
     * callbacks is done before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Idling afterwards lets
     * work posted during those steps fill the drawer first.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * The view under the id must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The profile header is the drawer's first header view, at index 0.
     */
    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.drawer_menu)).getHeaderView(0);
    }

    @Test
    public void drawerShowsFacebookUserTogglesNotificationsAndLogsOut() throws Exception {
        // Runs the Facebook login screen and hands its result code and intent to a fresh
        // CallbackManager, as an app does when a login screen returns. The profile fetch then
        // stores the user, and the wait lasts until that user is stored as verified.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        CallbackManager.Factory.create().onActivityResult(FacebookActivity.REQUEST_CODE,
            shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        FacebookApi.getUserInfo(app);
        waitFor(() -> User.retrieve(app) != null && User.retrieve(app).status == User.STATUS_VERIFIED);

        MainActivity main = startMain();
        View header = header(main);
        // The comparison is exact, so the trailing space in the expected name must match what the
        // header shows.
        assertEquals("Anna Maria Tester ", text(header, R.id.menu_profile_name));
        assertEquals(app.getString(R.string.menu_label_logged_in_with) + " " + app.getString(R.string.general_label_facebook),
            text(header, R.id.menu_profile_status));
        final ImageView photo = (ImageView) header.findViewById(R.id.menu_profile_image);
        assertTrue(photo.getVisibility() == View.VISIBLE);
        // The local Graph host has no pictures, so the placeholder comes in.
        waitFor(() -> photo.getDrawable() != null);
        assertTrue(header.findViewById(R.id.menu_profile_verify_email).getVisibility() == View.GONE);
        // The version label is looked up on the whole drawer view, not on the header.
        assertEquals("v.2.0.1", text(main.findViewById(R.id.drawer_menu), R.id.menu_version));

        // The switch is the action view of the notifications menu item. It starts unchecked. Each
        // change must update NotificationsHelper and show the matching toast straight away,
        // because nothing idles between these steps.
        SwitchCompat notifications = (SwitchCompat) ((NavigationView) main.findViewById(R.id.drawer_menu)).getMenu()
            .findItem(R.id.nav_notifications).getActionView();
        assertFalse(notifications.isChecked());
        notifications.setChecked(true);
        assertTrue(NotificationsHelper.areNotificationsEnabled());
        assertEquals(app.getString(R.string.notification_label_enabled), ShadowToast.getTextOfLatestToast());
        notifications.setChecked(false);
        assertFalse(NotificationsHelper.areNotificationsEnabled());
        assertEquals(app.getString(R.string.notification_label_disabled), ShadowToast.getTextOfLatestToast());

        // After idling, logout must have cleared the stored user and the Facebook token, finished
        // the screen and started the intro.
        main.findViewById(R.id.menu_item_logout).performClick();
        idle();
        assertNull(User.retrieve(app));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(main.isFinishing());
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and set to false.
        assertFalse(intro.getBooleanExtra("first_launch", true));
    }

    @Test
    public void drawerShowsEmailUserAndResendsActivation() throws Exception {
        // The user is saved locally and then sent to the server. The wait ends once the server's
        // answer has been stored as STATUS_UNVERIFIED.
        User user = new User();
        user.userType = User.TYPE_EMAIL;
        user.firstName = "Eva";
        user.lastName = "Muster";
        user.email = "eva.muster@example.org";
        user.save(app);
        NetworkRequest.putUser(app, user);
        waitFor(() -> User.retrieve(app).status == User.STATUS_UNVERIFIED);

        MainActivity main = startMain();
        View header = header(main);
        assertEquals(app.getString(R.string.menu_label_logged_in_with) + " " + app.getString(R.string.general_label_email),
            text(header, R.id.menu_profile_status));
        // An email user has no profile photo, and the verify-email row is shown instead.
        assertTrue(header.findViewById(R.id.menu_profile_image).getVisibility() == View.GONE);
        assertTrue(header.findViewById(R.id.menu_profile_verify_email).getVisibility() == View.VISIBLE);

        // The resend runs through the network, so the test polls until the activation-sent toast
        // is the latest one.
        header.findViewById(R.id.menu_profile_verify_email_link).performClick();
        waitFor(() -> app.getString(R.string.howitworks_label_email_activation_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutOpensTutorialOverMainUntilBackOrHotspots() throws Exception {
        MainActivity main = startMain();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.drawer_menu);

        // performIdentifierAction runs the item's handler as if it had been tapped. For nav_about,
        // that handler puts an IntroFragment into fragment_container.
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof IntroFragment);
        // Allowing notifications here also turns on the drawer's switch; the online page follows
        // instead of the login page.
        main.findViewById(R.id.tutorial_allow_notifications).performClick();
        idle();
        assertTrue(((SwitchCompat) drawer.getMenu().findItem(R.id.nav_notifications).getActionView()).isChecked());
        // Page index 1 is the online page, and the login page's Facebook button must not be there.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.intro_pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.login_fb) == null);
        // Back first removes the tutorial fragment and leaves the main screen open.
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertFalse(main.isFinishing());

        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof IntroFragment);
        // Choosing hotspots while the tutorial is open also removes it and marks the hotspots item
        // as checked.
        drawer.getMenu().performIdentifierAction(R.id.nav_hotspots, 0);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(drawer.getMenu().findItem(R.id.nav_hotspots).isChecked());
    }
}
