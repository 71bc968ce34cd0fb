/*
 * Shows a text header above a list of venues, sorted when set, so the user can choose one, and
 * reports the chosen Venue through AddLocationListener. Row 0 is always the header; every later
 * row maps into mLocations by subtracting HEADER_COUNT, both when binding in onBindViewHolder and
 * when LocationView handles a click. Until a list is set getItemCount is one, so only the header
 * shows. Dividers under venue rows are inset, those under the header are not.
 */
package com.nordelix.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelix.R;
import com.nordelix.data.model.db.Venue;
import com.nordelix.view.holder.LocationRow;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.Collections;
import java.util.List;

public class AddLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HorizontalDividerItemDecoration.MarginProvider {

    private final static int HEADER_COUNT = 1;
    private final static int ROW_TYPE_HEADER = 0;
    private final static int ROW_TYPE_LOCATION = 1;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private final int mThumbDimension;
    private AddLocationListener mCallback;
    private List<Venue> mLocations;

    public AddLocationAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mThumbDimension = context.getResources().getDimensionPixelSize(R.dimen.thumb_dimension);
    }

    public void setLocations(List<Venue> locations) {
        // Sorts the caller's list in place by Venue's natural ordering, then keeps a reference to
        // that same list; a null list makes Collections.sort throw NullPointerException.
        Collections.sort(locations);
        mLocations = locations;
        notifyDataSetChanged();
    }

    public void setClickCallback(AddLocationListener callback) {
        mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header layout is built only for ROW_TYPE_HEADER, which getItemViewType returns for
        // position 0; every other type gets a venue row.
        return (viewType == ROW_TYPE_LOCATION) ?
            new LocationView(mLayoutInflater.inflate(R.layout.view_location_list_row, parent, false)) :
            new HeaderView(mLayoutInflater.inflate(R.layout.view_header_add_location, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checks both the position's type and the holder's class, so a holder is only filled with
        // data of its own kind.
        if (getItemViewType(position) == ROW_TYPE_HEADER && holder instanceof HeaderView) {
            HeaderView viewHolder = (HeaderView) holder;
            viewHolder.label.setText(R.string.add_location_pick_title_choose_location);
            viewHolder.description.setText(R.string.add_location_pick_body_choose_location_body);
        } else if (holder instanceof LocationView && mLocations.size() > getItemsListPosition(position)) {
            LocationView viewHolder = (LocationView) holder;
            Venue venue = mLocations.get(getItemsListPosition(position));
            viewHolder.populate(mContext, venue, mThumbDimension);
        }
    }

    private int getItemsListPosition(int position) {
        // Example: position 1 gives index 0, the first venue in sorted order.
        return position - HEADER_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? ROW_TYPE_HEADER : ROW_TYPE_LOCATION;
    }

    @Override
    public int getItemCount() {
        // With five venues this returns 6; with no list set, 1 for the header alone.
        return mLocations == null ? HEADER_COUNT : mLocations.size() + HEADER_COUNT;
    }

    @Override
    public int dividerLeftMargin(int i, RecyclerView recyclerView) {
        // Only venue rows get divider_margin insets on both sides; the header's divider spans the
        // full width.
        return getItemViewType(i) != ROW_TYPE_LOCATION ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen.divider_margin);
    }

    @Override
    public int dividerRightMargin(int i, RecyclerView recyclerView) {
        return getItemViewType(i) != ROW_TYPE_LOCATION ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen.divider_margin);
    }

    class LocationView extends LocationRow implements View.OnClickListener {
        private LocationView(View itemView) {
            super(itemView);
            // mCallback is read when the click happens, so setClickCallback also takes effect for
            // rows created earlier.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The clicked position is mapped through the same header offset as in
            // onBindViewHolder. A row has no position while the list is updating.
            if (mCallback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mCallback.onLocationClicked(mLocations.get(getItemsListPosition(getAdapterPosition())));
            }
        }
    }

    class HeaderView extends RecyclerView.ViewHolder {
        TextView label;
        TextView description;

        HeaderView(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.add_location_header_title);
            description = (TextView) itemView.findViewById(R.id.add_location_header_description);
        }
    }

    public interface AddLocationListener {
        void onLocationClicked(Venue venue);
    }
}
