/*
 * Static helpers that build Retrofit calls through BaseRequest's access, data, hotspot and router
 * services and hand each one a callback that stores or acts on the result. Most methods enqueue
 * and return at once. getLocationsImmediate instead blocks until the response is handled. User
 * uploads and log dispatch start their own threads, because the advertising-id lookup and the
 * local log reads must not run on the caller's thread. Hotspot login runs in two steps:
 * hotspotLogin(Context) checks the stored user and its Facebook token, then fetches access data
 * with an AccessDataCallback carrying that user and token.
 */
package com.nordelix.data.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.AccessToken;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.JsonElement;
import com.nordelix.controller.LocationLoadController;
import com.nordelix.data.api.callback.AccessDataCallback;
import com.nordelix.data.api.callback.GetAllLocationsCallback;
import com.nordelix.data.api.callback.GetLocationCallback;
import com.nordelix.data.api.callback.GetLocationsCallback;
import com.nordelix.data.api.callback.HotspotLoginCallback;
import com.nordelix.data.api.callback.LogSentCallback;
import com.nordelix.data.api.callback.SessionStartedCallback;
import com.nordelix.data.api.callback.UserCallback;
import com.nordelix.data.db.helpers.GsonHelper;
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.User;
import com.nordelix.data.model.db.LogConnectionEvent;
import com.nordelix.data.model.db.LogScanResult;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.utils.DeviceInfoHelper;
import com.nordelix.utils.Preferences;
import com.nordelix.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetworkRequest {

    /**
     * Runs the callbacks of every captive-portal check on one thread.
     */
    private static final Executor CAPTIVE_CALLBACK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * A null callback is replaced by a default AccessDataCallback built from the context alone.
     * hotspotLogin(Context) passes one that also holds the user and Facebook token.
     */
    public static void getAccessData(Context context, @Nullable AccessDataCallback accessCallback) {

        if (accessCallback == null) {
            accessCallback = new AccessDataCallback(context);
        }

        BaseRequest.createAccessService(context).getAccessData().enqueue(accessCallback);
    }

    public static void getLocations(Context context) {

        BaseRequest.createDataService(context, true).getLocationsAll().enqueue(new GetAllLocationsCallback(context));
    }

    /**
     * Blocking twin of getLocations(Context), so it must be called off the main thread. It returns
     * whatever storeAllLocationsResponse reports for the response.
     */
    public static boolean getLocationsImmediate(Context context) {

        try {
            Response<ResponseBody> response = BaseRequest.createDataService(context, true).getLocationsAll().execute();
            return GetAllLocationsCallback.storeAllLocationsResponse(response, context);
        } catch (IOException e) {
        }
        // Reached only when execute throws IOException: the error is dropped and reported to the
        // caller as false.
        return false;
    }

    public static void getLocations(Context context, double latitude, double longitude) {
        getLocations(context, latitude, longitude, null);
    }

    /**
     * When a controller is given, it is handed the Call before the call is enqueued. The same
     * controller and coordinates then go to GetLocationsCallback.
     */
    public static void getLocations(Context context, double latitude, double longitude, LocationLoadController controller) {

        Call<ResponseBody> call = BaseRequest.createDataService(context).getLocations(latitude, longitude);
        if (controller != null) {
            controller.registerLocationsLoadCallStarted(call);
        }

        call.enqueue(new GetLocationsCallback(context, controller, latitude, longitude));
    }

    /**
     * This lookup and the two below each give GetLocationCallback a VenueSelection built from the
     * same key that the request used: id, Nordelix id or Facebook page id.
     */
    public static void getLocationById(Context context, long id) {

        BaseRequest.createDataService(context)
            .getLocationId(id)
            .enqueue(new GetLocationCallback(context, new VenueSelection().id(id)));
    }

    public static void getLocationByNordelixId(Context context, long nordelixId) {

        BaseRequest.createDataService(context)
            .getLocationNordelixId(nordelixId)
            .enqueue(new GetLocationCallback(context, new VenueSelection().nordelixId(nordelixId)));
    }

    public static void getLocationByFbId(Context context, String facebookPageId) {

        BaseRequest.createDataService(context)
            .getLocationFbId(facebookPageId)
            .enqueue(new GetLocationCallback(context, new VenueSelection().facebookPageId(facebookPageId)));
    }

    /**
     * Fetches the server record for user.email. UserCallback gets true as its first flag here,
     * while putUser and sendUserInfo pass false.
     */
    public static void getUser(Context context, User user) {

        BaseRequest.createDataService(context).getUser(user.email).enqueue(new UserCallback(context, user, true, false));
    }

    /**
     * Package-private. sendLogs calls it with sendLogsOnSuccess true when user info was never
     * marked sent. The request is built on a new thread because getAdId blocks. The device locale,
     * install id and device type are sent with the profile fields.
     */
    static void sendUserInfo(final Context context, final User user, final boolean sendLogsOnSuccess) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                BaseRequest.createDataService(context)
                    .sendUserInfo(user.facebookId, user.firstName, user.middleName, user.lastName, user.email, user.gender,
                        user.dateOfBirth, user.city, Locale.getDefault().toString(), DeviceInfoHelper.getInstallId(context), DeviceInfoHelper.getDeviceType(), getAdId(context))
                    .enqueue(new UserCallback(context, user, false, sendLogsOnSuccess));
            }
        }).start();

    }

    /**
     * Posts to the same endpoint as sendUserInfo but without Facebook id, middle name or city. It
     * never asks UserCallback to send logs afterwards.
     */
    public static void putUser(final Context context, final User user) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                String adId = getAdId(context);
                BaseRequest.createDataService(context)
                    .putUser(user.firstName, user.lastName, user.email, user.gender,
                        user.dateOfBirth, Locale.getDefault().toString(), DeviceInfoHelper.getInstallId(context), DeviceInfoHelper.getDeviceType(),adId)
                    .enqueue(new UserCallback(context, user, false, false));
            }
        }).start();
    }

    /**
     * Returns the Google advertising id, or an empty string when Play services is missing or needs
     * repair, the lookup throws IOException, or the info is null. The call blocks, so it is only
     * used from the worker threads above.
     */
    private static String getAdId(Context context) {
        String adId = "";
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null)
                adId = info.getId();
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // Falls back to an empty advertising id
        }
        return adId;
    }

    /**
     * The caller's callback receives the Venue the server returns. The SSID comes from
     * getNetworkSsid, not a field.
     */
    public static void putLocation(Context context, Venue venue, Callback<Venue> callback) {

        BaseRequest.createDataService(context)
            .putLocation(venue.facebookPageId, venue.macAddress, venue.getNetworkSsid(), venue.networkPass)
            .enqueue(callback);
    }

    /**
     * A successful response with a body is written to the content provider through Venue.save.
     * Error codes and failures change nothing locally.
     */
    public static void flagLocation(final Context context, long locationId) {

        BaseRequest.createDataService(context).flagLocation(locationId).enqueue(new Callback<Venue>() {

            @Override
            public void onResponse(Call<Venue> call, Response<Venue> response) {

                if (response.isSuccessful() && response.body() != null) {
                    response.body().save(context.getContentResolver());
                }
            }

            @Override
            public void onFailure(Call<Venue> call, Throwable t) {
            }
        });
    }

    /**
     * The raw JSON reply goes unparsed to the caller's callback.
     */
    public static void prepareConnection(Context context, long nordeLixId, String macAddress, Callback<JsonElement> callback) {

        BaseRequest.createHotspotsService(context).prepareConnection(nordeLixId, macAddress).enqueue(callback);
    }

    /**
     * Returns true once an access-data request has been started for the stored user. For a
     * Facebook user, the SDK's current token must exist and belong to the stored facebookId;
     * otherwise it returns false and sends nothing. Other user types send an empty token.
     */
    public static boolean hotspotLogin(Context context) {

        boolean userFound = false;
        SharedPreferences prefs = Preferences.getDataPreferences(context);
        User user = User.retrieve(prefs);
        if (user != null) {
            AccessToken accessToken = null;
            String fbToken = "";
            if ("facebook".equals(user.userType)) {
                accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null || accessToken.getUserId() == null || !accessToken.getUserId().equals(user.facebookId)) {
                    // userFound is still false at this point.
                    return userFound;
                }
                fbToken = accessToken.getToken();
            }
            getAccessData(context, new AccessDataCallback(context, user, fbToken));
            userFound = true;
        }
        return userFound;
    }

    /**
     * Second login step, run after access data has arrived. accessData.location and
     * accessData.session must be non-null. Utils.getMacAddr gets the WifiManager and the
     * server-reported user MAC, or null when accessData.user is missing. The session challenge
     * goes with the login.
     */
    public static void hotspotLogin(Context context, User user, String fbToken, AccessData accessData) {

        BaseRequest.createHotspotsService(context).hotspotLogin(accessData.location.id, user.getIdForHotspot(), user.userType,
            Utils.getMacAddr((WifiManager) context.getSystemService(Context.WIFI_SERVICE),
                accessData.user == null ? null : accessData.user.macAddress ), user.firstName, user.middleName, user.lastName, user.email,
            user.city, user.gender, user.dateOfBirth, user.locale, fbToken, accessData.session.challenge).enqueue(new HotspotLoginCallback(context));
    }

    public static void startSession(Context context, String loginUrl) {

        BaseRequest.createRouterService(context).routerRequest(loginUrl).enqueue(new SessionStartedCallback(context));
    }

    /**
     * With checkConnection true, the thread stops unless Wi-Fi is enabled and associated with a
     * network, since getNetworkId returns -1 when there is none.
     */
    public static void sendLogs(final Context context, final boolean checkConnection) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                if (checkConnection) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (!wifiManager.isWifiEnabled()) {
                        return;
                    }
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {
                        return;
                    }
                }

                // Until user info is marked sent, logs are not posted here: the user upload goes
                // first with sendLogsOnSuccess true. If no user is stored, nothing is sent.
                boolean userInfoSent = Preferences.getAppPreferences(context).getBoolean("arg_user_info_sent", false);
                if (userInfoSent) {
                    dispatchLogs();
                } else {
                    User user = User.retrieve(context);
                    if (user != null) {
                        // For Facebook users the birth date is reformatted and userId is copied to
                        // facebookId. The change is saved locally before the upload.
                        if ("facebook".equals(user.userType)) {
                            user.dateOfBirth = FacebookApi.formatDob(user.dateOfBirth);
                            user.facebookId = user.userId;
                            user.save(context);
                        }
                        sendUserInfo(context, user, true);
                    }
                }
            }

            // Each log type is posted only when non-empty. The type tells LogSentCallback which list
            // was sent. Both lists use the Gson instance from GsonHelper.
            void dispatchLogs() {

                List<LogConnectionEvent> events = LogConnectionEvent.getAll(context.getContentResolver());
                NetworkService.Data dataService =
                    BaseRequest.createDataService(context, true, GsonHelper.getInstance());
                if (events != null && events.size() > 0) {
                    dataService.sendConnectionEvents(events).enqueue(new LogSentCallback(context, LogSentCallback.TYPE_CONNECTION));
                }
                List<LogScanResult> scanResults = LogScanResult.getAll(context.getContentResolver());
                if (scanResults != null && scanResults.size() > 0) {
                    dataService.sendNearbyAccessPoints(scanResults).enqueue(new LogSentCallback(context, LogSentCallback.TYPE_SCAN_RESULTS));
                }
            }
        }).start();
    }

    /**
     * Does nothing unless stored access data has a session with a logout URL. Any HTTP response,
     * even an error code, marks the session offline. A transport failure only logs, and the
     * session stays online.
     */
    public static void logOut(final Context context) {

        AccessData accessData = AccessData.retrieve(context);
        if (accessData != null && accessData.session != null && accessData.session.logoutUrl != null) {
            BaseRequest.createRouterService(context).routerRequest(accessData.session.logoutUrl).enqueue(new Callback<Void>() {

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                    Log.d("zzz", "onResponse log out complete " + response.isSuccessful() + " code " + response.code());
                    //Alter access data to reflect user being logged out
                    AccessData accessData = AccessData.retrieve(context);
                    // Access data is read again rather than reusing the outer copy, so the saved
                    // object is the current stored one.
                    if(accessData != null && accessData.session != null) {
                        accessData.session.online = false;
                        accessData.save(context);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                    Log.d("zzz", "onFailure log out failed.");
                }
            });
        }
    }

    public static void checkCaptive(Callback<Void> callback) {

        // Uses its own Retrofit on the public connectivity-check host. The callback runs on the
        // shared single-thread CAPTIVE_CALLBACK_EXECUTOR, not the main thread, so UI work must be
        // posted back.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://connectivitycheck.gstatic.com/")
            .callbackExecutor(CAPTIVE_CALLBACK_EXECUTOR)
            .build();
        // A new Retrofit instance and service are built on each call; only the callback executor
        // is shared.
        NetworkService.CaptiveCheck captiveService = retrofit.create(NetworkService.CaptiveCheck.class);
        captiveService.check().enqueue(callback);
    }
}
