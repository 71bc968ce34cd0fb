/*
 * Groups the app's shared constants in static nested holder classes: request codes, broadcast
 * action names, API base addresses and endpoint paths, integer codes for Wi-Fi security and
 * status, a date format, argument keys and web addresses. There is no state beyond these static
 * final values, so any class can read them without setup.
 */
package com.nordelix;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class C {

    /**
     * Distinct values, 1 and 2, so a result or permission callback can tell which request it is
     * answering.
     */
    public static final class RequestCode {
        public static final int PERMISSION_LOCATION = 1;
        public static final int ACTIVITY_SIGN_IN = 2;
    }

    public static final class Receiver {
        public static final String RECEIVER_KEY_ERROR = "error";

        public static final class Action {
            public static final String ACTION_SESSION_STARTED = "ACTION_SESSION_STARTED";
            public static final String ACTION_EMAIL_VERIFICATION_SENT = "ACTION_EMAIL_VERIFICATION_SENT";
            public static final String ACTION_USER_CREATED = "ACTION_USER_CREATED";
            public static final String ACTION_CURRENT_LOCATION_UPDATED = "com.nordelix.ACTION_CURRENT_LOCATION_UPDATED";
            public static final String ACTION_USER_UPDATED = "ACTION_USER_UPDATED";
        }
    }

    public static final class Api {
        public static final String API_URL = "https://app-api.vendor.example/api/v1/";
        public static final String API_SECRET = "Basic base64encodednowrap=YOUR_API_SECRET";

        public static final String API_LOG_CONNECTION_EVENT = "sendstats";
        public static final String API_LOG_NEARBY_ACCESS_POINT = "sendnearby";

        public static final String API_GET_USER = "getuser";
        public static final String API_PUT_USER = "putuser";

        public static final String API_GET_LOCATIONS = "getlocations";
        public static final String API_PUT_LOCATION = "putlocation";
        public static final String API_GET_LOCATION_FB_ID = "location/{facebook_page_id}";
        public static final String API_GET_LOCATION_ID = "location/id/{id}";
        public static final String API_GET_LOCATION_NORDELIX_ID = "location/nordelix_id/{nordelix_id}";
        public static final String API_FLAG_LOCATION = "flaglocation/{id}";

        /**
         * ACCESS_DATA and the HOTSPOTS_ paths go with the base address declared just above them,
         * not with API_URL.
         */
        public static final String ACCESS_BASE = "http://app.partner.example/api/app/";
        public static final String ACCESS_DATA = "data";

        public static final String HOTSPOTS_BASE = "https://hotspots.vendor.example/api/app/";
        public static final String HOTSPOTS_PREPARE = "prepare-login";
        public static final String HOTSPOTS_LOGIN = "login";
    }

    public static final class Event {
        public static final String ACCESS_DATA_CHECK_REQUIRED = "access_data_check_required";
    }

    public static final class Values {
        /**
         * Security type codes 0 for open, 1 for WEP and 2 for WPA. They are written in hex but are
         * the small ints 0 to 2.
         */
        public static final int WIFI_TYPE_OPEN = 0x00;
        public static final int WIFI_TYPE_WEP = 0x01;
        public static final int WIFI_TYPE_WPA = 0x02;
    }

    public static final class Format {
        /**
         * Formats and parses a four-digit year, a month and a day joined by hyphens. Locale.US
         * keeps the digits and calendar the same whatever the device language is.
         */
        public static final SimpleDateFormat DOB_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static final class Args {
        public static final String ARG_SENT_USER_INFO = "arg_user_info_sent";
        public static final String ARG_FIRST_LAUNCH = "arg_first_launch";
    }

    public static final class Url {
        public static final String TERMS_URL = "http://www.vendor.example/terms";
        /**
         * A String.format template. Argument 1 is a string placed in the path, and arguments 2 and
         * 3 are integers for width and height, as in String.format(FACEBOOK_MEDIA_URL, id, 100,
         * 100).
         */
        public static final String FACEBOOK_MEDIA_URL = "http://graph.facebook.com/%1$s/picture?width=%2$d&height=%3$d";
    }

    public static final class Status {
        /**
         * Five status codes, 0 through 4, compared as plain ints.
         */
        public static final int OFFLINE = 0x00;
        public static final int ONLINE = 0x01;
        public static final int NORDELIX_FACEBOOK = 0x02;
        public static final int NORDELIX_EMAIL = 0x03;
        public static final int ORDINARY_OFFLINE = 0x04;
    }
}
