package com.nordelix.data.api;

import android.content.Context;

import com.google.gson.Gson;
import com.nordelix.C;
import com.nordelix.data.db.helpers.GsonHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services for NetworkRequest. Each base URL is read from a Java system
 * property on every call, falling back to its C.Api constant, so a run can point the app at
 * another server. Replies are parsed with GsonHelper's snake_case Gson.
 */
class BaseRequest {

    private static final String PROPERTY_API_URL = "nordelix.api_url";
    private static final String PROPERTY_ACCESS_URL = "nordelix.access_url";
    private static final String PROPERTY_HOTSPOTS_URL = "nordelix.hotspots_url";

    /**
     * Read and write timeout for the large transfers (the streamed full venue list and the log
     * upload); other requests keep OkHttp's defaults.
     */
    private static final long LONG_TRANSFER_TIMEOUT_SECONDS = 60;

    /**
     * Shared so that every service reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    static NetworkService.Access createAccessService(Context context) {
        return create(System.getProperty(PROPERTY_ACCESS_URL, C.Api.ACCESS_BASE), sClient, GsonHelper.getInstance())
            .create(NetworkService.Access.class);
    }

    static NetworkService.Data createDataService(Context context) {
        return createDataService(context, false);
    }

    static NetworkService.Data createDataService(Context context, boolean longTransfer) {
        return createDataService(context, longTransfer, GsonHelper.getInstance());
    }

    static NetworkService.Data createDataService(Context context, boolean longTransfer, Gson gson) {
        OkHttpClient.Builder builder = sClient.newBuilder().addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                // Every data API request carries the app's credentials.
                Request request = chain.request().newBuilder()
                    .header("Authorization", C.Api.API_SECRET)
                    .build();
                return chain.proceed(request);
            }
        });
        if (longTransfer) {
            builder.readTimeout(LONG_TRANSFER_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(LONG_TRANSFER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        return create(System.getProperty(PROPERTY_API_URL, C.Api.API_URL), builder.build(), gson)
            .create(NetworkService.Data.class);
    }

    static NetworkService.Hotspots createHotspotsService(Context context) {
        return create(System.getProperty(PROPERTY_HOTSPOTS_URL, C.Api.HOTSPOTS_BASE), sClient, GsonHelper.getInstance())
            .create(NetworkService.Hotspots.class);
    }

    /**
     * Router requests carry full URLs taken from server replies, so the base URL is never used.
     */
    static NetworkService.Router createRouterService(Context context) {
        return create(System.getProperty(PROPERTY_HOTSPOTS_URL, C.Api.HOTSPOTS_BASE), sClient, GsonHelper.getInstance())
            .create(NetworkService.Router.class);
    }

    private static Retrofit create(String baseUrl, OkHttpClient client, Gson gson) {
        return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();
    }
}
