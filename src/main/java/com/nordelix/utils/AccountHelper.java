package com.nordelix.utils;

import android.content.Context;

import com.facebook.AccessToken;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.User;

/**
 * Tells how the stored user is signed in. A Facebook user counts while a Facebook token is
 * current; an email user once registered with the server.
 */
public class AccountHelper {

    /**
     * An unverified email user counts as logged in only within the one-day registration window.
     */
    public static boolean isLoggedIn(Context context) {
        User user = User.retrieve(context);
        if (user == null) {
            return false;
        }
        if (User.TYPE_FACEBOOK.equals(user.userType)) {
            return facebookLogin();
        }
        return emailLogin(user)
            && (user.status == User.STATUS_VERIFIED || user.isEmailRegistrationValid(context));
    }

    public static boolean facebookLogin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * True for an email user the server knows, verified or not.
     */
    public static boolean emailLogin(User user) {
        return User.TYPE_EMAIL.equals(user.userType) && user.status != User.STATUS_LOCAL;
    }

    /**
     * Asks the server whether the stored user has been activated; the answer updates the stored
     * status and is broadcast as ACTION_USER_UPDATED.
     */
    public static void verifyAccount(Context context) {
        User user = User.retrieve(context);
        if (user != null) {
            NetworkRequest.getUser(context, user);
        }
    }
}
