/*
 * Checks that LogSentCallback deletes a log table only when its own upload type gets a successful
 * answer. One scan result and one connection event are stored. A server error and a network
 * failure must leave both in place. Success for the connection type then clears only the events,
 * and success for the scan type clears the scans.
 */
package com.nordelix.data.api.callback;

import com.nordelix.AppTestBase;
import com.nordelix.C;
import com.nordelix.data.model.WifiAp;
import com.nordelix.data.model.db.LogConnectionEvent;
import com.nordelix.data.model.db.LogScanResult;
import com.nordelix.utils.LogHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;

import java.io.IOException;
import java.util.Collections;

import okhttp3.ResponseBody;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;

public class LogSentCallbackTest extends AppTestBase {

    @Test
    public void acceptedUploadClearsOnlyItsOwnLogs() throws Exception {
        // The writes may finish after these calls return, so the test waits until one row of each
        // kind exists.
        LogHelper.saveScanResults(app, Collections.singletonList(
            ShadowScanResult.newInstance("Inselbar", "02:1a:11:00:00:07", "[WPA2-PSK-CCMP][ESS]", -60, 2412)));
        LogHelper.logAttempt(app, app.getContentResolver(), new WifiAp("Inselbar", C.Values.WIFI_TYPE_WPA, "sommer2016"), true, 7);
        waitFor(() -> scans() == 1 && events() == 1);

        // A 500 answer and an IOException both keep every row.
        new LogSentCallback(app, LogSentCallback.TYPE_CONNECTION).onResponse(null, Response.<Void>error(500, ResponseBody.create(null, "")));
        new LogSentCallback(app, LogSentCallback.TYPE_SCAN_RESULTS).onFailure(null, new IOException("offline"));
        assertEquals(1, events());
        assertEquals(1, scans());

        // TYPE_CONNECTION clears only connection events, so the scan row stays until its own
        // upload succeeds.
        new LogSentCallback(app, LogSentCallback.TYPE_CONNECTION).onResponse(null, Response.<Void>success(null));
        assertEquals(0, events());
        assertEquals(1, scans());
        new LogSentCallback(app, LogSentCallback.TYPE_SCAN_RESULTS).onResponse(null, Response.<Void>success(null));
        assertEquals(0, scans());
    }

    private int events() {
        return LogConnectionEvent.getAll(app.getContentResolver()).size();
    }

    private int scans() {
        return LogScanResult.getAll(app.getContentResolver()).size();
    }
}
