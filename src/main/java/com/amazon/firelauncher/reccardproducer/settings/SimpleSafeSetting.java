/*
 * Exposes a value and its key as a SafeSetting by decorating a KeyedSafeValue; the fixed-value and
 * separate-value constructors first pair value and key in a SimpleKeyedSafeValue, so every read
 * goes through that decorated instance.
 */
package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.values.DecoratedKeyedSafeValue;
import com.amazon.firelauncher.reccardproducer.settings.values.FixedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.KeyedSafeValue;
import com.amazon.firelauncher.reccardproducer.settings.values.SafeValue;
import com.amazon.firelauncher.reccardproducer.settings.values.SimpleKeyedSafeValue;

public final class SimpleSafeSetting<T> extends DecoratedKeyedSafeValue<T> implements SafeSetting<T> {
    public SimpleSafeSetting(final T value, final String key) {
        // Argument order is value first, then key.
        this(new FixedValue<T>(value), new FixedValue<String>(key));
    }

    public SimpleSafeSetting(final SafeValue<T> value, final SafeValue<String> key) {
        this(new SimpleKeyedSafeValue<T>(value, key));
    }

    public SimpleSafeSetting(final KeyedSafeValue<T> keyedSafeValue) {
        super(keyedSafeValue);
    }
}
