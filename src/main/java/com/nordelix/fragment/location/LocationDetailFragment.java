/*
 * Shows one venue and its Wi-Fi status, and connects to the venue's network. onCreate asks the
 * server for the venue, while the loader reads the same row from the database; each non-empty load
 * fills the views, enables Connect and may start one automatic connect. connect hands the join to
 * the host HotspotController, and a system Wi-Fi receiver then waits for the venue's SSID before
 * calling login or hotspotConnected. Between onResume and onPause a local session-started receiver
 * passes the login result to the host and refreshes the status line.
 */
package com.nordelix.fragment.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelix.C;
import com.nordelix.R;
import com.nordelix.controller.ConnectionCheckResultListener;
import com.nordelix.controller.HotspotController;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueColumns;
import com.nordelix.data.model.db.VenueLoader;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.fragment.BaseFragment;
import com.nordelix.utils.Utils;
import com.nordelix.view.holder.LocationRow;

/**
 * One venue, loaded from the database by API id or nordelix id and refreshed from the server. Its
 * Connect button joins the venue's network through the host's HotspotController.
 */
public class LocationDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<VenueLoader.Result> {

    /**
     * Each factory sets only one of these ids. An id that was never set reads back as 0, so "apiId
     * > 0" picks the lookup: createWithNordelixId(42) leaves the API id at 0, and the nordelix id
     * 42 is used.
     */
    private static final String ARG_API_ID = "arg_api_id";
    private static final String ARG_NORDELIX_ID = "arg_nordelix_id";
    /**
     * LocationActivity's intent extra: connect as soon as the venue is loaded.
     */
    private static final String ARG_AUTO_CONNECT = "arg_auto_connect";
    private static final int LOADER_VENUE = 1;

    private LocationRow mHeader;
    private TextView mDescription;
    private TextView mSsid;
    private TextView mStatus;
    private View mConnectButton;

    /**
     * Null until the first non-empty load. While it is null, connect and showStatus do nothing.
     */
    private Venue mVenue;
    /**
     * Set only on a fresh start and cleared by the first connect it triggers, so later reloads
     * (such as the server refresh arriving) do not connect again.
     */
    private boolean mAutoConnect;
    /**
     * Registered with LocalBroadcastManager, and non-null only between onResume and onPause.
     */
    private BroadcastReceiver mSessionReceiver;
    /**
     * Registered on the context for the system Wi-Fi broadcast, and non-null only while a join is
     * awaited.
     */
    private BroadcastReceiver mWifiStateReceiver;

    public static LocationDetailFragment createWithId(long apiId) {
        final Bundle args = new Bundle();
        args.putLong(ARG_API_ID, apiId);
        final LocationDetailFragment fragment = new LocationDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static LocationDetailFragment createWithNordelixId(long nordelixId) {
        final Bundle args = new Bundle();
        args.putLong(ARG_NORDELIX_ID, nordelixId);
        final LocationDetailFragment fragment = new LocationDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start connects by itself and asks the server; a recreated screen does neither.
        if (savedInstanceState == null) {
            // Comes from the host activity's intent, not from the fragment arguments.
            mAutoConnect = getActivity().getIntent().getBooleanExtra(ARG_AUTO_CONNECT, false);
            final long apiId = getArguments().getLong(ARG_API_ID);
            if (apiId > 0) {
                NetworkRequest.getLocationById(getContext(), apiId);
            } else {
                NetworkRequest.getLocationByNordelixId(getContext(), getArguments().getLong(ARG_NORDELIX_ID));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_location_detail, container, false);
        // LocationRow binds the header views found inside this layout.
        mHeader = new LocationRow(view);
        mDescription = (TextView) view.findViewById(R.id.location_detail_description);
        mSsid = (TextView) view.findViewById(R.id.location_wifi_ssid);
        mStatus = (TextView) view.findViewById(R.id.location_wifi_status);
        mConnectButton = view.findViewById(R.id.location_detail_connect);
        // Enabled once the venue is loaded.
        mConnectButton.setEnabled(false);
        mConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader watches the rows, so the server refresh shows up when it has been stored.
        getLoaderManager().initLoader(LOADER_VENUE, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing error extra reads as false, so the host gets sessionStarted(true).
                if (getActivity() instanceof HotspotController) {
                    ((HotspotController) getActivity()).sessionStarted(
                            !intent.getBooleanExtra(C.Receiver.RECEIVER_KEY_ERROR, false));
                }
                showStatus();
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mSessionReceiver,
                new IntentFilter(C.Receiver.Action.ACTION_SESSION_STARTED));
        // The Wi-Fi may have changed while paused.
        showStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSessionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSessionReceiver);
            mSessionReceiver = null;
        }
        // Like the activity's scan receiver, a join that completes after the pause is not followed up.
        stopWaitingForWifi();
    }

    @Override
    public Loader<VenueLoader.Result> onCreateLoader(int id, Bundle args) {
        // Mirrors onCreate's choice of id, so the server request and the loader address the same
        // venue.
        final VenueSelection selection = new VenueSelection();
        final long apiId = getArguments().getLong(ARG_API_ID);
        if (apiId > 0) {
            selection.id(apiId);
        } else {
            selection.nordelixId(getArguments().getLong(ARG_NORDELIX_ID));
        }
        return new VenueLoader(getContext(), VenueColumns.FULL_PROJECTION, selection, null, 0);
    }

    @Override
    public void onLoadFinished(Loader<VenueLoader.Result> loader, VenueLoader.Result data) {
        // No row yet (for example, before the server answer is stored) leaves the screen unchanged
        // and Connect disabled.
        if (data == null || data.getItems().isEmpty()) {
            return;
        }
        // Only the first matching row is used.
        mVenue = data.getItems().get(0);
        mHeader.populate(getContext(), mVenue, getResources().getDimensionPixelSize(R.dimen.thumb_dimension));
        mDescription.setText(mVenue.description);
        mSsid.setText(mVenue.getNetworkSsid());
        showStatus();
        mConnectButton.setEnabled(true);

        // Cleared before connect runs, so a reload reached from inside connect cannot start it a
        // second time.
        if (mAutoConnect) {
            mAutoConnect = false;
            connect();
        }
    }

    @Override
    public void onLoaderReset(Loader<VenueLoader.Result> loader) {
    }

    private void showStatus() {
        // Reachable before the venue loads (from onResume or a broadcast) and without a view,
        // hence both checks.
        if (mVenue != null && mStatus != null) {
            mStatus.setText(Utils.getStatusString(getContext(), Utils.getStatus(getContext(), mVenue)));
        }
    }

    /**
     * A NordeLix network the device is already on only needs the portal login. Otherwise the host
     * joins the network, and once the Wi-Fi is on its SSID the login (NordeLix) or the success
     * (ordinary network) follows. The host shows failures itself.
     */
    public void connect() {
        // Without a loaded venue or a HotspotController host, the tap is ignored.
        if (mVenue == null || !(getActivity() instanceof HotspotController)) {
            return;
        }
        final HotspotController host = (HotspotController) getActivity();
        // Kept in a final local, so the callback and the Wi-Fi receiver act on the venue as it was
        // when connect ran, even if a later load replaces mVenue.
        final Venue venue = mVenue;
        if (venue.isNordelixNetwork() && Utils.networkConnected(getContext(), venue)) {
            host.login();
            return;
        }
        host.connectHotspot(venue.getNetworkSsid(), venue.networkPass,
                venue.isNordelixNetwork() ? venue.nordelixId : 0, venue.id, new ConnectionCheckResultListener() {
                    @Override
                    public void onConnectionResultReceived(boolean success, boolean apNotAvailable) {
                        if (success) {
                            waitForWifi(host, venue);
                        } else {
                            // On failure this only hides the host's connect dialog; nothing waits
                            // for Wi-Fi.
                            host.hideConnectDialog();
                        }
                    }
                });
    }

    private void waitForWifi(final HotspotController host, final Venue venue) {
        // Drops any receiver from an earlier connect, so at most one is registered.
        stopWaitingForWifi();
        mWifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Broadcasts for connecting or disconnected states are skipped; the receiver keeps
                // waiting.
                if (info == null || !info.isConnected()) {
                    return;
                }
                final WifiInfo wifiInfo = ((WifiManager) getContext().getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo();
                // Being connected to another network is not enough. Only the venue's SSID ends the
                // wait.
                if (wifiInfo != null && Utils.ssidEquals(venue.getNetworkSsid(), wifiInfo.getSSID())) {
                    // Unregistered before calling the host, so a repeated state broadcast cannot
                    // trigger a second login.
                    stopWaitingForWifi();
                    if (venue.isNordelixNetwork()) {
                        host.login();
                    } else {
                        host.hotspotConnected();
                    }
                    showStatus();
                }
            }
        };
        // Stays registered until the SSID matches, connect runs again, or onPause.
        getContext().registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * Does nothing when no receiver is waiting, so onPause and waitForWifi can call it
     * unconditionally.
     */
    private void stopWaitingForWifi() {
        if (mWifiStateReceiver != null) {
            getContext().unregisterReceiver(mWifiStateReceiver);
            mWifiStateReceiver = null;
        }
    }
}
