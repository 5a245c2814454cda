/*
 * Turns the device's active network into a status code, then into a sentence for display.
 * getConnectivityStatusString relies only on getConnectivityStatus, so the two agree.
 */
package com.pelneno.UChatPay.upay.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network: 0 when there is none, 1 for Wi-Fi, 2 for mobile data (any other
 * connected type counts as mobile).
 */
public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, giving
        // TYPE_NOT_CONNECTED.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Only Wi-Fi is told apart; other connected types such as mobile or Ethernet fall
            // through to TYPE_MOBILE.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        // The code from getConnectivityStatus is mapped to a message; 0 and any other value fall
        // through to the last one.
        int status = getConnectivityStatus(context);
        if (status == TYPE_WIFI) {
            return "Wifi enabled";
        } else if (status == TYPE_MOBILE) {
            return "Mobile data enabled";
        }
        return "Not connected to Internet";
    }
}
