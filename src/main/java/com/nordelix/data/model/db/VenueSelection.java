/*
 * Builds filters for the venue table and runs them through a ContentResolver, returning rows as a
 * VenueCursor. Each filter method adds an equals, not-equals or like condition on one column and
 * returns this, so calls chain. query() then sends sel() and args() from the base class together
 * with the current URI. Instances can be recycled through a static pool: acquire() hands one out,
 * and release() runs the base release and returns it to the pool. The URI defaults to the venue
 * content URI and can be replaced per instance with setUri.
 */
package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.Pools;

import nl.thecapitals.datalayerlib.database.base.AbstractSelection;

public class VenueSelection extends AbstractSelection<VenueSelection> {
    /**
     * SimplePool keeps up to 100 idle instances and drops releases beyond that. Releasing an
     * object that is already in the pool throws IllegalStateException. The pool is not
     * synchronized, so it expects calls from one thread at a time.
     */
    private static final Pools.Pool<VenueSelection> POOL =
            new Pools.SimplePool<>(100);
    /**
     * Target of every query on this instance; VenueLoader may replace it through setUri.
     */
    private Uri uri;

    public VenueSelection() {
        super();
        uri = VenueColumns.CONTENT_URI;
    }

    public VenueSelection(String tablePrefix) {
        super(tablePrefix);
        uri = VenueColumns.CONTENT_URI;
    }

    /**
     * Copies the base state and uses the same URI as other.
     */
    public VenueSelection(VenueSelection other) {
        super(other);
        uri = other.uri;
    }

    /**
     * Takes a pooled selection and resets it with initialize and the venue content URI, or creates
     * a new one when the pool is empty. Each acquire should be paired with exactly one release.
     */
    public static VenueSelection acquire() {
        VenueSelection selection = POOL.acquire();

        if (selection == null) {
            selection = new VenueSelection();
        } else {
            selection.initialize("", null);
            // A pooled instance may still carry a URI set by setUri on an earlier use, so it is
            // reset to the default here.
            selection.uri = VenueColumns.CONTENT_URI;
        }

        return selection;
    }

    @Override
    public void release() {
        // After this the instance may be handed to the next acquire caller, so no reference to it
        // should be kept.
        super.release();
        POOL.release(this);
    }

    @Override
    public VenueSelection setTableName(String tableName) {
        return (VenueSelection)super.setTableName(tableName);
    }

    /**
     * Each column name used by the filter methods is this string followed by the column, with
     * "venue." passed to the base lookup.
     */
    protected String getTableName() {
        return super.getTableName("venue.");
    }

    /**
     * Affects every later query on this instance and returns this, so it can be chained with the
     * filters.
     */
    public VenueSelection setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    @Override
    public Uri uri() {
        return uri;
    }

    /**
     * The returned VenueCursor has no prefix, so its getters look up bare column names and the
     * projection has to include every column that will be read. A null cursor from the resolver is
     * passed on as null.
     */
    public VenueCursor query(ContentResolver resolver, String[] projection, String sortOrder) {
        final Cursor cursor = resolver.query(
            uri(),
            projection,
            sel(),
            args(),
            sortOrder
        );

        return (cursor == null) ? null : new VenueCursor(cursor, this);
    }

    public VenueCursor query(ContentResolver resolver, String[] projection) {
        return query(resolver, projection, null);
    }

    /**
     * Uses the full column projection and a null sort order, which leaves the order to the
     * provider.
     */
    public VenueCursor query(ContentResolver resolver) {
        return query(resolver, VenueColumns.FULL_PROJECTION, null);
    }

    /**
     * Filters the local _id row key, which is a different column from the id filtered by id().
     */
    @Override
    public VenueSelection _id(long... value) {
        // Numeric filters box their primitive varargs with toObjectArray before passing them on;
        // string filters pass their array through unchanged.
        addEquals(getTableName() + "_id", toObjectArray(value));
        return this;
    }

    public VenueSelection id(long... value) {
        addEquals(getTableName() + "id", toObjectArray(value));
        return this;
    }

    public VenueSelection idNot(long... value) {
        addNotEquals(getTableName() + "id", toObjectArray(value));
        return this;
    }

    public VenueSelection nordelixId(long... value) {
        addEquals(getTableName() + "nordelix_id", toObjectArray(value));
        return this;
    }

    public VenueSelection nordelixIdNot(long... value) {
        addNotEquals(getTableName() + "nordelix_id", toObjectArray(value));
        return this;
    }

    public VenueSelection facebookPageId(String... value) {
        addEquals(getTableName() + "facebook_page_id", value);
        return this;
    }

    public VenueSelection facebookPageIdNot(String... value) {
        addNotEquals(getTableName() + "facebook_page_id", value);
        return this;
    }

    /**
     * Like variants pass their values to addLike exactly as given; no wildcard is added here.
     */
    public VenueSelection facebookPageIdLike(String... value) {
        addLike(getTableName() + "facebook_page_id", value);
        return this;
    }

    public VenueSelection facebookPageUrl(String... value) {
        addEquals(getTableName() + "facebook_page_url", value);
        return this;
    }

    public VenueSelection facebookPageUrlNot(String... value) {
        addNotEquals(getTableName() + "facebook_page_url", value);
        return this;
    }

    public VenueSelection facebookPageUrlLike(String... value) {
        addLike(getTableName() + "facebook_page_url", value);
        return this;
    }

    /**
     * Latitude and longitude offer only equals and not-equals filters, with no Like form.
     */
    public VenueSelection latitude(double... value) {
        addEquals(getTableName() + "latitude", toObjectArray(value));
        return this;
    }

    public VenueSelection latitudeNot(double... value) {
        addNotEquals(getTableName() + "latitude", toObjectArray(value));
        return this;
    }

    public VenueSelection longitude(double... value) {
        addEquals(getTableName() + "longitude", toObjectArray(value));
        return this;
    }

    public VenueSelection longitudeNot(double... value) {
        addNotEquals(getTableName() + "longitude", toObjectArray(value));
        return this;
    }

    public VenueSelection locationType(String... value) {
        addEquals(getTableName() + "location_type", value);
        return this;
    }

    public VenueSelection locationTypeNot(String... value) {
        addNotEquals(getTableName() + "location_type", value);
        return this;
    }

    public VenueSelection locationTypeLike(String... value) {
        addLike(getTableName() + "location_type", value);
        return this;
    }

    public VenueSelection coverImageUrl(String... value) {
        addEquals(getTableName() + "cover_image_url", value);
        return this;
    }

    public VenueSelection coverImageUrlNot(String... value) {
        addNotEquals(getTableName() + "cover_image_url", value);
        return this;
    }

    public VenueSelection coverImageUrlLike(String... value) {
        addLike(getTableName() + "cover_image_url", value);
        return this;
    }

    public VenueSelection name(String... value) {
        addEquals(getTableName() + "name", value);
        return this;
    }

    public VenueSelection nameNot(String... value) {
        addNotEquals(getTableName() + "name", value);
        return this;
    }

    public VenueSelection nameLike(String... value) {
        addLike(getTableName() + "name", value);
        return this;
    }

    public VenueSelection address(String... value) {
        addEquals(getTableName() + "address", value);
        return this;
    }

    public VenueSelection addressNot(String... value) {
        addNotEquals(getTableName() + "address", value);
        return this;
    }

    public VenueSelection addressLike(String... value) {
        addLike(getTableName() + "address", value);
        return this;
    }

    public VenueSelection description(String... value) {
        addEquals(getTableName() + "description", value);
        return this;
    }

    public VenueSelection descriptionNot(String... value) {
        addNotEquals(getTableName() + "description", value);
        return this;
    }

    public VenueSelection descriptionLike(String... value) {
        addLike(getTableName() + "description", value);
        return this;
    }

    public VenueSelection infoUrl(String... value) {
        addEquals(getTableName() + "info_url", value);
        return this;
    }

    public VenueSelection infoUrlNot(String... value) {
        addNotEquals(getTableName() + "info_url", value);
        return this;
    }

    public VenueSelection infoUrlLike(String... value) {
        addLike(getTableName() + "info_url", value);
        return this;
    }

    public VenueSelection networkSsid(String... value) {
        addEquals(getTableName() + "network_ssid", value);
        return this;
    }

    public VenueSelection networkSsidNot(String... value) {
        addNotEquals(getTableName() + "network_ssid", value);
        return this;
    }

    public VenueSelection networkSsidLike(String... value) {
        addLike(getTableName() + "network_ssid", value);
        return this;
    }

    public VenueSelection networkPass(String... value) {
        addEquals(getTableName() + "network_pass", value);
        return this;
    }

    public VenueSelection networkPassNot(String... value) {
        addNotEquals(getTableName() + "network_pass", value);
        return this;
    }

    public VenueSelection networkPassLike(String... value) {
        addLike(getTableName() + "network_pass", value);
        return this;
    }

    public VenueSelection nordelixNetwork(String... value) {
        addEquals(getTableName() + "nordelix_network", value);
        return this;
    }

    public VenueSelection nordelixNetworkNot(String... value) {
        addNotEquals(getTableName() + "nordelix_network", value);
        return this;
    }

    public VenueSelection nordelixNetworkLike(String... value) {
        addLike(getTableName() + "nordelix_network", value);
        return this;
    }

    /**
     * last_full_update is filtered as a long, matching how the cursor and the JSON adapter read
     * it.
     */
    public VenueSelection lastFullUpdate(long... value) {
        addEquals(getTableName() + "last_full_update", toObjectArray(value));
        return this;
    }

    public VenueSelection lastFullUpdateNot(long... value) {
        addNotEquals(getTableName() + "last_full_update", toObjectArray(value));
        return this;
    }

    public VenueSelection macAddress(String... value) {
        addEquals(getTableName() + "mac_address", value);
        return this;
    }

    public VenueSelection macAddressNot(String... value) {
        addNotEquals(getTableName() + "mac_address", value);
        return this;
    }

    /**
     * Same Like form as the other string columns. The mac_address name here matches the one used
     * by the cursor and the JSON adapter.
     */
    public VenueSelection macAddressLike(String... value) {
        addLike(getTableName() + "mac_address", value);
        return this;
    }
}
