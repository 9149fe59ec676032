/*
 * Presents a Value and a key as a Setting by decorating a KeyedValue; the String-key constructor
 * wraps the key in SimpleKey, and both two-argument constructors pair value and key in a
 * SimpleKeyedValue before delegating.
 */
package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.keys.SimpleKey;
import com.amazon.firelauncher.reccardproducer.settings.values.DecoratedKeyedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.KeyedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.SafeValue;
import com.amazon.firelauncher.reccardproducer.settings.values.SimpleKeyedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.Value;

public final class SimpleSetting<T> extends DecoratedKeyedValue<T> implements Setting<T> {
    public SimpleSetting(final Value<T> value, final String key) {
        this(new SimpleKeyedValue<T>(value, new SimpleKey(key)));
    }

    /**
     * Takes the key as a SafeValue and passes it on without wrapping.
     */
    public SimpleSetting(final Value<T> value, final SafeValue<String> key) {
        this(new SimpleKeyedValue<T>(value, key));
    }

    public SimpleSetting(final KeyedValue<T> keyedValue) {
        super(keyedValue);
    }
}
