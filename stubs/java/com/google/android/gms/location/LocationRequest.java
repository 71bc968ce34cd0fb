// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest). The
// app only makes the default request; the stand-in passes on every fix as it comes.
package com.google.android.gms.location;

public final class LocationRequest {
}
