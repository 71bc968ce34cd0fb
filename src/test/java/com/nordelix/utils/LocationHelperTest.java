package com.nordelix.utils;

import android.location.Location;

import com.nordelix.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LocationHelperTest extends AppTestBase {

    /**
     * Metres between two points (Graben to Kaerntner Strasse, about 410 m), and from the current
     * fix: unknown (-1) until there is one.
     */
    @Test
    public void distanceInMetres() {
        assertEquals(410, LocationHelper.distance(48.2086, 16.3700, 48.2050, 16.3712), 2);
        assertEquals(-1, LocationHelper.distanceFromCurrent(48.2050, 16.3712), 0);

        Location fix = new Location("gps");
        fix.setLatitude(48.2086);
        fix.setLongitude(16.3700);
        LocationHelper.updateLocation(app, fix);
        assertEquals(410, LocationHelper.distanceFromCurrent(48.2050, 16.3712), 2);
    }
}
