/*
 * Keeps the two weblab sync timestamps in a sync attribute store under configurable keys, with
 * read, update-to-now and reset-to-zero operations. Updates write SystemClock.elapsedRealtime, so
 * values are milliseconds since boot and only comparable within one boot. Reads return 0 for a key
 * never written. Setters go through put and getters through get, so the store holds Long values
 * boxed as Serializable.
 */
package com.amazon.firelauncher.weblab.sync;

import android.content.Context;
import android.os.SystemClock;

import com.amazon.sync.api.AttributeStore;
import com.amazon.sync.api.SyncAttributeStore;

import java.io.Serializable;

/**
 * The CSF SyncManager's AttributeStore to store sync attributes that will be used by the policies
 * in {@link WeblabSyncProvider}.
 */
final class CsfWeblabSyncAttributes implements WeblabSyncAttributes {
    private final AttributeStore store;
    private final String lastGlobalSyncRequestTimeKey, lastWeblabSyncTimeKey;

    /**
     * Creates a WeblabSyncAttributes for the given context.
     *
     * @param context the application's context
     */
    static WeblabSyncAttributes from(final Context context) {
        // Wraps the store that SyncAttributeStore.getInstance returns for this context, using the
        // default key names.
        return new CsfWeblabSyncAttributes(SyncAttributeStore.getInstance(context));
    }

    CsfWeblabSyncAttributes(final AttributeStore store) {
        this(store, "last_global_sync_request_time", "last_weblab_sync_time");
    }

    CsfWeblabSyncAttributes(final AttributeStore store,
                            final String lastGlobalSyncRequestTimeKey,
                            final String lastWeblabSyncTimeKey) {
        this.store = store;
        this.lastGlobalSyncRequestTimeKey = lastGlobalSyncRequestTimeKey;
        this.lastWeblabSyncTimeKey = lastWeblabSyncTimeKey;
    }

    @Override
    public long lastGlobalSyncRequestTime() {
        // The 0L default makes an unset time behave like the start of the clock, so currentTime
        // minus it equals currentTime and passes any throttle shorter than the uptime.
        return get(lastGlobalSyncRequestTimeKey, 0L);
    }

    @Override
    public void updateLastGlobalSyncRequestTime() {
        setLastGlobalSyncRequestTime(SystemClock.elapsedRealtime());
    }

    @Override
    public long lastWeblabSyncTime() {
        return get(lastWeblabSyncTimeKey, 0L);
    }

    @Override
    public void updateLastWeblabSyncTime() {
        setLastWeblabSyncTime(SystemClock.elapsedRealtime());
    }

    public <T extends Serializable> T get(String key, T defaultValue) {
        // The cast is unchecked: the type of the default decides T, so a key written with a
        // different type fails with ClassCastException where the caller uses the value, not here.
        return (T) store.get(key, defaultValue);
    }

    @Override
    public void resetLastGlobalSyncRequestTime() {
        setLastGlobalSyncRequestTime(0L);
    }

    @Override
    public void resetLastWeblabSyncTime() {
        setLastWeblabSyncTime(0L);
    }

    private void setLastGlobalSyncRequestTime(long value) {
        put(lastGlobalSyncRequestTimeKey, value);
    }

    private void setLastWeblabSyncTime(long value) {
        put(lastWeblabSyncTimeKey, value);
    }

    public <T extends Serializable> void put(String key, T value) {
        store.put(key, value);
    }
}
