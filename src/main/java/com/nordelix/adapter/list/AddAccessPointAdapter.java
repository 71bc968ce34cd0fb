/*
 * Lists Wi-Fi access points below one or two header rows so the user can pick a network for a
 * venue, and reports the picked WifiAp through OnWifiSelected. getItemViewType, getItemCount and
 * getItemsListPosition share one layout rule: with a venue, row 0 is the venue's location row and
 * row 1 the text header; without one, row 0 is the text header. Access point rows follow and are
 * mapped into mAPList by getItemsListPosition. setAPList and setCurrentWifi replace state and
 * rebind every row, and the divider margins are keyed on the same row types.
 */
package com.nordelix.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelix.R;
import com.nordelix.data.model.WifiAp;
import com.nordelix.data.model.db.Venue;
import com.nordelix.utils.Utils;
import com.nordelix.view.holder.LocationRow;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class AddAccessPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HorizontalDividerItemDecoration.MarginProvider {

	/**
	 * Counts the location row and the text header; one is subtracted wherever mVenue is null
	 * because the location row is then left out.
	 */
	private final static int HEADER_COUNT = 2;
	private final static int TYPE_HEADER = 0;
	private final static int TYPE_HEADER_LOCATION = 1;
	private final static int TYPE_ITEM = 2;

	private final Context mContext;
	private final Venue mVenue;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Pixel size of the venue thumbnail, read once here and passed to LocationRow.populate on each
	 * bind.
	 */
	private final int mThumbDimension;
	private List<WifiAp> mAPList;
	private OnWifiSelected mCallback;
	/**
	 * SSID of the network the device is on; a row whose SSID Utils.ssidEquals matches to it gets
	 * the green icon.
	 */
	private String mCurrentWifi;

	public AddAccessPointAdapter(Context context, Venue venue) {
		mContext = context;
		mVenue = venue;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mThumbDimension = context.getResources().getDimensionPixelSize(R.dimen.thumb_dimension);
	}

	public void setClickCallback(OnWifiSelected callback) {
		mCallback = callback;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Builds the holder for the type chosen by getItemViewType; any type other than the two
		// headers gets an access point row.
		return viewType == TYPE_HEADER ?
			new HeaderView(mLayoutInflater.inflate(R.layout.view_header_add_location, parent, false)) :
			viewType == TYPE_HEADER_LOCATION ?
			new LocationView(mLayoutInflater.inflate(R.layout.view_location_header_row, parent, false)) :
			new ItemView(mLayoutInflater.inflate(R.layout.view_access_point_row, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Dispatches on the holder's class rather than on position, so each holder is filled with
		// the data its own layout expects.
		if (holder instanceof HeaderView) {
			HeaderView viewHolder = (HeaderView) holder;
			viewHolder.label.setText(R.string.add_location_networks_title_choose_network);
			viewHolder.description.setText(R.string.add_location_networks_body_choose_network_body);
		} else if (holder instanceof LocationView) {
			LocationView viewHolder = (LocationView) holder;
			viewHolder.populate(mContext, mVenue, mThumbDimension);
		} else {
			ItemView viewHolder = (ItemView) holder;
			// Only item rows reach this branch, so the mapped index starts at 0 and counts up
			// through mAPList.
			WifiAp accessPoint = mAPList.get(getItemsListPosition(position));
			viewHolder.ssid.setText(accessPoint.ssid);
			if (Utils.ssidEquals(accessPoint.ssid, mCurrentWifi)) {
				viewHolder.wifiStatus.setImageResource(R.drawable.icn_wifi_green_30);
			} else {
				viewHolder.wifiStatus.setImageResource(R.drawable.icn_wifi_norm);
			}
		}
	}

	/**
	 * Removes the header rows from an adapter position, e.g. with a venue 2 - 2 + 0 = 0, without
	 * one 1 - 2 + 1 = 0.
	 */
	private int getItemsListPosition(int position) {
		// Without a venue the location header row is not shown
		return position - HEADER_COUNT + (mVenue == null ? 1 : 0);
	}

	public void setCurrentWifi(String currentWifi) {
		mCurrentWifi = currentWifi;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Example: with a venue and three access points this gives 3 + 2 - 0 = 5 rows, without a
		// venue 4; with no list set only the headers remain, 2 or 1.
		return (mAPList == null ? HEADER_COUNT : mAPList.size() + HEADER_COUNT) - (mVenue == null ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// These branches must agree with the offsets in getItemsListPosition and getItemCount, or
		// access point rows would be shifted or cut off.
		if (mVenue != null) {
			if (position == 0) {
				return TYPE_HEADER_LOCATION;
			} else if (position == 1) {
				return TYPE_HEADER;
			}
		} else {
			if (position == 0) {
				return TYPE_HEADER;
			}
		}
		return TYPE_ITEM;
	}

	public void setAPList(List<WifiAp> APList) {
		mAPList = APList;
		notifyDataSetChanged();
	}

	@Override
	public int dividerLeftMargin(int i, RecyclerView recyclerView) {
		// Header rows get full-width dividers; access point rows are inset on both sides by
		// divider_margin, read from resources on each call.
		return getItemViewType(i) != TYPE_ITEM ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen.divider_margin);
	}

	@Override
	public int dividerRightMargin(int i, RecyclerView recyclerView) {
		return getItemViewType(i) != TYPE_ITEM ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen.divider_margin);
	}

	class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView wifiStatus;
		TextView ssid;
		ImageView securityStatus;

		ItemView(View itemView) {
			super(itemView);
			wifiStatus = (ImageView) itemView.findViewById(R.id.ap_row_image);
			securityStatus = (ImageView) itemView.findViewById(R.id.ap_row_protected);
			ssid = (TextView) itemView.findViewById(R.id.ap_row_ssid);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// A row has no position while the list is updating.
			if (mCallback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
				// The position is read at click time rather than at bind time, so the index stays
				// right after rows have moved.
				WifiAp wifiAp = mAPList.get(getItemsListPosition(getAdapterPosition()));
				mCallback.wifiAPSelected(wifiAp);
			}
		}
	}

	/**
	 * Uses LocationRow's layout and populate unchanged; onBindViewHolder fills it from mVenue.
	 */
	class LocationView extends LocationRow {

		LocationView(View itemView) {
			super(itemView);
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

	/**
	 * Receives the access point whose row was clicked, and only when a callback has been set.
	 */
	public interface OnWifiSelected {
		void wifiAPSelected(WifiAp ap);
	}
}
