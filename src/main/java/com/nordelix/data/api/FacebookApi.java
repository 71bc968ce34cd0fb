package com.nordelix.data.api;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.nordelix.C;
import com.nordelix.data.model.User;
import com.nordelix.data.model.db.Venue;
import com.nordelix.receiver.ActionReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facebook Graph requests: the signed-in user's profile and the places near a point.
 */
public class FacebookApi {

    private static final String USER_FIELDS = "id,first_name,middle_name,last_name,email,gender,birthday,hometown,locale";
    private static final String PLACE_FIELDS = "id,name,category,location";
    private static final int PLACES_LIMIT = 50;

    /**
     * Graph gives the birthday as MM/dd/yyyy.
     */
    private static final String GRAPH_DOB_PATTERN = "MM/dd/yyyy";

    /**
     * Reads the profile of the current Facebook token, stores it as the Facebook user and submits
     * it to the server, which answers with ACTION_USER_CREATED. Without a token nothing happens;
     * a failed Graph request sends ACTION_USER_CREATED with the error flag.
     */
    public static void getUserInfo(final Context context) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null) {
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(ActionReceiver.intentForAction(C.Receiver.Action.ACTION_USER_CREATED, true));
                    return;
                }
                User user = new User();
                user.userType = User.TYPE_FACEBOOK;
                user.status = User.STATUS_LOCAL;
                user.userId = optString(object, "id");
                user.facebookId = user.userId;
                user.firstName = optString(object, "first_name");
                user.middleName = optString(object, "middle_name");
                user.lastName = optString(object, "last_name");
                user.email = optString(object, "email");
                user.gender = formatGender(optString(object, "gender"));
                user.dateOfBirth = formatDob(optString(object, "birthday"));
                JSONObject hometown = object.optJSONObject("hometown");
                user.city = hometown == null ? null : optString(hometown, "name");
                user.locale = optString(object, "locale");
                user.save(context);

                NetworkRequest.sendUserInfo(context, user, false);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", USER_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The profile picture of a Facebook user or page, or null when there is no id.
     */
    public static String getThumbUrl(String id, int sizePx) {
        if (id == null) {
            return null;
        }
        String url = String.format(Locale.US, C.Url.FACEBOOK_MEDIA_URL, id, sizePx, sizePx);
        // Like the API base URLs, the picture host can be pointed elsewhere by a system property.
        String graphUrl = System.getProperty("nordelix.graph_url");
        return graphUrl == null ? url : graphUrl + url.substring(url.indexOf('/', "http://".length()) + 1);
    }

    /**
     * Searches the places within radius metres of the location. Blocks until the callback has run,
     * so it must be called off the UI thread.
     */
    public static void getLocations(Location location, int radius, GraphRequest.GraphJSONArrayCallback callback) {
        GraphRequest request = GraphRequest.newPlacesSearchRequest(AccessToken.getCurrentAccessToken(), location,
            radius, PLACES_LIMIT, null, callback);
        Bundle parameters = new Bundle();
        parameters.putString("fields", PLACE_FIELDS);
        request.setParameters(parameters);
        request.executeAndWait();
    }

    /**
     * A Graph place as an unsaved venue keyed by its page id, or null when the place has no id.
     */
    public static Venue parseLocationToVenue(JSONObject place) {
        if (place == null) {
            return null;
        }
        try {
            Venue venue = new Venue();
            venue.facebookPageId = place.getString("id");
            venue.name = optString(place, "name");
            venue.locationType = optString(place, "category");
            JSONObject location = place.optJSONObject("location");
            if (location != null) {
                venue.latitude = location.optDouble("latitude", 0);
                venue.longitude = location.optDouble("longitude", 0);
                venue.address = joinAddress(optString(location, "street"), optString(location, "city"));
            }
            return venue;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Graph's MM/dd/yyyy to C.Format.DOB_FORMAT. A date already in that format is returned as it
     * is; anything else, and null, gives null.
     */
    public static String formatDob(String dob) {
        if (dob == null) {
            return null;
        }
        SimpleDateFormat graphFormat = new SimpleDateFormat(GRAPH_DOB_PATTERN, Locale.US);
        graphFormat.setLenient(false);
        synchronized (C.Format.DOB_FORMAT) {
            try {
                Date date = graphFormat.parse(dob);
                return C.Format.DOB_FORMAT.format(date);
            } catch (ParseException e) {
                try {
                    C.Format.DOB_FORMAT.parse(dob);
                    return dob;
                } catch (ParseException notConverted) {
                    return null;
                }
            }
        }
    }

    /**
     * Graph's "male"/"female" to the server's "m"/"f"; anything else is sent as "".
     */
    private static String formatGender(String gender) {
        if ("male".equals(gender)) {
            return User.GENDER_M;
        } else if ("female".equals(gender)) {
            return User.GENDER_F;
        }
        return "";
    }

    private static String joinAddress(String street, String city) {
        if (street == null) {
            return city;
        } else if (city == null) {
            return street;
        }
        return street + ", " + city;
    }

    /**
     * Null for a missing or JSON null value.
     */
    private static String optString(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
    }
}
