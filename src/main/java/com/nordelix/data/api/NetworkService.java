/*
 * Retrofit endpoint declarations, one nested interface per backend: access data, location and user
 * data plus log upload, hotspot login, router pages and the captive-portal probe. NetworkRequest
 * gets Access, Data, Hotspots and Router through BaseRequest and builds CaptiveCheck itself. Paths
 * here are relative to each service's base URL, except Router, whose @Url takes a full address.
 */
package com.nordelix.data.api;

import com.google.gson.JsonElement;
import com.nordelix.data.api.callback.UserCallback;
import com.nordelix.data.model.AccessData;
import com.nordelix.data.model.LoginStatus;
import com.nordelix.data.model.db.LogConnectionEvent;
import com.nordelix.data.model.db.LogScanResult;
import com.nordelix.data.model.db.Venue;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Package-private, so only classes in com.nordelix.data.api can refer to these services.
 */
interface NetworkService {
    interface Access {

        @GET("data")
        Call<AccessData> getAccessData();
    }

    interface Data {

        @GET("getlocations")
        @Streaming
        Call<ResponseBody> getLocationsAll();

        /**
         * Three overloads share the path and differ only in query parameters: a bounding box, a
         * point, or a point with a count. NetworkRequest calls just the latitude and longitude
         * form.
         */
        @GET("getlocations")
        @Streaming
        Call<ResponseBody> getLocations(@Query("north") double north, @Query("east") double east, @Query("south") double south, @Query("west") double west);

        @GET("getlocations")
        @Streaming
        Call<ResponseBody> getLocations(@Query("latitude") double latitude, @Query("longitude") double longitude);

        @GET("getlocations")
        @Streaming
        Call<ResponseBody> getLocations(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query("count") int count);

        @GET("location/nordelix_id/{nordelix_id}")
        Call<Venue> getLocationNordelixId(@Path("nordelix_id") long nordelixId);

        @GET("location/id/{id}")
        Call<Venue> getLocationId(@Path("id") long id);

        @GET("location/{facebook_page_id}")
        Call<Venue> getLocationFbId(@Path("facebook_page_id") String facebookPageId);

        @GET("getuser")
        Call<UserCallback.UserResponse> getUser(@Query("email") String email);

        /**
         * Same putuser path as sendUserInfo, which adds facebook_id, middle_name and city.
         */
        @FormUrlEncoded
        @POST("putuser")
        Call<UserCallback.UserResponse> putUser(@Field("first_name") String firstName, @Field("last_name") String lastName, @Field("email") String email, @Field("gender") String gender, @Field("birthdate") String birthDate, @Field("locale") String locale, @Field("install_id") String installId, @Field("device_type") String deviceType, @Field("advertising_id") String advertisingId);

        @FormUrlEncoded
        @POST("putlocation")
        Call<Venue> putLocation(@Field("facebook_page_id") String fbId, @Field("mac_address") String macAddress, @Field("network_ssid") String networkSsid, @Field("network_pass") String networkPass);

        /**
         * Sends no body; the location id travels in the path alone.
         */
        @POST("flaglocation/{id}")
        Call<Venue> flagLocation(@Path("id") long id);

        @FormUrlEncoded
        @POST("putuser")
        Call<UserCallback.UserResponse> sendUserInfo(@Field("facebook_id") String facebookId, @Field("first_name") String firstName, @Field("middle_name") String middleName, @Field("last_name") String lastName, @Field("email") String email, @Field("gender") String gender, @Field("birthdate") String birthDate, @Field("city") String city, @Field("locale") String localeString, @Field("install_id") String installId, @Field("device_type") String deviceType, @Field("advertising_id") String advertisingId);

        /**
         * The list is sent as a JSON body, serialized by the Gson the data service was created
         * with.
         */
        @POST("sendstats")
        Call<Void> sendConnectionEvents(@Body List<LogConnectionEvent> list);

        @POST("sendnearby")
        Call<Void> sendNearbyAccessPoints(@Body List<LogScanResult> list);
    }

    interface Hotspots {

       /**
        * Location id and client MAC go in the query string; the reply is kept as untyped JSON.
        */
       @GET("prepare-login")
       Call<JsonElement> prepareConnection(@Query("id") long nordelixId, @Query("mac_address") String clientMac);

       @FormUrlEncoded
       @POST("login")
       Call<LoginStatus> hotspotLogin(@Field("location_id") long nordelixId, @Field("user_id") String userId, @Field("user_type") String userType, @Field("client_mac") String clientMac,
                                      @Field("first_name") String firstName, @Field("middle_name") String middleName, @Field("last_name") String lastName, @Field("email") String email, @Field("city") String city,
                                      @Field("gender") String gender, @Field("date_of_birth") String dob, @Field("locale") String locale, @Field("access_token") String accessToken, @Field("challenge") String challenge);
    }

    interface Router {

        /**
         * The whole URL comes from the caller; NetworkRequest uses it for the router's login and
         * logout pages.
         */
        @GET
        Call<Void> routerRequest(@Url String url);

    }

    interface CaptiveCheck {

        /**
         * Declared with a Void result, so only the response status is left to inspect.
         */
        @GET("generate_204")
        Call<Void> check();
    }
}
