/*
 * Runs the main screen: a view pager of venue fragments whose tab at index 1 is the list, a
 * navigation drawer with a profile header, a notifications switch and logout, and a category
 * filter panel. onCreate connects a GoogleApiClient for fused location, and onConnected or
 * onResume then call startLocationUpdates. That method requests permissions or falls back to a
 * default position when none is granted. Each fix is pushed to the pager's fragments and starts a
 * venue load through NetworkRequest. The flag mRequestingLocationUpdates is shared by onConnected,
 * onResume, the permission result and saved state. The About item puts an intro fragment on the
 * back stack with most toolbar children hidden, and finishTutorial undoes both.
 */
package com.nordelix.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.nordelix.C;
import com.nordelix.R;
import com.nordelix.adapter.pager.LocationsPagerAdapter;
import com.nordelix.controller.LocationLoadController;
import com.nordelix.controller.LocationsSetController;
import com.nordelix.controller.TutorialController;
import com.nordelix.data.api.FacebookApi;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.User;
import com.nordelix.fragment.dialog.AddLocationFacebookDialogFragment;
import com.nordelix.fragment.intro.IntroFragment;
import com.nordelix.fragment.location.LocationsCollectionFragment;
import com.nordelix.fragment.location.VenuesListFragment;
import com.nordelix.fragment.location.VenuesMapFragment;
import com.nordelix.utils.AccountHelper;
import com.nordelix.utils.LocationHelper;
import com.nordelix.utils.NotificationsHelper;
import com.nordelix.utils.Preferences;
import com.nordelix.utils.TrackingManager;
import com.nordelix.view.CircleTransform;
import com.nordelix.view.LocationFiltersView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
                                                          LocationsSetController,
                                                          TutorialController,
                                                          LocationListener,
                                                          GoogleApiClient.ConnectionCallbacks,
                                                          GoogleApiClient.OnConnectionFailedListener,
                                                          FragmentManager.OnBackStackChangedListener,
                                                          LocationLoadController {

    /**
     * Bundle key that carries mRequestingLocationUpdates across recreation, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting_location_updates";

    /**
     * These fields are filled by ButterKnife.bind in onCreate and must not be used before that
     * call.
     */
    @Bind(R.id.location_view_pager)
    ViewPager mPager;
    @Bind(R.id.location_view_tabs)
    TabLayout mTabs;
    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.drawer_menu)
    NavigationView mNavView;

    @Bind(R.id.location_filter_button)
    TextView mLocationFilterButton;
    @Bind(R.id.location_filter_list_container)
    LocationFiltersView mFilter;

    @Bind(R.id.menu_item_logout)
    View mLogout;

    @Bind(R.id.menu_version)
    TextView appVersion;

    /**
     * Created in onCreate. Loops over its positions call instantiateItem to reach each page's
     * fragment.
     */
    private LocationsPagerAdapter mAdapter;
    /**
     * A new receiver is made on each onResume, then unregistered and set to null in onPause.
     */
    private CallbackReceiver mCallbackReceiver;
    /**
     * Receives activity results so Facebook login outcomes are recognised in onActivityResult.
     */
    private CallbackManager mCallBackManager;

    /**
     * A default LocationRequest; no interval or priority is set on it here.
     */
    private LocationRequest mLocationRequest;
    /**
     * Built and connected in onCreate, disconnected and set to null in onDestroy.
     */
    private GoogleApiClient mClient;
    /**
     * Set true when location permissions are requested and false once they are granted. While true,
     * onConnected and onResume don't start updates themselves.
     */
    private boolean mRequestingLocationUpdates;

    /**
     * Starts the activity with a plain intent that has no extras or flags.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkRequest.sendLogs(this, true); // send logs when app opened
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The version label is a fixed string, not read from the package info.
        appVersion.setText(String.format("v.%s", "2.0.1"));
        // Must exist before onActivityResult runs, because that method calls it unconditionally.
        mCallBackManager = CallbackManager.Factory.create();

        mAdapter = new LocationsPagerAdapter(this, getSupportFragmentManager());
        // Changing page closes an open filter panel and records whether the list tab, position 1,
        // is now selected.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (mFilter.getVisibility() == View.VISIBLE) {
                    toggleFilter();
                }
                // Any position other than 1 is saved as the map tab.
                saveTabPosition(position == 1);
            }
        });
        mPager.setAdapter(mAdapter);
        // setupWithViewPager creates the tabs from the adapter, so getTabAt(1) below depends on
        // this order.
        mTabs.setupWithViewPager(mPager);

        initToolbar();

        // Opening the drawer also closes the filter panel if it is showing.
        DrawerLayout.DrawerListener drawerToggle = new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mFilter.getVisibility() == View.VISIBLE) {
                    toggleFilter();
                }
            }
        };

        mDrawerLayout.addDrawerListener(drawerToggle);
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.overlay_light));

        mNavView.setNavigationItemSelectedListener(this);

        // on older than lollipop, pad menu item titles
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Menu navMenu = mNavView.getMenu();
            if (navMenu != null) {
                for (int i = 0; i < navMenu.size(); i++) {
                    CharSequence currentTitle = navMenu.getItem(i).getTitle();
                    // Four no-break spaces are added to each title; the padding is added again
                    // each time onCreate runs.
                    navMenu.getItem(i).setTitle("\u00a0\u00a0\u00a0\u00a0" + currentTitle);
                }
            }
        }

        toggleAppNotifications();

        // Any radio selection change calls filterChanged, which updates the fragments and closes
        // the panel.
        mFilter.getItemsView().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                filterChanged();
            }
        });

        mLocationRequest = new LocationRequest();
        // This activity serves as both connection callback and failure listener. connect returns
        // at once, and onConnected follows later.
        mClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mClient.connect();

        // The flag is restored only when the key is present; otherwise it keeps its default of
        // false.
        if (savedInstanceState != null && savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
            mRequestingLocationUpdates = savedInstanceState.getBoolean(REQUESTING_LOCATION_UPDATES_KEY);
        }

        // open the List tab if it was opened last or if there is no network connection
        boolean isListTab = Preferences.getAppPreferences(this).getBoolean("was_last_opened_tab_list", false);
        // When the saved preference says map, a missing active network or one that is not
        // connected still switches to the list tab.
        if (!isListTab) {
            ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isListTab = (activeNetworkInfo == null || !activeNetworkInfo.isConnected());
        }
        if (isListTab) {
            TabLayout.Tab listTab = mTabs.getTabAt(1);
            if (listTab != null) {
                listTab.select();
            }
        }
    }

    /**
     * apply writes the preference in the background, so the call returns without waiting for the
     * disk.
     */
    private void saveTabPosition(boolean openedListTab) {
        Preferences.getAppPreferences(this).edit().putBoolean("was_last_opened_tab_list", openedListTab).apply();
        Log.d("zzz", "saveTabPosition selected tab! " + (openedListTab ? "list" : "map"));
    }

    /**
     * Syncs the drawer's notifications switch with NotificationsHelper. The listener is removed
     * before setChecked, so restoring the state does not call toggleNotifications or show a toast.
     */
    private void toggleAppNotifications() {
        Menu menu = mNavView.getMenu();
        if (menu != null) {
            SwitchCompat toggleNotifications = (SwitchCompat) menu.findItem(R.id.nav_notifications).getActionView();

            // set listener to null to avoid duplicate responses
            toggleNotifications.setOnCheckedChangeListener(null);

            toggleNotifications.setChecked(NotificationsHelper.areNotificationsEnabled());
            toggleNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every change is applied and shown in a toast, but only enabling is sent as a
                    // tracking event.
                    NotificationsHelper.toggleNotifications(isChecked);
                    if (isChecked) {
                        TrackingManager.sendEvent(MainActivity.this, "menu", "enable notifications", "");
                    }
                    Toast.makeText(MainActivity.this,
                                   isChecked? R.string.notification_label_enabled : R.string.notification_label_disabled,
                                   Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The header is rebuilt on each resume so a login or logout made elsewhere shows in the
     * drawer.
     */
    @Override protected void onResume() {
        super.onResume();

        initHeader();

        // registers broadcast receiver with the actions we want to receive
        mCallbackReceiver = new CallbackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_EMAIL_VERIFICATION_SENT");
        filter.addAction("ACTION_USER_CREATED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCallbackReceiver, filter);
        // Updates start here only when the client is already connected and no permission request
        // is pending. Otherwise onConnected or onRequestPermissionsResult starts them.
        if (mClient.isConnected() && !mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        // Paired with the removal in onPause, so back stack changes are handled only while the
        // activity is resumed.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override protected void onPause() {
        super.onPause();
        // Updates are removed only when connected, matching the connected check before they are
        // requested.
        if (mClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mClient, this);
        }
        // The null check skips unregistering when no receiver is registered. Setting the field to
        // null stops a second pause from unregistering it twice.
        if (mCallbackReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallbackReceiver);
            mCallbackReceiver = null;
        }

        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mClient != null) {
            mClient.disconnect();
            mClient = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results must reach the callback manager. Only the login's result then
        // refreshes Facebook user info and reruns addLocation.
        if (mCallBackManager.onActivityResult(requestCode, resultCode, data)) {
            FacebookApi.getUserInfo(getApplicationContext());
            addLocation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The flag is written before super so it is in the bundle the system keeps.
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected String getToolbarLabel() {
        return getString(R.string.menu_button_hotspots);
    }

    @Override
    public boolean homeToggled(MenuItem item) {
        super.homeToggled(item);
        // Opens the drawer from the start edge and sends a tracking event for the menu view.
        mDrawerLayout.openDrawer(Gravity.START);
        TrackingManager.sendView(this, "menu");
        return false;
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up by id instead of using the bound field. An open drawer consumes the
        // back press.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Hotspots clears any tutorial, New location adds a location or asks for permission, and
        // About shows the intro. Any other id returns early and leaves the drawer open.
        switch(item.getItemId()) {
            case R.id.nav_hotspots:
                // A back stack entry means the intro tutorial is showing; finishTutorial pops it
                // and restores the toolbar.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    finishTutorial();
                }
                item.setChecked(true);
                break;
            case R.id.nav_new_location:
                // On devices below M this always passes, so addLocation runs there without a
                // dialog.
                if (hasCurrentLocationPermission()) {
                    addLocation();
                } else {
                    enablePermissionsDialog();
                }
                break;
            case R.id.nav_about:

                // if showing intro, don't do anything
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof IntroFragment) {
                    break;
                }

                Toolbar toolbar = getToolbar();
                if (toolbar != null) {
                    // Every toolbar child except ImageButtons is hidden while the intro shows;
                    // finishTutorial makes all of them visible again.
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        View child = toolbar.getChildAt(i);
                        if (!(child instanceof ImageButton)) {
                            child.setVisibility(View.GONE);
                        }
                    }

                    // The replacement goes on the back stack as "tutorial", so Back pops it and
                    // onBackStackChanged then restores the toolbar and the Hotspots check.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, IntroFragment.create(true, false))
                            .addToBackStack("tutorial")
                            .commit();
                    item.setChecked(true);
                }
                break;
            default:
                return false;
        }

        // Handled items close the drawer. The method still returns false, so checked state comes
        // only from the explicit setChecked calls above.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
        return false;
    }

    @OnClick(R.id.menu_item_logout)
    public void logOut() {
        User curUser = User.retrieve(this);
        if (curUser != null) {
            TrackingManager.sendEvent(this, "authentication", "logged out", curUser.userId);
        }
        User.clear(this);
        if (AccountHelper.facebookLogin()) {
            LoginManager.getInstance().logOut();
        }
        IntroActivity.start(this);
        finish();
    }

    /**
     * Resyncs the notifications switch with the current NotificationsHelper state.
     */
    public void refreshMenu() {
        // update notifications toggle
        toggleAppNotifications();
    }

    @OnClick(R.id.location_filter_list_container)
    public void filterContainerClicked(View container) {
        toggleFilter();
    }

    @OnClick(R.id.location_filter_button)
    public void toggleFilter() {
        int arrowRes;
        if (mFilter.getVisibility() == View.VISIBLE) {
            mFilter.hide();
            arrowRes = R.drawable.icn_arrow_down_small;
        } else {
            TrackingManager.sendView(this, "filter");
            mFilter.reveal();
            arrowRes = R.drawable.icn_arrow_up_small;
        }
        // From API 17 the relative variant is used, so the arrow sits at the end edge in
        // right-to-left layouts too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mLocationFilterButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, arrowRes, 0);
        } else {
            mLocationFilterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowRes, 0);
        }
    }

    /**
     * Maps the checked radio id to a button label and a tracking name. Then it sends the raw id to
     * every collection fragment, closes the panel and logs the choice.
     */
    public void filterChanged() {
        int labelResId;

        int filterId = mFilter.getItemsView().getCheckedRadioButtonId();

        String eventName;

        switch(filterId) {
            // default shares the filter_all branch, so an unknown id, or -1 when no button is
            // checked, shows All and is tracked as "all".
            default:
            case R.id.filter_all:
                labelResId = R.string.category_label_all_plural;
                eventName = "all";
                break;
            case R.id.filter_restaurant:
                labelResId = R.string.category_label_restaurant_cafe_plural;
                eventName = "restaurant_cafe";
                break;
            case R.id.filter_nightlife:
                labelResId = R.string.category_label_nightlife_leisure_plural;
                eventName = "nightlife_leisure";
                break;
            case R.id.filter_hotel:
                labelResId = R.string.category_label_hotels_plural;
                eventName = "hotels";
                break;
            case R.id.filter_shop:
                labelResId = R.string.category_label_shops_plural;
                eventName = "shops";
                break;
            case R.id.filter_other:
                labelResId = R.string.category_label_other_locations_plural;
                eventName = "other_locations";
                break;
        }

        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // instantiateItem returns the page's current fragment, or creates one, so every
                // page receives the filter even if it is off screen.
                Object fragment = mAdapter.instantiateItem(mPager, i);
                if (fragment instanceof LocationsCollectionFragment) {
                    ((LocationsCollectionFragment) fragment).filterChanged(filterId);
                }
            }
        }
        mLocationFilterButton.setText(labelResId);
        // Toggling after a selection closes the panel, since the choice was made while it was
        // open.
        toggleFilter();

        TrackingManager.sendEvent(this, "filter", "select filter", eventName);
    }

    @Override
    public void addLocation() {
        // Adding a location needs a Facebook login; without one a dialog is shown instead, and
        // onActivityResult calls this again after a login result.
        if (AccountHelper.facebookLogin()) {

            // The add screen opens only when startLocationUpdates returns true. It returns true
            // once a permission is granted, even while the client is still connecting.
            if (startLocationUpdates()) {
                AddLocationActivity.start(this);
            }
        } else {
            AddLocationFacebookDialogFragment.create().show(getSupportFragmentManager(), "add_locaiton_fb_dialog");
        }
    }

    @Override
    public void requestLocationUpdate() {
        startLocationUpdates();
    }

    /**
     * Returns false when neither fine nor coarse location is granted. In that case both are
     * requested and venues load for the default position meanwhile. Returns true once updates are
     * requested, or left to onConnected while the client connects, even if no fix is available
     * yet.
     */
    protected boolean startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Marks a permission request as pending so onConnected and onResume do not start
            // updates again.
            mRequestingLocationUpdates = true;
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // The request code is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, C.RequestCode.PERMISSION_LOCATION);
            getLocationsForDefault();
            return false;
        }
        // Updates need a connected client; until it connects, onConnected starts them.
        if (!mClient.isConnected()) {
            return true;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mClient, mLocationRequest, this);

        // Availability is checked right after requesting updates. If it is unknown or false,
        // venues load once for the fallback position while waiting for a fix.
        LocationAvailability availability = LocationServices.FusedLocationApi.getLocationAvailability(mClient);
        if (availability == null || !availability.isLocationAvailable()) {
            getLocationsForDefault();
        }

        return true;
    }

    /**
     * If location update fails, get locations for the current or default location
     */
    private void getLocationsForDefault() {
        Location loc = LocationHelper.getCurrentLocationOrDefault();
        // Unlike onLocationChanged, this load passes no LocationLoadController, so
        // registerLocationsLoadCallFinished gets no report of its outcome.
        NetworkRequest.getLocations(this, loc.getLatitude(), loc.getLongitude());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read; both request arrays here list fine location first. The
        // pending flag is cleared only when that permission is granted.
        switch(requestCode) {
            case C.RequestCode.PERMISSION_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mRequestingLocationUpdates = false;
                    startLocationUpdates();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean hasCurrentLocationPermission() {
        // Below M permissions are granted at install time, so this returns true; from M either
        // fine or coarse location is enough.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
               ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
               ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void enablePermissionsDialog() {
        // Runtime permission APIs need M, so older devices return without showing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        TrackingManager.sendEvent(this, "menu", "enable location", "");

        if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // We don't have permission, so request it
            String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, C.RequestCode.PERMISSION_LOCATION);
        } else {
            // permission has been denied previously, send to app settings
            new AlertDialog
                    .Builder(this)
                    .setMessage(R.string.home_map_nopermission_label_allow_notifications)
                    .setCancelable(false)
                    .setPositiveButton(R.string.howitworks_title_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI opens this app's own details page in system
                            // settings.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            MainActivity.this.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.add_location_facebook_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

        }
    }

    /**
     * Sends the centre of the new bounds, along with the bounds, to every collection fragment in
     * the pager.
     */
    @Override
    public void locationChanged(LatLngBounds bounds) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Object fragment = mAdapter.instantiateItem(mPager, i);
                if (fragment instanceof LocationsCollectionFragment) {
                    ((LocationsCollectionFragment) fragment).locationChanged(bounds.getCenter(), bounds);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Skipped while a permission request is pending; onRequestPermissionsResult starts updates
        // once permission is granted.
        if (!mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // The fix is stored through LocationHelper before the fragments are updated. The map
        // fragment gets the Location itself, and the list fragment gets a LatLng with null bounds.
        LocationHelper.updateLocation(this, location);
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Object fragment = mAdapter.instantiateItem(mPager, i);
                if (fragment instanceof VenuesMapFragment) {
                    ((VenuesMapFragment) fragment).currentLocationChanged(location);
                } else if (fragment instanceof VenuesListFragment) {
                    ((VenuesListFragment) fragment).locationChanged(new LatLng(location.getLatitude(), location.getLongitude()), null);
                }
            }
            // Venues load for each fix only when the adapter exists. This activity is passed as
            // the LocationLoadController, so it hears whether the load failed.
            NetworkRequest.getLocations(this, location.getLatitude(), location.getLongitude(), this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Rebuilds the drawer header from the stored user. With no user, both the header and logout
     * are hidden. Facebook users get a profile photo. Email users see a verify link while
     * unverified. Local users have the header hidden but logout still shown.
     */
    private  void initHeader() {
        User user = User.retrieve(this);
        View headerView = mNavView.getHeaderView(0);
        View profileHeader = headerView.findViewById(R.id.menu_profile_header);
        if (user == null) {
            profileHeader.setVisibility(View.GONE);
            mLogout.setVisibility(View.GONE);
        } else {
            mLogout.setVisibility(View.VISIBLE);
            String loggedWith = getString(R.string.menu_label_logged_in_with) + " ";
            profileHeader.setVisibility(View.VISIBLE);
            final ImageView profileImage = (ImageView) headerView.findViewById(R.id.menu_profile_image);
            View verifyEmail = headerView.findViewById(R.id.menu_profile_verify_email);
            if ("facebook".equals(user.userType)) {
                profileImage.setVisibility(View.VISIBLE);
                verifyEmail.setVisibility(View.GONE);
                loggedWith += getString(R.string.general_label_facebook);
                int profileSize = getResources().getDimensionPixelSize(R.dimen.profile_image_size);
                // The thumbnail is requested at profile_image_size and cropped to a circle.
                Picasso.with(this)
                       .load(FacebookApi.getThumbUrl(user.facebookId, profileSize))
                       .resize(profileSize, profileSize)
                       .transform(new CircleTransform())
                       .into(profileImage, new Callback() {
                           @Override
                           public void onSuccess() {

                           }

                           @Override
                           public void onError() {

                               Resources res = getResources();
                               Bitmap src = BitmapFactory.decodeResource(res, R.drawable.icn_placeholder_user);

                               RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, src);
                               // The corner radius is half the larger side, so a 96 by 96
                               // placeholder gets radius 48 and shows as a circle.
                               dr.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
                               profileImage.setImageDrawable(dr);
                           }
                       });
            } else {
                profileImage.setVisibility(View.GONE);

                // A local user has the header hidden, but the name and status text are still set
                // below.
                if (user.status == User.STATUS_LOCAL) {
                    profileHeader.setVisibility(View.GONE);
                } else {
                    loggedWith += getString(R.string.general_label_email);
                    if (user.status == User.STATUS_UNVERIFIED) {
                        verifyEmail.setVisibility(View.VISIBLE);
                        // The user is read again when the link is clicked, and only an email user
                        // has the stored user sent through NetworkRequest.putUser; anyone else
                        // gets an error toast.
                        headerView.findViewById(R.id.menu_profile_verify_email_link).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                User user = User.retrieve(MainActivity.this);
                                if (user == null || !"email".equals(user.userType)) {
                                    Toast.makeText(MainActivity.this, R.string.howitworks_label_email_activation_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                NetworkRequest.putUser(MainActivity.this, user);
                                TrackingManager.sendEvent(MainActivity.this, "authentication", "resend activation email", "");
                            }
                        });
                    } else {
                        verifyEmail.setVisibility(View.GONE);
                    }
                }
            }

            ((TextView) headerView.findViewById(R.id.menu_profile_name)).setText(user.getFullName());
            ((TextView) headerView.findViewById(R.id.menu_profile_status)).setText(loggedWith);
        }
    }

    /**
     * Handles local broadcasts, and only while registered between onResume and onPause. A
     * verification-sent action shows a toast, with error text when its "error" extra is true. A
     * user-created action rebuilds the header.
     */
    private class CallbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_EMAIL_VERIFICATION_SENT".equals(intent.getAction())) {
                boolean error = intent.getBooleanExtra("error", false);
                Toast.makeText(MainActivity.this, error ?
                               R.string.howitworks_label_email_activation_error : R.string.howitworks_label_email_activation_sent,
                               Toast.LENGTH_SHORT).show();
            } else if ("ACTION_USER_CREATED".equals(intent.getAction())) {
                initHeader();
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // An empty back stack means the intro is gone, so the toolbar is restored and Hotspots is
        // checked again.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishTutorial();
            mNavView.getMenu().findItem(R.id.nav_hotspots).setChecked(true);
        }
    }

    @Override
    public void finishTutorial() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; with an empty stack nothing
        // is popped.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            for (int i = toolbar.getChildCount() - 1; i >= 0; i--) {
                toolbar.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void registerLocationsLoadCallStarted(Call<ResponseBody> call) {

    }

    @Override
    public void registerLocationsLoadCallFinished(boolean success) {
        // Results that arrive after finish has started are ignored. runOnUiThread lets the failure
        // toast be shown when this is called off the main thread.
        if (isFinishing()) {
            return;
        }

        if (!success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.connection_title_connection_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
