/*
 * Applies a user create or update reply to the local User. Each run can tag stored connection and
 * scan logs with the user id once, and can start a log upload. It then saves the user and
 * broadcasts an action. That action is chosen before the reply changes the user's status, and
 * broadcasts are suppressed whenever mSendLogsOnSuccess is set.
 */
package com.nordelix.data.api.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.User;
import com.nordelix.data.model.db.LogConnectionEventColumns;
import com.nordelix.data.model.db.LogConnectionEventContentValues;
import com.nordelix.data.model.db.LogScanResultColumns;
import com.nordelix.data.model.db.LogScanResultContentValues;
import com.nordelix.receiver.ActionReceiver;
import com.nordelix.utils.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserCallback implements Callback<UserCallback.UserResponse> {

    /**
     * A 404 is not treated as an error: the user is kept as local and saved.
     */
    private static final int NOT_FOUND = 404;

    private Context mContext;
    private User mUser;
    private final boolean mUpdate;
    private final boolean mSendLogsOnSuccess;

    public UserCallback(Context context, User user, boolean update, boolean sendLogsOnSuccess) {
        mContext = context;
        mUser = user;
        mUpdate = update;
        mSendLogsOnSuccess = sendLogsOnSuccess;
    }

    @Override
    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
        // Read before the reply changes status; for example, a local user given a valid reply
        // still gets ACTION_USER_CREATED even though its status becomes verified or unverified.
        final String receiverAction = getReceiverAction();
        if (response.isSuccessful()) {
            UserResponse userResponse = response.body();
            // A missing body or userId of 0 leaves the user's fields as they were, but the user is
            // still saved and the broadcast is still sent.
            if (userResponse != null && userResponse.userId > 0) {
                // For a Facebook user without a facebookId, the old userId is kept as facebookId
                // before the server id replaces it.
                if ("facebook".equals(mUser.userType) && mUser.facebookId == null) {
                    mUser.facebookId = mUser.userId;
                }
                mUser.userId = String.valueOf(userResponse.userId);
                mUser.status = userResponse.activated ? User.STATUS_VERIFIED : User.STATUS_UNVERIFIED;
            }

            SharedPreferences pref = Preferences.getAppPreferences(mContext);
            // The flag is set before the updates, so this runs once. The null selection applies
            // the user id to every row in both log tables.
            if (!pref.getBoolean("arg_user_info_sent", false)) {
                pref.edit().putBoolean("arg_user_info_sent", true).apply();

                LogConnectionEventContentValues events = new LogConnectionEventContentValues();
                events.putUserId(mUser.userId);
                mContext.getContentResolver().update(LogConnectionEventColumns.CONTENT_URI, events.values(), null, null);

                LogScanResultContentValues scans = new LogScanResultContentValues();
                scans.putUserId(mUser.userId);
                mContext.getContentResolver().update(LogScanResultColumns.CONTENT_URI, scans.values(), null, null);
            }

            if (mSendLogsOnSuccess) {
                NetworkRequest.sendLogs(mContext, false);
            }
        } else if (response.code() == NOT_FOUND) {
            // After a 404 the user is saved and the broadcast has no error flag.
            mUser.status = User.STATUS_LOCAL;
        } else {
            // For other error codes the user is not saved, and the broadcast carries the error
            // flag.
            if (!mSendLogsOnSuccess) {
                LocalBroadcastManager.getInstance(mContext)
                    .sendBroadcast(ActionReceiver.intentForAction(receiverAction, true));
            }
            return;
        }
        mUser.save(mContext);

        if (!mSendLogsOnSuccess) {
            LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(ActionReceiver.intentForAction(receiverAction));
        }
    }

    @Override
    public void onFailure(Call<UserResponse> call, Throwable t) {
        if (!mSendLogsOnSuccess) {
            LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(ActionReceiver.intentForAction(getReceiverAction(), true));
        }
    }

    @NonNull
    private String getReceiverAction() {
        // Updates map to ACTION_USER_UPDATED; otherwise a local user gives ACTION_USER_CREATED and
        // any other status gives ACTION_EMAIL_VERIFICATION_SENT.
        return mUpdate ? "ACTION_USER_UPDATED"
            : mUser.status == User.STATUS_LOCAL ? "ACTION_USER_CREATED" : "ACTION_EMAIL_VERIFICATION_SENT";
    }

    /**
     * Filled only by the response body converter; the defaults of 0 and false stand when fields
     * are absent, and a userId of 0 fails the check in onResponse.
     */
    @SuppressWarnings("WeakerAccess")
    public static class UserResponse {
        private long userId = 0;
        private boolean activated = false;
    }
}
