package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /** The answer of the last check, so a return of the network can be told from a repeat. */
    public static boolean lastConnected = true;

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        lastConnected = info != null && info.isConnected();
        return lastConnected;
    }
}
