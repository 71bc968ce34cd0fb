/*
 * Checks WifiAp directly under Robolectric, without the app's test base. The network type is
 * derived from scan capabilities. getNetworkId finds or creates configurations in the shadow
 * WifiManager: it reuses an existing network unless creating is requested, fills in the SSID and
 * key for each security type, and returns -1 when adding fails.
 */
package com.nordelix.data.model;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.nordelix.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiApTest {

    @Test
    public void networkTypeComesFromCapabilitiesWpaFirst() {
        // WPA anywhere gives 2, even alongside WEP. WEP alone gives 1, and neither gives 0.
        assertEquals(2, type("[WPA2-PSK-CCMP][ESS]"));
        assertEquals(2, type("[WEP][WPA-PSK-TKIP]"));
        assertEquals(1, type("[WEP][ESS]"));
        assertEquals(0, type("[ESS]"));
    }

    @Test
    public void networkIdReusesTheConfiguredNetworkUnlessCreatingIsAllowed() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the assertion below shows that getNetworkId switches it on.
        wifi.setWifiEnabled(false);
        WifiAp wpa = new WifiAp("Cafe", C.Values.WIFI_TYPE_WPA, "secret");
        int id = wpa.getNetworkId(wifi, false);
        assertTrue(wifi.isWifiEnabled());
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(id);
        // The SSID and key are stored wrapped in double quotes.
        assertEquals("\"Cafe\"", config.SSID);
        assertEquals("\"secret\"", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        // With false, the existing configuration is found again. With true, a second one is added,
        // making two in total.
        assertEquals(id, wpa.getNetworkId(wifi, false));
        int created = wpa.getNetworkId(wifi, true);
        assertTrue(created >= 0);
        assertNotEquals(id, created);
        assertEquals(2, wifi.getConfiguredNetworks().size());

        // A WEP key goes in the first key slot, in quotes. An open network uses key management
        // NONE and has no pre-shared key.
        assertEquals("\"12345\"", shadowOf(wifi).getWifiConfiguration(new WifiAp("Alt", C.Values.WIFI_TYPE_WEP, "12345").getNetworkId(wifi, false)).wepKeys[0]);
        WifiConfiguration open = shadowOf(wifi).getWifiConfiguration(new WifiAp("Frei", C.Values.WIFI_TYPE_OPEN, null).getNetworkId(wifi, false));
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.preSharedKey);

        // When no network can be added only a configured one is found.
        shadowOf(wifi).setAddNetworkFailure();
        // Adding fails, so a new network returns -1 while the one configured earlier is still
        // found.
        assertEquals(-1, new WifiAp("Neu", C.Values.WIFI_TYPE_OPEN, null).getNetworkId(wifi, false));
        assertEquals(id, wpa.getNetworkId(wifi, false));
    }

    private static int type(String capabilities) {
        // networkType is derived in the ScanResult constructor from the capabilities string.
        return new WifiAp(ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:01", capabilities, -50, 2412)).networkType;
    }
}
