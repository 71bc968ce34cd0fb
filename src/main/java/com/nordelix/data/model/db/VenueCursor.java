/*
 * Reads venue rows from a wrapped database cursor, with one typed getter per column, and turns
 * rows into Venue objects. Every column name is the optional prefix followed by the bare column,
 * so the same class can read a plain venue query or one whose columns carry a prefix. get() and
 * getAll() move the wrapped cursor and hand each row to fromCursor(), which builds the object. A
 * row whose _id reads as 0 yields null instead of a venue. The underlying cursor stays open unless
 * closeCursor is passed as true.
 */
package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

import nl.thecapitals.datalayerlib.database.base.AbstractCursor;

public class VenueCursor extends AbstractCursor<Venue> {
    /**
     * Empty by default, so the getters ask for bare names; with prefix "v_", getNameVal() reads
     * the column "v_name".
     */
    private String prefix = "";
    private VenueSelection selection;

    public VenueCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * For results whose venue columns carry a leading prefix; the prefix is set only here and
     * never changes afterwards.
     */
    public VenueCursor(Cursor cursor, String prefix) {
        super(cursor);
        this.prefix = prefix;
    }

    /**
     * Keeps the selection that produced the cursor; the prefix stays empty, so bare column names
     * are read.
     */
    public VenueCursor(Cursor cursor, VenueSelection selection) {
        super(cursor);
        this.selection = selection;
    }

    /**
     * Like fromCursor, the ...Val getters take no position, so each reads the row the wrapped
     * cursor is on at the time of the call.
     */
    public long getIdVal() {
        final String columnName = prefix + "id";
        return getLongOrNull(columnName);
    }

    public long getNordelixIdVal() {
        final String columnName = prefix + "nordelix_id";
        return getLongOrNull(columnName);
    }

    public String getFacebookPageIdVal() {
        final String columnName = prefix + "facebook_page_id";
        return getStringOrNull(columnName);
    }

    public String getFacebookPageUrlVal() {
        final String columnName = prefix + "facebook_page_url";
        return getStringOrNull(columnName);
    }

    public double getLatitudeVal() {
        final String columnName = prefix + "latitude";
        return getDoubleOrNull(columnName);
    }

    public double getLongitudeVal() {
        final String columnName = prefix + "longitude";
        return getDoubleOrNull(columnName);
    }

    public String getLocationTypeVal() {
        final String columnName = prefix + "location_type";
        return getStringOrNull(columnName);
    }

    public String getCoverImageUrlVal() {
        final String columnName = prefix + "cover_image_url";
        return getStringOrNull(columnName);
    }

    public String getNameVal() {
        final String columnName = prefix + "name";
        return getStringOrNull(columnName);
    }

    public String getAddressVal() {
        final String columnName = prefix + "address";
        return getStringOrNull(columnName);
    }

    public String getDescriptionVal() {
        final String columnName = prefix + "description";
        return getStringOrNull(columnName);
    }

    public String getInfoUrlVal() {
        final String columnName = prefix + "info_url";
        return getStringOrNull(columnName);
    }

    public String getNetworkSsidVal() {
        final String columnName = prefix + "network_ssid";
        return getStringOrNull(columnName);
    }

    public String getNetworkPassVal() {
        final String columnName = prefix + "network_pass";
        return getStringOrNull(columnName);
    }

    public String getNordelixNetworkVal() {
        final String columnName = prefix + "nordelix_network";
        return getStringOrNull(columnName);
    }

    public long getLastFullUpdateVal() {
        final String columnName = prefix + "last_full_update";
        return getLongOrNull(columnName);
    }

    public String getMacAddressVal() {
        final String columnName = prefix + "mac_address";
        return getStringOrNull(columnName);
    }

    /**
     * Rebuilds the venue at the cursor's current position. Moving to that same index fails before
     * the first row or after the last, which gives null. The cursor is left open.
     */
    public Venue get() {
        return get(null, getPosition(), false, 0);
    }

    /**
     * Uses a depth of 1 and leaves the cursor open.
     */
    public Venue get(ContentResolver resolver, int position) {
        return get(resolver, position, 1);
    }

    public Venue get(ContentResolver resolver, int position, int recursionDepth) {
        return get(resolver, position, false, recursionDepth);
    }

    /**
     * Moves to position and builds the venue there; an out-of-range position returns null. With
     * closeCursor true the cursor is closed whether or not a row was found, so this object cannot
     * read again afterwards.
     */
    @SuppressWarnings("unused")
    public Venue get(ContentResolver resolver, int position,
                                                boolean closeCursor, int recursionDepth) {
        Venue result = null;
        final Cursor cursor = getWrappedCursor();

        // Repositioning the shared wrapped cursor also changes what the ...Val getters read after
        // this call.
        if (cursor.moveToPosition(position)) {
            result = fromCursor();
        }

        if (closeCursor) {
            cursor.close();
        }

        return result;
    }

    /**
     * Reads every row from the first, in the order the query returned them, and leaves the cursor
     * open and positioned past the last row.
     */
    public ArrayList<Venue> getAll() {
        return getAll(null, false, 0);
    }

    public ArrayList<Venue> getAll(ContentResolver resolver, boolean closeCursor) {
        return getAll(resolver, closeCursor, 1);
    }

    public ArrayList<Venue> getAll(ContentResolver resolver, boolean closeCursor, int recursionDepth) {
        Venue result;
        final Cursor cursor = getWrappedCursor();
        // Sized to the row count up front. An empty cursor makes moveToFirst fail, and an empty
        // list is returned.
        ArrayList<Venue> items = new ArrayList<>(cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                result = fromCursor();
                // A row whose _id reads as 0 comes back as null and is still added, so the list
                // may hold nulls and its size equals the row count.
                items.add(result);
            } while (cursor.moveToNext());
        }

        if (closeCursor) {
            cursor.close();
        }

        return items;
    }

    /**
     * _id is read first. When it reads as 0, no other column is read and null is returned.
     * Otherwise every field is filled from its prefixed column, and _id stays on the object.
     */
    private Venue fromCursor() {
        Venue result = new Venue();
        result._id = getLongOrNull(prefix + "_id");

        if (result._id == 0) {
            result = null;
        }
        else {
            result.id = getLongOrNull(prefix + "id");
            result.nordelixId = getLongOrNull(prefix + "nordelix_id");
            result.facebookPageId = getStringOrNull(prefix + "facebook_page_id");
            result.facebookPageUrl = getStringOrNull(prefix + "facebook_page_url");
            result.latitude = getDoubleOrNull(prefix + "latitude");
            result.longitude = getDoubleOrNull(prefix + "longitude");
            result.locationType = getStringOrNull(prefix + "location_type");
            result.coverImageUrl = getStringOrNull(prefix + "cover_image_url");
            result.name = getStringOrNull(prefix + "name");
            result.address = getStringOrNull(prefix + "address");
            result.description = getStringOrNull(prefix + "description");
            result.infoUrl = getStringOrNull(prefix + "info_url");
            result.networkSsid = getStringOrNull(prefix + "network_ssid");
            result.networkPass = getStringOrNull(prefix + "network_pass");
            result.nordelixNetwork = getStringOrNull(prefix + "nordelix_network");
            result.lastFullUpdate = getLongOrNull(prefix + "last_full_update");
            result.macAddress = getStringOrNull(prefix + "mac_address");
        }

        return result;
    }
}
