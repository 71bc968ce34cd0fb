// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): opens the local login screen,
// FacebookActivity, whose result CallbackManager takes.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The local test profile grants every permission, so they are not passed on.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(fragment.getContext()), FacebookActivity.REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(activity), FacebookActivity.REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static Intent loginIntent(Context context) {
        return new Intent(context, FacebookActivity.class);
    }
}
