/*
 * Checks how a location load prunes venues stored before it. Two stale venues are placed about 1
 * km and about 15 km from the requested point. Loading first without a device fix and then with a
 * fix near the far one shows that the 5 km radius is measured from the device whenever it has a
 * fix. load waits for the controller's finish callback and requires success.
 */
package com.nordelix.data.api.callback;

import android.location.Location;

import com.nordelix.AppTestBase;
import com.nordelix.controller.LocationLoadController;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueContentValues;
import com.nordelix.utils.LocationHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GetLocationsCallbackTest extends AppTestBase {

    /**
     * Venues stored earlier but missing from a new answer go when they lie within 5 km of the
     * device, or of the requested point while the device has no fix; farther ones stay.
     */
    @Test
    public void dropsStaleVenuesWithin5KmOnly() throws Exception {
        // Old Ring lies 0.0018° north and 0.0138° west of the request, about 0.2 km plus 1.0 km,
        // so roughly 1 km away: dropped. Old Korneuburg lies 0.1368° north, about 15 km away:
        // kept.
        stale(50, "Old Ring", 48.2100, 16.3600);
        stale(51, "Old Korneuburg", 48.3450, 16.3330);
        load(48.2082, 16.3738);
        assertFalse(names().contains("Old Ring"));
        assertTrue(names().contains("Old Korneuburg"));
        assertTrue(names().contains("Inselbar"));

        Location device = new Location("gps");
        device.setLatitude(48.3440);
        device.setLongitude(16.3300);
        LocationHelper.updateLocation(app, device);
        // Old Ring was dropped above, so it is stored again under the same id.
        stale(50, "Old Ring", 48.2100, 16.3600);
        // The device is now about 0.25 km from Old Korneuburg and about 15 km from Old Ring, so
        // the outcomes swap even though the requested point is unchanged.
        load(48.2082, 16.3738);
        assertTrue(names().contains("Old Ring"));
        assertFalse(names().contains("Old Korneuburg"));
    }

    /**
     * The last full update is set one minute in the past, so the row predates the new answer.
     */
    private void stale(long id, String name, double latitude, double longitude) {
        new VenueContentValues().putId(id).putName(name).putLatitude(latitude).putLongitude(longitude)
            .putLastFullUpdate(System.currentTimeMillis() - 60000).insert(app.getContentResolver());
    }

    private void load(double latitude, double longitude) throws Exception {
        // Index 0 marks that the load finished and index 1 holds its success. An array is used
        // because the anonymous controller can only write to an effectively final variable.
        final boolean[] done = new boolean[2];
        NetworkRequest.getLocations(app, latitude, longitude, new LocationLoadController() {
            @Override
            public void registerLocationsLoadCallStarted(Call<ResponseBody> call) {
            }

            @Override
            public void registerLocationsLoadCallFinished(boolean success) {
                done[1] = success;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        assertTrue(done[1]);
    }

    /**
     * Names in table order, used only for membership checks.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Venue venue : Venue.getAll(app.getContentResolver())) {
            names.add(venue.name);
        }
        return names;
    }
}
