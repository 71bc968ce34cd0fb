package com.nordelix.data.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.Log;

public class NordeLixProvider extends SWDbProvider {

    /**
     * Adding this to a bulk insert will make it delete the oldest venues and the ones that are
     * furthest from the requested location. The location will be read from query
     * parameters.
     * Related query parameters:
     * {@link #VENUES_DELETE_OLD}, {@link #VENUES_LATITUDE} and {@link #VENUES_LONGITUDE}
     */

    public static final String VENUES_DELETE_OLD = "delete_old_venues";

    /**
     * Latitude to use for deleting furthest venues
     */
    public static final String VENUES_LATITUDE = "last_requested_latitude";
    /**
     * Longitude to use for deleting furthest venues.
     */
    public static final String VENUES_LONGITUDE = "last_requested_longitude";

    /**
     * Replaces the given venues in a single transaction and, when {@link #VENUES_DELETE_OLD} is set,
     * removes venues that are older than a week or beyond the 10000 nearest ones.
     * Falls back to the default bulk insert when the transaction fails.
     */
    @Override
    public int bulkInsert(@NonNull final Uri uri, @NonNull final ContentValues[] values) {
        int numInserted = 0;
        final int uriType = URI_MATCHER.match(uri);

        // Only the venue table URI takes this transactional path. Every other URI goes straight to
        // the default bulk insert.
        if (uriType == URI_TYPE_VENUE) {

            final SQLiteDatabase db = mSWDbSQLiteOpenHelper.getWritableDatabase();

            try {
                db.beginTransaction();
                Log.d("zzz", "bulkInsert inserting " + values.length + " rows!");

                for (ContentValues value : values) {
                    // replace() overwrites any row that clashes on a unique key. Only positive row
                    // ids are counted, so a failed row (-1) is not.
                    final long _id = db.replace("venue", null, value);
                    if (_id > 0) {
                        numInserted++;
                    }

                }

                final boolean deleteOld = uri.getBooleanQueryParameter(VENUES_DELETE_OLD, false);
                if (deleteOld) {
                    // Seven days is 604,800,000 ms. Venues whose last_full_update is older than
                    // now minus that are removed.
                    long maxLastSuccessInMillis = 7 * DateUtils.DAY_IN_MILLIS;
                    db.delete("venue", "last_full_update" + "< ?", new String[]{String.valueOf(System.currentTimeMillis() - maxLastSuccessInMillis)});

                    String curLatStr = uri.getQueryParameter(VENUES_LATITUDE);
                    String curLngStr = uri.getQueryParameter(VENUES_LONGITUDE);

                    double curLat = 0, curLon = 0;

                    if (curLatStr != null && curLngStr != null) {
                        try {
                            curLat = Double.parseDouble(curLatStr);
                            curLon = Double.parseDouble(curLngStr);
                        } catch (NumberFormatException ignored) {
                        }
                    }

                    // A 0,0 location is treated as no location. Missing or unparsable parameters
                    // leave both values at 0, which skips the pruning below.
                    if (curLat != 0 || curLon != 0) {
                        //delete excess records
                        double F = Math.pow(Math.cos(Math.toRadians(curLat)), 2);
                        // Keeps the 10000 rows with the newest last_full_update and deletes the
                        // rest. Squared distance only orders rows with equal update times.
                        final String where = "_id"
                                + " NOT IN (" + "SELECT " + "_id" + " FROM ( "
                                + "SELECT " + "_id" + " FROM " + "venue"
                                + " ORDER BY " + "last_full_update" + " DESC, "
                                + "( (" + curLat + "-" + "latitude"
                                + ") * (" + curLat + "-" + "latitude" + ")"
                                + " + (" + curLon + "-" + "longitude" + ") * (" + curLon + "-" + "longitude" + ") * " + F + ") "
                                + "LIMIT 10000) foo)";
                        int deleted = db.delete("venue", where, null);
                        Log.d("zzz", "bulkInsert: deleted " + deleted + " records which were old or furthest away from " + curLatStr + "," + curLngStr);
                    }

                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // Any failure leaves the transaction unmarked, so endTransaction rolls back the
                // replaces and deletes. After that the values go to the default bulk insert, and no
                // notification is sent from this method.
                numInserted = -1;
            } finally {
                db.endTransaction();
            }
            if (numInserted == -1) {
                return super.bulkInsert(uri, values);
            }

            //We may have addded a lot of records in a single query
            if (getContext() != null && getContext().getContentResolver() != null) {
                // Sends one change notification for the whole batch, after the transaction has
                // ended.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } else {
            numInserted = super.bulkInsert(uri, values);
        }

        return numInserted;

    }

}
