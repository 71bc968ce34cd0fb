package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.Pools;

import nl.thecapitals.datalayerlib.database.base.AbstractSelection;

/**
 * Selection for the {@code log_connection_event} table.
 */
public class LogConnectionEventSelection extends AbstractSelection<LogConnectionEventSelection> {
    /**
     * Holds up to 100 released selections. Releasing when the pool is full drops the instance.
     * Releasing the same instance twice throws IllegalStateException.
     */
    private static final Pools.Pool<LogConnectionEventSelection> POOL = new Pools.SimplePool<LogConnectionEventSelection>(100);
    /**
     * Defaults to the table's content URI. acquire() resets it to that URI for a pooled instance.
     */
    private Uri uri = LogConnectionEventColumns.CONTENT_URI;

    public LogConnectionEventSelection() {
        super();
    }

    public LogConnectionEventSelection(LogConnectionEventSelection selection) {
        super(selection);
        uri = selection.uri;
    }


    public LogConnectionEventSelection(String newTableName){
        super(newTableName);
    }

    /**
     * Reuses a pooled instance when one is available and reinitializes it to an empty selection
     * with no arguments. Every acquired instance should be given back with release().
     */
    public static LogConnectionEventSelection acquire() {
        LogConnectionEventSelection selection = POOL.acquire();

        if(selection == null) {
            selection = new LogConnectionEventSelection();
        } else {
            selection.initialize("", null);
            selection.uri = LogConnectionEventColumns.CONTENT_URI;
        }

        return selection;
    }

    @Override
    public void release() {
        super.release();
        // State is cleared by super.release() before the instance is pooled. After release the
        // object must not be used, because a later acquire() may hand it to another caller.
        POOL.release(this);
    }

    @Override
    public LogConnectionEventSelection setTableName(String newTableName) {
        // The cast keeps chained calls typed as this subclass.
        return (LogConnectionEventSelection) super.setTableName(newTableName);
    }

    protected String getTableName() {
        // Column names below are appended directly to this prefix, so it must end with the dot.
        // For example, "log_connection_event." + "timestamp" gives
        // "log_connection_event.timestamp".
        return super.getTableName("log_connection_event.");
    }

    public LogConnectionEventSelection setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    @Override
    public Uri uri() {
        return uri;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      The projection to use.
     * @param sortOrder       The sort order to use.
     * @return A {@code LogConnectionEventCursor} object, which is positioned before the first entry, or null.
     */
    public LogConnectionEventCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // A null cursor from the provider is returned as null rather than wrapped.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), sortOrder);
        if(cursor == null) return null;
        else return new LogConnectionEventCursor(cursor, this);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      The projection to use.
     * @return A {@code LogConnectionEventCursor} object, which is positioned before the first entry, or null.
     */
    public LogConnectionEventCursor query(ContentResolver contentResolver, String[] projection) {
        return query(contentResolver, projection, null);
    }


    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@code LogConnectionEventCursor} object, which is positioned before the first entry, or null.
     */
    public LogConnectionEventCursor query(ContentResolver contentResolver) {
        // When no projection is given, this overload uses FULL_PROJECTION, not null.
        return query(contentResolver, LogConnectionEventColumns.FULL_PROJECTION, null);
    }


    /**
     * Equals selection on the {@code _id} column.
     */
    @Override
    public LogConnectionEventSelection _id(long... value) {
        // Primitive longs are boxed through toObjectArray because addEquals takes objects; the
        // String filters pass their arrays unchanged.
        addEquals(getTableName() + "_id", toObjectArray(value));
        return this;
    }

    /**
     * Equals selection on the {@code timestamp} column.
     */
    public LogConnectionEventSelection timestamp(long... value) {
        addEquals(getTableName() + "timestamp", toObjectArray(value));
        return this;
    }

    /**
     * Not Equals selection on the {@code timestamp} column.
     */
    public LogConnectionEventSelection timestampNot(long... value) {
        addNotEquals(getTableName() + "timestamp", toObjectArray(value));
        return this;
    }


    /**
     * Equals selection on the {@code request_type} column.
     */
    public LogConnectionEventSelection requestType(String... values) {
        addEquals(getTableName() + "request_type", values);
        return this;
    }

    /**
     * Not Equals selection on the {@code request_type} column.
     */
    public LogConnectionEventSelection requestTypeNot(String... value) {
        addNotEquals(getTableName() + "request_type", value);
        return this;
    }

    /**
     * Like selection on the {@code request_type} column.
     */
    public LogConnectionEventSelection requestTypeLike(String... value) {
        addLike(getTableName() + "request_type", value);
        return this;
    }

    /**
     * Equals selection on the {@code subtype} column.
     */
    public LogConnectionEventSelection subtype(String... values) {
        addEquals(getTableName() + "subtype", values);
        return this;
    }

    /**
     * Not Equals selection on the {@code subtype} column.
     */
    public LogConnectionEventSelection subtypeNot(String... value) {
        addNotEquals(getTableName() + "subtype", value);
        return this;
    }

    /**
     * Like selection on the {@code subtype} column.
     */
    public LogConnectionEventSelection subtypeLike(String... value) {
        addLike(getTableName() + "subtype", value);
        return this;
    }

    /**
     * Equals selection on the {@code location_id} column.
     */
    public LogConnectionEventSelection locationId(long... value) {
        addEquals(getTableName() + "location_id", toObjectArray(value));
        return this;
    }

    /**
     * Not Equals selection on the {@code location_id} column.
     */
    public LogConnectionEventSelection locationIdNot(long... value) {
        addNotEquals(getTableName() + "location_id", toObjectArray(value));
        return this;
    }

    /**
     * Equals selection on the {@code captive_url} column.
     */
    public LogConnectionEventSelection captiveUrl(String... values) {
        addEquals(getTableName() + "captive_url", values);
        return this;
    }

    /**
     * Not Equals selection on the {@code captive_url} column.
     */
    public LogConnectionEventSelection captiveUrlNot(String... value) {
        addNotEquals(getTableName() + "captive_url", value);
        return this;
    }

    /**
     * Like selection on the {@code captive_url} column.
     */
    public LogConnectionEventSelection captiveUrlLike(String... value) {
        addLike(getTableName() + "captive_url", value);
        return this;
    }

    /**
     * Equals selection on the {@code user_id} column.
     */
    public LogConnectionEventSelection userId(String... values) {
        addEquals(getTableName() + "user_id", values);
        return this;
    }

    /**
     * Not Equals selection on the {@code user_id} column.
     */
    public LogConnectionEventSelection userIdNot(String... value) {
        addNotEquals(getTableName() + "user_id", value);
        return this;
    }

    /**
     * Like selection on the {@code user_id} column.
     */
    public LogConnectionEventSelection userIdLike(String... value) {
        addLike(getTableName() + "user_id", value);
        return this;
    }

    /**
     * Equals selection on the {@code install_id} column.
     */

    public LogConnectionEventSelection installId(String... values) {
        addEquals(getTableName() + "install_id", values);
        return this;
    }

    /**
     * Not Equals selection on the {@code install_id} column.
     */
    public LogConnectionEventSelection installIdNot(String... value) {
        addNotEquals(getTableName() + "install_id", value);
        return this;
    }

    /**
     * Like selection on the {@code install_id} column.
     */
    public LogConnectionEventSelection installIdLike(String... value) {
        addLike(getTableName() + "install_id", value);
        return this;
    }

}
