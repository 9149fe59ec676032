package com.amazon.firelauncher.metrics.viewability;

/**
 * Callback interface used to observe {@link PageSnapshot} generation.
 */
public interface SnapshotObserver {

    /**
     * Callback method when a new page snapshot is generated successfully.
     * @param pageSnapshot page snapshot
     */
    void onSnapshot(final PageSnapshot pageSnapshot);
}
