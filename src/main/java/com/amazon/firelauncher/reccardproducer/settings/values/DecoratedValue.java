/*
 * Abstract base that forwards value() to a wrapped Value and lets its exceptions reach the caller.
 */
package com.amazon.firelauncher.reccardproducer.settings.values;

public abstract class DecoratedValue<T> implements Value<T> {
    private final Value<T> value;

    public DecoratedValue(final Value<T> value) {
        this.value = value;
    }

    public T value() throws Exception {
        return value.value();
    }
}
