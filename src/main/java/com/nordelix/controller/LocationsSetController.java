package com.nordelix.controller;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Host of the venue map and list: location permission, adding a venue and the visible area.
 */
public interface LocationsSetController {

    boolean hasCurrentLocationPermission();

    void enablePermissionsDialog();

    void addLocation();

    void locationChanged(LatLngBounds bounds);

    void requestLocationUpdate();
}
