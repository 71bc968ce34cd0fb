/*
 * Model for one scanned-network row that can save itself through the content provider and load
 * rows back. save builds a batch with addAllContentOperations, applies it, and writes generated
 * ids back into each queued model with setDbId. The map passed through these calls records each
 * model's index in the batch, so a model is queued at most once. saveInBackground runs save on the
 * shared database handler thread and posts the result back to the caller's looper. getAll and
 * getByDbId read rows through a selection and a cursor, and close the cursor when done.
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

/**
 * Data scanned from each available network, saved in a single network record.
 */
@JsonPathObject
public class LogScanResult extends LogScanResultSkeleton implements DatabaseModel {

    private static final String TAG = "LogScanResult";

    /**
     * When set, limits the columns written by getContentValues(), and is merged with any per-call
     * list in addAllContentOperations.
     */
    private List<String> mSaveColumns;

    @Override
    public void setSaveColumns(List<String> saveColumns) {
        this.mSaveColumns = saveColumns;
    }

    public List<String> getSaveColumns() {
        return this.mSaveColumns;
    }


    public String toJson(){
        return GsonHelper.getInstance().toJson(this);
    }


    public static LogScanResult fromJson(String json){
        return GsonHelper.getInstance().fromJson(json, LogScanResult.class);
    }

    /**
     * Both short overloads pass no back-reference key and index 0, so the queued operation refers
     * to no earlier result.
     */
    public int addAllContentOperations(HashMap<DatabaseModel, Integer> dbModels, ArrayList<ContentProviderOperation> operations) {
        return addAllContentOperations(dbModels, operations, null, 0, null);
    }

    @Override
    public int addAllContentOperations(HashMap<DatabaseModel, Integer> dbModels, ArrayList<ContentProviderOperation> operations, List<String> saveColumns) {
        return addAllContentOperations(dbModels, operations, null, 0, saveColumns);
    }

    /**
     * Returns this model's index in operations. If the map already holds this model, the stored
     * index is returned and nothing is added. Otherwise one insert or update is appended. For
     * example, with three operations already queued, the new one gets index 3, and that index is
     * both stored and returned.
     */
    public int addAllContentOperations(HashMap<DatabaseModel, Integer> dbModels, ArrayList<ContentProviderOperation> operations, String referenceKey, int referenceIndex, List<String> saveColumns) {

        Integer position = dbModels.get(this);
        if (position == null) {

            if (mSaveColumns != null) {
                // When the caller passes saveColumns, it and mSaveColumns go into a copy, so the
                // caller's list may be fixed-size (Arrays.asList) and is left as it was.
                if (saveColumns == null) {
                    saveColumns = mSaveColumns;
                } else {
                    saveColumns = new ArrayList<>(saveColumns);
                    saveColumns.addAll(mSaveColumns);
                }
            }

            // Read before the add, so the value equals the index the new operation will take in
            // the batch.
            position = operations.size();
            LogScanResultContentValues cv = getContentValues(saveColumns);
            ContentProviderOperation.Builder operationBuilder;

            // An _id of 0 means the row has not been stored yet, so an insert is queued; any other
            // id updates the matching row.
            if (_id == 0) {
                operationBuilder = ContentProviderOperation.newInsert(getContentUri()).withValues(cv.values());
            } else {
                operationBuilder = ContentProviderOperation.newUpdate(getContentUri()).withValues(cv.values())
                        .withSelection(LogScanResultColumns._ID + "=?", new String[]{String.valueOf(_id)});
            }

            // The column named by referenceKey is filled at apply time from the result of the
            // operation at referenceIndex, such as a parent row inserted earlier in the same
            // batch.
            if (referenceKey != null) {
                operationBuilder.withValueBackReference(referenceKey, referenceIndex);
            }

            operations.add(operationBuilder.build());
            dbModels.put(this, position);
        }
        return position;
    }


    public ContentProviderResult save(ContentResolver contentResolver) {
        return save(contentResolver, null);
    }

    /**
     * Returns the result of this model's own operation, or null if applying the batch throws
     * RemoteException or OperationApplicationException.
     */
    public ContentProviderResult save(ContentResolver contentResolver, List<String> saveColumns) {

        onBeforeSave(contentResolver);
        ContentProviderResult result = null;
        HashMap<DatabaseModel, Integer> databaseModels = new HashMap<>();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        addAllContentOperations(databaseModels, operations, saveColumns);

        try {
            // The authority string must match the one in LogScanResultColumns.CONTENT_URI for the
            // batch to reach the same provider.
            ContentProviderResult[] results = contentResolver.applyBatch("com.nordelix.data.db", operations);
            for (DatabaseModel model : databaseModels.keySet()) {
                int position = databaseModels.get(model);
                // Only insert results carry a uri; update results carry a count instead, so only
                // newly inserted models receive a parsed id.
                if (results[position] != null && results[position].uri != null) {
                    model.setDbId(ContentUris.parseId(results[position].uri));
                }
            }
            // Index 0 is always this model's operation, because the map starts empty and this
            // model is the first one queued.
            result = results[0];
        } catch (RemoteException | OperationApplicationException e) {
            // a failed batch leaves the result null
        }

        return result;
    }

    public void saveInBackground(final ContentResolver contentResolver, @Nullable final AbstractSkeleton.SaveCallback callback) {
        saveInBackground(contentResolver, null, callback);
    }


    public void saveInBackground(final ContentResolver contentResolver, final List<String> saveColumns, @Nullable final AbstractSkeleton.SaveCallback callback) {
        // When a callback is given, the calling thread must have a Looper, since the Handler is
        // bound to it and the callback is delivered there.
        final Handler handler = callback == null ? null : new Handler(Looper.myLooper());
        // save runs on the database handler thread, so the caller's thread is not blocked by the
        // provider call.
        SWDbProvider.getDbHandler().post(new Runnable() {
            @Override
            public void run() {
                final ContentProviderResult result = save(contentResolver, saveColumns);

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
    public final LogScanResultContentValues getContentValues() {
        // Without mSaveColumns every column is written; with it, only the listed columns are
        // written.
        return mSaveColumns == null ? LogScanResultContentValues.aquire(this) : LogScanResultContentValues.aquire(this, mSaveColumns);
    }

    public final LogScanResultContentValues getContentValues(List<String> saveColumns) {
        return LogScanResultContentValues.aquire(this, saveColumns);
    }

    @Override
    public final Uri getContentUri() {
        return LogScanResultColumns.CONTENT_URI;
    }

    @Override
    public final LogScanResultSelection newSelectionInstance() {
        return new LogScanResultSelection();
    }

    @Override
    public final LogScanResultSelection getUniqueSelection() {
        return getUniqueSelection(getContentValues().values());
    }

    public final LogScanResultSelection getUniqueSelection(ContentValues values) {
        LogScanResultSelection selection = new LogScanResultSelection();
        return selection;
    }

    public static List<LogScanResult> getAll(ContentResolver contentResolver) {
        return getAll(contentResolver, 1);
    }

    public static List<LogScanResult> getAll(ContentResolver contentResolver, int recursionLevel) {
        return getAll(contentResolver, recursionLevel, null);
    }


    public static List<LogScanResult> getAll(ContentResolver contentResolver, String sortOrder) {
        return getAll(contentResolver, 1, sortOrder);
    }

    /**
     * The selection has no conditions, so every row is read. Any exception is printed and the
     * method returns null rather than an empty list. The cursor is closed in every case.
     */
    public static List<LogScanResult> getAll(ContentResolver contentResolver, int recursionLevel, String sortOrder) {
        List<LogScanResult> result = null;
        LogScanResultCursor cursor = null;

        try {
            LogScanResultSelection selection = new LogScanResultSelection();
            cursor = new LogScanResultCursor(contentResolver.query(LogScanResultColumns.CONTENT_URI, LogScanResultColumns.FULL_PROJECTION, selection.sel(), selection.args(), sortOrder));
            result = cursor.getAll(contentResolver, false, recursionLevel);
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
     * Get a single LogScanResult instance
     */
    public static LogScanResult getByDbId(ContentResolver contentResolver, long dbId) {
        return getByDbId(contentResolver, dbId, 1);
    }

    /**
     * When no row has that id, cursor.get at position 0 throws CursorIndexOutOfBoundsException,
     * and the method returns null instead.
     */
    public static LogScanResult getByDbId(ContentResolver contentResolver, long dbId, int recursionLevel) {
        LogScanResultSelection selection = new LogScanResultSelection();
        selection._id(dbId);
        LogScanResultCursor cursor = selection.query(contentResolver, LogScanResultColumns.FULL_PROJECTION);
        LogScanResult result;

        try {
            result = cursor.get(contentResolver, 0, recursionLevel);
        } catch (CursorIndexOutOfBoundsException e) {
            result = null;
        } finally {
            cursor.close();
        }
        return result;
    }

}
