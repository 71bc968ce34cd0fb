/*
 * Intro page offering Facebook login and email sign-up, created with the from-menu flag off. It
 * prepares the Facebook SDK and a CallbackManager on creation, opens SignUpDialogFragment for
 * email sign-up and passes activity results to the callback manager, fetching user info when it
 * handles one. Becoming visible records in app preferences that the first launch has passed.
 */
package com.nordelix.fragment.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nordelix.R;
import com.nordelix.data.api.FacebookApi;
import com.nordelix.fragment.dialog.SignUpDialogFragment;
import com.nordelix.utils.Preferences;
import com.nordelix.utils.TrackingManager;
import com.nordelix.utils.Utils;

import java.util.Arrays;

public class IntroLogInFragment extends IntroBaseFragment {

    @Bind(R.id.login_fb) TextView mLoginFb;
    @Bind(R.id.login_email) TextView mLoginEmail;
    @Bind(R.id.terms) TextView mTerms;

    private CallbackManager mCallBackManager;

    public static IntroLogInFragment create() {
        IntroLogInFragment fragment = new IntroLogInFragment();
        // This page is always built with the from-menu flag off.
        fragment.setArguments(createBundle(false));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        // The callback manager must exist before onActivityResult, which calls it without a null
        // check.
        mCallBackManager = CallbackManager.Factory.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateAndBind(inflater, container, R.layout.fragment_tutorial_log_in);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The label and the terms button text are joined with one space before the link is applied
        // to the terms view.
        Utils.applyTermsLink(getContext(), String.format("%s %s", getString(R.string.tutorial_3_label_accept_terms),
                getString(R.string.tutorial_3_button_terms)), mTerms);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The context check skips the preference write when this is called while the fragment is
        // not attached.
        if (isVisibleToUser && getContext() != null) {
            // Setting arg_first_launch to false records that the user has reached this page.
            Preferences.getAppPreferences(getContext()).edit()
                    .putBoolean("arg_first_launch", false)
                    .apply();
        }
    }

    @Override
    public void logView() {
        TrackingManager.sendView(getContext(), "tutorial3");
    }

    @OnClick(R.id.login_fb) void onLoginFb() {
        // Starts the Facebook login with these read permissions; the result comes back through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email", "user_birthday", "user_hometown"));
    }

    @SuppressWarnings("unused")
    @Nullable
    @OnClick(R.id.login_email) public void onLoginEmail() {
        SignUpDialogFragment signUpFragment = SignUpDialogFragment.newInstance();
        // Registers this page as the dialog's target with request code 2 before showing it under
        // the tag "dialog".
        signUpFragment.setTargetFragment(this, 2);
        signUpFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // User info is requested only when the callback manager reports that it handled this
        // result; results it does not recognise are ignored.
        if (mCallBackManager.onActivityResult(requestCode, resultCode, data)) {
            FacebookApi.getUserInfo(FacebookSdk.getApplicationContext());
        }
    }
}
