package com.amazon.firelauncher.appsgrid.model;

/**
 * Implemented by App and Folder; a Folder reports the sum over its apps.
 */
public interface BadgeEnabledGridItem {
    /**
     * @return the badge count of the grid item
     */
    int getBadgeCount();
}
