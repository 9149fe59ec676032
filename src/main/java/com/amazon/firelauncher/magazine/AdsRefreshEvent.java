/*
 * Enumerates the events reported as the cause of an ads refresh or page entry.
 */
package com.amazon.firelauncher.magazine;

public enum AdsRefreshEvent {
    PAGE_SELECTED,
    PAGE_FOREGROUNDED,
    DATASOURCE_INIT,
    EXPIRY_TRACKER_INIT
}
