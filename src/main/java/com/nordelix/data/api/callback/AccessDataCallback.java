/*
 * Handles the access-data reply by storing it, recording the reported venue, and deciding the next
 * step of the hotspot session flow. Which constructor was used sets the mode. Session-creation
 * mode reports whether the session came online. A constructor given a user and token can go on to
 * hotspotLogin once the reply is complete. The other modes only broadcast in certain cases. Stored
 * data is cleared on null, non-200 and failed replies, and onRequestComplete gives subclasses the
 * final data.
 */
package com.nordelix.data.api.callback;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.db.SWDbSQLiteOpenHelper;
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.User;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueContentValues;
import com.nordelix.receiver.ActionReceiver;
import com.nordelix.utils.TrackingManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccessDataCallback implements Callback<AccessData> {

    private final Context mContext;
    /**
     * Picks the session-creation branch in onResponse; only the two-argument constructor can set
     * it to true.
     */
    private final boolean mForSessionCreation;
    /**
     * Set only by the user/token constructor; when non-null it enables the hotspot-login branch.
     */
    private User mUser;
    private String mFbToken;

    public AccessDataCallback(Context context) {
        mContext = context;
        mForSessionCreation = false;
    }

    public AccessDataCallback(Context context, boolean forSessionCreation) {
        mContext = context;
        mForSessionCreation = forSessionCreation;
    }

    public AccessDataCallback(Context context, User user, String fbToken) {
        mContext = context;
        mForSessionCreation = false;
        mUser = user;
        mFbToken = fbToken;
    }

    @Override
    public void onResponse(Call<AccessData> call, Response<AccessData> response) {

        final AccessData data = response.body();
        boolean connected = false;

        // Requires exactly 200, so any other 2xx code takes the else branch and clears the stored
        // data.
        if (response.isSuccessful() && response.code() == 200) {

            // A 200 with no body clears stored data and may broadcast, then returns early, so
            // onRequestComplete is not called on this path.
            if (data == null) {
                AccessData.clear(mContext);
                if (mForSessionCreation) {
                    LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(ActionReceiver.intentForAction("ACTION_SESSION_STARTED", false));
                } else if (mUser != null) {
                    LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(ActionReceiver.intentForAction("ACTION_SESSION_STARTED", true));

                }
                return;
            }

            Log.d("zzz", "onResponse CHALLENGE: " + (data.session != null ? data.session.challenge : "null"));
            // Counts as connected only when a session is present and reports online.
            connected = data.session != null && data.session.online;
            data.save(mContext);

            if (data.location != null) {
                // The venue is inserted only when no row has this nordelix_id yet, so repeated
                // responses never duplicate it.
                long count = DatabaseUtils.queryNumEntries(SWDbSQLiteOpenHelper.getInstance(mContext).getReadableDatabase(),
                    "venue", "nordelix_id=?", new String[]{String.valueOf(data.location.id)});

                if (count < 1) {
                    VenueContentValues cv = new VenueContentValues()
                        .putNordelixId(data.location.id)
                        .putName(data.location.name)
                        .putFacebookPageId(data.location.facebookPageId)
                        .putNetworkSsid(Venue.encryptSsid(data.location.ssid))
                        .putNordelixNetwork(Venue.encryptIsNordelix(data.location.id, true));

                    cv.insert(mContext.getContentResolver());
                }
            }

        } else {
            AccessData.clear(mContext);
        }

        // In session-creation mode the broadcast flag is the inverse of connected: an offline or
        // missing session sends true and is tracked as a failure.
        if (mForSessionCreation) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                ActionReceiver.intentForAction("ACTION_SESSION_STARTED", !connected));

            if (!connected)
                TrackingManager.sendEvent(mContext, "connecting", "failed app data request", "not online after auth");

        } else if (connected && data.session != null && data.session.challenge == null) {
            // Outside session-creation mode, an online session that needs no challenge is reported
            // at once with false, and no hotspot login is attempted.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                ActionReceiver.intentForAction("ACTION_SESSION_STARTED", false));
        } else if (mUser != null) {
            // User login path, reached only when the session was not already online without a
            // challenge. Data may be null here after a non-200 reply, which the next check covers.
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            // The hotspot login needs the session, location, user and challenge; if any is
            // missing, the caller gets a true broadcast instead.
            if (data == null || data.session == null || data.location == null || data.user == null || data.session.challenge == null) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                    ActionReceiver.intentForAction("ACTION_SESSION_STARTED", true));
                TrackingManager.sendEvent(mContext, "connecting", "failed app data request", "incomplete response data");
            } else {
                // Wait briefly for the WiFi connection to get an IP address
                for (int i = 0; i < 6; i++) {
                    // At most six checks 500 ms apart, so the wait is capped near 3 seconds; an
                    // address above zero ends it early.
                    int ipAddr = wm.getConnectionInfo().getIpAddress();
                    if (ipAddr > 0)
                        break;
                    try {
                        Log.d("zzz", "onResponse sleeping... ip addr" + ipAddr);
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                        // An interrupt only cuts the wait short, and the login below still runs.
                        break;
                    }
                }

                NetworkRequest.hotspotLogin(mContext, mUser, mFbToken, data);
            }
        }
        onRequestComplete(mContext, data);
    }

    @Override
    public void onFailure(Call<AccessData> call, Throwable t) {
        // Calls onRequestComplete with null before the stored access data is cleared.
        TrackingManager.sendEvent(mContext, "connecting", "failed app data request", "fatal");
        onRequestComplete(mContext, null);
        AccessData.clear(mContext);
    }

    /**
     * Called once the request has finished; subclasses may override.
     */
    public void onRequestComplete(Context context, AccessData data) {
    }
}
