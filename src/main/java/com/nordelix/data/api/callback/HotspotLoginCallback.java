/*
 * Handles the router-login step of the hotspot flow. A login status with a URL moves on to
 * NetworkRequest.startSession. A missing body or URL, a non-2xx reply, or a transport failure each
 * broadcast ACTION_SESSION_STARTED with true and track an event with a reason label.
 */
package com.nordelix.data.api.callback;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.LoginStatus;
import com.nordelix.receiver.ActionReceiver;
import com.nordelix.utils.TrackingManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotspotLoginCallback implements Callback<LoginStatus> {

    private Context mContext;

    public HotspotLoginCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onResponse(Call<LoginStatus> call, Response<LoginStatus> response) {
        Log.d("zzz", "onResponse ");

        if (response.isSuccessful()) {
            LoginStatus loginStatus = response.body();
            // A 2xx without a body or login URL cannot continue, so it is treated as a failure.
            if (loginStatus == null || loginStatus.loginUrl == null) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                    ActionReceiver.intentForAction("ACTION_SESSION_STARTED", true));
                TrackingManager.sendEvent(mContext, "connecting", "failed router login request", "missing response data");
            } else {
                // No broadcast is sent here; the session step that follows reports the outcome.
                NetworkRequest.startSession(mContext, loginStatus.loginUrl);
            }
        } else {
            // Non-2xx replies use the "server error" label, so they can be told apart from missing
            // data.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                ActionReceiver.intentForAction("ACTION_SESSION_STARTED", true));
            TrackingManager.sendEvent(mContext, "connecting", "failed router login request", "server error");
        }
    }

    @Override
    public void onFailure(Call<LoginStatus> call, Throwable t) {
        // Transport failures share the true broadcast but are tracked as "fatal".
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            ActionReceiver.intentForAction("ACTION_SESSION_STARTED", true));
        TrackingManager.sendEvent(mContext, "connecting", "failed router login request", "fatal");
    }
}
