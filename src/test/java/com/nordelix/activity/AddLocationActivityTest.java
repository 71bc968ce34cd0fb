/*
 * Drives the add-a-venue flow end to end under Robolectric, against the local server that
 * AppTestBase starts. The first test goes from the main screen through the Facebook login offer,
 * the list of nearby places, the network choice and two password attempts, to the stored venue and
 * the success dialog. The others check that only the login result leads on, and that results
 * arriving after the user has left show nothing and do not crash. Wi-Fi scans, connection info and
 * state broadcasts are faked through the shadow WifiManager and system broadcasts. The helpers
 * below share that setup through the test's app field.
 */
package com.nordelix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.nordelix.AppTestBase;
import com.nordelix.R;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueContentValues;
import com.nordelix.data.model.db.VenueCursor;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.fragment.add.AddLocationFragment;
import com.nordelix.fragment.dialog.AddLocationSuccessDialogFragment;
import com.nordelix.utils.LocationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a venue with its Wi-Fi, from the main screen's top bar.
 */
public class AddLocationActivityTest extends AppTestBase {

    /**
     * The full path: login offer, place list, wrong then right password, the stored venue, and the
     * success dialog closing the screen.
     */
    @Test
    public void facebookUserAddsNearbyPlaceWithItsWifi() throws Exception {
        // Grants the location permissions up front, so no runtime permission prompt takes part in
        // the flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Two networks in range: an open one (capabilities only "[ESS]") and a WPA2 one on a
        // stronger signal. The flow later picks the WPA2 one.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
            ShadowScanResult.newInstance("Nachbar", "02:2b:00:00:00:01", "[ESS]", -70, 2412),
            ShadowScanResult.newInstance("Weinbar-Gast", "02:2b:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
        // A place stored already is not offered again.
        new VenueContentValues().putId(50).putName("Cafe Domblick").putFacebookPageId("300000000000001")
            .insert(app.getContentResolver());
        // setup() takes the activity through create, start, resume and making it visible, so its
        // location work can begin.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2082);
        fix.setLongitude(16.3738);
        fix.setTime(System.currentTimeMillis());
        // The fix reaches the app through the shadow LocationManager, as a provider update would.
        // The wait then lasts until LocationHelper holds a current location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> LocationHelper.getCurrentLocation() != null);

        // Without a Facebook login the app offers it first, then goes on to add.
        main.findViewById(R.id.map_bar_above).performClick();
        // The login offer is a dialog fragment found only by its tag, so the test waits until it
        // has been added.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_locaiton_fb_dialog") != null);
        DialogFragment offer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_locaiton_fb_dialog");
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, so the login screen's start is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The login is started for a result, so the intent and request are taken from the
        // result-starts, not from plain starts.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
        // Feeds the login screen's result code and data back to the main screen, as Android does
        // when that screen finishes.
        shadowOf(main).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // follow fails unless the main screen's latest start is the add screen, and then builds
        // that screen from the intent.
        AddLocationActivity add = follow(main, AddLocationActivity.class);

        // The row view is kept so the same view can be tapped right after the adapter is told its
        // data changed.
        View place = row(add, R.id.row_venue_name, "Weinbar Kurrent");
        // The places within 100 m under a header, but for the one stored already.
        assertEquals(1 + 5, ((RecyclerView) add.findViewById(R.id.list)).getAdapter().getItemCount());
        // A tap while the list is being updated picks nothing.
        ((RecyclerView) add.findViewById(R.id.list)).getAdapter().notifyDataSetChanged();
        // The tap comes while the change notice is still pending. The empty back stack checked
        // next shows that no further step was pushed.
        place.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, add.getSupportFragmentManager().getBackStackEntryCount());
        // Picks the venue and network afresh, and gives the password field of the credentials
        // step.
        EditText password = toPassword(add);
        password.setText("falsch");
        add.findViewById(R.id.add_credentials_connect).performClick();
        // CONNECTING followed by DISCONNECTED, with no network ever reported, is what the app has
        // to read as a rejected password.
        wifiState(NetworkInfo.State.CONNECTING, null);
        wifiState(NetworkInfo.State.DISCONNECTED, null);
        waitFor(() -> password.getError() != null);
        assertEquals(add.getString(R.string.add_credentials_error_wrong_password), password.getError().toString());

        password.setText("kurrent2016");
        add.findViewById(R.id.add_credentials_connect).performClick();
        wifiState(NetworkInfo.State.CONNECTING, null);
        // This time the reported connection info names the chosen network, so the join counts as
        // done.
        wifiState(NetworkInfo.State.CONNECTED, "Weinbar-Gast");
        waitFor(() -> successDialog(add) != null);

        // The venue is looked up by the chosen place's Facebook page id, so the check does not
        // depend on the row's name or id.
        VenueCursor stored = new VenueSelection().facebookPageId("300000000000006").query(app.getContentResolver());
        assertTrue(stored.moveToFirst());
        Venue venue = stored.getAll(app.getContentResolver(), false, 0).get(0);
        stored.close();
        assertEquals(9, venue.id);
        assertEquals("Weinbar Kurrent", venue.name);
        assertEquals("Weinbar-Gast", venue.getNetworkSsid());
        assertEquals("kurrent2016", venue.networkPass);
        AlertDialog success = (AlertDialog) successDialog(add).getDialog();
        // The success text is the string resource formatted with the venue name, read from the
        // dialog's standard message view.
        assertEquals(add.getString(R.string.add_location_success_body, "Weinbar Kurrent"),
            ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the success dialog closes the add screen.
        assertTrue(add.isFinishing());
    }

    @Test
    public void onlyTheFacebookLoginResultGoesOnToAddAlsoBeforeLocationIsConnected() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // The main screen is made anew under the login screen; its location client connects later.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().get();
        // The login result is passed straight to onActivityResult with the SDK's request code.
        main.onActivityResult(FacebookActivity.REQUEST_CODE, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        follow(main, AddLocationActivity.class);

        // A result for another request code, here 7 with RESULT_OK, must start nothing further.
        main.onActivityResult(7, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingWhileTheVenueIsStoredShowsNothingAfterwards() throws Exception {
        ActivityController<AddLocationActivity> controller = startAdd();
        AddLocationActivity add = controller.get();
        EditText password = toPassword(add);
        password.setText("kurrent2016");
        // With the local server stopped, storing the venue after the join fails.
        server.stop();
        add.findViewById(R.id.add_credentials_connect).performClick();
        wifiState(NetworkInfo.State.CONNECTING, null);
        wifiState(NetworkInfo.State.CONNECTED, "Weinbar-Gast");

        // The user leaves before the store, and its retry, have failed.
        controller.pause().stop().saveInstanceState(new Bundle());
        // The password field is enabled again once the attempt is over. By then any error dialog
        // would have been added, so its absence can be checked.
        waitFor(() -> password.isEnabled());
        assertNull(add.getSupportFragmentManager().findFragmentByTag("connectionError"));
    }

    @Test
    public void leavingBeforeThePlacesArriveLeavesThemUnused() throws Exception {
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads don't fail the test on their own, so the default handler
        // records them for the check below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ActivityController<AddLocationActivity> controller = startAdd();
            // The places fragment is kept before destroy, because the fragment manager can't be
            // asked for it afterwards.
            AddLocationFragment places = (AddLocationFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_view);
            controller.pause().stop().destroy();
            // Facebook's answer comes back after the user has left.
            places.onCompleted(new JSONArray().put(new JSONObject().put("id", "300000000000006")), null);
            // Gives the main looper and background threads 300 ms to act on the late answer, which
            // is where a crash would happen.
            settle(300);
            assertNull(crash[0]);
        } finally {
            // Restores the previous handler even when an assertion fails, so later tests keep
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * A Facebook user at the wine bar opens the add screen.
     */
    private ActivityController<AddLocationActivity> startAdd() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only the wine bar's WPA2 network is in range.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
            ShadowScanResult.newInstance("Weinbar-Gast", "02:2b:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // The login screen's result goes through a new CallbackManager, as the SDK would receive
        // it, instead of through the main screen.
        CallbackManager.Factory.create().onActivityResult(FacebookActivity.REQUEST_CODE,
            shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2082);
        fix.setLongitude(16.3738);
        // The fix is stored through LocationHelper directly, so no location provider or wait is
        // needed here.
        LocationHelper.updateLocation(app, fix);
        // The controller is returned, not the activity, so tests can drive pause, stop, save and
        // destroy themselves.
        return Robolectric.buildActivity(AddLocationActivity.class).setup();
    }

    /**
     * Picks the wine bar and its network, and gives the password field.
     */
    private static EditText toPassword(AddLocationActivity add) throws Exception {
        // The venue row comes first and the network row second; each tap moves the flow to the
        // next list.
        row(add, R.id.row_venue_name, "Weinbar Kurrent").performClick();
        row(add, R.id.ap_row_ssid, "Weinbar-Gast").performClick();
        // The credentials step appears only after the network tap, so the field is waited for.
        waitFor(() -> add.findViewById(R.id.add_credentials_password) != null);
        return (EditText) add.findViewById(R.id.add_credentials_password);
    }

    /**
     * The row of the current step's list that shows this text, once it is laid out.
     */
    private static View row(final AddLocationActivity activity, final int textId, final String text) throws Exception {
        // A one-element array, because the lambda can only capture effectively final variables.
        final View[] found = new View[1];
        waitFor(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
            // Only laid-out children are searched, so the row must be on screen. The first match
            // wins, and waitFor fails after its 15 s if none shows up.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = (TextView) list.getChildAt(i).findViewById(textId);
                if (label != null && text.equals(label.getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Android's report of the Wi-Fi state as Android 9 and later send it: no EXTRA_WIFI_INFO, the
     * network once connected is on WifiManager's connection info.
     */
    private void wifiState(NetworkInfo.State state, String ssid) {
        // valueOf(state.name()) maps each State to the DetailedState of the same name, such as
        // CONNECTING to CONNECTING.
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        // With a null ssid the connection info is left unchanged.
        if (ssid != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            // Connection info is set before the broadcast, so a receiver that reads it finds the
            // network.
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        app.sendBroadcast(intent);
        // Runs the receivers on the main looper before returning, so the caller sees their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddLocationSuccessDialogFragment successDialog(AddLocationActivity activity) {
        // The dialog is matched by type, not by tag. The first one found is returned, or null when
        // none is added yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AddLocationSuccessDialogFragment) {
                return (AddLocationSuccessDialogFragment) fragment;
            }
        }
        return null;
    }
}
