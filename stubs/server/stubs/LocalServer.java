/*
 * Each request runs through handle, which holds this server's lock, so the venue, user, flag and
 * log lists and the session fields are only ever changed by one request at a time. handle
 * dispatches on the path prefix to the data, access, hotspots, router or activation handlers.
 * Stored venues are only sent through out, which drops partner_id and device_here and ciphers the
 * SSID and the partner flag. A login takes three calls in order: prepare-login records the MAC,
 * hotspots login checks the network id and challenge and returns the router URL, and the router
 * login sets the session online. Logout and setDeviceLocation end the session and draw a new
 * challenge.
 */
package stubs;

// Stands in for the app's three backends, the vendor's data API, the partner access API and the
// hotspots API, and for the partner router's login and logout URLs: one HTTP server on 127.0.0.1
// that keeps its state in memory, seeded from the venues in /venues.json (stubs/data).

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordelix.data.model.db.Venue;
import com.nordelix.utils.MyCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LocalServer {

    // The path parts of C.Api.API_URL, ACCESS_BASE and HOTSPOTS_BASE; the last two share one path,
    // so each gets a prefix here.
    private static final String API = "/api/v1/";
    private static final String ACCESS = "/access/api/app/";
    private static final String HOTSPOTS = "/hotspots/api/app/";
    private static final String ROUTER = "/router/";
    private static final String ACTIVATE = "/activate";

    /**
     * getlocations with a point answers the venues within this distance of it, nearest first.
     */
    private static final double NEAR_METRES = 50000;

    private final HttpServer mServer;
    private final String mBase;

    private final List<JsonObject> mVenues = new ArrayList<>();
    private final List<JsonObject> mUsers = new ArrayList<>();
    private final Set<Long> mFlagged = new HashSet<>();
    private final List<JsonObject> mStats = new ArrayList<>();
    private final List<JsonObject> mNearby = new ArrayList<>();
    private long mNextVenueId = 1;
    private long mNextUserId = 1;

    // The partner network the device is on (a nordelix id, 0 for none) and its router session.
    private long mDeviceNordelixId;
    private boolean mOnline;
    private String mChallenge = UUID.randomUUID().toString();
    private String mClientMac;

    public LocalServer() throws IOException {
        for (JsonElement e : read("/venues.json").getAsJsonArray()) {
            JsonObject venue = e.getAsJsonObject();
            mVenues.add(venue);
            mNextVenueId = Math.max(mNextVenueId, venue.get("id").getAsLong() + 1);
            if (venue.has("device_here") && venue.get("device_here").getAsBoolean()) {
                mDeviceNordelixId = venue.get("nordelix_id").getAsLong();
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LocalServer.this.handle(exchange);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return mBase;
    }

    public String getApiUrl() {
        return mBase + API;
    }

    public String getAccessUrl() {
        return mBase + ACCESS;
    }

    public String getHotspotsUrl() {
        return mBase + HOTSPOTS;
    }

    /**
     * Points the app's base URLs (read by BaseRequest) at this server.
     */
    public void applySettings() {
        System.setProperty("nordelix.api_url", getApiUrl());
        System.setProperty("nordelix.access_url", getAccessUrl());
        System.setProperty("nordelix.hotspots_url", getHotspotsUrl());
        System.setProperty("nordelix.graph_url", getBaseUrl() + "/graph/");
    }

    /**
     * The link the activation mail would carry; opening it activates the email user.
     */
    public String activationUrl(String email) {
        return mBase + ACTIVATE + "?email=" + URLEncoder.encode(email, UTF_8);
    }

    /**
     * Puts the device on the partner network of this nordelix id (0: none), with a new offline
     * session.
     */
    public synchronized void setDeviceLocation(long nordelixId) {
        mDeviceNordelixId = nordelixId;
        endSession();
    }

    public synchronized boolean isSessionOnline() {
        return mOnline;
    }

    public synchronized boolean isFlagged(long venueId) {
        return mFlagged.contains(venueId);
    }

    public synchronized List<JsonObject> getStats() {
        return new ArrayList<>(mStats);
    }

    public synchronized List<JsonObject> getNearby() {
        return new ArrayList<>(mNearby);
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            if (path.startsWith(API)) {
                data(exchange, path.substring(API.length()).split("/"), query, body);
            } else if (path.equals(ACCESS + "data")) {
                JsonObject accessData = accessData(exchange);
                send(exchange, accessData == null ? 404 : 200, accessData);
            } else if (path.equals(HOTSPOTS + "prepare-login")) {
                prepareLogin(exchange, query);
            } else if (path.equals(HOTSPOTS + "login")) {
                login(exchange, form(body));
            } else if (path.startsWith(ROUTER)) {
                router(exchange, path.substring(ROUTER.length()), query);
            } else if (path.equals(ACTIVATE)) {
                JsonObject user = user("email", query.get("email"));
                if (user != null) {
                    user.addProperty("activated", true);
                }
                send(exchange, user == null ? 404 : 200, null);
            } else {
                send(exchange, 404, null);
            }
        } finally {
            exchange.close();
        }
    }

    private void data(HttpExchange exchange, String[] path, Map<String, String> query, String body) throws IOException {
        switch (path[0]) {
            case "getlocations":
                send(exchange, 200, near(query));
                break;
            case "location":
                if (path.length == 3 && path[1].equals("id")) {
                    sendVenue(exchange, venue("id", path[2]));
                } else if (path.length == 3 && path[1].equals("nordelix_id")) {
                    sendVenue(exchange, venue("nordelix_id", path[2]));
                } else {
                    sendVenue(exchange, path.length == 2 ? venue("facebook_page_id", path[1]) : null);
                }
                break;
            case "getuser":
                sendUser(exchange, user("email", query.get("email")));
                break;
            case "putuser":
                sendUser(exchange, putUser(form(body)));
                break;
            case "putlocation":
                sendVenue(exchange, putLocation(form(body)));
                break;
            case "flaglocation":
                JsonObject flagged = venue("id", path[1]);
                if (flagged != null) {
                    mFlagged.add(flagged.get("id").getAsLong());
                }
                sendVenue(exchange, flagged);
                break;
            case "sendstats":
            case "sendnearby":
                List<JsonObject> log = path[0].equals("sendstats") ? mStats : mNearby;
                for (JsonElement e : new Gson().fromJson(body, JsonArray.class)) {
                    log.add(e.getAsJsonObject());
                }
                send(exchange, 200, null);
                break;
            default:
                send(exchange, 404, null);
        }
    }

    /**
     * All venues, or with a point those near it, nearest first (a venue with no known position
     * is near none).
     */
    private JsonArray near(Map<String, String> query) {
        List<JsonObject> venues = new ArrayList<>(mVenues);
        if (query.containsKey("latitude") && query.containsKey("longitude")) {
            final double latitude = Double.parseDouble(query.get("latitude"));
            final double longitude = Double.parseDouble(query.get("longitude"));
            for (Iterator<JsonObject> it = venues.iterator(); it.hasNext(); ) {
                JsonObject venue = it.next();
                if (!venue.has("latitude") || distance(latitude, longitude, venue) > NEAR_METRES) {
                    it.remove();
                }
            }
            Collections.sort(venues, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(distance(latitude, longitude, a), distance(latitude, longitude, b));
                }
            });
        }
        JsonArray reply = new JsonArray();
        for (JsonObject venue : venues) {
            reply.add(out(venue));
        }
        return reply;
    }

    /**
     * Great-circle distance in metres from the point to the venue.
     */
    private static double distance(double latitude, double longitude, JsonObject venue) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(venue.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(venue.get("longitude").getAsDouble() - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private JsonObject venue(String key, String value) {
        for (JsonObject venue : mVenues) {
            if (value != null && venue.has(key) && value.equals(venue.get(key).getAsString())) {
                return venue;
            }
        }
        return null;
    }

    /**
     * A stored venue as the app stores it: the SSID and the partner flag in the app's cipher form,
     * without the server's own fields.
     */
    private static JsonObject out(JsonObject venue) {
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, JsonElement> e : venue.entrySet()) {
            if (!e.getKey().equals("partner_id") && !e.getKey().equals("device_here")) {
                reply.add(e.getKey(), e.getValue());
            }
        }
        if (venue.has("network_ssid")) {
            try {
                reply.addProperty("network_ssid", MyCipher.encryptUTF8(venue.get("network_ssid").getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (venue.has("nordelix_id")) {
            reply.addProperty("nordelix_network", Venue.encryptIsNordelix(venue.get("nordelix_id").getAsLong(), true));
        }
        return reply;
    }

    private static void sendVenue(HttpExchange exchange, JsonObject venue) throws IOException {
        send(exchange, venue == null ? 404 : 200, venue == null ? null : out(venue));
    }

    /**
     * Adds the venue with a new id. The form names only the Facebook page, so its name, category,
     * address and position come from the places the Facebook stand-in serves.
     */
    private JsonObject putLocation(Map<String, String> form) throws IOException {
        JsonObject venue = new JsonObject();
        venue.addProperty("id", mNextVenueId++);
        for (Map.Entry<String, String> e : form.entrySet()) {
            venue.addProperty(e.getKey(), e.getValue());
        }
        for (JsonElement e : read("/facebook_places.json").getAsJsonArray()) {
            JsonObject place = e.getAsJsonObject();
            if (place.get("id").getAsString().equals(form.get("facebook_page_id"))) {
                JsonObject location = place.getAsJsonObject("location");
                venue.add("name", place.get("name"));
                venue.add("location_type", place.get("category"));
                venue.add("latitude", location.get("latitude"));
                venue.add("longitude", location.get("longitude"));
                venue.addProperty("address", location.get("street").getAsString() + ", " + location.get("city").getAsString());
            }
        }
        mVenues.add(venue);
        return venue;
    }

    private JsonObject user(String key, String value) {
        for (JsonObject user : mUsers) {
            if (value != null && user.has(key) && value.equals(user.get(key).getAsString())) {
                return user;
            }
        }
        return null;
    }

    /**
     * Creates or updates the user of this Facebook id, else of this email. A Facebook account
     * counts as confirmed; an email account stays unactivated until its activation URL is opened.
     */
    private JsonObject putUser(Map<String, String> form) {
        String key = form.containsKey("facebook_id") ? "facebook_id" : "email";
        JsonObject user = user(key, form.get(key));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", mNextUserId++);
            user.addProperty("activated", key.equals("facebook_id"));
            mUsers.add(user);
        }
        for (Map.Entry<String, String> e : form.entrySet()) {
            user.addProperty(e.getKey(), e.getValue());
        }
        return user;
    }

    private static void sendUser(HttpExchange exchange, JsonObject user) throws IOException {
        JsonObject reply = null;
        if (user != null) {
            reply = new JsonObject();
            reply.add("user_id", user.get("user_id"));
            reply.add("activated", user.get("activated"));
        }
        send(exchange, user == null ? 404 : 200, reply);
    }

    /**
     * What the partner network knows of the device on it, or null when it is on none.
     */
    private JsonObject accessData(HttpExchange exchange) {
        JsonObject venue = venue("nordelix_id", String.valueOf(mDeviceNordelixId));
        if (venue == null) {
            return null;
        }
        JsonObject user = new JsonObject();
        user.addProperty("mac_address", mClientMac);
        user.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        JsonObject location = new JsonObject();
        location.add("id", venue.get("nordelix_id"));
        location.add("partner_id", venue.get("partner_id"));
        location.add("name", venue.get("name"));
        location.add("ssid", venue.get("network_ssid"));
        location.add("facebook_page_id", venue.get("facebook_page_id"));
        JsonObject session = new JsonObject();
        session.addProperty("online", mOnline);
        session.addProperty("status_url", mBase + ROUTER + "status");
        session.addProperty("challenge", mOnline ? null : mChallenge);
        session.addProperty("logout_url", mBase + ROUTER + "logout");
        JsonObject reply = new JsonObject();
        reply.add("user", user);
        reply.add("location", location);
        reply.add("session", session);
        return reply;
    }

    /**
     * The router learns the device's MAC from the prepare call.
     */
    private void prepareLogin(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject venue = venue("nordelix_id", query.get("id"));
        if (venue != null && query.get("mac_address") != null) {
            mClientMac = query.get("mac_address").replace('-', ':');
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", venue == null ? "unknown location" : "ok");
        send(exchange, venue == null ? 404 : 200, reply);
    }

    /**
     * Accepts the current challenge for the partner network the device is on, and hands out the
     * router's login URL.
     */
    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        boolean accepted = mDeviceNordelixId != 0 && String.valueOf(mDeviceNordelixId).equals(form.get("location_id"))
            && !mOnline && mChallenge.equals(form.get("challenge"));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", accepted ? "ok" : "denied");
        if (accepted) {
            reply.addProperty("login_url", mBase + ROUTER + "login?challenge=" + mChallenge);
        }
        send(exchange, accepted ? 200 : 403, reply);
    }

    private void router(HttpExchange exchange, String action, Map<String, String> query) throws IOException {
        if (action.equals("login") && !mOnline && mChallenge.equals(query.get("challenge"))) {
            mOnline = true;
            send(exchange, 200, null);
        } else if (action.equals("logout")) {
            endSession();
            send(exchange, 200, null);
        } else if (action.equals("status")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("online", mOnline);
            send(exchange, 200, reply);
        } else {
            send(exchange, 403, null);
        }
    }

    private void endSession() {
        mOnline = false;
        mChallenge = UUID.randomUUID().toString();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return form;
    }

    private static JsonElement read(String resource) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream(resource)) {
            return new Gson().fromJson(new InputStreamReader(in, UTF_8), JsonElement.class);
        }
    }

    private static void send(HttpExchange exchange, int code, JsonElement reply) throws IOException {
        byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
