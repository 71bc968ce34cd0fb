package com.nordelix.data.api;

import com.nordelix.AppTestBase;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueContentValues;
import com.nordelix.data.model.db.VenueSelection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The venue calls that run without a screen.
 */
public class NetworkRequestVenuesTest extends AppTestBase {

    private static final List<String> SEED = Arrays.asList("Bar Schwedenplatz", "Buchhandlung am Ring",
        "Hotel Kaerntner Hof", "Inselbar", "Kaffeehaus am Graben", "Markt Imbiss", "Parkhotel West", "Stadtpark Pavillon");

    @Test
    public void fullListReplacesTheStoredVenuesAndFlaggingRewritesOnlyItsOwn() throws Exception {
        // A venue the server no longer lists.
        new VenueContentValues().putId(99).putName("Closed Bar").putLatitude(48.21).putLongitude(16.37)
            .putLastFullUpdate(1).insert(app.getContentResolver());
        NetworkRequest.getLocations(app);
        waitFor(() -> SEED.equals(names()));

        // Stored again, the same venues keep one row each.
        assertTrue(NetworkRequest.getLocationsImmediate(app));
        assertEquals(SEED, names());

        // The flagged venue comes back as the server has it and replaces its own row only.
        new VenueContentValues().putName("Hotel (renamed here)").update(app.getContentResolver(), new VenueSelection().id(2));
        NetworkRequest.flagLocation(app, 2);
        waitFor(() -> SEED.equals(names()));
        assertTrue(server.isFlagged(2));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Venue venue : Venue.getAll(app.getContentResolver())) {
            names.add(venue.name);
        }
        Collections.sort(names);
        return names;
    }
}
