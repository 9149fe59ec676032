/*
 * Wraps another NetworkState so that the three boolean queries can return values set through
 * setOverride instead of the wrapped results, while lifecycle calls pass straight through. Wifi
 * listeners registered here are kept in a local set. While no override exists, they are also
 * registered directly on the wrapped state. The first override moves them off and installs one
 * forwarding listener, which drops real events while IS_CONNECTED is overridden. Clearing the
 * overrides moves the listeners back. The listener set and these moves are guarded by the instance
 * monitor, which the forwarding listener also locks.
 */
package com.amazon.firelauncher.network;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.StringDef;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.BaseOverridableWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * This class wraps networkState class to add override support
 */
public class OverridableNetworkState extends BaseOverridableWrapper implements NetworkState {

    /**
     * Limits override names to the three keys below; with SOURCE retention the check exists only
     * at compile and lint time.
     */
    @StringDef({IS_CONNECTED, IS_CONNECTED_TO_WAN, IS_WAN_DEVICE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkStateOverride { }
    /**
     * Besides overriding isConnected, this key decides whether real wifi events reach listeners
     * through the forwarding listener.
     */
    public static final String IS_CONNECTED = "isConnected";
    public static final String IS_CONNECTED_TO_WAN = "isConnectedToWan";
    public static final String IS_WAN_DEVICE = "isWanDevice";

    private static final String TAG = FireLog.getTag(OverridableNetworkState.class);

    /**
     * Every listener added through this wrapper, kept even while it is detached from the wrapped
     * state, so it can be re-registered there when overrides go away; as a HashSet, adding the
     * same listener twice stores it once.
     */
    private final Set<WifiStateListener> listeners = new HashSet<>();
    /**
     * Receives every lifecycle call and answers any query that has no override.
     */
    private final NetworkState wrappedNetworkState;

    public OverridableNetworkState(final NetworkState networkState) {
        super(TAG);

        wrappedNetworkState = networkState;
    }

    /**
     * Lifecycle calls are forwarded unchanged; overrides never affect them.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        wrappedNetworkState.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        wrappedNetworkState.onStart();
    }

    @Override
    public void onResume() {
        wrappedNetworkState.onResume();
    }

    @Override
    public void onPause() {
        wrappedNetworkState.onPause();
    }

    @Override
    public void onStop() {
        wrappedNetworkState.onStop();
    }

    @Override
    public void onDestroy() {
        wrappedNetworkState.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        wrappedNetworkState.onSaveInstanceState(outState);
    }

    @Override
    public synchronized void setOverride(final String overrideName, final Object returnValue) {
        // Checked before super.setOverride adds the value, because afterwards hasOverrides is
        // true; only the first override moves listeners, later ones leave the routing as it is.
        if(!hasOverrides()) {
            setupMockListener();
        }
        super.setOverride(overrideName, returnValue);
    }

    @Override
    public synchronized void clearOverride(final String methodName) {
        super.clearOverride(methodName);

        // Only when the last override is gone do the listeners return to direct registration on
        // the wrapped state.
        if(!hasOverrides()) {
            removeMockListener();
        }
    }

    @Override
    public synchronized void clearOverrides() {
        super.clearOverrides();

        // Runs without checking hasOverrides, so listeners are re-registered on the wrapped state
        // and the forwarding listener is removed.
        removeMockListener();
    }

    /**
     * Forwards wifi events to the registered listeners unless the connected state is overridden.
     */
    final WifiStateListener wrappedNetworkStateListener = new WifiStateListener() {
        @Override
        public void onConnected() {
            // Locks the outer instance, the same monitor used by setOverride and
            // addWifiStateListener, so the listener set cannot change during the loop.
            synchronized(OverridableNetworkState.this) {
                // Real events are dropped only while IS_CONNECTED holds a Boolean override;
                // overrides of the other two keys let events through.
                if(!hasOverride(IS_CONNECTED, Boolean.class)) {
                    for(WifiStateListener listener: listeners) {
                        listener.onConnected();
                    }
                }
            }
        }

        @Override
        public void onDisabled() {
            synchronized(OverridableNetworkState.this) {
                if(!hasOverride(IS_CONNECTED, Boolean.class)) {
                    for(WifiStateListener listener: listeners) {
                        listener.onDisabled();
                    }
                }
            }
        }
    };

    private synchronized void setupMockListener() {
        // Each local listener is detached from the wrapped state so that it is reached only
        // through the forwarding listener, which applies the override check.
        for(WifiStateListener listener: listeners) {
            wrappedNetworkState.removeWifiStateListener(listener);
        }
        wrappedNetworkState.addWifiStateListener(wrappedNetworkStateListener);
    }

    private synchronized void removeMockListener() {
        // Reverses setupMockListener: local listeners are registered on the wrapped state again
        // and the forwarding listener is detached.
        for(WifiStateListener listener: listeners) {
            wrappedNetworkState.addWifiStateListener(listener);
        }
        wrappedNetworkState.removeWifiStateListener(wrappedNetworkStateListener);
    }

    /**
     * Call this method instead of the objects method, to trigger listener events.
     */
    synchronized void triggerWifiDisabled() {
        if(FireLog.isLoggable(TAG, Log.DEBUG)) FireLog.d(TAG, "triggerWifiDisabled");

        // Notifies every local listener directly, whether or not overrides are set, and never
        // involves the wrapped state.
        for(WifiStateListener listener: listeners) {
            listener.onDisabled();
        }
    }

    /**
     * Call this method instead of the objects method, to trigger listener events.
     */
    synchronized void triggerWifiConnected() {
        if(FireLog.isLoggable(TAG, Log.DEBUG)) FireLog.d(TAG, "triggerWifiConnected");

        // Like triggerWifiDisabled, fires every local listener regardless of overrides.
        for(WifiStateListener listener: listeners) {
            listener.onConnected();
        }
    }

    // override wrapped methods

    @Override
    public boolean isConnected() {
        // The wrapped isConnected is evaluated on every call, even when an override exists,
        // because Java evaluates the fallback argument before getOverride runs.
        return getOverride(IS_CONNECTED, Boolean.class, wrappedNetworkState.isConnected());
    }

    @Override
    public boolean isConnectedToWan() {
        return getOverride(IS_CONNECTED_TO_WAN, Boolean.class, wrappedNetworkState.isConnectedToWan());
    }

    @Override
    public boolean isWanDevice() {
        return getOverride(IS_WAN_DEVICE, Boolean.class, wrappedNetworkState.isWanDevice());
    }

    @Override
    public synchronized void addWifiStateListener(final WifiStateListener listener) {
        // The listener is always recorded locally; it is registered on the wrapped state only
        // while no override exists, and otherwise the forwarding listener delivers to it.
        listeners.add(listener);
        if(!hasOverrides()) {
            wrappedNetworkState.addWifiStateListener(listener);
        }
    }

    @Override
    public synchronized void removeWifiStateListener(final WifiStateListener listener) {
        // Mirrors addWifiStateListener: while overrides exist, the listener is already detached
        // from the wrapped state and only the local set changes.
        listeners.remove(listener);
        if(!hasOverrides()) {
            wrappedNetworkState.removeWifiStateListener(listener);
        }
    }
}
