// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi):
// fuses Android's GPS and network providers of LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Every fix of either provider goes to the listener on the main looper. A listener asking again
     * replaces its earlier request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager manager = getManager(client);
        for (String provider : PROVIDERS) {
            manager.requestLocationUpdates(provider, 0L, 0f, forward, Looper.getMainLooper());
        }
        mListeners.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = mListeners.remove(listener);
        if (forward != null) {
            getManager(client).removeUpdates(forward);
        }
    }

    /**
     * The newer of the providers' last fixes, or null when neither has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getManager(client);
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /**
     * Available once a fix is known.
     */
    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(getLastLocation(client) != null);
    }

    /**
     * As with Play services, every call needs a connected client.
     */
    private static LocationManager getManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("The GoogleApiClient is not connected");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
