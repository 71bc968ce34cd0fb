/*
 * Shows venues as a list with an empty view, applying no viewport restriction, so ordering and the
 * row limit come entirely from sortOrder. That sort puts venues whose network is visible in a
 * Wi-Fi scan first, then nearest to a center point. Loader results replace the adapter's cursor,
 * and tapping a row opens LocationActivity. The top bar and its button depend on whether the host
 * LocationsSetController has location permission. A flag set in onPause drops the next
 * locationChanged call.
 */
package com.nordelix.fragment.location;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.nordelix.R;
import com.nordelix.activity.LocationActivity;
import com.nordelix.adapter.list.VenuesListAdapter;
import com.nordelix.controller.LocationsSetController;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueCursor;
import com.nordelix.data.model.db.VenueLoader;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.utils.LocationHelper;
import com.nordelix.utils.LogHelper;
import com.nordelix.utils.TrackingManager;
import com.nordelix.view.RecyclerViewWithEmpty;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class VenuesListFragment extends LocationsCollectionFragment implements VenuesListAdapter.VenueItemOpenedListener {
  @Bind(R.id.list) RecyclerViewWithEmpty mList;
  @Bind(R.id.list_empty) View mEmpty;
  @Bind(R.id.bar_above_icon) View mTopBarIcon;
  @Bind(R.id.bar_above_title) TextView mTopBarTitle;
  private VenuesListAdapter mAdapter;
  private boolean mFromPause;

  public static VenuesListFragment create() {
    return new VenuesListFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflateAndBind(inflater, container, R.layout.fragment_locations_list);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter is also the divider's visibility provider, so the decoration asks it row by row
    // whether to draw.
    mAdapter = new VenuesListAdapter(getContext());
    mAdapter.setClickCallback(this);
    mList.setLayoutManager(new LinearLayoutManager(getContext()));
    mList.setEmptyView(mEmpty);
    mList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
        .marginResId(R.dimen.divider_margin)
        .color(ContextCompat.getColor(getContext(), R.color.colorPrimaryNeutral))
        .visibilityProvider(mAdapter)
        .build());
    mList.setAdapter(mAdapter);
  }

  @Override
  public void onPause() {
    super.onPause();

    mFromPause = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mList != null) {
      // hide the list briefly and reveal it again after a short delay
      mList.explicitHide();
      mList.postDelayed(new Runnable() {
        @Override
        public void run() {
          mList.explicitReveal();
        }
      }, 300);
    }
  }

  @Override
  public void logView() {
    TrackingManager.sendView(getContext(), "list");
  }

  @Override
  public void onLoadFinished(Loader<VenueLoader.Result> loader, VenueLoader.Result data) {
    if (loader.getId() == LOCATIONS_LIST) {
      mAdapter.swapCursor(new VenueCursor(data.getCursor()));
    }
  }

  @Override
  public void onLoaderReset(Loader<VenueLoader.Result> loader) {
    // mAdapter exists only after onActivityCreated, hence the null check.
    if (loader.getId() == LOCATIONS_LIST && mAdapter != null) {
      mAdapter.swapCursor(null);
    }
  }

  @Override
  boolean createObjects() {
    // This false is handed straight to VenueLoader by the base class.
    return false;
  }

  /**
   * The map center is used only when bounds are known. Otherwise the center is the current
   * location, or a fixed fallback point if that is null. For one visible network and center (48.2,
   * 16.3), the result is CASE network_ssid WHEN "<encrypted ssid>" THEN 1 ELSE 2 END, ABS(latitude
   * - 48.2) + ABS(longitude- 16.3) ASC LIMIT 100. Distance is the sum of absolute degree
   * differences, and the trailing LIMIT caps the result at 100 rows.
   */
  @Override
  String sortOrder() {
    String orderBy = "";
    Location curLoc = LocationHelper.getCurrentLocation();
    LatLng center = null;
    LatLngBounds bounds = getMapBounds();
    if (bounds != null) {
      center = getMapCenter();
    }
    if (center == null) {
      if (curLoc != null) {
        center = new LatLng(curLoc.getLatitude(), curLoc.getLongitude());
      } else {
        //default center
        center = new LatLng(48.5061, 16.5265);
      }
    }

    // Scan results are saved through LogHelper every time the sort order is built.
    WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
    List<ScanResult> results = wm.getScanResults();
    LogHelper.saveScanResults(getContext(), results);

    // venues whose network is currently visible come first
    if (results != null && results.size() > 0) {
      orderBy = "CASE network_ssid";

      for (ScanResult result : results) {
        if (result.SSID != null && !"".equals(result.SSID)) {
          // Each SSID passes through Venue.encryptSsid before comparison, so a venue matches only
          // if its network_ssid holds a value in that same form. Empty or null SSIDs add no WHEN
          // branch.
          orderBy = orderBy + " WHEN \"" + Venue.encryptSsid(result.SSID) + "\" THEN 1";
        }
      }
      orderBy = orderBy + " ELSE 2 END, ";
    }

    orderBy = orderBy + "ABS(latitude - " + center.latitude + ") + ABS(longitude- " + center.longitude + ") ASC LIMIT 100";
    return orderBy;
  }

  @Override
  VenueSelection addLocationSelection(VenueSelection sel, LatLngBounds bounds) {
    // Returns the selection unchanged, so the bounds never narrow the list.
    return sel;
  }

  @Override
  public void onVenueOpened(long id) {
    LocationActivity.startWithId(getContext(), id);
  }

  @Override
  public void locationChanged(LatLng center, @Nullable LatLngBounds bounds) {
    // The flag is cleared after one skipped call, so later location changes restart the loader
    // normally.
    if (mFromPause) {
      // skip the first location change after coming back from pause
      mFromPause = false;
    } else {
      super.locationChanged(center, bounds);
    }
  }

  @Override
  void setupTopBar() {
    // Does nothing unless the host activity implements LocationsSetController. It runs from the
    // base onResume and on each location broadcast, so the bound views must already exist.
    if ((getActivity()) instanceof LocationsSetController) {
      boolean hasPermission = ((LocationsSetController) getActivity()).hasCurrentLocationPermission();
      if (hasPermission) {
        mTopBarIcon.setVisibility(View.VISIBLE);
        mTopBarTitle.setText(R.string.home_map_idle_button_add_your_hotspot);
      } else {
        mTopBarIcon.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.home_map_nopermission_label_allow_notifications);
      }
    }
  }

  private void onAddLocation() {
    if ((getActivity()) instanceof LocationsSetController) {
      ((LocationsSetController) getActivity()).addLocation();
    }
  }

  private void requestPermissions() {
    if ((getActivity()) instanceof LocationsSetController) {
      ((LocationsSetController) getActivity()).enablePermissionsDialog();
    }
  }

  @OnClick(R.id.top_bar_button)
  void onTopBarClicked() {
    if ((getActivity()) instanceof LocationsSetController) {
      boolean hasPermission = ((LocationsSetController) getActivity()).hasCurrentLocationPermission();
      if (hasPermission) {
        onAddLocation();
      } else {
        requestPermissions();
      }
    }
  }
}
