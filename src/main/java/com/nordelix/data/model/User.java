/*
 * Stores the current user as JSON under PREF_ARG in the data preferences, with a separate
 * timestamp written whenever an unverified user is saved. isEmailRegistrationValid checks that
 * timestamp against a one-day window and removes it once it has expired, while clear removes only
 * the user JSON. getFullName and getIdForHotspot derive a display name and a hotspot identifier
 * from the stored fields.
 */
package com.nordelix.data.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.nordelix.data.db.helpers.GsonHelper;
import com.nordelix.utils.Preferences;

import java.util.Calendar;

public class User {

    public static final String PREF_ARG = "pref:user";
    /**
     * Millisecond timestamp of the last save with STATUS_UNVERIFIED; an absent key reads as 0,
     * which means no registration.
     */
    private static final String PREF_ARG_EMAIL_TIMESTAMP = "pref:user:email_registration";
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_EMAIL = "email";
    public static final int STATUS_VERIFIED = 2;
    public static final int STATUS_LOCAL = 0;
    public static final int STATUS_UNVERIFIED = 1;

    public String userId;
    public int status;
    public String userType;
    public String facebookId;
    public String email;
    public String firstName;
    public String middleName;
    public String lastName;
    public String city;
    public String locale;
    public String gender;
    public String dateOfBirth;

    public static final String GENDER_M = "m";
    public static final String GENDER_F = "f";

    @SuppressLint("CommitPrefEdits")
    public void save(Context context) {
        final SharedPreferences.Editor editor = Preferences.getDataPreferences(context).edit();
        editor.putString(PREF_ARG, GsonHelper.getInstance().toJson(this));
        // Each save of an unverified user restarts the one-day window; saving with any other
        // status drops the timestamp.
        if (status == STATUS_UNVERIFIED) {
            editor.putLong(PREF_ARG_EMAIL_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
        } else {
            editor.remove(PREF_ARG_EMAIL_TIMESTAMP);
        }
        editor.commit();
    }

    public static User retrieve(Context context) {
        return retrieve(Preferences.getDataPreferences(context));
    }

    public static User retrieve(SharedPreferences preferences
    ) {
        final String dataJson = preferences.getString(PREF_ARG, null);
        User user = null;
        if (dataJson != null) {
            user = GsonHelper.getInstance().fromJson(dataJson, User.class);
        }
        return user;
    }



    public static String getUserId(Context context) {
        final User user = retrieve(Preferences.getDataPreferences(context));
        // Returns an empty string rather than null when no user is stored.
        return user != null ? user.userId : "";
    }

    public String getFullName() {
        StringBuilder fullName = new StringBuilder();

        fullName = appendNameChunk(fullName, firstName);
        fullName = appendNameChunk(fullName, middleName);
        fullName = appendNameChunk(fullName, lastName);

            // Each non-empty part is followed by a space, so "Ann" and "Lee" give "Ann Lee " with
            // a trailing space, and no parts give "".
            return fullName.toString();
    }

    public String getIdForHotspot() {
        // Facebook users are identified by facebookId, all other types by userId.
        return TYPE_FACEBOOK.equals(userType) ? facebookId : userId;
    }

    private StringBuilder appendNameChunk(StringBuilder fullName, String namePart) {
        if (namePart!=null && !"".equals(namePart)) {
            fullName.append(namePart).append(" ");
        }
        return fullName;
    }

    @SuppressLint("CommitPrefEdits")
    public static void clear(Context context) {
        // Leaves the registration timestamp in place, so a later isEmailRegistrationValid can
        // still see it.
        Preferences.getDataPreferences(context).edit().remove(PREF_ARG).commit();
    }


    /**
     * Checks whether the email registration is at most 1 day old. Clears the stored registration timestamp if it has expired.
     *
     * @param context
     * @return true if the email registration is at most 1 day old, false otherwise.
     */
    public boolean isEmailRegistrationValid(Context context) {

        boolean valid = false;
        final SharedPreferences pref = Preferences.getDataPreferences(context);

        long lastTimestamp = pref.getLong(PREF_ARG_EMAIL_TIMESTAMP, 0);

        if (lastTimestamp != 0) {
            final Calendar maxTimeCal = Calendar.getInstance();
            maxTimeCal.setTimeInMillis(lastTimestamp);
            // Adds one calendar day, so a timestamp at 10:00 stays valid until 10:00 the next day,
            // with that instant itself still counting as valid.
            maxTimeCal.add(Calendar.DATE, 1);

            final long maxTimeMillis = maxTimeCal.getTimeInMillis();
            final long nowMillis = Calendar.getInstance().getTimeInMillis();

            if (maxTimeMillis >= nowMillis) {
                valid = true;
            } else {

                // apply writes asynchronously, unlike the commit calls elsewhere in this class.
                pref.edit().remove(PREF_ARG_EMAIL_TIMESTAMP).apply();
            }
        }

        return valid;
    }


}
