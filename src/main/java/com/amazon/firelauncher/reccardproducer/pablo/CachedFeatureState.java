package com.amazon.firelauncher.reccardproducer.pablo;

/**
 * Represents a cached feature state which is stored locally.
 */
public interface CachedFeatureState extends FeatureState {
    /**
     * Re-evaluates the enabled state of the feature.
     */
    void evaluate();
}
