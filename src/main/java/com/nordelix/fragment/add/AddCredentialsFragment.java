/*
 * Locks the form while a connect attempt runs and unlocks it when the host reports back. Pressing
 * the button clears the old error, disables the field and button, and passes the typed text to the
 * host, even when it is empty. The host then calls signalWrongPass or signalUnableToConnect, and
 * both re-enable input. Until one of them is called, the password cannot be changed or sent again.
 */
package com.nordelix.fragment.add;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordelix.R;
import com.nordelix.controller.AddLocationController;
import com.nordelix.controller.WifiPasswordController;
import com.nordelix.data.model.db.Venue;
import com.nordelix.fragment.BaseFragment;
import com.nordelix.utils.TrackingManager;
import com.nordelix.view.holder.LocationRow;

/**
 * Step 3 of adding a location: the password of the chosen network. Connect hands it to the host's
 * AddLocationController, which reports back through WifiPasswordController.
 */
public class AddCredentialsFragment extends BaseFragment implements WifiPasswordController {

    private EditText mPassword;
    private View mConnectButton;

    public static AddCredentialsFragment create() {
        return new AddCredentialsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_add_credentials, container, false);
        mPassword = (EditText) view.findViewById(R.id.add_credentials_password);
        mConnectButton = view.findViewById(R.id.add_credentials_connect);
        mConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears an error left by an earlier wrong password before the new attempt.
                mPassword.setError(null);
                // Disabled so that a second attempt cannot start while this one is pending.
                setInputEnabled(false);
                ((AddLocationController) getActivity()).connectWithPassword(mPassword.getText().toString());
            }
        });

        final Venue venue = ((AddLocationController) getActivity()).getLocation();
        // The activity's venue is not kept when it is recreated.
        if (venue != null) {
            // The venue row uses the thumbnail size from the dimension resource.
            new LocationRow(view).populate(getContext(), venue,
                    getResources().getDimensionPixelSize(R.dimen.thumb_dimension));
            ((TextView) view.findViewById(R.id.add_credentials_ssid)).setText(venue.getNetworkSsid());
        }
        return view;
    }

    @Override
    public void logView() {
        TrackingManager.sendView(getContext(), "add_location_3");
    }

    @Override
    public void signalWrongPass() {
        setInputEnabled(true);
        // Only this path marks the field; an attempt that fails for other reasons just unlocks the
        // input.
        mPassword.setError(getString(R.string.add_credentials_error_wrong_password));
        mPassword.requestFocus();
    }

    @Override
    public void signalUnableToConnect() {
        setInputEnabled(true);
    }

    private void setInputEnabled(boolean enabled) {
        mPassword.setEnabled(enabled);
        mConnectButton.setEnabled(enabled);
    }
}
