/*
 * Runs a three-step flow for adding a venue: choose a location, then an access point, then enter
 * its password. The fragments report each step through the AddLocationController callbacks, and
 * each step pushes the next fragment onto the back stack. Entering a password sets the state to
 * CONNECT, points Wi-Fi at the chosen network and posts a 7 s timeout. WifiStateReceiver then
 * moves the state along from network broadcasts until the target SSID is joined or the attempt
 * fails. On success, storeWhenConnected waits on a background thread for connectivity and uploads
 * the venue, and onResponse saves the result locally and shows the success dialog. The back-stack
 * depth drives the progress header, and a location API client feeds the last known fix to
 * LocationHelper.
 */
package com.nordelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nordelix.R;
import com.nordelix.controller.AddLocationController;
import com.nordelix.controller.WifiPasswordController;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.WifiAp;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.fragment.add.AddAccessPointFragment;
import com.nordelix.fragment.add.AddCredentialsFragment;
import com.nordelix.fragment.add.AddLocationFragment;
import com.nordelix.fragment.dialog.AddLocationSuccessDialogFragment;
import com.nordelix.fragment.dialog.ConnectedDialogFragment;
import com.nordelix.fragment.dialog.ConnectionFailedDialogFragment;
import com.nordelix.utils.LocationHelper;
import com.nordelix.utils.TrackingManager;
import com.nordelix.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddLocationActivity extends BaseActivity implements AddLocationController, Callback<Venue>, FragmentManager.OnBackStackChangedListener, GoogleApiClient.ConnectionCallbacks
{

    // Progress of connecting to the access point that is being added
    private static final int WIFI_STATE_IDLE = 0;
    /**
     * The state moves from IDLE to CONNECT when a connect is requested, and from CONNECT to
     * PENDING on the first connecting event. It returns to IDLE on success, wrong password or the
     * timeout.
     */
    private static final int WIFI_STATE_CONNECT = 1;
    private static final int WIFI_STATE_PENDING = 2;

    /**
     * Bound by the generated ViewBinder. The two ViewSwitchers each toggle between a TextView
     * child and an ImageView child, which onBackStackChanged selects by type.
     */
    @Bind(R.id.add_location_progress_location) ViewSwitcher mStepLocation;
    @Bind(R.id.add_location_progress_ssid) ViewSwitcher mStepSsid;
    @Bind(R.id.add_location_progress_credentials) TextView mStepCredentials;

    private ConnectedDialogFragment mConnectDialog;

    private WifiAp mWifiAp;

    private Venue mVenue;
    /**
     * Read by the receiver, the timeout and connectWithPassword. A connect counts as success only
     * while this is not IDLE.
     */
    private int mConnectionStatus = WIFI_STATE_IDLE;
    /**
     * Set once the target SSID has been joined. connectWithPassword then skips reconnecting if the
     * same password is submitted again while the device is still on that network.
     */
    private boolean mAuthenticatedOK = false;
    /**
     * True once the single upload retry has been used. storeWhenConnected sets it back to false
     * before each new upload.
     */
    private boolean mRetries;
    private BroadcastReceiver mWifiStateReceiver;

    private Runnable mConnectionStatusRunnable;
    private Runnable mDelayedAddLocationRunnable;
    /**
     * Created lazily by whichever method needs to post first, and dropped in onPause together with
     * both pending runnables.
     */
    private Handler mHandler;

    private GoogleApiClient mGoogleApiClient;

    public static void start(Context context)
    {
        Intent starter = new Intent(context, AddLocationActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_location);

        ButterKnife.bind(this);

        initToolbar();

        // On recreation the fragment manager restores the current fragment and back stack itself,
        // so the first step is added only on a fresh start. It is not put on the back stack, so
        // the stack depth counts the steps after it.
        if (null == savedInstanceState)
        {
            switchFragment(AddLocationFragment.create(), false);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (null == mGoogleApiClient)
        {
            mGoogleApiClient = new GoogleApiClient
                    .Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API).build();
        }
    }

    @Override
    protected void onStart()
    {
        // Connecting in onStart and disconnecting in onStop ties the location client to the
        // activity being visible, and onConnected runs after each connect.
        mGoogleApiClient.connect();

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        mGoogleApiClient.disconnect();

        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A new receiver is registered on every resume and unregistered in onPause, so Wi-Fi
        // broadcasts that arrive while paused are never seen.
        mWifiStateReceiver = new WifiStateReceiver();
        registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * Drives the connect state. A connecting event moves CONNECT to PENDING. Joining the target
     * SSID in any non-IDLE state stores the venue. Joining another network, or dropping, while
     * PENDING is treated as a wrong password. Joining another network while still CONNECT changes
     * nothing.
     */
    private class WifiStateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.d("zzz", "onReceive network sessionStatus changed ! " + mConnectionStatus);
            // Events are ignored until an access point has been chosen through addNetworkInfo.
            if (null != mWifiAp)
            {
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
                {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != info)
                    {
                        if (info.isConnectedOrConnecting())
                        {
                            // Any connecting or connected event cancels the pending 7 s timeout
                            // without reporting a failure.
                            stopConnectionRunnable(true);

                            if (info.isConnected())
                            {
                                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                                // Android 9 and later no longer send EXTRA_WIFI_INFO with this broadcast.
                                if (null == wifiInfo)
                                {
                                    wifiInfo = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo();
                                }

                                // The state check keeps a later join of the same network, for
                                // example after the timeout reset the state to IDLE, from storing
                                // the venue again.
                                if (mWifiAp.ssidEquals(wifiInfo.getSSID()) && mConnectionStatus != WIFI_STATE_IDLE)
                                {
                                    mConnectionStatus = WIFI_STATE_IDLE;
                                    storeWhenConnected();
                                }
                                else if (mConnectionStatus == WIFI_STATE_PENDING)
                                {
                                    signalWrongPass();
                                    Log.d("zzz", "onReceive FAILED TO CONNECT? Another network");
                                }
                            }
                            else if (mConnectionStatus == WIFI_STATE_CONNECT)
                            {
                                mConnectionStatus = WIFI_STATE_PENDING;
                            }
                        }
                        else if (mConnectionStatus == WIFI_STATE_PENDING)
                        {
                            stopConnectionRunnable(true);

                            signalWrongPass();
                            Log.d("zzz", "onReceive FAILED TO CONNECT? Disconnected");
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the timeout and marks the network as authenticated, then polls for connectivity off
     * the UI thread. After the first connected check it uploads the venue with this activity as
     * the Retrofit callback. If all five checks fail, it shows the failure dialog instead.
     */
    private void storeWhenConnected()
    {
        stopConnectionRunnable(true);

        Log.d("zzz", "storeWhenConnected ");

        mAuthenticatedOK = true;

        // Wait up to five times three seconds for a connected network before storing the location
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean connected = false;

                ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                int tries = 0;
                while (tries < 5)
                {
                    connected = false;

                    // Android 5.0 and later list Network objects; older releases read the
                    // deprecated array of NetworkInfo. In both branches a connected network of any
                    // type ends the check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        for (Network network : mgr.getAllNetworks())
                        {
                            NetworkInfo networkInfo = mgr.getNetworkInfo(network);
                            // A network that went away since the list was read has no info.
                            if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                            {
                                connected = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                        NetworkInfo[] info = mgr.getAllNetworkInfo();
                        if (info != null)
                        {
                            for (NetworkInfo anInfo : info)
                            {
                                if (anInfo.getState() == NetworkInfo.State.CONNECTED)
                                {
                                    connected = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!connected)
                    {
                        Log.d("zzz", "run not connected! waiting 3s...");
                        SystemClock.sleep(3000);
                        tries++;
                    }
                    else
                    {
                        Log.d("zzz", "run connected!");
                        // Gives this upload a fresh single retry in onFailure.
                        mRetries = false;
                        // The MAC address read by Utils.getMacAddr is set on the venue before the
                        // upload, so the request carries it.
                        mVenue.macAddress = Utils.getMacAddr((WifiManager) getSystemService(Context.WIFI_SERVICE));

                        NetworkRequest.putLocation(AddLocationActivity.this, mVenue, AddLocationActivity.this);
                        break;
                    }

                }

                // connected is still false only when all five tries ran out. The break leaves it
                // true.
                if (!connected)
                {
                    connectionFailed(false);
                }
            }
        }).start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The receiver field stays set after unregistering, so each onPause is preceded by an
        // onResume that registered a fresh receiver.
        if (null != mWifiStateReceiver)
        {
            unregisterReceiver(mWifiStateReceiver);
        }
        hideConnectDialog();
        // Cancelling both runnables means neither the timeout failure nor the success dialog fires
        // while paused.
        if (mHandler != null)
        {
            if (mDelayedAddLocationRunnable != null)
            {
                mHandler.removeCallbacks(mDelayedAddLocationRunnable);
                mDelayedAddLocationRunnable = null;
            }
            if (mConnectionStatusRunnable != null)
            {
                mHandler.removeCallbacks(mConnectionStatusRunnable);
                mConnectionStatusRunnable = null;
            }
            mHandler = null;
        }
    }

    @Override
    public boolean isSubActivity()
    {
        return true;
    }

    /**
     * The back stack entry is named after the fragment class. Only steps added with addToBackstack
     * true count toward the depth that onBackStackChanged reads.
     */
    private void switchFragment(Fragment fragment, boolean addToBackstack)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_view, fragment);
        if (addToBackstack)
        {
            transaction.addToBackStack(fragment.getClass().getName());
        }

        transaction.commit();
    }

    @Override
    public void addLocation(Venue location)
    {
        mVenue = location;

        switchFragment(AddAccessPointFragment.create(), true);

    }

    /**
     * Returns the state to IDLE so that later broadcasts from this attempt are ignored. It also
     * tells the current fragment if it implements WifiPasswordController.
     */
    private void signalWrongPass()
    {
        stopConnectionRunnable(true);
        hideConnectDialog();
        mConnectionStatus = WIFI_STATE_IDLE;
        Fragment passwordFragment = getSupportFragmentManager().findFragmentById(R.id.content_view);
        if (passwordFragment instanceof WifiPasswordController)
        {
            ((WifiPasswordController) passwordFragment).signalWrongPass();
        }
    }

    @Override
    public void addNetworkInfo(WifiAp wifiAp)
    {
        // With no venue yet, the SSID is not recorded on it, but the access point is still kept
        // and the flow advances to depth 2.
        if (null != mVenue)
        {
            mVenue.setNetworkSsid(wifiAp.ssid);
        }
        mWifiAp = wifiAp;

        switchFragment(AddCredentialsFragment.create(), true);
    }

    @Override
    public void connectWithPassword(String wifiPass)
    {
        if (null != mWifiAp && null != mVenue)
        {
            mWifiAp.pass = wifiPass;

            showConnectDialog();


            WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);

            // Shortcut taken when the same password is resubmitted while the device is still on
            // the authenticated target network: it uploads again without reconnecting.
            if (mAuthenticatedOK && wifiPass.equals(mVenue.networkPass) &&
                    manager.getConnectionInfo() != null && mWifiAp.ssidEquals(manager.getConnectionInfo().getSSID()))
            {
                storeWhenConnected();
            }
            else
            {
                mAuthenticatedOK = false;
                mVenue.networkPass = wifiPass;
                mWifiAp.pass = wifiPass;
                // A negative id means no network could be configured. For example, -1 shows the
                // plain failure dialog, while -2 or lower shows it with noPermission true.
                int netId = mWifiAp.getNetworkId(manager, true);
                if (netId < 0)
                {
                    connectionFailed(netId < -1);
                }
                else
                {

                    // The state is set before disconnecting so that broadcasts caused by the
                    // switch are read as part of this attempt. enableNetwork with true also
                    // disables the other configured networks, and the timeout is posted before
                    // reconnect starts the attempt.
                    mConnectionStatus = WIFI_STATE_CONNECT;
                    manager.disconnect();
                    manager.enableNetwork(netId, true);
                    startConnectionRunnable();
                    manager.reconnect();
                }
            }
        }
    }

    /**
     * If no connecting or connected broadcast cancels it within 7000 ms, the runnable ends the
     * attempt and, through stopConnectionRunnable(false), shows the failure dialog. new Handler()
     * binds to the calling thread's looper, which is the UI thread here.
     */
    private void startConnectionRunnable()
    {
        Log.d("zzz", "startConnectionRunnable will start in 7s!");
        mConnectionStatusRunnable = new Runnable()
        {
            public void run()
            {
                // The attempt is over, so a later connect does not store the venue.
                mConnectionStatus = WIFI_STATE_IDLE;
                stopConnectionRunnable(false);
            }
        };

        if (mHandler == null)
        {
            mHandler = new Handler();
        }

        mHandler.postDelayed(mConnectionStatusRunnable, 7000);
    }

    /**
     * false reports a failure first, true only cancels. In both cases any pending timeout is
     * removed and forgotten.
     */
    private void stopConnectionRunnable(boolean connectionWorking)
    {
        Log.d("zzz", "stopConnectionRunnable " + (connectionWorking ? "restart" : "cancelled"));
        if (!connectionWorking)
        {
            connectionFailed(false);
        }
        if (mHandler != null && mConnectionStatusRunnable != null)
        {
            mHandler.removeCallbacks(mConnectionStatusRunnable);
            mConnectionStatusRunnable = null;
        }
    }

    /**
     * Posted to the UI thread because callers include the polling thread. The dialog is shown only
     * while the activity is resumed, as its state may already be saved.
     */
    private void connectionFailed(final boolean noPermission)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isRunning())
                {
                    ConnectionFailedDialogFragment.create(noPermission).show(getSupportFragmentManager(), "connectionError");
                }
                // Hiding the connect dialog and notifying the fragment still happen when the
                // activity is not running.
                hideConnectDialog();
                Fragment passwordFragment = getSupportFragmentManager().findFragmentById(R.id.content_view);
                if (passwordFragment instanceof WifiPasswordController)
                {
                    ((WifiPasswordController) passwordFragment).signalUnableToConnect();
                }
            }
        });
    }

    /**
     * Waits as long as the connect dialog's dismissConnected asks, less 300 ms, before showing the
     * success dialog. For example, 1000 gives a 700 ms delay, and 200 gives 0 because of Math.max.
     */
    private void addLocationComplete()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int timeToWait = 0;
                if (mConnectDialog != null)
                {
                    timeToWait = mConnectDialog.dismissConnected();
                    mConnectDialog = null;
                }

                if (mHandler == null)
                {
                    mHandler = new Handler();
                }

                mDelayedAddLocationRunnable = new Runnable()
                {
                    public void run()
                    {
                        AddLocationSuccessDialogFragment dialog = AddLocationSuccessDialogFragment.create(mVenue);
                        dialog.show(getSupportFragmentManager(), "dialog");
                        mDelayedAddLocationRunnable = null;
                    }
                };

                // As in onPause, a store that completes after the pause shows no success dialog.
                if (isRunning())
                {
                    mHandler.postDelayed(mDelayedAddLocationRunnable, Math.max(0, timeToWait - 300));
                }
            }
        });
    }

    @Override
    public Venue getLocation()
    {
        return mVenue;
    }

    @Override
    public void onResponse(Call<Venue> call, Response<Venue> response)
    {
        // A non-success status or an empty body goes straight to the failure dialog, with no
        // retry.
        if (response.isSuccessful() && response.body() != null)
        {
            Venue location = response.body();
            // The server id is copied onto mVenue so the success dialog shows the stored venue.
            mVenue.id = location.id;

            // An upsert keyed by Facebook page id: rows with that id are updated, and the server's
            // venue is inserted only when no row matched.
            int rowsUpdated = location.getContentValues().update(getContentResolver(), new VenueSelection().facebookPageId(location.facebookPageId));

            if (rowsUpdated < 1)
            {
                location.getContentValues().insert(getContentResolver());
            }

            TrackingManager.sendEvent(this, "hotspots", "hotspot added successful", "");

            addLocationComplete();
        }
        else
        {
            connectionFailed(false);
        }
    }

    @Override
    public void onFailure(Call<Venue> call, Throwable t)
    {
        // One retry after a 3 s pause, which waits on the handler, not on this UI thread. A second
        // failure shows the error dialog.
        if (!mRetries)
        {
            Log.d("zzz", "onFailure RETRYING!");
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    NetworkRequest.putLocation(AddLocationActivity.this, mVenue, AddLocationActivity.this);
                }
            }, 3000);
            // Because storeWhenConnected resets this flag, each store attempt gets exactly one
            // retry.
            mRetries = true;
        }
        else
        {
            connectionFailed(false);
        }
    }

    @Override
    public void onBackStackChanged()
    {
        // Depth 0 is the location step, 1 the access point step and 2 the credentials step. Depths
        // above 2 leave the header unchanged.
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();

        Log.d("zzz", "onBackStackChanged " + entryCount);

        if (entryCount == 0)
        {
            // Calling showNext only when the next child is of the wrong type makes each branch
            // idempotent with two children. At depth 0 both switchers end on their TextView.
            if (mStepLocation.getNextView() instanceof TextView)
            {
                mStepLocation.showNext();
            }

            if (mStepSsid.getNextView() instanceof TextView)
            {
                mStepSsid.showNext();
            }

            mStepSsid.setBackgroundResource(R.color.colorPrimaryDark);
            mStepCredentials.setBackgroundResource(R.drawable.shape_round_end_inactive);
        }
        else if (entryCount == 1)
        {
            // At depth 1 the location step shows its ImageView and the SSID step its TextView, and
            // the SSID step is highlighted.
            if (mStepLocation.getNextView() instanceof ImageView)
            {
                mStepLocation.showNext();
            }

            if (mStepSsid.getNextView() instanceof TextView)
            {
                mStepSsid.showNext();
            }

            mStepSsid.setBackgroundResource(R.color.colorAccent);
            mStepCredentials.setBackgroundResource(R.drawable.shape_round_end_inactive);
        }
        else if (entryCount == 2)
        {
            // At depth 2 both switchers show their ImageView, and the credentials step gets the
            // highlighted shape.
            if (mStepLocation.getNextView() instanceof ImageView)
            {
                mStepLocation.showNext();
            }

            if (mStepSsid.getNextView() instanceof ImageView)
            {
                mStepSsid.showNext();
            }

            mStepSsid.setBackgroundResource(R.color.colorAccent);
            mStepCredentials.setBackgroundResource(R.drawable.shape_round_end_highlight);
        }
    }

    private void hideConnectDialog()
    {
        if (null != mConnectDialog)
        {
            mConnectDialog.dismiss();
            mConnectDialog = null;
        }
    }

    @NonNull
    private void showConnectDialog()
    {
        // A new dialog is created only when none exists or its dialog is no longer showing, so
        // repeated connect attempts keep a single visible dialog.
        if (mConnectDialog == null || mConnectDialog.getDialog() == null || !mConnectDialog.getDialog().isShowing())
        {
            mConnectDialog = ConnectedDialogFragment.create();
            mConnectDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        try
        {
            // The fix is null when none is known, and then nothing is updated. A
            // SecurityException, thrown without location permission, is swallowed, so the activity
            // carries on without a location.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (null != lastLocation)
            {
                LocationHelper.updateLocation(this, lastLocation);
            }
        }
        catch (SecurityException e)
        {
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {

    }

    @Override
    public void onRetryConnection()
    {
        // Retries with the last entered password. If the network was already authenticated, this
        // goes through connectWithPassword's shortcut and uploads again.
        if (null != mWifiAp)
        {
            connectWithPassword(mWifiAp.pass);
        }
    }

}
