// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a skeleton class as a table; version is the database version that added it.
 */
@Target(ElementType.TYPE)
public @interface Table {
    int version();
}
