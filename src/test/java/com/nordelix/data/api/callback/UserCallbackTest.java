/*
 * Feeds UserCallback answers for one email user and checks the stored id and status and the local
 * broadcast each answer sends. The update flag and the reply choose between ACTION_USER_CREATED,
 * ACTION_EMAIL_VERIFICATION_SENT and ACTION_USER_UPDATED. The steps run in order on the same
 * stored user, so each status check depends on the step before it.
 */
package com.nordelix.data.api.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.nordelix.AppTestBase;
import com.nordelix.C;
import com.nordelix.data.db.helpers.GsonHelper;
import com.nordelix.data.model.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserCallbackTest extends AppTestBase {

    /**
     * Each broadcast is stored as "action error=flag", and answer consumes them oldest first.
     */
    private final List<String> mBroadcasts = new ArrayList<>();

    /**
     * Parses the server's user reply with the app's Gson, so field names must match its JSON
     * mapping.
     */
    private static Response<UserCallback.UserResponse> reply(long userId, boolean activated) {
        return Response.success(GsonHelper.getInstance().fromJson(
            "{\"user_id\": " + userId + ", \"activated\": " + activated + "}", UserCallback.UserResponse.class));
    }

    /**
     * An error response with an empty body and the given status code.
     */
    private static Response<UserCallback.UserResponse> error(int code) {
        return Response.error(code, ResponseBody.create(null, ""));
    }

    /**
     * Answers the response through a new callback for the user, then the broadcast it sent.
     */
    private String answer(User user, boolean update, Response<UserCallback.UserResponse> response) {
        // The third argument is the update flag; the fourth is always false here. remove(0) throws
        // IndexOutOfBoundsException when no broadcast arrived, which fails the test.
        new UserCallback(app, user, update, false).onResponse(null, response);
        shadowOf(Looper.getMainLooper()).idle();
        return mBroadcasts.remove(0);
    }

    @Test
    public void responseSetsStatusSavesAndBroadcasts() {
        IntentFilter filter = new IntentFilter(C.Receiver.Action.ACTION_USER_CREATED);
        filter.addAction(C.Receiver.Action.ACTION_EMAIL_VERIFICATION_SENT);
        filter.addAction(C.Receiver.Action.ACTION_USER_UPDATED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent.getAction() + " error=" + intent.getBooleanExtra(C.Receiver.RECEIVER_KEY_ERROR, false));
            }
        }, filter);
        User user = new User();
        user.userType = User.TYPE_EMAIL;
        user.email = "eva.muster@example.org";

        // A new user who is not activated gets id "7" and is stored as STATUS_UNVERIFIED.
        assertEquals("ACTION_USER_CREATED error=false", answer(user, false, reply(7, false)));
        assertEquals("7", User.retrieve(app).userId);
        assertEquals(User.STATUS_UNVERIFIED, User.retrieve(app).status);

        // The same user with activated true is stored as STATUS_VERIFIED.
        assertEquals("ACTION_EMAIL_VERIFICATION_SENT error=false", answer(user, false, reply(7, true)));
        assertEquals(User.STATUS_VERIFIED, User.retrieve(app).status);

        // A 404 on an update is reported without an error flag, and the stored user drops to
        // STATUS_LOCAL.
        assertEquals("ACTION_USER_UPDATED error=false", answer(user, true, error(404)));
        assertEquals(User.STATUS_LOCAL, User.retrieve(app).status);

        // Any other error keeps the stored user as it was and reports the failure.
        user.status = User.STATUS_VERIFIED;
        assertEquals("ACTION_EMAIL_VERIFICATION_SENT error=true", answer(user, false, error(500)));
        // The in-memory user was set to verified, yet the stored status is still STATUS_LOCAL from
        // the 404 step, so the 500 answer wrote nothing.
        assertEquals(User.STATUS_LOCAL, User.retrieve(app).status);
    }
}
