/*
 * Shows one OK button that only closes the dialog. The optional listener runs in onDismiss, after
 * the framework's own handling, however the dialog is closed. setOnDismissListener returns the
 * fragment, so it can be chained after create().
 */
package com.nordelix.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.nordelix.R;

/**
 * Tells an email user that an activation mail is on its way. The listener, if set, hears when the
 * dialog goes away.
 */
public class ActivateEmailDialogFragment extends DialogFragment {

    /**
     * Held only on this instance and not in the arguments or saved state, so a dialog recreated by
     * the framework has no listener.
     */
    private DismissDialogFragment mDismissListener;

    public static ActivateEmailDialogFragment create() {
        return new ActivateEmailDialogFragment();
    }

    public ActivateEmailDialogFragment setOnDismissListener(DismissDialogFragment listener) {
        mDismissListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null click listener, the OK button only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.activate_email_title)
                .setMessage(R.string.activate_email_body)
                .setPositiveButton(R.string.activate_email_button_ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    public interface DismissDialogFragment {
        void onDismiss();
    }
}
