/*
 * Tests the main screen's venue map and list tabs, with Robolectric shadows standing in for
 * location fixes, Wi-Fi state and scan results. Each test logs a verified user in, grants location
 * permission, sets a last known fix and builds MainActivity, then simulates a new fix and waits
 * until the map's cluster manager or the list adapter's cursor shows the venues for it. The map is
 * reached through getMapAsync and through private fields read by reflection: the cluster manager's
 * marker collections give the venue positions, and the fragment's bitmap table maps a marker's
 * icon back to its pin drawable id. Taps reach the map as touch events at a marker's screen point.
 */
package com.nordelix.fragment.location;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.util.SparseArrayCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.nordelix.AppTestBase;
import com.nordelix.R;
import com.nordelix.activity.LocationActivity;
import com.nordelix.activity.MainActivity;
import com.nordelix.adapter.list.VenuesListAdapter;
import com.nordelix.data.model.User;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueCursor;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's venue tabs: map, list and the category filter over both.
 */
public class LocationsCollectionFragmentTest extends AppTestBase {

    /**
     * The fix most tests move to; at the map's zoom of 16 exactly two venue markers are in view
     * around it.
     */
    private static final double FIX_LAT = 48.2080;
    private static final double FIX_LON = 16.3685;
    /**
     * GRABEN lies further north than RING (48.2086 against 48.2070), so positions() always lists
     * it first.
     */
    private static final LatLng GRABEN = new LatLng(48.2086, 16.3700);
    private static final LatLng RING = new LatLng(48.2070, 16.3660);

    @Test
    public void mapShowsVenuesAroundTheFixAndOpensThem() throws Exception {
        // The device is joined to the shop venue's network before the activity starts, which makes
        // that venue the connected one on the map.
        connectWifi("Buecher-WLAN");
        final MainActivity main = startMain();
        final VenuesMapFragment map = page(main, VenuesMapFragment.class);
        final GoogleMap googleMap = map(map);
        final ClusterManager<Venue> clusters = clusterManager(map);

        fix(FIX_LAT, FIX_LON);
        // Kaffeehaus am Graben and Buchhandlung am Ring are in view at the app's zoom of 16.
        waitFor(() -> positions(clusters).equals(Arrays.asList(GRABEN, RING)));
        assertEquals(16f, googleMap.getCameraPosition().zoom, 0f);
        // Eight venues with a position are stored, although only two of them are drawn at this
        // zoom.
        assertEquals(8, venueCount());

        tap(map, googleMap, RING);
        assertEquals(View.VISIBLE, map.mVenueInfo.getVisibility());
        assertEquals("Buchhandlung am Ring", map.mInfoName.getText().toString());
        assertEquals("Shop", map.mInfoCategory.getText().toString());
        assertEquals("216 m", map.mInfoDistance.getText().toString());
        assertEquals("Buecher-WLAN", map.mInfoSsid.getText().toString());
        assertEquals("Online", map.mInfoStatus.getText().toString());

        // The tapped venue is also the connected one, so it shows the pin that joins both states.
        assertEquals(R.drawable.pin_location_connected_selected, pin(map, clusters, RING));

        map.mVenueCard.performClick();
        LocationActivity detail = follow(main, LocationActivity.class);
        waitFor(() -> "Buchhandlung am Ring".equals(text(detail.findViewById(R.id.row_venue_name))));

        // The tapped venue shows the viewing pin and the connected one keeps its pin, whichever
        // marker comes first. Zooming out and in again makes new markers, in a new order.
        boolean tappedFirst = false;
        // At most 20 rounds: each one taps GRABEN and checks both pins, then stops once the tapped
        // marker is the first one the collection yields, so both marker orders get checked.
        for (int round = 0; round < 20 && !tappedFirst; round++) {
            tap(map, googleMap, GRABEN);
            assertEquals("Kaffeehaus am Graben", map.mInfoName.getText().toString());
            assertEquals(R.drawable.pin_location_viewing, pin(map, clusters, GRABEN));
            assertEquals(R.drawable.pin_location_connected, pin(map, clusters, RING));
            tappedFirst = GRABEN.equals(clusters.getMarkerCollection().getMarkers().iterator().next().getPosition());

            // Zoomed out, the venues of the inner city group into clusters.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(FIX_LAT, FIX_LON), 13));
            waitFor(() -> clusters.getClusterMarkerCollection().getMarkers().size() > 0);
            // The camera returns to zoom 16 only when another round follows; after the last round
            // the map stays zoomed out.
            if (!tappedFirst) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(FIX_LAT, FIX_LON), 16));
                waitFor(() -> positions(clusters).equals(Arrays.asList(GRABEN, RING)));
            }
        }
        assertTrue(tappedFirst);

        // The device has moved to Linz, where the server knows no venues. Load more asks around
        // the camera centre instead, here the Inselbar, whose venues are no longer stored.
        fix(48.3069, 14.2858);
        // With every stored venue deleted, any marker after load more must come from the server's
        // answer for the camera centre.
        new VenueSelection().delete(app.getContentResolver());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.2300, 16.4300), 16));
        // The camera now rests on a point with no stored venues, so the map must empty first.
        waitFor(() -> clusters.getMarkerCollection().getMarkers().isEmpty());
        map.mLoadMoreButton.performClick();
        waitFor(() -> clusters.getMarkerCollection().getMarkers().size() == 1);
        // Load more stored eight venues again, while only one of them stands in view around the
        // new centre.
        assertEquals(8, venueCount());

        // The button recentres on the fix and shows the venue nearest to it.
        map.mMyLocationButton.performClick();
        // The my-location button moves the camera to the latest fix and resets the zoom to 16.
        assertEquals(new LatLng(48.3069, 14.2858), googleMap.getCameraPosition().target);
        assertEquals(16f, googleMap.getCameraPosition().zoom, 0f);
        waitFor(() -> "Parkhotel West".equals(map.mInfoName.getText().toString()));
        // Each lookup of the nearest venue ran on a thread of its own, which has ended.
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("OpenClosestLocation")) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void mapForgetsTheConnectedVenueOnceTheDeviceLeavesItsWifi() throws Exception {
        // The device starts on the shop venue's network, so the shop's pin begins as connected and
        // selected.
        connectWifi("Buecher-WLAN");
        ActivityController<MainActivity> controller = buildMain();
        MainActivity main = controller.get();
        final VenuesMapFragment map = page(main, VenuesMapFragment.class);
        final GoogleMap googleMap = map(map);
        final ClusterManager<Venue> clusters = clusterManager(map);
        fix(FIX_LAT, FIX_LON);
        waitFor(() -> positions(clusters).equals(Arrays.asList(GRABEN, RING)));
        tap(map, googleMap, RING);
        assertEquals(R.drawable.pin_location_connected_selected, pin(map, clusters, RING));

        // The user joins another network elsewhere and comes back; the venues are loaded anew.
        connectWifi("Nachbar");
        // Pausing and resuming makes the activity pick up the changed network and load the venues
        // again.
        controller.pause().resume();
        main.findViewById(R.id.location_filter_button).performClick();
        // Filtering to shops leaves only RING's marker, so the wait below ends once it is drawn
        // anew after the resume.
        main.findViewById(R.id.filter_shop).performClick();
        waitFor(() -> positions(clusters).equals(Arrays.asList(RING)));
        tap(map, googleMap, RING);
        // The device is no longer on the shop's network, so the tapped venue now shows only the
        // viewing pin.
        assertEquals(R.drawable.pin_location_viewing, pin(map, clusters, RING));
    }

    @Test
    public void listPutsVisibleNetworksFirstThenTheNearestAndOpensThem() throws Exception {
        // The two networks in the scan belong to two of the venues, which the list must place
        // ahead of the other six.
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("Inselbar", "02:1a:11:00:00:07", "[WPA2-PSK-CCMP]", -70, 2412),
            ShadowScanResult.newInstance("Pavillon Free", "02:1a:11:00:00:05", "[ESS]", -80, 2412)));
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.location_view_tabs)).getTabAt(1).select();
        final VenuesListFragment list = page(main, VenuesListFragment.class);
        // Before any fix arrives the list has no venues and shows its empty view.
        waitFor(() -> list.mEmpty.getVisibility() == View.VISIBLE);

        fix(FIX_LAT, FIX_LON);
        waitFor(() -> names(list).size() == 8);
        assertEquals(Arrays.asList("Stadtpark Pavillon", "Inselbar", "Kaffeehaus am Graben", "Buchhandlung am Ring",
            "Hotel Kaerntner Hof", "Markt Imbiss", "Bar Schwedenplatz", "Parkhotel West"), names(list));
        assertEquals(View.GONE, list.mEmpty.getVisibility());

        waitFor(() -> list.mList.getChildCount() > 0);
        // A tap while the rows are being updated opens nothing.
        list.mList.getAdapter().notifyDataSetChanged();
        list.mList.getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Idling lets the rows rebind, after which the same click opens the venue's detail screen.
        shadowOf(Looper.getMainLooper()).idle();
        list.mList.getChildAt(0).performClick();
        LocationActivity detail = follow(main, LocationActivity.class);
        waitFor(() -> "Stadtpark Pavillon".equals(text(detail.findViewById(R.id.row_venue_name))));
    }

    @Test
    public void listFollowsTheMapCentre() throws Exception {
        MainActivity main = startMain();
        final VenuesListFragment list = page(main, VenuesListFragment.class);
        fix(FIX_LAT, FIX_LON);
        waitFor(() -> names(list).size() == 8);

        // Moving the map's camera towards the south-west must reorder the list around the new
        // centre, with the venue nearest to it first.
        map(page(main, VenuesMapFragment.class)).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.1850, 16.3120), 16));
        // Waiting only on the first entry, then asserting the full order once it has moved.
        waitFor(() -> names(list).indexOf("Parkhotel West") == 0);
        assertEquals(Arrays.asList("Parkhotel West", "Markt Imbiss", "Buchhandlung am Ring", "Hotel Kaerntner Hof",
            "Kaffeehaus am Graben", "Stadtpark Pavillon", "Bar Schwedenplatz", "Inselbar"), names(list));
    }

    @Test
    public void categoryFilterNarrowsBothTabs() throws Exception {
        MainActivity main = startMain();
        final VenuesListFragment list = page(main, VenuesListFragment.class);
        final ClusterManager<Venue> clusters = clusterManager(page(main, VenuesMapFragment.class));
        fix(FIX_LAT, FIX_LON);
        // Both tabs are loaded before the filter is applied, so a change afterwards comes from the
        // filter alone.
        waitFor(() -> names(list).size() == 8 && positions(clusters).equals(Arrays.asList(GRABEN, RING)));

        TextView button = (TextView) main.findViewById(R.id.location_filter_button);
        button.performClick();
        // The filter button opens the category list that the shop entry is picked from.
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_filter_list_container).getVisibility());
        main.findViewById(R.id.filter_shop).performClick();
        waitFor(() -> names(list).size() == 1 && positions(clusters).equals(Arrays.asList(RING)));
        assertEquals("Buchhandlung am Ring", names(list).get(0));
        // After filtering, the button's label names the chosen category.
        assertEquals("Shops", button.getText().toString());
    }

    /**
     * Stores a verified email user past the intro, as signing up does.
     */
    static void logIn(Context context) {
        // Also used by the location detail test, to log a user in without going through the intro
        // screens.
        User user = new User();
        user.userType = User.TYPE_EMAIL;
        user.email = "anna@example.org";
        user.status = User.STATUS_VERIFIED;
        user.save(context);
        // commit() writes the flag before returning, so the activity built next already sees it.
        Preferences.getAppPreferences(context).edit().putBoolean("arg_first_launch", false).commit();
    }

    private MainActivity startMain() throws Exception {
        return buildMain().get();
    }

    private ActivityController<MainActivity> buildMain() throws Exception {
        logIn(app);
        // Both location permissions are granted before the activity is built, so it can ask for
        // fixes at start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A last known position, so the app waits for the next fix instead of loading around its
        // default point.
        fix(48.0, 16.0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(200);
        return controller;
    }

    private void fix(double latitude, double longitude) {
        // A GPS fix stamped with the current time, handed to the location manager's shadow as a
        // new position.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private void connectWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected Wi-Fi network on the connectivity manager and the SSID on the Wi-Fi
        // manager, so the app sees both the connection and its name.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Venues with a position; the partner venue the device is at may also have a row without.
     */
    private int venueCount() {
        // latitudeNot(0d) leaves out rows stored without a position; the cursor is closed in the
        // finally block even if counting throws.
        VenueCursor cursor = new VenueSelection().latitudeNot(0d).query(app.getContentResolver());
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, and fails
     * the test if there is none.
     */
    private static <T> T page(MainActivity main, Class<T> type) {
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static GoogleMap map(VenuesMapFragment fragment) throws Exception {
        // A one-element array lets the anonymous callback hand the map back, since a local
        // variable captured by it can't be assigned.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * The map's cluster manager, which tells its venue markers from its cluster markers.
     */
    @SuppressWarnings("unchecked")
    private static ClusterManager<Venue> clusterManager(final VenuesMapFragment fragment) throws Exception {
        // The field is read by reflection, and the wait covers the time before the fragment has
        // created its cluster manager.
        final Field field = field(VenuesMapFragment.class, "mClusterManager");
        waitFor(() -> field.get(fragment) != null);
        return (ClusterManager<Venue>) field.get(fragment);
    }

    /**
     * Where the venue markers stand, northernmost first.
     */
    private static List<LatLng> positions(ClusterManager<Venue> clusters) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : clusters.getMarkerCollection().getMarkers()) {
            positions.add(marker.getPosition());
        }
        // Sorted by latitude, highest first, so the list doesn't depend on the order the marker
        // collection yields; e.g. GRABEN at 48.2086 comes before RING at 48.2070.
        Collections.sort(positions, new Comparator<LatLng>() {
            @Override
            public int compare(LatLng a, LatLng b) {
                return Double.compare(b.latitude, a.latitude);
            }
        });
        return positions;
    }

    /**
     * The pin drawable that the venue marker at this position is drawn with.
     */
    @SuppressWarnings("unchecked")
    private static int pin(VenuesMapFragment map, ClusterManager<Venue> clusters, LatLng position) throws Exception {
        for (Marker marker : clusters.getMarkerCollection().getMarkers()) {
            if (marker.getPosition().equals(position)) {
                // Reads the marker's icon bitmap through private fields, then looks that bitmap up
                // among the fragment's marker bitmaps, whose key is the pin's drawable id.
                Object icon = field(Marker.class, "mIcon").get(marker);
                Bitmap bitmap = (Bitmap) field(icon.getClass(), "mBitmap").get(icon);
                SparseArrayCompat<Bitmap> bitmaps = (SparseArrayCompat<Bitmap>) field(VenuesMapFragment.class, "mMarkerBitmaps").get(map);
                return bitmaps.keyAt(bitmaps.indexOfValue(bitmap));
            }
        }
        throw new AssertionError("no marker at " + position);
    }

    /**
     * A tap on the map just above this position, where its pin stands.
     */
    private static void tap(VenuesMapFragment map, GoogleMap googleMap, LatLng position) {
        // The venue's position is projected to a screen point so the touch lands where the marker
        // is drawn.
        Point at = googleMap.getProjection().toScreenLocation(position);
        // A single ACTION_UP 4 pixels above the projected point, where the pin stands over its
        // anchor.
        map.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 4, 0));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField only looks at the given class, not its superclasses; setAccessible lets
        // private fields be read.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static List<String> names(VenuesListFragment list) {
        List<String> names = new ArrayList<>();
        VenueCursor cursor = ((VenuesListAdapter) list.mList.getAdapter()).getCursor();
        // A missing or closed cursor gives an empty list instead of an error, so waits can poll
        // before the adapter has its data.
        for (int i = 0; cursor != null && !cursor.isClosed() && i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            names.add(cursor.getNameVal());
        }
        return names;
    }

    static String text(View view) {
        // Returns null when the view doesn't exist yet, which lets waits poll a screen that is
        // still being built.
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
