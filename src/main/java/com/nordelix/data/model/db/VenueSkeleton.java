package com.nordelix.data.model.db;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.nordelix.R;
import com.nordelix.utils.LocationHelper;
import com.nordelix.utils.MyCipher;

import nl.thecapitals.datalayerlib.base.AbstractSkeleton;
import nl.thecapitals.datalayerlib.database.annotations.Column;
import nl.thecapitals.datalayerlib.database.annotations.Table;

/**
 * Declares the venue table's columns; each field maps to the snake_case form of its name. The
 * SSID and the NordeLix flag are stored in MyCipher's encrypted form.
 */
@Table(version = 1)
class VenueSkeleton extends AbstractSkeleton implements ClusterItem, Comparable<Venue> {
    @Column
    public long id;
    @Column
    public long nordelixId;
    @Column
    public String facebookPageId;
    @Column
    public String facebookPageUrl;
    @Column
    public double latitude;
    @Column
    public double longitude;
    @Column
    public String locationType;
    @Column
    public String coverImageUrl;
    @Column
    public String name;
    @Column
    public String address;
    @Column
    public String description;
    @Column
    public String infoUrl;
    @Column
    public String networkSsid;
    @Column
    public String networkPass;
    @Column
    public String nordelixNetwork;
    @Column
    public long lastFullUpdate;
    @Column
    public String macAddress;

    /**
     * Plain SSID to the stored network_ssid form. Returns null for null or when encryption fails.
     */
    public static String encryptSsid(String ssid) {
        if (ssid == null) {
            return null;
        }
        try {
            return MyCipher.encryptUTF8(ssid);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The nordelix_network value that marks venue nordelixId as a NordeLix network or not.
     */
    public static String encryptIsNordelix(long nordelixId, boolean isNordelix) {
        return encryptSsid(nordelixId + ":" + isNordelix);
    }

    public boolean isNordelixNetwork() {
        return nordelixNetwork != null && nordelixNetwork.equals(encryptIsNordelix(nordelixId, true));
    }

    /**
     * The plain SSID, or null when none is stored or it cannot be decrypted.
     */
    public String getNetworkSsid() {
        if (networkSsid == null) {
            return null;
        }
        try {
            return MyCipher.decryptUTF8(networkSsid);
        } catch (Exception e) {
            return null;
        }
    }

    public void setNetworkSsid(String plainSsid) {
        networkSsid = encryptSsid(plainSsid);
    }

    /**
     * Label for a location type code; unknown codes and null count as other locations. Every
     * caller passes false for the flag, whose meaning is not known; it is not used.
     */
    public static String getLocationType(Context context, String typeCode, boolean flag) {
        int labelResId;
        if ("restaurant_cafe".equals(typeCode)) {
            labelResId = R.string.category_label_restaurant_cafe;
        } else if ("nightlife_leisure".equals(typeCode)) {
            labelResId = R.string.category_label_nightlife_leisure;
        } else if ("hotels".equals(typeCode)) {
            labelResId = R.string.category_label_hotels;
        } else if ("shops".equals(typeCode)) {
            labelResId = R.string.category_label_shops;
        } else {
            labelResId = R.string.category_label_other_locations;
        }
        return context.getString(labelResId);
    }

    /**
     * Metres from the current location, -1 when that is unknown.
     */
    public double getDistance() {
        return LocationHelper.distanceFromCurrent(latitude, longitude);
    }

    /**
     * Built on every call, so changes to latitude and longitude show at once.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Nearest first.
     */
    @Override
    public int compareTo(Venue other) {
        return Double.compare(getDistance(), other.getDistance());
    }
}
