package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;

import com.nordelix.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Saving the models and reusing the pooled ContentValues and selections.
 */
public class DatabaseModelSaveTest extends AppTestBase {

    /**
     * A model with save columns set, saved with a column list from getColumns, writes the columns
     * of both lists and leaves the caller's list as it was.
     */
    @Test
    public void saveJoinsTheGivenColumnsWithTheSaveColumns() {
        ContentResolver cr = app.getContentResolver();
        LogConnectionEvent event = new LogConnectionEvent();
        event.requestType = "connect";
        event.subtype = "portal";
        event.setSaveColumns(LogConnectionEventColumns.getColumns(LogConnectionEventColumns.SUBTYPE));
        event.save(cr, LogConnectionEventColumns.getColumns(LogConnectionEventColumns.REQUEST_TYPE));
        LogConnectionEvent storedEvent = LogConnectionEvent.getAll(cr).get(0);
        assertEquals("connect portal", storedEvent.requestType + " " + storedEvent.subtype);

        LogScanResult scan = new LogScanResult();
        scan.ssid = "Cafe";
        scan.macAddress = "00:11:22:33:44:55";
        scan.setSaveColumns(LogScanResultColumns.getColumns(LogScanResultColumns.MAC_ADDRESS));
        List<String> columns = new ArrayList<>(Collections.singletonList(LogScanResultColumns.SSID));
        scan.save(cr, columns);
        scan.save(cr, LogScanResultColumns.getColumns(LogScanResultColumns.SSID));
        assertEquals(Collections.singletonList(LogScanResultColumns.SSID), columns);
        LogScanResult storedScan = LogScanResult.getAll(cr).get(0);
        assertEquals("Cafe 00:11:22:33:44:55", storedScan.ssid + " " + storedScan.macAddress);

        Venue venue = new Venue();
        venue.id = 7;
        venue.name = "Cafe";
        venue.setSaveColumns(VenueColumns.getColumns(VenueColumns.NAME));
        venue.save(cr, VenueColumns.getColumns(VenueColumns.ID));
        Venue storedVenue = Venue.getAll(cr).get(0);
        assertEquals("7 Cafe", storedVenue.id + " " + storedVenue.name);
    }

    /**
     * After a ContentValues instance went back to its pool, a model saved with no column list
     * still writes every column.
     */
    @Test
    public void saveAfterAReleaseWritesEveryColumn() {
        ContentResolver cr = app.getContentResolver();
        new LogConnectionEventContentValues().release();
        new LogScanResultContentValues().release();
        new VenueContentValues().release();

        LogConnectionEvent event = new LogConnectionEvent();
        event.requestType = "connect";
        event.save(cr);
        LogScanResult scan = new LogScanResult();
        scan.ssid = "Cafe";
        scan.save(cr);
        Venue venue = new Venue();
        venue.id = 7;
        venue.name = "Cafe";
        venue.save(cr);
        assertEquals("connect Cafe Cafe", LogConnectionEvent.getAll(cr).get(0).requestType + " "
            + LogScanResult.getAll(cr).get(0).ssid + " " + Venue.getAll(cr).get(0).name);
    }

    /**
     * A selection taken from the pool queries its own table, even when its earlier user had pointed
     * it at one row; one pointed at a row's URI gives that row.
     */
    @Test
    public void pooledSelectionQueriesTheWholeTable() {
        ContentResolver cr = app.getContentResolver();
        Uri first = new VenueContentValues().putId(1).putName("One").insert(cr);
        new VenueContentValues().putId(2).putName("Two").insert(cr);
        VenueSelection.acquire().setUri(first).release();
        assertEquals(2, VenueSelection.acquire().query(cr).getCount());
        assertEquals(1, VenueSelection.acquire().setUri(first).query(cr).getCount());

        for (int i = 0; i < 2; i++) {
            new LogConnectionEventContentValues().putRequestType("connect").insert(cr);
            new LogScanResultContentValues().putSsid("Cafe").insert(cr);
        }
        LogConnectionEventSelection.acquire().setUri(ContentUris.withAppendedId(LogConnectionEventColumns.CONTENT_URI, 1)).release();
        assertEquals(2, LogConnectionEventSelection.acquire().query(cr).getCount());
        LogScanResultSelection.acquire().setUri(ContentUris.withAppendedId(LogScanResultColumns.CONTENT_URI, 1)).release();
        assertEquals(2, LogScanResultSelection.acquire().query(cr).getCount());
    }
}
