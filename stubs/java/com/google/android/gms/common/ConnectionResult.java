// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult). The stand-in
// client always connects, so no result is ever made; the code names why Play services are missing.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
