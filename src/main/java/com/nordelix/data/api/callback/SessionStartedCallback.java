/*
 * Handles the reply after the hotspot login URL was opened. On success it fetches access data
 * again in session-creation mode, so AccessDataCallback decides whether the session is reported as
 * online. Non-2xx replies and transport failures broadcast ACTION_SESSION_STARTED with true and
 * track a failure.
 */
package com.nordelix.data.api.callback;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.nordelix.data.api.NetworkRequest;
import com.nordelix.receiver.ActionReceiver;
import com.nordelix.utils.TrackingManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionStartedCallback implements Callback<Void> {

    private Context mContext;

    public SessionStartedCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            // The true argument selects AccessDataCallback's session-creation mode, which sends
            // the final broadcast.
            NetworkRequest.getAccessData(mContext, new AccessDataCallback(mContext, true));
        } else {
            // Failure labels here say "router login url", so they can be told apart from
            // HotspotLoginCallback's "router login request".
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                ActionReceiver.intentForAction("ACTION_SESSION_STARTED", true));
            TrackingManager.sendEvent(mContext, "connecting", "failed router login url", "server error");
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            ActionReceiver.intentForAction("ACTION_SESSION_STARTED", true));
        TrackingManager.sendEvent(mContext, "connecting", "failed router login url", "fatal");
    }
}
