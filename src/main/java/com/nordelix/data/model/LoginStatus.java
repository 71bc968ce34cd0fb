/*
 * Holds a login status string and the URL to log in at.
 */
package com.nordelix.data.model;

public class LoginStatus {

    public String status;
    public String loginUrl;

}
