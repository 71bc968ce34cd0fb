/*
 * Checks the log upload that runs when the main screen opens on Wi-Fi. The test stores an email
 * user, two scan results and one connection attempt, then fakes a Wi-Fi connection. After starting
 * MainActivity, it reads the server's recorded uploads to confirm they carry the server-assigned
 * user id and that both local log tables end up empty.
 */
package com.nordelix.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nordelix.AppTestBase;
import com.nordelix.C;
import com.nordelix.data.model.User;
import com.nordelix.data.model.WifiAp;
import com.nordelix.data.model.db.LogConnectionEvent;
import com.nordelix.data.model.db.LogScanResult;
import com.nordelix.utils.LogHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connection and scan logs go out when the main screen opens on Wi-Fi.
 */
public class MainActivityLogsTest extends AppTestBase {

    @Test
    public void logsAreSentAfterTheUserInfoAndCleared() throws Exception {
        User user = new User();
        user.userType = User.TYPE_EMAIL;
        user.email = "guest@example.org";
        user.firstName = "Gast";
        user.save(app);
        // Two scan results and one connection attempt are stored. Both writes are waited on, so
        // the counts are known before the screen starts.
        LogHelper.saveScanResults(app, Arrays.asList(
            ShadowScanResult.newInstance("Bar-Schwedenplatz", "02:1a:11:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
            ShadowScanResult.newInstance("Pavillon Free", "02:1a:11:00:00:05", "[ESS]", -70, 2437)));
        LogHelper.logAttempt(app, app.getContentResolver(), new WifiAp("Bar-Schwedenplatz", C.Values.WIFI_TYPE_WPA, "cocktail2016"), true, 3);
        waitFor(() -> LogScanResult.getAll(app.getContentResolver()).size() == 2
            && LogConnectionEvent.getAll(app.getContentResolver()).size() == 1);
        // A WifiInfo with an SSID and network id 0 makes the app see itself as connected; Android
        // uses -1 for no network.
        WifiInfo onWifi = ShadowWifiInfo.newInstance();
        shadowOf(onWifi).setSSID("Bar-Schwedenplatz");
        shadowOf(onWifi).setNetworkId(0);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(onWifi);

        Robolectric.buildActivity(MainActivity.class).setup();
        // One stats entry matches the single connection event, and two nearby entries match the
        // two stored scan results.
        waitFor(() -> server.getStats().size() == 1 && server.getNearby().size() == 2);
        // The user info went first: the logs carry the id the server gave the user.
        String userId = User.retrieve(app).userId;
        // The server answered this user with id 1.
        assertEquals("1", userId);
        assertEquals(userId, server.getStats().get(0).get("user_id").getAsString());
        assertEquals("ordinary", server.getStats().get(0).get("subtype").getAsString());
        // The second scan entry also carries the id, not only the first.
        assertEquals(userId, server.getNearby().get(1).get("user_id").getAsString());
        // Both tables are emptied only after the upload, so the test polls until both are empty.
        waitFor(() -> LogScanResult.getAll(app.getContentResolver()).isEmpty()
            && LogConnectionEvent.getAll(app.getContentResolver()).isEmpty());
    }
}
