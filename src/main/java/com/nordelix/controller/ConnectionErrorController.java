package com.nordelix.controller;

/**
 * Host of the connection error dialog: its Retry button calls back here.
 */
public interface ConnectionErrorController {

    void onRetryConnection();
}
