/*
 * Opens a venue screen by id, once the venues near a fixed point have been fetched from the local
 * server, and taps connect. Android's report of the join is then faked with a network state
 * broadcast. The tests check the configured network, the scan and connection logs, the portal
 * session on the server and in AccessData, and which dialog ends the attempt. setUpWifi gives
 * every test a shadow connection info with a known MAC. The tests later change that same object's
 * SSID, address and MAC. FailingWifiManager lets one test make adding or enabling a network fail
 * through static flags.
 */
package com.nordelix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.nordelix.AppTestBase;
import com.nordelix.R;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.api.callback.AccessDataCallback;
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.User;
import com.nordelix.data.model.db.LogConnectionEvent;
import com.nordelix.data.model.db.LogScanResult;
import com.nordelix.fragment.dialog.ConnectedDialogFragment;
import com.nordelix.fragment.dialog.ConnectionFailedDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joining a venue's Wi-Fi from its screen: an ordinary network and a partner network with the
 * portal login, and the dialogs that end each attempt.
 */
public class LocationActivityConnectTest extends AppTestBase {

    /**
     * The device MAC in the connection info. The partner test expects the server to have recorded
     * it.
     */
    private static final String MAC = "0a:1b:2c:3d:4e:5f";

    private WifiManager mWifi;
    /**
     * Kept as a field so the tests can set SSID, address or MAC on this object after setUp.
     */
    private WifiInfo mWifiInfo;

    @Before
    public void setUpWifi() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mWifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(mWifiInfo).setMacAddress(MAC);
        shadowOf(mWifi).setConnectionInfo(mWifiInfo);
    }

    @Test
    public void connectsToOrdinaryVenue() throws Exception {
        // Two networks in range, so two scan results get logged for the attempt.
        scan("Pavillon Free", "Bar-Schwedenplatz");
        LocationActivity activity = open(3);

        activity.findViewById(R.id.location_detail_connect).performClick();
        waitFor(() -> mWifi.getConfiguredNetworks().size() == 1);
        WifiConfiguration network = mWifi.getConfiguredNetworks().get(0);
        // WifiConfiguration holds ASCII SSIDs and keys inside double quotes.
        assertEquals("\"Bar-Schwedenplatz\"", network.SSID);
        assertEquals("\"cocktail2016\"", network.preSharedKey);
        assertTrue(shadowOf(mWifi).isNetworkEnabled(network.networkId));
        // Logging runs off the main thread, so the test waits for one log row per scan entry plus
        // one connection event.
        waitFor(() -> LogScanResult.getAll(app.getContentResolver()).size() == 2
            && LogConnectionEvent.getAll(app.getContentResolver()).size() == 1);
        assertEquals("ordinary", LogConnectionEvent.getAll(app.getContentResolver()).get(0).subtype);

        joined("Bar-Schwedenplatz");
        assertConnected(activity);
    }

    @Test
    @Config(shadows = FailingWifiManager.class)
    public void failedAttemptsShowWhyAndRetryTriesAgain() throws Exception {
        // The venue's network is not in range, so the dialog says there is no connection and
        // offers no retry.
        scan("Pavillon Free");
        LocationActivity activity = open(3);
        activity.findViewById(R.id.location_detail_connect).performClick();
        View notAvailable = errorDialog(activity).getView();
        assertEquals(activity.getString(R.string.no_internet_body_no_connection),
            ((TextView) notAvailable.findViewById(R.id.connection_fail_text)).getText().toString());
        assertEquals(View.GONE, notAvailable.findViewById(R.id.connection_error_retry).getVisibility());
        notAvailable.findViewById(R.id.connection_error_dismiss).performClick();

        // A network that can't be configured is not enabled.
        scan("Bar-Schwedenplatz");
        // The flags are static because Robolectric creates the shadow instance itself, and the
        // test can only reach it this way.
        FailingWifiManager.sFailAdd = true;
        activity.findViewById(R.id.location_detail_connect).performClick();
        // A failed add logs the attempt but enables nothing and shows no connected dialog.
        waitFor(() -> LogConnectionEvent.getAll(app.getContentResolver()).size() == 1);
        assertNull(shadowOf(mWifi).getLastEnabledNetwork());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        FailingWifiManager.sFailAdd = false;
        FailingWifiManager.sFailEnable = true;
        activity.findViewById(R.id.location_detail_connect).performClick();
        // An enable that fails brings up the error dialog, this time with retry.
        View failed = errorDialog(activity).getView();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.connection_error_retry).getVisibility());
        // The attempt and the unreachable venue are logged.
        waitFor(() -> LogConnectionEvent.getAll(app.getContentResolver()).size() == 3);

        FailingWifiManager.sFailEnable = false;
        failed.findViewById(R.id.connection_error_retry).performClick();
        // Retry runs the whole attempt again, and with enabling allowed it now reaches the
        // network.
        waitFor(() -> shadowOf(mWifi).getLastEnabledNetwork() != null);
        joined("Bar-Schwedenplatz");
        assertConnected(activity);
    }

    @Test
    public void connectsToPartnerVenueAndLogsOut() throws Exception {
        storeEmailUser();
        scan("Graben-Gaeste");
        LocationActivity activity = open(1);

        activity.findViewById(R.id.location_detail_connect).performClick();
        waitFor(() -> shadowOf(mWifi).getLastEnabledNetwork() != null);
        joined("Graben-Gaeste");
        // Both the server's session and the stored AccessData must report online. AccessData is
        // re-read each time, because it is null until stored.
        waitFor(() -> server.isSessionOnline() && AccessData.retrieve(app) != null && AccessData.retrieve(app).session.online);
        // The router learnt the device's MAC from prepare-login.
        assertEquals(MAC, AccessData.retrieve(app).user.macAddress);
        assertConnected(activity);

        NetworkRequest.logOut(app);
        // Logging out has to take the session offline on the server and in the stored AccessData.
        waitFor(() -> !server.isSessionOnline() && !AccessData.retrieve(app).session.online);
    }

    @Test
    public void partnerVenueIsPreparedAlsoWhenWifiReportsNoMac() throws Exception {
        // With no MAC reported, the partner preparation must still run, seen as a partner-type
        // connection event.
        shadowOf(mWifiInfo).setMacAddress(null);
        storeEmailUser();
        scan("Graben-Gaeste");
        LocationActivity activity = open(1);

        activity.findViewById(R.id.location_detail_connect).performClick();
        waitFor(() -> LogConnectionEvent.getAll(app.getContentResolver()).size() == 1);
        assertEquals("nordelix", LogConnectionEvent.getAll(app.getContentResolver()).get(0).subtype);
    }

    @Test
    public void partnerLoginWithWrongChallengeOrOfflineAnswerShowsError() throws Exception {
        User user = storeEmailUser();
        LocationActivity activity = open(1);
        // A null callback only stores the access data; the test waits for it to be stored.
        NetworkRequest.getAccessData(app, null);
        waitFor(() -> AccessData.retrieve(app) != null);

        AccessData stale = AccessData.retrieve(app);
        // Prefixing the challenge makes it differ from the server's, so the login must fail
        // without bringing the session online.
        stale.session.challenge = "not-" + stale.session.challenge;
        NetworkRequest.hotspotLogin(app, user, "", stale);
        errorDialog(activity).dismiss();
        assertFalse(server.isSessionOnline());

        // After the login the app asks whether the session is online; an offline answer fails.
        NetworkRequest.getAccessData(app, new AccessDataCallback(app, true));
        errorDialog(activity);
    }

    /**
     * Opens the venue as the map or list does, once the venues around the device are stored.
     */
    private LocationActivity open(long id) throws Exception {
        // Fetches and stores the venues around the fixed point that the venue screen will read by
        // id.
        NetworkRequest.getLocations(app, 48.2082, 16.3738);
        // startWithId needs an activity to start from, so a bare one is built.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LocationActivity.startWithId(from, id);
        LocationActivity activity = follow(from, LocationActivity.class);
        final View connect = activity.findViewById(R.id.location_detail_connect);
        // Connect is enabled only once the venue has loaded, so tests may tap it right away.
        waitFor(() -> connect.isEnabled());
        return activity;
    }

    private User storeEmailUser() {
        // A verified email user, saved so that the partner login has a user to send.
        User user = new User();
        user.userType = User.TYPE_EMAIL;
        user.userId = "7";
        user.status = User.STATUS_VERIFIED;
        user.email = "guest@example.org";
        user.firstName = "Gast";
        user.save(app);
        return user;
    }

    private void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        // BSSIDs differ by the index's last digit, so entries 0 to 9 get distinct, well-formed
        // addresses.
        for (int i = 0; i < ssids.length; i++) {
            results.add(ShadowScanResult.newInstance(ssids[i], "02:1a:11:00:00:0" + i, "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        }
        shadowOf(mWifi).setScanResults(results);
    }

    /**
     * The device is on this network now, as Android tells it.
     */
    private void joined(String ssid) throws Exception {
        // SSID and an address are set on the shared connection info before the broadcast, so the
        // app finds the network when it reads it.
        shadowOf(mWifiInfo).setSSID(ssid);
        shadowOf(mWifiInfo).setInetAddress(InetAddress.getByName("10.0.0.2"));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiConnected()));
    }

    private static NetworkInfo wifiConnected() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
            true, NetworkInfo.State.CONNECTED);
    }

    private static void assertConnected(final LocationActivity activity) throws Exception {
        // Done only when the dialog tagged "dialog" is the connected one and its completion
        // animation is visible.
        waitFor(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            return dialog instanceof ConnectedDialogFragment && dialog.getView() != null
                && dialog.getView().findViewById(R.id.complete_animation).getVisibility() == View.VISIBLE;
        });
        // The connected dialog alone is not enough; no error dialog may be showing with it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("connectionError"));
    }

    private static ConnectionFailedDialogFragment errorDialog(final LocationActivity activity) throws Exception {
        // Waits up to waitFor's 15 s for the error dialog to be added under its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("connectionError") != null);
        return (ConnectionFailedDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("connectionError");
    }

    /**
     * Robolectric's Wi-Fi, with adding a network and enabling one failing while asked to.
     */
    @Implements(WifiManager.class)
    public static class FailingWifiManager extends ShadowWifiManager {

        static boolean sFailAdd;
        static boolean sFailEnable;

        @Implementation
        @Override
        protected int addNetwork(WifiConfiguration config) {
            // -1 is WifiManager's failure value for addNetwork.
            return sFailAdd ? -1 : super.addNetwork(config);
        }

        @Implementation
        @Override
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // When failing, super is not called, so no network is recorded as last enabled.
            return !sFailEnable && super.enableNetwork(netId, attemptConnect);
        }
    }
}
