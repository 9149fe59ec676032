package com.amazon.firelauncher.services;

/**
 * Cache for a settings that key off of COR-PFM.
 */
public interface CorPfmSettingsCache {

    /**
     * Listener to be called when the current value changes.
     */
    public static interface ChangeListener {
        /**
         * Carries no value, so a listener has to query the cache to learn the new state.
         */
        void onChanged();
    }

    /**
     * Registers new {@link ChangeListener}. Listeners are called when the cached value changes.
     */
    void registerListener(ChangeListener listener);

    /**
     * Unregisters {@link ChangeListener}.
     */
    void unregisterListener(ChangeListener listener);

    /**
     * Initializes the cache.
     */
    void initialize();

    /**
     * Indicates if the cache is ready to provide the requested data.
     *
     * @return true once {@link #initialize()} has completed successfully
     */
    boolean isInitialized();

    /**
     * Shuts the cache down.
     */
    void shutdown();
}
