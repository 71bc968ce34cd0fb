package com.nordelix.data.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

import com.nordelix.C;
import com.nordelix.utils.Utils;

import java.util.List;

/**
 * A wifi access point, built from a scan result or from known credentials.
 * Network type: 0 = open, 1 = WEP, 2 = WPA.
 */
public class WifiAp {

    public int strength;
    public String ssid;
    public String pass;
    public int networkType;
    public boolean connected;

    public WifiAp(ScanResult sr) {
        ssid = sr.SSID;
        strength = sr.level;
        networkType = extractNetworkType(sr.capabilities);

    }

    public WifiAp(final String ssid, final int networkType, final String pass) {
        this.ssid = ssid;
        this.networkType = networkType;
        this.pass = pass;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WifiAp) {
            // Equality compares the SSID only, and it throws a NullPointerException when this SSID
            // is null.
            return ssid.equals(((WifiAp) o).ssid);
        }
        return false;
    }

    private int extractNetworkType(String capabilities) {

        // WPA is checked first, so capabilities such as "[WPA2-PSK-CCMP][ESS]" give WPA even if WEP
        // also appears.
        return capabilities.contains("WPA") ? C.Values.WIFI_TYPE_WPA : capabilities.contains("WEP") ? C.Values.WIFI_TYPE_WEP : C.Values.WIFI_TYPE_OPEN;

    }

    public boolean ssidEquals(String ssid) {
        return Utils.ssidEquals(this.ssid, ssid);
    }

    /**
     * Enables wifi and returns the network id for this access point, adding a new configuration
     * when no usable one is found. With {@code allowCreate} set, an existing configuration with the
     * same SSID is not reused.
     *
     * @param wm
     * @return the network id, negative if adding the network failed
     */
    @NonNull
    public int getNetworkId(WifiManager wm, final boolean allowCreate) {
        int configID;

        // Every call turns wifi on as a side effect.
        wm.setWifiEnabled(true);
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = Utils.formatSsid(ssid);

        switch (networkType) {
            case C.Values.WIFI_TYPE_WEP:
                // The key is wrapped in double quotes, the WifiConfiguration form for an ASCII
                // passphrase.
                wc.wepKeys[0] = "\"" + pass + "\"";
                wc.wepTxKeyIndex = 0;
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            case C.Values.WIFI_TYPE_WPA:
                wc.preSharedKey = "\"" + pass + "\"";
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                break;
            default:
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        wc.status = WifiConfiguration.Status.ENABLED;
        final List<WifiConfiguration> configs = wm.getConfiguredNetworks();
        final String formattedSsid = Utils.formatSsid(ssid);

        // wc has no network id yet, so a negative result here is the case the loop below handles.
        configID = wm.updateNetwork(wc);
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (c.SSID != null && c.SSID.equals(formattedSsid)) {
                    // When no id was obtained, a configured network with the same SSID gives -2
                    // under allowCreate. Otherwise that network's id is reused.
                    if (configID < 0) {
                        if (allowCreate) {
                            configID = -2;
                        } else {
                            configID = wc.networkId = c.networkId;
                        }
                    }
                }
            }
        }

        // When no id was found, a new network is added and its id, negative if adding failed, is
        // returned.
        if (configID < 0) {
            int newId = wm.addNetwork(wc);
            if (allowCreate || configID > -2) {
                configID = newId;
            }
        }
        return configID;
    }


}
