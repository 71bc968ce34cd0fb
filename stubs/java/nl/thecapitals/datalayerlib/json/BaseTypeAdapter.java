// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * Gson adapter that reads into a new instance from newInstance.
 */
public abstract class BaseTypeAdapter<T> extends TypeAdapter<T> {

    protected abstract T newInstance();

    public abstract T read(JsonReader in, T instance) throws IOException;

    @Override
    public T read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return read(in, newInstance());
    }
}
