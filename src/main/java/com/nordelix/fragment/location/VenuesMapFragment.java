/*
 * Shows venues on a Google map with clustered markers and a card for one selected venue, and
 * fetches more venues around the map centre on request. Loader results arrive in onLoadFinished
 * and go through setVenues into the ClusterManager, or wait in mCachedLocations until the map is
 * ready. Camera moves recluster the markers and report the visible bounds to the hosting activity.
 * The card is filled by showVenueInfo, either from a marker tap or from openNearestCard, which
 * queries the nearest venue on a background HandlerThread and posts the result to the UI thread.
 * Marker icons depend on two shared states: mCurrentVenue, the card's venue, and mActiveLocation,
 * the venue whose network matches the device's current Wi-Fi.
 */
package com.nordelix.fragment.location;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.ui.IconGenerator;
import com.nordelix.R;
import com.nordelix.activity.LocationActivity;
import com.nordelix.controller.LocationLoadController;
import com.nordelix.controller.LocationsSetController;
import com.nordelix.data.api.FacebookApi;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueColumns;
import com.nordelix.data.model.db.VenueCursor;
import com.nordelix.data.model.db.VenueLoader;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.utils.DefaultClusterRenderer;
import com.nordelix.utils.LocationHelper;
import com.nordelix.utils.MyCipher;
import com.nordelix.utils.ReverseInterpolator;
import com.nordelix.utils.SimpleAnimationListener;
import com.nordelix.utils.TrackingManager;
import com.nordelix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class VenuesMapFragment extends LocationsCollectionFragment
        implements GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraChangeListener,
        ClusterManager.OnClusterItemClickListener<Venue>, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        ClusterManager.OnClusterClickListener<Venue>, LocationLoadController {

    /**
     * This zoom is used when LocationHelper gives its dummy location instead of a real fix, so the
     * map opens far out. DEFAULT_ZOOM is used for a real position.
     */
    private final static float UNKNOWN_DEFAULT_ZOOM = 3.5f;
    private final static float DEFAULT_ZOOM = 16f;

    @Bind(R.id.map)
    MapView mMapView;

    @Bind(R.id.map_venue_info)
    View mVenueInfo;
    @Bind(R.id.row_venue_thumb)
    ImageView mInfoThumb;
    @Bind(R.id.row_venue_name)
    TextView mInfoName;
    @Bind(R.id.row_venue_category)
    TextView mInfoCategory;
    @Bind(R.id.row_venue_address)
    TextView mInfoAddress;
    @Bind(R.id.row_venue_distance)
    TextView mInfoDistance;
    @Bind(R.id.location_wifi_icon)
    ImageView mInfoWifiIndicator;
    @Bind(R.id.location_wifi_ssid)
    TextView mInfoSsid;
    @Bind(R.id.location_wifi_status)
    TextView mInfoStatus;
    @Bind(R.id.map_current_location)
    View mMyLocationButton;
    @Bind(R.id.map_venue_card)
    View mVenueCard;
    @Bind(R.id.map_load_more_hint_container)
    View mLoadMoreHint;
    @Bind(R.id.map_load_more_button)
    View mLoadMoreButton;
    @Bind(R.id.bar_above_icon)
    View mTopBarIcon;
    @Bind(R.id.bar_above_title)
    TextView mTopBarTitle;

    /**
     * Created in setVenueClusters once the map is ready and null before that, which is why
     * onCameraChange, onLoadFinished and onLoaderReset check it.
     */
    private ClusterManager<Venue> mClusterManager;
    private GoogleMap mGoogleMap;
    /**
     * Holds the device's Wi-Fi SSID with its surrounding quotes removed, passed through
     * MyCipher.encryptUTF8. It is null when there is no Wi-Fi info or encoding throws. setVenues
     * compares it with each venue's networkSsid.
     */
    private String mCurrentSsid;
    /**
     * Holds the position last used for the nearest-venue lookup. Null means no real fix has been
     * taken yet, which lets moveCameraToCurrentLocation start the lookup once.
     */
    private Location mLastLocation;
    /**
     * Holds the coordinates of the venue whose network the device is on, set in setVenues. Markers
     * and the card's Wi-Fi icon compare against it by exact latitude and longitude.
     */
    private LatLng mActiveLocation;
    /**
     * Holds venues that came from the loader before the cluster manager existed. setVenueClusters
     * adds them to the map and clears this field.
     */
    private List<Venue> mCachedLocations;
    /**
     * Holds the id of the venue last shown on the card. It is 0 until one is shown, and
     * onVenueOpened does nothing while it is not positive.
     */
    private long mCurrentId;
    private Venue mCurrentVenue;
    private Call<ResponseBody> mForceLocationsLoadCall;
    /**
     * Caches decoded marker pin bitmaps keyed by drawable resource id, filled lazily by
     * getMarkerBitmap.
     */
    private SparseArrayCompat<Bitmap> mMarkerBitmaps;
    private Handler mOpenClosestHandler;
    private Runnable mOpenClosestRunnable;
    private Animation mWobbleAnimation;
    /**
     * Lets only the first locationUpdateReceived recentre the map. Nothing sets it back to true.
     */
    private boolean mAutoUpdateLocation = true;
    /**
     * Becomes true once the user taps a marker or dismisses the card. From then on
     * currentLocationChanged no longer replaces the card, and no code here sets it back to false.
     */
    private boolean mManualInfoOperation;
    private Animation mLoadMoreHintAnimation;
    private Animation mLoadMoreSpinAnimation;

    public static VenuesMapFragment create() {
        return new VenuesMapFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateAndBind(inflater, container, R.layout.fragment_locations_map);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MapView needs its host's lifecycle forwarded, starting with onCreate before getMapAsync.
        // onResume, onPause, onLowMemory, onSaveInstanceState and onDestroyView forward the
        // remaining calls.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                initMap(googleMap);
                // The padding moves the map's controls and camera centre below the top bar plus
                // the button row. The context check skips this when the map becomes ready after
                // the fragment has detached, because getResources needs an attached fragment.
                if (getContext() != null) {
                    googleMap.setPadding(0, getResources().getDimensionPixelSize(R.dimen.add_location_bar_height) +
                            getResources().getDimensionPixelSize(R.dimen.map_button_container_height), 0, 0);
                }
            }
        });

        {
            float cardElevation = getResources().getDimension(R.dimen.card_elevation);
            ViewCompat.setElevation(mVenueCard, cardElevation);
            ViewCompat.setElevation(mLoadMoreHint, cardElevation);
            ViewCompat.setElevation(mLoadMoreButton, cardElevation);
        }

        // The animation is loaded once here and replayed on the card whenever the card switches
        // from one venue to another.
        mWobbleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wobble);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

        final WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        if (info != null && info.getSSID() != null) {
            try {
                // getSSID wraps a UTF-8 name in double quotes, so the regex strips one leading and
                // one trailing quote before encoding: "\"Cafe\"" becomes Cafe.
                mCurrentSsid = MyCipher.encryptUTF8(info.getSSID().replaceAll("(^\")|(\"$)", ""));
            } catch (Exception e) {
                mCurrentSsid = null;
            }
        } else {
            mCurrentSsid = null;
        }
        // The location permission may have changed while the fragment was paused, so the top bar
        // text is refreshed on every resume.
        setupTopBar();

        // Refills the card on return, so its status, distance and Wi-Fi icon match the current
        // state.
        if (mCurrentVenue != null) {
            showVenueInfo(mCurrentVenue);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Removing the pending lookup keeps its result from opening the card after the fragment
        // has paused.
        if (mOpenClosestHandler != null) {
            if (mOpenClosestRunnable != null) {
                mOpenClosestHandler.removeCallbacks(mOpenClosestRunnable);
                // The dropped lookup's thread has nothing left to run.
                mOpenClosestHandler.getLooper().quit();
                mOpenClosestHandler = null;
            }
            mOpenClosestHandler = null;
        }
    }

    @Override
    public void logView() {
        TrackingManager.sendView(getContext(), "map");
    }

    @Override
    public void onDestroyView() {
        // Map listeners are detached and markers cleared so map callbacks stop reaching this
        // fragment. setMyLocationEnabled can throw SecurityException when location permission has
        // been revoked; the exception is ignored here.
        if (mGoogleMap != null) {
            try {
                mGoogleMap.setMyLocationEnabled(false);
            } catch (SecurityException ignored) {
            }
            mGoogleMap.setOnCameraChangeListener(null);
            mGoogleMap.setOnMarkerClickListener(null);
            mGoogleMap.setOnMapClickListener(null);
            mGoogleMap.clear();
            mGoogleMap = null;
        }
        mMapView.onDestroy();
        // Nulling the field makes onLowMemory and onSaveInstanceState, which can still arrive
        // after this, skip forwarding.
        mMapView = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The map view is gone once onDestroyView has run.
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    // Callbacks ////

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The cluster manager must see every camera change to recluster for the new zoom. The
        // activity gets the visible bounds only after the manager exists, and those bounds can be
        // null once the map is gone.
        if (mClusterManager != null) {
            mClusterManager.onCameraChange(cameraPosition);
            if (getActivity() instanceof LocationsSetController) {
                ((LocationsSetController) getActivity()).locationChanged(getVisibleRegionBounds());
            }
        }
    }

    private LatLngBounds getVisibleRegionBounds() {
        return mGoogleMap != null && mGoogleMap.getProjection().getVisibleRegion() != null ?
                mGoogleMap.getProjection().getVisibleRegion().latLngBounds : null;
    }

    // Cluster manager ////

    private void initMap(@NonNull GoogleMap googleMap) {
        // The map is stored first because enableMyLocation and moveCameraToCurrentLocation read
        // mGoogleMap. The built-in location button is hidden, and mMyLocationButton, which calls
        // centerMyLocation, takes its place.
        mGoogleMap = googleMap;
        //noinspection ResourceType
        enableMyLocation();
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        moveCameraToCurrentLocation();

        mGoogleMap.setOnCameraChangeListener(this);
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        // This call must come last: it needs mGoogleMap and installs the marker click listener
        // that the ClusterManager relies on.
        setVenueClusters();
    }

    private void enableMyLocation() {
        // Either fine or coarse location permission is enough to show the device's location and
        // reveal the custom button. Without either permission, the button's visibility is left as
        // it is.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat
                .checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
            mMyLocationButton.setVisibility(View.VISIBLE);
        }
    }

    private void showVenueInfo(Venue info) {
        // Returns early once the views are unbound, which leaves mVenueInfo null, or when no venue
        // was passed in.
        if (mVenueInfo == null || info == null) {
            return;
        }
        // The card wobbles only when it already showed a different venue. The first venue shown,
        // or the same venue again, appears without the animation.
        if (mCurrentVenue == null || mCurrentVenue.id != info.id) {
            if (mCurrentVenue != null) {
                mVenueCard.startAnimation(mWobbleAnimation);
            }
        }
        mCurrentVenue = info;
        mInfoName.setText(info.name);
        mInfoCategory.setText(Venue.getLocationType(getContext(), info.locationType, false));
        mInfoAddress.setText(info.address);
        mCurrentId = info.id;

        Picasso.with(getContext()).load(FacebookApi.getThumbUrl(info.facebookPageId,
                getResources().getDimensionPixelOffset(R.dimen.thumb_dimension)))
                .placeholder(R.drawable.icn_placeholder_wifi).into(mInfoThumb);

        mInfoSsid.setText(info.getNetworkSsid());
        int status = Utils.getStatus(getContext(), info);
        mInfoStatus.setText(Utils.getStatusString(getContext(), status));

        // distanceFromCurrent gives -1 when no distance is known, which leaves the field empty.
        // Below 1000 metres the value is truncated, so 742.9 shows as 742. From 1000 metres it is
        // passed in kilometres, so 2500 becomes 2.5.
        double distance = LocationHelper.distanceFromCurrent(info.latitude, info.longitude);
        if (distance == -1) {
            mInfoDistance.setText("");
        } else if (distance < 1000) {
            mInfoDistance.setText(getString(R.string.distance_meters, (int) distance));
        } else {
            mInfoDistance.setText(getString(R.string.distance_kilometers, distance / 1000));
        }

        // The Wi-Fi icon is green only when the card's venue sits at exactly the coordinates of
        // the connected venue found by setVenues.
        if (mActiveLocation != null && mActiveLocation.latitude == info.latitude &&
                mActiveLocation.longitude == info.longitude) {
            mInfoWifiIndicator.setImageResource(R.drawable.icn_wifi_green_18);
        } else {
            mInfoWifiIndicator.setImageResource(R.drawable.icn_wifi_norm_18);
        }

        mVenueInfo.setVisibility(View.VISIBLE);
        // Marker icons depend on mCurrentVenue, so they are restyled every time it changes.
        setMarkerIcons();
    }

    private void hideVenueInfo() {
        // The flag is set even when the view is already gone, so location updates still stop
        // replacing the card.
        mManualInfoOperation = true;
        if (mVenueInfo != null) {
            mCurrentVenue = null;
            mVenueInfo.setVisibility(View.GONE);
            setMarkerIcons();
        }
    }

    private void moveCameraToCurrentLocation() {
        // getCurrentLocationOrDefault gives a dummy location when none is known. Only on the first
        // call with a real location, while mLastLocation is null, is
        // LocationHelper.getCurrentLocation() recorded and the nearest card opened. The camera
        // moves either way, to zoom 3.5 for the dummy location and 16 otherwise.
        Location current = LocationHelper.getCurrentLocationOrDefault();
        boolean dummy = LocationHelper.isDummyLocation(current);
        if (mLastLocation == null && !dummy) {
            mLastLocation = LocationHelper.getCurrentLocation();
            openNearestCard(null);
        }
        if (mGoogleMap != null && current != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(current.getLatitude(), current.getLongitude()), dummy ? UNKNOWN_DEFAULT_ZOOM : DEFAULT_ZOOM));
        }
    }

    public void currentLocationChanged(Location location) {
        if (!mManualInfoOperation) {
            mLastLocation = location;
            openNearestCard(null);

        }
    }

    /**
     * Finds the venue nearest to target, or to mLastLocation when target is null, and shows it on
     * the card. Returns at once when neither position is known.
     */
    private void openNearestCard(final LatLng target) {
        if (target == null && mLastLocation == null) {
            return;
        }
        final double targetLat;
        final double targetLon;
        if (target != null) {
            targetLat = target.latitude;
            targetLon = target.longitude;
        } else {
            targetLat = mLastLocation.getLatitude();
            targetLon = mLastLocation.getLongitude();
        }
        // Each call starts its own HandlerThread so the database query runs off the main thread.
        // The thread ends once its lookup has run.
        final HandlerThread openClosestThread = new HandlerThread("OpenClosestLocation");
        openClosestThread.start();
        mOpenClosestHandler = new Handler(openClosestThread.getLooper());
        mOpenClosestRunnable = new Runnable() {

            @Override
            public void run() {
                openClosestThread.quit();
                // Venues are ordered by squared distance, with the longitude difference scaled by
                // cos² of the latitude because a degree of longitude shrinks toward the poles. At
                // 60° latitude cos is 0.5, so fudge is 0.25 and a 1° longitude gap weighs like a
                // 0.5° latitude gap.
                final double fudge = Math.pow(Math.cos(Math.toRadians(targetLat)), 2);
                // Venues stored with a latitude or longitude of 0 are excluded, so they never come
                // out as nearest.
                VenueSelection sel = new VenueSelection().latitudeNot(0d).and().longitudeNot(0d);
                final Venue info;
                // The coordinates are concatenated into the sort clause, and LIMIT 1 keeps only
                // the closest row.
                Cursor c = getContext().getContentResolver().query(VenueColumns.CONTENT_URI, null, sel.sel(),
                        sel.args(), "((" + targetLat + "-latitude) * " + "(" + targetLat + "-latitude) + " +
                        "(" + targetLon + "-longitude) * " + "(" + targetLon + "-longitude) * " + fudge + ") ASC LIMIT 1"
                );
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The activity can be gone by the time the query returns. In that case the
                        // cursor is closed and the result dropped.
                        if (getActivity() == null) {
                            c.close();
                            return;
                        }
                        info = new VenueCursor(c).get();
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A result that arrives while the fragment is not resumed is
                                // dropped instead of being applied to the card.
                                if (isResumed()) {
                                    showVenueInfo(info);
                                }
                            }
                        });
                    }
                    c.close();
                }
                mOpenClosestHandler = null;
                mOpenClosestRunnable = null;
            }
        };
        mOpenClosestHandler.post(mOpenClosestRunnable);
    }

    private void setVenueClusters() {
        // The renderer's constructor reads mGoogleMap and mClusterManager, so both must be
        // assigned before it is built. The renderer and algorithm are set before any items are
        // added.
        mClusterManager = new ClusterManager<>(getContext(), mGoogleMap);
        mClusterManager.setRenderer(new VenuesClusterRenderer());
        mClusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<Venue>());
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterClickListener(this);

        // Map-level marker taps go to onMarkerClick, which hands them to the ClusterManager so it
        // can dispatch onClusterClick or onClusterItemClick.
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnCameraChangeListener(this);

        // Applies venues that loaded before the map was ready, then drops the cached list so it is
        // not applied twice.
        if (mCachedLocations != null) {
            setVenues(mCachedLocations);
            mCachedLocations = null;
        }
    }

    private void setVenues(List<Venue> locations) {
        // Each call replaces every item on the map, and the connected venue is found anew.
        mClusterManager.clearItems();
        mActiveLocation = null;
        Log.d("zzz", "setVenues adding " + locations.size() + " items!");
        if (mCurrentSsid == null) {
            mClusterManager.addItems(locations);
        } else {
            // Only the first venue whose SSID matches can become the active location. A NordeLix
            // network counts only with an online session. Otherwise, continue also skips addItem
            // for that venue, and activeSet stays true so no later venue becomes active.
            boolean activeSet = false;
            for (Venue location : locations) {
                if (!activeSet && mCurrentSsid.equals(location.networkSsid)) {
                    activeSet = true;
                    if (location.isNordelixNetwork()) {
                        AccessData data = AccessData.retrieve(getContext());
                        if (data == null || data.session == null || !data.session.online) {
                            continue;
                        }
                    }
                    mActiveLocation = new LatLng(location.latitude, location.longitude);
                }
                mClusterManager.addItem(location);
            }
        }
        // cluster() recomputes the clusters and redraws the markers after the item set has
        // changed.
        mClusterManager.cluster();
    }

    @Override
    public boolean onClusterItemClick(Venue locationItem) {
        // A marker tap marks the card as chosen by the user, so later location updates won't
        // replace it. Returning true consumes the tap, so the map neither centres on the marker
        // nor shows its own info window.
        mManualInfoOperation = true;
        showVenueInfo(locationItem);
        return true;
    }

    @Override
    public boolean onClusterClick(Cluster<Venue> cluster) {
        // Zooms three levels past the current zoom, rounded down, over 300 ms: from zoom 12.4 it
        // animates to 15.0. Without a camera position it returns false and leaves the tap to the
        // default handling.
        boolean result = false;
        if (mGoogleMap != null && mGoogleMap.getCameraPosition() != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                    (float) Math.floor(mGoogleMap.getCameraPosition().zoom + 3)), 300, null);
            result = true;
        }
        return result;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the map outside a marker dismisses the card.
        hideVenueInfo();
    }

    @Override
    protected void setupTopBar() {
        // Without location permission the bar hides its icon and asks the user to grant access.
        // addVenue branches on the same check.
        if (getActivity() instanceof LocationsSetController) {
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

    // Loader ////

    @Override
    VenueSelection addLocationSelection(VenueSelection selection, LatLngBounds bounds) {
        // ANDs a bounding box onto any existing selection. Bounds from (52.1, 4.2) to (52.5, 4.9)
        // add latitude between 52.1 and 52.5 and longitude between 4.2 and 4.9.
        if (selection.sel().length() > 0) {
            selection.and();
        }
        selection.addRaw("latitude between " + bounds.southwest.latitude + " and "
                + bounds.northeast.latitude);
        selection.and().addRaw("longitude between " + bounds.southwest.longitude
                + " and " + bounds.northeast.longitude);
        return selection;
    }

    @Override
    public void onLoadFinished(Loader<VenueLoader.Result> loader, VenueLoader.Result data) {
        // Only results from the LOCATIONS_LIST loader are used. Until the cluster manager exists,
        // they are kept in mCachedLocations.
        if (loader.getId() == LOCATIONS_LIST && data != null && data.getItems() != null) {
            List<Venue> venues = data.getItems();
            Log.d("zzz", "onLoadFinished got " + venues.size() + " items");
            if (mClusterManager != null) {
                setVenues(venues);
            } else {
                mCachedLocations = venues;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<VenueLoader.Result> loader) {
        // Removes every item from the map when the loader's data is reset; nothing is redrawn
        // until the next setVenues.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
    }

    @Override
    boolean createObjects() {
        return true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Hands every marker tap to the ClusterManager, which calls onClusterClick or
        // onClusterItemClick.
        return mClusterManager.onMarkerClick(marker);
    }

    @Override
    String sortOrder() {
        // Orders by _id and appends LIMIT 2500, which caps the rows the query returns at 2500.
        return "_id LIMIT 2500";
    }

    @OnClick(R.id.map_current_location)
    public void centerMyLocation() {
        // With only the dummy location there is nowhere to centre, so a dialog that cannot be
        // cancelled offers the system location settings. Otherwise the camera animates to the
        // device at zoom 16 and the venue nearest that point goes on the card, without setting
        // mManualInfoOperation.
        Location location = LocationHelper.getCurrentLocationOrDefault();
        boolean dummy = LocationHelper.isDummyLocation(location);
        if (dummy) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.location_unavailable_label_map)
                    .setCancelable(false)
                    .setPositiveButton(R.string.howitworks_title_settings,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                    .setNegativeButton(R.string.add_location_facebook_button_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();
        } else {
            final LatLng target = new LatLng(location.getLatitude(), location.getLongitude());

            CameraPosition.Builder camBuilder = new CameraPosition.Builder();
            camBuilder.zoom(DEFAULT_ZOOM);
            camBuilder.target(target);
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));
            openNearestCard(target);
            TrackingManager.sendEvent(getContext(), "navigation", "tap relocation", "");
        }
    }

    @OnClick(R.id.map_venue_card)
    public void onVenueOpened() {
        if (mCurrentId > 0) {
            LocationActivity.startWithId(getContext(), mCurrentId);
            TrackingManager.sendEvent(getContext(), "navigation", "open detail via map card", "");
        }
    }

    @OnClick(R.id.map_bar_above)
    public void addVenue() {
        if (getActivity() instanceof LocationsSetController) {
            LocationsSetController controller = (LocationsSetController) getActivity();
            // With permission the user can add a venue at once; without it, the controller shows
            // its permission dialog instead.
            if (controller.hasCurrentLocationPermission()) {
                controller.addLocation();
            } else {
                controller.enablePermissionsDialog();
            }
        }
    }

    @OnClick(R.id.map_load_more_hint_close)
    public void closeLoadMoreClicked() {
        // Cancels any running fetch, then hides the hint and stops the spinner.
        cancelForceLocationsRequest();
        stopLoadMore();
    }

    @OnClick(R.id.map_load_more_button)
    public void loadMoreClicked() {
        // A camera target is required because the fetch is centred on it. The hint slides in only
        // when it is not already visible, while the button spin restarts on every tap. Passing
        // this as the LocationLoadController routes the call's start and finish back into
        // registerLocationsLoadCallStarted and registerLocationsLoadCallFinished.
        if (mGoogleMap != null && mGoogleMap.getCameraPosition() != null &&
                mGoogleMap.getCameraPosition().target != null) {
            if (mLoadMoreHint.getVisibility() != View.VISIBLE) {
                Animation startAnim = getLoadMoreHintAnimation(true);
                startAnim.setAnimationListener(new SimpleAnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mLoadMoreHint.setVisibility(View.VISIBLE);
                    }
                });
                mLoadMoreHint.startAnimation(startAnim);
            }
            mLoadMoreButton.startAnimation(getLoadMoreSpinAnimation());
            LatLng currentCenter = mGoogleMap.getCameraPosition().target;
            NetworkRequest.getLocations(getContext(), currentCenter.latitude, currentCenter.longitude, this);
        }
    }

    private void stopLoadMore() {
        // The hint is set to GONE only when its closing animation ends. Setting the repeat count
        // to 0 lets the spinner finish its current turn and stop there.
        Animation endAnim = getLoadMoreHintAnimation(false);
        endAnim.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mLoadMoreHint.setVisibility(View.GONE);
            }
        });
        mLoadMoreHint.startAnimation(endAnim);
        if (mLoadMoreSpinAnimation != null) {
            mLoadMoreSpinAnimation.setRepeatCount(0);
        }
    }

    private Animation getLoadMoreHintAnimation(boolean start) {
        // One Animation instance serves both directions; its interpolator is swapped per call,
        // ReverseInterpolator when showing and LinearInterpolator when hiding. Because an
        // Animation keeps a single listener, only the latest show or hide callback runs.
        if (mLoadMoreHintAnimation == null) {
            mLoadMoreHintAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wrap_horizontal_start);
        }
        mLoadMoreHintAnimation.setInterpolator(start ? new ReverseInterpolator() : new LinearInterpolator());
        return mLoadMoreHintAnimation;
    }

    private Animation getLoadMoreSpinAnimation() {
        if (mLoadMoreSpinAnimation == null) {
            mLoadMoreSpinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_load_more);
        }
        // The repeat count is set to infinite on every fetch because stopLoadMore lowers it to 0.
        mLoadMoreSpinAnimation.setRepeatCount(Animation.INFINITE);
        return mLoadMoreSpinAnimation;
    }

    private void updateMyLocation() {
        if (mMapView != null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Clearing mLastLocation lets moveCameraToCurrentLocation record a fresh fix
                    // and open the nearest card again. Running inside getMapAsync waits until the
                    // map is ready.
                    mLastLocation = null;
                    enableMyLocation();
                    moveCameraToCurrentLocation();
                }
            });
        }
    }

    @Override
    public void registerLocationsLoadCallStarted(Call<ResponseBody> call) {
        mForceLocationsLoadCall = call;
        Log.d("zzz", "registerLocationsLoadCallStarted ");
    }

    @Override
    public void registerLocationsLoadCallFinished(final boolean success) {
        // The finished call is cancelled and dropped, so closeLoadMoreClicked no longer points at
        // it. The UI work is posted to the UI thread and skipped when the activity is gone or
        // finishing; a failed fetch also shows a toast.
        cancelForceLocationsRequest();
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stopLoadMore();
                    if (!success) {
                        Toast.makeText(getContext(), R.string.connection_title_connection_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        Log.d("zzz", "registerLocationsLoadCallFinished ");
    }

    private void cancelForceLocationsRequest() {
        if (mForceLocationsLoadCall != null) {
            mForceLocationsLoadCall.cancel();
            mForceLocationsLoadCall = null;
        }
    }

    // Markers ////

    private void setMarkerIcons() {
        // Restyles every item marker currently on the map. A marker for the card's venue that is
        // also the connected one gets the connected-selected pin. The card's venue alone gets the
        // viewing pin, the connected venue alone the connected pin, and any other marker the plain
        // pin.
        Collection<Marker> markers = mClusterManager.getMarkerCollection().getMarkers();
        // activeSet starts true when there is no connected venue, so no marker counts as
        // connected. Otherwise it flips on the first matching marker, so only one marker gets a
        // connected pin even if several share those coordinates.
        boolean activeSet = mActiveLocation == null;
        for (Marker marker : markers) {
            boolean connected = !activeSet && mActiveLocation.latitude == marker.getPosition().latitude &&
                    mActiveLocation.longitude == marker.getPosition().longitude;
            if (isMarkerActive(marker)) {
                if (connected) {
                    activeSet = true;
                    marker.setIcon(getMarkerBitmap(R.drawable.pin_location_connected_selected));
                } else {
                    marker.setIcon(getMarkerBitmap(R.drawable.pin_location_viewing));
                }
            } else if (connected) {
                activeSet = true;
                marker.setIcon(getMarkerBitmap(R.drawable.pin_location_connected));
            } else {
                marker.setIcon(getMarkerBitmap(R.drawable.pin_location));
            }
        }
    }

    @NonNull
    private BitmapDescriptor getMarkerBitmap(int resId) {
        // Each resource is decoded once and kept, but a new BitmapDescriptor is still made from
        // the cached bitmap on every call.
        if (mMarkerBitmaps == null) {
            mMarkerBitmaps = new SparseArrayCompat<>();
        }
        Bitmap bitmap;
        if (mMarkerBitmaps.indexOfKey(resId) < 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            mMarkerBitmaps.put(resId, bitmap);
        } else {
            bitmap = mMarkerBitmaps.get(resId);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private boolean isMarkerActive(Marker marker) {
        // Matching uses exact coordinates, not ids, so every marker at the card venue's position
        // counts as active.
        return mCurrentVenue != null && mCurrentVenue.latitude == marker.getPosition().latitude &&
                mCurrentVenue.longitude == marker.getPosition().longitude;
    }

    @Override
    void locationUpdateReceived() {
        // Only the first location update recentres the map; later ones leave the camera where the
        // user put it.
        if (mAutoUpdateLocation) {
            updateMyLocation();
            mAutoUpdateLocation = false;
        }
    }

    // Cluster renderer ////

    private class VenuesClusterRenderer extends DefaultClusterRenderer<Venue> {

        /**
         * Draws each cluster's label onto the inflated view_group_marker layout over a transparent
         * background.
         */
        private final IconGenerator mClusterGroupGenerator;

        private VenuesClusterRenderer() {
            // The constructor reads mGoogleMap and mClusterManager, so it must run after both are
            // set, as setVenueClusters does.
            super(getContext(), mGoogleMap, mClusterManager);

            mClusterGroupGenerator = new IconGenerator(getContext().getApplicationContext());
            mClusterGroupGenerator.setBackground(new ColorDrawable(Color.TRANSPARENT));
            mClusterGroupGenerator.setContentView(View.inflate(getContext(), R.layout.view_group_marker, null));
        }

        @Override
        protected void onBeforeClusterItemRendered(Venue item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            // Skipped when the fragment is detached, because getMarkerBitmap needs resources; the
            // marker then keeps whatever icon the superclass gave it. The pins follow the same
            // four-way choice as setMarkerIcons, but without its rule that only the first match
            // gets a connected pin.
            if (isAdded()) {
                boolean active = mActiveLocation != null && item.latitude == mActiveLocation.latitude &&
                        item.longitude == mActiveLocation.longitude;

                if (mCurrentVenue != null && mCurrentVenue.latitude == item.getPosition().latitude &&
                        mCurrentVenue.longitude == item.getPosition().longitude) {
                    if (active) {
                        markerOptions.icon(
                                getMarkerBitmap(R.drawable.pin_location_connected_selected));
                    } else {
                        markerOptions.icon(getMarkerBitmap(R.drawable.pin_location_viewing));
                    }
                } else if (active) {
                    markerOptions.icon(getMarkerBitmap(R.drawable.pin_location_connected));
                } else {
                    markerOptions.icon(getMarkerBitmap(R.drawable.pin_location));
                }
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Venue> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
            // getBucket groups the cluster size, and getClusterText turns that bucket into the
            // label drawn on the icon.
            final int bucket = getBucket(cluster);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    mClusterGroupGenerator.makeIcon(getClusterText(bucket))));

        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<Venue> cluster) {
            boolean result;
            // At the map's maximum zoom clusters are never drawn, because zooming in can no longer
            // split them apart.
            if (mGoogleMap != null && mGoogleMap.getCameraPosition() != null &&
                    mGoogleMap.getMaxZoomLevel() == mGoogleMap.getCameraPosition().zoom) {
                // At max zoom items are drawn separately; overlapping ones are nudged apart
                result = false;
                if (cluster != null && cluster.getSize() > 1) {
                    List<LatLng> posList = new ArrayList<>();
                    // A duplicate position is moved by checkCluster and written back into the
                    // Venue's latitude and longitude. Later exact-coordinate matches against
                    // mCurrentVenue or mActiveLocation therefore see the moved position.
                    for (Venue venue : cluster.getItems()) {
                        LatLng thisPos = venue.getPosition();
                        if (posList.contains(thisPos)) {
                            thisPos = checkCluster(posList, thisPos);
                            venue.latitude = thisPos.latitude;
                            venue.longitude = thisPos.longitude;
                        }
                        posList.add(thisPos);
                    }
                }
            } else {
                // Below maximum zoom, any cluster of two or more venues is drawn as a single
                // cluster marker.
                result = (cluster.getSize() > 1);
            }
            return result;
        }

        /**
         * Tries four offsets of 0.00001° latitude and 0.00002° longitude in order: north-west,
         * south-west, north-east, south-east. If all four are taken, it repeats from the
         * south-east candidate and moves further out. For example, a duplicate at (10.0, 20.0)
         * whose north-west spot (10.00001, 19.99998) is taken lands at (9.99999, 19.99998).
         */
        private LatLng checkCluster(List<LatLng> posList, LatLng thisPos) {
            LatLng result;
            result = modPos(thisPos, 0.00001, -0.00002);
            if (posList.contains(result)) {
                result = modPos(thisPos, -0.00001, -0.00002);
                if (posList.contains(result)) {
                    result = modPos(thisPos, 0.00001, 0.00002);
                    if (posList.contains(result)) {
                        result = modPos(thisPos, -0.00001, 0.00002);
                        if (posList.contains(result)) {
                            result = checkCluster(posList, result);
                        }
                    }
                }
            }
            return result;
        }

        private LatLng modPos(LatLng thisPos, double latMod, double lonMod) {
            return new LatLng(thisPos.latitude + latMod, thisPos.longitude + lonMod);
        }
    }
}
