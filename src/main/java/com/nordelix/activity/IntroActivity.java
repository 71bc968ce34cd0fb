/*
 * Hosts the intro tutorial fragment. While resumed, it listens on the local broadcast manager for
 * email-verification and user-creation results. Finishing the tutorial and pressing back both lead
 * to startNext. startNext opens the location screen for an offline session with a saved location,
 * or the main screen for a logged-in user, and always finishes this activity. A successful email
 * login first shows an activation dialog and moves on only when it is dismissed.
 */
package com.nordelix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.nordelix.R;
import com.nordelix.controller.TutorialController;
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.User;
import com.nordelix.fragment.dialog.ActivateEmailDialogFragment;
import com.nordelix.fragment.dialog.ConnectionFailedDialogFragment;
import com.nordelix.fragment.intro.IntroFragment;
import com.nordelix.receiver.ActionReceiver;
import com.nordelix.utils.AccountHelper;
import com.nordelix.utils.TrackingManager;

public class IntroActivity extends BaseActivity implements TutorialController {

    private static final String FIRST_LAUNCH = "first_launch";

    private CallbackReceiver mCallbackReceiver;

    public static void start(final Context context) {
        start(context, false);
    }

    /**
     * The flag is carried in an extra that onCreate passes to the tutorial fragment.
     */
    public static void start(final Context context, final boolean firstLaunch) {
        final Intent starter = new Intent(context, IntroActivity.class);
        starter.putExtra(FIRST_LAUNCH, firstLaunch);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Added only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and replacing it would reset the tutorial.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, IntroFragment.create(false,
                            getIntent() == null || getIntent().getBooleanExtra(FIRST_LAUNCH, true))).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and released in onPause, so broadcasts sent
        // while paused reach no receiver here.
        mCallbackReceiver = new CallbackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_EMAIL_VERIFICATION_SENT");
        intentFilter.addAction("ACTION_USER_CREATED");
        LocalBroadcastManager.getInstance(IntroActivity.this)
                .registerReceiver(mCallbackReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCallbackReceiver != null) {
            LocalBroadcastManager.getInstance(IntroActivity.this)
                    .unregisterReceiver(mCallbackReceiver);
            // Cleared so a later onPause does not unregister the same receiver again.
            mCallbackReceiver = null;
        }
    }

    @Override
    public void finishTutorial() {
        startNext();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then startNext picks the next screen.
        super.onBackPressed();
        startNext();
    }

    private void startNext() {
        final AccessData accessData = AccessData.retrieve(this);
        // Example: a saved session with online false and a location with id 7 opens
        // LocationActivity for nordelix id 7. This check is made before the login check.
        if (accessData != null && accessData.session != null && !accessData.session.online && accessData.location != null) {
            LocationActivity.startWithNordelixId(this, accessData.location.id);
        }
        else if (AccountHelper.isLoggedIn(this)) {
            MainActivity.start(this);
        }
        // Runs even when neither branch started an activity, so a logged-out user without an
        // offline session simply leaves the intro.
        finish();
    }

    private class CallbackReceiver extends ActionReceiver {
        @Override
        public void emailSent(final boolean error) {
            // A failed send shows a short toast. A successful one asks the user to confirm via the
            // activation dialog.
            if (error) {
                Toast.makeText(IntroActivity.this, R.string.howitworks_label_email_activation_error, Toast.LENGTH_SHORT).show();
            }
            else {
                ActivateEmailDialogFragment.create().show(getSupportFragmentManager(), "confirm_dialog");
            }
        }

        @Override
        public void userCreated(final boolean successful) {
            // Read before the success check so the failure event can carry the email. An empty
            // string is sent when no user is stored.
            final User user = User.retrieve(IntroActivity.this);
            if (!successful) {
                TrackingManager.sendEvent(IntroActivity.this, "authentication", "login error", user == null ? "" : user.email);
                // The dialog is skipped while the activity is finishing.
                if (!IntroActivity.this.isFinishing()) {
                    ConnectionFailedDialogFragment.createAPNotAvailable().show(getSupportFragmentManager(), "connectionError");
                }
            }
            else if (user != null) {
                // Email users must pass through the activation dialog. verifyAccount and startNext
                // run only on dismissal, while other user types are tracked by userId and continue
                // at once.
                if ("email".equals(user.userType)) {
                    TrackingManager.sendEvent(IntroActivity.this, "authentication", "login success", user.email);
                    ActivateEmailDialogFragment.create()
                            .setOnDismissListener(new ActivateEmailDialogFragment.DismissDialogFragment() {
                                @Override
                                public void onDismiss() {
                                    AccountHelper.verifyAccount(IntroActivity.this);
                                    startNext();
                                }
                            })
                            .show(getSupportFragmentManager(), "confirm_dialog");
                }
                else {
                    TrackingManager.sendEvent(IntroActivity.this, "authentication", "login success", user.userId);
                    startNext();
                }

            }
        }
    }

}
