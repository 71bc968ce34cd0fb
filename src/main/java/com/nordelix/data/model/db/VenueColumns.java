/*
 * Holds the names of the venue table and its columns, plus helpers that build projections and
 * column lists from them. FULL_PROJECTION holds table-qualified names for queries, and ALL_COLUMNS
 * holds the bare names that hasColumns checks against. getColumns and getColumnsExcluding produce
 * the lists that Venue and VenueContentValues use to choose which values to write.
 */
package com.nordelix.data.model.db;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class contains all columns of the table <code>venue</code>.
 */
public class VenueColumns implements BaseColumns {
	public static final String TABLE_NAME = "venue";
	/**
	 * The authority matches the one Venue.save passes to applyBatch, so batches and queries on
	 * this URI reach the same provider.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.nordelix.data.db/" + TABLE_NAME);

	public static final String DEFAULT_ORDER = "";

	public static final String ID = "id";

	public static final String NORDELIX_ID = "nordelix_id";

	public static final String FACEBOOK_PAGE_ID = "facebook_page_id";

	public static final String FACEBOOK_PAGE_URL = "facebook_page_url";

	public static final String LATITUDE = "latitude";

	public static final String LONGITUDE = "longitude";

	public static final String LOCATION_TYPE = "location_type";

	public static final String COVER_IMAGE_URL = "cover_image_url";

	public static final String NAME = "name";

	public static final String ADDRESS = "address";

	public static final String DESCRIPTION = "description";

	public static final String INFO_URL = "info_url";

	public static final String NETWORK_SSID = "network_ssid";

	public static final String NETWORK_PASS = "network_pass";

	public static final String NORDELIX_NETWORK = "nordelix_network";

	public static final String LAST_FULL_UPDATE = "last_full_update";
	
	public static final String MAC_ADDRESS = "mac_address";
	
	public static final String _ID = "_id";

	/**
	 * Table-qualified columns used as the projection in queries.
	 */
	public static final String[] FULL_PROJECTION = new String[] {
		TABLE_NAME + "._id", 
		TABLE_NAME + "." + ID, 
		TABLE_NAME + "." + NORDELIX_ID,
		TABLE_NAME + "." + FACEBOOK_PAGE_ID, 
		TABLE_NAME + "." + FACEBOOK_PAGE_URL, 
		TABLE_NAME + "." + LATITUDE,
		TABLE_NAME + "." + LONGITUDE, 
		TABLE_NAME + "." + LOCATION_TYPE,
		TABLE_NAME + "." + COVER_IMAGE_URL,
		TABLE_NAME + "." + NAME, 
		TABLE_NAME + "." + ADDRESS,
		TABLE_NAME + "." + DESCRIPTION,
		TABLE_NAME + "." + INFO_URL,
		TABLE_NAME + "." + NETWORK_SSID,
		TABLE_NAME + "." + NETWORK_PASS,
		TABLE_NAME + "." + NORDELIX_NETWORK,
		TABLE_NAME + "." + LAST_FULL_UPDATE,
		TABLE_NAME + "." + MAC_ADDRESS
		};
	
	/**
	 * Bare column names, filled once in the static block below and used only for membership tests
	 * in hasColumns.
	 */
	private static final Set<String> ALL_COLUMNS = new HashSet<String>();
	
	static
	{
		ALL_COLUMNS.add(_ID);
		ALL_COLUMNS.add(ID);
		ALL_COLUMNS.add(NORDELIX_ID);
		ALL_COLUMNS.add(FACEBOOK_PAGE_ID);
		ALL_COLUMNS.add(FACEBOOK_PAGE_URL);
		ALL_COLUMNS.add(LATITUDE);
		ALL_COLUMNS.add(LONGITUDE);
		ALL_COLUMNS.add(LOCATION_TYPE);
		ALL_COLUMNS.add(COVER_IMAGE_URL);
		ALL_COLUMNS.add(NAME);
		ALL_COLUMNS.add(ADDRESS);
		ALL_COLUMNS.add(DESCRIPTION);
		ALL_COLUMNS.add(INFO_URL);
		ALL_COLUMNS.add(NETWORK_SSID);
		ALL_COLUMNS.add(NETWORK_PASS);
		ALL_COLUMNS.add(NORDELIX_NETWORK);
		ALL_COLUMNS.add(LAST_FULL_UPDATE);
		ALL_COLUMNS.add(MAC_ADDRESS);
	}
	
	public static ArrayList<String> aliasColumnList(String prefix)
	{	
		return aliasColumnList("", prefix);
	}
	
	/**
	 * Rewrites each projection entry as an alias. "venue.name" splits into two parts, so with
	 * tablePrefix "" and prefix "v_" it becomes "venue.name AS v_name". An entry that does not
	 * split into exactly two parts keeps the whole entry after the prefix.
	 */
	public static ArrayList<String> aliasColumnList(String tablePrefix, String prefix)
	{
		ArrayList<String> result = new ArrayList<String>();
		for	(String col: FULL_PROJECTION)
		{
			String[] colParts = col.split("[.]");
			String fullColName = colParts.length == 2 ? tablePrefix + col + " AS " + prefix + colParts[1] : col + " AS " + prefix + col;
			
			result.add(fullColName);
		}
		
		return result;
	}
	
	/**
	 * Null or no arguments exclude nothing. Otherwise each name below is kept unless it was
	 * passed, in this fixed order; getColumnsExcluding(_ID, MAC_ADDRESS) starts with ID and ends
	 * with LAST_FULL_UPDATE. The result is a new, modifiable list.
	 */
	public static List<String> getColumnsExcluding(String... columns)
	{
		List<String> result = new ArrayList<String>();
		
		boolean all = columns == null || columns.length == 0;
		List<String> excluded = columns == null ? new ArrayList<String>() : Arrays.asList(columns);
		
		if	(all || !excluded.contains(_ID)) { result.add(_ID); }
		if	(all || !excluded.contains(ID)) { result.add(ID); }
		if	(all || !excluded.contains(NORDELIX_ID)) { result.add(NORDELIX_ID); }
		if	(all || !excluded.contains(FACEBOOK_PAGE_ID)) { result.add(FACEBOOK_PAGE_ID); }
		if	(all || !excluded.contains(FACEBOOK_PAGE_URL)) { result.add(FACEBOOK_PAGE_URL); }
		if	(all || !excluded.contains(LATITUDE)) { result.add(LATITUDE); }
		if	(all || !excluded.contains(LONGITUDE)) { result.add(LONGITUDE); }
		if	(all || !excluded.contains(LOCATION_TYPE)) { result.add(LOCATION_TYPE); }
		if	(all || !excluded.contains(COVER_IMAGE_URL)) { result.add(COVER_IMAGE_URL); }
		if	(all || !excluded.contains(NAME)) { result.add(NAME); }
		if	(all || !excluded.contains(ADDRESS)) { result.add(ADDRESS); }
		if	(all || !excluded.contains(INFO_URL)) { result.add(INFO_URL); }
		if	(all || !excluded.contains(NETWORK_SSID)) { result.add(NETWORK_SSID); }
		if	(all || !excluded.contains(NETWORK_PASS)) { result.add(NETWORK_PASS); }
		if	(all || !excluded.contains(NORDELIX_NETWORK)) { result.add(NORDELIX_NETWORK); }
		if	(all || !excluded.contains(LAST_FULL_UPDATE)) { result.add(LAST_FULL_UPDATE); }
		if	(all || !excluded.contains(MAC_ADDRESS)) { result.add(MAC_ADDRESS); }
		
		return result;
	}
	
	/**
	 * A null projection counts as a match, since a null projection asks a query for every column.
	 * Otherwise the method is true once any entry, with its first prefix match removed, is a bare
	 * column name: with prefix "v_", "v_name" becomes "name" and matches. replaceFirst treats
	 * prefix as a regular expression.
	 */
	public static boolean hasColumns(String[] projection, String prefix)
	{
		boolean result = true;
		if	(projection != null)
		{
			result = false;
			for	(String column : projection)
			{
				column = column.replaceFirst(prefix, "");
				if	(ALL_COLUMNS.contains(column) )
				{
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Arrays.asList returns a fixed-size list backed by the argument array: set works, but add and
	 * remove throw UnsupportedOperationException.
	 */
	public static List<String> getColumns(String... columns)
	{
		return Arrays.asList(columns);
	}
}
