/*
 * Persists and loads connection-event records through the content provider. Writes go through
 * addAllContentOperations, which turns this object into one insert or update
 * ContentProviderOperation and records that operation's index in a catalogue map, so an object is
 * queued at most once per batch. save then runs the batch in one call and copies new row ids back
 * onto the catalogued models. The optional mSaveColumns list limits which columns a write touches.
 * Reads query CONTENT_URI, map rows to objects through LogConnectionEventCursor, and close the
 * cursor before returning.
 */
package com.nordelix.data.model.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.nordelix.data.db.SWDbProvider;
import com.nordelix.data.db.helpers.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.thecapitals.datalayerlib.base.AbstractSkeleton;
import nl.thecapitals.datalayerlib.database.base.DatabaseModel;
import nl.thecapitals.datalayerlib.json.annotations.JsonPathObject;

@JsonPathObject
public class LogConnectionEvent extends LogConnectionEventSkeleton implements DatabaseModel {
    private static final String TAG = LogConnectionEvent.class.getSimpleName();

    /**
     * Column names a write is limited to; null means every column. getContentValues() reads it,
     * and addAllContentOperations merges it with any columns passed in.
     */
    private List<String> mSaveColumns;

    public LogConnectionEvent() {
        super();
    }

    @Override
    public void setSaveColumns(List<String> columns) {
        // The list is kept by reference, so later changes the caller makes to it affect the writes
        // that follow.
        mSaveColumns = columns;
    }

    public List<String> getSaveColumns() {
        return mSaveColumns;
    }

    /**
     * Serializes through the shared GsonHelper instance; fromJson reverses it and returns a new
     * object.
     */
    public String toJson() {
        return GsonHelper.getInstance().toJson(this);
    }

    public static LogConnectionEvent fromJson(String json) {
        return GsonHelper.getInstance().fromJson(json, LogConnectionEvent.class);
    }

    public int addAllContentOperations(HashMap<DatabaseModel, Integer> catalogue, ArrayList<ContentProviderOperation> operations) {
        // Same as the five-argument form, with no back reference and no extra columns.
        return addAllContentOperations(catalogue, operations, null, 0, null);
    }

    @Override
    public int addAllContentOperations(HashMap<DatabaseModel, Integer> catalogue, ArrayList<ContentProviderOperation> operations, List<String> columns) {
        return addAllContentOperations(catalogue, operations, null, 0, columns);
    }

    /**
     * Queues this object's write into operations and returns its index there. If catalogue already
     * holds this object, found by its equals and hashCode, the earlier index is returned and
     * nothing is added. Example: with two operations already queued, a new event gets index 2, and
     * catalogue maps it to 2.
     */
    public int addAllContentOperations(HashMap<DatabaseModel, Integer> catalogue, ArrayList<ContentProviderOperation> operations, String backRefFieldName, int backRefValue, List<String> columns) {
        Integer operationIndex = catalogue.get(this);
        if (operationIndex == null) {
            // When mSaveColumns is set, only those columns are written. If columns are passed as
            // well, both go into a copy, so the caller's list is left as it was.
            if (mSaveColumns != null) {
                if (columns == null) {
                    columns = mSaveColumns;
                } else {
                    // The copy also lets addAll work when the caller's list is fixed-size, such as
                    // one from LogConnectionEventColumns.getColumns.
                    columns = new ArrayList<>(columns);
                    columns.addAll(mSaveColumns);
                }
            }
            // The index is taken before the add, so it is the position the new operation will
            // hold.
            operationIndex = operations.size();
            // When columns is still null here, every column is written.
            LogConnectionEventContentValues contentValues = getContentValues(columns);
            ContentProviderOperation.Builder builder;
            // An _id of 0 marks an unsaved row, which is inserted so the provider assigns the id.
            // Any other id becomes an update of the row whose _id matches, with the id passed as a
            // bound argument.
            if (_id == 0) {
                builder = ContentProviderOperation.newInsert(LogConnectionEventColumns.CONTENT_URI)
                        .withValues(contentValues.values());
            } else {
                builder = ContentProviderOperation.newUpdate(LogConnectionEventColumns.CONTENT_URI)
                        .withValues(contentValues.values())
                        .withSelection(LogConnectionEventColumns._ID + "=?", new String[]{String.valueOf(_id)});
            }
            // The provider then fills this column with the result of the operation at index
            // backRefValue in the same batch.
            if (backRefFieldName != null) {
                builder.withValueBackReference(backRefFieldName, backRefValue);
            }
            operations.add(builder.build());
            catalogue.put(this, operationIndex);
        }
        return operationIndex;
    }

    public ContentProviderResult save(ContentResolver contentResolver) {
        return save(contentResolver, null);
    }

    /**
     * Runs the whole batch in one applyBatch on authority "com.nordelix.data.db", which must match
     * CONTENT_URI. Returns null when the batch throws.
     */
    public ContentProviderResult save(ContentResolver contentResolver, List<String> columns) {

        ContentProviderResult result = null;
        // Runs before the content values are built, so any field changes it makes are included in
        // the write.
        onBeforeSave(contentResolver);
        HashMap<DatabaseModel, Integer> batch = new HashMap<>();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // operations starts empty, so this object's own operation lands at index 0, whose result
        // is returned below.
        addAllContentOperations(batch, operations, null, 0, columns);

        try {
            ContentProviderResult[] results = contentResolver.applyBatch("com.nordelix.data.db", operations);

            // Insert results carry the new row's URI, and update results carry a count with no
            // URI. So only inserted models get an id, parsed from the URI's last segment.
            for (DatabaseModel model : batch.keySet()) {
                int value = batch.get(model);

                if (results[value] != null && results[value].uri != null) {
                    model.setDbId(ContentUris.parseId(results[value].uri));
                }
            }

            result = results[0];
        } catch (RemoteException | OperationApplicationException e) {
        }

        return result;
    }

    public void saveInBackground(final ContentResolver contentResolver, @Nullable final AbstractSkeleton.SaveCallback callback) {
        saveInBackground(contentResolver, null, callback);
    }

    public void saveInBackground(final ContentResolver contentResolver, final List<String> columns, @Nullable final AbstractSkeleton.SaveCallback callback) {
        // When a callback is given, the calling thread must have a Looper, because the Handler is
        // built on Looper.myLooper() to deliver the callback back to that thread.
        final Handler handler = (callback == null) ? null : new Handler(Looper.myLooper());

        // save runs on the handler returned by SWDbProvider.getDbHandler(), not on the caller's
        // thread. The callback receives null when the batch threw.
        SWDbProvider.getDbHandler().post(new Runnable() {
            @Override
            public void run() {
                final ContentProviderResult result = save(contentResolver, columns);
                if (handler != null && callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.saved(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public final LogConnectionEventContentValues getContentValues() {
        // Uses mSaveColumns when set, otherwise every column.
        return mSaveColumns == null ? LogConnectionEventContentValues.aquire(this) : LogConnectionEventContentValues.aquire(this, mSaveColumns);
    }

    public final LogConnectionEventContentValues getContentValues(List<String> columns) {
        return LogConnectionEventContentValues.aquire(this, columns);
    }

    @Override
    public final Uri getContentUri() {
        return LogConnectionEventColumns.CONTENT_URI;
    }

    @Override
    public final LogConnectionEventSelection newSelectionInstance() {
        return new LogConnectionEventSelection();
    }

    @Override
    public final LogConnectionEventSelection getUniqueSelection() {
        return getUniqueSelection(getContentValues().values());
    }

    public final LogConnectionEventSelection getUniqueSelection(ContentValues values) {
        LogConnectionEventSelection uniqueSelection = new LogConnectionEventSelection();
        return uniqueSelection;
    }

    /**
     * convenience method that calls {@link #getAll(android.content.ContentResolver, int)}
     *
     * @see #getAll(android.content.ContentResolver, int)
     */
    public static List<LogConnectionEvent> getAll(ContentResolver contentResolver) {
        // Depth 1 is also the default used by the orderBy overload and by getByDbId.
        return getAll(contentResolver, 1);
    }

    public static List<LogConnectionEvent> getAll(ContentResolver contentResolver, int recursionDepth) {
        return getAll(contentResolver, recursionDepth, null);
    }

    public static List<LogConnectionEvent> getAll(ContentResolver contentResolver, String orderBy) {
        return getAll(contentResolver, 1, orderBy);
    }

    /**
     * fetches all items of this table
     *
     * @param contentResolver your contentresolver
     * @param recursionDepth  the depth of recursion to traverse while linking objects
     * @param orderBy         order by statement or null
     * @return a list of LogConnectionEvent objects, or null on failure
     */
    public static List<LogConnectionEvent> getAll(ContentResolver contentResolver, int recursionDepth, String orderBy) {
        LogConnectionEventCursor cursor = null;
        List<LogConnectionEvent> result = null;

        try {
            LogConnectionEventSelection selection = new LogConnectionEventSelection();
            // The selection has no conditions added, so every row is queried. Rows come in orderBy
            // order, or in the provider's default order when orderBy is null.
            cursor = new LogConnectionEventCursor(contentResolver.query(LogConnectionEventColumns.CONTENT_URI, LogConnectionEventColumns.FULL_PROJECTION, selection.sel(), selection.args(), orderBy));
            // closeWhenDone is false because the finally block closes the cursor.
            result = cursor.getAll(contentResolver, false, recursionDepth);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * returns (sub)object, identified by the provided database id, if it exists
     */
    public static LogConnectionEvent getByDbId(ContentResolver contentResolver, long dbId) {
        return getByDbId(contentResolver, dbId, 1);
    }

    /**
     * returns (sub)object, identified by the provided database id, if it exists
     *
     * @param recursionDepth  the depth of recursion to traverse while linking objects
     */
    public static LogConnectionEvent getByDbId(ContentResolver contentResolver, long dbId, int recursionDepth) {
        LogConnectionEventSelection selection = new LogConnectionEventSelection();
        selection._id(dbId);
        LogConnectionEventCursor cursor = selection.query(contentResolver, LogConnectionEventColumns.FULL_PROJECTION);
        try {
            // Reads the first row of the _id match. get returns null when there is no row at
            // position 0 or when the row's _id reads as 0.
            return cursor.get(contentResolver, 0, recursionDepth);
        } catch (CursorIndexOutOfBoundsException e) {
            return null;
        } finally {
            // Runs on every path, including the early return of null.
            cursor.close();
        }
    }
}
