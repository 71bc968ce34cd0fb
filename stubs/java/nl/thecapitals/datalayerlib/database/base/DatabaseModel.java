// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.database.base;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A model stored in one table of the content provider.
 */
public interface DatabaseModel {

    void setSaveColumns(List<String> saveColumns);

    /**
     * Queues this model's insert or update in operations and returns its index there.
     */
    int addAllContentOperations(HashMap<DatabaseModel, Integer> items,
            ArrayList<ContentProviderOperation> operations, List<String> columns);

    AbstractContentValues getContentValues();

    Uri getContentUri();

    AbstractSelection<?> newSelectionInstance();

    AbstractSelection<?> getUniqueSelection();

    void setDbId(long id);
}
