/* Stand-in for the service SDK's config class: host lists from the settings iplay.domains and
   iplay.spare (default iplay.server), the host in use and plain English texts for result codes. */
package com.aitak.jni;

import android.content.Context;

public class AIConfig {
    private static final String SERVER = System.getProperty("iplay.server", "127.0.0.1:18907");

    public static String[] DOMAIN = System.getProperty("iplay.domains", SERVER).split(",");

    public static String[] SPAREDOMAIN = System.getProperty("iplay.spare", SERVER).split(",");

    public static String INIT_HOST = DOMAIN[0];

    public static String getErrorCodeDes(Context context, int code) {
        switch (code) {
            case 10: return "Login failed, please log in again";
            case 50: return "The server is busy, please try again later";
            case 101: return "Initialization failed, the server cannot be reached";
            case 105: return "Your session has expired, please log in again";
            case 106: return "This account has logged in on another device";
            case 107: return "No network connection";
            case 202: return "The account does not exist";
            case 203: return "Wrong password";
            case 204: return "The account has expired";
            case 205: return "The account is disabled";
            case 206: return "The account is not bound to a device";
            case 207: return "The account is bound to another device";
            case 208: return "Too many devices use this account";
            case 209: return "Please enter the account and password";
            case 210: return "You have been logged out, please log in again";
            case 211: return "The account is not activated";
            case 212: return "This device is not authorized";
            case 213: return "Too many login attempts, please try again later";
            case 215: return "The service is not available in your region";
            case 216: return "The account is locked";
            case 217: return "Your package does not include this service";
            case 221: return "This device is blocked";
            case 224: return "A new version is required, please update the app";
            case 231: return "No default account for this device, please log in";
            case 303: return "No channels available";
            default: return "Error code " + code;
        }
    }
}
