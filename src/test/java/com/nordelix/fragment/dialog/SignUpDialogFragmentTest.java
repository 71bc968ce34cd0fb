/*
 * Drives the email sign-up path end to end under Robolectric. The intro activity is built with
 * first_launch false, its email login button opens the sign-up form inside the intro fragment, and
 * the form's fields are filled while the login button's enabled state is checked. A first submit
 * with an incomplete address must show a field error and store nothing. The second submit stores
 * the user, the activation dialog follows, and the address is then activated over HTTP. Confirming
 * the dialog must end the intro and start the main activity.
 */
package com.nordelix.fragment.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.nordelix.AppTestBase;
import com.nordelix.R;
import com.nordelix.activity.IntroActivity;
import com.nordelix.activity.MainActivity;
import com.nordelix.data.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpDialogFragmentTest extends AppTestBase {

    private static final String EMAIL = "eva.muster@example.org";

    /**
     * Runs the tasks queued on the main looper, so that clicks and fragment transactions have
     * taken effect before the next assertion reads the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the URL from the test, as the user's mail client or the server's own check would.
     */
    private static int get(String url) throws Exception {
        // Only the status code is read, never the body, and the finally block disconnects even
        // when reading the code throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void signUpByEmailStoresSendsAndVerifiesTheUser() throws Exception {
        server.setDeviceLocation(0);
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
            new Intent(app, IntroActivity.class).putExtra("first_launch", false)).setup().get();
        idle();
        intro.findViewById(R.id.login_email).performClick();
        idle();
        Fragment introFragment = intro.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The form is a child of the intro fragment, so it is found through that fragment's child
        // manager under the tag "dialog", not through the activity's manager.
        SignUpDialogFragment form = (SignUpDialogFragment) introFragment.getChildFragmentManager().findFragmentByTag("dialog");
        View view = form.getView();
        EditText email = (EditText) view.findViewById(R.id.input_email);
        CheckBox terms = (CheckBox) view.findViewById(R.id.input_terms);
        View login = view.findViewById(R.id.input_login);

        ((EditText) view.findViewById(R.id.input_name)).setText("Eva");
        ((EditText) view.findViewById(R.id.input_surname)).setText("Muster");
        // An incomplete address on purpose: the button below becomes enabled with it, and it is
        // rejected only on submit, where the field error appears.
        email.setText("eva.muster@");
        terms.setChecked(true);
        // Every field but the gender is set, so the button must still be disabled.
        assertFalse("no gender", login.isEnabled());
        ((RadioGroup) view.findViewById(R.id.input_gender)).check(R.id.input_gender_female);
        terms.setChecked(false);
        assertFalse("terms unchecked", login.isEnabled());
        terms.setChecked(true);
        assertTrue(login.isEnabled());

        login.performClick();
        idle();
        // The error is set on the email field itself, and the failed submit must not have stored a
        // user.
        assertEquals(app.getString(R.string.account_creation_error_label_not_all_fields_correct), email.getError().toString());
        assertNull(User.retrieve(app));

        email.setText(EMAIL);
        login.performClick();
        // The user is read back straight after the click, with no idle in between, so it must
        // already be stored when the click returns.
        User stored = User.retrieve(app);
        assertEquals(EMAIL, stored.email);
        // Checking the female radio button is what gives the stored gender "f".
        assertEquals("f", stored.gender);
        assertEquals(User.TYPE_EMAIL, stored.userType);

        // putuser answers an unactivated user; the activation dialog follows.
        waitFor(() -> intro.getSupportFragmentManager().findFragmentByTag("confirm_dialog") != null);
        // A 200 answer shows that the server now knows the address; the local user stays
        // unverified but has a user id.
        assertEquals(200, get(server.getApiUrl() + "getuser?email=" + EMAIL));
        assertEquals(User.STATUS_UNVERIFIED, User.retrieve(app).status);
        assertNotNull(User.retrieve(app).userId);

        // Opening the activation link stands for the user's click in the mail; only after it does
        // the dialog's positive button lead to the verified status.
        assertEquals(200, get(server.activationUrl(EMAIL)));
        ActivateEmailDialogFragment activate =
            (ActivateEmailDialogFragment) intro.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        ((AlertDialog) activate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> User.retrieve(app).status == User.STATUS_VERIFIED);
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
