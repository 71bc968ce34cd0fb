/*
 * Tests Facebook login from the intro screen. The login button must start FacebookActivity for a
 * result; the test builds that activity itself and hands its result code and intent back to the
 * intro, as Android would deliver them. Once an access token exists, the intro is expected to
 * finish into the main activity and leave a stored Facebook user with the profile's first name and
 * Graph id, a separate server user id and the verified status.
 */
package com.nordelix.fragment.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.nordelix.AppTestBase;
import com.nordelix.R;
import com.nordelix.activity.IntroActivity;
import com.nordelix.activity.MainActivity;
import com.nordelix.data.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class IntroLogInFragmentTest extends AppTestBase {

    @Test
    public void facebookLoginSendsTheProfileAndOpensMain() throws Exception {
        server.setDeviceLocation(0);
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
            new Intent(app, IntroActivity.class).putExtra("first_launch", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.login_fb).performClick();

        // The Facebook login screen runs and hands its result back, as Android would.
        ShadowActivity.IntentForResult login = shadowOf(intro).getNextStartedActivityForResult();
        // The started request must target FacebookActivity, otherwise the hand-back below would
        // replay the wrong screen's result.
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
        // The request intent is passed along so the shadow can match this result to the pending
        // request.
        shadowOf(intro).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertNotNull(AccessToken.getCurrentAccessToken());

        // Finishing happens after the token is handled, not within receiveResult, so the test
        // waits for it before reading the started activity.
        waitFor(() -> intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        User user = User.retrieve(app);
        assertEquals(User.TYPE_FACEBOOK, user.userType);
        assertEquals("Anna", user.firstName);
        assertEquals("100000000004242", user.facebookId);
        // The server's id replaced the Graph id, and a Facebook account counts as activated.
        assertNotEquals(user.facebookId, user.userId);
        assertEquals(User.STATUS_VERIFIED, user.status);
    }
}
