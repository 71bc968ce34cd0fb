/*
 * Drives AccountHelper against users saved through User.save, using the test base's app and
 * server. The first test walks isLoggedIn through each state: no user, a local user, an unverified
 * user within and past a day of the stored registration time, a verified user, and a Facebook user
 * before and after the login screen hands back a token. The second test puts a local user to the
 * server and waits until it is unverified. It then activates the user over HTTP and checks that
 * verifyAccount marks it verified.
 */
package com.nordelix.utils;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.nordelix.AppTestBase;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountHelperTest extends AppTestBase {

    private User saveUser(String type, int status) {
        User user = new User();
        user.userType = type;
        user.email = "eva.muster@example.org";
        user.status = status;
        user.save(app);
        return user;
    }

    @Test
    public void loggedInByUserTypeStatusAndToken() throws Exception {
        assertFalse("no user", AccountHelper.isLoggedIn(app));

        saveUser(User.TYPE_EMAIL, User.STATUS_LOCAL);
        assertFalse("never registered", AccountHelper.isLoggedIn(app));
        saveUser(User.TYPE_EMAIL, User.STATUS_UNVERIFIED);
        assertTrue("unverified, within a day", AccountHelper.isLoggedIn(app));
        // Backdating the registration time by 25 hours pushes the unverified user past the one-day
        // allowance, so the same user no longer counts as logged in.
        Preferences.getDataPreferences(app).edit()
            .putLong("pref:user:email_registration", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertFalse("unverified, a day past", AccountHelper.isLoggedIn(app));
        saveUser(User.TYPE_EMAIL, User.STATUS_VERIFIED);
        assertTrue("verified", AccountHelper.isLoggedIn(app));

        saveUser(User.TYPE_FACEBOOK, User.STATUS_VERIFIED);
        assertFalse("no Facebook token", AccountHelper.isLoggedIn(app));
        // setup runs FacebookActivity's onCreate, which sets an OK result with a fresh token.
        // Passing that result to a CallbackManager makes the token the current AccessToken, which
        // isLoggedIn needs for a Facebook user.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        CallbackManager.Factory.create().onActivityResult(FacebookActivity.REQUEST_CODE,
            shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertTrue("Facebook token", AccountHelper.isLoggedIn(app));
        assertFalse("a Facebook user is no email login", AccountHelper.emailLogin(User.retrieve(app)));
    }

    @Test
    public void verifyAccountTakesTheServersActivation() throws Exception {
        NetworkRequest.putUser(app, saveUser(User.TYPE_EMAIL, User.STATUS_LOCAL));
        // The saved status changes only after putUser returns, so the test waits for it rather
        // than asserting at once.
        waitFor(() -> User.retrieve(app).status == User.STATUS_UNVERIFIED);

        // Opening the server's activation link for the address activates the account on the server
        // side; verifyAccount must then fetch that state into the saved user.
        HttpURLConnection activation = (HttpURLConnection) new URL(server.activationUrl("eva.muster@example.org")).openConnection();
        assertEquals(200, activation.getResponseCode());
        activation.disconnect();
        AccountHelper.verifyAccount(app);
        waitFor(() -> User.retrieve(app).status == User.STATUS_VERIFIED);
    }
}
