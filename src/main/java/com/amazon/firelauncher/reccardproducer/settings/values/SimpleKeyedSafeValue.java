/*
 * Pairs a non-throwing value with a key; value() comes from DecoratedSafeValue, and key() reads
 * its SafeValue on each call.
 */
package com.amazon.firelauncher.reccardproducer.settings.values;

public final class SimpleKeyedSafeValue<T> extends DecoratedSafeValue<T> implements KeyedSafeValue<T> {
    private final SafeValue<String> key;

    public SimpleKeyedSafeValue(final SafeValue<T> value, final String key) {
        // A plain string is wrapped in FixedValue so that the key is stored the same way as a
        // computed one.
        this(value, new FixedValue<String>(key));
    }

    public SimpleKeyedSafeValue(final SafeValue<T> value, final SafeValue<String> key) {
        super(value);
        this.key = key;
    }

    public String key() {
        return key.value();
    }
}
