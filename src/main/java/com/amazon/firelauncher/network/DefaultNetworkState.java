/*
 * Tracks whether any network is active, whether that network counts as WAN, and the wifi radio
 * state, and tells registered WifiStateListeners when wifi has come up or gone down. create builds
 * it with a one-thread ScheduledThreadPoolExecutor and queues startReceiving on it. Both
 * receivers, listener add/remove, onResume and the 10-second timer post their work to the
 * executor, so with that executor, state changes and notifications happen one at a time. A wifi
 * ENABLED event opens a 10-second window in which a connected network triggers onConnected.
 * lastNotifiedConnectionState stops the same notification from going out twice in a row.
 */
package com.amazon.firelauncher.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Default implementation of {@link NetworkState}. Register listeners to this class to be notified
 * of network state changes. right now, it only support wifi state change listener
 */
public class DefaultNetworkState implements NetworkState {

    private static final String TAG = FireLog.getTag(DefaultNetworkState.class);
    /**
     * Length of the window after wifi becomes enabled during which a connected network is reported
     * through onConnected.
     */
    private static final long TIMER_TIMEOUT_IN_SEC = 10;

    /**
     * These three are volatile because the getters read them on caller threads while the handlers
     * write them on the executor.
     */
    private volatile boolean isConnected;
    private volatile boolean isConnectedToWan;
    private volatile boolean isWanDevice;

    /**
     * A plain HashSet. With the one-thread executor from create, add, remove and the notify loops
     * all run as tasks on the same thread, so mutation never overlaps iteration.
     */
    private final Set<WifiStateListener> wifiStateChangeListeners = new HashSet<>();

    final BroadcastReceiver connectivityChangeReceiver;
    final BroadcastReceiver wifiStateChangeReceiver;

    /**
     * Last raw WifiManager state seen, taken from the intent extra or from a direct query at
     * startup.
     */
    volatile int currentWifiState;

    /**
     * Set true only together with scheduling the timer in startTimer, and cleared in cancelTimer.
     */
    private boolean shouldNotifyWifiConnected = false;
    /**
     * Stays null until the first notification, so the first onConnected or onDisabled always goes
     * out; after that, a repeat of the same value is skipped.
     */
    private Boolean lastNotifiedConnectionState = null;
    /**
     * Non-null while the reset timer is pending. startTimer and cancelTimer check it so they
     * neither start a second window nor clear a flag with no timer.
     */
    private ScheduledFuture currentScheduledTask;

    private final Context context;

    private final ScheduledThreadPoolExecutor executor;

    DefaultNetworkState(final Context context, final ScheduledThreadPoolExecutor executor) {
        this.context = context.getApplicationContext();
        this.executor = executor;

        // Both receivers only hand the intent to the executor, so handling happens there rather
        // than on the connectivity_monitor thread that delivers the broadcast.
        connectivityChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                DefaultNetworkState.this.executor.execute(() -> {
                    if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        handleConnectivityChange(intent);
                    }
                });
            }
        };

        wifiStateChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                DefaultNetworkState.this.executor.execute(() -> {
                    if (intent != null && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                        handleWifiStateChange(intent);
                    }
                });
            }
        };

    }

    public static DefaultNetworkState create(final Context context) {
        final DefaultNetworkState networkState = new DefaultNetworkState(context, new ScheduledThreadPoolExecutor(1));
        // Queued rather than called here, so the initial reads and the receiver registration run
        // on the executor thread, and create may return before they finish.
        networkState.executor.execute(new Runnable() {
            @Override
            public void run() {
                networkState.startReceiving();
            }

            @Override
            public String toString() {
                return "DefaultNetworkState startReceiving";
            }
        });
        return networkState;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public boolean isConnectedToWan() {
        return isConnectedToWan;
    }

    @Override
    public boolean isWanDevice() {
        return isWanDevice;
    }


    /**
     * Reads the current state with null intents first, so the flags and wifi state hold real
     * values before any broadcast is registered or arrives.
     */
    void startReceiving() {
        handleConnectivityChange(null);
        handleWifiStateChange(null);

        // Checked once here, and isWanDevice is not written anywhere else.
        isWanDevice = context.getPackageManager().hasSystemFeature("wan");
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Is Wan device: " + isWanDevice);
        }

        final HandlerThread handlerThread = new HandlerThread("connectivity_monitor", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Starting to monitor connectivity changes.");
        }

        // Receivers are registered on the dedicated handler thread, with a null permission
        context.getApplicationContext().registerReceiver(
                connectivityChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                null,
                new Handler(handlerThread.getLooper())
        );

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Starting to monitor wifi state changes.");
        }

        context.getApplicationContext().registerReceiver(
                wifiStateChangeReceiver,
                new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION),
                null,
                new Handler(handlerThread.getLooper())
        );
    }

    /**
     * With a null intent, which happens at startup, only the ConnectivityManager's active network
     * is used.
     */
    private void handleConnectivityChange(final Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Handling CONNECTIVITY_CHANGE. NetworkInfo: " + networkInfoToString(networkInfo));
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "intent : " + intent);
        }

        // When the active network is blocked, prefer the network info carried by the intent, if any
        if (intent != null && networkInfo != null
            && NetworkInfo.DetailedState.BLOCKED == networkInfo.getDetailedState()) {
            try {
                NetworkInfo intentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (intentNetworkInfo != null) {
                    networkInfo = intentNetworkInfo;
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "networkInfo : " + networkInfoToString(networkInfo));
                    }
                }
            } catch (RuntimeException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error retrieving NetworkInfo from intent ", e);
                }
            }
        }
        // No active network at all leaves both isConnected and isConnectedToWan false.
        if (networkInfo != null) {
            isConnected = networkInfo.isConnected();
            // Every connected network type other than wifi and ethernet counts as WAN.
            isConnectedToWan = isConnected
                    && networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                    && networkInfo.getType() != ConnectivityManager.TYPE_ETHERNET;
        } else {
            isConnectedToWan = false;
            isConnected = false;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "isConnected : " + isConnected + ", isConnectedToWan : " + isConnectedToWan);
        }

        // For example, wifi enabled 4 seconds ago plus a network that is now connected gives
        // onConnected, while wifi DISABLED with no network gives onDisabled.
        conditionallyNotifyWifiStateChanged();
    }

    private void handleWifiStateChange(final Intent intent) {
        // A broadcast without EXTRA_WIFI_STATE is treated as WIFI_STATE_DISABLED.
        currentWifiState = (intent == null)
                           ? ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState()
                           : intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);

        // Intermediate states such as enabling or disabling leave the timer untouched; only
        // ENABLED starts it and only DISABLED stops it.
        if (currentWifiState == WifiManager.WIFI_STATE_ENABLED) {
            startTimer();
        } else if (currentWifiState == WifiManager.WIFI_STATE_DISABLED) {
            cancelTimer();
        }
        conditionallyNotifyWifiStateChanged();
    }

    /**
     * will notify wifi state to listeners conditionally
     */
    private void conditionallyNotifyWifiStateChanged() {
        conditionallyNotifyWifiStateChanged(false);
    }

    /**
     * will notify wifi state to listeners conditionally
     */
    private void conditionallyNotifyWifiStateChanged(final boolean isOnResume) {
        // The connected branch wins and checks isConnected for any network type, not only wifi.
        // The disabled branch needs wifi DISABLED and no connection, so an ethernet link while
        // wifi is off sends nothing.
        if ((shouldNotifyWifiConnected || isOnResume) && isConnected) {
            notifyListenersWifiConnected();
        } else if (currentWifiState == WifiManager.WIFI_STATE_DISABLED && !isConnected) {
            notifyListenersWifiDisabled();
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG,
                        String.format("Decide to not notify, shouldNotifyWifiConnected: %b, currentWifiState: %d, isConnected: %b",
                                shouldNotifyWifiConnected, currentWifiState, isConnected)
                );
            }
        }
    }

    /**
     * cancel the timer, reset the flag shouldNotifyWifiConnected
     */
    private void cancelTimer() {
        if (currentScheduledTask == null) {
            return;
        }
        shouldNotifyWifiConnected = false;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Reset flag: shouldNotifyWifiConnected: " + shouldNotifyWifiConnected);
        }
        // Passing false means a task that is already running is not interrupted. The reference is
        // cleared either way so the next ENABLED can start a new window.
        if (currentScheduledTask.cancel(false)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Successfully cancel the scheduled timer.");
            }
        }
        currentScheduledTask = null;
    }

    /**
     * start the timer, after the timeout, the flag (shouldNotifyWifiConnected) will be reset to false
     */
    private void startTimer() {
        if (currentScheduledTask != null) {
            return;
        }
        shouldNotifyWifiConnected = true;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("shouldNotifyWifiConnected: %s. Start timer, reset flag after %s seconds.",
                        shouldNotifyWifiConnected, TIMER_TIMEOUT_IN_SEC)
            );
        }
        // After 10 seconds, cancelTimer runs on the executor and closes the window. With ENABLED
        // at 0 s, a connectivity change at 4 s notifies, but one at 12 s does not unless onResume
        // forces it.
        currentScheduledTask = executor.schedule(() -> {
                cancelTimer();
        }, TIMER_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
    }

    /**
     * Builds a single-line summary for logs. A null reason or extra is shown as a placeholder, and
     * extra info is passed through RuntimeUtils.obscure instead of being printed as is.
     */
    private String networkInfoToString(final NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder();

        builder.append('[');

        String reason = networkInfo.getReason();
        String extra = networkInfo.getExtraInfo();

        builder.append("type: ").append(networkInfo.getTypeName());
        builder.append('[').append(networkInfo.getSubtypeName()).append("], state: ");
        builder.append(networkInfo.getState()).append('/').append(networkInfo.getDetailedState()).append(", ");
        builder.append("reason: ").append(reason == null ? "(unspecified)" : reason).append(", ");
        builder.append("extra: ").append(extra == null ? "(none)" : RuntimeUtils.obscure(extra)).append(", failover: ");
        builder.append(networkInfo.isFailover()).append(", available: ").append(networkInfo.isAvailable()).append(", roaming: ");
        builder.append(networkInfo.isRoaming()).append(']');

        return builder.toString();
    }

    @Override
    public void addWifiStateListener(final WifiStateListener wifiStateListener) {
        // The new listener is not told the current state; it hears only the next notification that
        // actually fires.
        executor.execute(() -> {
            wifiStateChangeListeners.add(wifiStateListener);
        });
    }

    @Override
    public void removeWifiStateListener(final WifiStateListener wifiStateListener) {
        executor.execute(() -> {
            wifiStateChangeListeners.remove(wifiStateListener);
        });
    }

    private void notifyListenersWifiDisabled() {
        // A disabled notification following a connected one fires, but one following another
        // disabled notification does not.
        if (lastNotifiedConnectionState != null && lastNotifiedConnectionState == false) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "lastly notified connection state is false, skip notification");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Notifying listeners of wifi disabled");
        }
        for (WifiStateListener listener : wifiStateChangeListeners) {
            listener.onDisabled();
        }
        lastNotifiedConnectionState = false;
    }

    private void notifyListenersWifiConnected() {
        if (lastNotifiedConnectionState != null && lastNotifiedConnectionState == true) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "lastly notified connection state is true, skip notification");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Notifying listeners of wifi connected");
        }
        for (WifiStateListener listener : wifiStateChangeListeners) {
            listener.onConnected();
        }
        lastNotifiedConnectionState = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // no-op
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no-op
    }

    @Override
    public void onStart() {
        // no-op
    }

    @Override
    public void onResume() {
        // Forces the connected check without the 10-second window. Deduplication still applies, so
        // if onConnected was the last notification, nothing is sent.
        executor.execute(() -> {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Re-evaluate in onResume");
            }
            conditionallyNotifyWifiStateChanged(true);
        });
    }

    @Override
    public void onPause() {
        // no-op
    }

    @Override
    public void onStop() {
        // no-op
    }

    @Override
    public void onDestroy() {
        // no-op
    }
}
