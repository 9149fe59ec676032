package com.amazon.firelauncher.images.storage;

import java.util.List;

/**
 * A {@link LruTracker} that does nothing. This is used in instances where we don't want to or
 * can't track LRU.
 */
public class NoOpLruTracker implements LruTracker {

    /**
     * Nothing is stored, so every key reads as untracked and all updates are ignored.
     */
    @Override
    public void startTracking() {
        // Do nothing.
    }

    @Override
    public boolean containsEntry(final String key) {
        // Do nothing.
        return false;
    }

    /**
     * Returns null instead of a list, so callers of this tracker must handle null.
     */
    @Override
    public List<String> getOrderedEntries() {
        // Do nothing.
        return null;
    }

    @Override
    public void addEntry(final String key) {
        // Do nothing.
    }

    @Override
    public void updateEntryAccessTime(final String key) {
        // Do nothing.
    }

    @Override
    public void removeEntry(final String key) {
        // Do nothing.
    }
}
