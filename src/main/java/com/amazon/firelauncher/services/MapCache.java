/*
 * Declares the account and device values the launcher reads, plus a set of ChangeListener objects
 * that callers join through registerListener. startReceiving takes a Context, and stopReceiving
 * and update take no arguments.
 */
package com.amazon.firelauncher.services;

import android.content.Context;

import java.util.Set;

public interface MapCache {
    interface AttributeStore {
        boolean isInitialized();

        boolean isAuthoritative();
    }

    /**
     * Interface used by classes that need to be notified if the MapCache was updated
     */
    interface ChangeListener {
        void onChanged(MapCache mc);
    }

    String getAccountId();
    /**
     * Unlike getAccountId, this variant may wait and can be interrupted, which it reports by
     * throwing InterruptedException.
     */
    String getAccountIdSync() throws InterruptedException;
    AttributeStore customerAttributes();
    AttributeStore deviceAttributes();
    String getCor();
    String getPfm();
    String getUserName();
    String getFirstName();
    Boolean isReaderTablet();
    String getDeviceType();
    void registerListener(final ChangeListener listener);
    void unregisterListener(final ChangeListener listener);
    Set<ChangeListener> getListeners();
    void startReceiving(final Context context);
    void stopReceiving();
    void update();
}
