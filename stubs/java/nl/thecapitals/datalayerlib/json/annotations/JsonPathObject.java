// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a model that has a generated JSON adapter.
 */
@Target(ElementType.TYPE)
public @interface JsonPathObject {
}
