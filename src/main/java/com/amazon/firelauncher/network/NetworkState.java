/*
 * A read-only view of connectivity plus wifi listener registration, which also receives lifecycle
 * callbacks. Listeners hear onConnected or onDisabled.
 */
package com.amazon.firelauncher.network;

import com.amazon.firelauncher.view.LifecycleCallbacks;

public interface NetworkState extends LifecycleCallbacks {
    boolean isConnected();

    boolean isConnectedToWan();

    boolean isWanDevice();

    void addWifiStateListener(final WifiStateListener wifiStateListener);

    void removeWifiStateListener(final WifiStateListener wifiStateListener);

    interface WifiStateListener {
        void onConnected();
        void onDisabled();
    }
}
