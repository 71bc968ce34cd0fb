// Stand-in for Google Play services location (com.google.android.gms.location.LocationAvailability).
package com.google.android.gms.location;

/**
 * Availability here only records whether a last known fix existed when the object was made.
 */
public final class LocationAvailability {

    private final boolean mAvailable;

    LocationAvailability(boolean available) {
        mAvailable = available;
    }

    public boolean isLocationAvailable() {
        return mAvailable;
    }
}
