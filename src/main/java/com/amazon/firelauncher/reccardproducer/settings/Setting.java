package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.values.KeyedValue;

/**
 * Setting whose value may not retrieved instantly, or at all
 *
 * @param <T> type to which the value should correspond to
 */
public interface Setting<T> extends KeyedValue<T> {

}
