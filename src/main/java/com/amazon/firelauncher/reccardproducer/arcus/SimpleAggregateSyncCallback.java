/*
 * Fans each sync outcome out to every registered ConfigurationSyncCallback, so listeners for
 * several Arcus registries can share one callback. Each dispatch method logs at DEBUG, then calls
 * the matching method on each listener in registration order, passing its argument through
 * unchanged.
 */
package com.amazon.firelauncher.reccardproducer.arcus;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps sync results for multiple Arcus OBS registries.
 */
public final class SimpleAggregateSyncCallback implements AggregateSyncCallback {
    private static final String TAG = FireLog.getTag(SimpleAggregateSyncCallback.class);

    private final List<ConfigurationSyncCallback> callbacks;

    /**
     * Constructor for the sync callback adaptor.
     */
    public SimpleAggregateSyncCallback() {
        // Copy-on-write list: each dispatch loop iterates a snapshot. A listener that deregisters
        // itself mid-dispatch, as DeregisteringSyncCallback does, therefore causes no
        // ConcurrentModificationException, and its removal only affects later dispatches.
        callbacks = new CopyOnWriteArrayList<ConfigurationSyncCallback>();
    }

    /**
     * Deregister a callback.  If the callback is not registered, does nothing.
     *
     * @param callback The callback to deregister.
     */
    @Override
    public void deregister(final ConfigurationSyncCallback callback) {
        // Removes only the first matching entry, so a callback registered twice stays registered
        // once.
        callbacks.remove(callback);
    }

    @Override
    public void onConfigurationModified(final Configuration configuration) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Settings modified, notifying registered callbacks");
        }
        // An exception thrown by one listener propagates out of this loop, and the remaining
        // listeners are not notified.
        for (ConfigurationSyncCallback callback : callbacks) {
            callback.onConfigurationModified(configuration);
        }
    }

    @Override
    public void onConfigurationUnmodified(final Configuration configuration) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Settings unmodified, notifying registered callbacks");
        }
        for (ConfigurationSyncCallback callback : callbacks) {
            callback.onConfigurationUnmodified(configuration);
        }
    }

    @Override
    public void onFailure(final Exception exception) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Remote settings sync failed, notifying registered callbacks");
        }
        for (ConfigurationSyncCallback callback : callbacks) {
            callback.onFailure(exception);
        }
    }

    @Override
    public void onThrottle(final long millisToWait) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Remote settings sync throttled, notifying registered callbacks");
        }
        for (ConfigurationSyncCallback callback : callbacks) {
            callback.onThrottle(millisToWait);
        }
    }

    @Override
    public void register(final ConfigurationSyncCallback callback) {
        // Duplicates are allowed, so registering the same callback twice makes it receive every
        // outcome twice.
        callbacks.add(callback);
    }
}
