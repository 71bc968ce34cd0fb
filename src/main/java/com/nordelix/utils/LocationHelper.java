package com.nordelix.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.nordelix.C;

/**
 * Holds the device's last known location for the whole app. Until a fix arrives, screens that
 * need a point use a dummy location at the default center.
 */
public class LocationHelper {

    private static final String DUMMY_PROVIDER = "nordelix_default";
    private static final double DEFAULT_LATITUDE = 48.5061;
    private static final double DEFAULT_LONGITUDE = 16.5265;

    private static volatile Location sCurrentLocation;

    /**
     * Null until the first fix.
     */
    public static Location getCurrentLocation() {
        return sCurrentLocation;
    }

    public static Location getCurrentLocationOrDefault() {
        Location location = sCurrentLocation;
        if (location == null) {
            location = new Location(DUMMY_PROVIDER);
            location.setLatitude(DEFAULT_LATITUDE);
            location.setLongitude(DEFAULT_LONGITUDE);
        }
        return location;
    }

    public static boolean isDummyLocation(Location location) {
        return DUMMY_PROVIDER.equals(location.getProvider());
    }

    /**
     * Stores the new fix and tells listening screens with ACTION_CURRENT_LOCATION_UPDATED.
     */
    public static void updateLocation(Context context, Location location) {
        sCurrentLocation = location;
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(new Intent(C.Receiver.Action.ACTION_CURRENT_LOCATION_UPDATED));
    }

    /**
     * Distance in metres between two points.
     */
    public static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    /**
     * Distance in metres from the current location, or -1 while no fix is known.
     */
    public static double distanceFromCurrent(double latitude, double longitude) {
        Location current = sCurrentLocation;
        if (current == null) {
            return -1;
        }
        return distance(current.getLatitude(), current.getLongitude(), latitude, longitude);
    }
}
