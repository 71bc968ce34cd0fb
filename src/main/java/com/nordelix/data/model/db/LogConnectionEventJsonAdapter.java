/*
 * Converts a LogConnectionEvent to and from a flat JSON object with seven snake_case keys, using
 * Gson's streaming reader and writer. write calls preSerialize before emitting any field, and read
 * calls postDeserialize only after the closing brace is consumed, so the model's hooks run around
 * each conversion. newInstance supplies an empty LogConnectionEvent, while read fills and returns
 * whatever instance it is handed rather than creating its own.
 */
package com.nordelix.data.model.db;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import nl.thecapitals.datalayerlib.json.BaseTypeAdapter;

public class LogConnectionEventJsonAdapter extends BaseTypeAdapter<LogConnectionEvent> {

    /**
     * A null event is written as JSON null, not as an empty object; otherwise every key is always
     * written, including null strings, in the order shown.
     */
    public void write(JsonWriter out, LogConnectionEvent value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        // Runs before any field is read so that values the hook sets end up in the output.
        value.preSerialize();
        out.beginObject();
        out.name("captive_url");
        out.value(value.captiveUrl);
        out.name("request_type");
        out.value(value.requestType);
        out.name("install_id");
        out.value(value.installId);
        out.name("subtype");
        out.value(value.subtype);
        out.name("user_id");
        out.value(value.userId);
        out.name("location_id");
        out.value(value.locationId);
        out.name("timestamp");
        out.value(value.timestamp);

        out.endObject();
    }

    @Override
    protected LogConnectionEvent newInstance() {
        return new LogConnectionEvent();
    }

    /**
     * A JSON null for a known key consumes the token and leaves that field at its previous value;
     * an unknown key is skipped with skipValue so extra fields do not stop parsing.
     */
    public LogConnectionEvent read(JsonReader in,final LogConnectionEvent instance) throws IOException {
        in.beginObject();
        while (in.peek() != JsonToken.END_OBJECT) {
            String name = in.nextName();

            if ("captive_url".equals(name)) {
                if(in.peek() != JsonToken.NULL)
                    instance.captiveUrl = in.nextString();
                else in.nextNull();

            } else if ("request_type".equals(name)) {
                if(in.peek() != JsonToken.NULL)
                    instance.requestType = in.nextString();
                else in.nextNull();

            } else if ("install_id".equals(name)) {
                if(in.peek() != JsonToken.NULL)
                    instance.installId = in.nextString();
                else in.nextNull();

            }else if ("subtype".equals(name)) {
                if(in.peek() != JsonToken.NULL)
                    instance.subtype = in.nextString();
                else in.nextNull();

            } else if ("user_id".equals(name)) {
                if(in.peek() != JsonToken.NULL)
                    instance.userId = in.nextString();
                else in.nextNull();

            } else if ("location_id".equals(name)) {
                // nextLong also accepts a numeric string such as "42", but throws
                // NumberFormatException for text that is not a long.
                if(in.peek() != JsonToken.NULL)
                    instance.locationId = in.nextLong();
                else in.nextNull();

            } else if ("timestamp".equals(name)) {
                if(in.peek() != JsonToken.NULL)
                    instance.timestamp = in.nextLong();
                else in.nextNull();

            }else in.skipValue();
        }
        in.endObject();
        // Runs only once the whole object has been read, so the hook sees every field that was
        // set.
        instance.postDeserialize();

        return instance;
    }
}
