/*
 * Abstract base that forwards key() and value() to a wrapped KeyedValue; any exception from the
 * wrapped value passes straight through.
 */
package com.amazon.firelauncher.reccardproducer.settings.values;

public abstract class DecoratedKeyedValue<T> implements KeyedValue<T> {
    private final KeyedValue<T> keyedValue;

    public DecoratedKeyedValue(final KeyedValue<T> keyedValue) {
        this.keyedValue = keyedValue;
    }

    public String key() {
        return keyedValue.key();
    }

    public T value() throws Exception {
        return keyedValue.value();
    }
}
