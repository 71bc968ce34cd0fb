/*
 * Tests opening a venue through a link. A logged-in user's venue list is fetched synchronously,
 * then a view intent with a location_id query parameter starts ConnectActivity, which finishes and
 * hands over to LocationActivity. The detail screen must show the venue's name, category, address
 * and SSID, and a description that arrives only with the venue's own refresh.
 */
package com.nordelix.fragment.location;

import android.content.Intent;
import android.net.Uri;

import com.nordelix.AppTestBase;
import com.nordelix.R;
import com.nordelix.activity.ConnectActivity;
import com.nordelix.activity.LocationActivity;
import com.nordelix.data.api.NetworkRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.nordelix.fragment.location.LocationsCollectionFragmentTest.logIn;
import static com.nordelix.fragment.location.LocationsCollectionFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocationDetailFragmentTest extends AppTestBase {

    @Test
    public void linkShowsTheStoredVenueRefreshedFromTheServer() throws Exception {
        server.setDeviceLocation(0);
        logIn(app);
        // The venue list is loaded and stored before the link opens; the test fails here if that
        // load reports false.
        assertTrue(NetworkRequest.getLocationsImmediate(app));

        final ConnectActivity link = Robolectric.buildActivity(ConnectActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("https://nordelix.example/connect?location_id=102"))).setup().get();
        // ConnectActivity only passes the link on, so the test waits until it finishes and then
        // takes the LocationActivity it started.
        waitFor(() -> link.isFinishing());
        final LocationActivity detail = follow(link, LocationActivity.class);

        // The venue list carries no description: it comes with the venue's own refresh.
        waitFor(() -> "City hotel; guests log in through the portal.".equals(text(detail.findViewById(R.id.location_detail_description))));
        assertEquals("Hotel Kaerntner Hof", text(detail.findViewById(R.id.row_venue_name)));
        assertEquals("Hotel", text(detail.findViewById(R.id.row_venue_category)));
        assertEquals("Kaerntner Strasse 40, 1010 Wien", text(detail.findViewById(R.id.row_venue_address)));
        assertEquals("KaerntnerHof-Guest", text(detail.findViewById(R.id.location_wifi_ssid)));
    }
}
