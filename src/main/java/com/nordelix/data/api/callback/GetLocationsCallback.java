/*
 * Streams a JSON array of venues into the venue table in batches and then prunes stale venues near
 * a point. onResponse parses the body, calls saveLocations with the requested coordinates, and
 * reports the outcome to the optional controller. saveLocations is shared with
 * GetAllLocationsCallback. It stamps each saved row with one timestamp and returns it, which lets
 * callers tell rows from this load from older ones.
 */
package com.nordelix.data.api.callback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.nordelix.controller.LocationLoadController;
import com.nordelix.data.model.db.VenueColumns;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.utils.LocationHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetLocationsCallback implements Callback<ResponseBody> {

    private final Context mContext;
    /**
     * May be null; notifyControllerFinished checks before calling it.
     */
    private LocationLoadController mCallController;
    private double mLatitude;
    private double mLongitude;

    public GetLocationsCallback(Context context, LocationLoadController callController, double latitude, double longitude) {
        mContext = context;
        mCallController = callController;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful() && response.body() != null) {
            boolean success = false;
            try {
                JsonReader reader = new JsonReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));
                reader.beginArray();
                saveLocations(mContext, reader, mLatitude, mLongitude);
                success = true;
            } catch (IOException e) {
                Log.d("zzz", "getLocations failed! (response io exception)");
            } finally {
                response.body().close();
                notifyControllerFinished(success);
            }
        } else {
            notifyControllerFinished(false);
        }
    }

    private void notifyControllerFinished(boolean success) {
        if (mCallController != null) {
            mCallController.registerLocationsLoadCallFinished(success);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        notifyControllerFinished(false);
    }

    /**
     * The caller must already have entered the array with beginArray; this method consumes the
     * rest, ends the array and closes the reader.
     */
    static long saveLocations(Context context, JsonReader reader, double latitude, double longitude) throws IOException {
        long lastFullUpdate = System.currentTimeMillis();
        boolean wroteObjects = false;

        // One buffer of 2000 entries is reused for every batch; entries are cleared instead of
        // reallocated.
        ContentValues[] values = new ContentValues[2000];
        int count = 0;

        while (reader.hasNext()) {

            if (values[count] == null) {
                values[count] = new ContentValues();
            } else {
                values[count].clear();
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                JsonToken type = reader.peek();

                // Null JSON values are skipped, so that column is left out of the row rather than
                // stored as null.
                if (type == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                if ("id".equals(name)) {
                    values[count].put("id", reader.nextLong());
                } else if ("nordelix_id".equals(name)) {
                    values[count].put("nordelix_id", reader.nextString());
                } else if ("facebook_page_id".equals(name)) {
                    values[count].put("facebook_page_id", reader.nextString());
                } else if ("facebook_page_url".equals(name)) {
                    values[count].put("facebook_page_url", reader.nextString());
                } else if ("latitude".equals(name)) {
                    values[count].put("latitude", reader.nextDouble());
                } else if ("longitude".equals(name)) {
                    values[count].put("longitude", reader.nextDouble());
                } else if ("location_type".equals(name)) {
                    values[count].put("location_type", reader.nextString());
                } else if ("cover_image_url".equals(name)) {
                    values[count].put("cover_image_url", reader.nextString());
                } else if ("name".equals(name)) {
                    values[count].put("name", reader.nextString());
                } else if ("address".equals(name)) {
                    values[count].put("address", reader.nextString());
                } else if ("info_url".equals(name)) {
                    values[count].put("info_url", reader.nextString());
                } else if ("network_ssid".equals(name)) {
                    values[count].put("network_ssid", reader.nextString());
                } else if ("network_pass".equals(name)) {
                    values[count].put("network_pass", reader.nextString());
                } else if ("nordelix_network".equals(name)) {
                    values[count].put("nordelix_network", reader.nextString());
                } else if ("mac_address".equals(name)) {
                    values[count].put("mac_address", reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // Every object gets the same stamp, which the pruning step and GetAllLocationsCallback
            // compare against.
            values[count].put("last_full_update", lastFullUpdate);

            // Full batches go to the plain URI without the extra query parameters. For 4500
            // objects, two batches of 2000 go that way and the last 500 go through the
            // parameterised insert below.
            if (++count >= 2000) {
                wroteObjects = true;
                context.getContentResolver().bulkInsert(VenueColumns.CONTENT_URI, values);

                Log.d("zzz", "saveLocations got more than 2k objects! (" + count + "). Restarting...");
                count = 0;
            }
        }
        reader.endArray();
        reader.close();

        // When the object count is an exact multiple of 2000, nothing remains here and the
        // parameterised insert is skipped; an empty array writes nothing and skips pruning too.
        if (count > 0) {
            ContentValues[] lastValues = new ContentValues[count];
            System.arraycopy(values, 0, lastValues, 0, count);

            // Non-zero request coordinates are replaced by the device location when one is
            // available; 0,0 stays as given.
            if (latitude != 0 || longitude != 0) {
                Location currentLocation = LocationHelper.getCurrentLocation();
                if (currentLocation != null) {
                    latitude = currentLocation.getLatitude();
                    longitude = currentLocation.getLongitude();
                }
            }

            // The last batch carries delete_old_venues and the centre coordinates as query
            // parameters for the provider.
            context.getContentResolver().bulkInsert(
                VenueColumns.CONTENT_URI.buildUpon()
                    .appendQueryParameter("delete_old_venues", "1")
                    .appendQueryParameter("last_requested_latitude", String.valueOf(latitude))
                    .appendQueryParameter("last_requested_longitude", String.valueOf(longitude))
                    .build(), lastValues);

            wroteObjects = true;
        }

        if (wroteObjects) {
            // Delete nearby locations that were not part of this update
            VenueSelection delSel = new VenueSelection();
            delSel.addLessThan("last_full_update", lastFullUpdate);

            // A degree of longitude shrinks with cos(latitude), and distances are compared
            // squared, so the squared longitude difference is scaled by cos². At latitude 60, cos
            // is 0.5 and fudge is 0.25.
            double fudge = Math.pow(Math.cos(Math.toRadians(latitude)), 2);

            String[] projection = {"_id", "latitude", "longitude"};
            int limit = 100;
            while (true) {
                // Fetches stale rows only, nearest first by the approximate squared distance, up
                // to limit rows.
                Cursor c = context.getContentResolver().query(VenueColumns.CONTENT_URI, projection, delSel.sel(), delSel.args(),
                    "((" + latitude + "-latitude) * (" + latitude + "-latitude) + (" +
                        longitude + "-longitude) * (" + longitude + "-longitude) * " + fudge + ") ASC" +
                        " LIMIT " + limit);
                if (c == null) {
                    break;
                } else if (c.getCount() > 0) {
                    List<Long> deleteIds = new ArrayList<>();
                    c.moveToPosition(-1);
                    while (c.moveToNext()) {
                        double distance = LocationHelper.distance(latitude, longitude, c.getDouble(1), c.getDouble(2));
                        // Rows come nearest first, so the first one over 5000 m ends the scan;
                        // rows from there on are not deleted.
                        if (distance > 5000) {
                            Log.d("zzz", "saveLocations item was further than 5km away! lat:" + c.getDouble(1) + " lon:" + c.getDouble(2) + " (" + distance + "m)");
                            break;
                        }
                        deleteIds.add(c.getLong(0));
                    }
                    c.close();

                    if (deleteIds.size() > 0) {
                        Log.d("zzz", "saveLocations DELETING " + deleteIds.size());
                        long[] deleteIdsArr = new long[deleteIds.size()];
                        for (int i = 0; i < deleteIds.size(); i++) {
                            deleteIdsArr[i] = deleteIds.get(i);
                        }

                        new VenueSelection()._id(deleteIdsArr)
                            .delete(context.getContentResolver());
                    } else {
                        // Nothing within range means nothing left to prune.
                        break;
                    }

                    // Fewer deletions than the limit means the query ran out of rows or hit the
                    // 5000 m cut-off.
                    if (deleteIds.size() < limit) {
                        break;
                    }

                    // Deleted rows no longer match, so each later round of up to 500 reaches the
                    // next nearest stale rows.
                    limit = 500;
                    Log.d("zzz", "saveLocations we're going again...");
                } else {
                    c.close();
                    Log.d("zzz", "saveLocations couldn't find any old locations");
                    break;
                }
            }
        }

        return lastFullUpdate;
    }
}
