package com.amazon.firelauncher.reccardproducer.settings.values;

/* Keyed value that can be stored */
public interface StoredValue<T> extends KeyedValue<T> {
    /**
     * put declares no checked exception, even though value() may throw one.
     */
    void put(T value);
}
