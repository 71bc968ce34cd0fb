/*
 * Initializes crash reporting, activity lifecycle callbacks, debug tools, the default font, the
 * Plot SDK and the Facebook SDK once when the application is created. It also hands out a lazily
 * built pair of analytics trackers that is shared by the whole process.
 */
package com.nordelix;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.plotprojects.retail.android.Plot;
import com.nordelix.utils.DeviceInfoHelper;
import com.nordelix.utils.NordeLixLifecycleHelper;

import io.fabric.sdk.android.Fabric;

import nl.thecapitals.debug.DebugUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class NordeLixApp extends Application {

    private static Tracker[] mTrackers;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up before the other libraries, so it is already in place while
        // they initialize.
        Fabric.with(this, new Crashlytics());

        registerActivityLifecycleCallbacks(new NordeLixLifecycleHelper());

        DebugUtils.init(this, "2.0.1", null);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/ProximaNova_Regular.otf").setFontAttrId(R.attr.fontPath).build());

        Plot.init(this);
        // Runs after Plot.init, so the SDK is set up before the install id is attached as a
        // segmentation property.
        Plot.setStringSegmentationProperty("install_id", DeviceInfoHelper.getInstallId(this));

        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls build the array only once. Later calls return
     * the same array: index 0 holds the app tracker and index 1 the second tracker configuration.
     */
    synchronized public static Tracker[] getTrackers(Context context) {
        if (mTrackers == null) {
            mTrackers = new Tracker[2];

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

            mTrackers[0] = analytics.newTracker(R.xml.app_tracker);
            mTrackers[1] = analytics.newTracker(R.xml.thecapitals_tracker);
        }

        return mTrackers;
    }

}
