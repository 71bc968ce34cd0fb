/*
 * Keeps a deduplicated list of nearby Wi-Fi networks up to date for as long as the fragment is
 * resumed. onActivityCreated builds the adapter from the host's location. Each onResume marks the
 * joined network, shows the last scan results at once, listens for finished scans and starts a new
 * scan. onPause stops listening. Every result set is reduced to one WifiAp per network before it
 * replaces the adapter's list, and a tapped row is passed back to the host.
 */
package com.nordelix.fragment.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelix.R;
import com.nordelix.adapter.list.AddAccessPointAdapter;
import com.nordelix.controller.AddLocationController;
import com.nordelix.data.model.WifiAp;
import com.nordelix.fragment.BaseFragment;
import com.nordelix.utils.TrackingManager;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Step 2 of adding a location: the access points in range, under the chosen location. Picking one
 * passes it to the host's AddLocationController.
 */
public class AddAccessPointFragment extends BaseFragment implements AddAccessPointAdapter.OnWifiSelected {

    private RecyclerView mList;
    private AddAccessPointAdapter mAdapter;
    /**
     * Non-null only between onResume and onPause, and onPause relies on that before unregistering.
     */
    private BroadcastReceiver mScanReceiver;

    public static AddAccessPointFragment create() {
        return new AddAccessPointFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_add_location, container, false);
        mList = (RecyclerView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The host activity must implement AddLocationController, or this cast throws
        // ClassCastException.
        mAdapter = new AddAccessPointAdapter(getContext(), ((AddLocationController) getActivity()).getLocation());
        mAdapter.setClickCallback(this);
        mList.setAdapter(mAdapter);
        // The adapter also acts as the divider's margin provider, so each row's divider inset
        // comes from it.
        mList.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .colorResId(R.color.colorPrimaryNeutral)
                        .marginProvider(mAdapter)
                        .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        final WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifiManager.getConnectionInfo();
        // Passes null when the manager has no connection info, so no row is marked as the current
        // network.
        mAdapter.setCurrentWifi(info != null ? info.getSSID() : null);
        // The last results show at once; a fresh scan replaces them when it completes.
        showAccessPoints(wifiManager.getScanResults());
        // A new receiver is made on each resume because onPause drops and unregisters the previous
        // one.
        mScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showAccessPoints(wifiManager.getScanResults());
            }
        };
        getContext().registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The return value is not checked; if no scan starts, the list keeps showing the last
        // results.
        wifiManager.startScan();
    }

    @Override
    public void logView() {
        TrackingManager.sendView(getContext(), "add_location_2");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScanReceiver != null) {
            getContext().unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
        }
    }

    /**
     * One row per SSID; hidden networks (no SSID) are left out.
     */
    private void showAccessPoints(List<ScanResult> results) {
        final List<WifiAp> accessPoints = new ArrayList<>();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID != null && result.SSID.length() > 0) {
                    final WifiAp ap = new WifiAp(result);
                    // Duplicates are judged by WifiAp.equals, and the first match in scan order is
                    // kept.
                    if (!accessPoints.contains(ap)) {
                        accessPoints.add(ap);
                    }
                }
            }
        }
        // Always replaces the whole list; null results give an empty list rather than leaving old
        // rows.
        mAdapter.setAPList(accessPoints);
    }

    @Override
    public void wifiAPSelected(WifiAp ap) {
        ((AddLocationController) getActivity()).addNetworkInfo(ap);
    }
}
