// Stand-in for Fabric (io.fabric.sdk.android.Fabric): its kits report to servers that aren't
// here, so starting them does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
