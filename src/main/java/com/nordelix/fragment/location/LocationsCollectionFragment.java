/*
 * Loads venues for a location screen through a loader whose query combines a chosen category, an
 * optional map viewport and a rule that drops rows with a zero coordinate. Subclasses supply the
 * viewport clause, the sort order, the object-creation flag and the top bar. The loader is created
 * in onStart and destroyed in onStop, and a local broadcast receiver is active only between
 * onResume and onPause, where it refreshes the top bar and calls a subclass hook. filterChanged
 * and locationChanged store the new category or viewport in fields and restart the loader, so
 * onCreateLoader rebuilds the query from them.
 */
package com.nordelix.fragment.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.nordelix.R;
import com.nordelix.data.model.db.VenueColumns;
import com.nordelix.data.model.db.VenueLoader;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.fragment.BaseFragment;
import com.nordelix.utils.LocationHelper;

public abstract class LocationsCollectionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<VenueLoader
  .Result> {
  /**
   * These constants are the same layout ids that filterChanged switches on, so callers may pass
   * either form.
   */
  public static final int FILTER_TYPE_RESTAURANT = R.id.filter_restaurant;
  public static final int FILTER_TYPE_NIGHTLIFE = R.id.filter_nightlife;
  public static final int FILTER_TYPE_HOTEL = R.id.filter_hotel;
  public static final int FILTER_TYPE_SHOP = R.id.filter_shop;
  public static final int FILTER_TYPE_OTHER = R.id.filter_other;

  /**
   * One loader id is used by every init, restart and destroy call and is checked in onCreateLoader
   * and the subclass callbacks.
   */
  static final int LOCATIONS_LIST = 7;
  protected static final String ARG_BOUNDS = "arg_filter_bounds";
  private static final String ARG_FILTER_TYPE = "arg_filter_type";
  /**
   * Holds the category string last set by filterChanged. It is null until then and empty for an
   * unknown id, and onCreateLoader adds no category clause in either case.
   */
  private String mSelectionFilter;
  private LocationCallbacksReceiver mCallbackReceiver;

  /**
   * The current viewport. Both fields stay null until getLoaderBundle seeds them or
   * locationChanged sets them, and locationChanged may set the bounds back to null.
   */
  private LatLngBounds mBounds;
  private LatLng mMapCenter;

  @Override
  public void onStart() {
    super.onStart();
    // initLoader reuses a live loader with this id. Since onStop destroys it, each onStart builds
    // a fresh one from the current bundle.
    getLoaderManager().initLoader(LOCATIONS_LIST, getLoaderBundle(), LocationsCollectionFragment.this);
  }

  @Override
  public void onResume() {
    super.onResume();
    mCallbackReceiver = new LocationCallbacksReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.nordelix.ACTION_CURRENT_LOCATION_UPDATED");
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCallbackReceiver, intentFilter);
    setupTopBar();
  }

  /**
   * The viewport is seeded only when both fields are null. A current location of (48.0, 16.0)
   * gives a box from (47.5, 15.5) to (48.5, 16.5). A center set without bounds sends no bounds.
   */
  private Bundle getLoaderBundle() {
    if (mBounds == null && mMapCenter == null) {
      Location curLoc = LocationHelper.getCurrentLocationOrDefault();
      double lat = curLoc.getLatitude();
      double lon = curLoc.getLongitude();
      mMapCenter = new LatLng(lat, lon);
      // half-size of the box around the current location; must stay positive so southwest < northeast
      double modifierLat = 0.5d;
      double modifierLon = 0.5d;
      mBounds = new LatLngBounds(
        new LatLng(lat - modifierLat, lon - modifierLon),
        new LatLng(lat + modifierLat, lon + modifierLon));
    }
    Bundle args = new Bundle();
    if (mBounds != null) {
      args.putParcelable(ARG_BOUNDS, mBounds);
    }
    if (mSelectionFilter != null) {
      args.putString(ARG_FILTER_TYPE, mSelectionFilter);
    }
    return args;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Nulling the field means a second onPause without a new onResume does not unregister again.
    if (mCallbackReceiver != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCallbackReceiver);
      mCallbackReceiver = null;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    getLoaderManager().destroyLoader(LOCATIONS_LIST);
  }

  @Override
  public Loader<VenueLoader.Result> onCreateLoader(int i, Bundle bundle) {
    // Returns null for any other id or for a missing bundle.
    if (i == LOCATIONS_LIST && bundle != null) {
      Log.d("zzz", "onCreateLoader " + getClass().getName());
      VenueSelection sel = new VenueSelection();
      if (bundle.containsKey(ARG_FILTER_TYPE)) {
        String filter = bundle.getString(ARG_FILTER_TYPE);
        if (filter != null && !"".equals(filter)) {
          sel.locationType(filter);
        }
      }
      if (bundle.containsKey(ARG_BOUNDS)) {
        Log.d("zzz", "onCreateLoader with bounds");
        LatLngBounds bounds = bundle.getParcelable(ARG_BOUNDS);
        if (bounds != null) {
          sel = addLocationSelection(sel, bounds);
        }
      }
      // The AND is added only when an earlier clause exists, so the coordinate condition never
      // starts with a dangling conjunction.
      if (sel.sel().length() > 0) {
        sel.and();
      }
      sel.openParen()
        .latitudeNot(0d)
        .and()
        .longitudeNot(0d)
        .closeParen();
      // Passes the subclass sort string and createObjects flag unchanged, with a null projection.
      return new VenueLoader(getContext(),
        VenueColumns.CONTENT_URI, null,
        sel,
        sortOrder(), 0, createObjects());
    }
    return null;
  }

  /**
   * Maps a filter id to a category string and keeps the current bounds. Any other id yields an
   * empty string, which removes the category restriction.
   */
  public void filterChanged(int filterId) {
    Bundle args = new Bundle();
    String filter;
    switch (filterId) {
      case R.id.filter_restaurant:
        filter = "restaurant_cafe";
        break;
      case R.id.filter_nightlife:
        filter = "nightlife_leisure";
        break;
      case R.id.filter_hotel:
        filter = "hotels";
        break;
      case R.id.filter_shop:
        filter = "shops";
        break;
      case R.id.filter_other:
        filter = "other_locations";
        break;
      default:
        filter = "";
    }
    mSelectionFilter = filter;
    args.putString(ARG_FILTER_TYPE, filter);
    if (mBounds != null) {
      args.putParcelable(ARG_BOUNDS, mBounds);
    }
    initOrRestartLoader(args);
  }

  public void locationChanged(LatLng center, @Nullable LatLngBounds bounds) {
    mMapCenter = center;
    mBounds = bounds;
    Bundle args = new Bundle();
    if (bounds != null) {
      args.putParcelable(ARG_BOUNDS, bounds);
    }
    // mSelectionFilter may still be null here. onCreateLoader's null check then skips the
    // category.
    args.putString(ARG_FILTER_TYPE, mSelectionFilter);
    initOrRestartLoader(args);
  }

  /**
   * restartLoader drops the running load and queries again with the new args. initLoader is used
   * only when no loader with this id exists.
   */
  private void initOrRestartLoader(Bundle args) {
    LoaderManager loaderManager = getLoaderManager();
    Loader currentLoader = loaderManager.getLoader(LOCATIONS_LIST);
    if (currentLoader == null) {
      getLoaderManager().destroyLoader(LOCATIONS_LIST);
      loaderManager.initLoader(LOCATIONS_LIST, args, this);
    } else {
      loaderManager.restartLoader(LOCATIONS_LIST, args, this);
    }
  }

  protected LatLng getMapCenter() {
    return mMapCenter;
  }

  protected LatLngBounds getMapBounds() {
    return mBounds;
  }

  /**
   * Hook to narrow the selection to the given bounds. Its return value replaces the selection
   * being built.
   */
  abstract VenueSelection addLocationSelection(VenueSelection sel, LatLngBounds bounds);

  abstract boolean createObjects();

  /**
   * No-op hook run after setupTopBar on each location broadcast.
   */
  void locationUpdateReceived() {

  }

  private class LocationCallbacksReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.nordelix.ACTION_CURRENT_LOCATION_UPDATED".equals(intent.getAction())) {
        setupTopBar();
        locationUpdateReceived();
      }
    }
  }

  abstract void setupTopBar();

  abstract String sortOrder();
}
