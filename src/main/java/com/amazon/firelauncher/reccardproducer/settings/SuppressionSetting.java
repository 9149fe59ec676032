package com.amazon.firelauncher.reccardproducer.settings;

/**
 * Facilitates the abstraction of Settings that need to decide whether a feature needs to be enabled or not.
 */
public interface SuppressionSetting<T, U> extends Setting<T> {
    /**
     * Predicate to determine if the given key is enabled
     *
     * @param key to check
     * @return true if the key is enabled
     */
    boolean isEnabled(U key);
}
