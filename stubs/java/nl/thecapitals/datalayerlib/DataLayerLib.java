// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib;

public class DataLayerLib {

    /**
     * Gates the data layer's debug logging; nothing turns it on.
     */
    public static boolean isDebug() {
        return false;
    }
}
