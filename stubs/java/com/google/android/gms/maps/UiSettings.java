// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings). This map draws
// no my-location button and no map toolbar, so there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
