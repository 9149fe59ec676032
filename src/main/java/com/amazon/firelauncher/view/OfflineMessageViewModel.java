/*
 * Decides whether the offline notice is shown. It is displayed only when the map cache holds an
 * account id and the network state reports no connection, and hidden otherwise. The constructor
 * declares two triggers, one for registration changes and one for wifi changes, and onCreate
 * registers them; after that, either trigger re-runs the check. onResume and becoming visible also
 * re-run it, so the notice catches up with changes made while the screen was away.
 */
package com.amazon.firelauncher.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.services.MapCache;

/**
 * Manages visibility of offline message in library view.
 */
public class OfflineMessageViewModel extends BaseHideableViewModel {

    private static final String TAG = FireLog.getTag(OfflineMessageViewModel.class);

    private final MapCache mapCache;
    private final NetworkState networkState;

    public OfflineMessageViewModel(final Context context, final HideableViews display, final NetworkState _networkState) {
        super(display);
        final LauncherApp launcherApp = (LauncherApp) context.getApplicationContext();
        mapCache = launcherApp.getMapCache();
        networkState = _networkState;

        // Account registration changes flip the first half of the show condition, so they must
        // also re-evaluate visibility.
        triggerVisibilityOnRegistration(mapCache);

        // Re-evaluate visibility whenever the wifi state changes
        triggerVisibilityOn(new WifiStateTrigger(_networkState));
    }

    /**
     * Registers the visibility triggers.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        registerListeners();
    }

    @Override
    public void onResume() {
        this.updateVisibility();
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {
        // Only the change to visible re-checks; becoming hidden leaves the current show or hide
        // choice in place.
        if (isVisible) {
            this.updateVisibility();
        }
    }

    @Override
    protected void onUpdateVisibility() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updateVisibility of offline message.");
        }
        final HideableViews hideableViews = getHideableViews();
        final boolean isDeviceRegistered = (mapCache.getAccountId() != null);
        final boolean isWifiConnected = networkState.isConnected();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Device registered: %s, Network connected: %s.", isDeviceRegistered, isWifiConnected));
        }
        // For example, a registered device with no connection shows the notice, while an
        // unregistered device or a registered one that is connected hides it.
        if (isDeviceRegistered && !isWifiConnected) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Show offline message.");
            }
            hideableViews.showView("OFFLINE_MESSAGE");
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Hide offline message.");
            }
            hideableViews.hideView("OFFLINE_MESSAGE");
        }
    }

    /**
     * Its networkState field holds the same object the enclosing constructor passed in.
     */
    private class WifiStateTrigger implements VisibilityChangeTrigger {
        private final NetworkState networkState;

        public WifiStateTrigger(final NetworkState networkState) {
            this.networkState = networkState;
        }

        @Override
        public void register() {
            networkState.addWifiStateListener(listener);
        }

        @Override
        public void unregister() {
            networkState.removeWifiStateListener(listener);
        }

        /**
         * Created with each trigger instance, so register and unregister add and remove the same
         * listener object; both callbacks call the enclosing model's updateVisibility.
         */
        private final NetworkState.WifiStateListener listener = new NetworkState.WifiStateListener() {
            @Override
            public void onDisabled() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Wifi disabled.");
                }
                updateVisibility();
            }

            @Override
            public void onConnected() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Wifi connected.");
                }
                updateVisibility();
            }
        };
    }
}
