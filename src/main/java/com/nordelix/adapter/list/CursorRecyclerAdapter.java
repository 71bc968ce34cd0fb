package com.nordelix.adapter.list;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a cursor. The cursor is not owned: swapCursor hands the
 * old one back without closing it.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder, C extends Cursor>
        extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    private C mCursor;

    public CursorRecyclerAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public C getCursor() {
        return mCursor;
    }

    /**
     * Binds the row the cursor is moved to.
     */
    public abstract void onBindViewHolder(VH holder, C cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    /**
     * The _id of the row at position, or NO_ID when there is no such row.
     */
    @Override
    public long getItemId(int position) {
        if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            int index = mCursor.getColumnIndex(BaseColumns._ID);
            if (index >= 0) {
                return mCursor.getLong(index);
            }
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Shows the new cursor (null for none) and returns the old one, still open.
     */
    public C swapCursor(C cursor) {
        C oldCursor = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
