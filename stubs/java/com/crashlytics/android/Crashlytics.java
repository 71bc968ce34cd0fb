// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): crash reporting, which has no
// server here; a crash just ends the process as usual.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
