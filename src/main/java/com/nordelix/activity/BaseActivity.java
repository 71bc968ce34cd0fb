/*
 * Shared base for the app's activities. It wraps the base context with the Calligraphy wrapper and
 * tracks whether the activity is between onResume and onPause. It also sets up the toolbar.
 * Subclasses shape toolbar behaviour by overriding isSubActivity, getToolbarLabel and homeToggled.
 * initToolbar reads isSubActivity to pick the navigation icon, and onOptionsItemSelected reads it
 * to decide whether home acts as back.
 */
package com.nordelix.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.nordelix.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * True only between onResume and onPause. Subclasses read it through isRunning before showing
     * dialogs.
     */
    private boolean mIsRunning;

    /**
     * Final, so subclasses cannot override this two-argument variant. The activities here override
     * the one-argument onCreate instead.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState, final PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsRunning = false;
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A sub-activity treats the home button as back. Otherwise homeToggled gets the first
        // chance, and the default handling runs only when it returns false.
        if (item.getItemId() == android.R.id.home) {
            if (isSubActivity()) {
                onBackPressed();
                return true;
            }
            else {
                return homeToggled(item) || super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs the content view to be set first, since it looks up R.id.toolbar. It returns null when
     * the layout has no such view or no action bar results, and in the first case mToolbar stays
     * null.
     */
    protected ActionBar initToolbar() {
        final View toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return null;
        }
        mToolbar = (Toolbar) toolbar;
        setSupportActionBar((Toolbar) toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return null;
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The back icon goes with the back behaviour in onOptionsItemSelected, and the menu icon
        // goes with homeToggled.
        if (isSubActivity()) {
            mToolbar.setNavigationIcon(R.drawable.ic_nav_back);
        }
        else {
            mToolbar.setNavigationIcon(R.drawable.icn_menu);
        }
        actionBar.setTitle(getToolbarLabel());
        return actionBar;
    }

    protected String getToolbarLabel() {
        return "";
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public boolean isSubActivity() {
        return false;
    }

    public boolean homeToggled(final MenuItem item) {
        return false;
    }

    protected final boolean isRunning() {
        return mIsRunning;
    }

}
