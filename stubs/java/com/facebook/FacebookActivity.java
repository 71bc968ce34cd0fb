// Stand-in for the Facebook SDK's login screen (com.facebook.FacebookActivity): signs in the local
// test profile (the class-path resource /facebook_profile.json) at once, with every permission
// asked for, and hands a new token back through the activity result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.UUID;

public class FacebookActivity extends Activity {

    /**
     * LoginManager starts this screen for a result with this code. It fits in the 16 bits a
     * support fragment may use.
     */
    public static final int REQUEST_CODE = 0xFB01;

    static final String EXTRA_TOKEN = "access_token";
    static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject profile = (JSONObject) GraphRequest.readJson(GraphRequest.PROFILE);
        Intent result = new Intent()
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                .putExtra(EXTRA_USER_ID, profile.optString("id"));
        setResult(RESULT_OK, result);
        finish();
    }
}
