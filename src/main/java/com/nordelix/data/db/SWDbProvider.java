/*
 * Serves the venue, log_connection_event and log_scan_result tables through a ContentProvider
 * under one authority, mapping each URI through URI_MATCHER to a table and an optional row id.
 * Update, delete and query all call getQueryParams, which borrows a QueryParams object from a pool
 * and fills in the table, selection and arguments; releaseQueryParams must hand it back once the
 * database call has used it. Writes notify observers of the URI unless the QUERY_NOTIFY parameter
 * says otherwise, and query cursors register on the same URI so they hear those notifications. An
 * insert that hits a uniqueness clash falls back to an update and then a lookup of the row's _id.
 * All database access goes through the process-wide SWDbSQLiteOpenHelper obtained in onCreate.
 */
package com.nordelix.data.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.BaseColumns;
import android.support.v4.util.Pools;
import android.util.Log;

import com.nordelix.data.model.db.LogConnectionEventSelection;
import com.nordelix.data.model.db.LogScanResultSelection;
import com.nordelix.data.model.db.VenueSelection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import nl.thecapitals.datalayerlib.DataLayerLib;
import nl.thecapitals.datalayerlib.database.base.AbstractSelection;

public class SWDbProvider extends ContentProvider {

    public static final String AUTHORITY = "com.nordelix.data.db";

    private static final String TAG = SWDbProvider.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Query parameter to notify of changes. Enabled by default.
     */
    public static final String QUERY_NOTIFY = "QUERY_NOTIFY";

    /**
     * Query parameter that triggers a group by statement. Disabled by default.
     */
    public static final String QUERY_GROUP_BY = "QUERY_GROUP_BY";

    public static final String CONTENT_URI_BASE = new StringBuilder("content://").append(AUTHORITY).toString();
    /**
     * MIME prefixes that getType joins to a table name: dir marks a whole-table URI and item marks
     * a single-row URI.
     */
    private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";
    private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";

    /**
     * Each even code is a whole-table URI and the odd code after it is the same table with a
     * numeric row id. getQueryParams relies on each ID case falling through into its table case.
     */
    protected static final int URI_TYPE_VENUE = 0;
    protected static final int URI_TYPE_VENUE_ID = 1;
    protected static final int URI_TYPE_LOG_CONNECTION_EVENT = 2;
    protected static final int URI_TYPE_LOG_CONNECTION_EVENT_ID = 3;
    protected static final int URI_TYPE_LOG_SCAN_RESULT = 4;
    protected static final int URI_TYPE_LOG_SCAN_RESULT_ID = 5;
    /**
     * match returns UriMatcher.NO_MATCH for unknown URIs. getType turns that into null and
     * getQueryParams turns it into an IllegalArgumentException.
     */
    protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Process-wide handler on the background HandlerThread created once in the static block below,
     * and exposed through getDbHandler.
     */
    private static Handler sDbHandler;

    protected SWDbSQLiteOpenHelper mSWDbSQLiteOpenHelper;

    static {
        URI_MATCHER.addURI(AUTHORITY, "venue", URI_TYPE_VENUE);
        // The "#" wildcard matches only digits, so the row id that getQueryParams later splices
        // into SQL is always numeric.
        URI_MATCHER.addURI(AUTHORITY, "venue/#", URI_TYPE_VENUE_ID);
        URI_MATCHER.addURI(AUTHORITY, "log_connection_event", URI_TYPE_LOG_CONNECTION_EVENT);
        URI_MATCHER.addURI(AUTHORITY, "log_connection_event/#", URI_TYPE_LOG_CONNECTION_EVENT_ID);
        URI_MATCHER.addURI(AUTHORITY, "log_scan_result", URI_TYPE_LOG_SCAN_RESULT);
        URI_MATCHER.addURI(AUTHORITY, "log_scan_result/#", URI_TYPE_LOG_SCAN_RESULT_ID);

        // The thread is started at class load, so getDbHandler returns a live handler from the
        // first access onward.
        HandlerThread dbHandlerThread = new HandlerThread("SWDb",
                Process.THREAD_PRIORITY_BACKGROUND);
        dbHandlerThread.start();
        sDbHandler = new Handler(dbHandlerThread.getLooper());
    }

    public static Handler getDbHandler() {
        return sDbHandler;
    }

    /**
     * Recycles up to 50 QueryParams across threads. acquire returns null when the pool is empty,
     * and getQueryParams then allocates a fresh instance.
     */
    private Pools.Pool<QueryParams> mQueryParamsPool = new Pools.SynchronizedPool<QueryParams>(50);

    @Override
    public boolean onCreate() {
        // Here we will enable debugging information from sqlite
        if (DataLayerLib.isDebug()) {
            // Turns on SQL statement logging by setting SQLiteDebug's static DEBUG_SQL_STATEMENTS
            // field through reflection. Any failure, such as a missing field, is only logged.
            try {
                //noinspection JavaReflectionMemberAccess
                Field f = Class.forName("android.database.sqlite.SQLiteDebug").getDeclaredField(
                        "DEBUG_SQL_STATEMENTS");
                f.setAccessible(true);
                f.set(null, true);
            } catch (Throwable t) {
                if (DataLayerLib.isDebug()) {
                    Log.w(TAG, "Could not enable SQLiteDebug logging", t);
                }
            }
        }

        // Shared singleton helper. The database file is only opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mSWDbSQLiteOpenHelper = SWDbSQLiteOpenHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {

        String mimeType = null;
        // Table URIs map to the dir type and ID URIs to the item type; for example, venue/7 gives
        // vnd.android.cursor.item/venue. An unmatched URI leaves mimeType null.
        int matchedId = URI_MATCHER.match(uri);
        switch (matchedId) {
            case URI_TYPE_VENUE:
                mimeType = TYPE_CURSOR_DIR + "venue";
                break;
            case URI_TYPE_VENUE_ID:
                mimeType = TYPE_CURSOR_ITEM + "venue";
                break;
            case URI_TYPE_LOG_CONNECTION_EVENT:
                mimeType = TYPE_CURSOR_DIR + "log_connection_event";
                break;
            case URI_TYPE_LOG_CONNECTION_EVENT_ID:
                mimeType = TYPE_CURSOR_ITEM + "log_connection_event";
                break;
            case URI_TYPE_LOG_SCAN_RESULT:
                mimeType = TYPE_CURSOR_DIR + "log_scan_result";
                break;
            case URI_TYPE_LOG_SCAN_RESULT_ID:
                mimeType = TYPE_CURSOR_ITEM + "log_scan_result";
                break;
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (DataLayerLib.isDebug()) {
            Log.d(TAG, "insert uri=" + uri + " values=" + values);
        }

        String tableToAccess = uri.getLastPathSegment();
        long id = -1;

        try {
            SQLiteDatabase db = mSWDbSQLiteOpenHelper.getWritableDatabase();
            // The OR IGNORE mode overrides the venue table's ON CONFLICT REPLACE on UNIQUE(id). A
            // duplicate id is therefore skipped and returns -1 rather than replacing the row.
            id = db.insertWithOnConflict(tableToAccess, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteConstraintException sqlce) {
            // some error occured, when creating the new object, log the error and also print the object we tried to insert
            Log.e(TAG, String.format("insert exception uri = %s values = %s", uri.toString(), values.toString()), sqlce);
            // Rethrown after logging so the caller sees the failure. Inside applyBatch it escapes
            // the per-operation catch and rolls the batch back.
            throw sqlce;
        }
        if (id == -1) {
            // item could not be created because of a unique constraint., get unique id in another way
            AbstractSelection selection = getUniqueSelectionForUri(uri, URI_MATCHER.match(uri), values);
            // Goes through this provider's own update, so that method's pooling, logging and
            // QUERY_NOTIFY handling apply here as well.
            int updated = this.update(uri, values, selection.sel(), selection.args());
            if (updated > 1) {
                // Strange... we expected to update at most one row!
                Log.w(TAG, "update after insert with unique contraint violation caused multiple rows to be updated");
            }

            // Get ID of the inserted item
            SQLiteDatabase db = mSWDbSQLiteOpenHelper.getReadableDatabase();
            // Re-reads the row with the same selection to learn its _id. The selection is released
            // only after sel() and args() have been used by both calls.
            Cursor c = db.query(tableToAccess, new String[] {BaseColumns._ID}, selection.sel(), selection.args(), null, null, null);
            selection.release();

            // If no row matches, id stays -1, no notification is sent and the returned URI ends in
            // /-1.
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            c.close();
        }

        if (id != -1) {
            String notify = uri.getQueryParameter(QUERY_NOTIFY);
            // Observers are notified unless QUERY_NOTIFY is present with a value other than
            // "true"; for example, ?QUERY_NOTIFY=false suppresses the notification.
            if (notify == null || "true".equals(notify)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return uri.buildUpon().appendEncodedPath(String.valueOf(id)).build();
    }

    @SuppressWarnings("unchecked")
    protected AbstractSelection getUniqueSelectionForUri(Uri uri, int matchedId, ContentValues values) {
        AbstractSelection ret = null;

        switch (matchedId) {
            case URI_TYPE_VENUE:
                ret = new VenueSelection().id(values.getAsLong("id"));
                break;
            case URI_TYPE_LOG_CONNECTION_EVENT:
                ret = new LogConnectionEventSelection();
                break;
            case URI_TYPE_LOG_SCAN_RESULT:
                ret = new LogScanResultSelection();
                break;
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        if (DataLayerLib.isDebug()) {
            Log.d(TAG,
                    "update uri=" + uri + " values=" + values + " selection=" + where + " selectionArgs=" + Arrays.toString(whereArgs));
        }
        int count = 0;

        // Writes use table rather than tablesWithJoins. For an ID URI the row id is ANDed into the
        // caller's selection.
        SWDbProvider.QueryParams queryParams = getQueryParams(uri, where, whereArgs, null);
        try {
            SQLiteDatabase db = mSWDbSQLiteOpenHelper.getWritableDatabase();
            count = db.update(queryParams.table, values, queryParams.selection, queryParams.selectionArgs);
        } catch (SQLiteConstraintException sqlce) {
            // some error occured, when creating the new object, log the error and also print the object we tried to insert
            Log.e(TAG, String.format("update exception uri = %s selection = %s selectionArgs = %s values = %s", uri.toString(), queryParams.selection, Arrays.toString(queryParams.selectionArgs), values.toString()), sqlce);
            throw sqlce;
        } finally {
            // Released in finally so the pooled object goes back even when the constraint
            // exception is rethrown. queryParams must not be read after this line.
            releaseQueryParams(queryParams);
        }
        // Observers are only told when at least one row changed, subject to QUERY_NOTIFY as in
        // insert.
        if (count != 0) {
            String notify = uri.getQueryParameter(QUERY_NOTIFY);
            if (notify == null || "true".equals(notify)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        if (DataLayerLib.isDebug()) {
            Log.d(TAG, "delete uri=" + uri + " selection=" + where + " selectionArgs=" + Arrays.toString(whereArgs));

        }

        int count = 0;
        // Uses the same pooling and _id handling as update; a delete on venue/7 becomes _id=7
        // combined with any caller where clause.
        QueryParams queryParams = getQueryParams(uri, where, whereArgs, null);

        try {
            SQLiteDatabase db = mSWDbSQLiteOpenHelper.getWritableDatabase();
            count = db.delete(queryParams.table, queryParams.selection, queryParams.selectionArgs);
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, String.format("delete exception uri = %s selection = %s, selectionArgs = %s", uri.toString(), queryParams.selection, Arrays.toString(queryParams.selectionArgs)), e);
            throw e;
        } finally {
            releaseQueryParams(queryParams);
        }
        if (count != 0) {
            String notify = uri.getQueryParameter(QUERY_NOTIFY);
            if (notify == null || "true".equals(notify)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        if (DataLayerLib.isDebug()) {
            Log.d(TAG, "deleted " + count + " items on uri " + uri);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // query parameter
        String groupBy = uri.getQueryParameter(QUERY_GROUP_BY);

        if (DataLayerLib.isDebug()) {
            Log.d(TAG, "query uri=" + uri + " selection=" + selection + " selectionArgs=" +
                    Arrays.toString(selectionArgs) + " sortOrder=" + sortOrder + " groupBy=" + groupBy);
        }

        Cursor targetCursor = null;

        QueryParams queryParams = getQueryParams(uri, selection, selectionArgs, projection);

        SQLiteDatabase db = mSWDbSQLiteOpenHelper.getReadableDatabase();
        long start = System.currentTimeMillis();
        // Reads use tablesWithJoins. The default orderBy, an empty string and so no ORDER BY,
        // applies only when the caller passes a null sortOrder.
        targetCursor = db.query(queryParams.tablesWithJoins, queryParams.projection, queryParams.selection, queryParams.selectionArgs, groupBy, null, sortOrder == null ? queryParams.orderBy : sortOrder);
        // Released right after the query call, since the selection strings and arrays have already
        // been handed to SQLite.
        releaseQueryParams(queryParams);

        //noinspection ConstantConditions
        targetCursor.getCount();
        // Registers the cursor on the request URI, so a later notifyChange on that URI from
        // insert, update, delete or applyBatch reaches its observers.
        targetCursor.setNotificationUri(getContext().getContentResolver(), uri);

        //noinspection ConstantConditions
        targetCursor.getCount();
        // The logged duration includes the getCount calls above, which make the cursor actually
        // run the query before it is returned.
        if (DataLayerLib.isDebug()) {
            Log.d(TAG, "query uri=" + uri + " duration=" + (System.currentTimeMillis() - start) + "ms");
        }

        return targetCursor;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Determine all content uri's that will have to be notified on succesful application
        // operations
        HashSet<Uri> urisToNotify = new HashSet<>(operations.size());

        // Collects the distinct URIs up front, so each one is notified once however many
        // operations touch it.
        for (ContentProviderOperation operation : operations) {
            urisToNotify.add(operation.getUri());
        }

        SQLiteDatabase db = mSWDbSQLiteOpenHelper.getWritableDatabase();
        // One transaction wraps the whole batch. endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so any exception other than
        // OperationApplicationException rolls the batch back.
        db.beginTransaction();
        try {
            int amountOfFailedOperations = 0;
            int amountOfOperations = operations.size();
            ContentProviderResult[] operationResults = new ContentProviderResult[amountOfOperations];
            int index = 0;
            for (ContentProviderOperation operation : operations) {
                if (operation != null) {
                    try {
                        // Passing the results gathered so far lets back-references in later
                        // operations read values produced by earlier ones, such as the URI
                        // returned by insert.
                        operationResults[index] = operation.apply(this, operationResults, index);
                    } catch (OperationApplicationException e) {
                        // A failing operation leaves a null slot and the batch carries on;
                        // setTransactionSuccessful is still reached afterwards.
                        amountOfFailedOperations++;
                        operationResults[index] = null;
                    }
                    if (operation.isYieldAllowed()) {
                        // When other threads are waiting, this commits the work done so far and
                        // starts a new transaction, so a later rollback no longer undoes
                        // operations before this point.
                        db.yieldIfContendedSafely();
                    }
                }
                // Null entries are skipped but still advance index, which keeps each result at the
                // same position as its operation.
                index++;
            }
            db.setTransactionSuccessful();

            // All operations were succesfull, notify content URIs of change
            for (Uri uri : urisToNotify) {
                // Every collected URI is notified, whatever its QUERY_NOTIFY parameter and however
                // many operations failed.
                getContext().getContentResolver().notifyChange(uri, null);
            }

            return operationResults;
        } finally {
            db.endTransaction();
        }
    }


    private void releaseQueryParams(QueryParams queryParams) {
        // Cleared before release so a pooled object carries no strings or arrays from the previous
        // request.
        queryParams.clear();
        mQueryParamsPool.release(queryParams);
    }

    @Deprecated
    protected QueryParams getQueryParams(Uri uri, String where, String[] projection) {
        return getQueryParams(uri, where, null, projection);
    }

    protected QueryParams getQueryParams(Uri uri, String where, String[] selectionArgs, String[] projections) {

        QueryParams ret = mQueryParamsPool.acquire();
        if (ret == null) {
            ret = new QueryParams();
        }
        String idStr = null;
        int matchedId = URI_MATCHER.match(uri);

        // A null projection is passed through and makes query return all columns.
        ret.projection = projections;

        // Each ID case records the last path segment and has no break, so it falls into its table
        // case, which fills in table, tablesWithJoins and orderBy.
        switch (matchedId) {
            case URI_TYPE_VENUE_ID:
                idStr = uri.getLastPathSegment();
            case URI_TYPE_VENUE:
                ret.table = "venue";
                ret.tablesWithJoins = "venue";
                ret.orderBy = "";
                break;
            case URI_TYPE_LOG_CONNECTION_EVENT_ID:
                idStr = uri.getLastPathSegment();
            case URI_TYPE_LOG_CONNECTION_EVENT:
                ret.table = "log_connection_event";
                ret.tablesWithJoins = "log_connection_event";
                ret.orderBy = "";
                break;
            case URI_TYPE_LOG_SCAN_RESULT_ID:
                idStr = uri.getLastPathSegment();
            case URI_TYPE_LOG_SCAN_RESULT:
                ret.table = "log_scan_result";
                ret.tablesWithJoins = "log_scan_result";
                ret.orderBy = "";
                break;

            default:
                throw new IllegalArgumentException("The uri '" + uri + "' is not supported by this ContentProvider");
        }

        if (idStr != null) {
            // Example: venue/7 with where "name=?" gives "_id=7 and (name=?)". The parentheses
            // keep an OR in the caller's clause from escaping the id test.
            if (where != null && where.length() > 0) {
                ret.selection = BaseColumns._ID + "=" + idStr
                        + " and (" + where + ")";
            } else {
                ret.selection = BaseColumns._ID + "=" + idStr;
            }
        } else {
            // Table URIs pass the caller's where through unchanged, including null.
            ret.selection = where;
        }

        ret.selectionArgs = selectionArgs;

        return ret;
    }

    /**
     * Sets whether changes made through the given URI notify observers.
     */
    public static Uri notify(Uri uri, boolean notify) {
        // Example: notify(venueUri, false) appends ?QUERY_NOTIFY=false. That suppresses
        // notifications in insert, update and delete, but not in applyBatch.
        return uri.buildUpon()
                .appendQueryParameter(SWDbProvider.QUERY_NOTIFY, String.valueOf(notify)).build();
    }

    /**
     * Adds a {@code GROUP BY} clause to this query.
     */
    public static Uri groupBy(Uri uri, String columns) {
        // The columns string is placed as-is into the GROUP BY clause when query runs.
        return uri.buildUpon().appendQueryParameter(SWDbProvider.QUERY_GROUP_BY, columns).build();
    }

    /**
     * Mutable holder filled by getQueryParams and recycled through mQueryParamsPool. table is the
     * write target and tablesWithJoins the read source; both hold the same table name here.
     */
    protected static class QueryParams {
        public String table;
        public String tablesWithJoins;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
        public String[] projection;

        /**
         * Creates an empty instance
         */
        public QueryParams() {

        }

        public void clear() {
            projection = null;
            table = null;
            tablesWithJoins = null;
            selection = null;
            selectionArgs = null;
            orderBy = null;
        }
    }

}
