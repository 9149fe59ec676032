package com.amazon.firelauncher.reccardproducer.settings.values;

/* Returns a fixed value that does not change */
public final class FixedValue<T> implements SafeValue<T>  {
    /**
     * Held as given. A mutable object can still change through other references.
     */
    private final T value;

    /* Construct a value, fixed at the given value */
    public FixedValue(T value) {
        this.value = value;
    }

    /* Returns the fixed value */
    public T value() {
        return value;
    }
}
