// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.database.base;

import android.database.Cursor;

import java.util.List;

/**
 * What a model loader delivers: the models (null when none were built) and the open cursor.
 */
public interface DatabaseModelLoaderResult {

    List<? extends DatabaseModel> getItems();

    Cursor getCursor();
}
