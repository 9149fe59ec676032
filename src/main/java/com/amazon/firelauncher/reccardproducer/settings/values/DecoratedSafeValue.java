/*
 * Abstract base that forwards value() to a wrapped SafeValue, for subclasses to extend.
 */
package com.amazon.firelauncher.reccardproducer.settings.values;

public abstract class DecoratedSafeValue<T> implements SafeValue<T> {
    private final SafeValue<T> value;

    public DecoratedSafeValue(final SafeValue<T> value) {
        this.value = value;
    }

    public T value() {
        return value.value();
    }
}
