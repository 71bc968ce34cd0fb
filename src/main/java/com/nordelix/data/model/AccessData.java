/*
 * Holds user, location and session details and stores them as one JSON string under PREF_ARG in
 * the data preferences, serialized with the shared GsonHelper instance. retrieve reads that string
 * back, and clear removes it after moving a stored unverified User to local status.
 */
package com.nordelix.data.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.nordelix.data.db.helpers.GsonHelper;
import com.nordelix.utils.Preferences;

public class AccessData {
    public class User {
        public String macAddress;
        public String ip;
    }

    public class Location {
        public long id;
        public long partnerId;
        public String name;
        public String ssid;
        public String redirectUrl;
        public String facebookPageId;
    }

    public class Session {
        public boolean online;
        public String statusUrl;
        public String challenge;
        public String logoutUrl;
    }

    public User user;
    public Location location;
    public Session session;
    public static final java.lang.String PREF_ARG = "access_data";

    @SuppressLint("CommitPrefEdits")
    public void save(Context context) {
        Preferences.getDataPreferences(context).edit().putString(PREF_ARG, GsonHelper.getInstance().toJson(this)).commit();
    }


    @SuppressLint("CommitPrefEdits")
    public static void clear(Context context) {

        SharedPreferences pref = Preferences.getDataPreferences(context);
        // Clearing access data also moves a stored User whose status is STATUS_UNVERIFIED to
        // STATUS_LOCAL; other statuses and a missing user are left as they are.
        com.nordelix.data.model.User user = com.nordelix.data.model.User.retrieve(pref);
        if (user != null) {
            if (user.status == com.nordelix.data.model.User.STATUS_UNVERIFIED) {
                user.status = com.nordelix.data.model.User.STATUS_LOCAL;
                user.save(context);
            }
        }

        // commit writes synchronously, so the key is gone before clear returns.
        pref.edit().remove(PREF_ARG).commit();
    }

    public static AccessData retrieve(Context context) {
        return retrieve(Preferences.getDataPreferences(context));
    }

    public static AccessData retrieve(SharedPreferences pref
    ) {

        AccessData accessData = null;
        // Returns null when the key is absent or holds null; Gson parse errors are not caught
        // here.
        if (pref.contains(PREF_ARG)) {
            final String json = pref.getString(PREF_ARG, null);

            if (json != null) {
                accessData = GsonHelper.getInstance().fromJson(json, AccessData.class);
            }
        }

        return accessData;
    }

}
