// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): keeps each hit in a
// list and logs it instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final int mConfigResId;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    /**
     * Sent with every later hit.
     */
    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        mHits.add(hit);
        Log.i(TAG, String.format("tracker 0x%x: %s", mConfigResId, hit));
    }

    /**
     * The hits this tracker would have sent, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
