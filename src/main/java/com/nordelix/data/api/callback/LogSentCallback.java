/*
 * Deletes local log rows after an upload of that log type succeeded. The type given to the
 * constructor chooses which table is cleared; a failed or unsuccessful upload keeps the rows for a
 * later send.
 */
package com.nordelix.data.api.callback;

import android.content.Context;
import android.util.Log;

import com.nordelix.data.model.db.LogConnectionEventSelection;
import com.nordelix.data.model.db.LogScanResultSelection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogSentCallback implements Callback<Void> {

    /**
     * Connection-event logs; any value other than these two constants deletes nothing.
     */
    public static final int TYPE_CONNECTION = 1;
    public static final int TYPE_SCAN_RESULTS = 2;

    private final int mLogType;
    private final Context mContext;

    public LogSentCallback(Context context, int logType) {
        mLogType = logType;
        mContext = context;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // The selections are built with no criteria added, and are only used once the server
        // accepted the upload.
        if (response != null && response.isSuccessful()) {
            Log.d("zzz", "run logs sent!");

            if (mLogType == TYPE_CONNECTION) {
                new LogConnectionEventSelection().delete(mContext.getContentResolver());
            } else if (mLogType == TYPE_SCAN_RESULTS) {
                new LogScanResultSelection().delete(mContext.getContentResolver());
            }
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {

    }
}
