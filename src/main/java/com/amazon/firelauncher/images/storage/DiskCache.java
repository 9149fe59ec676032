package com.amazon.firelauncher.images.storage;

/**
 * Disk-based cache where the stored files are considered as evictable.
 */
public interface DiskCache {

    /**
     * DiskLruSicsCache.trim throws IllegalArgumentException for any value other than these two.
     */
    int TRIM_LEVEL_OVERFLOW = 0;
    int TRIM_LEVEL_LOW_STORAGE = 1;

    /**
     * This marker has no value list, so nothing checks the int range at compile time.
     */
    @interface TrimLevel {}

    /**
     * Trim the disk cache
     *
     * @param level the trim level (one of {@link DiskCache#TRIM_LEVEL_OVERFLOW}
     *              or {@link DiskCache#TRIM_LEVEL_LOW_STORAGE})
     */
    void trim(@TrimLevel int level);

    /**
     * Register a listener to be notified when the disk cache is trimmed.
     *
     * @param listener the listener to be notified
     */
    void registerListener(OnTrimListener listener);

    /**
     * Remove a previously registered trim listener.
     *
     * @param listener the listener to remove
     */
    void deregisterListener(OnTrimListener listener);

    /**
     * Interface to report when the disk cache has been trimmed.
     */
    interface OnTrimListener {
        /**
         * Receives the level that caused the trim.
         */
        void onTrim(@TrimLevel int level);
    }
}
