/*
 * Saves, loads and serializes venue rows through the provider at VenueColumns.CONTENT_URI. save
 * turns this object into a ContentProviderOperation through addAllContentOperations, which shares
 * a map from model to operation index so each model is queued once per batch. applyBatch then runs
 * the list, and new row ids are written back with setDbId. saveInBackground runs the same save on
 * the handler from SWDbProvider.getDbHandler. The static getAll and getByDbId read rows through
 * VenueCursor, and VenueContentValues builds the values for each write in this file.
 */
package com.nordelix.data.model.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.nordelix.data.db.SWDbProvider;
import com.nordelix.data.db.helpers.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.thecapitals.datalayerlib.base.AbstractSkeleton;
import nl.thecapitals.datalayerlib.database.base.DatabaseModel;
import nl.thecapitals.datalayerlib.json.annotations.JsonPathObject;

/**
 * This class can be used as a base object for data that comes from a feed and
 * needs to be saved to a local database
 */
@JsonPathObject
public class Venue extends VenueSkeleton implements DatabaseModel {

	private static final String TAG = Venue.class.getSimpleName();
	/**
	 * Columns to write on save; when null, getContentValues() uses setValues(Venue) instead of a
	 * column subset.
	 */
	private List<String> mSaveColumns;
	
	@Override
	public void setSaveColumns(List<String> saveColumns) {
		mSaveColumns = saveColumns;
	}

	public List<String> getSaveColumns() {
		return mSaveColumns;
	}
	
	public String toJson() {
		return GsonHelper.getInstance().toJson(this);
	}
	
	public static Venue fromJson(String json) {
		return GsonHelper.getInstance()
				.fromJson(json, Venue.class);
	}
	
	/**
	 * Queues this venue with no back-reference and no extra columns, so only mSaveColumns, or the
	 * default set when that is null, decides what is written.
	 */
	public int addAllContentOperations(HashMap<DatabaseModel,Integer> items, ArrayList<ContentProviderOperation> operations)
	{
		return addAllContentOperations(items, operations, null, 0, null);
	}

	@Override
	public int addAllContentOperations(HashMap<DatabaseModel, Integer> items,
			ArrayList<ContentProviderOperation> operations,
			List<String> columns) {
		return addAllContentOperations(items, operations, null, 0, columns);
	}
	
	/**
	 * Adds at most one operation for this object and returns its index in operations. If items
	 * already maps this object, nothing is added and the stored index is returned, so a model
	 * reached twice while one batch is built is written once. A non-null backRef names a column
	 * that takes its value from the result of the operation at index backRefValue.
	 */
	public int addAllContentOperations(HashMap<DatabaseModel,Integer> items, ArrayList<ContentProviderOperation> operations, String backRef, int backRefValue, List<String> columns)
	{
		Integer operationIndex = items.get(this);
		if	(operationIndex == null)
		{
			List<String> combinedColumns = columns;
			// Columns given by the caller and mSaveColumns are merged. When both exist, they are
			// merged into a copy, so the caller's list may be fixed-size (VenueColumns.getColumns)
			// and is left as it was.
			if	(mSaveColumns != null)
			{
				if (combinedColumns == null) {
					combinedColumns = mSaveColumns;
				} else {
					combinedColumns = new ArrayList<String>(combinedColumns);
					combinedColumns.addAll(mSaveColumns);
				}
			}

			ContentProviderOperation.Builder builder = null;
			// The index is the list size before adding; with 3 operations already queued it
			// becomes 3, which is both returned and stored in items.
			operationIndex = operations.size();
			VenueContentValues contentValues = getContentValues(combinedColumns);
			// An _id of 0 means no local row yet, so an insert is built; any other value updates
			// the row with that _id.
			if	(_id == 0)
			{
				builder = ContentProviderOperation.newInsert(VenueColumns.CONTENT_URI).withValues(contentValues.values() );
			}
			else
			{
					builder = ContentProviderOperation.newUpdate(VenueColumns.CONTENT_URI).
					withValues(contentValues.values()).
					withSelection(VenueColumns._ID + "=?",
							new String[] { String.valueOf(_id) } );
			}
				
			if (backRef != null) {
				builder.withValueBackReference(backRef, backRefValue);
			}
			
			operations.add(builder.build() );
			items.put(this, operationIndex);
		}
			
		return operationIndex;
	}

	public ContentProviderResult save(ContentResolver contentResolver) {
		return save(contentResolver, null);
	}
	
	/**
	 * Runs onBeforeSave, builds a new batch that starts with this object and applies it in one
	 * applyBatch call. On RemoteException or OperationApplicationException it returns null and no
	 * ids are set.
	 */
	public ContentProviderResult save(ContentResolver contentResolver, List<String> columns)
	{
		ContentProviderResult result = null;
		onBeforeSave(contentResolver);
		
		HashMap<DatabaseModel,Integer> items = new HashMap<DatabaseModel,Integer>();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		addAllContentOperations(items, operations, columns);
		try	{
			ContentProviderResult[] results = contentResolver.applyBatch("com.nordelix.data.db", operations);
			
			// An insert result carries the new row URI, so .../venue/42 gives setDbId(42); update
			// results have no uri and leave the id unchanged.
			for (DatabaseModel item : items.keySet() )
			{
				int index = items.get(item);
				if	(results[index] != null && results[index].uri != null)
				{
					item.setDbId(ContentUris.parseId(results[index].uri) );
				}
			}
			// Index 0 is this object's own operation, because the list was empty when it was
			// queued.
			result = results[0];
		}
		catch (RemoteException | OperationApplicationException ex)
		{
		}
		
		return result;
	}
	
	public void saveInBackground(final ContentResolver contentResolver, @Nullable final AbstractSkeleton.SaveCallback callback)
	{
		saveInBackground(contentResolver, null, callback);
	}
	
	/**
	 * Runs save on the database handler thread. When a callback is given, a Handler bound to the
	 * calling thread's Looper is created, so that thread needs a Looper; saved(result) is posted
	 * back to it, and result is null if the save failed.
	 */
	public void saveInBackground(final ContentResolver contentResolver, final List<String> columns, @Nullable final AbstractSkeleton.SaveCallback callback)
	{
		final Handler handler = callback == null ? null :  new Handler(Looper.myLooper() );
		SWDbProvider.getDbHandler().post(new Runnable()
		{
			public void run()
			{
				final ContentProviderResult result = save(contentResolver, columns);
				if	(handler != null && callback != null)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							callback.saved(result);
						}
					});
				}
			}
		});
	}

	/**
	 * The returned object comes from VenueContentValues.aquire, which may hand out a pooled
	 * instance.
	 */
	@Override
	public final VenueContentValues getContentValues()
	{
		if (mSaveColumns == null) {
			return VenueContentValues.aquire(this);
		} else {
			return VenueContentValues.aquire(this, mSaveColumns);
		}
	}
	
	public final VenueContentValues getContentValues(List<String> saveColumns)
	{
		return VenueContentValues.aquire(this, saveColumns);
	}
	
	@Override
	public final Uri getContentUri()
	{
		return VenueColumns.CONTENT_URI;
	}
	
	@Override
	public final VenueSelection newSelectionInstance()
	{
		return new VenueSelection();
	}
	
	@Override
	public final VenueSelection getUniqueSelection()
	{
		return getUniqueSelection(getContentValues().values());
	}
	
	/**
	 * Matches on the id column read from values, not on the local _id, so a row can be found
	 * before this object has a database id.
	 */
	public final VenueSelection getUniqueSelection(ContentValues values)
	{
		VenueSelection selection = new VenueSelection().id(values.getAsLong(VenueColumns.ID));
		
		return selection;
	}
	
	public static List<Venue> getAll(ContentResolver contentResolver)
	{
		return getAll(contentResolver, 1);
	}
	
	public static List<Venue> getAll(ContentResolver contentResolver, int childLevel)
	{
		return getAll(contentResolver, childLevel, null);
	}
	
	public static List<Venue> getAll(ContentResolver contentResolver, String sortOrder)
	{
		return getAll(contentResolver, 1, sortOrder);
	}
	
	/**
	 * Any exception is printed and null is returned instead of a list; the cursor is closed on
	 * both paths.
	 */
	public static List<Venue> getAll(ContentResolver contentResolver, int childLevel, String sortOrder)
	{
		List<Venue> result = null;
		VenueCursor cursor = null;
		try	{
			VenueSelection selection = new VenueSelection();
			cursor = new VenueCursor(contentResolver.query(VenueColumns.CONTENT_URI, VenueColumns.FULL_PROJECTION, selection.sel(), selection.args(), sortOrder));
			result = cursor.getAll(contentResolver, false, childLevel);
		 }
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally {
			if	(cursor != null)
			cursor.close();
		}
		return result;
	}
	
	public static Venue getByDbId(ContentResolver contentResolver, long id)
	{
		return getByDbId(contentResolver, id, 1);
	}
	
	/**
	 * If cursor.get throws CursorIndexOutOfBoundsException, as for a position past the rows, null
	 * is returned; finally closes the cursor either way.
	 */
	public static Venue getByDbId(ContentResolver contentResolver, long id, int nestLevel)
	{
		VenueSelection selection = new VenueSelection();
		selection._id(id);
		
		VenueCursor cursor = selection.query(contentResolver, VenueColumns.FULL_PROJECTION);
		try
		{
			return cursor.get(contentResolver, 0, nestLevel);
		}
		catch (CursorIndexOutOfBoundsException ex)
		{
			return null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Writes only the description column to rows whose id column matches this object's and returns
	 * the number of rows changed.
	 */
	public int updateDescription(ContentResolver contentResolver)
	{
		final VenueContentValues values = new VenueContentValues();
		values.putDescription(this.description);
		return contentResolver.update(VenueColumns.CONTENT_URI, values.values(), getUniqueSelection().sel(), getUniqueSelection().args() );
	}
}
