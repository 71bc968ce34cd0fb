// Stand-in for the Facebook SDK (com.facebook.CallbackManager): takes the login screen's result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public final class CallbackManager {

    private CallbackManager() {
    }

    /**
     * True for the result of the login screen LoginManager started; an OK result carries the
     * signed-in user's token, which becomes the current one.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookActivity.REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                    data.getStringExtra(FacebookActivity.EXTRA_USER_ID)));
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
