package com.nordelix.controller;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Told when a venue load around a point starts and when it ends.
 */
public interface LocationLoadController {

    void registerLocationsLoadCallStarted(Call<ResponseBody> call);

    void registerLocationsLoadCallFinished(boolean success);
}
