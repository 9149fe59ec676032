/*
 * Keeps a registry of broadcast receivers and their intent filters, for lookup by action. Entries
 * are recorded and removed only when the APK is internal or debuggable. Otherwise both calls do
 * nothing, and lookups return an empty list. All map access is synchronized on the map.
 */
package com.amazon.firelauncher;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager providing utility methods to keep track of all registered receivers. Please note: This class is only informational
 * and should only be used for debugging(verification) purposes.
 */
public class LauncherReceiverManager {

    /**
     * Keyed by receiver, so registering the same receiver again replaces its earlier filter.
     */
    private static final Map<BroadcastReceiver, IntentFilter> receiverMap = new HashMap<>();

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (RuntimeUtils.isInternalApk() || RuntimeUtils.isDebuggable()) {
            synchronized (receiverMap) {
                receiverMap.put(receiver, filter);
            }
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (RuntimeUtils.isInternalApk() || RuntimeUtils.isDebuggable()) {
            synchronized (receiverMap) {
                receiverMap.remove(receiver);
            }
        }
    }

    /**
     * Builds a new list each call. The order follows HashMap iteration, not the order of
     * registration.
     */
    public static List<BroadcastReceiver> getReceiversForAction(String action) {

        List<BroadcastReceiver> regReceivers = new ArrayList<>();

        synchronized (receiverMap) {
            for (BroadcastReceiver receiver : receiverMap.keySet()) {
                IntentFilter filter = receiverMap.get(receiver);
                if (filter != null && filter.hasAction(action)) {
                    regReceivers.add(receiver);
                }
            }
        }
        return regReceivers;
    }

}
