/*
 * Classifies the device's current connection as no network, metered or unmetered through the
 * Android connectivity service, and uses that result to allow server actions only on unmetered
 * connections.
 */
package com.amazon.firelauncher.reccardproducer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NetworkUtils {
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType {}
    public static final String NO_NETWORK = "NO_NETWORK";
    public static final String METERED = "METERED";
    public static final String UNMETERED = "UNMETERED";

    @NetworkType
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network and one that exists but is not connected both give NO_NETWORK;
        // the metered flag is checked only once a connection is confirmed.
        boolean connected = (activeNetwork != null) && activeNetwork.isConnected();
        if (connected) {
            if (cm.isActiveNetworkMetered()) {
                return METERED;
            } else {
                return UNMETERED;
            }
        } else {
            return NO_NETWORK;
        }
    }

    /** Returns true if server action is allowed on the current network */
    public static boolean serverActionAllowedOnCurrentNetwork(Context context) {
        // Both NO_NETWORK and METERED return false.
        return getNetworkType(context).equals(UNMETERED);
    }

    private NetworkUtils() {}
}
