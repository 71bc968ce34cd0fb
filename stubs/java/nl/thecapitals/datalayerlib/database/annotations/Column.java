// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a skeleton field as a table column.
 */
@Target(ElementType.FIELD)
public @interface Column {
}
