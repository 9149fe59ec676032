/*
 * Attaches a key to a value that may throw; value() passes exceptions through DecoratedValue, but
 * key() reads a SafeValue and does not throw.
 */
package com.amazon.firelauncher.reccardproducer.settings.values;

public final class SimpleKeyedValue<T> extends DecoratedValue<T> implements KeyedValue<T> {
    private final SafeValue<String> key;

    /**
     * Raw values and strings are wrapped in FixedValue, so all four constructors end in the last
     * one.
     */
    public SimpleKeyedValue(final T value, final String key) {
        this(new FixedValue<T>(value), key);
    }

    public SimpleKeyedValue(final T value, final SafeValue<String> key) {
        this(new FixedValue<T>(value), key);
    }

    public SimpleKeyedValue(final Value<T> value, final String key) {
        this(value, new FixedValue<String>(key));
    }

    public SimpleKeyedValue(final Value<T> value, final SafeValue<String> key) {
        super(value);
        this.key = key;
    }

    public String key() {
        return key.value();
    }
}
