package com.nordelix.controller;

/**
 * Outcome of a connect attempt. apNotAvailable is true when the network was not in the scan.
 */
public interface ConnectionCheckResultListener {

    void onConnectionResultReceived(boolean success, boolean apNotAvailable);
}
