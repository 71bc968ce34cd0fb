/*
 * Displays venues from a VenueCursor as location rows, using CursorRecyclerAdapter for cursor
 * handling, and reports the id of a clicked venue through VenueItemOpenedListener. Every row has
 * the same type and layout, and a divider is shown under every row. The click handler moves the
 * cursor itself to the clicked position before reading the id.
 */
package com.nordelix.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelix.R;
import com.nordelix.data.model.db.VenueCursor;
import com.nordelix.view.holder.LocationRow;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;

public class VenuesListAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder, VenueCursor> implements FlexibleDividerDecoration.VisibilityProvider {

    private final static int TYPE_LOCATION = 1;
    private final LayoutInflater mLayoutInflater;
    /**
     * Thumbnail size in pixels, read once and passed to populate on each bind.
     */
    private final int mThumbDimension;
    private VenueItemOpenedListener mClickCallback;

    public VenuesListAdapter(Context context) {
        super(context);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mThumbDimension = context.getResources().getDimensionPixelSize(R.dimen.thumb_dimension);
    }

    public void setClickCallback(VenueItemOpenedListener clickCallback) {
        mClickCallback = clickCallback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, VenueCursor cursor) {
        // The cast holds because onCreateViewHolder only ever creates LocationView.
        LocationView view = (LocationView) viewHolder;
        view.populate(getContext(), cursor, mThumbDimension);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationView(mLayoutInflater.inflate(R.layout.view_location_list_row, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // Position 0 always reports id 0; every other position takes its id from
        // CursorRecyclerAdapter.
        return position == 0 ? 0 : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_LOCATION;
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // Returning false for every position keeps a divider under each row.
        return false;
    }

    class LocationView extends LocationRow implements View.OnClickListener {

        private LocationView(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mClickCallback != null) {
                int pos = getAdapterPosition();
                // The row may have no position while the list is updating, and the cursor may be
                // gone, closed or shorter than the clicked position; only for a position within an
                // open cursor is it moved to that row and its id read.
                if (pos != RecyclerView.NO_POSITION && getCursor() != null && !getCursor().isClosed() && getCursor().getCount() > pos) {
                    // This moves the adapter's cursor, so code reading getCursor() afterwards sees
                    // the clicked row until it is moved again.
                    getCursor().moveToPosition(pos);
                    mClickCallback.onVenueOpened(getCursor().getIdVal());
                }
            }
        }
    }

    public interface VenueItemOpenedListener {
        void onVenueOpened(long id);
    }
}
