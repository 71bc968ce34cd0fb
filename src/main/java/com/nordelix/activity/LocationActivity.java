/*
 * Shows one location's details and carries out the hotspot connection flow that the detail
 * fragment requests through HotspotController. connectHotspot shows a progress dialog and turns
 * wifi on. It then either builds the access point from its arguments or scans and picks the result
 * whose SSID matches. prepareConnection optionally sends a prepare request, and continues whether
 * that request succeeds or fails. startWifiAPConnection enables the network and reports to the
 * listener. mConnectDialog and mWifiBroadcastReceiver are the shared state, and both are cleared
 * on pause.
 */
package com.nordelix.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;

import com.google.gson.JsonElement;
import com.nordelix.C;
import com.nordelix.R;
import com.nordelix.controller.ConnectionCheckResultListener;
import com.nordelix.controller.HotspotController;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.WifiAp;
import com.nordelix.fragment.dialog.ConnectedDialogFragment;
import com.nordelix.fragment.dialog.ConnectionFailedDialogFragment;
import com.nordelix.fragment.location.LocationDetailFragment;
import com.nordelix.utils.LogHelper;
import com.nordelix.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LocationActivity extends BaseActivity implements HotspotController {

    private static final String ARG_API_ID = "arg_api_id";
    private static final String ARG_NORDELIX_ID = "arg_nordelix_id";
    private static final String ARG_AUTO_CONNECT = "arg_auto_connect";

    private ConnectedDialogFragment mConnectDialog;
    private BroadcastReceiver mWifiBroadcastReceiver;

    /**
     * Opens by API id with the auto-connect extra false.
     */
    public static void startWithId(final Context context, final long id) {
        final Intent starter = new Intent(context, LocationActivity.class);
        starter.putExtra(ARG_API_ID, id);
        starter.putExtra(ARG_AUTO_CONNECT, false);
        context.startActivity(starter);
    }

    /**
     * Opens by nordelix id with the auto-connect extra true.
     */
    public static void startWithNordelixId(final Context context, final long id) {
        final Intent starter = new Intent(context, LocationActivity.class);
        starter.putExtra(ARG_NORDELIX_ID, id);
        starter.putExtra(ARG_AUTO_CONNECT, true);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // isSubActivity returns true, so the toolbar gets the back icon.
        initToolbar();
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Defaults to 0 when the extra is absent, which sends control to the nordelix-id
            // branch.
            final long apiId = getIntent().getLongExtra(ARG_API_ID, 0);
            // A positive API id wins. Otherwise the nordelix id is used, which is 0 when absent.
            if (apiId > 0) {
                transaction.replace(R.id.content_view, LocationDetailFragment.createWithId(apiId));
            }
            else {
                transaction.replace(R.id.content_view,
                        LocationDetailFragment.createWithNordelixId(getIntent().getLongExtra(ARG_NORDELIX_ID, 0)));
            }
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any progress dialog left over from before the pause.
        hideConnectDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideConnectDialog();
        // Unregistered so a pending scan result is not delivered after pausing. It is set to null
        // because unregistering the same receiver twice throws.
        if (mWifiBroadcastReceiver != null) {
            unregisterReceiver(mWifiBroadcastReceiver);
            mWifiBroadcastReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back and home both open the main screen and finish, instead of returning to whatever
        // screen was below.
        super.onBackPressed();
        MainActivity.start(this);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Overrides BaseActivity's sub-activity behaviour, where home would act as plain back.
            MainActivity.start(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isSubActivity() {
        return true;
    }

    @Override
    public void login() {
        showConnectDialog();
        if (!NetworkRequest.hotspotLogin(getApplicationContext())) {
            displayError();
        }
    }

    @Override
    public void sessionStarted(final boolean successful) {
        // On success the stored session is marked online and saved. The startNext methods of
        // IntroActivity and SplashActivity then no longer redirect here for that session.
        if (successful) {
            if (mConnectDialog != null) {
                mConnectDialog.dismissConnected();
                mConnectDialog = null;
            }
            final AccessData accessData = AccessData.retrieve(this);
            if (accessData != null && accessData.session != null) {
                accessData.session.online = true;
                accessData.save(this);
            }
        }
        else {
            displayError();
        }
    }

    @Override
    public void hideConnectDialog() {
        if (mConnectDialog != null) {
            mConnectDialog.dismiss();
            mConnectDialog = null;
        }
    }

    @NonNull
    private void showConnectDialog() {
        // A new dialog is created only when none is currently showing and the activity is resumed,
        // which avoids stacked dialogs.
        if ((mConnectDialog == null || mConnectDialog.getDialog() == null || !mConnectDialog.getDialog().isShowing())
                && isRunning()) {
            mConnectDialog = ConnectedDialogFragment.create();
            mConnectDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onRetryConnection() {
        // Retrying asks the shown detail fragment to connect again. Any other fragment is ignored.
        final Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.content_view);
        if (currentFrag instanceof LocationDetailFragment) {
            ((LocationDetailFragment) currentFrag).connect();
        }
    }

    @Override
    public void displayError() {
        // The error dialog appears only in the foreground, and it closes the progress dialog at
        // the same time.
        if (isRunning() && !isFinishing()) {
            ConnectionFailedDialogFragment.create(false).show(getSupportFragmentManager(), "connectionError");
            hideConnectDialog();
        }
    }

    @Override
    public void hotspotConnected() {
        // Dismissed through dismissConnected rather than dismiss, as also done in sessionStarted.
        if (mConnectDialog != null && !isFinishing()) {
            mConnectDialog.dismissConnected();
            mConnectDialog = null;
        }
    }

    @Override
    public void connectHotspot(final String ssid, final String password, final long nordeLixId, final long venueId, final ConnectionCheckResultListener connectionResult) {
        showConnectDialog();

        final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Wifi must be on for both the scan and the network switch below.
        wifiManager.setWifiEnabled(true);
        // The MAC address is looked up only when there is a nordelix id, since only the prepare
        // request uses it.
        final String macAddress = nordeLixId > 0 ? Utils.getMacAddr(wifiManager) : null;
        // From Marshmallow on, wifi scan results need the location permission; without it connect directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With no scan results available, the AP is built from the arguments: open for a
            // null or empty password, otherwise WPA.
            final WifiAp apResult = new WifiAp(ssid, (password == null || password.length() == 0)
                    ? C.Values.WIFI_TYPE_OPEN : C.Values.WIFI_TYPE_WPA, password);
            prepareConnection(apResult, password, connectionResult, nordeLixId, venueId, macAddress);
        }
        else {
            // A receiver from an earlier attempt whose scan has not come back yet is replaced.
            if (mWifiBroadcastReceiver != null) {
                unregisterReceiver(mWifiBroadcastReceiver);
            }
            mWifiBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // The receiver removes itself on its first broadcast, so one scan answers one
                    // connection attempt.
                    if (mWifiBroadcastReceiver != null) {
                        unregisterReceiver(mWifiBroadcastReceiver);
                        mWifiBroadcastReceiver = null;
                    }
                    final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    final List<ScanResult> results = wifiManager.getScanResults();
                    // Scan results are logged before matching, including when no SSID matches.
                    LogHelper.saveScanResults(context, results);
                    // The first result whose SSID matches wins. The password comes from the
                    // arguments, since scan results carry none.
                    for (final ScanResult result : results) {
                        final WifiAp apResult = new WifiAp(result);
                        if (Utils.ssidEquals(ssid, apResult.ssid)) {
                            apResult.pass = password;
                            prepareConnection(apResult, password, connectionResult, nordeLixId, venueId, macAddress);
                            return;
                        }
                    }
                    // No matching SSID: the not-available dialog is shown and the listener gets
                    // (false, true), but only while in the foreground.
                    if (isRunning() && !isFinishing()) {
                        ConnectionFailedDialogFragment.createAPNotAvailable().show(getSupportFragmentManager(), "connectionError");
                        hideConnectDialog();
                        connectionResult.onConnectionResultReceived(false, true);
                    }
                }
            };
            // Registered before startScan so the results broadcast cannot arrive with nobody
            // listening.
            registerReceiver(mWifiBroadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            wifiManager.startScan();
        }
    }

    private void prepareConnection(final WifiAp apConfig, final String password, final ConnectionCheckResultListener connectionResult, final long nordeLixId,
                                   final long venueId, final String macAddress) {
        // The prepare request needs both a positive id and a MAC. Colons become hyphens, so
        // "aa:bb:cc" is sent as "aa-bb-cc". isOrdinary is false after a prepare request and true
        // otherwise, and it is only passed on to logAttempt.
        if (nordeLixId > 0L && macAddress != null) {
            NetworkRequest.prepareConnection(this, nordeLixId, macAddress.replace(":", "-"), new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(final Call<JsonElement> call, final Response<JsonElement> response) {
                    // Response and failure both continue, so the prepare request never blocks the
                    // connection.
                    proceedWithConnection();
                    Log.d("zzz", "prepare connection onResponse " + (response == null ? " bla " : response.code()));
                }

                @Override
                public void onFailure(final Call<JsonElement> call, final Throwable t) {
                    proceedWithConnection();
                    Log.d("zzz", "prepare connection onFailure");
                }

                private void proceedWithConnection() {
                    startWifiAPConnection(apConfig, password, false, venueId, connectionResult);
                }
            });
        }
        else {
            startWifiAPConnection(apConfig, password, true, venueId, connectionResult);
        }
    }

    private boolean startWifiAPConnection(final WifiAp apConfig, final String password, final boolean isOrdinary, final long venueId, final ConnectionCheckResultListener connectionResult) {
        LogHelper.logAttempt(this, getContentResolver(), apConfig, isOrdinary, venueId);

        final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The password is set on the config before getNetworkId uses it.
        apConfig.pass = password;
        final int netId = apConfig.getNetworkId(wifiManager, false);
        // A negative id means no usable network configuration. The listener gets (false, false)
        // without an error dialog.
        if (netId < 0) {
            connectionResult.onConnectionResultReceived(false, false);
            return false;
        }
        // Disconnects first. enableNetwork with true then disables other networks so the device
        // switches to this one.
        wifiManager.disconnect();
        if (!wifiManager.enableNetwork(netId, true)) {
            displayError();
            connectionResult.onConnectionResultReceived(false, false);
            LogHelper.logErrorUnreachable(this, venueId);
            return false;
        }
        wifiManager.reconnect();
        // Success here only means the network was enabled and a reconnect requested. Association
        // happens afterwards.
        connectionResult.onConnectionResultReceived(true, false);
        return true;
    }

}
