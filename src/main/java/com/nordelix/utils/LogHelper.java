package com.nordelix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;

import com.nordelix.data.db.helpers.BatchJob;
import com.nordelix.data.model.User;
import com.nordelix.data.model.WifiAp;
import com.nordelix.data.model.db.LogConnectionEvent;
import com.nordelix.data.model.db.LogScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the logs that NetworkRequest.sendLogs uploads: the access points seen in Wi-Fi scans and
 * the connection attempts. Rows are written on the database thread, so callers on the UI thread
 * return at once.
 */
public class LogHelper {

    private static final String REQUEST_TYPE_CONNECT = "connect";
    private static final String REQUEST_TYPE_ERROR = "error";
    private static final String SUBTYPE_ORDINARY = "ordinary";
    private static final String SUBTYPE_NORDELIX = "nordelix";
    private static final String SUBTYPE_UNREACHABLE = "unreachable";

    /**
     * One row per access point, stamped with the current location when it is known. A null or
     * empty list stores nothing. Must be called on a thread with a Looper, such as the UI thread.
     */
    public static void saveScanResults(Context context, List<ScanResult> results) {
        if (results == null || results.isEmpty()) {
            return;
        }
        String userId = User.getUserId(context);
        String installId = DeviceInfoHelper.getInstallId(context);
        Location location = LocationHelper.getCurrentLocation();
        long timestamp = System.currentTimeMillis();

        List<LogScanResult> items = new ArrayList<>(results.size());
        for (ScanResult result : results) {
            LogScanResult item = new LogScanResult();
            item.ssid = result.SSID;
            item.macAddress = result.BSSID;
            item.encryptionType = result.capabilities;
            item.signalStrength = result.level;
            if (location != null) {
                item.latitude = location.getLatitude();
                item.longitude = location.getLongitude();
            }
            item.timestamp = timestamp;
            item.userId = userId;
            item.installId = installId;
            items.add(item);
        }
        BatchJob.execute(context.getContentResolver(), items, null);
    }

    /**
     * An ordinary attempt joins the network directly; the other kind follows a NordeLix
     * prepare-login request.
     */
    public static void logAttempt(Context context, ContentResolver contentResolver, WifiAp accessPoint, boolean isOrdinary, long venueId) {
        saveEvent(context, contentResolver, REQUEST_TYPE_CONNECT, isOrdinary ? SUBTYPE_ORDINARY : SUBTYPE_NORDELIX, venueId);
    }

    public static void logErrorUnreachable(Context context, long venueId) {
        saveEvent(context, context.getContentResolver(), REQUEST_TYPE_ERROR, SUBTYPE_UNREACHABLE, venueId);
    }

    private static void saveEvent(Context context, ContentResolver contentResolver, String requestType, String subtype, long venueId) {
        LogConnectionEvent event = new LogConnectionEvent();
        event.timestamp = System.currentTimeMillis();
        event.requestType = requestType;
        event.subtype = subtype;
        event.locationId = venueId;
        event.userId = User.getUserId(context);
        event.installId = DeviceInfoHelper.getInstallId(context);
        event.saveInBackground(contentResolver, null);
    }
}
