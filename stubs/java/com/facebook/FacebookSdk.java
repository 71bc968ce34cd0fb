// Stand-in for the Facebook SDK (com.facebook.FacebookSdk). Sign-in and the Graph API run locally
// here: see LoginManager, FacebookActivity and GraphRequest.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context sApplicationContext;

    private FacebookSdk() {
    }

    /**
     * Also restores the access token saved by an earlier run.
     */
    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
        AccessToken.load(sApplicationContext);
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
