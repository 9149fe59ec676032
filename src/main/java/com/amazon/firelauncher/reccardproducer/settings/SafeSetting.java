package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.values.KeyedSafeValue;

/**
 * Guaranteed to return a value of type T without exception.
 *
 * @param <T> type to which the value should correspond to
 */
public interface SafeSetting<T> extends KeyedSafeValue<T>, Setting<T> {

}
