/*
 * Abstract base that forwards key() and value() to a wrapped KeyedSafeValue, so subclasses
 * override only what they change.
 */
package com.amazon.firelauncher.reccardproducer.settings.values;

public abstract class DecoratedKeyedSafeValue<T> implements KeyedSafeValue<T> {
    private final KeyedSafeValue<T> keyedValue;

    public DecoratedKeyedSafeValue(final KeyedSafeValue<T> keyedValue) {
        this.keyedValue = keyedValue;
    }

    public String key() {
        return keyedValue.key();
    }

    public T value() {
        return keyedValue.value();
    }
}
