/*
 * Builds and caches one shared Gson that uses custom type adapters for LogConnectionEvent,
 * LogScanResult and Venue. getInstance creates it on first use by calling init with
 * lower-case-with-underscores naming. init fills the adapter map, then builds the Gson from
 * createGsonBuilder, which registers every adapter in the map. The adapter map and the Gson
 * instance are static state shared by all callers.
 */
package com.nordelix.data.db.helpers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordelix.data.model.db.LogConnectionEvent;
import com.nordelix.data.model.db.LogConnectionEventJsonAdapter;
import com.nordelix.data.model.db.LogScanResult;
import com.nordelix.data.model.db.LogScanResultJsonAdapter;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueJsonAdapter;

import java.util.HashMap;

import nl.thecapitals.datalayerlib.json.BaseTypeAdapter;

public class GsonHelper {

    private static Gson sDefaultGson;
    private static final String TAG = "GsonHelper";
    private static HashMap<Class<?>, BaseTypeAdapter<?>> sAdapters;

    public static synchronized void init(FieldNamingPolicy defaultPolicy) {

        try {
            initAdapters(defaultPolicy);
            sDefaultGson = createGsonBuilder()
                    .setFieldNamingPolicy(defaultPolicy)
                    .create();
        } catch (Exception e) {
            // Any failure, including one thrown by an adapter constructor, is rethrown unchecked,
            // so callers need no handling.
            throw new RuntimeException("Failed to initialize Gson", e);
        }
    }

    private static synchronized void initAdapters(FieldNamingPolicy defaultPolicy) throws Exception {
        sAdapters = new HashMap<>();
        sAdapters.put(LogConnectionEvent.class, new LogConnectionEventJsonAdapter());
        sAdapters.put(LogScanResult.class, new LogScanResultJsonAdapter());
        sAdapters.put(Venue.class, new VenueJsonAdapter());
    }


    public static synchronized GsonBuilder createGsonBuilder() {

        try {

            // Lets createGsonBuilder run before init; the map is then built here and reused by
            // later calls.
            if (sAdapters == null) {
                initAdapters(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            }

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Every class in the map gets its adapter, so supporting a new model type only needs
            // another put in initAdapters.
            for (Class<?> adapterClass : sAdapters.keySet()) {
                gsonBuilder.registerTypeAdapter(adapterClass, sAdapters.get(adapterClass));
            }

            return gsonBuilder;

        } catch (Exception e) {
            throw new RuntimeException("Failed to create GsonBuilder", e);
        }
    }

    public static Gson getInstance() {
        // The second null check inside the lock keeps two first callers from both running init.
        if (sDefaultGson==null) {
            synchronized (GsonHelper.class) {
                if (sDefaultGson==null) {
                    init(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                }
            }

        }
        return sDefaultGson;

    }
}
