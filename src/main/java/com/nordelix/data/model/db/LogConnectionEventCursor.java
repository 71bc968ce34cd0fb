/*
 * Reads LogConnectionEvent objects from a query cursor it wraps. A non-empty prefix lets it read
 * columns aliased with that prefix, as produced by LogConnectionEventColumns.aliasColumnList. get
 * maps the row at one position, and getAll maps every row starting from the first. Both go through
 * fromCursor, which yields null for a row whose _id reads as 0. Both close the wrapped cursor only
 * when closeWhenDone is true.
 */
package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import nl.thecapitals.datalayerlib.database.base.AbstractCursor;

public class LogConnectionEventCursor extends AbstractCursor<LogConnectionEvent> {

    /**
     * Prepended to every column name read; an empty prefix reads plain names. Example: prefix
     * "lce_" reads "lce_timestamp".
     */
    private String prefix = "";
    private LogConnectionEventSelection selection;

    public LogConnectionEventCursor(Cursor cursor) {
        super(cursor);
    }

    public LogConnectionEventCursor(Cursor cursor, LogConnectionEventSelection selection) {
        super(cursor);
        this.selection = selection;
    }

    public LogConnectionEventCursor(Cursor cursor, String prefix) {
        super(cursor);
        this.prefix = prefix;
    }

    /**
     * Get the {@link LogConnectionEventColumns#TIMESTAMP} value.
     */
    public long getTimestampVal() {
        // Each getter reads its column, with prefix prepended, at the cursor's current position
        // and does not move the cursor.
        String columnName = prefix + LogConnectionEventColumns.TIMESTAMP;
        return getLongOrNull(columnName);
    }

    /**
     * Get the {@link LogConnectionEventColumns#REQUEST_TYPE} value.
     * Can be {@code null}.
     */
    @Nullable
    public String getRequestTypeVal() {
        String columnName = prefix + LogConnectionEventColumns.REQUEST_TYPE;
        return getStringOrNull(columnName);
    }

    /**
     * Get the {@link LogConnectionEventColumns#SUBTYPE} value.
     * Can be {@code null}.
     */
    @Nullable
    public String getSubtypeVal() {
        String columnName = prefix + LogConnectionEventColumns.SUBTYPE;
        return getStringOrNull(columnName);
    }

    /**
     * Get the {@link LogConnectionEventColumns#LOCATION_ID} value.
     */
    public long getLocationIdVal() {
        String columnName = prefix + LogConnectionEventColumns.LOCATION_ID;
        return getLongOrNull(columnName);
    }

    /**
     * Get the {@link LogConnectionEventColumns#CAPTIVE_URL} value.
     * Can be {@code null}.
     */
    @Nullable
    public String getCaptiveUrlVal() {
        String columnName = prefix + LogConnectionEventColumns.CAPTIVE_URL;
        return getStringOrNull(columnName);
    }

    /**
     * Get the {@link LogConnectionEventColumns#USER_ID} value.
     * Can be {@code null}.
     */
    @Nullable
    public String getUserIdVal() {
        String columnName = prefix + LogConnectionEventColumns.USER_ID;
        return getStringOrNull(columnName);
    }

    /**
     * Get the {@link LogConnectionEventColumns#INSTALL_ID} value.
     * Can be {@code null}.
     */
    @Nullable
    public String getInstallIdVal() {
        String columnName = prefix + LogConnectionEventColumns.INSTALL_ID;
        return getStringOrNull(columnName);
    }

    public LogConnectionEvent get() {
        // Uses the current position, no resolver and depth 0, and leaves the cursor open.
        return this.get(null, getPosition(), false, 0);
    }

    /**
     * Get the {@link LogConnectionEvent} at the given cursor position.
     */
    public LogConnectionEvent get(ContentResolver contentResolver, int position) {
        return get(contentResolver, position, 1);
    }

    public LogConnectionEvent get(ContentResolver contentResolver, int position, int recursionDepth) {
        return get(contentResolver, position, false, recursionDepth);
    }

    public LogConnectionEvent get(ContentResolver contentResolver, int position, boolean closeWhenDone, int recursionDepth) {
        LogConnectionEvent item = null;
        Cursor cursor = getWrappedCursor();
        // moveToPosition fails when position is outside 0 to count-1, which leaves item null.
        if (cursor.moveToPosition(position)) {
            item = fromCursor();
        }
        // Closing happens whether or not a row was found.
        if (closeWhenDone) {
            cursor.close();
        }
        return item;
    }

    public ArrayList<LogConnectionEvent> getAll() {
        return this.getAll(null, false, 0);
    }

    public ArrayList<LogConnectionEvent> getAll(ContentResolver contentResolver, boolean closeWhenDone) {
        return getAll(contentResolver, closeWhenDone, 1);
    }

    public ArrayList<LogConnectionEvent> getAll(ContentResolver contentResolver, boolean closeWhenDone, int recursionDepth) {
        ArrayList<LogConnectionEvent> items;
        Cursor cursor = getWrappedCursor();
        // The list is presized to the row count. An empty cursor fails moveToFirst, so an empty
        // list is returned.
        items = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                // fromCursor can return null, so the list may hold null entries for rows whose _id
                // reads as 0.
                LogConnectionEvent item = fromCursor();

                items.add(item);
            }
            while (cursor.moveToNext());
        }
        if (closeWhenDone) {
            cursor.close();
        }
        return items;
    }

    private LogConnectionEvent fromCursor() {
        LogConnectionEvent item;
        item = new LogConnectionEvent();
        // _id is read first; a zero value makes the whole item null and skips the other columns.
        item._id = getLongOrNull(prefix + LogConnectionEventColumns._ID);

        if (item._id != 0) {
            item.timestamp = getLongOrNull(prefix + LogConnectionEventColumns.TIMESTAMP);
            item.requestType = getStringOrNull(prefix + LogConnectionEventColumns.REQUEST_TYPE);
            item.subtype = getStringOrNull(prefix + LogConnectionEventColumns.SUBTYPE);
            item.locationId = getLongOrNull(prefix + LogConnectionEventColumns.LOCATION_ID);
            item.captiveUrl = getStringOrNull(prefix + LogConnectionEventColumns.CAPTIVE_URL);
            item.userId = getStringOrNull(prefix + LogConnectionEventColumns.USER_ID);
            item.installId = getStringOrNull(prefix + LogConnectionEventColumns.INSTALL_ID);

        } else {
            item = null;
        }
        return item;
    }

}
