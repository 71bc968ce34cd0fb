/*
 * Runs the splash routing unchanged under another activity class.
 */
package com.nordelix.activity;

public class ConnectActivity extends SplashActivity {

}
