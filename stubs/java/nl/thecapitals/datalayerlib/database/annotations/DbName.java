// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Names the database and its current version.
 */
@Target(ElementType.TYPE)
public @interface DbName {
    String name();

    int version();
}
