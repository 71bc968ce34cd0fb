// Stand-in for the Facebook SDK (com.facebook.AccessToken): the signed-in user's token, saved in
// the app's preferences so it outlives the process, as the SDK's is.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {

    private static final String PREFERENCES = "com.facebook.AccessToken";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";

    private static volatile AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Null signs out.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Unlike the SDK, which notifies AccessTokenTracker listeners of a change, this only
        // stores the token.
        sCurrent = accessToken;
        SharedPreferences.Editor editor = getPreferences(FacebookSdk.getApplicationContext()).edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString(KEY_TOKEN, accessToken.mToken).putString(KEY_USER_ID, accessToken.mUserId);
        }
        editor.apply();
    }

    static void load(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String token = preferences.getString(KEY_TOKEN, null);
        sCurrent = token == null ? null : new AccessToken(token, preferences.getString(KEY_USER_ID, null));
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
