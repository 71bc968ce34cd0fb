/*
 * Updates the stored venue rows that match the given selection with the details fetched for one
 * venue. Responses that are unsuccessful or have no body, and transport failures, leave the table
 * unchanged.
 */
package com.nordelix.data.api.callback;

import android.content.Context;

import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueContentValues;
import com.nordelix.data.model.db.VenueSelection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetLocationCallback implements Callback<Venue> {

    private Context mContext;
    private VenueSelection mSelection;

    public GetLocationCallback(Context context, VenueSelection selection) {
        mContext = context;
        mSelection = selection;
    }

    @Override
    public void onResponse(Call<Venue> call, Response<Venue> response) {
        if (response.isSuccessful() && response.body() != null) {
            Venue data = response.body();
            VenueContentValues values = data.getContentValues();

            // The description is added only when non-empty; otherwise the values hold only what
            // getContentValues supplies.
            if (data.description != null && data.description.length() > 0) {
                values.putDescription(data.description);
            }

            // Applies to every row matched by mSelection, not just one.
            values.update(mContext.getContentResolver(), mSelection);
        }
    }

    @Override
    public void onFailure(Call<Venue> call, Throwable t) {

    }
}
