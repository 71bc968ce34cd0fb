package com.nordelix.controller;

/**
 * Host of the location detail screen, which joins a venue's Wi-Fi and logs in to NordeLix
 * hotspots.
 */
public interface HotspotController extends ConnectionErrorController {

    void login();

    void sessionStarted(boolean successful);

    void hideConnectDialog();

    void displayError();

    void hotspotConnected();

    void connectHotspot(String ssid, String password, long nordeLixId, long venueId, ConnectionCheckResultListener connectionResult);
}
