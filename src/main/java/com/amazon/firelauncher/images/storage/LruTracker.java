package com.amazon.firelauncher.images.storage;

import java.util.List;

/**
 * Responsible for tracking LRU values for cache entries. Does NOT actually
 * delete anything.
 */
public interface LruTracker {
    /**
     * Indicate to the tracker that it should start loading and maintaining
     * state. This method must be called before any other methods on the
     * tracker.
     */
    void startTracking();

    /**
     * Determines if the LRU order know about the given key.
     */
    boolean containsEntry(String key);

    /**
     * Returns the keys being tracked, ordered from least to most recently
     * accessed.
     *
     * @return the entries' keys or an empty collection if there were none.
     */
    List<String> getOrderedEntries();

    /**
     * Called to indicate that an entry has been added to the cache. Call this
     * method after the entry has been added.
     */
    void addEntry(String key);

    /**
     * Records that the entry whose key is provided has just been accessed.
     */
    void updateEntryAccessTime(String key);

    /**
     * Call this method before deleting an entry whose key is provided.
     */
    void removeEntry(String key);
}
