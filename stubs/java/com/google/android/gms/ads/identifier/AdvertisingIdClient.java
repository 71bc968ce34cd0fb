// Stand-in for the Google Play services advertising id (com.google.android.gms.ads.identifier).
// There are no Play services here, so there is no advertising id: every request says so.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    public static final class Info {

        private final String mId;

        private Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
