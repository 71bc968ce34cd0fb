package com.nordelix.controller;

import com.nordelix.data.model.WifiAp;
import com.nordelix.data.model.db.Venue;

/**
 * Host of the add-location steps: place, then access point, then password.
 */
public interface AddLocationController extends ConnectionErrorController {

    void addLocation(Venue location);

    void addNetworkInfo(WifiAp wifiAp);

    void connectWithPassword(String wifiPass);

    Venue getLocation();
}
