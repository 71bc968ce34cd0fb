package com.nordelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelix.C;

/**
 * Base for the receivers of the app's local broadcasts. It reads the "error" extra (false when
 * missing) and hands the email-verification and user-created actions to their hooks.
 */
public abstract class ActionReceiver extends BroadcastReceiver {

    public static Intent intentForAction(String action) {
        return new Intent(action);
    }

    public static Intent intentForAction(String action, boolean error) {
        return new Intent(action).putExtra(C.Receiver.RECEIVER_KEY_ERROR, error);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean error = intent.getBooleanExtra(C.Receiver.RECEIVER_KEY_ERROR, false);
        String action = intent.getAction();
        if (C.Receiver.Action.ACTION_EMAIL_VERIFICATION_SENT.equals(action)) {
            emailSent(error);
        } else if (C.Receiver.Action.ACTION_USER_CREATED.equals(action)) {
            userCreated(!error);
        }
    }

    public abstract void emailSent(boolean error);

    public abstract void userCreated(boolean successful);
}
