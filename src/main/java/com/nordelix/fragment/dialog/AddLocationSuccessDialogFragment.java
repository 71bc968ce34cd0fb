/*
 * Builds a confirmation dialog for a newly stored venue. create stores the venue as JSON in the
 * fragment arguments and turns off cancelling; onCreateDialog parses it back to put the venue's
 * name in the message, and the Done button finishes the host activity.
 */
package com.nordelix.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.nordelix.R;
import com.nordelix.data.model.db.Venue;

/**
 * Shown once a new location is stored. Its button closes the add-location screen.
 */
public class AddLocationSuccessDialogFragment extends DialogFragment {

    private static final String ARG_VENUE = "arg_venue";

    public static AddLocationSuccessDialogFragment create(Venue venue) {
        AddLocationSuccessDialogFragment fragment = new AddLocationSuccessDialogFragment();
        Bundle args = new Bundle();
        // The venue goes into the arguments as JSON text, and onCreateDialog reads it back with
        // Venue.fromJson, so the dialog can rebuild its message whenever it is created again.
        args.putString(ARG_VENUE, venue.toJson());
        fragment.setArguments(args);
        // Only the button leaves this dialog.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments set by create.
        Venue venue = Venue.fromJson(getArguments().getString(ARG_VENUE));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_location_success_title)
                .setMessage(getString(R.string.add_location_success_body, venue.name))
                .setPositiveButton(R.string.add_location_success_button_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .create();
    }
}
