package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.keys.Key;

/**
 * Store for data by key.
 */
public interface DataStore<T> {
    /**
     * Value of key in the store. May throw an exception due to transient failures while reading data
     * or due to missing data from the store.
     */
    T value(Key key) throws Exception;
}
