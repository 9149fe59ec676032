package com.amazon.firelauncher.reccardproducer.settings.values;

/* Keyed value that will not throw exceptions on retrieval */
public interface StoredSafeValue<T> extends KeyedSafeValue<T> {
    /**
     * Declares no checked exception, so implementations must handle write failures themselves.
     */
    void put(T value);
}
