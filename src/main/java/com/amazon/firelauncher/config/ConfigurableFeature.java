package com.amazon.firelauncher.config;

/**
 * A feature than can be configured remotely.
 *
 * @param <C> The type of the configuration
 */
public interface ConfigurableFeature<C>
{
    /** Returns true if initialized. */
    boolean isInitialized();

    /**
     * Register a feature change listener.
     * */
    void addFeatureChangeListener(FeatureChangeListener<C> listener);

    /**
     * Deregister a feature change listener.
     */
    void removeFeatureChangeListener(FeatureChangeListener<C> listener);

    /**
     * Tears down the feature.
     */
    void tearDown();

    /**
     * A listener interface for receiving feature change notifications.
     *
     * @param <C> The updated feature configuration
     */
    interface FeatureChangeListener<C>
    {
        /**
         * Invoked when a feature change has occurred.
         *
         * @param newFeature The updated feature configuration
         */
        void onFeatureChanged(C newFeature);
    }
}
