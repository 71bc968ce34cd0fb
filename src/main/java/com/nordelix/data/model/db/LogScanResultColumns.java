/*
 * Column names, the content URI and projection helpers for the log_scan_result table.
 * FULL_PROJECTION holds the ten columns qualified with the table name, and ALL_COLUMNS holds the
 * same ten as bare names. hasColumns strips a prefix from each projection entry and checks it
 * against that set. aliasColumnList turns the qualified projection into "AS" aliases.
 * getColumnsExcluding and getColumns build the bare-name lists that can be passed as save columns.
 */
package com.nordelix.data.model.db;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogScanResultColumns implements BaseColumns {
    public static final String TABLE_NAME = "log_scan_result";
    /**
     * Uses the same authority that LogScanResult passes to applyBatch.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.nordelix.data.db/log_scan_result");

    public static final String _ID = "_id";
    public static final String TIMESTAMP = "timestamp";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SSID = "ssid";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String ENCRYPTION_TYPE = "encryption_type";
    public static final String SIGNAL_STRENGTH = "signal_strength";
    public static final String USER_ID = "user_id";
    public static final String INSTALL_ID = "install_id";

    /**
     * Default "ORDER BY" clause.
     */
    public static final String DEFAULT_ORDER = "";

    // @formatter:off
    public static final String[] FULL_PROJECTION = new ArrayList<String>() {{
        // Each entry is qualified with the table name so it stays unambiguous when another table
        // is joined in.
        add(TABLE_NAME + "." + LogScanResultColumns._ID);
        add(TABLE_NAME + "." + LogScanResultColumns.SSID);
        add(TABLE_NAME + "." + LogScanResultColumns.TIMESTAMP);
        add(TABLE_NAME + "." + LogScanResultColumns.LATITUDE);
        add(TABLE_NAME + "." + LogScanResultColumns.LONGITUDE);
        add(TABLE_NAME + "." + LogScanResultColumns.ENCRYPTION_TYPE);
        add(TABLE_NAME + "." + LogScanResultColumns.USER_ID);
        add(TABLE_NAME + "." + LogScanResultColumns.MAC_ADDRESS);
        add(TABLE_NAME + "." + LogScanResultColumns.INSTALL_ID);
        add(TABLE_NAME + "." + LogScanResultColumns.SIGNAL_STRENGTH);
    }}.toArray(new String[0]);
    // @formatter:on

    private static final Set<String> ALL_COLUMNS = new HashSet<String>() {{
        add(LogScanResultColumns._ID);
        add(LogScanResultColumns.SSID);
        add(LogScanResultColumns.TIMESTAMP);
        add(LogScanResultColumns.LATITUDE);
        add(LogScanResultColumns.LONGITUDE);
        add(LogScanResultColumns.ENCRYPTION_TYPE);
        add(LogScanResultColumns.USER_ID);
        add(LogScanResultColumns.MAC_ADDRESS);
        add(LogScanResultColumns.INSTALL_ID);
        add(LogScanResultColumns.SIGNAL_STRENGTH);
    }};

    /**
     * Returns true as soon as one entry, after removing the prefix, is a known column. For
     * example, "log_scan_result.ssid" with prefix "log_scan_result." becomes "ssid" and matches.
     * An empty array returns false.
     */
    public static boolean hasColumns(String[] projection, String prefix) {
        // a null projection stands for all columns
        if (projection == null) return true;
        for (String c : projection) {
            // replaceFirst treats prefix as a regular expression, not anchored to the start, and
            // removes its first match wherever it occurs in the entry.
            c = c.replaceFirst(prefix, "");
            if (ALL_COLUMNS.contains(c)) return true;
        }
        return false;
    }

    public static ArrayList<String> aliasColumnList(String prefix) {
        return aliasColumnList("", prefix);
    }

    public static ArrayList<String> aliasColumnList(String tablePrefix, String prefix) {
        ArrayList<String> columns = new ArrayList<String>();

        for (String col : FULL_PROJECTION) {
            String fullColName;
            // Splits on a literal dot. With tablePrefix "" and prefix "ls_", "log_scan_result._id"
            // becomes "log_scan_result._id AS ls__id".
            String[] colParts = col.split("[.]");
            // Every FULL_PROJECTION entry has exactly one dot, so this branch is taken for each
            // one and the else branch does not run for the current projection.
            if (colParts.length == 2)
                fullColName = tablePrefix + col + " AS " + prefix + colParts[1];
            else fullColName = col + " AS " + prefix + col;

            columns.add(fullColName);
        }

        return columns;
    }

    public static List<String> getColumnsExcluding(String... exclude) {
        List<String> out = new ArrayList<>();

        // A null or empty exclude returns all ten names in the order _id, ssid, timestamp,
        // latitude, longitude, encryption_type, user_id, mac_address, install_id, signal_strength.
        // For example, excluding "ssid" returns the other nine in the same order.
        boolean all = exclude == null || exclude.length == 0;
        List<String> excludeList = exclude == null ? new ArrayList<String>() : Arrays.asList(exclude);

        if (all || !excludeList.contains(LogScanResultColumns._ID))
            out.add(LogScanResultColumns._ID);
        if (all || !excludeList.contains(LogScanResultColumns.SSID))
            out.add(LogScanResultColumns.SSID);
        if (all || !excludeList.contains(LogScanResultColumns.TIMESTAMP))
            out.add(LogScanResultColumns.TIMESTAMP);
        if (all || !excludeList.contains(LogScanResultColumns.LATITUDE))
            out.add(LogScanResultColumns.LATITUDE);
        if (all || !excludeList.contains(LogScanResultColumns.LONGITUDE))
            out.add(LogScanResultColumns.LONGITUDE);
        if (all || !excludeList.contains(LogScanResultColumns.ENCRYPTION_TYPE))
            out.add(LogScanResultColumns.ENCRYPTION_TYPE);
        if (all || !excludeList.contains(LogScanResultColumns.USER_ID))
            out.add(LogScanResultColumns.USER_ID);
        if (all || !excludeList.contains(LogScanResultColumns.MAC_ADDRESS))
            out.add(LogScanResultColumns.MAC_ADDRESS);
        if (all || !excludeList.contains(LogScanResultColumns.INSTALL_ID))
            out.add(LogScanResultColumns.INSTALL_ID);
        if (all || !excludeList.contains(LogScanResultColumns.SIGNAL_STRENGTH))
            out.add(LogScanResultColumns.SIGNAL_STRENGTH);

        return out;
    }

    /**
     * The list is backed by the include array. addAllContentOperations copies a caller's list
     * before appending to it, so a list from here can still be passed as save columns.
     */
    public static List<String> getColumns(String... include) {
        // The returned list has a fixed size.
        return Arrays.asList(include);
    }
}
