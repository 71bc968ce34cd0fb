/*
 * Used as application lifecycle callbacks. Only the first onActivityCreated in the process starts
 * the access-data request; later calls return at once. The event flag is set to true before the
 * request and set back to false when the callback reports completion. That includes a 200 response
 * with an empty body, which the overridden onResponse completes itself.
 */
package com.nordelix.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nordelix.C;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.api.callback.AccessDataCallback;
import com.nordelix.data.model.AccessData;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Checks the partner access data once per app start, when the first activity is created. The
 * event preference access_data_check_required stays true until the request has finished, and
 * SplashActivity waits for it before routing.
 */
public class NordeLixLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Held only in memory, so each new process checks again. It is set before the request starts,
     * so an activity created while the request runs does not start a second one.
     */
    private boolean mAccessDataChecked = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mAccessDataChecked) {
            return;
        }
        mAccessDataChecked = true;

        // Uses the application context because the callback can outlive the activity.
        final Context context = activity.getApplicationContext();
        setCheckRequired(context, true);
        NetworkRequest.getAccessData(context, new AccessDataCallback(context) {

            @Override
            public void onResponse(Call<AccessData> call, Response<AccessData> response) {
                super.onResponse(call, response);
                // A 200 with an empty body returns early in AccessDataCallback, without
                // onRequestComplete.
                if (response.code() == 200 && response.body() == null) {
                    onRequestComplete(context, null);
                }
            }

            @Override
            public void onRequestComplete(Context context, AccessData data) {
                setCheckRequired(context, false);
            }
        });
    }

    /**
     * Writes through the shared event preferences instance, so change listeners registered on it
     * hear the update; apply saves to disk asynchronously.
     */
    private static void setCheckRequired(Context context, boolean required) {
        Preferences.getEventPreferences(context).edit()
            .putBoolean(C.Event.ACCESS_DATA_CHECK_REQUIRED, required)
            .apply();
    }

    /**
     * This callback and the ones below are required by the interface and do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
