/*
 * Loads venues on a background thread for the support loader framework and keeps the open cursor
 * alive while its results are in use. loadInBackground runs the selection's query, watches the
 * cursor for content changes and, optionally, turns every row into a Venue. The loader owns each
 * resulting cursor. deliverResult, onCanceled and onReset close a cursor once it is replaced,
 * discarded or reset. onStartLoading reuses the cached result unless the content has changed.
 */
package com.nordelix.data.model.db;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.List;

import nl.thecapitals.datalayerlib.database.base.DatabaseModelLoaderResult;

public class VenueLoader extends AsyncTaskLoader<VenueLoader.Result> {
    /**
     * Registered on each new cursor, so a change to the queried data marks the content as changed
     * and forces a reload while the loader is started.
     */
    final Loader<Result>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    final String[] mProjection;
    final VenueSelection mSelection;
    final int mRecursionDepth;
    final String mSortOrder;
    final boolean mCreateObjects;
    /**
     * The last delivered result. Its cursor stays open until a newer result replaces it or the
     * loader is reset.
     */
    Result mResult;

    /**
     * Pairs the optional venue list with the cursor it came from; items is null when createObjects
     * was false.
     */
    public static class Result implements DatabaseModelLoaderResult {
        private final List<Venue> mItems;
        private final VenueCursor mCursor;

        public Result(List<Venue> items, VenueCursor cursor) {
            mItems = items;
            mCursor = cursor;
        }

        @Override
        public List<Venue> getItems() {
            return mItems;
        }

        @Override
        public VenueCursor getCursor() {
            return mCursor;
        }
    }

    public VenueLoader(Context context, String[] projection, VenueSelection selection,
                       String sortOrder, int recursionDepth) {
        this(context, null, projection, selection, sortOrder, recursionDepth, true);
    }

    public VenueLoader(Context context, String[] projection, VenueSelection selection,
                       String sortOrder, int recursionDepth, boolean createObjects) {
        this(context, null, projection, selection, sortOrder, recursionDepth, createObjects);
    }

    public VenueLoader(Context context, Uri overrideUri, String[] projection,
                       VenueSelection selection, String sortOrder, int recursionDepth) {
        this(context, overrideUri, projection, selection, sortOrder, recursionDepth, true);
    }

    /**
     * overrideUri is written into the given selection itself, so that object keeps the new URI
     * afterwards. selection must not be null.
     */
    public VenueLoader(Context context, Uri overrideUri, String[] projection,
                       VenueSelection selection, String sortOrder, int recursionDepth,
                       boolean createObjects) {
        super(context);
        mProjection = projection;
        mSelection = selection;

        if (overrideUri != null) {
            mSelection.setUri(overrideUri);
        }

        mSortOrder = sortOrder;
        mRecursionDepth = recursionDepth;
        mCreateObjects = createObjects;
    }

    @Override
    public Result loadInBackground() {
        // A null cursor from the query yields a null result, which deliverResult handles as no
        // data.
        VenueCursor cursor = mSelection.query(getContext().getContentResolver(), mProjection, mSortOrder);
        Result result = null;

        if (cursor != null) {
            cursor.registerContentObserver(mObserver);
            List<Venue> items = null;

            if (mCreateObjects) {
                // The cursor is not closed here because Result keeps it; deliverResult, onCanceled
                // or onReset closes it later.
                items = cursor.getAll(getContext().getContentResolver(), false, mRecursionDepth);
            }

            result = new Result(items, cursor);
        }

        return result;
    }

    @Override
    public void deliverResult(Result data) {
        // A result that arrives after a reset is not kept, so its cursor is closed at once.
        if (isReset()) {
            if (data != null) {
                data.mCursor.close();
            }

            return;
        }

        final Result oldResult = mResult;
        mResult = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old cursor is closed only after the new data has been handed on. It is left open
        // when the same cursor is delivered again, as onStartLoading does.
        if (oldResult != null && (data == null || oldResult.mCursor != data.mCursor)
                && !oldResult.mCursor.isClosed()) {
            oldResult.mCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }

        // Reloads when the observer flagged a change while the loader was stopped, or when nothing
        // is cached yet.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Result data) {
        // A load that finishes after cancellation is never delivered, so its cursor is closed
        // here.
        if (data != null && !data.mCursor.isClosed()) {
            data.mCursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (mResult != null && !mResult.mCursor.isClosed()) {
            mResult.mCursor.close();
        }
        mResult = null;
    }
}
