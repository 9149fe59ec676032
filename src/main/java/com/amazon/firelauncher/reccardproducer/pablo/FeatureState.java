package com.amazon.firelauncher.reccardproducer.pablo;

/**
 * Base interface for all feature states.
 */
public interface FeatureState {
    /**
     * Returns true if the dependency this feature state represents is enabled on the launcher.
     *
     * @return true if the dependency is enabled on the launcher, false otherwise.
     */
    boolean enabled();
}
