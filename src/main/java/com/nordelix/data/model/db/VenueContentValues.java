/*
 * Builds ContentValues for the venue table, either from a Venue or through chained put methods,
 * and reuses instances through a pool. The aquire factories take a pooled instance when one is
 * free and fill it, or else construct a new one. release hands the instance back, and a later
 * aquire may return it. setValues copies a Venue's fields into a chosen set of columns or into its
 * default set, and update sends the held values to the provider.
 */
package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.util.Pools;

import java.util.List;

import nl.thecapitals.datalayerlib.database.base.AbstractContentValues;

public class VenueContentValues extends AbstractContentValues
{
	/**
	 * SimplePool keeps at most 10 released instances; acquire returns null when the pool is empty,
	 * and each factory below then constructs a new instance.
	 */
	private static final Pools.Pool<VenueContentValues> POOL = new Pools.SimplePool<VenueContentValues>(10);
	
	public static VenueContentValues aquire()
	{
		VenueContentValues result = POOL.acquire();
		if	(result == null)
		{
			result = new VenueContentValues();
		}
		return result;
	}
	
	public VenueContentValues() {
		// 17 is only the starting capacity of the map; ContentValues grows past it.
		super(new ContentValues(17));
	}
	
	/**
	 * A pooled instance is filled by setValues, which puts keys but removes none, so a key already
	 * present and not rewritten stays.
	 */
	public static VenueContentValues aquire(Venue item)
	{
		VenueContentValues result = POOL.acquire();
		if	(result == null)
		{
			result = new VenueContentValues(item);
		}
		else
		{
			result.setValues(item);
		}
		return result;
	}

	public VenueContentValues(Venue item)
	{
		super(new ContentValues(17));
		setValues(item);
	}
	
	/**
	 * Null columns fall back to setValues(Venue); otherwise only the listed columns are put.
	 */
	public static VenueContentValues aquire(Venue item, List<String> columns)
	{
		VenueContentValues result = POOL.acquire();
		if	(result == null)
		{
			result = new VenueContentValues(item, columns);
		}
		else if	(columns == null)
		{
			result.setValues(item);
		}
		else
		{
			result.setValues(item, columns);
		}
		return result;
	}

	public VenueContentValues(Venue item, List<String> columns)
	{
		super(new ContentValues(17));
		if	(columns == null)
			setValues(item);
		else setValues(item, columns);
	}
	
	/**
	 * Puts each column that appears in columns, checked by List.contains; names not handled here
	 * are ignored. _ID is put only when the item has a non-zero _id. For columns [NAME, LATITUDE],
	 * only name and latitude are put.
	 */
	public void setValues(Venue item, List<String> columns)
	{
		if	(item._id != 0 && columns.contains(VenueColumns._ID))
		{
			mContentValues.put(VenueColumns._ID, item._id);
		}
		if	(columns.contains(VenueColumns.ID))
		{
			mContentValues.put(VenueColumns.ID, item.id);
		}
		if	(columns.contains(VenueColumns.NORDELIX_ID))
		{
			mContentValues.put(VenueColumns.NORDELIX_ID, item.nordelixId);
		}
		if	(columns.contains(VenueColumns.FACEBOOK_PAGE_ID))
		{
			mContentValues.put(VenueColumns.FACEBOOK_PAGE_ID, item.facebookPageId);
		}
		if	(columns.contains(VenueColumns.FACEBOOK_PAGE_URL))
		{
			mContentValues.put(VenueColumns.FACEBOOK_PAGE_URL, item.facebookPageUrl);
		}
		if	(columns.contains(VenueColumns.LATITUDE))
		{
			mContentValues.put(VenueColumns.LATITUDE, item.latitude);
		}
		if	(columns.contains(VenueColumns.LONGITUDE))
		{
			mContentValues.put(VenueColumns.LONGITUDE, item.longitude);
		}
		if	(columns.contains(VenueColumns.LOCATION_TYPE))
		{
			mContentValues.put(VenueColumns.LOCATION_TYPE, item.locationType);
		}
		if	(columns.contains(VenueColumns.COVER_IMAGE_URL))
		{
			mContentValues.put(VenueColumns.COVER_IMAGE_URL, item.coverImageUrl);
		}
		if	(columns.contains(VenueColumns.NAME))
		{
			mContentValues.put(VenueColumns.NAME, item.name);
		}
		if	(columns.contains(VenueColumns.ADDRESS))
		{
			mContentValues.put(VenueColumns.ADDRESS, item.address);
		}
		if	(columns.contains(VenueColumns.DESCRIPTION))
		{
			mContentValues.put(VenueColumns.DESCRIPTION, item.description);
		}
		if	(columns.contains(VenueColumns.INFO_URL))
		{
			mContentValues.put(VenueColumns.INFO_URL, item.infoUrl);
		}
		if	(columns.contains(VenueColumns.NETWORK_SSID))
		{
			mContentValues.put(VenueColumns.NETWORK_SSID, item.networkSsid);
		}
		if	(columns.contains(VenueColumns.NETWORK_PASS))
		{
			mContentValues.put(VenueColumns.NETWORK_PASS, item.networkPass);
		}
		if	(columns.contains(VenueColumns.NORDELIX_NETWORK))
		{
			mContentValues.put(VenueColumns.NORDELIX_NETWORK, item.nordelixNetwork);
		}
		if	(columns.contains(VenueColumns.LAST_FULL_UPDATE))
		{
			mContentValues.put(VenueColumns.LAST_FULL_UPDATE, item.lastFullUpdate);
		}
		if	(columns.contains(VenueColumns.MAC_ADDRESS))
		{
			mContentValues.put(VenueColumns.MAC_ADDRESS, item.macAddress);
		}
	}
	
	public void setValues(Venue item)
	{
		// An _id of 0 marks a venue that Venue turns into an insert; leaving the key out means
		// that insert carries no _id.
		if	(item._id != 0)
		{
			mContentValues.put(VenueColumns._ID, item._id);
		}
		mContentValues.put(VenueColumns.ID, item.id);
		mContentValues.put(VenueColumns.NORDELIX_ID, item.nordelixId);
		mContentValues.put(VenueColumns.FACEBOOK_PAGE_ID, item.facebookPageId);
		mContentValues.put(VenueColumns.FACEBOOK_PAGE_URL, item.facebookPageUrl);
		mContentValues.put(VenueColumns.LATITUDE, item.latitude);
		mContentValues.put(VenueColumns.LONGITUDE, item.longitude);
		mContentValues.put(VenueColumns.LOCATION_TYPE, item.locationType);
		mContentValues.put(VenueColumns.COVER_IMAGE_URL, item.coverImageUrl);
		mContentValues.put(VenueColumns.NAME, item.name);
		mContentValues.put(VenueColumns.ADDRESS, item.address);
		mContentValues.put(VenueColumns.INFO_URL, item.infoUrl);
		mContentValues.put(VenueColumns.NETWORK_SSID, item.networkSsid);
		mContentValues.put(VenueColumns.NETWORK_PASS, item.networkPass);
		mContentValues.put(VenueColumns.NORDELIX_NETWORK, item.nordelixNetwork);
		mContentValues.put(VenueColumns.LAST_FULL_UPDATE, item.lastFullUpdate);
		mContentValues.put(VenueColumns.MAC_ADDRESS, item.macAddress);
	}
	
	/**
	 * Removes every key, so the instance can be refilled without stale values.
	 */
	public void clear()
	{
		mContentValues.clear();
	}
	
	/**
	 * Returns this instance to the pool after the superclass release, so it must not be used
	 * afterwards because the next aquire may hand it out. SimplePool throws IllegalStateException
	 * if the instance is still pooled, and drops it when 10 are already held.
	 */
	@Override
	public void release()
	{
		super.release();
		POOL.release(this);
	}

    /**
     * Get the {@code venue} URI.
     */
    @Override
    public Uri uri() {
        return VenueColumns.CONTENT_URI;
    }

    /**
     * Update row(s) using the values stored in this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where           The selection to use (can be {@code null}).
     */
    public int update(ContentResolver contentResolver, VenueSelection where) {
        // A null where passes a null selection, which updates every row of the venue table;
        // returns the number of rows changed.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Each put method stores one column and returns this for chaining, as in
     * aquire().putName(n).putAddress(a). The paired Null methods store an explicit NULL, which an
     * update writes, while a column never put is left as it is by an update.
     */
    public VenueContentValues putId(long value) {
        mContentValues.put(VenueColumns.ID, value);
        return this;
    }

    public VenueContentValues putIdNull() {
        mContentValues.putNull(VenueColumns.ID);
        return this;
    }

    public VenueContentValues putNordelixId(long value) {
        mContentValues.put(VenueColumns.NORDELIX_ID, value);
        return this;
    }

    public VenueContentValues putNordelixIdNull() {
        mContentValues.putNull(VenueColumns.NORDELIX_ID);
        return this;
    }

    public VenueContentValues putFacebookPageId(String value) {
        mContentValues.put(VenueColumns.FACEBOOK_PAGE_ID, value);
        return this;
    }

    public VenueContentValues putFacebookPageIdNull() {
        mContentValues.putNull(VenueColumns.FACEBOOK_PAGE_ID);
        return this;
    }

    public VenueContentValues putFacebookPageUrl(String value) {
        mContentValues.put(VenueColumns.FACEBOOK_PAGE_URL, value);
        return this;
    }

    public VenueContentValues putFacebookPageUrlNull() {
        mContentValues.putNull(VenueColumns.FACEBOOK_PAGE_URL);
        return this;
    }

    /**
     * Latitude and longitude are stored as doubles; the NULL from putLatitudeNull is distinct from
     * 0.0, which is a valid coordinate.
     */
    public VenueContentValues putLatitude(double value) {
        mContentValues.put(VenueColumns.LATITUDE, value);
        return this;
    }

    public VenueContentValues putLatitudeNull() {
        mContentValues.putNull(VenueColumns.LATITUDE);
        return this;
    }

    public VenueContentValues putLongitude(double value) {
        mContentValues.put(VenueColumns.LONGITUDE, value);
        return this;
    }

    public VenueContentValues putLongitudeNull() {
        mContentValues.putNull(VenueColumns.LONGITUDE);
        return this;
    }

    public VenueContentValues putLocationType(String value) {
        mContentValues.put(VenueColumns.LOCATION_TYPE, value);
        return this;
    }

    public VenueContentValues putLocationTypeNull() {
        mContentValues.putNull(VenueColumns.LOCATION_TYPE);
        return this;
    }

    public VenueContentValues putCoverImageUrl(String value) {
        mContentValues.put(VenueColumns.COVER_IMAGE_URL, value);
        return this;
    }

    public VenueContentValues putCoverImageUrlNull() {
        mContentValues.putNull(VenueColumns.COVER_IMAGE_URL);
        return this;
    }

    public VenueContentValues putName(String value) {
        mContentValues.put(VenueColumns.NAME, value);
        return this;
    }

    public VenueContentValues putNameNull() {
        mContentValues.putNull(VenueColumns.NAME);
        return this;
    }

    public VenueContentValues putAddress(String value) {
        mContentValues.put(VenueColumns.ADDRESS, value);
        return this;
    }

    public VenueContentValues putAddressNull() {
        mContentValues.putNull(VenueColumns.ADDRESS);
        return this;
    }

    /**
     * Venue.updateDescription builds its values with this setter alone, so its update changes only
     * this column.
     */
    public VenueContentValues putDescription(String value) {
        mContentValues.put(VenueColumns.DESCRIPTION, value);
        return this;
    }

    public VenueContentValues putDescriptionNull() {
        mContentValues.putNull(VenueColumns.DESCRIPTION);
        return this;
    }

    public VenueContentValues putInfoUrl(String value) {
        mContentValues.put(VenueColumns.INFO_URL, value);
        return this;
    }

    public VenueContentValues putInfoUrlNull() {
        mContentValues.putNull(VenueColumns.INFO_URL);
        return this;
    }

    public VenueContentValues putNetworkSsid(String value) {
        mContentValues.put(VenueColumns.NETWORK_SSID, value);
        return this;
    }

    public VenueContentValues putNetworkSsidNull() {
        mContentValues.putNull(VenueColumns.NETWORK_SSID);
        return this;
    }

    public VenueContentValues putNetworkPass(String value) {
        mContentValues.put(VenueColumns.NETWORK_PASS, value);
        return this;
    }

    public VenueContentValues putNetworkPassNull() {
        mContentValues.putNull(VenueColumns.NETWORK_PASS);
        return this;
    }

    public VenueContentValues putNordelixNetwork(String value) {
        mContentValues.put(VenueColumns.NORDELIX_NETWORK, value);
        return this;
    }

    public VenueContentValues putNordelixNetworkNull() {
        mContentValues.putNull(VenueColumns.NORDELIX_NETWORK);
        return this;
    }

    /**
     * The long is written as given; no unit or conversion is applied here.
     */
    public VenueContentValues putLastFullUpdate(long value) {
        mContentValues.put(VenueColumns.LAST_FULL_UPDATE, value);
        return this;
    }

    public VenueContentValues putLastFullUpdateNull() {
        mContentValues.putNull(VenueColumns.LAST_FULL_UPDATE);
        return this;
    }
    
    public VenueContentValues putMacAddress(String value) {
        mContentValues.put(VenueColumns.MAC_ADDRESS, value);
        return this;
    }

    /**
     * As with the other Null methods, the key is kept with a null value, so
     * values().containsKey(MAC_ADDRESS) is true afterwards.
     */
    public VenueContentValues putMacAddressNull() {
        mContentValues.putNull(VenueColumns.MAC_ADDRESS);
        return this;
    }
}
