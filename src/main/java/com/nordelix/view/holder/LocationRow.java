/*
 * View holder for one venue row in a RecyclerView: the constructor looks up the thumbnail and text
 * views once, and either populate overload fills them from a Venue object or from the current row
 * of a VenueCursor. Both load the thumbnail through Picasso and hand a distance to
 * populateDistance, which formats it.
 */
package com.nordelix.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelix.R;
import com.nordelix.data.api.FacebookApi;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueCursor;
import com.nordelix.utils.LocationHelper;
import com.squareup.picasso.Picasso;

public class LocationRow extends RecyclerView.ViewHolder{
    ImageView thumbnail;
    TextView name;
    TextView category;
    TextView address;
    TextView distance;

    public LocationRow(View itemView) {
        super(itemView);
        this.thumbnail = (ImageView) itemView.findViewById(R.id.row_venue_thumb);
        this.name = (TextView) itemView.findViewById(R.id.row_venue_name);
        this.category = (TextView) itemView.findViewById(R.id.row_venue_category);
        this.address = (TextView) itemView.findViewById(R.id.row_venue_address);
        this.distance = (TextView) itemView.findViewById(R.id.row_venue_distance);
    }

    /**
     * Distance comes from the Venue itself here, whereas the cursor overload computes it from
     * latitude and longitude.
     */
    public void populate(Context context, Venue venue, int thumbDimension) {
        name.setText(venue.name);
        category.setText(Venue.getLocationType(context, venue.locationType, false));
        address.setText(venue.address);
        // Picasso loads asynchronously and shows the placeholder until the image arrives; on a
        // recycled row the new request replaces the earlier one for the same ImageView.
        Picasso.with(context)
                .load(FacebookApi.getThumbUrl(venue.facebookPageId, thumbDimension))
                .placeholder(R.drawable.icn_placeholder_wifi)
                .into(thumbnail);
        double distance = venue.getDistance();
        populateDistance(context, distance);
    }

    public void populate(Context context, VenueCursor venue, int thumbDimension) {
        this.name.setText(venue.getNameVal());
        category.setText(Venue.getLocationType(context, venue.getLocationTypeVal(), false));
        address.setText(venue.getAddressVal());
        Picasso.with(context)
                .load(FacebookApi.getThumbUrl(venue.getFacebookPageIdVal(), thumbDimension))
                .placeholder(R.drawable.icn_placeholder_wifi)
                .into(thumbnail);
        double distance = LocationHelper.distanceFromCurrent(venue.getLatitudeVal(), venue.getLongitudeVal());
        populateDistance(context, distance);
    }

    private void populateDistance(Context context, double distance) {
        // -1.0 means no distance and leaves the field blank; values are in metres, so 523.7 shows
        // as 523 through the integer cast, and 2500 passes 2.5 to the kilometre string.
        if(distance == -1.0) {
            this.distance.setText("");
        } else if(distance < 1000.0) {
            this.distance.setText(context.getString(R.string.distance_meters, (int) distance));
        } else {
            this.distance.setText(context.getString(R.string.distance_kilometers, distance / 1000.0));
        }
    }
}
