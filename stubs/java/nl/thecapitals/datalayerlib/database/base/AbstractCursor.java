// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.database.base;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Typed reader over a cursor. Columns are looked up by name in the current row; a NULL value or a
 * missing column reads as null for text and as 0 for numbers.
 */
public abstract class AbstractCursor<T> extends CursorWrapper {

    public AbstractCursor(Cursor cursor) {
        super(cursor);
    }

    public String getStringOrNull(String columnName) {
        int index = getColumnIndex(columnName);
        return index < 0 || isNull(index) ? null : getString(index);
    }

    public long getLongOrNull(String columnName) {
        int index = getColumnIndex(columnName);
        return index < 0 || isNull(index) ? 0 : getLong(index);
    }

    public double getDoubleOrNull(String columnName) {
        int index = getColumnIndex(columnName);
        return index < 0 || isNull(index) ? 0 : getDouble(index);
    }

    public float getFloatOrNull(String columnName) {
        int index = getColumnIndex(columnName);
        return index < 0 || isNull(index) ? 0 : getFloat(index);
    }
}
