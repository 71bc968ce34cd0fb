// Stand-in for Google Play services (com.google.android.gms.common.api.Api): names a service for
// GoogleApiClient.Builder.addApi. The stand-in services need no set-up, so it carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
