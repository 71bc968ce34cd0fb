package com.nordelix.controller;

/**
 * The password step of adding a location, told how the connect attempt went.
 */
public interface WifiPasswordController {

    void signalWrongPass();

    void signalUnableToConnect();
}
