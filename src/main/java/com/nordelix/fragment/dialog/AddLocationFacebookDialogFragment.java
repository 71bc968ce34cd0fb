/*
 * Shows a title, a body and two buttons. Login starts Facebook's read-permission login, and Cancel
 * only closes the dialog. The dialog itself closes after either button, and it neither waits for
 * nor handles the login result.
 */
package com.nordelix.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.nordelix.R;

import java.util.Arrays;

/**
 * Adding a location needs a Facebook login; this dialog offers it. The login is started through
 * the activity, so its result reaches the activity's onActivityResult.
 */
public class AddLocationFacebookDialogFragment extends DialogFragment {

    public static AddLocationFacebookDialogFragment create() {
        return new AddLocationFacebookDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_location_facebook_title)
                .setMessage(R.string.add_location_facebook_body)
                .setPositiveButton(R.string.add_location_facebook_button_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The permissions requested are profile, email, birthday and hometown,
                        // which cover the fields FacebookApi.getUserInfo reads afterwards.
                        LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                                Arrays.asList("public_profile", "email", "user_birthday", "user_hometown"));
                    }
                })
                .setNegativeButton(R.string.add_location_facebook_button_cancel, null)
                .create();
    }
}
