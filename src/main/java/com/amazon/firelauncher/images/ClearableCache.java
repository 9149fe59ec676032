package com.amazon.firelauncher.images;

/**
 * An image cache designed to get cleared out when certain events occur.
 */
public interface ClearableCache {
    /**
     * Clear any entries stored in the cache.
     */
    void clearCache();
}
