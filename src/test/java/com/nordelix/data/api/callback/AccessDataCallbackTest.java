/*
 * Feeds AccessDataCallback responses and failures directly, with a null call, through its three
 * constructors: refresh, session check and login. Each case checks the stored AccessData, the
 * venue row for partner location 101, the user's status and the ACTION_SESSION_STARTED broadcasts.
 * The answer helper builds the partner API's reply from JSON with the app's Gson. The broadcasts
 * helper idles the main looper before reading the collected error flags.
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
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.User;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueCursor;
import com.nordelix.data.model.db.VenueSelection;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The access-data answer in its three modes: a plain refresh, the check after a session start and
 * the start of a hotspot login. Each mode tells the screens through ACTION_SESSION_STARTED.
 */
public class AccessDataCallbackTest extends AppTestBase {

    /**
     * Holds one error flag per ACTION_SESSION_STARTED broadcast, in order. A missing extra counts
     * as false.
     */
    private final List<Boolean> mSessionErrors = new ArrayList<>();

    /**
     * Registered before each test. LocalBroadcastManager delivers on the main looper, which is why
     * broadcasts() idles before reading.
     */
    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mSessionErrors.add(intent.getBooleanExtra(C.Receiver.RECEIVER_KEY_ERROR, false));
            }
        }, new IntentFilter(C.Receiver.Action.ACTION_SESSION_STARTED));
    }

    @Test
    public void refreshStoresTheDataAndPartnerVenueOnceAndReportsOnlyALiveSession() {
        // The one-argument constructor is the plain refresh. Two offline answers keep the later
        // challenge and leave a single venue row for id 101, and an offline session broadcasts
        // nothing.
        AccessDataCallback refresh = new AccessDataCallback(app);
        refresh.onResponse(null, Response.success(answer(false, "c-1")));
        refresh.onResponse(null, Response.success(answer(false, "c-2")));
        assertEquals("c-2", AccessData.retrieve(app).session.challenge);
        VenueCursor cursor = new VenueSelection().nordelixId(101).query(app.getContentResolver());
        List<Venue> venues = cursor.getAll(app.getContentResolver(), false, 0);
        cursor.close();
        assertEquals(1, venues.size());
        assertEquals("Graben-Gaeste", venues.get(0).getNetworkSsid());
        assertTrue(venues.get(0).isNordelixNetwork());
        assertEquals(Collections.emptyList(), broadcasts());

        // Only an online session is announced, with error false.
        refresh.onResponse(null, Response.success(answer(true, null)));
        assertEquals(Collections.singletonList(false), broadcasts());
    }

    @Test
    public void sessionCheckReportsWhetherTheSessionIsOnline() {
        // As a session check, an offline answer reports an error (true) and an online one reports
        // success (false).
        AccessDataCallback check = new AccessDataCallback(app, true);
        check.onResponse(null, Response.success(answer(false, "c-1")));
        check.onResponse(null, Response.success(answer(true, null)));
        assertEquals(Arrays.asList(true, false), broadcasts());
    }

    @Test
    public void loginNeedsAChallengeAndFailedAnswersClearTheStoredData() {
        User user = new User();
        user.userType = User.TYPE_EMAIL;
        user.userId = "7";
        user.status = User.STATUS_UNVERIFIED;
        user.save(app);
        // The login constructor takes the user and a string, empty here.
        AccessDataCallback login = new AccessDataCallback(app, user, "");
        // Without a challenge there is nothing to log in with: the login fails at once.
        login.onResponse(null, Response.success(answer(false, null)));
        assertEquals(Collections.singletonList(true), broadcasts());

        // A 404 clears the stored access data and moves the user back to STATUS_LOCAL. A later
        // network failure on a plain refresh also clears data stored just before it.
        login.onResponse(null, Response.<AccessData>error(404, ResponseBody.create(null, "")));
        assertNull(AccessData.retrieve(app));
        assertEquals(User.STATUS_LOCAL, User.retrieve(app).status);
        new AccessDataCallback(app).onResponse(null, Response.success(answer(false, "c-1")));
        new AccessDataCallback(app).onFailure(null, new IOException("offline"));
        assertNull(AccessData.retrieve(app));
    }

    /**
     * What the partner API tells of the device on venue 1's network.
     */
    private static AccessData answer(boolean online, String challenge) {
        // online is inserted as a JSON boolean. A null challenge becomes JSON null, and any other
        // challenge is quoted.
        return GsonHelper.getInstance().fromJson("{\"user\": {\"mac_address\": \"0a:1b:2c:3d:4e:5f\", \"ip\": \"10.0.0.2\"},"
            + " \"location\": {\"id\": 101, \"partner_id\": 7, \"name\": \"Kaffeehaus am Graben\", \"ssid\": \"Graben-Gaeste\"},"
            + " \"session\": {\"online\": " + online + ", \"challenge\": " + (challenge == null ? "null" : "\"" + challenge + "\"")
            + "}}", AccessData.class);
    }

    /**
     * Delivers any pending broadcasts first and returns the live list, not a copy.
     */
    private List<Boolean> broadcasts() {
        shadowOf(Looper.getMainLooper()).idle();
        return mSessionErrors;
    }
}
