// Stand-in for the Facebook SDK (com.facebook.GraphRequest). The Graph API can't be had, so the
// requests are answered locally: "me" by the test profile in the class-path resource
// /facebook_profile.json, the places search by the places in /facebook_places.json.
package com.facebook;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public abstract class GraphRequest {

    static final String PROFILE = "/facebook_profile.json";
    private static final String PLACES = "/facebook_places.json";

    private final AccessToken mAccessToken;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken) {

            @Override
            JSONObject answer() throws JSONException {
                return selectFields((JSONObject) readJson(PROFILE));
            }

            @Override
            void deliver(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        };
    }

    /**
     * The places within radiusInMeters of the location whose names contain searchText (any name
     * when null), nearest first, at most resultsLimit of them. Graph answers them in "data".
     */
    public static GraphRequest newPlacesSearchRequest(AccessToken accessToken, final Location location,
            final int radiusInMeters, final int resultsLimit, final String searchText,
            final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken) {

            @Override
            JSONObject answer() throws JSONException {
                JSONArray places = (JSONArray) readJson(PLACES);
                List<JSONObject> found = new ArrayList<>();
                final Map<JSONObject, Float> distances = new HashMap<>();
                float[] distance = new float[1];
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    JSONObject at = place.getJSONObject("location");
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            at.getDouble("latitude"), at.getDouble("longitude"), distance);
                    if (distance[0] <= radiusInMeters && (searchText == null || place.getString("name")
                            .toLowerCase(Locale.ROOT).contains(searchText.toLowerCase(Locale.ROOT)))) {
                        found.add(place);
                        distances.put(place, distance[0]);
                    }
                }
                Collections.sort(found, new Comparator<JSONObject>() {

                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Float.compare(distances.get(a), distances.get(b));
                    }
                });
                JSONArray data = new JSONArray();
                for (int i = 0; i < found.size() && i < resultsLimit; i++) {
                    data.put(selectFields(found.get(i)));
                }
                return new JSONObject().put("data", data);
            }

            @Override
            void deliver(GraphResponse response) {
                JSONObject answer = response.getJSONObject();
                callback.onCompleted(answer == null ? null : answer.optJSONArray("data"), response);
            }
        };
    }

    /**
     * Graph reads "fields", a comma-separated list of the fields to answer.
     */
    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Answers on the calling thread and calls the callback there. Without an access token the
     * request fails: the callback gets null.
     */
    public GraphResponse executeAndWait() {
        GraphResponse response;
        try {
            response = new GraphResponse(mAccessToken == null ? null : answer());
        } catch (JSONException e) {
            throw new IllegalStateException("Malformed local Graph data", e);
        }
        deliver(response);
        return response;
    }

    /**
     * Answers later on the main looper, where the callback runs.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                executeAndWait();
            }
        });
    }

    abstract JSONObject answer() throws JSONException;

    abstract void deliver(GraphResponse response);

    /**
     * Only the fields asked for; the whole object when no fields are given.
     */
    JSONObject selectFields(JSONObject object) throws JSONException {
        String fields = mParameters.getString("fields");
        if (fields == null) {
            return object;
        }
        JSONObject selected = new JSONObject();
        for (String field : fields.split(",")) {
            if (object.has(field)) {
                selected.put(field, object.get(field));
            }
        }
        return selected;
    }

    static Object readJson(String resource) {
        InputStream in = GraphRequest.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Missing class-path resource " + resource);
        }
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        try {
            return new JSONTokener(scanner.next()).nextValue();
        } catch (JSONException e) {
            throw new IllegalStateException("Malformed " + resource, e);
        } finally {
            scanner.close();
        }
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {

        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
