/*
 * Builds the ContentValues written for one connection event, taken either from all of a
 * LogConnectionEvent's fields or only from named columns. It also offers chained put methods for
 * writing single columns. Instances are recycled through a pool: aquire takes one from the pool or
 * makes a new one, and release hands it back. update applies the stored values to the rows a
 * selection matches.
 */
package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.util.Pools;

import java.util.List;

import nl.thecapitals.datalayerlib.database.base.AbstractContentValues;

public class LogConnectionEventContentValues extends AbstractContentValues {

    /**
     * Keeps at most ten released instances; SimplePool drops a release made when it is full.
     */
    private static final Pools.Pool<LogConnectionEventContentValues> POOL = new Pools.SimplePool<>(10);

    public static LogConnectionEventContentValues aquire() {
        LogConnectionEventContentValues instance = POOL.acquire();
        if (instance == null) {
            instance = new LogConnectionEventContentValues();
        }
        return instance;
    }

    public LogConnectionEventContentValues() {
        super(new ContentValues(7));
    }

    public static LogConnectionEventContentValues aquire(LogConnectionEvent item) {
        LogConnectionEventContentValues instance = POOL.acquire();
        if (instance == null) {
            instance = new LogConnectionEventContentValues(item);
        } else{
            // A pooled instance is refilled through setValues, which only puts keys and removes
            // none.
            instance.setValues(item);
        }
        return instance;
    }

    public LogConnectionEventContentValues(LogConnectionEvent item) {
        super(new ContentValues(7));
        setValues(item);
    }

    public static LogConnectionEventContentValues aquire(LogConnectionEvent item, List<String> columns) {
        LogConnectionEventContentValues instance = POOL.acquire();
        if (instance == null) {
            instance = new LogConnectionEventContentValues(item, columns);
        } else if (columns == null) {
            instance.setValues(item);
        } else {
            instance.setValues(item, columns);
        }
        return instance;
    }

    public LogConnectionEventContentValues(LogConnectionEvent item, List<String> columns) {
        super(new ContentValues(7));
        if (columns == null) {
            setValues(item);
        } else {
            setValues(item, columns);
        }
    }

    public void setValues(LogConnectionEvent item, List<String> columns) {
        // _id is written only when it is listed and non-zero. Other columns are written whenever
        // listed, and unlisted ones are left out rather than set to null. Example: columns
        // ["timestamp"] yields a single timestamp key.
        if (item._id != 0 && columns.contains(LogConnectionEventColumns._ID)) {
            mContentValues.put(LogConnectionEventColumns._ID, item._id);
        }
        if (columns.contains(LogConnectionEventColumns.TIMESTAMP))
            mContentValues.put(LogConnectionEventColumns.TIMESTAMP, item.timestamp);
        if (columns.contains(LogConnectionEventColumns.REQUEST_TYPE))
            mContentValues.put(LogConnectionEventColumns.REQUEST_TYPE, item.requestType);
        if (columns.contains(LogConnectionEventColumns.SUBTYPE))
            mContentValues.put(LogConnectionEventColumns.SUBTYPE, item.subtype);
        if (columns.contains(LogConnectionEventColumns.LOCATION_ID))
            mContentValues.put(LogConnectionEventColumns.LOCATION_ID, item.locationId);
        if (columns.contains(LogConnectionEventColumns.CAPTIVE_URL))
            mContentValues.put(LogConnectionEventColumns.CAPTIVE_URL, item.captiveUrl);
        if (columns.contains(LogConnectionEventColumns.USER_ID))
            mContentValues.put(LogConnectionEventColumns.USER_ID, item.userId);
        if (columns.contains(LogConnectionEventColumns.INSTALL_ID))
            mContentValues.put(LogConnectionEventColumns.INSTALL_ID, item.installId);
    }

    public void setValues(LogConnectionEvent item) {
        // A zero _id is left out, so an insert lets the database assign the row id.
        if (item._id != 0) {
            mContentValues.put(LogConnectionEventColumns._ID, item._id);
        }
        mContentValues.put(LogConnectionEventColumns.TIMESTAMP, item.timestamp);
        mContentValues.put(LogConnectionEventColumns.REQUEST_TYPE, item.requestType);
        mContentValues.put(LogConnectionEventColumns.SUBTYPE, item.subtype);
        mContentValues.put(LogConnectionEventColumns.LOCATION_ID, item.locationId);
        mContentValues.put(LogConnectionEventColumns.CAPTIVE_URL, item.captiveUrl);
        mContentValues.put(LogConnectionEventColumns.USER_ID, item.userId);
        mContentValues.put(LogConnectionEventColumns.INSTALL_ID, item.installId);
    }

    /**
     * Empties the values but leaves the instance outside the pool.
     */
    public void clear() {
        mContentValues.clear();
    }

    @Override
    public void release() {
        super.release();
        POOL.release(this);
    }

    @Override
    public Uri uri() {
        return LogConnectionEventColumns.CONTENT_URI;
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where           The selection to use (can be null).
     */
    public int update(ContentResolver contentResolver, LogConnectionEventSelection where) {
        // A null where passes null selection and arguments. Returns the number of rows
        // ContentResolver.update reports as changed.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Each put method overwrites one column and returns this, so calls can be chained. The Null
     * variants store SQL NULL rather than leaving the column out.
     */
    public LogConnectionEventContentValues putTimestamp(long value) {
        mContentValues.put(LogConnectionEventColumns.TIMESTAMP, value);
        return this;
    }

    public LogConnectionEventContentValues putTimestampNull() {
        mContentValues.putNull(LogConnectionEventColumns.TIMESTAMP);
        return this;
    }

    public LogConnectionEventContentValues putRequestType(String value) {
        mContentValues.put(LogConnectionEventColumns.REQUEST_TYPE, value);
        return this;
    }

    public LogConnectionEventContentValues putRequestTypeNull() {
        mContentValues.putNull(LogConnectionEventColumns.REQUEST_TYPE);
        return this;
    }

    public LogConnectionEventContentValues putSubtype(String value) {
        mContentValues.put(LogConnectionEventColumns.SUBTYPE, value);
        return this;
    }

    public LogConnectionEventContentValues putSubtypeNull() {
        mContentValues.putNull(LogConnectionEventColumns.SUBTYPE);
        return this;
    }

    public LogConnectionEventContentValues putLocationId(long value) {
        mContentValues.put(LogConnectionEventColumns.LOCATION_ID, value);
        return this;
    }

    public LogConnectionEventContentValues putLocationIdNull() {
        mContentValues.putNull(LogConnectionEventColumns.LOCATION_ID);
        return this;
    }

    public LogConnectionEventContentValues putCaptiveUrl(String value) {
        mContentValues.put(LogConnectionEventColumns.CAPTIVE_URL, value);
        return this;
    }

    public LogConnectionEventContentValues putCaptiveUrlNull() {
        mContentValues.putNull(LogConnectionEventColumns.CAPTIVE_URL);
        return this;
    }

    public LogConnectionEventContentValues putUserId(String value) {
        mContentValues.put(LogConnectionEventColumns.USER_ID, value);
        return this;
    }

    public LogConnectionEventContentValues putUserIdNull() {
        mContentValues.putNull(LogConnectionEventColumns.USER_ID);
        return this;
    }

    public LogConnectionEventContentValues putInstallId(String value) {
        mContentValues.put(LogConnectionEventColumns.INSTALL_ID, value);
        return this;
    }

    public LogConnectionEventContentValues putInstallIdNull() {
        mContentValues.putNull(LogConnectionEventColumns.INSTALL_ID);
        return this;
    }
}
