/*
 * Shows a splash screen and routes onward after a 2.5 second delay. Logged-out users and first
 * launches go to the intro. An offline saved session, or a location_id query parameter in the
 * launch data, leads to the location screen; otherwise the main screen opens. Routing waits while
 * the access_data_check_required event preference is true, and a change listener proceeds once it
 * clears after the delay. Pausing cancels the delay, and the next onResume routes at once.
 */
package com.nordelix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.nordelix.R;
import com.nordelix.data.model.AccessData;
import com.nordelix.utils.AccountHelper;
import com.nordelix.utils.Preferences;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Delay in milliseconds for postDelayed.
     */
    private static final int MAX_SPLASH_DELAY = 2500;

    /**
     * Static, so one flag is shared by every instance of this class and of ConnectActivity.
     */
    private static AtomicBoolean mSplashDelayRunning = new AtomicBoolean(false);

    private Handler mHandler;
    private Runnable mSplashDelay;

    /**
     * Set in onPause so the following onResume routes immediately.
     */
    private boolean mPaused = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.getAppPreferences(this);
        setContentView(R.layout.activity_spash);
        mHandler = new Handler();
        mSplashDelay = new Runnable() {
            @Override
            public void run() {
                // getAndSet clears the flag even when the check fails. Example: the delay elapses
                // while the check is still required, so the flag becomes false, and the listener
                // later routes once the preference clears.
                if (mSplashDelayRunning.getAndSet(false) && canProceed(Preferences.getEventPreferences(getApplicationContext()))) {
                    startMain();
                }
            }
        };
        mSplashDelayRunning.set(true);
        mHandler.postDelayed(mSplashDelay, MAX_SPLASH_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause, routing happens at once, without the delay or the event check.
        if (mPaused) {
            startMain();
        }
        // The listener is registered only while resumed, matching the unregister in onPause.
        Preferences.getEventPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Preferences.getEventPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        // Handler and runnable are nulled and the flag set only on the first pause. Later pauses
        // skip this block.
        if (mHandler != null) {
            if (mSplashDelay != null) {
                mHandler.removeCallbacks(mSplashDelay);
            }
            mSplashDelay = null;
            mHandler = null;
            mPaused = true;
        }
    }

    public void startNext() {
        // A missing key counts as a first launch.
        final boolean firstLaunch = Preferences.getAppPreferences(this).getBoolean("arg_first_launch", true);
        if (firstLaunch || !AccountHelper.isLoggedIn(this)) {
            IntroActivity.start(this, firstLaunch);
        } else {
            final AccessData accessData = AccessData.retrieve(this);
            long nordeLixId = -1;
            // An offline session with a saved location takes precedence over a link parameter.
            if (accessData != null && accessData.session != null && !accessData.session.online && accessData.location != null) {
                nordeLixId = accessData.location.id;
            } else {
                // Example: launch data "?location_id=42" gives 42 and opens LocationActivity. A
                // missing or non-numeric parameter makes Long.valueOf throw NumberFormatException,
                // which yields -1.
                if (getIntent() != null && getIntent().getData() != null) {
                    try {
                        nordeLixId = Long.valueOf(getIntent().getData().getQueryParameter("location_id"));
                    } catch (NumberFormatException e) {
                        nordeLixId = -1;
                    }
                }
            }
            // Zero or negative ids fall back to the main screen.
            if (nordeLixId > 0) {
                LocationActivity.startWithNordelixId(this, nordeLixId);
            }
            else {
                MainActivity.start(this);
            }
        }
    }

    private void startMain() {
        startNext();
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Reacts only to the check key when it is now false or removed. It routes only if the
        // delay has already run, otherwise the delayed runnable handles it.
        if ("access_data_check_required".equals(key) && canProceed(sharedPreferences)) {
            Log.d("zzz", "onSharedPreferenceChanged event check required removed!");
            if (!mSplashDelayRunning.get()) {
                startMain();
            }
        }
    }

    private boolean canProceed(final SharedPreferences sharedPreferences) {
        // An absent key counts as no check required.
        return !sharedPreferences.getBoolean("access_data_check_required", false);
    }

}
