/*
 * Two sync timestamps that policies read and that policies and the sync adapter update or reset.
 */
package com.amazon.firelauncher.weblab.sync;

/**
 * Internal store for weblab sync timestamps.
 */
interface WeblabSyncAttributes {
    long lastGlobalSyncRequestTime();

    void updateLastGlobalSyncRequestTime();

    long lastWeblabSyncTime();

    void updateLastWeblabSyncTime();

    void resetLastGlobalSyncRequestTime();

    void resetLastWeblabSyncTime();
}
