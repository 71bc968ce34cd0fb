// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesRepairableException).
// Declared by AdvertisingIdClient; never thrown here, as Play services are missing, not repairable.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
