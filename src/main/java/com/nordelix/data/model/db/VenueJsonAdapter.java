/*
 * Converts Venue objects to and from a flat JSON object using Gson's streaming reader and writer.
 * write() calls the venue's preSerialize hook and then emits seventeen fields under snake_case
 * keys. read() fills a caller-supplied instance from the same keys and then calls postDeserialize.
 * The local _id is neither written nor read, so a round trip keeps whatever _id the target
 * instance already had. Keys are matched by exact name, unknown keys are skipped, and JSON nulls
 * leave a field untouched.
 */
package com.nordelix.data.model.db;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import nl.thecapitals.datalayerlib.json.BaseTypeAdapter;

public class VenueJsonAdapter extends BaseTypeAdapter<Venue> {
    @Override
    public void write(JsonWriter writer, Venue value) throws IOException {
        // A null venue becomes the JSON null literal rather than an empty object, and preSerialize
        // is not called for it.
        if (value == null) {
            writer.nullValue();
        } else {
            // Runs before any field is read, so any change it makes to the venue shows up in the
            // output.
            value.preSerialize();

            // Keys go out in this fixed order. A null String field is passed to
            // JsonWriter.value(String), which writes it through nullValue(), so whether its key
            // appears depends on the writer's serializeNulls setting.
            writer.beginObject();
            writer.name("address");
                writer.value(value.address);

            writer.name("facebook_page_url");
                writer.value(value.facebookPageUrl);

            writer.name("cover_image_url");
                writer.value(value.coverImageUrl);

            // JsonWriter rejects NaN and infinite numbers unless it is lenient, so such a
            // coordinate makes write throw part-way through the object.
            writer.name("latitude");
                writer.value(value.latitude);

            writer.name("last_full_update");
                writer.value(value.lastFullUpdate);

            writer.name("nordelix_id");
                writer.value(value.nordelixId);

            writer.name("description");
                writer.value(value.description);

            writer.name("facebook_page_id");
                writer.value(value.facebookPageId);

            writer.name("location_type");
                writer.value(value.locationType);

            writer.name("network_pass");
                writer.value(value.networkPass);

            writer.name("mac_address");
                writer.value(value.macAddress);

            writer.name("name");
                writer.value(value.name);

            writer.name("nordelix_network");
                writer.value(value.nordelixNetwork);

            writer.name("network_ssid");
                writer.value(value.networkSsid);

            writer.name("id");
                writer.value(value.id);

            writer.name("info_url");
                writer.value(value.infoUrl);

            writer.name("longitude");
                writer.value(value.longitude);

            writer.endObject();
        }
    }

    @Override
    protected Venue newInstance() {
        return new Venue();
    }

    /**
     * Expects the reader to sit at the start of an object; beginObject throws
     * IllegalStateException otherwise, including for a top-level null. Fields absent from the JSON
     * keep their current values in instance, and a key seen twice takes its last value.
     */
    @Override
    public Venue read(JsonReader reader, Venue instance) throws IOException {
        String _name;

        reader.beginObject();
        // Each pass consumes one name and exactly one value, through a matching branch or
        // skipValue, so the reader stays in step with the object.
        while (reader.peek() != JsonToken.END_OBJECT) {
            _name = reader.nextName();

            if ("address".equals(_name)) {
                // The NULL check is needed because nextString throws IllegalStateException on a
                // null token. Consuming the token with nextNull leaves address as it was.
                if (reader.peek() != JsonToken.NULL) {
                    // nextString also accepts a number token and returns its text, so "address":
                    // 12 is stored as "12".
                    instance.address = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("facebook_page_url".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.facebookPageUrl = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("cover_image_url".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.coverImageUrl = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("latitude".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextDouble also parses a quoted number such as "52.1". Non-numeric text
                    // throws NumberFormatException, and a strict reader throws on NaN or infinite
                    // values.
                    instance.latitude = reader.nextDouble();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("last_full_update".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextLong takes only integral values: 1700 and "1700" both work, while 1.5
                    // throws NumberFormatException.
                    instance.lastFullUpdate = reader.nextLong();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("nordelix_id".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.nordelixId = reader.nextLong();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("description".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.description = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("facebook_page_id".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.facebookPageId = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("location_type".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.locationType = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("network_pass".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.networkPass = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("mac_address".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.macAddress = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("name".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.name = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("nordelix_network".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.nordelixNetwork = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("network_ssid".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.networkSsid = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("id".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.id = reader.nextLong();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("info_url".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.infoUrl = reader.nextString();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            if ("longitude".equals(_name)) {
                if (reader.peek() != JsonToken.NULL) {
                    instance.longitude = reader.nextDouble();
                } else {
                    reader.nextNull();
                }

                continue;
            }

            // Any other key, _id included, is skipped together with its whole value, so a nested
            // object or array does not break the loop.
            reader.skipValue();
        }
        reader.endObject();

        // Runs only after the closing brace has been consumed, so the hook sees every field read
        // from this object.
        instance.postDeserialize();
        return instance;
    }
}
