/*
 * Converts LogScanResult to and from a flat JSON object keyed by the snake_case column names.
 * write calls preSerialize and then emits the nine data fields; _id is not among them. read fills
 * an instance it is given, takes keys in any order, skips keys it does not know, and calls
 * postDeserialize only after the closing brace has been consumed. signal_strength is the only
 * field that goes through Gson's registered adapter for primitive float instead of a direct reader
 * or writer call.
 */
package com.nordelix.data.model.db;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.nordelix.data.db.helpers.GsonHelper;

import java.io.IOException;

import nl.thecapitals.datalayerlib.json.BaseTypeAdapter;

public class LogScanResultJsonAdapter extends BaseTypeAdapter<LogScanResult>{

    @Override
    public void write(JsonWriter writer, LogScanResult value) throws IOException {
        if(value == null){
            // A null item is written as a JSON null rather than as an empty object.
            writer.nullValue ();
        } else {
            // preSerialize runs before any field is written, so any change it makes to the fields
            // shows up in the output.
            value.preSerialize ();
            writer.beginObject ();
            writer.name ("encryption_type");
            writer.value (value.encryptionType);

            writer.name ("install_id");
            writer.value (value.installId);

            writer.name ("user_id");
            writer.value (value.userId);

            writer.name ("mac_address");
            writer.value (value.macAddress);

            writer.name ("latitude");
            // JsonWriter.value(double) throws IllegalArgumentException for NaN or infinite values
            // unless the writer is lenient.
            writer.value (value.latitude);

            writer.name ("signal_strength");
            // This value is written by Gson's registered adapter for primitive float, so that
            // adapter's float handling decides the output.
            GsonHelper.getInstance().getAdapter(Float.TYPE).write (writer, value.signalStrength);

            writer.name ("ssid");
            writer.value (value.ssid);

            writer.name ("timestamp");
            writer.value (value.timestamp);

            writer.name ("longitude");
            writer.value (value.longitude);

            writer.endObject ();
        }
    }

    @Override
    protected LogScanResult newInstance() {
        return new LogScanResult ();
    }

    @Override
    public LogScanResult read(JsonReader reader, LogScanResult instance) throws IOException {
        String _name;

        reader.beginObject();
        // Each branch must consume exactly one value, or the next nextName call would fail on the
        // leftover token.
        while(reader.peek() != JsonToken.END_OBJECT){
            _name = reader.nextName();

            if("encryption_type".equals (_name)){
                if(reader.peek () != JsonToken.NULL) {
                    instance.encryptionType = reader.nextString ();
                }
                else {
                    reader.nextNull ();
                }
                continue;
            }

            if("install_id".equals (_name)){
                if(reader.peek () != JsonToken.NULL) {
                    instance.installId = reader.nextString ();
                }
                else {
                    reader.nextNull ();
                }
                continue;
            }

            if("user_id".equals (_name)){
                if(reader.peek () != JsonToken.NULL) {
                    instance.userId = reader.nextString ();
                }
                else {
                    reader.nextNull ();
                }
                continue;
            }

            if("mac_address".equals (_name)){
                if(reader.peek () != JsonToken.NULL) {
                    instance.macAddress = reader.nextString ();
                }
                else {
                    reader.nextNull ();
                }
                continue;
            }

            if("latitude".equals (_name)){
                if(reader.peek () != JsonToken.NULL) {
                    instance.latitude = reader.nextDouble ();
                }
                else {
                    reader.nextNull ();
                }
                continue;
            }

            if("signal_strength".equals (_name)){
                // The value is read through the same float adapter that write uses, then unboxed
                // into the primitive field.
                instance.signalStrength = GsonHelper.getInstance().getAdapter(Float.TYPE).read (reader).floatValue ();
                continue;
            }

            if("ssid".equals (_name)){
                if(reader.peek () != JsonToken.NULL) {
                    instance.ssid = reader.nextString ();
                }
                else {
                    reader.nextNull ();
                }
                continue;
            }

            if("timestamp".equals (_name)){
                if(reader.peek () != JsonToken.NULL) {
                    // JsonReader.nextLong also accepts a quoted numeric string, such as "1500",
                    // and parses it.
                    instance.timestamp = reader.nextLong ();
                }
                else {
                    reader.nextNull ();
                }
                continue;
            }

            if("longitude".equals (_name)){
                if(reader.peek () != JsonToken.NULL) {
                    instance.longitude = reader.nextDouble ();
                }
                else {
                    reader.nextNull ();
                }
                continue;
            }

            // Unknown keys are skipped together with their whole value, nested objects and arrays
            // included; this also covers an "_id" key.
            reader.skipValue();
        }
        reader.endObject();

        // postDeserialize runs after endObject, so it sees every field that was read.
        instance.postDeserialize ();
        return instance;
    }
}
