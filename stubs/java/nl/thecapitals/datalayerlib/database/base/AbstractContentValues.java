// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.database.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Column values for one row of a table.
 */
public abstract class AbstractContentValues {

    protected final ContentValues mContentValues;

    protected AbstractContentValues(ContentValues contentValues) {
        mContentValues = contentValues;
    }

    public ContentValues values() {
        return mContentValues;
    }

    public abstract Uri uri();

    public Uri insert(ContentResolver contentResolver) {
        return contentResolver.insert(uri(), values());
    }

    /**
     * Clears the values so the instance can be reused.
     */
    public void release() {
        mContentValues.clear();
    }
}
