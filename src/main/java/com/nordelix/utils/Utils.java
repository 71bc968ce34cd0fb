/*
 * Static helpers for screens and views: screen size, Wi-Fi SSID matching, venue connection status
 * and its label, elevation, a clickable terms phrase, and the Wi-Fi MAC address. getStatus asks
 * networkConnected, which compares the current Wi-Fi SSID with the venue's through ssidEquals and
 * formatSsid, and getStatusString turns the resulting code into a label. The MAC placeholder
 * constant is the only shared value; no other state is kept.
 */
package com.nordelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.nordelix.C;
import com.nordelix.R;
import com.nordelix.data.model.User;
import com.nordelix.data.model.db.Venue;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Utils {
    /**
     * Address treated as unusable: getMacAddr skips it when the Wi-Fi service reports it, and
     * returns it when no wlan0 interface is found.
     */
    private static final String MAC_ADDRESS_DEFAULT = "02:00:00:00:00:00";

    @NonNull
    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    @NonNull
    public static String formatSsid(String ssid) {
        // Wraps the SSID in double quotes, the form Android reports for UTF-8 network names, so
        // Home becomes "Home"; only the first character is checked, and ssid must be non-null.
        if (!ssid.startsWith("\"")) {
            ssid = "\"" + ssid + "\"";
        }
        return ssid;
    }

    public static boolean ssidEquals(String sourceSsid, String targetSsid) {
        if (targetSsid == null || sourceSsid == null) {
            return false;
        }
        // Matches a target given either quoted or verbatim: for source Home, target "Home" matches
        // through formatSsid and target Home matches directly.
        return targetSsid.equals(formatSsid(sourceSsid)) ||
                targetSsid.equals(sourceSsid);
    }

    public static boolean networkConnected(Context context, Venue venue) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only a connected Wi-Fi network can match; in every other case the result is false.
        if (wifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return ssidEquals(venue.getNetworkSsid(), info.getSSID());
        }

        return false;
    }

    public static String getStatusString(Context context, int status) {
        String statusString = "";
        // Only the three connected codes get a label; both offline codes and any unknown value
        // give the empty string.
        switch (status) {
            case C.Status.OFFLINE:
                statusString = "";
                break;
            case C.Status.ONLINE:
            case C.Status.NORDELIX_FACEBOOK:
            case C.Status.NORDELIX_EMAIL:
                statusString = context.getString(R.string.home_map_cards_label_online);
                break;
            case C.Status.ORDINARY_OFFLINE:
                statusString = "";
                break;
            default:
                statusString = "";
                break;
        }
        return statusString;
    }

    /**
     * Returns 0 when not connected and no password is known, 4 when not connected
     * but a password is known, 2 or 3 when connected to a NordeLix network with a
     * Facebook or e-mail login, and 1 for any other connection.
     */
    public static int getStatus(Context context, Venue venue) {
        // Connection is checked first, so a venue whose network is joined never gets an offline
        // code, whether or not a password is stored.
        boolean networkConnected = networkConnected(context, venue);
        int status;
        if (networkConnected) {
            if (venue.isNordelixNetwork()) {
                // AccountHelper.facebookLogin wins over e-mail login; e-mail status also needs a
                // stored user, and a null from User.retrieve falls back to plain online.
                if (AccountHelper.facebookLogin()) {
                    status = C.Status.NORDELIX_FACEBOOK;
                } else {
                    User user = User.retrieve(context);
                    if (user != null && AccountHelper.emailLogin(user)) {
                        status = C.Status.NORDELIX_EMAIL;
                    } else {
                        status = C.Status.ONLINE;
                    }
                }
            } else {
                status = C.Status.ONLINE;
            }
        } else if (venue.networkPass == null) {
            status = C.Status.OFFLINE;
        } else {
            status = C.Status.ORDINARY_OFFLINE;
        }
        return status;
    }

    public static void applyElevation(Context context, View view, int elevationDimen) {
        ViewCompat.setElevation(view, context.getResources().getDimension(elevationDimen));
    }

    public static void applyTermsLink(Context context, String input, final TextView output) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(input);
        String linkText = context.getString(R.string.account_creation_edit_button_terms_part_for_link);
        int startLinkText = input.indexOf(linkText);

        if (startLinkText < 0) {
            output.setText(input);
        } else {
            ClickableSpan customSpannable = new LinkCustomSpannable(context);
            stringBuilder.setSpan(customSpannable, startLinkText, startLinkText + linkText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            output.setText(stringBuilder, TextView.BufferType.SPANNABLE);
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan,
            // so onClick would never run.
            output.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static class LinkCustomSpannable extends ClickableSpan {
        private Context mContext;

        LinkCustomSpannable(Context context) {
            mContext = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(true); // set to false to remove underline
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.app-vendor.example/terms"));
            mContext.startActivity(intent);
        }
    }

    public static String getMacAddr(WifiManager wifiman, String macAddr) {
        try {
            // Only a null or blank macAddr is replaced by a lookup; a non-blank one is returned as
            // given, and an exception leaves the original value.
            if(macAddr == null || macAddr.trim().length() == 0) {
                macAddr = getMacAddr(wifiman);
            }
        } catch (Exception ignored) { }

        return macAddr;
    }

    public static String getMacAddr(WifiManager wifiman) {

        // The Wi-Fi service is tried first; a null or placeholder address falls through to
        // scanning network interfaces.
        if (wifiman != null) {

            WifiInfo wifiinfo = wifiman.getConnectionInfo();

            if (wifiinfo != null) {
                String result = wifiinfo.getMacAddress();
                if (result != null && !MAC_ADDRESS_DEFAULT.equals(result)) {
                    return result;
                }
            }
        }

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface without a hardware address yields an empty string, not the
                // placeholder.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF stops negative bytes from sign-extending, so -1 prints as
                    // FF; bytes 0A and FF build 0A:FF: before the last colon is dropped.
                    mac.append(String.format("%02X:", b &0xFF));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ignored) { }
        return MAC_ADDRESS_DEFAULT;

    }

}
