/*
 * Parses a full venue list into the venue table and then deletes every stored venue the list did
 * not contain. The static storeAllLocationsResponse does the work and returns whether it
 * succeeded, so other code can run it on a response directly. It relies on
 * GetLocationsCallback.saveLocations stamping each saved row with the timestamp it returns.
 * Transport failures are only logged.
 */
package com.nordelix.data.api.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.utils.Preferences;

import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetAllLocationsCallback implements Callback<ResponseBody> {

    private final Context mContext;

    public GetAllLocationsCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        storeAllLocationsResponse(response, mContext);
    }

    public static boolean storeAllLocationsResponse(Response<ResponseBody> response, Context context) {

        boolean success;
        if (response.isSuccessful() && response.body() != null) {
            try {
                JsonReader reader = new JsonReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));
                reader.beginArray();

                // Passing 0,0 keeps saveLocations from swapping in the device location, so its own
                // nearby pruning centres on 0,0.
                long lastFullUpdate = GetLocationsCallback.saveLocations(context, reader, 0, 0);

                VenueSelection delSelection = new VenueSelection();
                // Every row just saved carries lastFullUpdate, so any row with a smaller stamp was
                // absent from this list and is deleted, however far away it is.
                delSelection.addLessThan("last_full_update", lastFullUpdate);
                delSelection.delete(context.getContentResolver());

                SharedPreferences pref = Preferences.getAppPreferences(context);
                // The flag is set only once the list is saved, so a failed load leaves it unset.
                if (!pref.getBoolean("first_data_load_complete", false)) {
                    // Written only after the list is saved and pruned; an IOException above skips
                    // it.
                    pref.edit().putBoolean("first_data_load_complete", true).apply();
                }

                success = true;
            } catch (IOException e) {
                Log.d("zzz", "getLocations failed! (response io exception)");
                success = false;
            } finally {
                // Closes the body on both success and IOException.
                response.body().close();
            }
        } else {
            try {
                // Reading errorBody can itself throw IOException, which the catch below handles;
                // the method still returns false.
                Log.d("zzz", "getLocations failed! (response) " + (response.errorBody() == null ? "(none)" : response.errorBody().string()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            success = false;
        }

        return success;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d("zzz", "getLocations failed! " + t.toString());
        t.printStackTrace();
    }
}
