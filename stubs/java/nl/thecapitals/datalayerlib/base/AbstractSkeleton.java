// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.base;

import android.content.ContentProviderResult;
import android.content.ContentResolver;

/**
 * Base of every model skeleton. equals and hashCode stay those of Object: models are used as map
 * keys while unsaved, when they all share _id 0.
 */
public abstract class AbstractSkeleton {

    /**
     * Row id in the database; 0 means the model is not stored yet.
     */
    public long _id;

    public void setDbId(long id) {
        _id = id;
    }

    /**
     * Called before the save operations are built.
     */
    protected void onBeforeSave(ContentResolver contentResolver) {
    }

    /**
     * Called by the JSON adapters before writing.
     */
    public void preSerialize() {
    }

    /**
     * Called by the JSON adapters after reading.
     */
    public void postDeserialize() {
    }

    public interface SaveCallback {
        void saved(ContentProviderResult result);
    }
}
