package com.amazon.firecard.deviceclient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility class for network checks
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * Checks whether this device has access to an unmetered network right now.
     *
     * @param appContext app application context
     * @return true when an unmetered network is available
     */
    public static boolean unmeteredConnectivity(Context appContext) {
        // getActiveNetworkInfo returns null when there is no active network, which yields false
        // here. All three conditions must hold: an active network, connected, and not metered.
        final ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return (activeNetworkInfo != null &&
                activeNetworkInfo.isConnected() &&
                !connMgr.isActiveNetworkMetered());
    }
}
